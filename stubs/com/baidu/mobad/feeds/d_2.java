// Stand-in for the Baidu ad SDK (no ad service here): native request parameters and their builder.
package com.baidu.mobad.feeds;

public class d_2 {

    int width;
    int height;
    int count = 1;

    public static class a_2 {
        private final d_2 params = new d_2();

        public a_2 a(int width) {
            params.width = width;
            return this;
        }

        public a_2 b(int height) {
            params.height = height;
            return this;
        }

        public a_2 c(int count) {
            params.count = count;
            return this;
        }

        public d_2 a() {
            return params;
        }
    }
}
