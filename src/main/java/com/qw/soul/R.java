package com.qw.soul;

/**
 * Resource class
 *
 */

public final class R {


    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int permission_calender = 2131820823;
        public static final int permission_call = 2131820824;
        public static final int permission_camera = 2131820825;
        public static final int permission_contact = 2131820826;
        public static final int permission_jump_failed = 2131820830;
        public static final int permission_location = 2131820831;
        public static final int permission_microphone = 2131820832;
        public static final int permission_phone_status = 2131820833;
        public static final int permission_sensor = 2131820835;
        public static final int permission_sms = 2131820836;
        public static final int permission_storage = 2131820837;
        public static final int permission_undefined = 2131820838;

    }
}
