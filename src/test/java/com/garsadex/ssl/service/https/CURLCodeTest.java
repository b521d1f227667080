/*
 * Checks CURLCode's number mapping and its localized descriptions. Because the description
 * language is fixed when the class initializes, descIn loads a separate copy of the class per
 * locale and calls it through reflection.
 */
package com.garsadex.ssl.service.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

/** CURLCode texts in both languages (the language is fixed when the class loads). */
public class CURLCodeTest {

    /** getCodeDesc(code) from a fresh copy of CURLCode loaded under the given locale. */
    private static String descIn(Locale locale, int code) throws Exception {
        Locale saved = Locale.getDefault();
        URL classes = CURLCode.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent keeps the application class loader out, so CURLCode is loaded and
        // initialized again from its own classes location instead of reusing the copy already
        // loaded.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes}, null)) {
            Locale.setDefault(locale);
            // Initializing here, after setDefault, is what makes the new copy pick up the
            // requested locale; the result is read by reflection because that copy is a different
            // type from CURLCode in this test.
            Class<?> fresh = Class.forName(CURLCode.class.getName(), true, loader);
            return (String) fresh.getMethod("getCodeDesc", int.class).invoke(null, code);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void describesCodesInBothLanguages() throws Exception {
        // valueOf keeps the number 56, which the English description reports as an unknown error.
        assertEquals(56, CURLCode.valueOf(56).intValue());
        assertEquals(CURLCode.CURLE_COULDNT_CONNECT, CURLCode.valueOf(7));

        String english = descIn(Locale.US, 56);
        String chinese = descIn(Locale.CHINA, 56);
        assertTrue(english, english.startsWith("Unknown error") && english.contains(":56"));
        assertTrue(chinese, chinese.contains(":56") && !chinese.equals(english));
        assertTrue(chinese, chinese.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN));
    }
}
