// Stand-in for the Baidu ad SDK (no ad service here): native request parameters and their builder.
package com.baidu.mobad.feeds;

public class RequestParameters {

    int width;
    int height;
    int count = 1;

    public static class Builder {
        private final RequestParameters params = new RequestParameters();

        public Builder a(int width) {
            params.width = width;
            return this;
        }

        public Builder b(int height) {
            params.height = height;
            return this;
        }

        public Builder c(int count) {
            params.count = count;
            return this;
        }

        public RequestParameters a() {
            return params;
        }
    }
}
