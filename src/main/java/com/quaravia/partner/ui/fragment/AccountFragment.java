/*
 * Drives the home activity's account screen: it shows the driver's photo, name and vehicle, and
 * routes taps to other screens, to sign-out or to a vehicle change. onCreate loads the stored
 * profile. init reads the cached login response and access token from Prefs, checks connectivity
 * once, wires the click listeners and fills the views, loading images with Picasso when online and
 * bundled drawables when offline. A vehicle change runs carSelectionDialog, with row taps updating
 * mIndexSelectedVehicle, then a confirmation, then callAPIForCarSelection. Its successful response
 * replaces the cached login data, the profile row and the token before init runs again.
 */
package com.quaravia.partner.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.AppInfo;
import com.quaravia.partner.model.DeviceInfo;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ParamMap;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.TResponse;
import com.quaravia.partner.net.response.LoginResponse;
import com.quaravia.partner.receiver.VehicleCheckboxListner;
import com.quaravia.partner.ui.activity.BankDetailActivity;
import com.quaravia.partner.ui.activity.CarDetailsActivity;
import com.quaravia.partner.ui.activity.DocumentsActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.SettingsActivity;
import com.quaravia.partner.ui.activity.ViewProfileActivity;
import com.quaravia.partner.ui.adapter.VechileListViewAdapter;
import com.quaravia.partner.utils.CircleTransform;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.Constants;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class AccountFragment extends Fragment
        implements View.OnClickListener, VehicleCheckboxListner {

    private final String TAG = AccountFragment.class.getSimpleName();
    private final int REQUEST_BASIC_PERMISSION = 512;
    private final int REQUEST_PLAY_SERVICES_RESOLUTION = 513;
    private HomeActivity mActivity;
    /**
     * Sampled once per init; the click handlers read this snapshot, so a later change in
     * connectivity is not seen until init runs again.
     */
    private boolean networkConnected;
    private View rootView;

    private TextView tv_edit_profile, tvCarChange;
    private LinearLayout layout_banks;
    private ImageView imageView_driver;

    /**
     * Loaded from the local profile table in onCreate; init fills the views only when it is
     * non-null.
     */
    private ProfileData mProfileData;
    /**
     * Read from Prefs in init and sent as access_token with the vehicle-change request.
     */
    private String mAccessToken;
    /**
     * Held as a field so the confirmation buttons and both API callbacks can dismiss the selection
     * dialog.
     */
    private Dialog mDialog;
    private AppInfo mAppInfo;
    private DeviceInfo mDeviceInfo;
    /**
     * Position in the cached vehicle list. It is set to the active vehicle when the dialog opens,
     * changed by row taps and read when the change request is built.
     */
    private int mIndexSelectedVehicle = 0;
    /**
     * The fragment argument representing the section number for the fragment.
     */
    private static final String ARG_SECTION_NUMBER = "index";
    /**
     * Parsed from the "driver_login_data" preference; it supplies the vehicle list, the driver
     * name and the car number.
     */
    private LoginResponse loginResponse;

    public AccountFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AccountFragment newInstance(int sectionNumber) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a HomeActivity, whose toolbar, container and logout
        // helpers this fragment calls.
        mActivity = (HomeActivity) getActivity();
        // fetch profile data
        ProfileTable ptbl = new ProfileTable(mActivity.getApplication());
        mProfileData = ptbl.getProfile();
    }

    /**
     * Fills mAppInfo and mDeviceInfo; any exception is only logged, and the fields keep their
     * previous values.
     */
    private void fetchDeviceAppInfo() {
        try {
            mAppInfo = new AppInfo()
                    .fatchInfoFrom(getActivity().getPackageManager(), getActivity().getPackageName());
            mDeviceInfo = new DeviceInfo().fatchInfoFrom(getActivity());
        } catch (Exception ex) {
            Log.e(TAG, "error in fetching appversion and gcm key..." + ex.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so the vehicle-change success callback can run init on the same view
        // again.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Runs on view creation and again after a successful vehicle change, so it rebuilds every view
     * from Prefs and the fields each time.
     */
    private void init(View rootView) {
        initToolbar(mActivity.getToolbar());
        // get login resonse from offline.
        loginResponse = new Gson().fromJson(Prefs.with(getContext()).getString("driver_login_data", null),
                LoginResponse.class);
        networkConnected = NetworkUtil.isNetworkConnected(getContext());
        // reset layout to shrink state
        mActivity.expandFragmentsContainer(false);
        // get saved access token
        mAccessToken = Prefs.with(getContext()).getString("tp_access_token", "");
        //  updating ui controls.
        tv_edit_profile = rootView.findViewById(R.id.tv_edit_profile);
        tvCarChange = rootView.findViewById(R.id.tvCarChange);
        imageView_driver = rootView.findViewById(R.id.imageView_driver);
        layout_banks = rootView.findViewById(R.id.layout_banks);
        // updating ui controls
        ImageView driverImage = rootView.findViewById(R.id.imageView_driver);
        TextView driverName = rootView.findViewById(R.id.textView_name);
        ImageView carImage = rootView.findViewById(R.id.imageView_car);
        TextView carNumber = rootView.findViewById(R.id.textView_car_number);
        // attaching click listeners...
        rootView.findViewById(R.id.layout_view_profile).setOnClickListener(this);
        rootView.findViewById(R.id.layout_contact_support).setOnClickListener(this);
        rootView.findViewById(R.id.layout_documents).setOnClickListener(this);
        rootView.findViewById(R.id.layout_privacy_policy).setOnClickListener(this);
        rootView.findViewById(R.id.layout_settings).setOnClickListener(this);
        rootView.findViewById(R.id.layout_signout).setOnClickListener(this);
        tv_edit_profile.setOnClickListener(this);
        imageView_driver.setOnClickListener(this);
        layout_banks.setOnClickListener(this);
        carImage.setOnClickListener(this);
        tvCarChange.setOnClickListener(this);
        // updating driver's profile...
        if (mProfileData != null) {
            // updating image
            if (networkConnected) {
                // Only a non-null, non-empty URL is loaded; otherwise the layout's image stays.
                if (mProfileData.getImageUrl() != null && mProfileData.getImageUrl().length() > 0) {
                    // Resized to an account_image_size square and centre-cropped, then
                    // CircleTransform is applied before the result goes into the view.
                    Picasso.with(mActivity)
                            .load(mProfileData.getImageUrl())
                            .resize(getResources().getDimensionPixelSize(R.dimen.account_image_size),
                                    getResources().getDimensionPixelSize(R.dimen.account_image_size))
                            .centerCrop()
                            .transform(new CircleTransform())
                            .into(driverImage);
                }
            } else {
                try {
                    // The offline fallback resolves the drawable by name with getIdentifier. An
                    // exception anywhere in the block is swallowed, and the snackbar after it is
                    // then not shown.
                    String uri = "@drawable/user_demo";
                    int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());
                    Drawable res = getResources().getDrawable(imageResource);
                    driverImage.setImageDrawable(res);
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                } catch (Exception e) {
                }
            }
            if (networkConnected) {
                // Loads the image of the first vehicle whose is_active flag is 1 and stops there;
                // a null list or no active vehicle leaves the car image unchanged.
                for (int i = 0; loginResponse.getData().getVehicles() != null && i < loginResponse.getData().getVehicles().size(); i++) {
                    if (loginResponse.getData().getVehicles().get(i).getIs_active() == 1) {
                        Picasso.with(mActivity)
                                .load(loginResponse.getData().getVehicles().get(i).getVehicle_type_image())
                                .resize(getResources().getDimensionPixelSize(R.dimen.account_image_size),
                                        getResources().getDimensionPixelSize(R.dimen.account_image_size))
                                .centerCrop()
                                .transform(new CircleTransform())
                                .into(carImage);
                        break;
                    }
                }
            } else {
                try {
                    String uri = "@drawable/ic_car_dummy";
                    int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());
                    Drawable res = getResources().getDrawable(imageResource);
                    carImage.setImageDrawable(res);
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                } catch (Exception e) {
                }
            }
            // updating name
            driverName.setText(loginResponse.getData().driverData.getName());
            // updating car number
            carNumber.setText(loginResponse.getData().driverData.getCanNumber());

        }
    }

    /**
     * Titles the shared toolbar and hides its right menu button. A missing view makes a later call
     * throw, which is caught and printed, and the remaining steps are skipped.
     */
    private void initToolbar(View toolbar) {
        try {
            TextView title = toolbar.findViewById(R.id.header_title);
            title.setText(getString(R.string.title_account));
            toolbar.setVisibility(View.VISIBLE);

            View menuBtn = toolbar.findViewById(R.id.header_menu_right);
            menuBtn.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Edit profile, sign-out and banks are gated on the cached networkConnected flag. The
        // profile row opens the profile screen with openDialog true and the driver photo with
        // false, neither gated.
        switch (view.getId()) {
            case R.id.layout_view_profile:
                onViewProfileBtnClicked(true);
                break;
            case R.id.tvCarChange:
                carChangeButtonClick();
                break;
            case R.id.imageView_driver:
                onViewProfileBtnClicked(false);
                break;
            case R.id.imageView_car:
                onClickDetailButton();
                break;
            case R.id.tv_edit_profile:
                if (networkConnected) {
                    onViewProfileBtnClicked(true);
                } else {
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                }
                break;
            case R.id.layout_contact_support:
                onContactSupportBtnClicked();
                break;
            case R.id.layout_documents:
                onDocumentsBtnClicked();
                break;
            case R.id.layout_privacy_policy:
                onPrivacyPolicyBtnClicked();
                break;
            case R.id.layout_settings:
                onSettingsBtnClicked();
                break;
            case R.id.layout_signout:
                if (networkConnected) {
                    onSignOutBtnClicked();
                } else {
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                }
                break;
            case R.id.layout_banks:
                if (networkConnected) {
                    onBankBtnClicked();
                } else {
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                }
                break;

        }
    }

    // ---------------------------------------------------------------------------------------
    // CAR Details Check here
    private void onClickDetailButton() {
        Intent carDetailIntent = new Intent(getContext(), CarDetailsActivity.class);
        startActivity(carDetailIntent);
    }

    //CAR Change modual.
    private void carChangeButtonClick() {
        if (networkConnected) {
            carSelectionDialog();
        } else {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        }
    }

    private void carSelectionDialog() {
        mDialog = new Dialog(getActivity());
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(R.layout.vehicle_view);
        Button submit = mDialog.findViewById(R.id.submit_btn);
        // The dialog takes 95% of the screen width; on a 1080-pixel-wide screen that is 1080 ×
        // 0.95 = 1026 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        mDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView dialog_ListView = mDialog.findViewById(R.id.list);
        dialog_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // preselect the currently active vehicle
        for (int i = 0; i < loginResponse.getData().getVehicles().size(); i++){
            if (loginResponse.getData().getVehicles().get(i).getIs_active() == 1) {
                mIndexSelectedVehicle = i;
            }
        }
        // This fragment is passed as the VehicleCheckboxListner, so row taps reach
        // onItemclickListner; mIndexSelectedVehicle marks the preselected row.
        VechileListViewAdapter adapter = new VechileListViewAdapter(getActivity(), loginResponse.getData().getVehicles(), this, mIndexSelectedVehicle);
        dialog_ListView.setAdapter(adapter);
        mDialog.show();
        // Both answers of the confirmation dismiss the selection dialog; only Yes goes on to send
        // the change request.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Tr1pp")
                        .setMessage("Are you sure you want to Change vehicle?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mDialog.dismiss();
                                callAPIForCarSelection();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onItemclickListner(int position) {
        // Only records the tapped row; nothing reaches the server until the submit confirmation
        // calls callAPIForCarSelection.
        mIndexSelectedVehicle = position;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the change-vehicle request. Apart from the parameters, vehicle_id is read from
     * loginResponse at mIndexSelectedVehicle.
     */
    private ParamMap prepareAccessTokenLoginRequestParams(String access_token, String deviceType, String uniqueDeviceId,
                                                          String fcmDeviceToken, String latitude, String longitude,
                                                          String country, String deviceName, String appVersion, String osVersion) {
        // The passed values go in unchanged, including "0.0" coordinates when no location is
        // known. vehicle_id requires mIndexSelectedVehicle to lie within the cached vehicle list.
        ParamMap.Builder builder = new ParamMap.Builder();
        builder.add("access_token", access_token)
                .add("device_type", deviceType)
                .add("unique_device_id", uniqueDeviceId)
                .add("device_token", fcmDeviceToken)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("country", country)
                .add("device_name", deviceName)
                .add("app_version", appVersion)
                .add("vehicle_id", loginResponse.getData().getVehicles().get(mIndexSelectedVehicle).getVehicle_id())
                .add("os_version", osVersion);


        return builder.build();
    }

    private void callAPIForCarSelection() {

        // Must come first, since the lines below read mDeviceInfo and mAppInfo.
        fetchDeviceAppInfo(); // fetching device/app info

        String deviceType = mDeviceInfo.getDeviceType();
        String uniqueDeviceId = mDeviceInfo.getUniqueDeviceId();
        String fcmDeviceToken = mActivity.getFcmDeviceToken();
        // updated latest device location
        Location glocation = Constants.globalLocation;
        // With no global location, both coordinates are sent as the string "0.0".
        String latitude = glocation == null ? "0.0" : String.valueOf(glocation.getLatitude());
        String longitude = glocation == null ? "0.0" : String.valueOf(glocation.getLongitude());
        // device country
        String country = mDeviceInfo.getCountry();
        // device name
        String deviceName = mDeviceInfo.getDeviceName();
        String appVersion = String.valueOf(mAppInfo.getAppVersion());
        String osVersion = mDeviceInfo.getOsVersion();

        ParamMap paramMap = prepareAccessTokenLoginRequestParams(mAccessToken, deviceType, uniqueDeviceId,
                fcmDeviceToken, latitude, longitude, country, deviceName, appVersion, osVersion);

        // changeVehicleType returns a LoginResponse, which is handled like a login: it replaces
        // the cached session data.
        RestClient.getApiService().changeVehicleType(paramMap.getMap())
                .enqueue(new ResponseResolver<LoginResponse>(getActivity(), true) {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        Log.i(TAG, "@ALEX TOKENS::accessToken: <hidden>");
                        mDialog.dismiss();
                        // save for offline loggedin status
                        if (response.getError() == null && response.getData() != null) {
                            // Saved before init runs below, because init parses the login response
                            // again from this preference.
                            Prefs.with(getContext()).save("driver_login_data", new Gson().toJson(response));
                            LoginResponse.LoginResponseData responseData = response.getData();
                            if (responseData != null) {
                                ProfileData profileData = responseData.driverData;
                                // inserting or overriding profile data in db table
                                ProfileTable ptbl = new ProfileTable(getActivity().getApplication());
                                ptbl.insertOrUpdate(profileData);
                                // save access token to the preferences
                                Prefs.with(getContext()).save("tp_access_token", profileData.getAccessToken());
                                // save accept trip request timeout
                                Prefs.with(getContext()).save("tp_trip_request_timeout", profileData.getTripRequestTimeout());
                                // Rebuilds the screen from the data just saved, so the new active
                                // vehicle's image, name and car number appear.
                                init(rootView);
                            }
                        } else {
                            DialogUtil.showMessageDialog(getContext(),
                                    "API Error",
                                    response.getError(),
                                    null);
                        }
                    }

                    @Override
                    public void onFailure(APIError error) {
                        // A failed call shows the error message and leaves the cached data
                        // unchanged.
                        mDialog.dismiss();
                        Log.e(TAG, "sendLoginValues:: onFailure: " + error);
                        DialogUtil.showMessageDialog(getContext(),
                                "API Error",
                                error.getErrorMsg(),
                                null);
                    }
                });
    }

    // ---------------------------------------------------------------------------------------
    // BANK
    private void onBankBtnClicked() {
        Intent intent = new Intent(mActivity, BankDetailActivity.class);
        startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------
    // SIGN OUT
    private void logoutApiCall() {
        // check if internet available
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity,
                    "Internet Issue",
                    getString(R.string.msg_no_internet),
                    null);
        } else {
            // get access token
            String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");


            // api call
            RestClient.getApiService().logoutAsync(accessToken)
                    .enqueue(new ResponseResolver<TResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(TResponse response) {
                            // A response with no error hands over to HomeActivity.doLogoutUser; an
                            // error response goes to handleErrorResponse under the "Sign Out"
                            // title.
                            if (response.getError() == null) {
                                mActivity.doLogoutUser(mActivity);
                            } else {
                                mActivity.handleErrorResponse(response, "Sign Out");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity,
                                    "Sign Out",
                                    error.getErrorMsg(),
                                    null);
                        }
                    });
        }
    }

    private void onSignOutBtnClicked() {
        // The logout request is sent only from this dialog's click listener, not straight from the
        // tap.
        DialogUtil.showConfirmationDialog(mActivity,
                getString(R.string.dialog_title_logout_confirmation),
                getString(R.string.dialog_msg_logout_confirmation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logoutApiCall();
                    }
                });
    }

    // ---------------------------------------------------------------------------------------
    // SETTINGS
    private void onSettingsBtnClicked() {
        Intent intent = new Intent(mActivity, SettingsActivity.class);
        startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------
    // DOCUMENTS
    private void onDocumentsBtnClicked() {
        Intent intent = new Intent(mActivity, DocumentsActivity.class);
        startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------
    // PRIVACY POLICY
    private void onPrivacyPolicyBtnClicked() {
        // TODO: handle privacy policy
        Toast.makeText(mActivity, "It's under development", Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------
    // CONTACT SUPPORT
    private void onContactSupportBtnClicked() {
        // TODO: handle contact support
        Toast.makeText(mActivity, "It's under development", Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------
    // VIEW PROFILE
    private void onViewProfileBtnClicked(boolean openDialog) {
        Intent intent = new Intent(mActivity, ViewProfileActivity.class);
        // Passes openDialog as the "isOpenDialog" extra: true from the profile row and edit link,
        // false from the driver photo.
        intent.putExtra("isOpenDialog", openDialog);
        startActivity(intent);
    }
}
