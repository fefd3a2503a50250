package com.pelbeto.fragment;

import android.support.v4.app.Fragment;

/**
 * Common superclass of the device settings pages (MainControlFrag, LightingControlFrag,
 * RemoteControlFrag2); they only use what the support Fragment itself gives.
 */
public class BaseFragment extends Fragment {
}
