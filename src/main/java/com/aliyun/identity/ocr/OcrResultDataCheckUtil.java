/*
 * Regex constants describe the name, ID and passport formats accepted for OCR-read fields, and the
 * two methods check values against them. isMatch fails null or empty input before running a
 * pattern, while validateCheckNumber checks the 18-character ID layout first and then its weighted
 * checksum.
 */
package com.aliyun.identity.ocr;

import java.util.regex.Pattern;

public class OcrResultDataCheckUtil {
    //中文姓名
    public static final String NAME_CN_REGEX = "^[\\u4e00-\\u9fa5·]{2,20}$";
    //英文姓名
    public static final String NAME_EN_REGEX = "^[A-Za-z,\\s]{2,50}$";
    //中文姓
    public static final String SUR_NAME_CN_REGEX = "^[\\u4e00-\\u9fa5]{1,20}$";
    //英文姓
    public static final String SUR_NAME_EN_REGEX = "^[A-Za-z]{1,50}$";
    //中文首名
    public static final String GIVE_NAME_CN_REGEX = "[\\u4e00-\\u9fa5]{1,20}$";
    //英文首名
    public static final String GIVE_NAME_EN_REGEX = "^[A-Za-z\\s]{1,50}$";
    //台湾身份证（8位数字）
    public static final String TAIWAN_ID_NUMBER_REGEX  = "^[0-9]{8}$";
    //香港身份证（首字母+6数字+括号+1数字或字母+括号）
    public static final String HONG_KONG_ID_NUMBER_REGEX = "^[A-Z]{1,2}[0-9]{6}\\([0-9A-Z]\\)$";
    //香港出入境通行证（C开头）
    public static final String HONG_KONG_EXIT_ENTRY_ID_NUMBER_REGEX = "^C[0-9]{8}|C[A-HJ-NP-Za-z][0-9]{7}$";
    //香港、澳门身份证（H/M+8数字）
    public static final String HONG_KONG_AND_MACAO_ID_NUMBER_REGEX = "^[HM][0-9]{8}$";
    //澳门身份证（1/5/7+6数字+括号+1数字+括号 或 1/5/7+7位数字）
    public static final String MACAO_ID_NUMBER_REGEX = "^[157]([0-9]{6}\\([0-9]\\)|[0-9]{7})$";
    //所有国家地区护照号（8~9位字母或数字）
    public static final String ALL_COUNTRIES_PASSPORT_REGEX = "^[A-Za-z0-9]{8,9}$";

    /**
     * 正则校验
     * @param regex 正则
     * @param value 需要检测的值
     * @return 是否匹配
     */
    public static boolean isMatch(String regex, String value) {
        // Null or empty values return false without running the regex.
        if (value != null) {
            if (value.length() > 0) {
                // Pattern.matches compiles the regex on every call and must match the whole value,
                // not a substring.
                return Pattern.matches(regex, value);
            }
        }
        return  false;
    }

    /**
     * 身份证号最后一位校验
     * @return 格式正确且校验位正确时返回 true
     */
    public static boolean validateCheckNumber(String idCardId){
        //判断是否为18位身份证号格式
        String regex = "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}([0-9Xx])$";
        // A null idCardId throws here; once the regex passes there are 17 digits then a digit, X
        // or x, so the parsing below cannot fail.
        if (!idCardId.matches(regex)){
            return false;
        }
        //校验位系数
        int[] factor = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        //身份证前17位与系数的乘积之和
        int sum = 0;
        char[] code = idCardId.toCharArray();
        for (int i = 0; i < 17; i++){
            // Each of the first 17 digits is multiplied by its weight; for example, a 3 at index 0
            // adds 21.
            sum = sum + (Integer.parseInt(code[i] + "")) * factor[i];
        }
        //加上校验位（X 记为 10）
        if (code[17] == 'X' ||code[17] == 'x'){
            sum = sum + 10;
        }else {
            // The ID is valid when the weighted sum plus the check value leaves remainder 1 mod
            // 11: a weighted sum of 189 needs X, since 199 % 11 = 1.
            sum = sum + Integer.parseInt(code[17] + "");
        }
        //判断是否符合要求
        return sum % 11 == 1;
    }

}
