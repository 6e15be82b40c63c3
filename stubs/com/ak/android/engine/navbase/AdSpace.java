// Stand-in for the 360 ad SDK (no ad service here): the ad space a load asks for.
package com.ak.android.engine.navbase;

public class AdSpace {

    final String adSpaceId;
    int adNum = 1;

    public AdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }
}
