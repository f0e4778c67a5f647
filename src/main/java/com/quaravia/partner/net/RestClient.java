package com.quaravia.partner.net;

import android.content.Context;
import android.text.TextUtils;

import com.quaravia.partner.BaseApplication;
import com.quaravia.partner.R;
import com.quaravia.partner.utils.Prefs;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the Retrofit service for the driver back-end. Its address is a setting: the pref
 * tp_server_url when set, else the string resource server_url.
 */
public class RestClient {

    private static IApiService sApiService;
    /**
     * Address sApiService was built for, so a changed setting gets a new service.
     */
    private static String sBaseUrl;

    public static synchronized IApiService getApiService() {
        String baseUrl = getBaseUrl(BaseApplication.getInstance());
        if (sApiService == null || !baseUrl.equals(sBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            sApiService = retrofit.create(IApiService.class);
            sBaseUrl = baseUrl;
        }
        return sApiService;
    }

    /**
     * The server address, always ending in "/" as Retrofit requires of a base URL.
     */
    public static String getBaseUrl(Context context) {
        String url = Prefs.with(context).getString("tp_server_url", "");
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.server_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
