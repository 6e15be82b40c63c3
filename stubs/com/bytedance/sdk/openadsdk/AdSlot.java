// Stand-in for the Toutiao ad SDK (no ad service here): what a request asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /**
     * Only adCount is read here; the Toutiao SDK sends codeId and sizes too.
     */
    String codeId;
    int width;
    int height;
    int adCount = 1;
    boolean supportDeepLink;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
