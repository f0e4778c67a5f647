/*
 * Relays trip-flow broadcasts to a screen's callbacks. Between register and unregister it listens
 * on the local action that AppFirebaseMessagingService.broadcastTripFlowEvent sends, and reads the
 * TripRequestModel from the trip_flow_data extra. It dispatches by flag: 105 goes to
 * onNewTripRequest, and 103 and 109 go to onTripRequestCancelled with a pop-up. 108 goes to the
 * same call without a pop-up, and 200 goes to onTripRequestUpdated. Other flags are ignored, as is
 * any broadcast that arrives while no listener is set.
 */
package com.quaravia.partner.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quaravia.partner.model.TripRequestModel;

public class TripFlowAware {


    private Context context;
    private TripFlowAwareCallbacks callbackListener;

    /**
     * Implemented by the screen. LocalBroadcastManager delivers onReceive on the main thread, so
     * these callbacks run there.
     */
    public interface TripFlowAwareCallbacks {
        void onNewTripRequest(TripRequestModel tripData);
        void onTripRequestCancelled(TripRequestModel tripData,boolean needPopUp);
        void onTripRequestUpdated(TripRequestModel tripData);
        void showMessage(String message);
    }

    public TripFlowAware(Context context, TripFlowAwareCallbacks listener) {
        this.context = context;
        this.callbackListener = listener;
    }


    /**
     * Must be paired with unregister on the same Context; only broadcasts sent between the two
     * calls reach the callbacks.
     */
    public void register() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.tr1pp.part.fcm_notification");
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiverFCM, iFilter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiverFCM);
    }


    // Dispatches trip flow broadcasts to the callback by their flag
    private BroadcastReceiver mReceiverFCM = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.tr1pp.part.fcm_notification": {
                    TripRequestModel tripData = intent.getParcelableExtra("trip_flow_data");
                    Log.d("TripFlowAware", "callbackListener: " + callbackListener);
                    if (callbackListener != null) {
                        // For example, flag 108 calls onTripRequestCancelled(tripData, false),
                        // flag 200 calls onTripRequestUpdated, and flag 101 matches no case and
                        // does nothing.
                        switch (tripData.getFlag()) {
                            case 105:
                                callbackListener.onNewTripRequest(tripData);
                                break;
                            case 103:
                                callbackListener.onTripRequestCancelled(tripData,true);
                                break;
                            case 108:
                                callbackListener.onTripRequestCancelled(tripData,false);
                                break;
                            case 109:
                                callbackListener.onTripRequestCancelled(tripData,true);
                                break;
                            case 200:
                                callbackListener.onTripRequestUpdated(tripData);
                                break;
                        }
                    }
                }
                break;
            }
        }
    };
}
