package com.raltetix.news.qfxw.result;

/**
 * The CMS's answer to a like.
 */
public class PraiseJsonResult {

    public boolean Result;
    public String Message;

    public String getMessage() {
        return Message;
    }
}
