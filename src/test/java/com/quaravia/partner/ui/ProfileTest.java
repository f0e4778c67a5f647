/*
 * Drives the profile screens end to end. Each test signs in through the inherited helpers, opens
 * the Account tab of Home and reaches the profile behind a password dialog. It then taps through
 * the edit screens and checks the views, the stored profile, the preferences and what Backend
 * answers. The private helpers build on one another in order: account signs in and switches tabs,
 * profile builds on account and answers the dialog, edit needs a profile from profile, and done
 * waits for the dialog that follows a submit. Each click is followed by host.run or host.runUntil
 * before its result is read.
 */
package com.quaravia.partner.ui;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.testing.AppTest;
import com.quaravia.partner.testing.Backend;
import com.quaravia.partner.testing.Dialogs;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.ui.activity.EditProfileActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.LoginActivity;
import com.quaravia.partner.ui.activity.OTPConfirmActivity;
import com.quaravia.partner.ui.activity.ViewProfileActivity;
import com.quaravia.partner.utils.Prefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profile from the Account tab: viewing it, unlocking it with the password, changing the
 * email, phone and password, and signing out.
 */
public class ProfileTest extends AppTest {

    /**
     * The id must belong to a TextView or a subclass such as EditText, otherwise the cast throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the Account tab of Home. */
    private HomeActivity account() {
        HomeActivity home = signIn();
        home.findViewById(R.id.action_menu_account).performClick();
        // The 500 wait follows the tab switch, so callers find the Account rows in place when they
        // look them up.
        host.run(500);
        return home;
    }

    /** Opens the profile from the Account tab and answers the password dialog. */
    private ViewProfileActivity profile(String password) {
        // The returned Home is used only for this click, which starts ViewProfileActivity.
        account().findViewById(R.id.layout_view_profile).performClick();
        // host.run returns whatever activity is in front after 300, and the cast assumes the
        // profile opened.
        ViewProfileActivity profile = (ViewProfileActivity) host.run(300);
        // The dialog is answered whether or not the password is right, so each caller checks which
        // dialog or layout follows.
        Dialogs.type(password);
        Dialogs.yes();
        // The 1000 wait covers the password check that follows the dialog.
        host.run(1000);
        return profile;
    }

    /** Taps an editable row of the unlocked profile: answers the edit screen. */
    private EditProfileActivity edit(ViewProfileActivity profile, int row) {
        // The row id decides which field the edit screen opens for.
        profile.findViewById(row).performClick();
        // The cast fails if the tap did not bring EditProfileActivity to the front within 300.
        return (EditProfileActivity) host.run(300);
    }

    /** Taps the screen's done button (an id) and waits for the answer's dialog. */
    private void done(Activity edit, int button) {
        edit.findViewById(button).performClick();
        // Any dialog ends the wait, not only a success dialog, and callers answer it with
        // Dialogs.yes.
        host.runUntil(5000, () -> Dialogs.showing() != null);
    }

    @Test
    public void viewProfileAndUnlockEditingWithThePassword() {
        // A wrong password still shows the phone and email, but the dialog that follows must
        // mention the password and the read-only layout must remain.
        ViewProfileActivity profile = profile("wrong");
        assertEquals(MOBILE, text(profile, R.id.textView_phone));
        assertEquals("amani.otieno@example.com", text(profile, R.id.textView_email));
        // The dialog text is the failure message, so a mismatch reports what was actually shown.
        assertTrue(Dialogs.message(), Dialogs.message().toLowerCase().contains("password"));
        Dialogs.yes();
        assertTrue("still read-only", profile.findViewById(R.id.non_editable_layout).isShown());

        // Unlocking again goes through the edit-profile row, and this time the right password is
        // answered.
        profile.findViewById(R.id.layout_edit_profile).performClick();
        Dialogs.type(PASSWORD);
        Dialogs.yes();
        host.run(1000);
        assertTrue(profile.findViewById(R.id.editable_layout).isShown());
        Host.screenshot(profile, "profile-editable");

        // Done switches the same activity back to the read-only layout rather than finishing it,
        // which is why both layouts are checked on profile.
        profile.findViewById(R.id.layout_done_profile).performClick();
        host.run(300);
        assertTrue("Done returns to the read-only profile", profile.findViewById(R.id.non_editable_layout).isShown());
        assertFalse(profile.findViewById(R.id.editable_layout).isShown());
        Host.screenshot(profile, "profile-done");
    }

    @Test
    public void changeEmail() {
        ViewProfileActivity profile = profile(PASSWORD);
        EditProfileActivity edit = edit(profile, R.id.layout_profile_email_editable);
        // isFinishing is checked before host.run, because after the run the profile is back in
        // front.
        edit.findViewById(R.id.header_menu_left).performClick();
        assertTrue("the close icon closes the screen", edit.isFinishing());
        host.run(300);

        edit = edit(profile, R.id.layout_profile_email_editable);
        ((EditText) edit.findViewById(R.id.editText_email)).setText("amani@");
        // The value has nothing after the at sign, so it passes only if neither a screen change
        // nor a dialog follows within 1000.
        edit.findViewById(R.id.textView_done).performClick();
        host.run(1000);
        assertTrue("an invalid email is refused", host.current() == edit && Dialogs.showing() == null);
        ((EditText) edit.findViewById(R.id.editText_email)).setText("amani.o@example.org");
        // The valid address is submitted, and its dialog is dismissed before reading the profile.
        done(edit, R.id.textView_done);
        Dialogs.yes();
        host.run(300);
        assertEquals("amani.o@example.org", text(profile, R.id.textView_email));
        // Reading ProfileTable proves the change was stored, not only displayed.
        assertEquals("amani.o@example.org", new ProfileTable(Host.app()).getProfile().getEmail());
    }

    @Test
    public void changePhoneThroughTheOtp() {
        ViewProfileActivity profile = profile(PASSWORD);
        EditProfileActivity edit = edit(profile, R.id.layout_profile_phone_editable);
        ((EditText) edit.findViewById(R.id.editText_phone)).setText("711222333");
        // A new phone number leads to OTPConfirmActivity instead of a dialog.
        edit.findViewById(R.id.textView_done).performClick();
        host.runUntil(5000, () -> host.current() instanceof OTPConfirmActivity);
        Activity otp = host.current();
        // Backend keys the code by the full number with its prefix and hyphen, the same form the
        // profile shows afterwards.
        String code = Backend.lastOtp("+254-711222333");
        int[] boxes = {R.id.otp_code_one, R.id.otp_code_two, R.id.otp_code_three, R.id.otp_code_four};
        // Each of the four boxes takes one character, so the code must have at least four
        // characters or substring throws.
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        done(otp, R.id.linear_confirm);
        Dialogs.yes();
        host.run(300);
        // After confirmation the OTP screen is gone and the same profile instance is in front
        // again.
        assertTrue(host.current() == profile);
        assertEquals("+254-711222333", text(profile, R.id.textView_phone));
    }

    @Test
    public void changePasswordLogsOutAndTheNewOneLogsIn() {
        EditProfileActivity edit = edit(profile(PASSWORD), R.id.layout_profile_password_editable);
        EditText password = edit.findViewById(R.id.editText_new_password);
        // The visibility checkbox switches the new-password field to visible text, and the assert
        // compares that exact flag combination.
        edit.findViewById(R.id.checkbox_password_visibility).performClick();
        assertEquals("shown as text", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType());
        password.setText("secret9");
        ((EditText) edit.findViewById(R.id.editText_confirm_password)).setText("secret9");
        done(edit, R.id.textView_done);
        Dialogs.yes();
        // Confirming the change lands on LoginActivity, and the new password must then reach Home
        // through logIn.
        assertTrue(host.run(300) instanceof LoginActivity);
        assertTrue(logIn(PHONE, "secret9") instanceof HomeActivity);
    }

    @Test
    public void signOutReturnsToLoginAndDropsTheToken() {
        HomeActivity home = account();
        // The token is read before sign-out so it can be replayed afterwards.
        String token = Prefs.with(home).getString("tp_access_token", "");
        home.findViewById(R.id.layout_signout).performClick();
        Dialogs.yes();
        assertTrue(host.run(1000) instanceof LoginActivity);
        // With an empty default, both a missing key and an emptied key pass.
        assertEquals("", Prefs.with(home).getString("tp_access_token", ""));
        // Replaying the old token against the token-login endpoint checks Backend's answer for
        // flag 101.
        assertTrue("the stand-in forgot the token",
                Backend.post("/driver/access_token_login", "access_token", token).contains("\"flag\":101"));
    }
}
