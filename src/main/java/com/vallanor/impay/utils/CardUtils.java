/*
 * Checks bank card numbers by length, and for 16-digit numbers also by the Luhn checksum.
 */
package com.vallanor.impay.utils;

import android.text.TextUtils;

/**
 * 校验工具类
 */
public class CardUtils {
    /**
     * 根据Luhm算法校验信用卡卡号的合法性。
     *
     * @param creditCardNumber 银行卡号
     * @return boolean 符合规则：true, 不符合规则：false
     */
    public static boolean isCreditByLuhn(String creditCardNumber) {
        if (TextUtils.isEmpty(creditCardNumber)) {
            return false;
        }


        // Null or empty input is rejected above; every other value goes through the length rules.
        return checkByLength(creditCardNumber);
    }

    private static boolean checkByLength(String cardId) {
        // 过滤掉所有空格<可能没有>
        cardId = cardId.replace(" ", "");
        // Length is counted after removing spaces. Lengths of 0, 1 to 14, or above 16 fail, 15
        // passes without any digit check, and only 16 reaches the Luhn test.
        int nNum = cardId.length();
        boolean result = false;

        if (1 <= nNum && nNum <= 14) {
            // 14位卡号以内的卡，全部认为不合法
            result = false;
        } else if (nNum == 16) {
            // 16位 --> 校验luhn
            result = checkByLuhn(cardId);
        } else if (nNum == 15) {
            // 15位卡号认为合法
            result = true;
        }

        return result;
    }

    private static boolean checkByLuhn(String cardNumber) {
        int result = 0;
        int evenSum = 0; // 偶数位数字和
        int oddSum = 0; // 奇数位数字和
        cardNumber = cardNumber.replace(" ", "");
        int len = cardNumber.length();
        int[] cardNumberArr = new int[len];

        for (int i = 0; i < cardNumber.length(); i++) {
            // Digits are stored in reverse, so index 0 is the check digit. A non-digit character
            // makes the number invalid.
            try {
                cardNumberArr[i] = Integer.parseInt(cardNumber.substring(len - i - 1, len - i));
            } catch (NumberFormatException e) {
                return false;
            }
        }

        // Walks digit pairs starting at the check digit. Even indexes are added as they are, and
        // odd indexes are doubled, with 9 subtracted when the double exceeds 9 (7 becomes 14, then
        // 5). For 4111111111111111 the sums are 8 and 22, giving 30, so it passes.
        for (int i = 0; i < len / 2; i++) {
            oddSum += cardNumberArr[i * 2]; // 奇数和
            if (cardNumberArr[i * 2 + 1] * 2 > 9) {
                cardNumberArr[i * 2 + 1] = cardNumberArr[i * 2 + 1] * 2 - 9; // 偶数乘以2各位之和
            } else {
                cardNumberArr[i * 2 + 1] *= 2;
            }
            evenSum += cardNumberArr[i * 2 + 1]; // 偶数各位之和
        }

        int luhmSum = evenSum + oddSum;// luhm和
        if (luhmSum % 10 == 0) {// 验证方法：Luhm和应该为10的倍数
            result = 1;
        }
        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }

}
