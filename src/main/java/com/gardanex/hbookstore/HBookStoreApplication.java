/*
 * Application object holding storage paths as static strings and the current UserInfo.
 * DownloadService builds its root folder from file, so it must be assigned before downloads start.
 */
package com.gardanex.hbookstore;

import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

public class HBookStoreApplication extends ZLAndroidApplication {
    public static String file;
    public static String temp;
    public static String database;
    public static String images;
    private UserInfo userInfo;
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
