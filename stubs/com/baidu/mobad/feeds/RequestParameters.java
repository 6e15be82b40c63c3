// Stand-in for the Baidu ad SDK (no ad service here): native request parameters under their plain name.
package com.baidu.mobad.feeds;

public class RequestParameters extends d_2 {

    public static class Builder {
        private final RequestParameters params = new RequestParameters();

        public Builder c(int count) {
            params.count = count;
            return this;
        }

        public RequestParameters a() {
            return params;
        }
    }
}
