/*
 * Data holder for account operations; AccountInfoBean carries one account's key, id and nickname
 * as public fields.
 */
package com.dzbook.bean;

/**
 * 账号操作信息
 */
public class AccountOperateBeanInfo {

    /**
     * 一个账号: key carries the account type code, id is empty while the account is unbound.
     */
    public static class AccountInfoBean {
        /**
         * AccountTypeUtils.getType turns this key into a numeric type.
         */
        public String key;
        public String id;
        public String nickname;
    }
}
