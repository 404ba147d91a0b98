package com.raltetix.news.qfxw.fragment.subscribe;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class SubscribeListFragment extends Fragment {
}
