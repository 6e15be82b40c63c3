/*
 * Returns device ids for each slot from a static array that tests fill in; the context is ignored.
 */
package com.mediatek.telephony;

import android.content.Context;

/**
 * Test stand-in for MediaTek's dual-SIM telephony class, with only the members DeviceIdUtil
 * calls: each slot's device id, none until a test sets them.
 */
public class TelephonyManagerEx {
    public static String[] ids = new String[2];

    public TelephonyManagerEx(Context context) {
    }

    public String getDeviceId(int slot) {
        // slot must be 0 or 1, or the array access throws.
        return ids[slot];
    }
}
