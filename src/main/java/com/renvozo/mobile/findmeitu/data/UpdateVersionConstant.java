/*
 * Groups string constants for the app-update flow: the download URL and app name entries, the
 * local install directory and package file name, the starting progress text and the update service
 * action.
 */
package com.renvozo.mobile.findmeitu.data;

public final class UpdateVersionConstant {
    
    /**
     * 获取新版本APP，下载APP的URL
     */
    public static final String APP_DOWNLOAD_URL = "app_download_url";

    /**
     * APP下载安装包存放目录
     */
    public static final String INSTALL_DIR = "FindMeitu/";

    /**
     * APP的名称
     */
    public static final String MY_APP_NAME = "findmeituphone.apk";

    public static final String APP_DOWNLOAD_PERCENT_ONSTART = "0%";
    
    public static final String ACTION_UPDATE_APP_SERVICE= "com.renvozo.mobile.findmeitu.UpdateVersionService";
    
    public static final String APP_NAME = "app_name";

}
