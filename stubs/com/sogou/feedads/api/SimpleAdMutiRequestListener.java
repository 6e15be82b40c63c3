// Stand-in for the Sogou ad SDK (no ad service here): what a request reports.
package com.sogou.feedads.api;

import java.util.List;

public interface SimpleAdMutiRequestListener {
    void onComplete(List<AdData> list);

    void onFail(Exception e);
}
