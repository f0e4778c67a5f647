/*
 * Shows the driver's first active vehicle using the login data saved as JSON in preferences, with
 * no network call. onCreate parses that JSON with Gson and sets up the toolbar. It then scans the
 * vehicle list and fills the text views and car image from the first entry whose is_active is 1.
 * The toolbar's left button goes back.
 */
package com.quaravia.partner.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.net.response.LoginResponse;
import com.quaravia.partner.utils.Prefs;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class CarDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LoginResponse loginResponse;
    private TextView tvCarColor,tvRegNo,tvCarModel,tvCarProduct,tvCarBrandName;
    private ImageView ivCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_details_activity);
        // The saved login JSON is the only source of vehicle data on this screen; it is read once
        // per onCreate.
        String loginJson = Prefs.with(this).getString("driver_login_data", null);
        loginResponse = new Gson().fromJson(loginJson, LoginResponse.class);
        initView();
        ivCar = findViewById(R.id.ivCar);
        tvCarBrandName = findViewById(R.id.tvCarBrandName);
        tvCarColor = findViewById(R.id.tvCarColor);
        tvRegNo = findViewById(R.id.tvRegNo);
        tvCarModel = findViewById(R.id.tvCarModel);
        tvCarProduct = findViewById(R.id.tvCarProduct);
            // The loop returns as soon as an active vehicle is shown. For example, with is_active
            // values [0, 1, 1], index 1 is displayed and index 2 is ignored. If no entry is
            // active, the views keep their layout defaults.
            int i = 0;

            // Show the first active vehicle.
            while (i < loginResponse.getData().getVehicles().size()) {

                if (loginResponse.getData().getVehicles().get(i).getIs_active() == 1) {
                    tvCarBrandName.setText(loginResponse.getData().getVehicles().get(i).getMake());
                    tvCarColor.setText(loginResponse.getData().getVehicles().get(i).getColor());
                    tvRegNo.setText(loginResponse.getData().getVehicles().get(i).getVehicle_registration_number());
                    tvCarModel.setText(loginResponse.getData().getVehicles().get(i).getCar_name());
                    // The int year is turned into a String because setText(int) would treat the
                    // number as a string resource id.
                    tvCarProduct.setText(String.valueOf(loginResponse.getData().getVehicles().get(i).getYear()));
                    // Glide shows the placeholder drawable while the image loads and the same
                    // drawable if loading fails.
                    Glide.with(this).load(loginResponse.getData().getVehicles().get(i).getVehicle_type_image())
                            .placeholder(R.drawable.car_dummy_icon)
                            .error(R.drawable.car_dummy_icon).into(ivCar);
                    return;
                } else {
                    i++;
                }
            }
    }

    private void initView() {
        initHeader();
    }

    private void initHeader() {
        View toolbar = findViewById(R.id.layout_toolbar);


        TextView headerTitle = toolbar.findViewById(R.id.header_title);
        headerTitle.setText("Car Details");
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
        }
    }

}
