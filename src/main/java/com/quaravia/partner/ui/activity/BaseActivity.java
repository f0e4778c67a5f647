package com.quaravia.partner.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.quaravia.partner.R;
import com.quaravia.partner.managers.TripFlowAware;
import com.quaravia.partner.model.TripRequestModel;
import com.quaravia.partner.net.TResponse;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Common base for screens. It tracks foreground state, routes trip-request bus events, handles
 * session-expired errors and runs fragment transactions.
 */
public class BaseActivity extends AppCompatActivity {

    static {
        // The static block runs once when the class loads, so vector drawables from resources are
        // enabled before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * True only between onResume and onPause.
     */
    private boolean isForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /*=============================
          Wake-up Lock
      ===============================*/
    private PowerManager.WakeLock wakeLock;

    /**
     * Created on first call and reused for the life of the activity. FULL_WAKE_LOCK with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. Acquiring and releasing the lock is
     * left to callers.
     */
    public PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            // lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeup");
        }
        return wakeLock;
    }

    /**
     * Fired when new trip request cames.
     *
     * @param model Trip request model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(final TripRequestModel model) {
        Log.e("BaseActivity", "@Jammy onMessageEvent:: flag: " + model.getFlag() + ", message: " + model.getMessage());
        // Screens implementing TripFlowAwareCallbacks handle the event themselves. Any other
        // screen forwards the request to HomeActivity.
        if (this instanceof TripFlowAware.TripFlowAwareCallbacks) {
            TripFlowAware.TripFlowAwareCallbacks tripFlowAwareCallbacks = (TripFlowAware.TripFlowAwareCallbacks) this;
            // Flag 105 is a new request and 200 an update. Flags 103, 108 and 109 all map to
            // cancellation, and other flags are ignored here.
            switch (model.getFlag()) {
                case 105:
                    tripFlowAwareCallbacks.onNewTripRequest(model);
                    break;
                case 200:
                    tripFlowAwareCallbacks.onTripRequestUpdated(model);
                    break;
                case 103:
                    tripFlowAwareCallbacks.onTripRequestCancelled(model, true);
                    break;
                case 108:
                    tripFlowAwareCallbacks.onTripRequestCancelled(model, true);
                    break;
                case 109:
                    tripFlowAwareCallbacks.onTripRequestCancelled(model, true);
                    break;
            }
        } else {
            // Other screen active.
            Intent i = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity, which receives this
            // intent in onNewIntent instead of a new instance being created.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("new_trip_request_data", model);
            i.putExtra("new_trip_request", true);
            startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // EventBus throws when a subscriber registers twice, and that exception is swallowed
            // here. A stop/start cycle therefore keeps the first registration. Unregistering
            // happens only in onDestroy, so stopped activities still receive events.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    public void handleErrorResponse(TResponse response, String dialogTitle) {

        // Flag 101 marks an expired session. The title is replaced, and dismissing the dialog logs
        // the user out.
        final boolean isSessionExpired = response.getFlag() == 101;
        if (isSessionExpired) {
            dialogTitle = getString(R.string.dialog_title_session_expired);
        }
        DialogUtil.showMessageDialog(this, dialogTitle, response.getError(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (isSessionExpired) {
                    doLogoutUser(BaseActivity.this);
                }
            }
        });
    }

    /**
     * Used to add fragment on specified container layout
     *
     * @param containerViewId Container Layout ID.
     * @param fragment        Fragment Object.
     * @param addToBackstack  Fragment to be added to the back stack or not.
     * @param tag             Fragment tag name.
     */
    public void addFragment(int containerViewId, Fragment fragment, boolean addToBackstack, String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Check if Transaction is to be added into the back-stack or not
        t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in).add(containerViewId, fragment, tag);

        // Adding to the back stack lets Back undo the add, with the tag used as the entry name.
        if (addToBackstack) {
            t.addToBackStack(tag);
        }
        t.commit();
    }

    /**
     * Used to remove fragment on specified container layout
     *
     * @param containerViewId Container Layout ID.
     */
    public void removeFragment(int containerViewId) {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so findFragmentById below still sees the fragment that was
        // in the container before the pop.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.remove(fm.findFragmentById(containerViewId));
        t.commit();
    }

    /**
     * Used to replace fragment on specified container layout
     *
     * @param containerViewId Container Layout ID.
     * @param fragment        Fragment Object.
     * @param addToBackstack  Fragment to be added to the back stack or not.
     * @param tag             Fragment tag name.
     */
    public void replaceFragment(int containerViewId, Fragment fragment, boolean addToBackstack, String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Check if Transaction is to be added into the back-stack or not
        t.setCustomAnimations(R.anim.right_in, R.anim.right_out).replace(containerViewId, fragment, tag);

        if (addToBackstack) {
            t.addToBackStack(tag);
        }
        t.commit();
    }


    /**
     * Used to get fragment of specified tag.
     *
     * @param tag Fragment tag name.
     * @return Fragment Object if found or null otherwise.
     */
    public Fragment getFragmentByTag(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag);
    }

    /**
     * Used to get current fragment of specified container layout
     *
     * @param containerViewId Container Layout ID.
     * @return Fragment Object of specified container layout ID, if found or null otherwise.
     */
    public Fragment getCurrentFragment(int containerViewId) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(containerViewId);
    }

    public void gotoHomeActivity(Context context, Class homeActivityClass) {
        Intent i = new Intent(context, homeActivityClass);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ComponentName cn = i.getComponent();
        // Restarts the task with homeActivityClass as its root, then finishes this screen.
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        startActivity(mainIntent);
        finish();
    }

    /**
     * To Logout a user .
     *
     * @param mContext Context.
     */
    public void doLogoutUser(Context mContext) {
        // The token is removed first, so the login screen starts without a session. CLEAR_TASK
        // with NEW_TASK drops every activity in the current task.
        Prefs.with(mContext).remove("tp_access_token");
        Intent intent = new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
