// Stand-in for SoulPermission's listener of a single-permission request
// (com.qw.soul.permission.callbcak.CheckRequestPermissionListener).
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionListener {
    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
