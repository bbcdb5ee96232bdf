package com.cytaza.util;

import java.util.HashMap;
import java.util.Map;

public class QueryStrings {

    /**
     * Joins the params as name=value pairs with '&', leaving both sides as given.
     */
    public static String build(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=').append(param.getValue());
        }
        return query.toString();
    }
}
