/*
 * Builds a confirmation dialog entirely in code: a title, a message and a row of Cancel and OK
 * text buttons on a white vertical layout. Both buttons route their clicks through this dialog's
 * onClick, which passes the clicked button's view id to the listener given at construction as the
 * "which" value.
 */
package com.seldavan.mp.pay.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public final class ConfirmDialog extends AlertDialog implements View.OnClickListener {
	
    /**
     * Both ids are used as the "which" argument of the listener, so callers test it against
     * POSITIVE_BUTTON_ID (1); any other value means Cancel (0).
     */
    private static final int NEGATIVE_BUTTON_ID = 0;
    public static final int POSITIVE_BUTTON_ID = 1;
    
    private DialogInterface.OnClickListener listener;
    private String title;
    private String message;
    
    public ConfirmDialog(Context context, DialogInterface.OnClickListener listener, String title, String message) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        this.listener = listener;
        this.title = title;
        this.message = message;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout dialogContentView = new LinearLayout(getContext());
        dialogContentView.setOrientation(LinearLayout.VERTICAL);
        dialogContentView.setBackgroundColor(Color.WHITE);
        
        TextView titleView = new TextView(getContext());
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLUE);
        titleView.setMinWidth(dpToPx(150));
        int padding = dpToPx(20);
        titleView.setPadding(padding, padding, padding, padding);
        
        TextView messageView = new TextView(getContext());
        messageView.setTextColor(Color.BLACK);
        messageView.setPadding(padding, 0, padding, 0);
        
        LinearLayout buttons = new LinearLayout(getContext());
        // Width 0 with weight 1 on both buttons splits the row equally between them.
        LayoutParams buttonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        
        TextView btnCancel = new TextView(getContext());
        btnCancel.setId(NEGATIVE_BUTTON_ID);
        btnCancel.setText(android.R.string.cancel);
        btnCancel.setTextSize(16);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setPadding(0, padding, 0, padding);
        btnCancel.setClickable(true);
        btnCancel.setOnClickListener(this);
        
        TextView btnOk = new TextView(getContext());
        btnOk.setId(POSITIVE_BUTTON_ID);
        btnOk.setText(android.R.string.ok);
        btnOk.setTextSize(16);
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setPadding(0, padding, 0, padding);
        btnOk.setClickable(true);
        btnOk.setOnClickListener(this);
        
        buttons.addView(btnCancel, buttonParams);
        buttons.addView(btnOk, buttonParams);
        dialogContentView.addView(titleView, titleParams);
        dialogContentView.addView(messageView);
        dialogContentView.addView(buttons);
        
        setContentView(dialogContentView);
        // With a null title the padding is removed, so the empty title view takes no visible space
        // above the message.
        if (title == null) {
        	titleView.setPadding(0, 0, 0, 0);
        }
        titleView.setText(title);
        messageView.setText(message);
    }
    
    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 20dp at density
        // 1.5 gives 30.5, which truncates to 30.
        return (int) (dp * scale + 0.5f);
    }

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so it must be supplied; v.getId() is either
		// NEGATIVE_BUTTON_ID or POSITIVE_BUTTON_ID.
		listener.onClick(this, v.getId());
	}

}
