/*
 * Two ids: a random UUID made once per process and kept in a static field, and an md5 over build
 * fields that stays the same across starts.
 */
package ad.util;

import android.os.Build;

import java.util.UUID;

public class IdUtils {
    private static String id;

    /**
     * An id made once per process.
     */
    public static synchronized String getId() {
        if (id == null) {
            // The UUID is never stored, so each new process gets a new one.
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    /**
     * A hash of the device's build fields: the same on every start of one device.
     */
    public static String getDeviceIdentifier() {
        // The fields are joined with no separator before hashing.
        return AdConfigUtil.md5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }
}
