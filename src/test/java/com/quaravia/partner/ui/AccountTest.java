/*
 * Drives the Account tab's screens, the alerts list and the wallet entry through real taps on a
 * signed-in Home screen, then checks both what the screens show and what the Backend stored
 * afterwards. Each test starts from signIn and tab, which leave the chosen Home tab showing. After
 * each tap, host.run advances the app for a number of milliseconds and answers the activity then
 * in front, so the order of taps and runs is the order a user would follow. Server state is read
 * back with posts that carry the access token kept in Prefs.
 */
package com.quaravia.partner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravia.partner.R;
import com.quaravia.partner.testing.AppTest;
import com.quaravia.partner.testing.Backend;
import com.quaravia.partner.testing.Dialogs;
import com.quaravia.partner.testing.Host;
import com.quaravia.partner.ui.activity.AlertWebViewActivity;
import com.quaravia.partner.ui.activity.BankDetailActivity;
import com.quaravia.partner.ui.activity.CarDetailsActivity;
import com.quaravia.partner.ui.activity.DestinationFilterActivity;
import com.quaravia.partner.ui.activity.DocumentsActivity;
import com.quaravia.partner.ui.activity.EditBankDetailsActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.SettingsActivity;
import com.quaravia.partner.ui.activity.WalletScreenActivity;
import com.quaravia.partner.ui.fragment.AccountFragment;
import com.quaravia.partner.ui.fragment.HomeFragment;
import com.quaravia.partner.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Account tab's screens (documents, bank details, vehicle, settings with the destination
 * filter), the alerts and the wallet.
 */
public class AccountTest extends AppTest {

    /**
     * Casts to TextView, so the id must name a text view under parent; an id that is missing there
     * ends in a NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the signed-in driver's record straight from the Backend, using the token that sign-in
     * stored under tp_access_token, so each call reflects what the app last saved and not a cached
     * copy.
     */
    private static JsonObject driver() {
        return new JsonParser().parse(Backend.post("/stub/driver", "access_token",
                Prefs.with(Host.app()).getString("tp_access_token", ""))).getAsJsonObject().getAsJsonObject("data");
    }

    /** Signs in and taps a tab of Home (ratings, earnings, alerts, account). */
    private HomeActivity tab(int tab) {
        HomeActivity home = signIn();
        home.findViewById(tab).performClick();
        // One second lets the tab's fragment load its first answer before a test looks for its
        // rows.
        host.run(1000);
        return home;
    }

    /** Taps a row of the Account tab: answers the screen it opens. */
    private Activity open(HomeActivity home, int row) {
        home.findViewById(row).performClick();
        return host.run(1000);
    }

    /** The row of a list at a position, scrolled into view. */
    private View row(RecyclerView list, int position) {
        // Scrolling first and running 100 ms lets the list lay out the row;
        // findViewHolderForAdapterPosition answers null for a row that is not laid out, and the
        // itemView access would then throw.
        list.scrollToPosition(position);
        host.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void documentsShowEachTypeAndTakeAPictureForIt() throws Exception {
        // Row 3 is the PSV licence and row 4 the vehicle logbook, so the list must keep that order
        // of document types.
        DocumentsActivity documents = (DocumentsActivity) open(tab(R.id.action_menu_account), R.id.layout_documents);
        RecyclerView list = documents.findViewById(R.id.recyclerView_documents);
        assertEquals("Driving licence", text(row(list, 0), R.id.textView_document));
        assertEquals("NA", text(row(list, 1), R.id.textView_expiry_date));
        // The upload icon stays hidden while no picture has been taken for the row.
        assertEquals("nothing to upload yet", View.GONE, row(list, 3).findViewById(R.id.imageView_upload).getVisibility());

        // PSV licence (no document yet, has an expiry): the camera, an expiry month, upload.
        row(list, 3).findViewById(R.id.imageView_camera).performClick();
        host.run(300);
        host.takePicture();
        documents.findViewById(R.id.editText_expiry_date).performClick();
        host.run(300);
        Dialogs.yes();
        // Confirming the picker without turning a wheel yields the current month and year,
        // formatted with spaces around the slash as in the expiry field.
        assertEquals(new java.text.SimpleDateFormat("MM / yyyy").format(new java.util.Date()),
                text(documents.getWindow().getDecorView(), R.id.editText_expiry_date));
        documents.findViewById(R.id.uploadLayout).performClick();
        // Polls up to five seconds for the upload's answer dialog, since the upload goes out over
        // the network.
        host.runUntil(5000, () -> Dialogs.showing() != null);
        Dialogs.yes();
        Host.screenshot(documents, "documents");
        // The list is bound again, rows reused: the logbook (no document yet) shows none of theirs.
        View logbook = row(list, 4);
        // An empty expiry proves the rebound logbook row cleared whatever a reused holder still
        // showed from the PSV row.
        assertEquals("", text(logbook, R.id.textView_expiry_date));
        assertEquals(View.VISIBLE, logbook.findViewById(R.id.imageView_document1).getVisibility());

        // Vehicle logbook, the last type: a picture from the gallery, no expiry.
        row(list, 4).findViewById(R.id.imageView_gallery).performClick();
        host.run(300);
        // Answers the gallery request as the system picker would, with the picture's Uri in the
        // returned intent.
        host.answer(Activity.RESULT_OK, new Intent().setData(Host.galleryPicture()));
        documents.findViewById(R.id.uploadLayout).performClick();
        host.runUntil(5000, () -> Dialogs.showing() != null);
        Dialogs.yes();

        // Asks the Backend directly, so the count reflects what was stored and not what the list
        // shows.
        JsonObject docs = new JsonParser().parse(Backend.post("/driver/get_driver_docs", "access_token",
                Prefs.with(documents).getString("tp_access_token", ""))).getAsJsonObject().getAsJsonObject("data");
        assertEquals("both uploaded", 5, docs.getAsJsonArray("driver_docs").size());
        assertEquals("the row shows the uploaded document", View.GONE, row(list, 4).findViewById(R.id.imageView_upload).getVisibility());
        // A document with no expiry is shown as a hundred years from now, in MM/yyyy without
        // spaces.
        java.util.Calendar noExpiry = java.util.Calendar.getInstance();
        noExpiry.add(java.util.Calendar.YEAR, 100);
        assertEquals("the no-expiry date", new java.text.SimpleDateFormat("MM/yyyy").format(noExpiry.getTime()),
                text(row(list, 4), R.id.textView_expiry_date));
    }

    /** Types a value into a month/year wheel and closes its keyboard, as a user can. */
    private static void pick(View picker, int value) {
        // The first EditText inside a picker is the field the wheel types into.
        EditText field = Dialogs.views(picker, EditText.class).get(0);
        field.requestFocus();
        field.setText(String.valueOf(value));
        // The Done action commits the typed value to the wheel, as closing the keyboard would.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void documentExpiryPickedAcrossARotationIsTheMonthsLastDay() throws Exception {
        DocumentsActivity documents = (DocumentsActivity) open(tab(R.id.action_menu_account), R.id.layout_documents);
        row(documents.findViewById(R.id.recyclerView_documents), 3).findViewById(R.id.imageView_camera).performClick();
        host.run(300);
        host.takePicture();
        documents.findViewById(R.id.editText_expiry_date).performClick();
        host.run(300);

        // The phone turns with the picker open; February of the next leap year is picked.
        documents = (DocumentsActivity) host.rotate();
        host.run(1000);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The next year divisible by four: with a year that leaves 1, it adds 3; with one
        // divisible by four it adds 4, so the current year is never chosen.
        int leap = year + 4 - year % 4;
        // The dialog is found again after the turn, since the one shown before belonged to the
        // destroyed activity.
        pick(Dialogs.showing().findViewById(R.id.picker_month), 2);
        pick(Dialogs.showing().findViewById(R.id.picker_year), leap);
        host.run(100);
        Dialogs.yes();
        assertEquals("02 / " + leap, text(documents.getWindow().getDecorView(), R.id.editText_expiry_date));
        // It turns back before the upload.
        documents = (DocumentsActivity) host.rotate();
        host.run(1000);
        Host.screenshot(documents, "document-info-turned");
        documents.findViewById(R.id.uploadLayout).performClick();
        host.runUntil(5000, () -> Dialogs.showing() != null);
        Dialogs.yes();

        JsonObject psv = new JsonParser().parse(Backend.post("/driver/get_driver_docs", "access_token",
                Prefs.with(documents).getString("tp_access_token", ""))).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("driver_docs").get(3).getAsJsonObject();
        assertEquals(4, psv.get("document_type_id").getAsInt());
        // Picking a month stores its last day, so February of that year must be saved as the 29th.
        assertTrue(psv.get("expiry_date").getAsString(), psv.get("expiry_date").getAsString().startsWith(leap + "-02-29"));
    }

    @Test
    public void bankDetailsEditedAndSavedShowInTheView() {
        HomeActivity home = tab(R.id.action_menu_account);
        BankDetailActivity bank = (BankDetailActivity) open(home, R.id.layout_banks);
        assertEquals("Amani Otieno", text(bank.getWindow().getDecorView(), R.id.tvAccountName));
        bank.findViewById(R.id.textView_done).performClick();
        // Done on the details screen opens the editor; host.run answers it once it is in front.
        EditBankDetailsActivity edit = (EditBankDetailsActivity) host.run(1000);
        ((EditText) edit.findViewById(R.id.etAccountName)).setText("Amani W. Otieno");
        ((EditText) row(edit.findViewById(R.id.rv_dynamicData), 1).findViewById(R.id.etValue)).setText("Kimathi Street");
        edit.findViewById(R.id.textView_done).performClick();
        // Saving finishes the editor after its request returns, so the test waits for isFinishing
        // rather than a fixed time.
        host.runUntil(5000, edit::isFinishing);
        host.run(300);
        bank.onBackPressed();
        host.run(300);

        // Reopening the screen makes it load the details again, so the assertions show what was
        // saved.
        bank = (BankDetailActivity) open(home, R.id.layout_banks);
        assertEquals("Amani W. Otieno", text(bank.getWindow().getDecorView(), R.id.tvAccountName));
        TextView branch = row(bank.findViewById(R.id.rv_dynamicData), 1).findViewById(R.id.tvValue);
        // The saved branch comes back as the field's hint, not its text.
        assertEquals("Kimathi Street", branch.getHint().toString());

        // Offline the edit screen loads nothing, and Done leaves it as it is.
        shadowOf((ConnectivityManager) bank.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bank.findViewById(R.id.textView_done).performClick();
        edit = (EditBankDetailsActivity) host.run(1000);
        edit.findViewById(R.id.textView_done).performClick();
        // The same editor must still be in front and not finishing after Done.
        assertTrue(host.run(300) == edit && !edit.isFinishing());
        Host.screenshot(edit, "bank-edit-offline");
    }

    @Test
    public void carDetailsAndChangeOfVehicle() {
        HomeActivity home = tab(R.id.action_menu_account);
        CarDetailsActivity car = (CarDetailsActivity) open(home, R.id.imageView_car);
        assertEquals("KDA 123A", text(car.getWindow().getDecorView(), R.id.tvRegNo));
        car.onBackPressed();
        host.run(300);

        home.findViewById(R.id.tvCarChange).performClick();
        host.run(300);
        ListView vehicles = Dialogs.showing().findViewById(R.id.list);
        // getChildAt counts visible children, so index 1 is the second vehicle only while the list
        // is unscrolled.
        vehicles.getChildAt(1).findViewById(R.id.r_button).performClick();
        Dialogs.showing().findViewById(R.id.submit_btn).performClick();
        Dialogs.yes();
        host.run(1000);
        // Home's car number updates after the change is confirmed, and the details screen agrees.
        assertEquals("KCZ 456B", text(home.getWindow().getDecorView(), R.id.textView_car_number));
        assertEquals("KCZ 456B", text(open(home, R.id.imageView_car).getWindow().getDecorView(), R.id.tvRegNo));
    }

    @Test
    public void settingsKeepTheChoices() {
        HomeActivity home = tab(R.id.action_menu_account);
        // A ring that this build no longer has stays stored when the dialog is closed unchanged.
        Prefs.with(home).save("tp_new_tr1pp_ring", "new_trip_ring_9");
        SettingsActivity settings = (SettingsActivity) open(home, R.id.layout_settings);
        settings.findViewById(R.id.layout_ringer).performClick();
        host.run(300);
        Dialogs.showing().findViewById(R.id.submit_btn).performClick();
        // Submitting with no ring chosen keeps the stored name unchanged.
        assertEquals("new_trip_ring_9", Prefs.with(settings).getString("tp_new_tr1pp_ring", null));

        settings.findViewById(R.id.layout_navigate_provider).performClick();
        host.run(300);
        ListView apps = Dialogs.showing().findViewById(R.id.list);
        // Choosing the second app stores its index 1.
        apps.getChildAt(1).performClick();
        Dialogs.showing().findViewById(R.id.submit_btn).performClick();
        assertEquals("Waze", 1, Prefs.with(settings).getInt("tp_navigation_app", 0));

        settings.findViewById(R.id.layout_ringer).performClick();
        host.run(300);
        ListView rings = Dialogs.showing().findViewById(R.id.list);
        rings.getChildAt(0).performClick();
        // Tapping a ring plays it through its raw resource Uri before anything is saved.
        assertTrue("previewed", Host.sounds.contains(org.robolectric.shadows.util.DataSource.toDataSource(
                "android.resource://" + settings.getPackageName() + "/raw/new_trip_ring_2")));
        Dialogs.showing().findViewById(R.id.submit_btn).performClick();
        assertEquals("new_trip_ring_2", Prefs.with(settings).getString("tp_new_tr1pp_ring", null));

        SwitchCompat shortcut = settings.findViewById(R.id.switch_driver_shortcut);
        shortcut.performClick();
        Dialogs.yes();
        host.run(300);
        // Overlay permission is granted before the result comes back, so the switch sees it when
        // it is delivered.
        ShadowSettings.setCanDrawOverlays(true);
        host.answer(Activity.RESULT_OK, null);
        assertTrue(shortcut.isChecked());
        assertTrue(Prefs.with(settings).getBoolean("tp_driver_shortcut", false));
    }

    @Test
    public void destinationFilterSetFromThePlacePickerAndSwitchedOff() {
        SettingsActivity settings = (SettingsActivity) open(tab(R.id.action_menu_account), R.id.layout_settings);
        SwitchCompat filter = settings.findViewById(R.id.switch_destination_filter);
        filter.performClick();
        // Turning the filter on opens the destination screen instead of switching at once.
        DestinationFilterActivity destination = (DestinationFilterActivity) host.run(300);
        destination.findViewById(R.id.etDestFilter).performClick();
        Activity picker = host.run(300);
        // The place picker's fields, in order, are the name, the latitude and the longitude, and
        // its first button confirms them.
        List<EditText> fields = Dialogs.views(picker.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Two Rivers Mall");
        fields.get(1).setText("-1.2107");
        fields.get(2).setText("36.7936");
        Dialogs.views(picker.getWindow().getDecorView(), Button.class).get(0).performClick();
        host.run(300);
        assertEquals("Two Rivers Mall", text(destination.getWindow().getDecorView(), R.id.etDestFilter));
        destination.findViewById(R.id.button_submit).performClick();
        host.run(1000);
        // Submitting returns to Settings with the switch left on.
        assertTrue(host.current() == settings && filter.isChecked());
        assertEquals(1, driver().get("destination_status").getAsInt());
        assertEquals("Two Rivers Mall", driver().get("filter_location_address").getAsString());

        // Reopened from its row, the screen sends the saved destination again.
        settings.findViewById(R.id.layout_filter_provider).performClick();
        destination = (DestinationFilterActivity) host.run(300);
        assertEquals("Two Rivers Mall", text(destination.getWindow().getDecorView(), R.id.etDestFilter));
        destination.findViewById(R.id.button_submit).performClick();
        host.run(1000);
        assertTrue(host.current() == settings && filter.isChecked());
        assertEquals("Two Rivers Mall", driver().get("filter_location_address").getAsString());
        assertEquals("Two Rivers Mall", Prefs.with(settings).getString("driver_destination_name", null));

        // Turning the switch off sends status 0 to the Backend.
        filter.performClick();
        host.run(1000);
        assertEquals(0, driver().get("destination_status").getAsInt());
    }

    @Test
    public void alertsReadMoreAndGoTo() {
        HomeActivity home = tab(R.id.action_menu_alert);
        RecyclerView alerts = home.findViewById(R.id.rv_alert);
        // Four alerts; row 1 has an image and no title view.
        assertEquals(4, alerts.getAdapter().getItemCount());
        assertTrue(row(alerts, 0).findViewById(R.id.tvTitle).isShown());
        assertFalse("image only", row(alerts, 1).findViewById(R.id.tvTitle) != null);
        Host.screenshot(home, "alerts");

        // Each alert's read-more leads elsewhere: row 2 to a web page, row 1 to Settings, row 3 to
        // the Account tab, row 0 to the Home tab.
        row(alerts, 2).findViewById(R.id.tvReadMore).performClick();
        Activity page = host.run(300);
        assertTrue(page instanceof AlertWebViewActivity);
        assertTrue(page.getIntent().getStringExtra("URL").startsWith("http"));
        page.onBackPressed();
        host.run(300);

        row(alerts, 1).findViewById(R.id.tvReadMore).performClick();
        assertTrue(host.run(300) instanceof SettingsActivity);
        host.current().onBackPressed();
        host.run(300);
        row(alerts, 3).findViewById(R.id.tvReadMore).performClick();
        host.run(300);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AccountFragment);
        home.onBackPressed();
        host.run(300);
        // The alerts list is looked up again after going back rather than reusing the earlier
        // reference.
        row(home.findViewById(R.id.rv_alert), 0).findViewById(R.id.tvReadMore).performClick();
        host.run(300);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void walletOpensFromHome() {
        HomeActivity home = signIn();
        // The wallet opens straight from Home without a tab change.
        home.findViewById(R.id.wallet_layout).performClick();
        assertTrue(host.run(300) instanceof WalletScreenActivity);
    }
}
