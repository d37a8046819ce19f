/*
 * Holds a version reply: an integer result code, plus Datum with the current version, the version
 * that forces an update and the APK download path, all kept as strings.
 */
package com.zenlavo.thepathfinders.Model;

public class VersionInfo {
    /**
     * This is an int code, unlike the boolean result of the other reply classes.
     */
    private int result;
    private Datum data;

    public int getResult() {
        return result;
    }

    public Datum getData() {
        return data;
    }

    public static class Datum {
        private String currentVersionNo;
        private String forceUpdateVersionNo;
        private String apkDrivePath;

        public String getCurrentVersionNo() {
            return currentVersionNo;
        }

        public String getForceUpdateVersionNo() {
            return forceUpdateVersionNo;
        }

        public String getApkDrivePath() {
            return apkDrivePath;
        }
    }
}
