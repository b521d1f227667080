// Stand-in for the TakePhoto library (com.jph.takephoto): compression settings, members used by the app only.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

public class CompressConfig {

    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;
    private boolean enableReserveRaw = true;
    private LubanOptions lubanOptions;

    private CompressConfig() {
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        CompressConfig config = new CompressConfig();
        config.lubanOptions = options;
        config.maxSize = options.getMaxSize();
        config.maxPixel = Math.max(options.getMaxWidth(), options.getMaxHeight());
        return config;
    }

    /** bytes */
    public int getMaxSize() {
        return maxSize;
    }

    /** longest side in pixels */
    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }

    public void enableReserveRaw(boolean enableReserveRaw) {
        this.enableReserveRaw = enableReserveRaw;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean enableReserveRaw) {
            config.enableReserveRaw = enableReserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
