/*
 * Lets the driver choose a destination through the Places autocomplete screen and send it to the
 * server as an availability update. The picked name and coordinates live in AddressName, lat and
 * lng. onCreate fills them from the saved name and the profile's coordinates, onActivityResult
 * fills them from a picked place, and updateDriverDestination reads them when Submit is tapped. A
 * successful reply saves the status and name to Prefs and the coordinates to the profile table,
 * then closes the screen, so the next visit starts from that destination.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.DestinationStatusDto;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

public class DestinationFilterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Pairs the request in findPlace with its result in onActivityResult; any other request code
     * is ignored there.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 112;
    private EditText etDestFilter;
    private TextView button_submit;
    /**
     * These stay 0.0, 0.0 and null until a place is picked, or a saved destination is restored.
     */
    private double lat, lng;
    private String AddressName;

    /**
     * NewApi is suppressed for setStatusBarColor, which runs only behind the Lollipop check.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.destination_filter_activity);

        initToolbar(findViewById(R.id.layout_toolbar));
        etDestFilter = findViewById(R.id.etDestFilter);
        button_submit = findViewById(R.id.button_submit);


        etDestFilter.setOnClickListener(this);
        button_submit.setOnClickListener(this);

        // The saved name is restored with the coordinates stored in the profile, so submitting it
        // again sends the same destination.
        if( Prefs.with(this).getString("driver_destination_name", "").length()>0) {
            etDestFilter.setText(Prefs.with(this).getString("driver_destination_name", ""));
            // The coordinates are not kept in Prefs; they come from the locally stored profile,
            // where onSuccess writes them.
            AddressName = Prefs.with(this).getString("driver_destination_name", "");
            ProfileData profile = new ProfileTable(getApplication()).getProfile();
            lat = profile.getFilter_location_latitude();
            lng = profile.getFilter_location_longitude();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
    }

    private void initToolbar(View toolbar) {
        TextView tvTitle = toolbar.findViewById(R.id.header_title);
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        tvTitle.setText("Last Ride");
        // The title is shifted right by a dimension resource, reusing the existing layout params
        // so the other margins stay as set in the layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.login_screen_content_padding_left);
        tvTitle.setLayoutParams(params);
    }


    /**
     * Opens the full-screen autocomplete, whose result comes back through onActivityResult with
     * the request code above. If Play Services is missing or needs repair, the exception is caught
     * and no screen opens.
     */
    public void findPlace() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            // TODO: Handle the error.
        } catch (GooglePlayServicesNotAvailableException e) {
            // TODO: Handle the error.
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_submit:
                // Only the field's text is checked; what is sent is the lat, lng and AddressName
                // last set by onCreate or onActivityResult. Submit always reports the driver as
                // available, with 1.
                if( etDestFilter.getText().toString().length()>0)
                    updateDriverDestination(1);
                else
                    Toast.makeText(this,"Please enter Destination",Toast.LENGTH_LONG).show();
                break;
            case R.id.etDestFilter:
                // Open the place autocomplete screen
                findPlace();
                break;
            case R.id.header_menu_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // retrieve the data by using getPlace() method.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i("TAG", "Place: " + place.getName());
                // All three values are taken together from the same place, and the field shows the
                // place's name rather than a full address.
                AddressName = place.getName().toString();
                lat = place.getLatLng().latitude;
                lng = place.getLatLng().longitude;
                etDestFilter.setText(place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("TAG", status.getStatusMessage());
            }
        }
    }

    /**
     * With no network a dialog is shown and no request is made. Otherwise the values go out as
     * strings, so lat 12.97 becomes "12.97" and available 1 becomes "1". The stored access token
     * is sent with them, and it is empty if none was saved.
     */
    public void updateDriverDestination(int available) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            DialogUtil.showMessageDialog(this, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            String accessToken = Prefs.with(this).getString("tp_access_token", "");

            RestClient.getApiService().UpdateDestinationCall(accessToken, String.valueOf(lat), String.valueOf(lng), AddressName, String.valueOf(available))
                    .enqueue(new ResponseResolver<DestinationStatusDto>(this, true) {
                        @Override
                        public void onSuccess(DestinationStatusDto response) {
                            // A reply without data leaves everything unsaved and the screen open.
                            if (response.getData() != null) {
                                // The server's status is kept as its string form under
                                // driver_destination_data.
                                Prefs.with(DestinationFilterActivity.this).save("driver_destination_data", String.valueOf(response.getData().getStatus()));
                                // This saved name, with the coordinates kept in the profile, is
                                // what onCreate puts back the next time the screen opens.
                                Prefs.with(DestinationFilterActivity.this).save("driver_destination_name", AddressName);
                                // The stored profile is read, given the new coordinates and
                                // written back, so the rest of the profile is saved as it was
                                // read.
                                ProfileTable profileTable = new ProfileTable(getApplication());
                                ProfileData profile = profileTable.getProfile();
                                profile.setFilter_location_latitude(lat);
                                profile.setFilter_location_longitude(lng);
                                profileTable.insertOrUpdate(profile);
                                // Closing only after the data is saved means reopening the screen
                                // restores this destination.
                                DestinationFilterActivity.this.onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            // The server's error message is shown as is; nothing is saved and the
                            // screen stays open.
                            DialogUtil.showMessageDialog(DestinationFilterActivity.this, "Tr1pp", error.getErrorMsg(), null);
                        }
                    });
        }

    }

}
