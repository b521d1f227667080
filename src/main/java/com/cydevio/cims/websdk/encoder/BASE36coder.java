package com.cydevio.cims.websdk.encoder;

public class BASE36coder {
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public String decimalToBase36(int dec) throws Exception {
        //convert to unsigned number
        long val = dec & 0xFFFFFFFFL;

        StringBuffer ret = new StringBuffer();

        // Digits are produced least significant first, hence the reverse. The do-while makes 0
        // encode as "0". Only the first 36 characters of DIGITS are reachable.
        do {
            long mod = val % 36;
            ret = ret.append(DIGITS.charAt((int) mod));
            val = val / 36;
        }while(val != 0) ;

        return ret.reverse().toString();
    }

    public String decimalToBase36(long dec) throws Exception {
        //read as an unsigned number: halving first keeps the top bit out of the signed division
        long val = dec;

        StringBuffer ret = new StringBuffer();

        do {
            long mod = (((val >>> 1) % 18) << 1) | (val & 1);
            ret = ret.append(DIGITS.charAt((int) mod));
            val = (val >>> 1) / 18;
        }while(val != 0) ;

        return ret.reverse().toString();
    }

    /**
     * Decodes through positions in DIGITS, so a character not in DIGITS contributes -1. Returns -1
     * as soon as the running value leaves the int range or turns negative.
     */
    public int base36ToDecimal(String s) throws Exception {
        long dec = 0;

        for (int i=0;i<s.length();i++) {

            if ( i == s.length()-1) {
                dec = dec * 36 + DIGITS.indexOf(s.substring(s.length()-1 ));
            } else {
                dec = dec * 36 + DIGITS.indexOf(s.substring(i,i+1 ));
            }

            if (dec > Integer.MAX_VALUE || dec < 0) {
                return -1;
            }
        }
        return (int) dec;
    }
}
