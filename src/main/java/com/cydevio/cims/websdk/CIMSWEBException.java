/*
 * Checked exception the verification methods throw when a signed response fails its checks.
 */
package com.cydevio.cims.websdk;

public class CIMSWEBException extends Exception {
    public CIMSWEBException(String s) {
        super(s);
    }
}
