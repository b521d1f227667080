// Stand-in for SoulPermission's Permission bean (com.qw.soul.permission.bean.Permission): one
// permission name with its grant result.
package com.qw.soul.permission.bean;

import android.content.pm.PackageManager;

public class Permission {
    public String permissionName;
    public int grantResult;
    public boolean shouldRationale;

    public Permission(String permissionName, int grantResult, boolean shouldRationale) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
        this.shouldRationale = shouldRationale;
    }

    public boolean isGranted() {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String toString() {
        return permissionName + (isGranted() ? " granted" : " denied");
    }
}
