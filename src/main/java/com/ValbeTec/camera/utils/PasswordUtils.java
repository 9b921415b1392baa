/*
 * Judges a password weak if it is shorter than the given minimum, or if it is all digits or all
 * letters, at most one character over the minimum, and its characters step by 0 or 1 or its halves
 * repeat or mirror each other.
 */
package com.ValbeTec.camera.utils;

import java.util.regex.Pattern;

/**
 * @Desc : 密码验证工具类
 */
public class PasswordUtils {

    /**
     * 功能描述：是否为简单密码（长度不足，或较短的纯数字/纯字母密码且字符连续或前后重复）
     *
     * @param pwd       要判断的密码
     * @param maxLength 最小长度，短于此长度视为简单密码；长度达到maxLength + 2后不再视为简单密码
     * @return boolean
     */
    public static boolean isSimplePassword(String pwd, int maxLength) {
        // maxLength acts as the minimum length: with maxLength 6, "12345" is simple at once.
        if (null == pwd || pwd.length() < maxLength) {
            // 密码为空或者长度小于maxLength
            return true;
        } else {
            // 匹配纯数字或纯字母密码的正则表达式
            String regex = "^[\\d]+|[a-zA-Z]+$";
            Pattern pattern = Pattern.compile(regex);
            // matches() needs the whole string to fit one alternative, so only all-digit or
            // all-letter strings pass; "abc123" fails and is not simple.
            boolean matches = pattern.matcher(pwd).matches();

            if (!matches) {
                // 含有混合字符，不算简单密码
                return false;
            }

            char[] v = pwd.toCharArray();
            int length = v.length;
            // 要检查连续字符和前后规律性所允许的最大长度
            int maxLen2 = maxLength + 2;

            // Only lengths maxLength and maxLength + 1 reach the pattern checks: with maxLength 6,
            // "123456" is simple but "12345678" is not.
            if (length < maxLen2) {
                // 检查是否全部是连续字符
                if (isSequential(v)) {
                    return true;
                }
            }

            if (length < maxLen2) {
                // 检查前后规律性字符
                if (isSymmetric(v)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 功能描述：检查相邻字符是否都连续或相同
     *
     * @param v char[]
     * @return boolean
     */
    public static boolean isSequential(char[] v) {
        // 当前数与上一个数的差是否为1或者0，0允许是因为当前字符可能存在重复字符。
        boolean asc = true;
        // Zero- or one-character arrays skip the loop and count as sequential. "1233210" gives
        // differences 1,1,0,1,1,1 and is sequential.
        for (int i = 0, len = v.length - 1; i < len; ++i) {
            int num = Math.abs(v[i] - v[i + 1]);
            if (num != 1 && num != 0) {
                asc = false;
                break;
            } else {
                asc = true;
            }
        }

        return asc;
    }

    /**
     * 功能描述：检查是否为前后对称
     *
     * @param v char[]
     * @return boolean
     */
    public static boolean isSymmetric(char[] v) {
        // 前半部分每个字符须与后半部分对应位置或镜像位置的字符相同
        int l2 = v.length % 2 == 0 ? v.length : v.length - 1;
        // An odd length ignores the last character. "abcabc" passes by v[i] == v[i+3]; "abccba"
        // fails that at v[0] vs v[3] but matches the mirror v[5].
        int len = l2 / 2;
        for (int i = 0; i < len; i++) {
            if (v[i] != v[i + len]) {
                if (v[i] != v[len * 2 - i - 1]) {
                    return false;
                }
            }
        }

        return true;
    }
}
