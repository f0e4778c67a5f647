/*
 * Wraps a Retrofit callback so that a loading dialog shown at construction is dismissed when the
 * call ends. A 2xx body goes to onSuccess, while a non-2xx status or a transport failure becomes
 * an APIError that passes through fireError to the abstract onFailure(APIError). The activity is
 * held weakly so a pending call does not keep it alive.
 */
package com.quaravia.partner.net;

import android.app.Activity;

import com.quaravia.partner.utils.DialogUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {

	private WeakReference<Activity> weakActivity = null;
	private Boolean showLoading = false;
	private Boolean showError = false;
	
	public ResponseResolver(Activity activity){
		weakActivity = new WeakReference<Activity>(activity);
	}
	
	public ResponseResolver(Activity activity,Boolean showLoading){
		weakActivity = new WeakReference<Activity>(activity);
		this.showLoading = showLoading;
		if(showLoading){
			DialogUtil.showLoadingDialog(activity,"Loading...");
		}
	}
	
	/**
	 * Unlike the two-argument form, passing showLoading as false here dismisses any dialog already
	 * showing, and a null flag throws when it is unboxed.
	 */
	public ResponseResolver(Activity activity,Boolean showLoading,Boolean showError){
		weakActivity = new WeakReference<Activity>(activity);
		this.showLoading = showLoading;
		this.showError = showError;
		if(showLoading){
			DialogUtil.showLoadingDialog(activity,"Loading...");
		}else if(!showLoading){
			DialogUtil.dismissLoadingDialog();
		}
	}

	@Override
	public void onResponse(Call<T> t, Response<T> tResponse) {
		if(showLoading)
			DialogUtil.dismissLoadingDialog();
		
		if(tResponse.isSuccessful()){
			onSuccess(tResponse.body());
		}else{
			APIError apiError = parseError(tResponse);
			fireError(apiError);
		}
	}

	/**
	 * Builds the error only from the HTTP status code and reason phrase, without reading the error
	 * body.
	 */
	private APIError parseError(Response<T> tResponse){
		return new APIError(tResponse.code(),tResponse.message());
	}
	
	@Override
	public void onFailure(Call<T> t, Throwable throwable) {
		if(showLoading)
			DialogUtil.dismissLoadingDialog();
		
		// 900 marks a network/connection failure
		APIError apiError = new APIError(900,resolveNetworkError(throwable));
		fireError(apiError);
	}
	
	/**
	 * Gson parses an empty JSON object, giving an instance whose fields keep their Java defaults,
	 * e.g. 0 for int and null for references.
	 */
	public static <T> T toresponseModel(Class<T> classRef){
		return new Gson().fromJson("{}",classRef);
	}
	
	public void fireError(APIError apiError){
		if(showError){
			checkAuthorizationError(apiError);
			if(null != weakActivity.get() && checkAuthorizationError(apiError)){
				
			}
			
		}
		
		onFailure(apiError);
	}
	
	public Boolean checkAuthorizationError(APIError apiError){
		if(apiError.getStatusCode() == 401){
			
		}
		return true;
	}
	
	/**
	 * Unknown host, timeout and refused connection all share one server message, and any other
	 * throwable gets the generic message.
	 */
	private String resolveNetworkError(Throwable throwable){
		if(throwable instanceof UnknownHostException)
			return "Application server could not respond, please try later.";
		if(throwable instanceof SocketTimeoutException){
			return "Application server could not respond, please try later.";
		}
		if(throwable instanceof ConnectException){
			return "Application server could not respond, please try later.";
		}else{
			return "Something went wrong, please try later";
		}
	}
	
	public abstract void onSuccess(T t);
	public abstract void onFailure(APIError error);
}
