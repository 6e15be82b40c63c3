// Stand-in for the QuTouTiao ad SDK (no ad service here): an ad's content, placed by a test or the example.
package com.iclicash.advlib.core;

import java.util.ArrayList;
import java.util.List;

public class ICliBundle {

    /**
     * The hand-off: a request delivers the first of these ads; empty means no ad.
     */
    public static final List<ICliBundle> placed = new ArrayList<>();

    public String onClickURL;
    public String lastError;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;
}
