// Stand-in for the Sogou ad SDK (no ad service here): one slot of a request.
package com.sogou.feedads.data.entity.request;

import java.util.ArrayList;
import java.util.List;

public class Muti {

    String pid;
    String mid;
    final List<int[]> templates = new ArrayList<>();

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void addAdTemplate(int templateId, int width, int height) {
        templates.add(new int[]{templateId, width, height});
    }
}
