/*
 * Sends location updates over a Socket.IO socket taken from the application object, and
 * authenticates again after every connect. start registers the handlers and connects. Each connect
 * clears the auth flag and emits the auth message, and the server's reply on the auth event sets
 * the flag again. sendLocation emits location JSON only while the socket is connected and the flag
 * is set. stop disconnects and removes the same handler instances that start added.
 */
package com.quaravia.partner.utils.socket;

import android.content.Context;
import android.util.Log;

import com.quaravia.partner.BaseApplication;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSenderSocket {
    /**
     * Used as the log tag by every Log call in this class.
     */
    private final String TAG = LocationSenderSocket.class.getSimpleName();

    private Socket mSocket;
    /**
     * Set by the auth reply and cleared on each connect, which authenticates anew.
     */
    private boolean isAuthDone = false;
    private AuthMsg mAuthMsg;

    public LocationSenderSocket(Context _context, AuthMsg _authMsg) {

        // The cast throws ClassCastException unless the application context is a BaseApplication.
        BaseApplication application = (BaseApplication) _context.getApplicationContext();
        mSocket = application.getSocket();
        mAuthMsg = _authMsg;

    }

    public void start() {

        try {
            Log.i(TAG, "start()....");

            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            // A connect timeout is handled by the same listener as a connect error.
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

            // All handlers are registered before connect() so that the connect event reaches
            // onConnect, which sends the auth message.
            mSocket.on(SocketEvents.LISTEN_EVENT_AUTH, onAuthenticated);
            mSocket.on(SocketEvents.LISTEN_EVENT_LOCATION_UPDATE, onLocationSent);

            mSocket.connect();

        } catch (Exception e) {
        }
    }

    public void stop() {
        Log.i(TAG, "stop()....");

        mSocket.disconnect();

        // off needs the exact listener instances passed to on, which is why each listener is kept
        // in a field.
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

        mSocket.off(SocketEvents.LISTEN_EVENT_AUTH, onAuthenticated);
        mSocket.off(SocketEvents.LISTEN_EVENT_LOCATION_UPDATE, onLocationSent);
    }

    private void authenticate(AuthMsg authMsg) throws JSONException {
        // If the socket is not connected, the message is not emitted here; onConnect calls this
        // method again on the next connect.
        if (!mSocket.connected()) {
            Log.e(TAG, "authenticate:: not connected yet");
            return;
        }

        // The Gson text is parsed into a JSONObject so that Socket.IO sends a JSON object instead
        // of a string.
        JSONObject authJson = new JSONObject(authMsg.getJsonString());

        mSocket.emit(SocketEvents.EMIT_EVENT_AUTH, authJson);
    }

    // Locations are silently dropped until the socket is connected and authenticated.
    public void sendLocation(LocationMsg locationMsg) throws JSONException {
        if (!mSocket.connected() || !isAuthDone) {
            return;
        }

        JSONObject locationJson = new JSONObject(locationMsg.getJsonString());

        mSocket.emit(SocketEvents.EMIT_EVENT_LOCATION_UPDATE, locationJson);
    }

    private Emitter.Listener onConnect =
            new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.i(TAG, "onConnect:: args: " + args);

                    // Clearing the flag first makes sendLocation drop locations from this connect
                    // until the auth reply arrives.
                    isAuthDone = false;
                    try {
                        authenticate(mAuthMsg);
                    } catch (JSONException e) {
                    }

                }
            };

    /**
     * Only logs. isAuthDone keeps its value, but sendLocation still drops updates because
     * connected() returns false.
     */
    private Emitter.Listener onDisconnect =
            new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.i(TAG, "onDisconnect:: args: " + args);

                }
            };

    private Emitter.Listener onConnectError =
            new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.e(TAG, "onConnectError:: args: " + args);
                }
            };

    private Emitter.Listener onAuthenticated =
            new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.i(TAG, "onAuthenticated:: args: " + args);
                    // Any message on the auth event counts as success; its payload is not checked.
                    isAuthDone = true;
                }
            };

    /**
     * Handles replies on the location update event by logging them; their content is not used.
     */
    private Emitter.Listener onLocationSent =
            new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.i(TAG, "onLocationSent:: args: " + args);

                }
            };
}
