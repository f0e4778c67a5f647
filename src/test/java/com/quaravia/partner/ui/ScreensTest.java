/*
 * Opens every activity declared in the app's manifest under its own package, then several Home
 * fragments, and fails if any of them cannot inflate its layout. A signed-in Home and shared
 * DataHolder values are prepared first because some screens read them when created. The network is
 * then reported as absent. All activities are built through Robolectric with the same extras and
 * torn down together. The activities they started are then drained, and the fragments are swapped
 * one by one into Home's container.
 */
package com.quaravia.partner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.quaravia.partner.R;
import com.google.gson.Gson;
import com.quaravia.partner.model.DataHolder;
import com.quaravia.partner.model.EarningData;
import com.quaravia.partner.model.TripData;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.model.TripRequestModel;
import com.quaravia.partner.testing.AppTest;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.fragment.AccountFragment;
import com.quaravia.partner.ui.fragment.AlertFragment;
import com.quaravia.partner.ui.fragment.DocumentInfoFragment;
import com.quaravia.partner.ui.fragment.EarningsFragment;
import com.quaravia.partner.ui.fragment.ProTipsFragment;
import com.quaravia.partner.ui.fragment.RatingFragment;
import com.quaravia.partner.ui.fragment.RiderComplimentFragment;
import com.quaravia.partner.ui.fragment.RiderFeedbackFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen of the app opens with all the resources it looks up.
 */
public class ScreensTest extends AppTest {

    @Test
    public void everyActivityAndFragmentInflates() throws Exception {
        HomeActivity home = signIn();
        // A minimal trip parsed from JSON is wrapped into every intent below, so screens that
        // expect a trip request extra find one.
        TripData trip = new Gson().fromJson("{\"session_id\":1,\"pickup_latitude\":-1.29,"
                + "\"pickup_longitude\":36.82,\"estimated_ride_time\":\"600\",\"countdown_time\":30,"
                + "\"user_info\":{\"user_id\":1,\"user_name\":\"A\"}}", TripData.class);
        // The earnings and trip-details screens read what the screen before them holds.
        DataHolder.gEarningData = new Gson().fromJson("{\"date\":\"2026-12-14T00:00:00.000Z\"}", EarningData.class);
        // DataHolder fields are static, so they must be set before any screen is built.
        DataHolder.gTripHistory = new Gson().fromJson("{\"session_id\":1}", TripHistory.class);
        // GET_ACTIVITIES fills the activities array from the manifest.
        ActivityInfo[] activities = Host.app().getPackageManager()
                .getPackageInfo(Host.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Offline from here: each screen shows what it has without waiting for answers.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Activities whose class lies outside the app's package are skipped.
            if (!info.name.startsWith("com.quaravia.partner")) continue;
            // Every screen gets the same extras, and a screen simply ignores the ones it does not
            // read.
            Intent intent = new Intent().putExtra("new_trip_request_data", new TripRequestModel(105, "", trip))
                    .putExtra("URL", "about:blank");
            // setup runs create, start and resume, so a missing resource fails here with an
            // exception.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            assertNotNull(info.name, screen.get().findViewById(android.R.id.content));
            // Controllers are kept until every screen is built.
            screens.add(screen);
        }
        for (ActivityController<? extends Activity> screen : screens) {
            // Each controller is paused, stopped and destroyed in lifecycle order.
            screen.pause().stop().destroy();
        }
        // What those screens started on their own is not followed: Home stays in front.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) ;
        // TripHistoryFragment opened above, inside TripHistoryActivity.
        Fragment[] fragments = {RatingFragment.newInstance(0), EarningsFragment.newInstance(0),
                AlertFragment.newInstance(0), AccountFragment.newInstance(0), ProTipsFragment.newInstance(),
                RiderFeedbackFragment.newInstance(new ArrayList<>(), 0),
                RiderComplimentFragment.newInstance(new ArrayList<>(), 0),
                DocumentInfoFragment.newInstance(0, "", 1)};
        for (Fragment fragment : fragments) {
            // Each fragment replaces the previous one, and a non-null getView after 300 shows its
            // view was created.
            home.replaceFragment(R.id.fragment_container, fragment, false, null);
            host.run(300);
            assertTrue(fragment.getClass().getSimpleName(), fragment.getView() != null);
        }
    }
}
