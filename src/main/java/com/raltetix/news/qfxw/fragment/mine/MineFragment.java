package com.raltetix.news.qfxw.fragment.mine;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class MineFragment extends Fragment {
}
