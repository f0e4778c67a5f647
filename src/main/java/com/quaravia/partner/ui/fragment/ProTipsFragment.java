/*
 * Shows the pro tips screen, which is a fixed layout: onCreateView inflates
 * fragment_rider_pro_tips, and init changes nothing in it.
 */
package com.quaravia.partner.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravia.partner.R;
import com.quaravia.partner.ui.activity.HomeActivity;

public class ProTipsFragment extends Fragment {
  private final String TAG = ProTipsFragment.class.getSimpleName();
  private HomeActivity mActivity;


  public ProTipsFragment() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host is kept as HomeActivity; the cast throws ClassCastException if another activity
    // hosts this fragment.
    mActivity = (HomeActivity) getActivity();
  }

  public static ProTipsFragment newInstance() {
    ProTipsFragment fragment = new ProTipsFragment();
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_rider_pro_tips, container, false);
    init(rootView);
    return rootView;
  }




  /**
   * Called once from onCreateView with the inflated root and leaves it unchanged.
   */
  private void init(View rootView) {

  }






}
