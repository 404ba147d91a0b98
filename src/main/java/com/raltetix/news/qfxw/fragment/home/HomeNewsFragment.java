package com.raltetix.news.qfxw.fragment.home;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class HomeNewsFragment extends Fragment {
}
