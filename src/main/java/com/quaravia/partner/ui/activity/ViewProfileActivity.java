/*
 * Shows the partner's profile from the local database in a read-only layout and, once the user
 * re-enters their password, in an editable layout. Tapping Edit opens a password dialog. The
 * password and the stored access token go to the session-token API, and only a response with no
 * error and non-null data saves the session token and switches to editing. In editing mode, each
 * editable row opens EditProfileActivity with its own element code. onStart rereads the database,
 * so values changed there show up on return. initView must run after setContentView, and the
 * layout switching relies on the fields that initView and initToolbar set.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.GetSessionResponse;
import com.quaravia.partner.ui.custom.EnterPasswordDialog;
import com.quaravia.partner.utils.CircleTransform;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.squareup.picasso.Picasso;

public class ViewProfileActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = ViewProfileActivity.class.getSimpleName();
    private TextView mTextViewTitle;
    /**
     * The activity itself serves as the Context for image loading, dialogs, preferences and
     * intents.
     */
    private Context mContext = this;
    private View viewEmail, viewEmail_editable, viewPassword, viewPassword_editable, viewPhoneNumber_editable, viewPhoneNumber;
    private View buttonDoneProfile, buttonEditProfile;
    private ProfileData profileData;
    /**
     * Holds the current password dialog so that its own listener callbacks can dismiss it and a
     * later Edit tap can replace it.
     */
    private AlertDialog enterPasswordDialog;
    /* Layouts switched when the Edit button is tapped */
    private LinearLayout mainLayout, editable_layout, non_editable_layout;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_profile);
        // initView looks views up in the inflated layout, so it has to come after setContentView.
        initView();


        // setStatusBarColor exists only from API 21. The translucent flag is cleared and the
        // bar-background flag added so that the custom color is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
    }

    private void initView() {
        initToolbar(findViewById(R.id.layout_toolbar));
        ImageView driverImage = findViewById(R.id.imageView_driver);
        TextView driverName = findViewById(R.id.textView_name);
        TextView email = findViewById(R.id.textView_email);
        TextView phoneNumber = findViewById(R.id.textView_phone);
        /* Layouts switched when the Edit button is tapped */
         editable_layout = findViewById(R.id.editable_layout);
         mainLayout = findViewById(R.id.mainLayout);
         non_editable_layout = findViewById(R.id.non_editable_layout);

        /* Profile data is read from the local db */
        profileData = new ProfileTable(getApplication()).getProfile();

        if (null != profileData) {

            // The image is requested only for a non-null, non-empty URL. It is resized to a square
            // of account_image_size, center-cropped and made circular.
            if (profileData.getImageUrl() != null && profileData.getImageUrl().length() > 0){
                Picasso.with(mContext).load(profileData.getImageUrl())
                        .resize(getResources().getDimensionPixelSize(R.dimen.account_image_size),
                                getResources().getDimensionPixelSize(R.dimen.account_image_size))
                        .centerCrop().transform(new CircleTransform())
                        .into(driverImage);
            }

            driverName.setText(profileData.getName());
            email.setText(profileData.getEmail());
            phoneNumber.setText(profileData.getMobile());
        }

        /* Open the password dialog directly when requested, otherwise show the read-only layout */
        if (null != getIntent()){
            // A missing extra counts as false.
            boolean isTapEdit = getIntent().getBooleanExtra("isOpenDialog", false);

            if (isTapEdit == true){
                // The dialog opens at once, but initView still ends in read-only mode, so the
                // editable layout appears only after the session token arrives.
                onEditBtnClicked();
            }
            else{
                editable_layout.setVisibility(View.GONE);
                non_editable_layout.setVisibility(View.VISIBLE);
                mainLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
            }
        }

        viewEmail = findViewById(R.id.layout_profile_email);
        viewEmail_editable = findViewById(R.id.layout_profile_email_editable);
        viewPassword = findViewById(R.id.layout_profile_password);
        viewPassword_editable = findViewById(R.id.layout_profile_password_editable);
        viewPhoneNumber_editable = findViewById(R.id.layout_profile_phone_editable);
        viewPhoneNumber = findViewById(R.id.layout_profile_phone);

        buttonEditProfile = findViewById(R.id.layout_edit_profile);
        buttonDoneProfile = findViewById(R.id.layout_done_profile);

        viewEmail.setOnClickListener(this);
        viewEmail_editable.setOnClickListener(this);
        viewPassword.setOnClickListener(this);
        viewPassword_editable.setOnClickListener(this);
        viewPhoneNumber.setOnClickListener(this);
        viewPhoneNumber_editable.setOnClickListener(this);
        buttonEditProfile.setOnClickListener(this);
        buttonDoneProfile.setOnClickListener(this);

        // Every path through initView finishes in read-only mode, with the Edit button shown and
        // the editable rows disabled.
        changeProfileEditableView(false);
    }

    /**
     * Init header view
     *
     * @param headerView
     */
    private void initToolbar(View headerView) {
        // Both header buttons route to onClick: the left one goes back and the right one, forced
        // visible here, goes to HomeActivity.
        mTextViewTitle = headerView.findViewById(R.id.header_title);
        View mImageViewBack = headerView.findViewById(R.id.header_menu_left);
        mImageViewBack.setOnClickListener(this);
        headerView.findViewById(R.id.header_menu_right).setOnClickListener(this);
        headerView.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
    }


    /*Click event */
    @Override
    public void onClick(View view) {
        // The read-only rows also have this listener but match no case, so tapping them does
        // nothing.
        int viewID = view.getId();
        switch (viewID) {
            case R.id.layout_profile_email_editable:
                // Each editable row passes its own element unchanged as the "edit_profile_element"
                // extra.
                goForEdit(EditProfileActivity.EDIT_ELEMENT_EMAIL);
                break;
            case R.id.layout_profile_password_editable:
                goForEdit(EditProfileActivity.EDIT_ELEMENT_PASSWORD);
                break;
            case R.id.layout_profile_phone_editable:
                goForEdit(EditProfileActivity.EDIT_ELEMENT_PHONE);
                break;
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                gotoHomeActivity(mContext, HomeActivity.class);
                break;
            case R.id.layout_edit_profile:
                onEditBtnClicked();
                break;
            case R.id.layout_done_profile:
                onDoneBtnClicked();
                break;

            default:
                break;
        }
    }

    /**
     * EditProfileActivity receives the element code under the "edit_profile_element" extra and is
     * started on top of this screen.
     */
    private void goForEdit(int element) {
        Intent intent = new Intent(mContext, EditProfileActivity.class);
        intent.putExtra("edit_profile_element", element);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        // Runs on first start and again on each return from EditProfileActivity, updating both the
        // read-only and editable email and phone fields. The name and image are not refreshed
        // here.
        super.onStart();
        // Profile data is read from the local db
        profileData = new ProfileTable(getApplication()).getProfile();
        // With no stored profile, the fields keep the values they already show.
        if (profileData == null) {
            return;
        }

        //For view layout
        ((TextView) findViewById(R.id.textView_email)).setText(profileData.getEmail());
        ((TextView) findViewById(R.id.textView_phone)).setText(profileData.getMobile());

        //For edit layout
        ((TextView) findViewById(R.id.textView_email_editable)).setText(profileData.getEmail());
        ((TextView) findViewById(R.id.textView_phone_editable)).setText(profileData.getMobile());

    }

    private void onDoneBtnClicked() {
        changeProfileEditableView(false);
    }

    private void onEditBtnClicked() {

        // A dialog that is still showing is dismissed before a new one replaces it, so only one is
        // on screen at a time.
        if (enterPasswordDialog != null) {
            if (enterPasswordDialog.isShowing()) {
                enterPasswordDialog.dismiss();
                enterPasswordDialog = null;
            }
        }
        enterPasswordDialog = new EnterPasswordDialog(mContext)
                .build(getString(R.string.dialog_title_authentication_required),
                        new EnterPasswordDialog.OnOptionsTapListener() {
                            @Override
                            public void onPasswordSubmit(String password) {
                                // The dialog closes before the request starts; the screen stays
                                // read-only until a successful response.
                                enterPasswordDialog.dismiss();
                                getSessionToken(password);
                            }

                            @Override
                            public void onForgotPassword() {
                                enterPasswordDialog.dismiss();
                                Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
                                startActivity(intent);
                            }
                        });
        enterPasswordDialog.show();
    }

    /**
     * Changes the title, swaps the Edit/Done buttons, enables or disables the rows and shows the
     * editable or the read-only layout.
     */
    private void changeProfileEditableView(boolean editableView) {
        // Switches the title, swaps which of Edit and Done is visible, and enables the editable
        // rows only while editing.
        mTextViewTitle.setText(getString(editableView ? R.string.title_edit_profile : R.string.title_view_profile));

        buttonEditProfile.setVisibility(
                editableView ? View.GONE : View.VISIBLE);
        buttonDoneProfile.setVisibility(
                editableView ? View.VISIBLE : View.GONE);
        // A disabled view does not fire its click listener, so these rows open nothing in
        // read-only mode.
        viewEmail_editable.setEnabled(editableView);
        viewPassword_editable.setEnabled(editableView);
        viewPhoneNumber_editable.setEnabled(editableView);

        /* Switch to the editable layout and background when editing */
        if (editableView)
        {
            editable_layout.setVisibility(View.VISIBLE);
            non_editable_layout.setVisibility(View.GONE);
            mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else
        {
            editable_layout.setVisibility(View.GONE);
            non_editable_layout.setVisibility(View.VISIBLE);
            mainLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
        }
    }

    //<editor-fold desc="Api - getSessionToken">
    private void getSessionToken(final String password) {
        // With no connection, a message dialog is shown and no request is made.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            Prefs prefs = Prefs.with(mContext);
            // If no access token is stored, the request is sent with an empty string.
            String accessToken = prefs.getString("tp_access_token", "");
            // RestClient hides all API calling details
            RestClient.getApiService().getSessionToken(accessToken, password)
                    // Api callback handled using ResponseResolver class
                    .enqueue(new ResponseResolver<GetSessionResponse>(ViewProfileActivity.this, true) {
                        @Override
                        public void onSuccess(GetSessionResponse response) {
                            // Success needs both a null error and non-null data. The token is
                            // saved under "tp_session_token" before editing is turned on.
                            if (response.getError() == null && response.getData() != null) {
                                Prefs.with(mContext).save("tp_session_token", response.getData().sessionToken);
                                changeProfileEditableView(true);
                            } else {
                                // Any other response goes to the shared error handler with "Edit
                                // Profile" as its label, and the screen stays read-only.
                                handleErrorResponse(response, "Edit Profile");
                            }
                        }

                        // A failed call changes nothing here, so the screen remains in read-only
                        // mode.
                        @Override
                        public void onFailure(APIError error) {
                        }
                    });
        }
    }
    //</editor-fold>
}
