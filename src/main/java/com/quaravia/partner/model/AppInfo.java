/*
 * Holds a package's name and integer version code. fatchInfoFrom fills both from
 * PackageManager.getPackageInfo and returns this, so it can be chained after construction.
 */
package com.quaravia.partner.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    private String packageName;
    private int appVersion;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Throws NameNotFoundException for a package that is not installed, and both fields then keep
     * their earlier values.
     */
    public AppInfo fatchInfoFrom(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
        this.packageName = pInfo.packageName;
        this.appVersion = pInfo.versionCode;
        return this;
    }
}
