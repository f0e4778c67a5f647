/*
 * Models an earnings reply whose data object carries overall totals, the last ride and a list of
 * earnings records.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.model.EarningData;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EarningsResponse extends TResponse {

    @SerializedName("data")
    private EarningsResponseData data;

    public EarningsResponseData getData() {
        return data;
    }

    public void setData(EarningsResponseData data) {
        this.data = data;
    }


    public class EarningsResponseData{


        @SerializedName("overall_earning_data")
        public OverallEarnings overallEarnings;

        @SerializedName("last_ride")
        public TripHistory lastTrip;

        @SerializedName("earnings")
        public List<EarningData> earningList;

    }

    /**
     * Both floats stay 0 when their keys are absent, so a zero cannot be told apart from a missing
     * value.
     */
    public class OverallEarnings{

        @SerializedName("pay_to_driver")
        public float payToDriver;

        @SerializedName("rating")
        public float rating;
    }
}
