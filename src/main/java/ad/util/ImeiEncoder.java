/*
 * Turns a device id into its md5 through AdConfigUtil, mapping blank ids to empty text.
 */
package ad.util;

public class ImeiEncoder {

    /**
     * The device id's md5, or "" for a blank id.
     */
    public static String encode(String deviceId) {
        // An id made only of white space counts as blank.
        if (deviceId == null || deviceId.trim().length() == 0) {
            return "";
        }
        return AdConfigUtil.md5(deviceId);
    }
}
