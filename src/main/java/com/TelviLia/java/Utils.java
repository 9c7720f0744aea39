/*
 * Reports whether a given service class is running under this app's own uid. isServiceRunning
 * lists running services and returns true on the first one whose uid and class name both match.
 * getUid finds the current process's uid by matching its pid in the running-process list, and
 * returns -1 when it cannot.
 */
package com.TelviLia.java;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

    /**
     * Returns false for a null context, a missing manager, or an empty list. If getUid gives -1,
     * no listed service can match, so the result is false.
     */
    public static boolean isServiceRunning(Context context, Class<?> classType) {
        if (context == null) return false;

        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for as many services as the system will report, so no match
            // is lost to a size cap.
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList != null && !serviceList.isEmpty()) {
                for (ActivityManager.RunningServiceInfo info : serviceList) {
                    if (getUid(context) == info.uid) {
                        // Matches on the fully qualified class name, so a service with the same
                        // simple name in another package does not count.
                        if (classType.getName().equals(info.service.getClassName())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns -1 when context is null, when the manager or process list is unavailable, or when no
     * listed process has this pid. Otherwise it returns that process's uid.
     */
    public static int getUid(Context context) {
        if (context == null) return -1;

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppInfoList = activityManager.getRunningAppProcesses();
            if (runningAppInfoList != null && !runningAppInfoList.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo info : runningAppInfoList) {
                    if (info.pid == pid) {
                        return info.uid;
                    }
                }
            }
        }
        return -1;
    }
}
