// Stand-in for the TakePhoto library (com.jph.takephoto): Luban compression limits, members used by the app only.
package com.jph.takephoto.model;

public class LubanOptions {

    private int maxSize;
    private int maxHeight;
    private int maxWidth;

    private LubanOptions() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
