package com.zalrinex.firstart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Fixes StringUtil's phone check (exactly 11 digits, the first being 1), its image name as the
 * text after the last slash or the whole string if there is none, and which strings isNull treats
 * as null.
 */
public class StringUtilTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtil.isPhoneNumberValid("13812345678"));
        assertFalse(StringUtil.isPhoneNumberValid("1381234567"));
        assertFalse(StringUtil.isPhoneNumberValid("138123456789"));
        assertFalse(StringUtil.isPhoneNumberValid("23812345678"));
        assertFalse(StringUtil.isPhoneNumberValid("1381234567a"));
        assertFalse(StringUtil.isPhoneNumberValid(""));
    }

    @Test
    public void imageNameIsTextAfterLastSlash() {
        assertEquals("run.png", StringUtil.splitImageName("bin/storage/run.png"));
        assertEquals("a.jpg", StringUtil.splitImageName("http://images.example/OneArt/upload/a.jpg"));
        assertEquals("a.jpg", StringUtil.splitImageName("a.jpg"));
    }

    @Test
    public void nullEmptyBlankAndJsonNullAreNull() {
        assertTrue(StringUtil.isNull(null));
        // Whitespace-only text and the literal word null count as null too.
        assertTrue(StringUtil.isNull(" "));
        assertTrue(StringUtil.isNull("null"));
        assertFalse(StringUtil.isNull("a"));
    }
}
