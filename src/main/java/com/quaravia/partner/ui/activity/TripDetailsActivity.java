/*
 * Shows one past trip: earnings, pickup and drop-off addresses, fare breakdown, car, distance,
 * duration and a static map image of the route. The trip comes from DataHolder.gTripHistory. When
 * the intent says full details are present, that object is shown directly; otherwise only its
 * session id is used to fetch the details from the server, and the result goes through the same
 * setDataToUI. The header's left button goes back, and the right one restarts the task with
 * HomeActivity at its root.
 */
package com.quaravia.partner.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.DataHolder;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.TripDetailResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.bumptech.glide.Glide;

import java.util.Currency;
import java.util.Locale;

public class TripDetailsActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = TripDetailsActivity.this.getClass().getSimpleName();
    private Context mContext = this;
    private TextView tvRideFare, tvTaxes, tvRoundedFare, tvTotalFare;
    private TextView tv_carName, tvTime, tvDistance;
    private TextView mTextViewTotalTime, mTextViewTotalDistance;
    private TextView mTextViewCurrencySymbol, mTextViewEarnings, mTextViewDate;
    private TextView mPickupAddress, mDropoffAddress;
    private ImageView mImageViewMapRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        initView();

        // The status bar colour can only be set from Lollipop on; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
        // Without the extra, gTripHistory still has to be set, since its session id drives the
        // fetch.
        boolean hasTripHistoryData = getIntent().getBooleanExtra("has_trip_history_details", false);
        if(hasTripHistoryData){
            setDataToUI(DataHolder.gTripHistory);
        }else{
            fetchTripDetailsAsync(DataHolder.gTripHistory.getSessionId());
        }
    }

    private void initView() {
        initHeader();

        mImageViewMapRoute = findViewById(R.id.imageView_map_path);

        tvRideFare = findViewById(R.id.tvRideFare);
        tvTaxes = findViewById(R.id.tvTaxes);
        tvRoundedFare = findViewById(R.id.tvRoundedFare);
        tvTotalFare = findViewById(R.id.tvTotalFare);
        tv_carName = findViewById(R.id.tv_carName);
        tvTime = findViewById(R.id.tvTime);
        tvDistance = findViewById(R.id.tvDistance);

        mTextViewDate = findViewById(R.id.textView_date);
        mTextViewCurrencySymbol = findViewById(R.id.textView_currency_symbol);
        mTextViewEarnings = findViewById(R.id.textView_earnings);
        mPickupAddress = findViewById(R.id.textView_pickup_address);
        mDropoffAddress = findViewById(R.id.textView_dropoff_address);
    }

    /**
     * Fills every view from one TripHistory. The map image loads on the main thread 100 ms later,
     * while the text fields are set at once.
     */
    private void setDataToUI(final TripHistory tripHistory) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen meanwhile; no load starts for a destroyed one.
                if (isDestroyed()) {
                    return;
                }
                String mapImageUrl = CommonUtils.getStaticMapImageUrl(tripHistory.getPathString());
                Glide.with(mContext)
                        .load(mapImageUrl)
                        .placeholder(R.drawable.doc_holder)
                        .into(mImageViewMapRoute);

            }
        }, 100);


        final Locale currentLocale = AppUtil.getCurrentLocale(mContext);
        // The symbol comes from the app's current locale, not from the trip. The locale needs a
        // country, as Currency.getInstance throws for one without. For example, en_US gives "$",
        // and earnings of 12.5 show as "12.50".
        String currencySign = Currency.getInstance(currentLocale).getSymbol();
        mTextViewCurrencySymbol.setText(currencySign);
        mTextViewEarnings.setText(String.format(currentLocale, "%.2f", tripHistory.getPayToDriver()));
        mPickupAddress.setText(tripHistory.getPickupLocationAddress());
        mDropoffAddress.setText(tripHistory.getManualDestinationAddress());

        // Fare values are joined to the symbol as they come, with no fixed decimal places, unlike
        // the earnings above.
        tvRideFare.setText(currencySign + tripHistory.getFareCalculated());
        tvTaxes.setText(currencySign + tripHistory.getSalesTax());
        tvTotalFare.setText(currencySign + tripHistory.getTotalWithTax());

        tv_carName.setText(tripHistory.getCarName());
        // Raw distance and time values are turned into display strings by CommonUtils.
        tvDistance.setText(CommonUtils.getDistance(tripHistory.getTripDistance()));
        tvTime.setText(CommonUtils.getDurationString(tripHistory.getTripTime()));
    }

    private void initHeader() {
        View toolbar = findViewById(R.id.layout_toolbar);
        ((TextView) toolbar.findViewById(R.id.header_title)).setText(getString(R.string.title_tr1pp_details));
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
    }

    private void fetchTripDetailsAsync(int sessionId) {
        // Offline, a dialog is shown and no request is made, so the detail views stay empty.
        if(!NetworkUtil.isNetworkConnected(mContext)){
            DialogUtil.showMessageDialog(mContext,"Internet Issue", getString(R.string.msg_no_internet),null);
            return;
        }
        String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
        RestClient.getApiService().getTripDetails(accessToken, sessionId).enqueue(new ResponseResolver<TripDetailResponse>(this, true) {
            @Override
            public void onSuccess(final TripDetailResponse response) {
                Log.e(TAG, "getTripDetails:: onSuccess: " + response);
                // Only an answer with no error and a trip counts; any other answer goes to the
                // shared error handling in BaseActivity.
                if (response.getError() == null && response.getTripHistory() != null) {
                    setDataToUI(response.getTripHistory());
                } else {
                    TripDetailsActivity.this.handleErrorResponse(response, "Tr1pp Details");
                }
            }

            @Override
            public void onFailure(APIError error) {
                Log.e(TAG, "getTripDetails:: onFailure: " + error);
                DialogUtil.showMessageDialog(mContext, "Tr1pp Details", error.getErrorMsg(), null);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ComponentName cn = intent.getComponent();
                // makeRestartActivityTask takes only the component and sets NEW_TASK and
                // CLEAR_TASK itself. The flags set on intent above are not carried over, and the
                // task is cleared down to a fresh HomeActivity.
                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                finish();
                break;
        }
    }
}
