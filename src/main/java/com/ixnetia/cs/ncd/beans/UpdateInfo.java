package com.ixnetia.cs.ncd.beans;

import java.io.Serializable;

/**
 * A new app version as UpdatePresenter reads it from the version check. updateType is 1 for the
 * full APK and 2 when a patch is offered; UpdateDialog sets it again to the button the user took.
 */
public class UpdateInfo implements Serializable {
    public int updateType;

    public long newApkSize;
    public String newApkMD5;

    public long oldApkSize;
    public String oldApkMD5;
    public long patchSize;
    public String patchMD5;
    public String patchURL;

    public String versionName;
    public String content;
    public String upDateTime;
}
