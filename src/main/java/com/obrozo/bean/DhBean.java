/*
 * Read-only holder of a conversion reply: a message plus the new coin and diamond balances, with
 * the diamond balance kept as an untyped Object that readers must convert.
 */
package com.obrozo.bean;

/** The answer of /Api/UserConvert: the balances after the conversion. */
public class DhBean {
    private String msg;
    private Data data;

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int ttCoin;
        private Object ttDiamond;

        public int getTtCoin() {
            return ttCoin;
        }

        public Object getTtDiamond() {
            return ttDiamond;
        }
    }
}
