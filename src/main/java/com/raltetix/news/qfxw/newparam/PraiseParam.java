package com.raltetix.news.qfxw.newparam;

/**
 * A like of an item (TypeValue, TypeIndex) by a user or, for a guest, a device.
 */
public class PraiseParam {

    private int typeValue;
    private int typeIndex;
    private String userIdx;
    private String token;
    private String deviceKey;
    private int newspaperGroupIdx;

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setNewspaperGroupIdx(int newspaperGroupIdx) {
        this.newspaperGroupIdx = newspaperGroupIdx;
    }
}
