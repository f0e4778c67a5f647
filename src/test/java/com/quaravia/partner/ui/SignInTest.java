/*
 * Covers the path from launch to Home: the splash with and without a stored token, the login
 * form's checks, the sign-up web page, and password recovery by email and by OTP. Tests prepare
 * state through the inherited helpers and Backend: signing in, creating and accepting a trip,
 * forgetting tokens and reading the last OTP. They then relaunch or click through screens, waiting
 * with host.run or host.runUntil after each step. startApp returns whatever follows the splash,
 * and typeOtp fills the four code boxes and submits.
 */
package com.quaravia.partner.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.testing.AppTest;
import com.quaravia.partner.testing.Backend;
import com.quaravia.partner.testing.Dialogs;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.ui.activity.EditProfileActivity;
import com.quaravia.partner.ui.activity.ForgotPasswordActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.LoginActivity;
import com.quaravia.partner.ui.activity.OTPConfirmActivity;
import com.quaravia.partner.ui.activity.SignupWebviewActivity;
import com.quaravia.partner.ui.fragment.HomeFragment;
import com.quaravia.partner.utils.Prefs;

import org.junit.Test;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting the app, logging in, signing up and the two ways back from a forgotten password.
 */
public class SignInTest extends AppTest {

    private Activity startApp() {
        host.launch();
        // A dialog also ends the 15000 wait, because the token-failure tests expect one while the
        // splash may still be in front.
        host.runUntil(15_000, () -> !(host.current() instanceof com.quaravia.partner.ui.activity.SplashActivity)
                || Dialogs.showing() != null);
        return host.current();
    }

    @Test
    public void startWithoutSignInShowsLogin() {
        assertTrue(startApp() instanceof LoginActivity);
        Host.screenshot(host.current(), "login");
    }

    @Test
    public void startWithStoredTokenOpensHomeWithTheRunningTrip() {
        // The token stored by signIn is used to have Backend create a trip and then accept it
        // directly, so the relaunch must find a trip already running.
        signIn();
        String token = Prefs.with(Host.app()).getString("tp_access_token", "");
        JsonObject trip = new JsonParser().parse(Backend.rideRequest(token).get("data")).getAsJsonObject();
        String session = trip.get("session_id").getAsString();
        // The customer id is taken from the trip's user_info, and the accept position comes from
        // Host.LAT and Host.LNG.
        Backend.post("/driver/accept_a_request", "access_token", token, "session_id", session,
                "customer_id", trip.getAsJsonObject("user_info").get("user_id").getAsString(),
                "accept_latitude", "" + Host.LAT, "accept_longitude", "" + Host.LNG);

        Activity home = startApp();
        assertTrue(home instanceof HomeActivity);
        // The session id arrives as a string, so it is parsed before comparing it with the trip
        // Home restored.
        assertEquals(Integer.parseInt(session), ((HomeActivity) home).getTripData().sessionId);
        // runUntil's result is not checked here, and the assert below fails if the panel never
        // shows within 3000.
        host.runUntil(3000, () -> home.findViewById(R.id.layout_panel_arrived).isShown());
        assertTrue("the accepted trip's Arrived panel shows", home.findViewById(R.id.layout_panel_arrived).isShown());
        assertNotNull(new ProfileTable(Host.app()).getProfile());
    }

    @Test
    public void startWithForgottenTokenLogsOutAfterSessionExpired() {
        signIn();
        // Resetting Backend leaves the token stored in the app but unknown to Backend, so the
        // launch gets a rejection.
        Backend.reset();
        startApp();
        assertNotNull("session-expired dialog", Dialogs.message());
        Dialogs.yes();
        host.run(500);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("", Prefs.with(Host.app()).getString("tp_access_token", ""));
    }

    @Test
    public void startWithStoredTokenAndNoServerLeadsToLogin() {
        signIn();
        // Writing tp_server_url straight into partner_prefs points the app at an address with no
        // server, so the token login at launch fails.
        Host.app().getSharedPreferences("partner_prefs", Context.MODE_PRIVATE).edit()
                .putString("tp_server_url", "http://localhost:1/").commit();
        startApp();
        assertNotNull("the failed token login is told", Dialogs.message());
        Dialogs.yes();
        // Here runUntil's result is asserted: the login screen must appear within 5000.
        assertTrue(host.runUntil(5000, () -> host.current() instanceof LoginActivity));
    }

    @Test
    public void deniedLocationIsNotAskedForAgainOnResume() {
        // The denial is set on the shadow application, so every permission check answers denied.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.launch();
        // Each screen is checked in pairs: the first host.denyPermissions call must find a
        // request, and the second, after that denial, must find none.
        assertTrue("the splash asks", host.denyPermissions());
        assertFalse("and not again when the prompt closes", host.denyPermissions());
        host.open(LoginActivity.class, new Intent());
        assertTrue("the login screen asks", host.denyPermissions());
        assertFalse("and not again when the prompt closes", host.denyPermissions());
    }

    @Test
    public void loginChecksTheFormAndTheServer() {
        // An empty phone stays on the login screen with no dialog, and that same activity is used
        // by the checks below.
        Activity login = logIn("", PASSWORD);
        assertTrue("empty phone is refused", login instanceof LoginActivity && Dialogs.showing() == null);
        // A two-digit phone is refused with an error on the field instead of a dialog.
        logIn("70", PASSWORD);
        assertNotNull("invalid phone is refused", ((EditText) login.findViewById(R.id.editText_username)).getError());
        // A wrong password reaches the server, and the answer is shown as a dialog that mentions
        // the password.
        logIn(PHONE, "wrong");
        assertTrue(host.current() instanceof LoginActivity);
        assertTrue(Dialogs.message(), Dialogs.message().toLowerCase().contains("password"));
        Dialogs.yes();

        HomeActivity home = signIn();
        assertNotNull(Prefs.with(home).getString("driver_login_data", null));
        // The profile stores the number in the MOBILE form even though login takes PHONE.
        assertEquals(MOBILE, new ProfileTable(Host.app()).getProfile().getMobile());
        assertTrue(Prefs.with(home).getString("tp_access_token", "").length() > 0);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("HOME") instanceof HomeFragment);
        Host.screenshot(home, "home");
    }

    @Test
    public void signUpOpensTheBackendsSignUpPage() throws Exception {
        Activity login = host.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.textView_signUp).performClick();
        Activity signUp = host.run(300);
        assertTrue(signUp instanceof SignupWebviewActivity);
        // The WebView is assumed to be the first child of the content view.
        WebView page = (WebView) ((ViewGroup) signUp.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The sign-up page is the client's base URL with signup appended.
        assertEquals(RestClient.getBaseUrl(signUp) + "signup", url);
        // The URL is really fetched, and the "\\A" delimiter makes next return the whole stream as
        // one token.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue("the stand-in serves a sign-up form", in.next().contains("<form"));
        }
    }

    @Test
    public void forgotPasswordByEmailShowsTheMessageAndReturnsToLogin() {
        Activity login = host.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.textView_forgot_password).performClick();
        Activity forgot = host.run(300);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        ((EditText) forgot.findViewById(R.id.editText_email)).setText("amani.otieno@example.com");
        forgot.findViewById(R.id.linear_send).performClick();
        host.runUntil(5000, () -> Dialogs.showing() != null);
        // The confirmation dialog must name the typed address.
        assertTrue(Dialogs.message(), Dialogs.message().contains("amani.otieno@example.com"));
        Dialogs.yes();
        assertTrue(host.run(300) instanceof LoginActivity);
    }

    @Test
    public void forgotPasswordByMobileResetsItThroughTheOtp() {
        Activity login = host.open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.editText_username)).setText(PHONE);
        // With the phone already typed on the login screen, Send on the forgot screen goes to the
        // OTP route without any further input.
        login.findViewById(R.id.textView_forgot_password).performClick();
        Activity forgot = host.run(300);
        forgot.findViewById(R.id.linear_send).performClick();
        host.runUntil(5000, () -> host.current() instanceof OTPConfirmActivity);
        Activity otp = host.current();

        // A code sure to be wrong is chosen: 1111 if the last OTP is 0000, otherwise 0000.
        typeOtp(otp, "0000".equals(Backend.lastOtp(MOBILE)) ? "1111" : "0000");
        host.runUntil(5000, () -> Dialogs.showing() != null);
        assertNotNull("a wrong code shows the error", Dialogs.message());
        Dialogs.yes();
        // A resend right away shows no dialog within 1000, because a countdown holds it; after a
        // further 30000 it goes through.
        otp.findViewById(R.id.textView_resend).performClick();
        host.run(1000);
        assertNull("resend waits for the countdown", Dialogs.showing());
        host.run(30_000);
        otp.findViewById(R.id.textView_resend).performClick();
        host.runUntil(5000, () -> Dialogs.showing() != null);
        Dialogs.yes();

        // The resend may have issued a new code, so lastOtp is read again.
        typeOtp(otp, Backend.lastOtp(MOBILE));
        // On this route a correct code opens EditProfileActivity as the reset screen.
        host.runUntil(5000, () -> host.current() instanceof EditProfileActivity);
        Activity reset = host.current();
        ((EditText) reset.findViewById(R.id.editText_new_password)).setText("newpass9");
        ((EditText) reset.findViewById(R.id.editText_confirm_password)).setText("newpass9");
        reset.findViewById(R.id.textView_done).performClick();
        host.runUntil(5000, () -> Dialogs.showing() != null);
        Dialogs.yes();
        assertTrue(host.run(300) instanceof LoginActivity);

        // The old PASSWORD must be refused, and its dialog is dismissed before trying the new one.
        logIn(PHONE, PASSWORD);
        assertTrue("the old password is refused", host.current() instanceof LoginActivity);
        Dialogs.yes();
        assertTrue(logIn(PHONE, "newpass9") instanceof HomeActivity);
    }

    /**
     * The code needs at least four characters, and the method does not wait after submitting, so
     * callers wait for the result.
     */
    private void typeOtp(Activity otp, String code) {
        int[] boxes = {R.id.otp_code_one, R.id.otp_code_two, R.id.otp_code_three, R.id.otp_code_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.linear_confirm).performClick();
    }
}
