/*
 * Models a ratings reply: an aggregate of rating and trip counts, plus feedback and compliment
 * lists and their counts.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.model.RatingData;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingsResponse extends TResponse {

    @SerializedName("data")
    private RatingsResponseData data;

    public RatingsResponseData getData() {
        return data;
    }

    public void setData(RatingsResponseData data) {
        this.data = data;
    }

    public class RatingsResponseData{

        @SerializedName("ratings")
        public RatingsAggregate ratingsAggregate;

        /**
         * feedbackCount and complimentsCount carry no serialized name, so they are read from keys
         * spelled exactly like the fields and stay 0 if absent, and nothing here derives them from
         * the list sizes.
         */
        public int feedbackCount;

        public int complimentsCount;

        @SerializedName("feedback")
        public List<RatingData> listFeedback;

        @SerializedName("compliments")
        public List<RatingData> listCompliment;
    }

    public class RatingsAggregate{

        @SerializedName("average_rating")
        public float averageRating;

        @SerializedName("total_requests")
        public int totalRequests;

        @SerializedName("cancelled_rides")
        public int cancelledTrips;

        @SerializedName("total_accepted")
        public int totalAccepted;

        @SerializedName("referral_code")
        public String referralCode;

    }
}
