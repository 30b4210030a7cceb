/*
 * Static checks for names written in Chinese characters and for 18-digit ID numbers, plus a helper
 * that derives a rough age and a sex code from a 15- or 18-digit ID. The three methods keep no
 * state and do not call each other. IDCardCheck reports the first failing step as a numeric code,
 * and getAgeAndSexById catches every exception and returns a two-element array.
 */
package com.bravavel.shiming;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeCheck {

    private static String regexIsHanZi = "^[\u4E00-\u9FA5\uf900-\ufa2d·s]{2,20}$"; //汉字正则表达式

    /**
     * 汉字正则匹配
     */
    public static boolean matchRegular(String line) {
        if (line == null) {
            return false;
        }
        return Pattern.compile(regexIsHanZi).matcher(line).matches();
    }


    /**
     * 身份证校验
     */
    public static int IDCardCheck(String line) {

        // Return codes are 101 for null or wrong length, 102 for bad characters, 103 for an
        // invalid birth date, 104 for a wrong check character and 200 for valid. Checks run in
        // that order and stop at the first failure.
        if (line == null || line.length() != 18) {  //格式校验
            return 101;
        }

        line = line.toLowerCase();
        int count = 0;
        // Counts leading digits among the first 17 and stops at the first non-digit, so count
        // reaches 17 only when all 17 are digits.
        for (int i = 0; i < 17; i++) {
            if (line.charAt(i) >= '0' && line.charAt(i) <= '9') {
                count++;
            } else {
                break;
            }
        }

        if (count > 16 && (line.charAt(17) >= '0' && line.charAt(17) <= '9' || line.charAt(17) >= 'a' && line.charAt(17) <= 'z')) {
        } else {
            return 102;
        }

        //判断日期
        String dataStr = line.substring(6, 14);
        // Characters 6 to 13 hold the birth date. Formatting the parsed date back and comparing
        // rejects dates the lenient parser would roll over, such as 19990230 becoming 19990302.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = sdf.parse(dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdf.format(date).equals(dataStr)) {
        } else {
            return 103;
        }

        //验证最后一位校验规则
        int s = 0;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        for (int i = 0; i < 17; i++) {
            int a = Integer.valueOf(line.substring(i, i + 1));
            s += weights[i] * a;
        }
        s = s % 11; //根据模对应的校验码
        // The weighted sum's remainder modulo 11 indexes the check table. A remainder of 0 expects
        // '1' and a remainder of 2 expects 'x', which is why the input was lowercased.
        if (line.charAt(17) == "10x98765432".charAt(s)) {
        } else {
            return 104;
        }

        return 200;
    }


    /**
     * 根据身份证号码获取年龄和性别
     */
    public static int[] getAgeAndSexById(String id) {
        int sex = 0;
        int age = 0;
        try {
            if (id == null || id.length() <= 0) {
                return new int[]{age, sex};
            }
            int verifyYear = ((new GregorianCalendar(TimeZone.getDefault())).get(Calendar.YEAR));
            String regex = "^\\d{15}$|^\\d{17}[\\dxX]$";
            if (id.matches(regex)) {
                if (id.length() == 18) {
                    regex = "\\d{6}(\\d{4})\\d{6}(\\d{1})[\\dxX]{1}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(id);
                    boolean result = matcher.matches();
                    if (result) {//字符串能检测到出生年份和性别 借助正则，通过IDNumber 获取出生年份和性别
                        int num = (Integer.parseInt(matcher.group(1)));
                        age = verifyYear - num;
                        sex = (Integer.parseInt((matcher.group(2)))) % 2;
                    }
                } else if (id.length() == 15) {
                    regex = "\\d{6}(\\d{2})\\d{6}(\\d{1})";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(id);
                    boolean result = matcher.matches();
                    if (result) {
                        // Two-digit years go into the 2000s and are pulled back a century when
                        // past 2020, so 85 gives 2085 and then 1985, while 15 stays 2015.
                        int num = Integer.parseInt(matcher.group(1)) + 2000;
                        if (num > 2020) {
                            num -= 100;
                        }
                        age = verifyYear - num;
                        sex = Integer.parseInt(matcher.group(2)) % 2;
                    }
                }
            }
            // An even sex digit is reported as 2, so the result is 1 for odd and 2 for even. Input
            // that fails the format regex also ends as 2, and only empty input or an exception
            // leaves 0.
            if (sex == 0) {
                sex = 2;
            }
        } catch (Exception e) {
            sex = 0;
        }
        return new int[]{age, sex};
    }
}
