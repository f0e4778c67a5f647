/*
 * Turns FCM data messages into TripRequestModel events while a driver session exists.
 * onMessageReceived drops messages that have no data payload or that arrive with no stored access
 * token. Otherwise it parses the flag, the message and the JSON "data" into a TripData, stamps it
 * with the receive time and posts it on the default EventBus. onCreate subscribes the service to
 * NoSubscriberEvent, so when no screen handles the post, onBusEvent opens HomeActivity with the
 * model. It then rings for flag 105 if ringing is enabled, or shows a notification for any other
 * flag.
 */
package com.quaravia.partner.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quaravia.partner.model.TripData;
import com.quaravia.partner.model.TripRequestModel;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.utils.NotificationUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.RingingManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 Receives FCM data messages and posts them as trip events on the EventBus
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The service itself, kept as the Context for preferences, intents, ringing and notifications.
     */
    private Context mContext = this;
    private final String TAG = AppFirebaseMessagingService.class.getSimpleName();

    /**
     * Registered so that a trip event no screen subscribes to reaches onBusEvent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    /**
     * onBusEvent may already have unregistered this service, so the check keeps a second
     * unregister from running.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Only data payloads are handled; a message with only a notification part is just logged.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "@Tobin Message data payload: " + remoteMessage.getData());
            // An absent token reads as the default empty string, so the message is dropped and
            // only logged.
            String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
            if ("".equals(accessToken)) {
                Log.e(TAG, "onMessageReceived:: notification not handled because user is not logged-in");
            } else {
                Map<String, String> dataMap = remoteMessage.getData();
                // A missing or non-numeric flag makes parseInt throw, and nothing is posted for
                // that message.
                int flag = Integer.parseInt(dataMap.get("flag"));
                String message = dataMap.get("message");
                System.out.println("FCM_LOG:-"+dataMap.get("data"));
                // Gson returns null when the "data" entry is absent, and that null selects the
                // status branch below.
                TripData tempData = new Gson().fromJson(dataMap.get("data"), TripData.class);
                if (tempData != null) {//for new trip data
                    tempData.newTripTimestamp = System.currentTimeMillis();
                } else {//for status data
                    // Status messages carry no trip JSON, so a TripData is built from the flag and
                    // message. Subscribers therefore get a non-null payload in both branches.
                    tempData = new TripData();//construct dummy
                    tempData.flag = flag;
                    tempData.message = message;
                    tempData.newTripTimestamp = System.currentTimeMillis();
                }
                final TripRequestModel tripRequestModel = new TripRequestModel(flag, message, tempData);
                // If no subscriber for TripRequestModel is registered, EventBus follows this post
                // with a NoSubscriberEvent, which reaches onBusEvent. Exceptions thrown by post
                // are printed and swallowed.
                try {
                    EventBus.getDefault().post(tripRequestModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MAIN mode runs the activity start, ringing and notification on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(NoSubscriberEvent event) {
        Log.i(TAG, "@Tobin onBusEvent:: NoSubscriberEvent: " + event);
        // Unregistering first means only one unhandled event is taken per registration; onCreate
        // must run again before the next one reaches this method.
        EventBus.getDefault().unregister(this);
        TripRequestModel tripRequestModel = (TripRequestModel) event.originalEvent;
        Intent intent = new Intent(mContext, HomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity is brought forward and gets this
        // intent through onNewIntent instead of a new instance being made. A service has no task
        // of its own, so the activity needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_trip_request_data", tripRequestModel);
        intent.putExtra("new_trip_request", true);
        startActivity(intent);
        // 105: new trip request
        if (tripRequestModel.getFlag() == 105) {
            // Ringing is on unless the preference was stored as false. Flags other than 105 get a
            // notification that carries the same intent as the activity start.
            if(Prefs.with(mContext).getBoolean("tp_ring_enable",true))
                RingingManager.startRing(mContext);
            }
        else
            NotificationUtil.sendNotification(mContext,intent,"Tr1pp",tripRequestModel.getMessage());

    }

    /**
     * The action and the "trip_flow_data" key match the ones TripFlowAware registers for and
     * reads. A registered TripFlowAware would therefore dispatch this model by its flag.
     */
    private void broadcastTripFlowEvent(TripRequestModel requestModel) {
        Intent tripFlowIntent = new Intent("com.tr1pp.part.fcm_notification");
        tripFlowIntent.putExtra("trip_flow_data", requestModel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(tripFlowIntent);
    }
}
