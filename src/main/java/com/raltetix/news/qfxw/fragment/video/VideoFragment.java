package com.raltetix.news.qfxw.fragment.video;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class VideoFragment extends Fragment {
}
