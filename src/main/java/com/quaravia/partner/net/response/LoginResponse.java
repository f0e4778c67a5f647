package com.quaravia.partner.net.response;

import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.model.TripData;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of mobile_login, access_token_login and change_vehicle. The whole response is also
 * cached as JSON in the pref driver_login_data, so Gson must be able to write it back and read
 * it again.
 */
public class LoginResponse extends TResponse {

    @SerializedName("data")
    private LoginResponseData data;

    public LoginResponseData getData() {
        return data;
    }

    /**
     * The login payload, and at the same time the shape of one entry of its vehicles list: the
     * vehicle members below stay empty on the payload itself, and driverData, tripData and
     * vehicles stay null on a vehicle entry.
     */
    public static class LoginResponseData {

        @SerializedName("driver_data")
        public ProfileData driverData;

        /**
         * The trip the driver is in the middle of, or null when there is none. It is handed to
         * HomeActivity as "running_trip_data".
         */
        @SerializedName("trip_data")
        public TripData tripData;

        private ArrayList<LoginResponseData> vehicles;

        // Vehicle members. The field names are the JSON keys.

        /**
         * 1 for the vehicle the driver currently drives, else 0.
         */
        private int is_active;
        /**
         * Row the vehicle list last marked; kept by the list adapter only, not sent by the server.
         */
        private int is_activePosition;
        private String vehicle_id;
        private String vehicle_type_image;
        private String car_name;
        private String make;
        private String color;
        private String vehicle_registration_number;
        private int year;

        public ProfileData getDriverData() {
            return driverData;
        }

        public ArrayList<LoginResponseData> getVehicles() {
            return vehicles;
        }

        public int getIs_active() {
            return is_active;
        }

        public void setIs_active(int is_active) {
            this.is_active = is_active;
        }

        public void setIs_activePosition(int is_activePosition) {
            this.is_activePosition = is_activePosition;
        }

        public String getVehicle_id() {
            return vehicle_id;
        }

        public String getVehicle_type_image() {
            return vehicle_type_image;
        }

        public String getCar_name() {
            return car_name;
        }

        public String getMake() {
            return make;
        }

        public String getColor() {
            return color;
        }

        public String getVehicle_registration_number() {
            return vehicle_registration_number;
        }

        public int getYear() {
            return year;
        }
    }
}
