/*
 * Small device helpers: a permission check for this app's own package, the build serial, and the
 * fenvezo id held in memory.
 */
package ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class FileUtil {

    public static boolean hasPermission(Context context, String permission) {
        // Asks PackageManager about this package, so the check works without an Activity.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * The fenvezo id kept in memory by AdView.saveFenvezoId and AdUtil.syncFenvezoId.
     */
    public static String getCachedAppId(Context context) {
        return ConfigUtils.appId;
    }
}
