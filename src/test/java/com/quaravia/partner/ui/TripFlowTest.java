/*
 * Runs the partner app's trip flow end to end with Robolectric: the test moves the GPS fix with
 * Host.fix, advances the clock with host.run, delivers pushes through host.push, and checks both
 * the visible panels and what the Backend helper recorded. The private helpers build on each
 * other: request() turns a ride-request push into the request screen, accepted() taps accept and
 * waits for Home's Arrived panel, arrive() moves to the pickup and confirms arrival, and confirm()
 * taps a trip button and answers yes to its dialog. Each trip panel shows only after the step
 * before it, so the helpers must run in that order.
 */
package com.quaravia.partner.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.TripData;
import com.quaravia.partner.model.TripRequestModel;
import com.quaravia.partner.testing.AppTest;
import com.quaravia.partner.testing.Backend;
import com.quaravia.partner.testing.Dialogs;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.NewRideRequestActivity;
import com.quaravia.partner.utils.Prefs;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.content.Context.NOTIFICATION_SERVICE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going online, and a trip from its request push to the rating of the customer.
 */
public class TripFlowTest extends AppTest {

    private static String token() {
        // Reads the token saved in the app's preferences; every Backend call and push below passes
        // it so that it targets the signed-in driver.
        return Prefs.with(Host.app()).getString("tp_access_token", "");
    }

    /** What the stand-in knows of the signed-in driver. */
    private static JsonObject driver() {
        // Returns the "data" object of the JSON reply, so callers read fields such as is_available
        // or latitude directly.
        return new JsonParser().parse(Backend.post("/stub/driver", "access_token", token()))
                .getAsJsonObject().getAsJsonObject("data");
    }

    private static GoogleMap map(FragmentManager fragments) {
        // A one-element array lets the lambda hand the map out, because a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map through the main looper, so idling the looper runs the
        // callback; without this map[0] would still be null.
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the point is the view's own
        // origin, so only the action matters to the handler.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only when the view and all of its ancestors are visible and attached, so
        // a panel inside a hidden layout counts as not shown.
        return activity.findViewById(id).isShown();
    }

    /** A request push for the signed-in driver: answers the request screen. */
    private NewRideRequestActivity request() {
        host.push(Backend.rideRequest(token()));
        // Fails at once if the push did not bring the request screen to the front, before the cast
        // below could throw.
        assertTrue(host.current() instanceof NewRideRequestActivity);
        return (NewRideRequestActivity) host.current();
    }

    /** Accepts a new request: answers Home with the trip's Arrived panel. */
    private HomeActivity accepted() {
        // Lets a test start with accepted() alone: it signs in only when no screen is open, so a
        // test that already signed in keeps its Home.
        if (host.current() == null) {
            signIn();
        }
        request().findViewById(R.id.button_accept).performClick();
        // Waits up to 5000 ms for Home to be in front with the panel shown; the assertion after it
        // then fails with a readable message if that never happened.
        host.runUntil(5000, () -> host.current() instanceof HomeActivity
                && shown(host.current(), R.id.layout_panel_arrived));
        assertTrue("the Arrived panel shows", shown(host.current(), R.id.layout_panel_arrived));
        return (HomeActivity) host.current();
    }

    /** Taps a trip button and confirms its dialog. */
    private void confirm(Activity home, int button) {
        home.findViewById(button).performClick();
        Dialogs.yes();
        // 1500 ms gives the confirmed action time to reach the backend and update the panels
        // before the caller asserts.
        host.run(1500);
    }

    /** Drives to the pickup and reports arrival: the Start trip panel shows. */
    private void arrive(HomeActivity home) {
        // The fix is placed exactly on the pickup, and six seconds pass so the app has that
        // position before arrival is confirmed; the other tests use the same fix-then-wait
        // pattern.
        Host.fix(home.getTripData().pickupLat, home.getTripData().pickupLong);
        host.run(6000);
        confirm(home, R.id.button_arrived);
        assertTrue("the Start trip panel shows", shown(home, R.id.layout_panel_start_trip));
    }

    @Test
    public void tapGoesOnlineAndAThreeSecondHoldGoesOffline() {
        HomeActivity home = signIn();
        View button = home.findViewById(R.id.textView_online_offline);
        touch(button, MotionEvent.ACTION_DOWN);
        // Down followed at once by up is a tap, which goes online.
        touch(button, MotionEvent.ACTION_UP);
        host.run(1000);
        assertEquals(home.getString(R.string.lbl_online_state_text), text(home, R.id.textView_online_offline));
        assertEquals(1, driver().get("is_available").getAsInt());
        // Availability is checked both on the backend and in the local profile table.
        assertEquals(1, new ProfileTable(Host.app()).getProfile().getAvailable());
        Host.screenshot(home, "online");

        touch(button, MotionEvent.ACTION_DOWN);
        // A 1500 ms hold, then 3000 ms more after release, must leave the driver online: only the
        // hold counts, not the time after it.
        host.run(1500);
        touch(button, MotionEvent.ACTION_UP);
        host.run(3000);
        assertEquals("a short hold does nothing", 1, driver().get("is_available").getAsInt());

        touch(button, MotionEvent.ACTION_DOWN);
        // A cancel ends the gesture without an up, and even 3500 ms later the driver stays online.
        touch(button, MotionEvent.ACTION_CANCEL);
        host.run(3500);
        assertEquals("a hold the screen takes back does nothing", 1, driver().get("is_available").getAsInt());

        touch(button, MotionEvent.ACTION_DOWN);
        // Holding for 3500 ms before releasing goes offline.
        host.run(3500);
        touch(button, MotionEvent.ACTION_UP);
        host.run(500);
        assertEquals(home.getString(R.string.lbl_offline_state_text), text(home, R.id.textView_online_offline));
        assertEquals(0, driver().get("is_available").getAsInt());

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(CONNECTIVITY_SERVICE);
        // With no active network, the touch down alone shows the no-internet dialog; no time is
        // run before the check.
        shadowOf(network).setActiveNetworkInfo(null);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(home.getString(R.string.msg_no_internet), Dialogs.message());
    }

    @Test
    public void requestPushShowsTheRequestRingsAndEndsWhenTheCountdownRunsOut() {
        signIn();
        // The chosen ring is saved before the push, so the request screen plays it and the last
        // recorded sound must be that resource.
        Prefs.with(Host.app()).save("tp_new_tr1pp_ring", "new_trip_ring_2");
        NewRideRequestActivity request = request();
        TripData trip = ((TripRequestModel) request.getIntent().getParcelableExtra("new_trip_request_data")).getTripData();
        assertEquals(trip.getPickupAddress(), text(request, R.id.tv_address));
        // The distance text is either whole metres, as "850Mtrs.", or kilometres with up to three
        // decimals, as "1.25 Km".
        assertTrue(text(request, R.id.tv_distance).matches("\\d+Mtrs\\.|\\d+(\\.\\d{1,3})? Km"));
        assertFalse(text(request, R.id.tv_duration).isEmpty());
        assertEquals(trip.getCarName(), text(request, R.id.tv_car_type));
        assertFalse(text(request, R.id.tv_rating).isEmpty());
        assertEquals(1, map(request.getSupportFragmentManager()).getMarkers().size());
        assertEquals(Host.sound(R.raw.new_trip_ring_2), Host.sounds.get(Host.sounds.size() - 1));
        Host.screenshot(request, "request");

        // The countdown is in seconds, plus 1500 ms of margin; a countdown of 30 runs 31 500 ms.
        host.run(trip.getCountdown_time() * 1000L + 1500);
        assertTrue("the request ends", request.isFinishing());
        assertTrue(host.current() instanceof HomeActivity);
    }

    @Test
    public void backOnTheRequestEndsItsCountdownAndRing() {
        signIn();
        NewRideRequestActivity request = request();
        int countdown = ((TripRequestModel) request.getIntent().getParcelableExtra("new_trip_request_data")).getTripData().getCountdown_time();
        // Counts the sounds so far; the next request must add exactly one.
        int rung = Host.sounds.size();
        request.onBackPressed();
        host.run(1000);
        // The ring left with back has stopped, so the next request starts its own.
        host.push(Backend.rideRequest(token()));
        assertEquals("the next request rings anew", rung + 1, Host.sounds.size());
        host.current().onBackPressed();
        // Both requests were left with back, so after their countdowns neither may bring up a
        // screen.
        host.run(countdown * 1000L + 1500);
        assertNull("no screen opens when the countdowns would have run out", host.current());
    }

    @Test
    public void acceptArriveStartEndAndRateTheCustomer() {
        signIn();
        // 0.002° north of the start, kept for six seconds so the app knows that position when the
        // request is accepted.
        Host.fix(Host.LAT + 0.002, Host.LNG);
        host.run(6000);
        HomeActivity home = accepted();
        assertEquals("accept sends the driver's position", Host.LAT + 0.002, driver().get("latitude").getAsDouble(), 1e-6);
        // The map lives inside the HOME fragment, so it is found through that fragment's child
        // manager.
        GoogleMap map = map(home.getSupportFragmentManager().findFragmentByTag("HOME").getChildFragmentManager());
        assertEquals("route to the pickup", 1, map.getPolylines().size());
        assertEquals(home.getTripData().pickupLat, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        double lat = home.getTripData().pickupLat, lng = home.getTripData().pickupLong;
        // 0.006° of latitude is about 0.006 × 111 195 m ≈ 667 m north of the pickup.
        Host.fix(lat + 0.006, lng);
        host.run(6000);
        home.findViewById(R.id.button_arrived).performClick();
        assertEquals("refused 667 m from the pickup",
                home.getString(R.string.dialog_msg_not_near_to_customer_pickup_location), Dialogs.message());
        Dialogs.yes();
        // 0.004° is about 445 m, which the app accepts; with the 667 m and 645 m refusals this
        // places the app's pickup radius between about 445 m and 645 m.
        Host.fix(lat + 0.004, lng);
        host.run(6000);
        confirm(home, R.id.button_arrived);
        assertTrue("arrived 445 m away", shown(home, R.id.layout_panel_start_trip));
        Host.fix(lat + 0.0058, lng);
        host.run(6000);
        home.findViewById(R.id.button_start_trip).performClick();
        assertEquals("start refused 645 m away",
                home.getString(R.string.dialog_msg_not_near_to_customer_pickup_location), Dialogs.message());
        Dialogs.yes();
        // Exactly on the pickup, so starting the trip is allowed.
        Host.fix(lat, lng);
        host.run(6000);
        confirm(home, R.id.button_start_trip);
        assertTrue(shown(home, R.id.layout_panel_end_trip));
        // The first marker is now the drop-off, so the map was redrawn for the trip's second leg.
        assertEquals("route to the drop-off", home.getTripData().dropoffLat,
                map.getMarkers().get(0).getPosition().latitude, 1e-9);

        Host.fix(home.getTripData().dropoffLat, home.getTripData().dropoffLong);
        host.run(6000);
        confirm(home, R.id.button_end_trip);
        assertTrue("fare summary", shown(home, R.id.layout_fare_summary));
        // The total ends with two decimals after a dot or comma, as "350.00" or "350,00", so
        // either locale separator passes.
        assertTrue(text(home, R.id.tvTotalFare).matches(".*\\d+[.,]\\d\\d"));
        Host.screenshot(home, "fare-summary");

        // Kept to look up the finished ride on the backend after the rating.
        int session = home.getTripData().sessionId;
        ((RatingBar) home.findViewById(R.id.layout_fare_summary).findViewById(R.id.ratingBar)).setRating(3);
        home.findViewById(R.id.layout_fare_summary).findViewById(R.id.button_submit_rating).performClick();
        host.run(1500);
        assertFalse(shown(home, R.id.layout_fare_summary));
        assertTrue("back to the initial screen", shown(home, R.id.layout_bottom_actionbar));
        JsonObject detail = new JsonParser().parse(Backend.post("/driver/ride_detail", "access_token", token(),
                "session_id", "" + session)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("the stars the driver chose", 3, detail.get("user_rating").getAsInt());
    }

    @Test
    public void cancelTheTripAndCallTheCustomerFromTheTripPanels() {
        HomeActivity home = accepted();
        // split gives one more piece than there are "CALL " entries; only the difference before
        // and after is compared, so that offset cancels out.
        int calls = Backend.log().split("CALL ").length;
        confirm(home, R.id.button_call);
        // Confirming leaves no dialog open.
        assertNull(Dialogs.showing());
        assertEquals("the stand-in put the call through", calls + 1, Backend.log().split("CALL ").length);

        confirm(home, R.id.textView_cancel_trip);
        assertTrue(host.current() instanceof HomeActivity);
        // Cancelling brings a new Home instance to the front rather than the old one.
        assertTrue(host.current() != home);
        assertTrue(driver().get("trip_status").isJsonNull());
        assertTrue(shown(host.current(), R.id.layout_bottom_actionbar));
    }

    @Test
    public void navigateOpensTheChosenAppToThePickupThenTheDropOff() throws InterruptedException {
        HomeActivity home = accepted();
        home.findViewById(R.id.layout_navigate).performClick();
        host.run(300);
        Intent maps = host.outside.get(host.outside.size() - 1);
        // With no navigation app saved, Google Maps is the one asked.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("google.navigation:q=" + home.getTripData().pickupLat + "," + home.getTripData().pickupLong,
                maps.getDataString());
        // Comes back from the other app, as the driver would.
        host.back();
        assertTrue("the trip stays at its step after the other app", shown(home, R.id.layout_panel_arrived));

        arrive(home);
        Thread.sleep(71_000); // the driver waits for the customer; the wait counter runs on the wall clock
        host.run(1500);
        assertTrue("the cancel link shows after 70 s of waiting", shown(home, R.id.textView_cancel_trip));
        // Saving 1 makes the next navigation use Waze; since the driver has arrived, its target is
        // now the drop-off.
        Prefs.with(home).save("tp_navigation_app", 1);
        home.findViewById(R.id.layout_navigate).performClick();
        host.run(300);
        assertEquals("waze://?ll=" + home.getTripData().dropoffLat + "," + home.getTripData().dropoffLong + "&navigate=yes",
                host.outside.get(host.outside.size() - 1).getDataString());
        host.back();
        assertTrue("the trip stays at its step after the other app", shown(home, R.id.layout_panel_start_trip));
        host.run(1500);
        // After returning and more time, the cancel link is still there.
        assertTrue("and so does the cancel link", shown(home, R.id.textView_cancel_trip));
    }

    @Test
    public void customerPushesReachTheTripScreen() {
        HomeActivity home = accepted();
        arrive(home);
        // A drop-off change from the customer updates the trip's coordinates and address in place.
        host.push(Backend.dropUpdate(token(), -1.30, 36.80, "Upper Hill"));
        assertEquals(-1.30, home.getTripData().dropoffLat, 1e-9);
        assertEquals("Upper Hill", home.getTripData().getDropoffAddress());

        Map<String, String> other = new HashMap<>();
        // A push with flag 108 is built by hand: its message shows in the popup, and the trip data
        // remains.
        other.put("flag", "108");
        other.put("message", "Another driver took the request.");
        host.push(other);
        assertEquals("Another driver took the request.", text(home, R.id.layout_popup_msg));
        assertNotNull("the trip stays", home.getTripData().userInfo);
    }

    @Test
    public void customerCancelEndsTheTrip() {
        HomeActivity home = accepted();
        host.push(Backend.customerCancel(token()));
        // The customer's cancel returns Home to its idle bar and hides the trip panel.
        assertTrue(shown(home, R.id.layout_bottom_actionbar));
        assertFalse(shown(home, R.id.layout_panel_arrived));
    }

    /** Drives north of a latitude until the stand-in has a position of the trip there; answers its latitude. */
    private double sentNorthOf(HomeActivity home, double from) {
        // Takes up to five steps of 0.001° north (about 111 m each), six seconds apart, and reads
        // the trip's last position the backend stored after each one.
        int session = home.getTripData().sessionId;
        for (int step = 1; step <= 5; step++) {
            Host.fix(from + 0.001 * step, Host.LNG);
            host.run(6000);
            try {
                double sent = new JsonParser().parse(Backend.post("/stub/last_location", "session_id", "" + session))
                        .getAsJsonObject().getAsJsonObject("data").get("latitude").getAsDouble();
                // Only a latitude north of from counts, so a position left from an earlier, lower
                // phase is not taken for a new one.
                if (sent > from) {
                    return sent;
                }
            } catch (IllegalStateException notYet) {
                // The stand-in has no position of the trip yet.
            }
        }
        // After five steps with no newer position, from is returned unchanged, which makes the
        // caller's greater-than check fail.
        return from;
    }

    @Test
    public void locationGoesToTheSocketDuringATrip() {
        HomeActivity home = accepted();
        assertTrue("a position of the trip", sentNorthOf(home, Host.LAT) > Host.LAT);

        home.findViewById(R.id.layout_navigate).performClick();
        host.run(300);
        host.back();
        // Starting 0.01° higher than the previous phase ensures that only positions sent after the
        // navigation app count.
        assertTrue("still after the navigation app", sentNorthOf(home, Host.LAT + 0.01) > Host.LAT + 0.01);

        confirm(home, R.id.textView_cancel_trip);
        // A screen is already open, so accepted() goes straight to a new request without signing
        // in again.
        home = accepted();
        assertTrue("and on the next trip", sentNorthOf(home, Host.LAT + 0.02) > Host.LAT + 0.02);
    }

    @Test
    public void pushesWithNoScreenOpenStillReachTheDriver() {
        signIn();
        // Closes every screen, so the push arrives with no activity open.
        host.finishAll();
        host.push(Backend.rideRequest(token()));
        assertTrue("Home opens the request", host.current() instanceof NewRideRequestActivity);
        // No ring was saved in this test, so the default ring resource is expected.
        assertTrue("it rings", Host.sounds.contains(Host.sound(R.raw.new_trip_ring_default)));

        host.finishAll();
        host.push(Backend.customerCancel(token()));
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(NOTIFICATION_SERVICE);
        // With no screen open, the cancel posts exactly one notification and also brings Home up.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(host.current() instanceof HomeActivity);
    }
}
