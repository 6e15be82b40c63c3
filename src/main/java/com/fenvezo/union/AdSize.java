/*
 * getValue returns the fixed number given to each constant, not its ordinal: Banner is 1, and no
 * constant takes 4.
 */
package com.fenvezo.union;

/**
 * The ad formats an AdView can host; the value selects the format.
 */
public enum AdSize {
    Banner(1),
    NativeSplash(2),
    InterstitialAd(3),
    FloatAd(5),
    VideoAd(6),
    NativeBanner(7),
    NativeInterstial(8),
    SplashAd(9);

    private final int value;

    AdSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
