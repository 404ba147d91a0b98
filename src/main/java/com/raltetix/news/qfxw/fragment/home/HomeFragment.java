package com.raltetix.news.qfxw.fragment.home;

import android.support.v4.app.Fragment;

/**
 * Home page; keeps the column that it is to show, whether or not it is attached.
 */
public class HomeFragment extends Fragment {

    private int columnId;

    public void switchColumn(int columnId) {
        this.columnId = columnId;
    }
}
