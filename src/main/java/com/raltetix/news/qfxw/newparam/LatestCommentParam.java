package com.raltetix.news.qfxw.newparam;

/**
 * Asks for the replies of comment Id.
 */
public class LatestCommentParam {

    private int id;
    private String token;

    public void setId(int id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
