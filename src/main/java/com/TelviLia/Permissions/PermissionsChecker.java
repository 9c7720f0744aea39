/*
 * Checks whether runtime permissions are denied. Instance methods use the application context
 * captured in the constructor, while the static variants take a context on each call.
 */
package com.TelviLia.Permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.TelviLia.utils.Log;

public class PermissionsChecker {
    public final Context mContext;

    public PermissionsChecker(Context context) {
        // Holding the application context rather than the given one means the field never keeps an
        // activity alive.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    //Determine permission set
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission, so later ones are neither checked nor logged; with
        // no arguments the loop never runs and the result is false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    //Judging whether permission is lacking
    public final boolean lacksPermission(String permission) {
        // True means denied, so a granted permission yields false.
        boolean checkpermission = (ContextCompat.checkSelfPermission(mContext, permission)== PackageManager.PERMISSION_DENIED);

        Log.d("startup","lacksPermission  permission:"+permission +" checkresult:"+checkpermission);

        return checkpermission;
    }

// 判断权限集合
//Determine permission set
public static boolean lacksPermissions(Context ccc,String... permissions) {
    for (String permission : permissions) {
        if (lacksPermission1(permission,ccc)) {
            return true;
        }
    }
    return false;
}

    // 判断是否缺少权限
//Judging whether permission is lacking
    public static boolean lacksPermission1(String permission,Context mmcontext) {
        // Same check as lacksPermission but without logging, using the context passed in.
        boolean checkpermission = (ContextCompat.checkSelfPermission(mmcontext, permission)== PackageManager.PERMISSION_DENIED);

        return checkpermission;
    }


}
