/*
 * Holds a parsed login reply: a success flag, the server's message and, in Data, the user's and
 * institute's details. Those details are the user name, password, class key, timestamp, user type,
 * app name and the banner, icon and logo images. There are no setters or constructors, so only
 * reflection can fill the fields. A JSON reader therefore has to match each field name to a key of
 * the reply.
 */
package com.zenlavo.thepathfinders.Model;

public class Login {
    /**
     * Stays false if the reply has no result key.
     */
    private boolean result;
    private String message;
    private Data data;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Any key missing from the reply leaves its field null, so each getter here can return null.
     */
    public static class Data {
        private String userName;
        private String password;
        private String uniqueClassName;
        private String dateTimeStamp;
        private String loginBannerImage;
        private String instituteAppIcon;
        private String instituteAppName;
        private String userType;
        private String instituteLogoImage;

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }

        public String getUniqueClassName() {
            return uniqueClassName;
        }

        public String getDateTimeStamp() {
            return dateTimeStamp;
        }

        public String getLoginBannerImage() {
            return loginBannerImage;
        }

        public String getInstituteAppIcon() {
            return instituteAppIcon;
        }

        public String getInstituteAppName() {
            return instituteAppName;
        }

        public String getUserType() {
            return userType;
        }

        public String getInstituteLogoImage() {
            return instituteLogoImage;
        }
    }
}
