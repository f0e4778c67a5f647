package com.quaravia.partner.testing;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test-side launcher of the back-end stand-in (stubs/com/quaravia/backend): starts it once per JVM
 * as a child process on free ports, points the app at it and plays the customer side through its
 * dispatcher. Robolectric loads test classes in a fresh class loader per test class, so the ports
 * live in System properties, which all loaders share (set beforehand, they name a running one).
 */
public final class Backend {

    private static final String REST = "backend.rest.port", SOCKET = "backend.socket.port";
    /** The stand-in's stdout and stderr: the READY line, OTPs, pushes and one line per call. */
    private static final File LOG = new File("target/backend.log");

    /** Starts the stand-in unless this JVM already has one, and waits until it listens. */
    public static synchronized void start() {
        if (System.getProperty(REST) != null) {
            return;
        }
        try {
            LOG.getAbsoluteFile().getParentFile().mkdirs();
            Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "com.quaravia.backend.BackendServer",
                    "--port", "0", "--socket-port", "0").redirectErrorStream(true).redirectOutput(LOG).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (long until = System.currentTimeMillis() + 30_000; process.isAlive() && System.currentTimeMillis() < until; ) {
                Matcher ready = Pattern.compile("BACKEND READY rest=(\\d+) socket=(\\d+)").matcher(log());
                if (ready.find()) {
                    System.setProperty(SOCKET, ready.group(2));
                    System.setProperty(REST, ready.group(1));
                    return;
                }
                Thread.sleep(100);
            }
            process.destroy();
            throw new IllegalStateException("The back-end stand-in did not start; see " + LOG.getAbsolutePath());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Cannot start the back-end stand-in", e);
        }
    }

    /** Puts the stand-in back to its seed: no tokens, codes, new trips or uploads. */
    public static void reset() {
        post("/stub/reset");
    }

    /** Saves the app's address settings (tp_server_url, tp_socket_url) for this stand-in. */
    public static void point(Context context) {
        start();
        context.getSharedPreferences("partner_prefs", Context.MODE_PRIVATE).edit()
                .putString("tp_server_url", "http://localhost:" + System.getProperty(REST) + "/")
                .putString("tp_socket_url", "http://localhost:" + System.getProperty(SOCKET) + "/")
                .commit();
    }

    /** The newest code the stand-in "sent by SMS" to this mobile ("+254-700000001"), or null. */
    public static String lastOtp(String mobile) {
        Matcher m = Pattern.compile("OTP for " + Pattern.quote(mobile) + ": (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A new trip request for the signed-in driver: the push data map (flag 105) to deliver. */
    public static Map<String, String> rideRequest(String accessToken) {
        return push("/stub/ride_request", "access_token", accessToken);
    }

    /** The customer cancels the driver's trip: the push data map (flag 109). */
    public static Map<String, String> customerCancel(String accessToken) {
        return push("/stub/customer_cancel", "access_token", accessToken);
    }

    /** The customer moves the drop-off of the driver's trip: the push data map (flag 200). */
    public static Map<String, String> dropUpdate(String accessToken, double lat, double lng, String address) {
        return push("/stub/drop_update", "access_token", accessToken, "drop_latitude", String.valueOf(lat),
                "drop_longitude", String.valueOf(lng), "drop_address", address);
    }

    private static Map<String, String> push(String path, String... form) {
        return new Gson().fromJson(post(path, form), new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * POSTs a form (name, value, name, value ...) to a path of the stand-in and answers the JSON
     * text; a refused dispatcher call (HTTP 4xx) throws with the stand-in's error.
     */
    public static String post(String path, String... form) {
        start();
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + System.getProperty(REST) + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            try (Scanner in = new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
                String text = in.hasNext() ? in.next() : "";
                if (status >= 400) {
                    throw new IllegalStateException("POST " + path + " -> HTTP " + status + ": " + text);
                }
                return text;
            }
        } catch (IOException e) {
            throw new IllegalStateException("POST " + path + " failed", e);
        }
    }

    /** The stand-in's log so far. */
    public static String log() {
        try {
            return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + LOG.getAbsolutePath(), e);
        }
    }
}
