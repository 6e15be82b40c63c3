// Stand-in for the GDT ad SDK (no ad service here): where a landing page opens.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
