package com.raltetix.news.qfxw.listener;

/**
 * Lets a fragment ask its activity to hide (true) or show (false) the bars around it.
 */
public interface FragmentInteractionListener {

    void onFragmentInteraction(boolean isFresh);

    void onFragmentReportListener(boolean isFresh);
}
