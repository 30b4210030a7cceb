/*
 * Checks CodeCheck's three static checks: the name pattern, the return code of the ID-number
 * check, and the age and sex taken from an ID number.
 */
package com.bravavel.shiming;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CodeCheckTest {

    /**
     * Read once, when the class loads; the expected ages are this year minus the birth year, with
     * no month or day.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void namesAreTwoToTwentyChineseCharacters() {
        assertTrue(CodeCheck.matchRegular("陈明"));
        assertFalse(CodeCheck.matchRegular("陈"));
        assertFalse(CodeCheck.matchRegular("Chen Ming"));
        assertFalse(CodeCheck.matchRegular(null));
    }

    @Test
    public void idNumbersGetTheCodeOfTheirFirstFault() {
        // 200 passes; 101 wrong length, 102 a non-digit, 103 an impossible date (30 February), 104
        // a wrong last check digit.
        assertEquals(200, CodeCheck.IDCardCheck("110101199003071233"));
        assertEquals(101, CodeCheck.IDCardCheck("11010119900307123"));
        assertEquals(102, CodeCheck.IDCardCheck("1101011990030712a3"));
        assertEquals(103, CodeCheck.IDCardCheck("110101199002301233"));
        assertEquals(104, CodeCheck.IDCardCheck("110101199003071234"));
    }

    @Test
    public void ageAndSexComeFromTheBirthYearAndTheSexDigit() {
        // sex: 1 for an odd digit, 2 for an even one
        assertArrayEquals(new int[]{YEAR - 1990, 1}, CodeCheck.getAgeAndSexById("110101199003071233"));
        // In 18-digit numbers the sex digit is the 17th: '3' gives 1, '2' gives 2.
        assertArrayEquals(new int[]{YEAR - 2014, 2}, CodeCheck.getAgeAndSexById("320105201406150029"));
        // 15-digit numbers carry a two-digit year read as 19xx (71 gives 1971) and their last
        // digit is the sex digit: 2 gives 2, and 5 gives 1 on the next line.
        assertArrayEquals(new int[]{YEAR - 1971, 2}, CodeCheck.getAgeAndSexById("110105710923012"));
        assertArrayEquals(new int[]{YEAR - 1985, 1}, CodeCheck.getAgeAndSexById("330102850512005"));
    }
}
