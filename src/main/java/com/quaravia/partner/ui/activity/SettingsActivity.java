/*
 * Runs a settings screen with two switches and two picker dialogs. The overlay-shortcut switch
 * follows the system overlay permission and stores the user's choice. The destination-filter
 * switch follows a stored status string; it opens DestinationFilterActivity when turned on and
 * sends a status update to the server when turned off. The navigation-app and ring dialogs build
 * row models from resources and keep the tapped position in a field, which the adapters update
 * through the listener callbacks and the submit button then saves to Prefs. A single AudioPlayer
 * field plays ring previews and is released on each new preview, on submit, on dismiss and in
 * onPause.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.MapNavigationModel;
import com.quaravia.partner.model.RingtoneModel;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.DestinationStatusDto;
import com.quaravia.partner.receiver.MapCheckboxListner;
import com.quaravia.partner.receiver.RingtoneCheckboxListner;
import com.quaravia.partner.ui.adapter.NavigationMapListViewAdapter;
import com.quaravia.partner.ui.adapter.RingtoneListViewAdapter;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.AudioPlayer;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Implements both checkbox listener interfaces so the ring and map adapters can report row taps
 * back into the index fields this activity saves.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, RingtoneCheckboxListner, MapCheckboxListner
{
	private final String TAG = SettingsActivity.class.getSimpleName();
	private Context mContext = this;
    /**
     * Lets onActivityResult match the return from the system overlay settings screen.
     */
    private final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 804;

    private LinearLayout  layout_filter_provider;

    /**
     * Its checked state comes from the actual overlay permission at start-up, not from the saved
     * "tp_driver_shortcut" value.
     */
    private SwitchCompat switchDriverShortcut;
    private SwitchCompat  switch_destination_filter;


    /**
     * initView must run before onResume, which reads switch_destination_filter and would fail on a
     * null field otherwise.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initView();

        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window w = getWindow();
		    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    w.setStatusBarColor(Color.parseColor("#0f2c46"));

		}
    }
	
	/**
	 * Finds the views, sets both switches' starting states and then attaches their listeners; the
	 * order means the initial setChecked calls trigger no listener.
	 */
	private void initView()
	{
		initToolbar(findViewById(R.id.layout_toolbar));

        findViewById(R.id.layout_navigate_provider).setOnClickListener(this);

        // Driver destination filter
        findViewById(R.id.layout_filter_provider).setOnClickListener(this);


        findViewById(R.id.layout_ringer).setOnClickListener(this);

        switchDriverShortcut =  findViewById(R.id.switch_driver_shortcut);
        switch_destination_filter = findViewById(R.id.switch_destination_filter);


        // Below Android M this is always true, so the switch starts checked there.
        switchDriverShortcut.setChecked(canDrawOverlays(this));


        // Only the value "1" turns the filter switch on; a missing key (empty default) or any
        // other status leaves it off.
        String markDestination = Prefs.with(this).getString("driver_destination_data","");
        if(markDestination.equalsIgnoreCase("1")){//destination
            switch_destination_filter.setChecked(true);
        }
        else{//not destination
            switch_destination_filter.setChecked(false);

        }

        // Turning the switch on without permission only shows the prompt and saves nothing; the
        // pref is written as true only once permission is known to be granted.
        switchDriverShortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    if (!canDrawOverlays(SettingsActivity.this)) {
                    	showOverlayRequiredDialog(compoundButton);
                    }
                    else {
                        Prefs.with(mContext).save("tp_driver_shortcut", true);
                    }
                }
                else {
                    Prefs.with(mContext).save("tp_driver_shortcut", false);
                }
            }
        });

        // CompoundButton fires this only on a real state change, so the setChecked calls in
        // onResume can also trigger it and either open the filter screen or send status 0.
        switch_destination_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    Intent destInt = new Intent(SettingsActivity.this, DestinationFilterActivity.class);
                    startActivity(destInt);
                }
                else{
                    updateDriverDestination(0);
                }
            }
        });
	}

    /**
     * Mark driver status as destination or not
     *
     *  available   1/0
     */
    public void updateDriverDestination(int available){

        // When offline, nothing is sent and the stored status stays as it was, so the next
        // onResume puts the switch back to match it.
        if (!NetworkUtil.isNetworkConnected(SettingsActivity.this))
        {
            DialogUtil.showMessageDialog(this,"Internet Issue",getString(R.string.msg_no_internet),null);
        }
        else{
            String accessToken = Prefs.with(SettingsActivity.this).getString("tp_access_token","");

            // Passes "0.0" as the second and third arguments, null as the fourth and the status as
            // a string, for example "0" when the switch is turned off.
            RestClient.getApiService().UpdateDestinationCall(accessToken,String.valueOf(0.0),String.valueOf(0.0),null,String.valueOf(available)).enqueue(new ResponseResolver<DestinationStatusDto>(SettingsActivity.this, false)
            {
                @Override
                public void onSuccess(DestinationStatusDto response)
                {
                    // Stores the status the server returns, not the requested one, so later
                    // onResume checks follow the server; the saved destination name is cleared at
                    // the same time.
                    Prefs.with(SettingsActivity.this).save("driver_destination_data", String.valueOf(response.getData().getStatus()));
                    Prefs.with(SettingsActivity.this).save("driver_destination_name", "");
                }

                @Override
                public void onFailure(APIError error)
                {
                    // The stored status is left unchanged here, so the switch shows it again on
                    // the next resume.
                    DialogUtil.showMessageDialog(SettingsActivity.this,"Change Online Status", error.getErrorMsg(), null);
                }
            });
        }
    }

    /**
     * Confirming opens the system overlay settings. Cancelling unchecks the switch, and its
     * listener then saves false for "tp_driver_shortcut".
     */
    private void showOverlayRequiredDialog(final CompoundButton compoundButton)
    {
    	DialogUtil.showConfirmationDialog(mContext, null, getString(R.string.dialog_msg_overlay_permission), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				requestOverlayPermission();
				dialogInterface.dismiss();
			}
		}, (dialogInterface, which) -> {
			compoundButton.setChecked(false);
			dialogInterface.dismiss();
		});
    }
    
    private void initToolbar(View toolbar)
    {
		((TextView) toolbar.findViewById(R.id.header_title)).setText(R.string.title_settings);

		// The left icon goes back, and the right icon, made visible below, restarts at the home
		// screen; both go through onClick.
		toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
		toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);

		toolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.header_menu_left:
				onBackPressed();
				break;

			// Only the intent's component is used; makeRestartActivityTask builds a fresh intent
			// that clears the task and starts HomeActivity as its root, and this activity then
			// finishes.
			case R.id.header_menu_right:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ComponentName cn = intent.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                finish();
				break;

            // If the filter is already on, the row opens the filter screen directly; otherwise it
            // checks the switch, and the switch's listener opens the same screen.
            case R.id.layout_filter_provider:
                if(switch_destination_filter.isChecked())
                {
                    Intent destInt = new Intent(SettingsActivity.this, DestinationFilterActivity.class);
                    startActivity(destInt);
                }
                else{
                    switch_destination_filter.setChecked(true);
                }
                break;

            case R.id.layout_navigate_provider:
                onNavigationProviderOptionSelected();
                break;


            case R.id.layout_ringer:
                onNotificationRingOptionSelected();
                break;

			default:
		}
	}

    /**
     * Before Android M the overlay permission is granted at install, so there is nothing to check
     * at run time.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Opens the system overlay settings page for this app's own package; the outcome is read again
     * in onActivityResult.
     */
    public void requestOverlayPermission()
    {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
    }

    /**
     * The result code is ignored and the permission is queried directly. Setting the switch to
     * false also makes its listener save false, while the true branch saves true explicitly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                if (!canDrawOverlays(this)) {
                	switchDriverShortcut.setChecked(false);
                    return;
                } else {
                	switchDriverShortcut.setChecked(true);
                    Prefs.with(mContext).save("tp_driver_shortcut", true);
                    return;
                }
                default:
        }
    }

    	
	/**
	 * Stops any ring preview still playing when the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		if (mPlayer != null)
			mPlayer.releasePlayer();
		
		super.onPause();
	}
	
	/**
	 * Holds at most one preview player; each new preview releases the one before it.
	 */
	private AudioPlayer mPlayer;

    // ListView Navigate Routin Options Dialog
    private int mIndexNavigationApp = 0;
    /**
     * The index is updated by onMapItemclickListner while the dialog is open and saved only on
     * submit; closing the dialog any other way discards it, because the next open reloads it from
     * Prefs.
     */
    private void onNavigationProviderOptionSelected() {
        // Preselect from already stored in pref
        mIndexNavigationApp = Prefs.with(mContext).getInt("tp_navigation_app", 0);

        String[] navigationOptions = getResources().getStringArray(R.array.navigation_apps_array);

        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(navigationOptions));

        ArrayList<MapNavigationModel> mList = new ArrayList<>();

        for(int i=0;i<arrayList.size();i++) {
            MapNavigationModel model=new MapNavigationModel();
            model.setTitle(arrayList.get(i));

            // Only the stored row gets its own index, and all other rows get -1. For example, a
            // stored index of 2 with three options gives -1, -1, 2.
            if (mIndexNavigationApp == i)
                model.setSelectedIndex(mIndexNavigationApp);
            else
                model.setSelectedIndex(-1);


            mList.add(model);
        }

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.map_navigation_view);
        Button submit = dialog.findViewById(R.id.submit_btn);

        // The dialog width is 95% of the screen; for example, 1080 pixels gives 1026.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        ListView dialog_ListView = dialog.findViewById(R.id.list);

        dialog_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        NavigationMapListViewAdapter adapter = new NavigationMapListViewAdapter(this, mList,SettingsActivity.this,mIndexNavigationApp);
        dialog_ListView.setAdapter(adapter);
        dialog.show();

        submit.setOnClickListener(v -> {
            dialog.dismiss();
            Prefs.with(mContext).save("tp_navigation_app", mIndexNavigationApp);
        });


    }


    /**
     * Re-syncs the filter switch after returning from DestinationFilterActivity, which may have
     * changed the stored status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String markDestination = Prefs.with(this).getString("driver_destination_data","");
        if(markDestination.equalsIgnoreCase("1")){//destination
            switch_destination_filter.setChecked(true);
        }
        else{//not destination
            switch_destination_filter.setChecked(false);

        }
    }

    // ListView Notification Ring Options Dialog
    private int mIndexTripRing = 0;
    /**
     * Kept as a field so onItemclickListner and the submit button can map a row position back to
     * its resource name; it is rebuilt each time the dialog opens.
     */
    private ArrayList<RingModel> ringList;
    private void onNotificationRingOptionSelected() {
        // Preselect from already stored in pref
        mIndexTripRing = 0;

        ringList = getRingListFromRawResource();
        // Rows and indices follow the sorted order by display name. The comparison is by string,
        // so "Ring 10" comes before "Ring 2".
        Collections.sort(ringList);

        // A missing or empty value falls back to "new_trip_ring_default", which appears as "Ring
        // default".
        String prefRing = Prefs.with(mContext).getString("tp_new_tr1pp_ring", null);
        if (AppUtil.isNullOrEmpty(prefRing))
            prefRing = "new_trip_ring_default";

        // indexOf matches on resName only, so the probe's empty display name does not matter; a
        // stored name with no matching raw resource gives -1, and no row is preselected.
        mIndexTripRing = ringList.indexOf(new RingModel(prefRing, ""));

        ArrayList<RingtoneModel> rList = new ArrayList<>();

        for(int i=0;i<ringList.size();i++) {
            RingtoneModel model=new RingtoneModel();
            model.setTitle(ringList.get(i).name);

            if (mIndexTripRing == i)
                model.setSelectedIndex(mIndexTripRing);
            else
                model.setSelectedIndex(-1);


            rList.add(model);
        }

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.ringtone_view);
        Button submit = dialog.findViewById(R.id.submit_btn);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        ListView dialog_ListView = dialog.findViewById(R.id.list);

        dialog_ListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        RingtoneListViewAdapter adapter = new RingtoneListViewAdapter(this, rList,SettingsActivity.this,mIndexTripRing);
        dialog_ListView.setAdapter(adapter);
        dialog.show();

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                if (mPlayer != null)
                    mPlayer.releasePlayer();

                // Stores the resource name, which is what is read back when the dialog opens.
                // With no row chosen (index -1) the stored ring stays as it is.
                if (mIndexTripRing != -1)
                    Prefs.with(mContext).save("tp_new_tr1pp_ring", ringList.get(mIndexTripRing).resName);
            }
        });

        // Runs on every dismissal, including the one from submit, so the preview stops however the
        // dialog is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (mPlayer != null)
                    mPlayer.releasePlayer();
            }
        });
    }

    /**
     * Reads the names of R.raw's public fields by reflection and keeps those starting with
     * "new_trip_ring". For example, "new_trip_ring_3" becomes resName "new_trip_ring_3" and
     * display name "Ring 3". The result comes back unsorted.
     */
    private ArrayList<RingModel> getRingListFromRawResource()
    {
    	ArrayList<RingModel> ringList = new ArrayList<>();
    	
    	Field[] fields = R.raw.class.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			String name = fields[i].getName();
			if (name != null && name.startsWith("new_trip_ring"))
			{
				ringList.add(new RingModel(name, name.replace("new_trip_ring_", "Ring ")));
			}
		}

    	return ringList;
    }
    
    /**
     * Equality and hashing use only resName, which lookups by stored name rely on; ordering uses
     * only the display name.
     */
    private class RingModel implements Comparable<RingModel>
    {
        public String resName;
        public String name;

        public RingModel(String resName, String name)
        {
            this.resName = resName;
            this.name = name;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            RingModel ringModel = (RingModel) o;

            return resName != null ? resName.equals(ringModel.resName) : ringModel.resName == null;
        }

        @Override
        public int hashCode()
        {
            return resName != null ? resName.hashCode() : 0;
        }

        @Override
        public String toString()
        {
            return name;
        }

		@Override
		public int compareTo(@NonNull RingModel ringModel)
		{
			return name.compareTo(ringModel.name);
		}
    }

    @Override
    public void onItemclickListner(int position) {
        mIndexTripRing = position;
        // Play ring
        Uri ringURI = Uri.parse("android.resource://" + getPackageName() + "/raw/" + ringList.get(mIndexTripRing).resName);
        if (mPlayer != null)
            mPlayer.releasePlayer();
        mPlayer = new AudioPlayer(mContext, ringURI).play();
    }

    /**
     * Only records the position; the choice is saved when submit is pressed.
     */
    @Override
    public void onMapItemclickListner(int position) {
        mIndexNavigationApp = position;
    }
}
