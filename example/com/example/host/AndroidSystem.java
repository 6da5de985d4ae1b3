/*
 * Drives activities the way Android would under Robolectric: startNext carries the Intent that an
 * activity just started through a Parcel, so extras are rebuilt as in another process, and then
 * runs the new activity's lifecycle. await idles the main looper so that posted work runs between
 * checks. Callers must start an activity from {@code from} before they call startNext or
 * receiveNext.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part under Robolectric: starts the activity that an Intent names and runs the main looper.
 */
public final class AndroidSystem {

    /** Starts the activity that {@code from} last asked for, its Intent parcelled as between processes. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, receiveNext(from, type)).create();
        // Android goes no further with an activity that finished in onCreate
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** The Intent that {@code from} last started, as the process of {@code type} receives it. */
    public static Intent receiveNext(Activity from, Class<?> type) {
        // Writing the Intent out and reading it back rebuilds every extra, such as the parcelled
        // XxBeiOrder, instead of handing over the same objects; if from started nothing, the
        // shadow answers null and writeToParcel throws NullPointerException.
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        // Reading starts at the parcel's current position, so the parcel must be rewound after the
        // write.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // This lets the extras resolve classes such as XxBeiOrder through the class loader of
        // type.
        intent.setExtrasClassLoader(type.getClassLoader());
        return intent;
    }

    /** Runs the main looper until {@code value} answers non-null, for at most 10 s. */
    public static <T> T await(Callable<T> value) throws Exception {
        // 1000 rounds with a 10 ms sleep give the 10 s limit; the looper is idled first, so an
        // answer that a worker thread posted to the main thread is seen in the same round.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T answer = value.call();
            if (answer != null) {
                return answer;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came in 10 s");
    }
}
