// Stand-in for the Baidu ad SDK (no ad service here): why a native load failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
