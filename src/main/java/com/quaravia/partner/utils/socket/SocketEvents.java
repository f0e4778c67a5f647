/*
 * Socket.IO event names. Each emitted event and the reply listened for share one name, auth or
 * locationUpdate.
 */
package com.quaravia.partner.utils.socket;

public class SocketEvents {
    public static final String EMIT_EVENT_AUTH = "auth";
    public static final String EMIT_EVENT_LOCATION_UPDATE = "locationUpdate";

    public static final String LISTEN_EVENT_AUTH = "auth";
    public static final String LISTEN_EVENT_LOCATION_UPDATE = "locationUpdate";
}
