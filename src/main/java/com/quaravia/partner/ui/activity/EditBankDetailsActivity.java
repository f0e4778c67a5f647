/*
 * Loads a driver's bank payment details from the server, shows them in a form with a dynamic list
 * of custom fields, and sends the edited values back. onCreate binds the views and starts
 * fetchBanksDataAsync. Its success callback fills the fixed fields from the first payment-info
 * entry through setDataToUI and hands the custom-field list to the adapter through setAdapter. The
 * adapter reports edits through OnBankItemClickListener, which writes them into that same shared
 * list. Tapping Done builds one JSON object from the fixed fields plus every custom field and
 * passes it to UpdateBanksDataAsync, which closes the screen when the server returns the success
 * flag.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.UpdateBankDetails;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.GetDriverPaymentDTO;
import com.quaravia.partner.receiver.BankDetailEditListner;
import com.quaravia.partner.ui.adapter.EditBankDetailsCustomFieldAdapter;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the toolbar back button and Done, and the bank-edit listener
 * through which the custom-field adapter pushes typed values back.
 */
public class EditBankDetailsActivity extends BaseActivity implements View.OnClickListener, BankDetailEditListner {

    private LinearLayout lAddress;
    private RecyclerView rv_dynamicData;
    private EditBankDetailsCustomFieldAdapter adapter;
    /**
     * Payment-info list from the last successful fetch; only index 0 is read, both for display and
     * for the driver_id sent on save.
     */
    List<GetDriverPaymentDTO.DataBean.PaymentInfoBean> tempData;
    /**
     * Custom-field list shared by reference with the adapter, so edits recorded in
     * OnBankItemClickListener appear in the save payload; it stays null until a fetch succeeds.
     */
    List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> tempCustomData;
    private TextView textView_done;
    private LinearLayout lCompanyName;
    private LinearLayout lRegNumber;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editbanklayout_activity);

        initHeader();


        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, hence the two flag changes first; the call exists from
        // API 21, which the version check guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0f2c46"));
        }


        rv_dynamicData = findViewById(R.id.rv_dynamicData);
        textView_done = findViewById(R.id.textView_done);
        // The spinners and edit texts bound here are fields declared further down, so the later
        // callbacks and the save step can read them.
        spr_account_type = findViewById(R.id.spr_account_type);
        spr_billing_type = findViewById(R.id.spr_billing_type);
        etShortCode = findViewById(R.id.etShortCode);
        etAddress = findViewById(R.id.etAddress);
        etAccountName = findViewById(R.id.etAccountName);
        etCompanyName = findViewById(R.id.etCompanyName);
        lCompanyName = findViewById(R.id.lCompanyName);
        etRegNumber = findViewById(R.id.etRegNumber);
        lRegNumber = findViewById(R.id.lRegNumber);
        lAddress = findViewById(R.id.lAddress);

        textView_done.setOnClickListener(this);

        // This local adapter only feeds the billing-type spinner and shadows the field of the same
        // name, which is set only in setAdapter. The list position chosen here is what gets saved
        // as billing_type.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(EditBankDetailsActivity.this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.billing_type));
        spr_billing_type.setAdapter(adapter);

        // The fetch runs on every creation; without a connection it shows a snackbar, the form
        // stays empty and Done does nothing.
        fetchBanksDataAsync();
    }


    private void initHeader() {
        View toolbarView = findViewById(R.id.layout_toolbar);

        TextView header_title = toolbarView.findViewById(R.id.header_title);
        header_title.setText("Bank Details");

        toolbarView.findViewById(R.id.header_menu_left).setOnClickListener(EditBankDetailsActivity.this);
        toolbarView.findViewById(R.id.header_menu_right).setVisibility(View.GONE);
    }

    /**
     * Assigned in onCreate and used by every method that reads or writes the form.
     */
    Spinner spr_account_type, spr_billing_type;
    EditText etShortCode, etAddress,etAccountName,etCompanyName,etRegNumber;

    public void fetchBanksDataAsync() {
        if (!NetworkUtil.isNetworkConnected(EditBankDetailsActivity.this)) {
            CommonUtils.ShowSnack(EditBankDetailsActivity.this, "Internet not connect.", Color.RED, Color.WHITE);
            return;
        }

        // The same stored token is read again for the update call, so both requests go out under
        // one stored key.
        final String accessToken = Prefs.with(EditBankDetailsActivity.this).getString("tp_access_token", "");


        RestClient.getApiService().getDriverPaymentInfo(accessToken).enqueue(new ResponseResolver<GetDriverPaymentDTO>(EditBankDetailsActivity.this, true) {

            @Override
            public void onSuccess(GetDriverPaymentDTO response) {
                Log.e("getDriverPaymentInfo", "getDriverPaymentInfo:: onSuccess: " + response);

                // A null error with non-empty payment info counts as success. Anything else goes to
                // the shared error handler.
                if (response.getError() == null && response.getData().getPaymentInfo() != null && !response.getData().getPaymentInfo().isEmpty()) {
                    setDataToUI(response.getData().getPaymentInfo());
                    setAdapter(response.getData().getCustomFields(), response.getData().getPaymentInfo());
                } else {
                    handleErrorResponse(response, "getDriverPaymentInfo");
                }
            }

            // Failures reported by ResponseResolver only show its message; the form keeps whatever
            // it already holds.
            @Override
            public void onFailure(APIError error) {
                Log.e("getDriverPaymentInfo", "getTripHistory:: onFailure: " + error);

                CommonUtils.ShowSnack(EditBankDetailsActivity.this, error.getErrorMsg(), Color.RED, Color.WHITE);
            }
        });
    }

    private void setDataToUI(List<GetDriverPaymentDTO.DataBean.PaymentInfoBean> data) {
        // Only the first payment-info entry is shown and later used for driver_id. The list is
        // non-empty, as the caller checks before this call.
        tempData = data;
        // The stored account and billing types are used directly as spinner positions, and saving
        // sends the selected position back, so each code round-trips only while its list order
        // matches. For example a stored billing_type of 2 selects the third entry, and saving it
        // unchanged sends 2 again.
        spr_account_type.setSelection(data.get(0).getAccount_type());
        etAccountName.setText(data.get(0).getAccount_holder_name());
        etShortCode.setText(data.get(0).getSort_code());
        spr_billing_type.setSelection(data.get(0).getBilling_type());
        etCompanyName.setText(data.get(0).getCompany_name());
        etRegNumber.setText(data.get(0).getRegistration_number());
        etAddress.setText(data.get(0).getAddress());


        // Billing type 0 hides the company name, registration number and address fields
        if (data.get(0).getBilling_type() == 0) {
            lCompanyName.setVisibility(View.GONE);
            lRegNumber.setVisibility(View.GONE);
            lAddress.setVisibility(View.GONE);
        } else {
            lCompanyName.setVisibility(View.VISIBLE);
            lRegNumber.setVisibility(View.VISIBLE);
            lAddress.setVisibility(View.VISIBLE);
        }

        // Repeats the visibility rule above for later changes made by the user: position 0 hides
        // the three business fields and any other position shows them.
        spr_billing_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String items = spr_billing_type.getSelectedItem().toString();
                Log.i("Selected item : ", items);


                int itemPosition = spr_billing_type.getSelectedItemPosition();

                if (itemPosition == 0) {
                    lCompanyName.setVisibility(View.GONE);
                    lRegNumber.setVisibility(View.GONE);
                    lAddress.setVisibility(View.GONE);
                } else {
                    lCompanyName.setVisibility(View.VISIBLE);
                    lRegNumber.setVisibility(View.VISIBLE);
                    lAddress.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * payment_info is accepted but not read here, as tempData already holds it from setDataToUI.
     * If custom_fields is null, tempCustomData stays null and Done does nothing.
     */
    private void setAdapter(List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> custom_fields, List<GetDriverPaymentDTO.DataBean.PaymentInfoBean> payment_info) {
        tempCustomData = custom_fields;
        rv_dynamicData.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_dynamicData.setLayoutManager(linearLayoutManager);
        // The activity is passed as the BankDetailEditListner, so each edit in a row arrives in
        // OnBankItemClickListener with that row's list position.
        adapter = new EditBankDetailsCustomFieldAdapter(this, custom_fields, this);
        rv_dynamicData.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // The toolbar back button and Done both route through this one handler by view id; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.textView_done:
                callApiForSaveBankDetails();
                break;
            default:
                break;
        }
    }


    /**
     * Relies on tempCustomData and tempData, which are set only after a successful fetch, so Done
     * does not act before that.
     */
    private void callApiForSaveBankDetails() {
        if (tempCustomData == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The business fields are sent with whatever text they hold, even when billing type 0
            // has hidden them.
            jsonObject.put("account_holder_name", etAccountName.getText().toString());
            jsonObject.put("account_type", spr_account_type.getSelectedItemPosition());
            jsonObject.put("sort_code", etShortCode.getText().toString());
            jsonObject.put("billing_type", spr_billing_type.getSelectedItemPosition());
            jsonObject.put("company_name", etCompanyName.getText().toString());
            jsonObject.put("registration_number", etRegNumber.getText().toString());
            jsonObject.put("address", etAddress.getText().toString());
            // Custom fields go under their own names into the same object as the fixed keys.
            // Because put replaces an earlier value, a custom field named like a fixed key, or a
            // repeated name, keeps only the last value.
            for (int i = 0; i < tempCustomData.size(); i++) {
                jsonObject.put(tempCustomData.get(i).getField_name(), tempCustomData.get(i).getField_value());

            }

            UpdateBanksDataAsync(jsonObject, String.valueOf(tempData.get(0).getDriver_id()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnBankItemClickListener(int pos, String value) {
        // pos indexes tempCustomData, which is the very list the adapter displays, so adapter
        // positions and list indices line up.
        tempCustomData.get(pos).setField_value(value);
    }


    /**
     * driver_id comes from the first fetched payment-info entry, and the body is the JSON built in
     * callApiForSaveBankDetails, sent as a string.
     */
    public void UpdateBanksDataAsync(JSONObject jsonObject, String driver_id) {
        if (!NetworkUtil.isNetworkConnected(EditBankDetailsActivity.this)) {
            CommonUtils.ShowSnack(EditBankDetailsActivity.this, "Internet not connect.", Color.RED, Color.WHITE);
            return;
        }

        final String accessToken = Prefs.with(EditBankDetailsActivity.this).getString("tp_access_token", "");


        RestClient.getApiService().updateDriverPaymentInfo(accessToken, driver_id, jsonObject.toString()).enqueue(new ResponseResolver<UpdateBankDetails>(EditBankDetailsActivity.this, true) {

            @Override
            public void onSuccess(UpdateBankDetails response) {
                Log.e("getDriverPaymentInfo", "getDriverPaymentInfo:: onSuccess: " + response);

                // Only this flag value counts as success. Any other flag shows the server message
                // in red and keeps the screen open, so the user can change the form and tap Done
                // again.
                if (response.getFlag() == 811) {
                    // Success
                    CommonUtils.ShowSnack(EditBankDetailsActivity.this, response.getMessage(), Color.WHITE, Color.BLACK);
                    finish();
                } else {
                    CommonUtils.ShowSnack(EditBankDetailsActivity.this, response.getMessage(), Color.RED, Color.WHITE);
                }
            }

            @Override
            public void onFailure(APIError error) {
                Log.e("getDriverPaymentInfo", "getTripHistory:: onFailure: " + error);

                CommonUtils.ShowSnack(EditBankDetailsActivity.this, error.getErrorMsg(), Color.RED, Color.WHITE);
            }
        });
    }

}
