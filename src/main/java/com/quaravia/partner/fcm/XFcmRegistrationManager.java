/*
 * Holds the current FCM device token, which comes from two sources. FirebaseInstanceId is read in
 * the constructor and again on every isFcmRegistered call. A local broadcast with the
 * registration-complete action also replaces the stored value with its fcm_device_token extra. The
 * broadcast is seen only between registerFCMReceiver and unregisterFCMReceiver, and on receipt the
 * callback, if set, gets the new token. getFcmDeviceToken returns whichever source wrote last.
 */
package com.quaravia.partner.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Keeps track of the FCM device token and notifies the callback when registration completes.
 */
public class XFcmRegistrationManager {

    private Context context;
    private XFcmRegistrationCallback callbackListener;
    private final String TAG = XFcmRegistrationManager.class.getSimpleName();
    private String fcmDeviceToken;

    public String getFcmDeviceToken() {
        return fcmDeviceToken;
    }

    public XFcmRegistrationManager(Context context, XFcmRegistrationCallback callbackListener) {
        this.context = context;
        this.callbackListener = callbackListener;
        // getToken may still return null here if Firebase has not produced a token yet; the
        // broadcast or isFcmRegistered fills the field in later.
        this.fcmDeviceToken = FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * refresh the FCM registration token and report whether one is available
     * @return boolean
     */
    public boolean isFcmRegistered() {
        fcmDeviceToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "@RALVO TOKENS::fcmDeviceToken: " + fcmDeviceToken);

        // Null and empty tokens both count as not registered.
        return fcmDeviceToken != null && !"".equals(fcmDeviceToken);
    }


    /**
     * Must be paired with unregisterFCMReceiver on the same Context, or the receiver and its
     * callback stay registered.
     */
    public void registerFCMReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.tr1pp.part.fcm_registration_complete");
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiverFCM, iFilter);
    }

    public void unregisterFCMReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiverFCM);
    }


    private BroadcastReceiver mReceiverFCM = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.tr1pp.part.fcm_registration_complete": {
                    // A broadcast without the extra sets the token to null and still passes that
                    // null to the callback.
                    fcmDeviceToken = intent.getStringExtra("fcm_device_token");
                    if (callbackListener != null) {
                        callbackListener.onFcmRegistrationComplete(fcmDeviceToken);
                    }
                }
                break;
            }
        }
    };

}
