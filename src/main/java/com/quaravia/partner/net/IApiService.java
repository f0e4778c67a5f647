/*
 * Declares the driver-side HTTP API as a Retrofit interface, where each method is a POST to a path
 * under /driver and Retrofit builds the request from the annotations. Form-encoded methods send
 * their @Field and @FieldMap values as an application/x-www-form-urlencoded body. The two
 * multipart methods send named RequestBody parts plus one file part. Each method returns a Call
 * that does nothing until it is executed or enqueued, and a Call runs only once, so a retry needs
 * clone(). Replies are converted into the declared types, and TResponse, from this package, is the
 * reply type for ten of the calls.
 */
package com.quaravia.partner.net;

import com.quaravia.partner.model.AlertDto;
import com.quaravia.partner.model.AvailabilityStatusDTO;
import com.quaravia.partner.model.UpdateBankDetails;
import com.quaravia.partner.net.response.AcceptTripResponse;
import com.quaravia.partner.net.response.DestinationStatusDto;
import com.quaravia.partner.net.response.EarningsResponse;
import com.quaravia.partner.net.response.EndTripResponse;
import com.quaravia.partner.net.response.ForgotPasswordResponse;
import com.quaravia.partner.net.response.GetDriverDocResponse;
import com.quaravia.partner.net.response.GetDriverPaymentDTO;
import com.quaravia.partner.net.response.GetSessionResponse;
import com.quaravia.partner.net.response.LoginResponse;
import com.quaravia.partner.net.response.RatingsResponse;
import com.quaravia.partner.net.response.TripDetailResponse;
import com.quaravia.partner.net.response.TripHistoryResponse;
import com.quaravia.partner.net.response.UploadDriverDocResponse;
import com.quaravia.partner.net.response.VerifyOtpResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IApiService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL carries; a base ending in api/ still sends this to
     * /driver/mobile_login.
     */
    @FormUrlEncoded
    @POST("/driver/mobile_login")
    Call<LoginResponse> sendLoginValues(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/access_token_login")
    Call<LoginResponse> accessTokenLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/change_vehicle")
    Call<LoginResponse> changeVehicleType(@FieldMap Map<String, String> params);

    /**
     * The endPoint value fills {url} and is percent-encoded by default, so a slash inside it is
     * sent as %2F rather than as an extra path segment; this and syncCall use the same path
     * pattern and differ only in the type the reply is converted to.
     */
    @FormUrlEncoded
    @POST("/driver/{url}")
    Call<AvailabilityStatusDTO> UpdatesyncCall(@Path("url") String endPoint, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/{url}")
    Call<TResponse> syncCall(@Path("url") String endPoint, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/accept_a_request")
    Call<AcceptTripResponse> acceptTripRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/cancel_the_ride")
    Call<TResponse> cancelTripRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/driver_arrived")
    Call<TResponse> arrivedToCustomer(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/start_ride")
    Call<TResponse> startTrip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/end_ride")
    Call<EndTripResponse> endTrip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/call_user")
    Call<TResponse> callCustomerAsync(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/driver/logout")
    Call<TResponse> logoutAsync(@Field("access_token") String access_token);

    /**
     * offset and limit are primitive ints written with String.valueOf, so 0 and 20 go out as the
     * text 0 and 20.
     */
    @FormUrlEncoded
    @POST("/driver/ride_history")
    Call<TripHistoryResponse> getTripHistory(@Field("access_token") String at,
                                             @Field("offset") int offSet,
                                             @Field("limit") int limit,
                                             @Field("all") String all);

    /**
     * Uses the same offset and limit fields as getTripHistory, plus a numeric requestType field.
     */
    @FormUrlEncoded
    @POST("/driver/ratings_data")
    Call<RatingsResponse> getRatingsData(@Field("access_token") String at,
                                         @Field("offset") int offSet,
                                         @Field("limit") int limit,
                                         @Field("requestType") int requestType);

    @FormUrlEncoded
    @POST("/driver/ride_detail")
    Call<TripDetailResponse> getTripDetails(@Field("access_token") String at,
                                            @Field("session_id") int sessionId);

    @FormUrlEncoded
    @POST("/driver/weekly_earnings")
    Call<EarningsResponse> getWeeklyEarnings(@Field("access_token") String accessToken,
                                             @Field("week_no") int weekNo);

    /**
     * Replies with EndTripResponse, the same type as endTrip; feedback and compliments are plain
     * strings, and a null one is left out of the form.
     */
    @FormUrlEncoded
    @POST("/driver/rate_the_customer")
    Call<EndTripResponse> submitCustomerRating(@Field("access_token") String accessToken,
                                                @Field("session_id") int sessionId,
                                                @Field("given_rating") int givenRating,
                                                @Field("feedback") String feedback,
                                                @Field("compliments") String compliments);

    @FormUrlEncoded
    @POST("/driver/get_driver_docs")
    Call<GetDriverDocResponse> getDriverDocs(@Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/driver/alerts_list")
    Call<AlertDto> getAlertDto(@Field("access_token") String accessToken);

    @Multipart
    @POST("/driver/upload_driver_doc")
    Call<UploadDriverDocResponse> uploadDriverDoc(@Part("access_token") RequestBody accessToken,
                                                  @Part("driver_id") RequestBody driverId,
                                                  @Part("document_type_id") RequestBody documentTypeId,
                                                  @Part("expiry_date") RequestBody expiryDate,
                                                  @Part MultipartBody.Part file);

    /**
     * Sends the old password in the form body with the access token; the change_ calls below each
     * send a session_token field as well.
     */
    @FormUrlEncoded
    @POST("/driver/get_session_token")
    Call<GetSessionResponse> getSessionToken(@Field("access_token") String accessToken,
                                             @Field("old_password") String oldPassword);

    @Multipart
    @POST("/driver/session_route_capture")
    Call<UploadDriverDocResponse> uploadRouteImage(@Part("access_token") RequestBody accessToken,
                                                   @Part("session_token") RequestBody sessionToken,
                                                   @Part MultipartBody.Part file);

    /**
     * Takes only a mobile number and no access token, as do forgotPasswordEmail,
     * forgotPasswordMobile and verifyOTP below.
     */
    @FormUrlEncoded
    @POST("/driver/resend_otp")
    Call<ForgotPasswordResponse> resendOTP(@Field("driver_mobile") String driverMobile);

    @FormUrlEncoded
    @POST("/driver/change_password")
    Call<TResponse> changeProfilePassword(@Field("access_token") String accessToken,
                                          @Field("session_token") String sessionToken,
                                          @Field("new_password") String newPassword);

    @FormUrlEncoded
    @POST("/driver/change_email")
    Call<TResponse> changeProfileEmail(@Field("access_token") String accessToken,
                                       @Field("session_token") String sessionToken,
                                       @Field("driver_email") String driverEmail);

    /**
     * resendFlag goes out as its decimal text, so 1 is sent as resend_otp=1.
     */
    @FormUrlEncoded
    @POST("/driver/change_number")
    Call<TResponse> changeProfilePhoneNumber(@Field("access_token") String accessToken,
                                             @Field("session_token") String sessionToken,
                                             @Field("driver_mobile") String driverMobile,
                                             @Field("resend_otp") int resendFlag);

    @FormUrlEncoded
    @POST("/driver/email_forgot_password")
    Call<ForgotPasswordResponse> forgotPasswordEmail(@Field("driver_email") String email);

    @FormUrlEncoded
    @POST("/driver/mobile_forgot_password")
    Call<ForgotPasswordResponse> forgotPasswordMobile(@Field("driver_mobile") String mobile);

    /**
     * forgot_password is an int here but a String in resetPassword, so callers pass a number to
     * this method and text to the other.
     */
    @FormUrlEncoded
    @POST("/driver/verify_otp")
    Call<VerifyOtpResponse> verifyOTP(@Field("driver_mobile") String driverMobile,
                                      @Field("otp") String otp,
                                      @Field("forgot_password") int isForgotPassword);

    /**
     * The arguments go out as access_token, old_password, new_password and forgot_password in that
     * order.
     */
    @FormUrlEncoded
    @POST("/driver/reset_password")
    Call<TResponse> resetPassword(@Field("access_token") String accessToken,
                                    @Field("old_password") String oldPassword,
                                    @Field("new_password") String newPassword,
                                    @Field("forgot_password") String forgotPassword);

    /**
     * The coordinates and status are sent as strings the caller has already formatted, so their
     * precision is exactly what the caller passes, since Retrofit does no conversion.
     */
    @FormUrlEncoded
    @POST("/driver/set_destination_filter")
    Call<DestinationStatusDto> UpdateDestinationCall( @Field("access_token") String accessToken,
                                        @Field("latitude") String latitude,
                                        @Field("longitude") String longitude,
                                        @Field("address") String address,
                                        @Field("status") String status);

    //get driver payment info
    @FormUrlEncoded
    @POST("/driver/get_payment_info")
    Call<GetDriverPaymentDTO> getDriverPaymentInfo(@Field("access_token") String accessToken);

    //edit driver bank details
    @FormUrlEncoded
    @POST("/driver/edit_payment_info")
    Call<UpdateBankDetails> updateDriverPaymentInfo(@Field("access_token") String accessToken,
                                                    @Field("id") String id,
                                                    @Field("data") String data);

}
