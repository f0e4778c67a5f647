package com.quaravia.partner;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaravia.partner.utils.Prefs;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's Application: keeps itself for code without a context (RestClient), LeakCanary's
 * RefWatcher, and the one socket.io client the location sender shares.
 */
public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getSimpleName();

    private static BaseApplication sInstance;

    private RefWatcher mRefWatcher;
    /**
     * Made on the first getSocket() call and never connected here: LocationSenderSocket connects
     * and disconnects it and adds and removes its own listeners.
     */
    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mRefWatcher = LeakCanary.install(this);
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static RefWatcher getRefWatcher(Context context) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        return application.mRefWatcher;
    }

    /**
     * The socket server's address is a setting: the pref tp_socket_url when set, else the string
     * resource socket_url. It is read once, when the socket is made.
     */
    public synchronized Socket getSocket() {
        if (mSocket == null) {
            String url = Prefs.with(this).getString("tp_socket_url", "");
            if (TextUtils.isEmpty(url)) {
                url = getString(R.string.socket_url);
            }
            try {
                mSocket = IO.socket(url);
            } catch (URISyntaxException e) {
                Log.e(TAG, "getSocket:: bad socket address: " + url);
                throw new IllegalArgumentException("Bad socket address: " + url, e);
            }
        }
        return mSocket;
    }
}
