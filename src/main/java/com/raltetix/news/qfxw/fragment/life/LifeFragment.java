package com.raltetix.news.qfxw.fragment.life;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class LifeFragment extends Fragment {
}
