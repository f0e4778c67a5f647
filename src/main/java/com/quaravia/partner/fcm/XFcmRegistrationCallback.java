/*
 * Receives the FCM token delivered by XFcmRegistrationManager's registration broadcast; the token
 * may be null.
 */
package com.quaravia.partner.fcm;

public interface XFcmRegistrationCallback {

    void onFcmRegistrationComplete(String fcmToken);

}
