/*
 * Maps an account key to its numeric account type.
 */
package com.dzbook.utils;

/**
 * 账号类型: 1 WeChat, 2 QQ, 3 Weibo, 5 or 11 phone, 10 Huawei.
 */
public class AccountTypeUtils {

    /**
     * The key holds the type code as text; any other key gives -1.
     */
    public static int getType(String key) {
        try {
            // trim accepts padded keys, so " 2 " gives 2; a null key throws NullPointerException,
            // which the catch turns into -1.
            return Integer.parseInt(key.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
