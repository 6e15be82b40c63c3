// Stand-in for the GDT ad SDK (no ad service here): the data bound to a template ad view.
package com.qq.e.comm.pi;

public interface AdData {
    String getProperty(String key);

    int getAdPatternType();

    String getTitle();
}
