/*
 * Tests OcrResultDataCheckUtil's field patterns and its check of the last character of
 * 18-character mainland ID numbers, plus OcrResultNetTipsConstant's labels; Robolectric supplies
 * the application context.
 */
package com.aliyun.identity.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrResultChecksTest {

    /**
     * Each pattern must accept the good value and reject the bad one; the pattern and the value go
     * into the failure message.
     */
    private static void rule(String regex, String good, String bad) {
        assertTrue(regex + " " + good, OcrResultDataCheckUtil.isMatch(regex, good));
        assertFalse(regex + " " + bad, OcrResultDataCheckUtil.isMatch(regex, bad));
    }

    @Test
    public void eachRuleTakesAGoodValueAndRefusesABadOne() {
        rule(OcrResultDataCheckUtil.NAME_CN_REGEX, "张三·李", "张");
        rule(OcrResultDataCheckUtil.NAME_EN_REGEX, "SMITH, JOHN", "J0hn");
        rule(OcrResultDataCheckUtil.SUR_NAME_CN_REGEX, "欧阳", "Li");
        rule(OcrResultDataCheckUtil.SUR_NAME_EN_REGEX, "Smith", "Smith Jr");
        rule(OcrResultDataCheckUtil.GIVE_NAME_CN_REGEX, "小明", "Ming");
        rule(OcrResultDataCheckUtil.GIVE_NAME_EN_REGEX, "John Paul", "John-Paul");
        rule(OcrResultDataCheckUtil.TAIWAN_ID_NUMBER_REGEX, "12345678", "1234567");
        rule(OcrResultDataCheckUtil.HONG_KONG_ID_NUMBER_REGEX, "AB123456(7)", "A1234567");
        rule(OcrResultDataCheckUtil.HONG_KONG_EXIT_ENTRY_ID_NUMBER_REGEX, "C12345678", "D12345678");
        rule(OcrResultDataCheckUtil.HONG_KONG_AND_MACAO_ID_NUMBER_REGEX, "H12345678", "K12345678");
        rule(OcrResultDataCheckUtil.MACAO_ID_NUMBER_REGEX, "1234567(8)", "2234567");
        rule(OcrResultDataCheckUtil.ALL_COUNTRIES_PASSPORT_REGEX, "E12345678", "E1234");
        assertFalse(OcrResultDataCheckUtil.isMatch(OcrResultDataCheckUtil.TAIWAN_ID_NUMBER_REGEX, null));
        // Even a pattern that matches anything refuses the empty string, so isMatch refuses empty
        // input whatever the pattern.
        assertFalse(OcrResultDataCheckUtil.isMatch(".*", ""));
    }

    @Test
    public void checkDigitOfMainlandIdNumbers() {
        // Under the weighted mod-11 check, the first 17 digits here weigh 184, and 184 mod 11 is
        // 8, which maps to check character 4; a last digit of 5 therefore fails.
        assertTrue(OcrResultDataCheckUtil.validateCheckNumber("440301199001011234"));
        assertFalse(OcrResultDataCheckUtil.validateCheckNumber("440301199001011235"));
        // A remainder of 2 maps to X, which is accepted in either case; a 17-character number is
        // refused.
        assertTrue(OcrResultDataCheckUtil.validateCheckNumber("11010519491231002X"));
        assertTrue(OcrResultDataCheckUtil.validateCheckNumber("11010519491231002x"));
        assertFalse(OcrResultDataCheckUtil.validateCheckNumber("110105194912310021"));
        assertFalse(OcrResultDataCheckUtil.validateCheckNumber("44030119900101123"));
    }

    @Test
    public void onlyTheNameKeyHasALabel() {
        // Only the name key has a label here; any other key, such as idNumber, gives null.
        assertEquals("Name", OcrResultNetTipsConstant.getName(RuntimeEnvironment.getApplication(), "name"));
        assertNull(OcrResultNetTipsConstant.getName(RuntimeEnvironment.getApplication(), "idNumber"));
    }
}
