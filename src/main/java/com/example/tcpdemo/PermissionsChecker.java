/*
 * Reports whether the app lacks any of the given permissions by asking the PackageManager about
 * this package.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查器
 */


public class PermissionsChecker {

    PackageManager pm = null;
    //上下文
    private final Context mContext;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
        pm = mContext.getPackageManager();  //持有权限管理器
    }

    // 判断是否缺少其中任一权限
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            // Returns true at the first denied permission; an empty argument list returns false.
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少该权限
    private boolean lacksPermission(String permission) {
        return PackageManager.PERMISSION_DENIED == pm.checkPermission(permission, mContext.getPackageName());
    }
}
