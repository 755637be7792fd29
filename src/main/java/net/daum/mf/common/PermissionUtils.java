/*
 * Permission checks shared by the libraries. hasPermission answers yes or no, and
 * checkMandatoryPermission only logs an error when a required permission is absent.
 */
package net.daum.mf.common;

import android.content.Context;
import android.content.pm.PackageManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PermissionUtils {

    private static final Log log = LogFactory.getLog(PermissionUtils.class);

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also answers yes when the process calling in over IPC holds
        // the permission, not only when this app does.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A missing mandatory permission is reported in the log; the caller goes on.
     */
    public static void checkMandatoryPermission(Context context, String permission) {
        if (!hasPermission(context, permission)) {
            log.error(permission + " is mandatory: declare it in AndroidManifest.xml.");
        }
    }
}
