package com.huawei.hms.stats;

/**
 * Resource class
 */
public final class R {
    private R() {
    }

    /**
     * String resource ids.
     */
    public static final class string {
        /**
         * Get the constant value of app name.
         */
        public static final int app_name = 2131820573;

        private string() {
        }
    }
}
