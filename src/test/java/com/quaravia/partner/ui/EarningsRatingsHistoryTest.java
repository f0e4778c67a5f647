/*
 * Checks the earnings, ratings and ride history screens of the seeded driver against numbers
 * fetched from the Backend with the same token the app uses. The helpers fetch the expected data
 * through server, format it the way the screens print it with money and date, and count requests
 * in the Backend log with calls, so paging tests can prove that no request was sent. Navigation
 * goes through tab, tap and back, each of which runs the app long enough for a page to arrive and
 * answers the activity in front. Offline cases swap the ConnectivityManager's active network and
 * restore it before the next request is expected.
 */
package com.quaravia.partner.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravia.partner.R;
import com.quaravia.partner.testing.AppTest;
import com.quaravia.partner.testing.Backend;
import com.quaravia.partner.testing.Dialogs;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.ui.activity.DayEarningsActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.NewRideHistoryActivity;
import com.quaravia.partner.ui.activity.TripDetailsActivity;
import com.quaravia.partner.ui.activity.TripHistoryActivity;
import com.quaravia.partner.ui.adapter.NewRideHistoryAdapter;
import com.quaravia.partner.ui.fragment.ProTipsFragment;
import com.quaravia.partner.utils.Prefs;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weekly and day earnings, the ratings screens and the ride history of the seeded driver, checked
 * against what the stand-in computes from its trips.
 */
public class EarningsRatingsHistoryTest extends AppTest {

    /** What the stand-in answers the signed-in driver at /driver/{path}, the "data" object if any. */
    private static JsonObject server(String path, String... form) {
        // The token comes first, then the caller's name and value pairs, so form must hold an even
        // count.
        List<String> all = new ArrayList<>();
        all.add("access_token");
        all.add(Prefs.with(Host.app()).getString("tp_access_token", ""));
        java.util.Collections.addAll(all, form);
        JsonObject o = new JsonParser().parse(Backend.post("/driver/" + path, all.toArray(new String[0]))).getAsJsonObject();
        // Some answers carry their payload under data and some at the top level; both come back as
        // one object.
        return o.has("data") ? o.getAsJsonObject("data") : o;
    }

    private static JsonArray days(int weekNo) {
        return server("weekly_earnings", "week_no", "" + weekNo).getAsJsonArray("earnings");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String money(JsonElement amount) {
        // Locale.US keeps a dot as the separator; for example 12.345 becomes 12.35 and 7 becomes
        // 7.00.
        return String.format(Locale.US, "%.2f", amount.getAsDouble());
    }

    /** A date of the given week (0 this week, -1 last week) as the screens print it. */
    private static String date(int weekNo, int day) {
        // Weeks start on Monday: if today is a Wednesday, previousOrSame gives this week's Monday,
        // and date(-1, 6) is the Sunday before it.
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weekNo)
                .plusDays(day).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()));
    }

    /** How often the stand-in has been asked at /driver/{path}. */
    private static int calls(String path) {
        // Splitting on the path followed by a space counts its entries: a log holding it twice
        // splits into three pieces, giving 2. The path is used as a regex, so it must not hold
        // regex characters.
        return Backend.log().split("/driver/" + path + " ").length - 1;
    }

    /** Signs in and taps a tab of Home's bottom bar; its first answer arrives. */
    private HomeActivity tab(int id) {
        HomeActivity home = signIn();
        home.findViewById(id).performClick();
        host.run(1500);
        return home;
    }

    private Activity tap(View view) {
        view.performClick();
        return host.run(1500);
    }

    private Activity back() {
        host.current().onBackPressed();
        return host.run(500);
    }

    /** The user swipes the list to its end; the page it asks for arrives. */
    private void scrollDown(RecyclerView list) {
        // A distance far beyond any list length reaches the end in one move and triggers the load
        // of the next page.
        list.scrollBy(0, 100_000);
        host.run(1500);
    }

    /** The first day of this week with trips (the seed puts trips on today). */
    private static int busyDay(JsonArray week) {
        int day = 0;
        while (week.get(day).getAsJsonObject().get("total_ride_count").getAsInt() == 0) day++;
        return day;
    }

    /** Switches the earnings to the list and taps a day's row. */
    private Activity openDayFromList(HomeActivity home, int day) {
        // The switch replaces the bar chart with a list of rows, one per day.
        home.findViewById(R.id.icon_switch).performClick();
        host.run(300);
        RecyclerView rows = home.findViewById(R.id.recyclerView_earnings);
        // No scroll first, so the day's row must already be laid out.
        return tap(rows.findViewHolderForAdapterPosition(day).itemView);
    }

    @Test
    public void weeklyEarningsShowThisWeekAndABarOrRowOpensThatDay() {
        HomeActivity home = tab(R.id.action_menu_earnings);
        JsonObject week = server("weekly_earnings", "week_no", "0");
        assertEquals(home.getString(R.string.lbl_this_week), text(home, R.id.textView_week));
        assertEquals(money(week.getAsJsonObject("overall_earning_data").get("pay_to_driver")), text(home, R.id.tvTotalWeeklyEarning));
        assertEquals("$" + money(week.getAsJsonObject("last_ride").get("pay_to_driver")), text(home, R.id.textView_last_trip_earnings));
        BarChart chart = home.findViewById(R.id.barchart);
        // One bar for each of the seven days.
        assertEquals(7, chart.getData().getDataSet().getYVals().size());
        // The user scrolls the screen down to the chart.
        chart.requestRectangleOnScreen(new Rect(0, 0, chart.getWidth(), chart.getHeight()), true);
        host.run(300);
        Host.screenshot(home, "earnings-week");

        // A tap in the middle of the day's bar column (the plot starts after the y labels).
        int day = busyDay(week.getAsJsonArray("earnings"));
        // Each day gets a seventh of the plot's width. For a width of 1080 px and density 2.625,
        // slot is (1080 - 147) / 7, about 133.3, and day 2 is tapped at 126 + 2.5 × 133.3, about
        // 459 px.
        float dp = home.getResources().getDisplayMetrics().density, slot = (chart.getWidth() - 56 * dp) / 7;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same point and time make one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 48 * dp + (day + 0.5f) * slot, chart.getHeight() / 2f, 0));
        }
        Activity opened = host.run(1000);
        assertTrue("a bar opens its day", opened instanceof DayEarningsActivity);
        assertEquals(date(0, day), text(opened, R.id.textView_date));
        back();

        opened = openDayFromList(home, day);
        assertFalse("the switch shows the list", chart.isShown());
        assertTrue("a row opens its day", opened instanceof DayEarningsActivity);
        assertEquals(date(0, day), text(opened, R.id.textView_date));
    }

    @Test
    public void previousAndNextStepThroughWeeksAndNextHidesAtThisWeek() {
        HomeActivity home = tab(R.id.action_menu_earnings);
        // Next stays hidden while this week is shown.
        View previous = home.findViewById(R.id.arrowPrevious), next = home.findViewById(R.id.arrowNext);
        assertFalse(next.isShown());
        tap(previous);
        tap(previous);
        // Two weeks back holds no trips, so the total reads 0.00.
        assertEquals("0.00", text(home, R.id.tvTotalWeeklyEarning));
        tap(next);
        // Past weeks show their Monday to Sunday range with two spaces around to.
        assertEquals(date(-1, 0) + "  to  " + date(-1, 6), text(home, R.id.textView_week));
        assertEquals(money(server("weekly_earnings", "week_no", "-1").getAsJsonObject("overall_earning_data").get("pay_to_driver")),
                text(home, R.id.tvTotalWeeklyEarning));
        assertTrue(next.isShown());
        tap(next);
        assertEquals(home.getString(R.string.lbl_this_week), text(home, R.id.textView_week));
        assertFalse("no week after this one", next.isShown());
    }

    @Test
    public void dayEarningsShowTheDaysTotalsAndATripOpensItsDetails() {
        HomeActivity home = tab(R.id.action_menu_earnings);
        JsonArray week = days(0);
        int day = busyDay(week);
        JsonObject earned = week.get(day).getAsJsonObject();
        Activity dayScreen = openDayFromList(home, day);
        assertEquals(earned.get("total_ride_count").getAsString(), text(dayScreen, R.id.textView_total_trips));
        assertEquals(money(earned.get("pay_to_driver")), text(dayScreen, R.id.textView_day_earnings));
        // Ride time is in milliseconds and is cut to whole hours: 5,400,000 ms shows 1 Hrs.
        assertEquals(earned.get("total_ride_time").getAsLong() / 3_600_000 + " Hrs.", text(dayScreen, R.id.textView_online_hours));
        RecyclerView trips = dayScreen.findViewById(R.id.recyclerView_trip_history);
        assertEquals(earned.get("total_ride_count").getAsInt(), trips.getAdapter().getItemCount());
        Host.screenshot(dayScreen, "earnings-day");

        JsonObject trip = earned.getAsJsonArray("trips").get(0).getAsJsonObject();
        // Counting before and after the tap proves the details screen made exactly one request.
        int details = calls("ride_detail");
        Activity detail = tap(trips.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(detail instanceof TripDetailsActivity);
        assertEquals("the details come from ride_detail", details + 1, calls("ride_detail"));
        assertEquals(trip.get("pickup_location_address").getAsString(), text(detail, R.id.textView_pickup_address));
        assertEquals(money(trip.get("pay_to_driver")), text(detail, R.id.textView_earnings));
        Host.screenshot(detail, "trip-details");
    }

    @Test
    public void ratingsShowTheAverageAcceptanceCancellationAndCounts() {
        HomeActivity home = tab(R.id.action_menu_ratings);
        JsonObject data = server("ratings_data", "offset", "0", "limit", "10", "requestType", "0");
        JsonObject r = data.getAsJsonObject("ratings");
        int requests = r.get("total_requests").getAsInt();
        // Uses the default locale here, unlike money, matching the screen's own format.
        assertEquals(String.format("%.2f", r.get("average_rating").getAsFloat()), text(home, R.id.textView_average_rating));
        // Integer division truncates: 7 accepted of 9 requests is 700 / 9 = 77, shown as 77%; zero
        // requests would throw.
        assertEquals(r.get("total_accepted").getAsInt() * 100 / requests + "%", text(home, R.id.textView_accepted_percent));
        assertEquals(r.get("cancelled_rides").getAsInt() * 100 / requests + "%", text(home, R.id.textView_cancelled_percent));
        assertEquals("22", text(home, R.id.tv_count_feedback));
        assertEquals("23", text(home, R.id.tv_count_compliments));
        Host.screenshot(home, "ratings");
    }

    /**
     * Feedback (22) and compliments (23) come in pages of 10: the first page with a loading footer,
     * each next one on a scroll with the footer gone before it is appended, then paging stops.
     */
    @Test
    public void feedbackAndComplimentsPageInUntilAllAreShown() {
        HomeActivity home = tab(R.id.action_menu_ratings);
        int[][] cards = {{R.id.cv_feedback, 22}, {R.id.cv_r_compliments, 23}};
        for (int[] card : cards) {
            tap(home.findViewById(card[0]));
            RecyclerView list = home.findViewById(R.id.main_recycler);
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            // Ten rows plus the loading footer at index 10, whose view type is 1.
            assertEquals("the first page and the loading footer", 11, adapter.getItemCount());
            assertEquals(1, adapter.getItemViewType(10));
            scrollDown(list);
            assertEquals("the second page and a new footer", 21, adapter.getItemCount());
            scrollDown(list);
            // For 22 items the pages are 10, 10 and 2: 11, then 21, then 22 with no footer; 23
            // ends at 23.
            assertEquals("all of them, the footer gone", card[1], adapter.getItemCount());
            int asked = calls("ratings_data");
            scrollDown(list);
            // A further scroll at the end must send no request.
            assertEquals("paging stops after the last page", asked, calls("ratings_data"));
            Host.screenshot(home, card[0] == R.id.cv_feedback ? "rider-feedback" : "rider-compliments");
            // Going back returns to the ratings screen so the next card can be tapped.
            back();
        }
    }

    @Test
    public void proTipsOpenFromRatings() {
        HomeActivity home = tab(R.id.action_menu_ratings);
        tap(home.findViewById(R.id.cv_pro_tips));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProTipsFragment);
        Host.screenshot(home, "pro-tips");
    }

    /** Opens the ride history from the Earnings tab; its first page arrives. */
    private NewRideHistoryActivity rideHistory(HomeActivity home) {
        Activity history = tap(home.findViewById(R.id.layout_trip_history));
        assertTrue(history instanceof NewRideHistoryActivity);
        return (NewRideHistoryActivity) history;
    }

    private static List<Integer> sessions(NewRideHistoryAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getSessionId());
        }
        return ids;
    }

    /** 25 trips in pages of 10, 10 and 5: each page replaces the footer, and paging stops at the end. */
    @Test
    public void rideHistoryPagesToTheEndAndARowOpensItsDetails() {
        NewRideHistoryActivity history = rideHistory(tab(R.id.action_menu_earnings));
        RecyclerView list = history.findViewById(R.id.main_recycler);
        NewRideHistoryAdapter adapter = (NewRideHistoryAdapter) list.getAdapter();
        // Ten trips and the footer.
        assertEquals(11, adapter.getItemCount());
        scrollDown(list);
        assertEquals("the second page and a new footer", 21, adapter.getItemCount());
        scrollDown(list);
        List<Integer> expected = new ArrayList<>();
        // One request for all 25 gives the expected order, compared entry by entry with the paged
        // list.
        for (JsonElement t : server("ride_history", "offset", "0", "limit", "25", "all", "1").getAsJsonArray("ride_history")) {
            expected.add(t.getAsJsonObject().get("session_id").getAsInt());
        }
        assertEquals("every trip once, newest first, no footer left", expected, sessions(adapter));
        int asked = calls("ride_history");
        scrollDown(list);
        assertEquals("paging stops after the last page", asked, calls("ride_history"));
        Host.screenshot(history, "ride-history");

        // Scrolled back to the top so the first row is laid out for the tap.
        list.scrollToPosition(0);
        host.run(300);
        Activity detail = tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue("a row opens its trip", detail instanceof TripDetailsActivity);
        assertEquals(adapter.getItem(0).getPickupLocationAddress(), text(detail, R.id.textView_pickup_address));
    }

    @Test
    public void rideHistoryOfflineShowsTheTripsSeenBefore() {
        HomeActivity home = tab(R.id.action_menu_earnings);
        List<Integer> seen = sessions((NewRideHistoryAdapter) ((RecyclerView) rideHistory(home)
                .findViewById(R.id.main_recycler)).getAdapter());
        // The first page holds 11 entries with the footer last; dropping it leaves the ten trips
        // seen.
        seen.remove(seen.size() - 1);
        back();

        // With no active network the screen must fall back to the trips it stored.
        shadowOf((ConnectivityManager) home.getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NewRideHistoryActivity history = rideHistory(home);
        RecyclerView list = history.findViewById(R.id.main_recycler);
        List<Integer> shown = sessions((NewRideHistoryAdapter) list.getAdapter());
        // Only the ten trips of the first page were stored, and no footer is added offline.
        assertEquals(10, shown.size());
        assertTrue(shown.containsAll(seen));
        assertFalse("no spinner over the stored trips", history.findViewById(R.id.main_progress).isShown());
        Host.screenshot(history, "ride-history-offline");
        Activity detail = tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue("a stored trip opens offline", detail instanceof TripDetailsActivity);
        assertFalse(text(detail, R.id.textView_pickup_address).isEmpty());
    }

    /** The seeded driver without trips: the spinner goes when the empty answer arrives. */
    @Test
    public void rideHistorySpinnerGoesWithNoTrips() {
        // The second seeded account has no trips.
        logIn("700000002", "secret2");
        assertTrue(host.current() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) host.current();
        tap(home.findViewById(R.id.action_menu_earnings));
        NewRideHistoryActivity history = rideHistory(home);
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.main_recycler)).getAdapter().getItemCount());
        assertFalse("no trips, no spinner", history.findViewById(R.id.main_progress).isShown());
    }

    /** A scroll to the end while the network is down asks for nothing; back online, the next scroll brings the page. */
    private void pagesOnAfterNoNetwork(RecyclerView list, int before, int after) {
        ConnectivityManager cm = (ConnectivityManager) list.getContext().getSystemService(CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline scroll.
        NetworkInfo online = cm.getActiveNetworkInfo();
        assertEquals(before, list.getAdapter().getItemCount());
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollDown(list);
        // The offline scroll shows the no-internet message instead of requesting.
        assertEquals(list.getContext().getString(R.string.msg_no_internet), Dialogs.message());
        Dialogs.yes();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Moving up and then down again reaches the end anew, which asks for the page.
        list.scrollBy(0, -300);
        scrollDown(list);
        assertEquals(after, list.getAdapter().getItemCount());
    }

    @Test
    public void feedbackComplimentsAndRideHistoryPageOnAfterAScrollWithNoNetwork() {
        HomeActivity home = tab(R.id.action_menu_ratings);
        tap(home.findViewById(R.id.cv_feedback));
        pagesOnAfterNoNetwork(home.findViewById(R.id.main_recycler), 11, 21);
        back();
        tap(home.findViewById(R.id.cv_r_compliments));
        pagesOnAfterNoNetwork(home.findViewById(R.id.main_recycler), 11, 21);
        back();
        tap(home.findViewById(R.id.action_menu_earnings));
        // Ride history pages the same way: 11 before, 21 after.
        pagesOnAfterNoNetwork(rideHistory(home).findViewById(R.id.main_recycler), 11, 21);
    }

    /** Opens the trip history screen by its intent (no screen links to it today); its first page arrives. */
    private RecyclerView tripHistory() {
        // The list is the root of the fragment that the layout declares, so it bears the tag's id.
        RecyclerView list = host.open(TripHistoryActivity.class, new Intent()).findViewById(R.id.fragment_trip_history);
        // Lets the first page arrive before the list is used.
        host.run(1500);
        return list;
    }

    /** The trip history shows every trip, the last one too, and after a page that failed the next scroll asks again. */
    @Test
    public void tripHistoryShowsTheLastTripAndAsksAgainAfterAFailedPage() {
        signIn();
        RecyclerView list = tripHistory();
        JsonArray trips = server("ride_history", "offset", "0", "limit", "25", "all", "1").getAsJsonArray("ride_history");
        // Two scrolls bring pages two and three, enough for all 25 trips.
        for (int page = 1; page < 3; page++) {
            scrollDown(list);
        }
        int last = trips.size() - 1;
        // The last trip is scrolled into view so its row exists.
        list.scrollToPosition(last);
        host.run(300);
        TextView pickup = list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.textView_pickup_address);
        assertNotNull("the last trip has its row", pickup);
        assertEquals(trips.get(last).getAsJsonObject().get("pickup_location_address").getAsString(), pickup.getText().toString());
        Host.screenshot(host.current(), "trip-history");
        back();

        list = tripHistory();
        // For a moment the server cannot be reached: the next page fails.
        Prefs.with(Host.app()).save("tp_server_url", "http://localhost:1/");
        int asked = calls("ride_history");
        scrollDown(list);
        assertNotNull("the failure is shown", Dialogs.showing());
        Dialogs.yes();
        // Restores the Backend's address in Prefs.
        Backend.point(Host.app());
        list.scrollBy(0, -300);
        scrollDown(list);
        // The failed request never reached the Backend, so only the retry is counted: exactly one
        // more.
        assertEquals("the page is asked for again", asked + 1, calls("ride_history"));
    }
}
