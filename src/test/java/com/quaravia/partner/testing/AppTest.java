package com.quaravia.partner.testing;

import android.app.Activity;
import android.widget.EditText;

import com.quaravia.partner.R;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: a phone (the Host) with the app pointed at a fresh back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowPlayServicesLocationProvider.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /** The seeded driver with trips, documents and payment info. */
    public static final String PHONE = "700000001", MOBILE = "+254-" + PHONE, PASSWORD = "secret1";

    protected final Host host = new Host();

    @Before
    public void startPhoneAndBackend() {
        Backend.start();
        Backend.reset();
        Backend.point(Host.app());
        host.prepare();
    }

    /** The app closes after each test, so no screen of it stays subscribed to its events. */
    @After
    public void closeApp() {
        host.finishAll();
    }

    /** Types the phone number and password on the login screen (the app starts first if need be) and taps Log In. */
    protected Activity logIn(String phone, String password) {
        if (host.current() == null) {
            // As a user does: the app starts at its splash screen, which leads to login.
            host.launch();
            host.runUntil(10_000, () -> host.current() instanceof LoginActivity);
        }
        Activity login = host.current();
        ((EditText) login.findViewById(R.id.editText_username)).setText(phone);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.linear_login).performClick();
        host.runUntil(10_000, () -> !(host.current() instanceof LoginActivity) || Dialogs.showing() != null);
        return host.current();
    }

    /** Signs the seeded driver in through the login screen and answers the Home screen. */
    protected HomeActivity signIn() {
        logIn(PHONE, PASSWORD);
        assertTrue("Home opens after login", host.current() instanceof HomeActivity);
        host.run(1000);
        return (HomeActivity) host.current();
    }
}
