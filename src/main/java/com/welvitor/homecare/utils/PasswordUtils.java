/*
 * Checks password strength with static, stateless methods. isValidPassword enforces length and a
 * mix of character classes with one regex. isSimplePassword flags passwords that are short, all
 * digits or all letters, sequential or symmetric, using isSequential and isSymmetric.
 * isSamePassword tests whether one string appears in another, forwards or reversed.
 */
package com.welvitor.homecare.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtils {

    // 是否连续
    public static boolean isSequential(char[] passwordChars) {
        // Every pair of neighbouring chars must differ by 0 or 1 in either direction; "12344321"
        // and "11223344" pass, and "1357" fails at the first pair. Arrays of length 0 or 1 return
        // true.
        boolean result = true;
        for (int i = 0; i < passwordChars.length - 1; i++) {
            int abs = Math.abs(passwordChars[i] - passwordChars[i + 1]);
            if (abs != 1 && abs != 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    // 是否对称
    public static boolean isSymmetric(char[] passwordChars) {
        boolean result = true;
        int length;
        if (passwordChars.length % 2 == 0) {
            length = passwordChars.length;
        } else {
            // 为基数，最后一个不比较
            length = passwordChars.length - 1;
        }
        int centerLine = length / 2;

        // A position fails only if its char differs from both the same position in the second half
        // and its mirror. For "12344321" (centerLine 4), i=0 compares '1' with '4' and with the
        // mirror '1', so it passes.
        for (int i = 0; i < centerLine; i++) {
            if (passwordChars[i] != passwordChars[centerLine + i]
                    && passwordChars[i] != passwordChars[centerLine * 2 - i - 1]) {
                result = false;
                break;
            }
        }
        return result;
    }

    // 是否相同
    // 正向或反向包含都判定为相同密码
    public static boolean isSamePassword(String shortPart, String wholePart) {
        // An empty or null shortPart is never a match; wholePart must not be null.
        if (TextUtils.isEmpty(shortPart)) {
            return false;
        }
        if (wholePart.contains(shortPart)) {
            return true;
        }
        // Example: "abc" reversed is "cba", so it is found inside "xcbay".
        String shortReverse = TextUtils.getReverse(shortPart, 0, shortPart.length()).toString();
        return wholePart.contains(shortReverse);
    }


    /**
     * 密码复杂度 8~63位
     * 英文大小写、数字、符号
     * 至少包含四组中的三组
     */
    public static boolean isValidPassword(String passwordString) {

        // Each lookahead rejects a password built from only one or two of the four classes (upper
        // case, lower case, digits, symbols or underscore), so at least three classes are
        // required, with 8 to 63 characters in all.
        String regex = "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\W_]+$)(?![a-z0-9]+$)(?![a-z\\W_]+$)(?![0-9\\W_]+$)[a-zA-Z0-9\\W_]{8,63}$";
        return Pattern.matches(regex, passwordString);
    }

    /**
     * 密码复杂度简单的密码区间定义为：
     * 1.  简单组合
     * 密码位数小于最小长度
     * 全数字
     * 全字母
     * 2. 以下数字组合，主要参考对称
     * 12345678、87654321、11223344、44332211、12344321，其他按照此规律测试
     * 22222222、33333333，类似重复的进行处理。
     */
    public static boolean isSimplePassword(String password, int minimumPasswordLength) {
        // 位数小于最小长度
        if (password == null || password.length() < minimumPasswordLength) {
            return true;
        }

        // 全数字
        // 全字母
        String regex = "^[\\d]+|[a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        // matches() requires the whole input to match one alternative, so this is true only for
        // all digits or all letters, whatever the anchors.
        boolean isMatch = matcher.matches();
        if (isMatch) {
            return true;
        }

        char[] passwordChars = password.toCharArray();

        // 连续
        if (isSequential(passwordChars)) {
            return true;
        }

        // 对称
        if (isSymmetric(passwordChars)) {
            return true;
        }

        return false;

    }
}
