package com.raltetix.news.qfxw.fragment.service;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class ServiceCenterFragment extends Fragment {
}
