package com.raltetix.news.qfxw.fragment.column;

import android.support.v4.app.Fragment;

/**
 * A page of the main screen.
 */
public class ColumnNewsFragment extends Fragment {
}
