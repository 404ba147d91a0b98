package com.raltetix.news.qfxw.newparam;

/**
 * A comment or one of its replies, as the CMS sends it, with the list's own state beside it.
 */
public class LayerComment {

    private int idx;
    private int userIdx;
    private String userName;
    private String headImg;
    private String detail;
    private String postDate;
    private int zambiaCount;
    private int isPraised;
    private int isMostBottom;
    private int layerRowNum;

    /** State of the list, not of the CMS: text shown whole, liked here, all replies shown. */
    private transient boolean hasMore;
    private transient boolean ishasclick;
    private transient boolean openMore;

    public int getIdx() {
        return idx;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getDetail() {
        return detail;
    }

    public String getPostDate() {
        return postDate;
    }

    public int getZambiaCount() {
        return zambiaCount;
    }

    public void setZambiaCount(int zambiaCount) {
        this.zambiaCount = zambiaCount;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public int getIsMostBottom() {
        return isMostBottom;
    }

    public int getLayerRowNum() {
        return layerRowNum;
    }

    public boolean ishasMore() {
        return hasMore;
    }

    public void sethasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isIshasclick() {
        return ishasclick;
    }

    public void setIshasclick(boolean ishasclick) {
        this.ishasclick = ishasclick;
    }

    public boolean isOpenMore() {
        return openMore;
    }

    public void setOpenMore(boolean openMore) {
        this.openMore = openMore;
    }
}
