/*
 * Shows the driver's stored bank and payment details fetched from the server, and opens an edit
 * screen from the Done button. onCreate binds every view and then starts fetchPaymentInfoAsync. A
 * successful reply is kept in paymentResponse. Its first payment record fills the text views, and
 * its custom fields fill a RecyclerView. The billing type of that record decides whether the
 * company, registration and address rows are shown. onClick reads the same paymentResponse, so the
 * edit screen can only be opened once a reply with a non-empty payment list has arrived.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.GetDriverPaymentDTO;
import com.quaravia.partner.ui.adapter.BankDetailsCustomFieldAdapter;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;

import java.util.List;

public class BankDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_dynamicData;
    private TextView textView_done;
    private BankDetailsCustomFieldAdapter adapter;
    private TextView tvAddress,tvRegNumber,tvCompanyName,tvAccountNumber,tvBillingType,tvShortCode,tvAccountName,tvAccountType;
    private LinearLayout cvCompanyName,cvRegNumber,cvAddress;
    /**
     * Stays null until the first onSuccess callback, and is set even when that reply carries an
     * error; onClick checks it before allowing editing.
     */
    GetDriverPaymentDTO paymentResponse;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banklayout_activity);
        initHeader();

        rv_dynamicData = findViewById(R.id.rv_dynamicData);
        textView_done = findViewById(R.id.textView_done);

        tvAddress = findViewById(R.id.tvAddress);
        tvAccountType = findViewById(R.id.tvAccountType);
        tvAccountName = findViewById(R.id.tvAccountName);
        tvShortCode = findViewById(R.id.tvShortCode);
        tvBillingType = findViewById(R.id.tvBillingType);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        cvCompanyName = findViewById(R.id.cvCompanyName);

        tvRegNumber = findViewById(R.id.tvRegNumber);
        cvRegNumber = findViewById(R.id.cvRegNumber);
        cvAddress = findViewById(R.id.cvAddress);
        textView_done.setOnClickListener(this);
        // Runs after all findViewById calls because the success callback writes straight into
        // these views.
        fetchPaymentInfoAsync();

        // setStatusBarColor exists from API 21. The translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set so the colour actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
    }
    /**
     * Sets the toolbar title, routes the left menu to this activity's onClick for back navigation,
     * and hides the right menu.
     */
    private void initHeader() {
        View toolbar = findViewById(R.id.layout_toolbar);


        TextView headerTitle = toolbar.findViewById(R.id.header_title);
        headerTitle.setText("Bank Details");
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.GONE);
    }


    /***
     * get driver Payment data from server
     */
    public void fetchPaymentInfoAsync() {
        // When offline, only a snackbar is shown and no request is made. paymentResponse then
        // stays null, so Done shows "Data not found."
        if (!NetworkUtil.isNetworkConnected(this)) {
            CommonUtils.ShowSnack(this, "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            // The stored token is sent as-is, falling back to an empty string when no token was
            // saved.
            String accessToken = Prefs.with(this).getString("tp_access_token", "");
            RestClient.getApiService().getDriverPaymentInfo(accessToken).enqueue(new ResponseResolver<GetDriverPaymentDTO>(this, true) {
                @Override
                public void onSuccess(final GetDriverPaymentDTO response) {
                    paymentResponse = response;
                    Log.e("getDriverPaymentInfo", "getDriverPaymentInfo:: onSuccess: " + response);
                    // The UI is filled only when the reply has no error and a payment list is
                    // present. Otherwise handleErrorResponse from BaseActivity shows a dialog, and
                    // flag 101 logs the user out after it is dismissed.
                    if (response.getError() == null && response.getData().getPaymentInfo() != null) {
                        setDataToUI(response.getData().getPaymentInfo());
                        setAdapter(response.getData().getCustomFields(), response.getData().getPaymentInfo());
                    } else {
                        handleErrorResponse(response, "getDriverPaymentInfo");

                    }
                }

                @Override
                public void onFailure(final APIError error) {
                    // A transport or API failure only shows the error text in a snackbar; nothing
                    // else on screen changes.
                    Log.e("getDriverPaymentInfo", "getTripHistory:: onFailure: " + error);

                    CommonUtils.ShowSnack(BankDetailActivity.this, error.getErrorMsg(), Color.RED, Color.WHITE);
                }
            });
        }
    }



    /***
     * set data to show in front
     * @param data
     */
    private void setDataToUI(List<GetDriverPaymentDTO.DataBean.PaymentInfoBean> data) {

        // Only the first record is displayed. An empty list shows a toast and leaves the views
        // with their layout text.
        if (data.size() > 0) {
            tvAccountType.setText(CommonUtils.getAccountType(data.get(0).getAccount_type()));
            tvAccountName.setText(data.get(0).getAccount_holder_name());
            tvShortCode.setText(data.get(0).getSort_code());
            tvAccountNumber.setText(data.get(0).getAccount_number());
            tvBillingType.setText(CommonUtils.getBillingType(data.get(0).getBilling_type()));
            tvCompanyName.setText(data.get(0).getCompany_name());
            tvRegNumber.setText(data.get(0).getRegistration_number());
            tvAddress.setText(data.get(0).getAddress());
            // Billing type 0 hides the company, registration and address rows, and any other value
            // shows them. For example, a billing type of 1 makes all three rows visible.
            if (data.get(0).getBilling_type() == 0) {
                cvCompanyName.setVisibility(View.GONE);
                cvRegNumber.setVisibility(View.GONE);
                cvAddress.setVisibility(View.GONE);
            } else {
                cvCompanyName.setVisibility(View.VISIBLE);
                cvRegNumber.setVisibility(View.VISIBLE);
                cvAddress.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, "Data not found.", Toast.LENGTH_LONG).show();
        }
    }

    /***
     * Adapter for dynamic Data like bank name account number etc.
     *
     * @param data
     * @param mData
     */
    private void setAdapter(List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> data, List<GetDriverPaymentDTO.DataBean.PaymentInfoBean> mData) {
        // A new adapter is built over the custom fields on every successful fetch, laid out as a
        // vertical list.
        rv_dynamicData.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_dynamicData.setLayoutManager(linearLayoutManager);
        adapter = new BankDetailsCustomFieldAdapter(this, data);
        rv_dynamicData.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_menu_left:
               onBackPressed();
                break;
            case R.id.textView_done:
                // Each step of the chain is checked before size() so that a missing reply, data
                // block or list never reaches the edit screen. No extras are put on the intent.
                if(paymentResponse != null && paymentResponse.getData() != null && paymentResponse.getData().getPaymentInfo() != null
                        && paymentResponse.getData().getPaymentInfo().size()>0){
                    Intent editIntent=new Intent(this,EditBankDetailsActivity.class);
                    startActivity(editIntent);

                }else{
                    Toast.makeText(this, "Data not found.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
