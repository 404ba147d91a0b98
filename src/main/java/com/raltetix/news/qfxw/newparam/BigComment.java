package com.raltetix.news.qfxw.newparam;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment with its replies: LayerCount of them in all, of which the CMS sends LayerCommentList.
 */
public class BigComment {

    private LayerComment mainComment;
    private List<LayerComment> layerCommentList = new ArrayList<>();
    private int layerCount;

    public LayerComment getMainComment() {
        return mainComment;
    }

    public void setMainComment(LayerComment mainComment) {
        this.mainComment = mainComment;
    }

    public List<LayerComment> getLayerCommentList() {
        return layerCommentList;
    }

    public int getLayerCount() {
        return layerCount;
    }

    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
    }
}
