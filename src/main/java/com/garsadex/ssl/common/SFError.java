package com.garsadex.ssl.common;

import java.util.Locale;

/**
 *
 * ErrorCode and error desc.
 *
 */

public class SFError {

    /**
     * Error format.
     */
    private static final String ERROR_FORMAT = "ErrorCode:%d, reason:%s";

    /**
     * Get error desc by error code.
     *
     * @param errorCode Error code.
     * @return Format error desc.
     */
    public static String getError(int errorCode) {
        // Example: getError(400) gives "ErrorCode:400, reason:" followed by the network
        // description; codes without a case give reason "UnKnown".
        return String.format(Locale.getDefault(), ERROR_FORMAT, errorCode,
                getErrorDesc(errorCode));
    }

    /**
     * Get error specific description by error code.
     *
     * @param errorCode Error code.
     * @return Error desc
     */
    private static String getErrorDesc(int errorCode) {
        switch (errorCode) {
            case ErrorCode.ERROR_PARAMS_NO_ADDRESS:
                return ErrorDesc.ERROR_PARAMS_NO_ADDRESS;

            case ErrorCode.ERROR_PARAMS_ADDR_OR_PORT:
                return ErrorDesc.ERROR_PARAMS_ADDR_OR_PORT;

            case ErrorCode.ERROR_NETWORK_CONNECT_FAIL:
                return ErrorDesc.ERROR_NETWORK_CONNECT_FAIL;

            default:
                return "UnKnown";
        }
    }

    /**
     * Error code defined in SFError.
     *
     */
    public static class ErrorCode {

        // No server address.
        public static final int ERROR_PARAMS_NO_ADDRESS = 300;

        // Address error.
        public static final int ERROR_PARAMS_ADDR_OR_PORT = 301;

        // Network connect fail.
        public static final int ERROR_NETWORK_CONNECT_FAIL = 400;

    }

    /**
     * Error description in fact.
     *
     */
    public static class ErrorDesc {

        // No server address.
        public static String ERROR_PARAMS_NO_ADDRESS;

        // Address error.
        public static String ERROR_PARAMS_ADDR_OR_PORT;

        // Network connect fail.
        public static String ERROR_NETWORK_CONNECT_FAIL;

        /**
         * Fills the static descriptions shared by the whole class, so an instance must be created
         * before getError returns real text; until then the fields are null.
         */
        public ErrorDesc() {
            // Only the exact China locale (zh_CN) selects CnValues; every other locale, other
            // Chinese ones included, uses EnValues.
            if (Locale.getDefault().equals(Locale.CHINA)) {
                CnValues.init();
            } else {
                EnValues.init();
            }
        }

    }

}
