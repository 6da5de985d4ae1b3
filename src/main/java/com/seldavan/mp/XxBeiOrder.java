/*
 * Carries an order's six fields, plus either a private key or a ready-made sign, from the host app
 * to PayActivity through an Intent as a Parcelable. The fields travel in toList's order, with the
 * key and the sign after them. The result callback stays behind in a static field, so the
 * receiving copy still reaches whatever callback setPayResult stored last.
 */
package com.seldavan.mp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.ArrayList;

/**
 * An order to pay, signed with the merchant's private key or carrying the merchant's own sign.
 */
public class XxBeiOrder implements Parcelable {

    // The result callback can't be parcelled, so it is kept here for the PayActivity that the order reaches
    private static XxBeiResult payResult;

    private final String cporderid;
    private final String waresname;
    private final String price;
    private final String payType;
    private final String merchantID;
    private final String notifyurl;
    /**
     * Base64 bytes of the key text, or null when only a sign is given; null goes through the
     * parcel and comes back as null.
     */
    private byte[] privateKey;
    private String sign;

    public XxBeiOrder(String cporderid, String waresname, String price, String payType, String merchantID, String notifyurl) {
        this.cporderid = cporderid;
        this.waresname = waresname;
        this.price = price;
        this.payType = payType;
        this.merchantID = merchantID;
        this.notifyurl = notifyurl;
    }

    /** The merchant's PKCS#8 private key as Base64 text; the order is signed with it. */
    public void setPrivateKey(String privateKey) {
        // Stores the Base64 encoding (flags 0) of the text's bytes in the platform charset, so
        // getPrivateKey returns encoded bytes rather than the key.
        this.privateKey = Base64.encode(privateKey.getBytes(), 0);
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    /** The merchant's own sign of the order, sent in place of a private key's. */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setPayResult(XxBeiResult result) {
        // The field is static: setting it on any order replaces the callback for every order,
        // including copies already parcelled.
        payResult = result;
    }

    public XxBeiResult getPayResult() {
        return payResult;
    }

    /** The order's fields: cporderid, waresname, price, payType, merchantID, notifyurl. */
    public ArrayList<String> toList() {
        // createFromParcel rebuilds the order by index from this list, so this order must match
        // the constructor's parameter order.
        ArrayList<String> list = new ArrayList<String>();
        list.add(cporderid);
        list.add(waresname);
        list.add(price);
        list.add(payType);
        list.add(merchantID);
        list.add(notifyurl);
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is list, key, sign, and createFromParcel reads in that same order, so a
        // field added here must be read at the same point there.
        dest.writeStringList(toList());
        dest.writeByteArray(privateKey);
        dest.writeString(sign);
    }

    public static final Creator<XxBeiOrder> CREATOR = new Creator<XxBeiOrder>() {
        @Override
        public XxBeiOrder createFromParcel(Parcel source) {
            ArrayList<String> list = source.createStringArrayList();
            // A list with fewer than six entries throws IndexOutOfBoundsException here.
            XxBeiOrder order = new XxBeiOrder(list.get(0), list.get(1), list.get(2), list.get(3), list.get(4), list.get(5));
            order.privateKey = source.createByteArray();
            order.sign = source.readString();
            return order;
        }

        @Override
        public XxBeiOrder[] newArray(int size) {
            return new XxBeiOrder[size];
        }
    };
}
