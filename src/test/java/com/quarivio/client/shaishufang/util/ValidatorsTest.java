package com.quarivio.client.shaishufang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {

    @Test
    public void isbnCheckDigits() {
        assertTrue(RegularValidateUtils.isIsbn("9787115275790"));
        assertFalse(RegularValidateUtils.isIsbn("9787115275791"));
        assertFalse(RegularValidateUtils.isIsbn("6901234567892"));
        assertTrue(RegularValidateUtils.isIsbn("7115275793"));
        assertTrue(RegularValidateUtils.isIsbn("080442957X"));
        assertFalse(RegularValidateUtils.isIsbn("0804429578"));
        assertFalse(RegularValidateUtils.isIsbn("978711527579"));
    }

    @Test
    public void mobileAndEmail() {
        assertTrue(RegularValidateUtils.isMobile("13812345678"));
        assertFalse(RegularValidateUtils.isMobile("12812345678"));
        assertFalse(RegularValidateUtils.isMobile("1381234567"));
        assertTrue(RegularValidateUtils.isEmail("reader.one@books.example.com"));
        assertFalse(RegularValidateUtils.isEmail("reader@books"));
        assertEquals(2, SSFUtils.isMobileOrEmail("13812345678"));
        assertEquals(5, SSFUtils.isMobileOrEmail("reader@books.example"));
        assertEquals(-1, SSFUtils.isMobileOrEmail("reader"));
    }
}
