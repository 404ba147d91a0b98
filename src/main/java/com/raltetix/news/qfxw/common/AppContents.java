package com.raltetix.news.qfxw.common;

/**
 * Who uses the app. Nothing signs in yet, so the user is a guest (id 0, no session).
 */
public class AppContents {

    private static UserInfo userInfo = new UserInfo();

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {

        private long userId;
        private String sessionId;

        public long getUserId() {
            return userId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
