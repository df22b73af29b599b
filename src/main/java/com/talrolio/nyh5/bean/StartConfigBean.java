/*
 * Holds the decoded start-config reply: a success flag plus a data part with type and url, which
 * Gson fills through the private fields.
 */
package com.talrolio.nyh5.bean;

public class StartConfigBean {
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

}
