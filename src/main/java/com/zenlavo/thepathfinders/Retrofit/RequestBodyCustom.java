/*
 * Wraps a list of key/value pairs and renders them as one readable line of text.
 */
package com.zenlavo.thepathfinders.Retrofit;

import java.util.List;

public class RequestBodyCustom {
    private List<RequestInfo> requestInfo;

    public RequestBodyCustom(List<RequestInfo> requestInfo) {
        this.requestInfo = requestInfo;
    }

    /**
     * Joins the pairs as key=value, so the pairs (a,1),(b,2) give "a=1, b=2". An empty list gives
     * "", and a null list throws on the loop.
     */
    public String toStringNew() {
        StringBuilder text = new StringBuilder();
        for (RequestInfo info : requestInfo) {
            // A separator goes before every pair but the first, so the text never starts or ends
            // with a comma.
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(info.key).append("=").append(info.value);
        }
        return text.toString();
    }

    public static class RequestInfo {
        private String key;
        private String value;

        public RequestInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
