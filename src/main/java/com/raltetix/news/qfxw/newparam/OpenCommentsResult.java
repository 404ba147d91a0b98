package com.raltetix.news.qfxw.newparam;

import java.util.List;

/**
 * The replies of a comment, as the CMS answers them.
 */
public class OpenCommentsResult {

    private boolean status;
    private List<LayerComment> data;

    public boolean isStatus() {
        return status;
    }

    public List<LayerComment> getData() {
        return data;
    }
}
