// Stand-in for SoulPermission's listener of a multi-permission request
// (com.qw.soul.permission.callbcak.CheckRequestPermissionsListener; the package is spelled so).
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {
    void onAllPermissionOk(Permission[] allPermissions);

    void onPermissionDenied(Permission[] refusedPermissions);
}
