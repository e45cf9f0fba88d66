/*
 * Parses an authorization result map. It keeps the resultStatus entry and splits the result string
 * on "&" to pick out the auth_code and result_code values. A null map or a null result leaves the
 * fields it has not reached null.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.Map;

/**
 * 描述：支付宝授权结果，result形如 success=true&auth_code=xxx&result_code=200&user_id=xxx
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Pairs other than auth_code and result_code are ignored, and if a key repeats, the later
        // value wins.
        for (String value : result.split("&")) {
            if (value.startsWith("auth_code=")) {
                authCode = removeBrackets(value.substring("auth_code=".length()), removeBrackets);
            } else if (value.startsWith("result_code=")) {
                resultCode = removeBrackets(value.substring("result_code=".length()), removeBrackets);
            }
        }
    }

    // 去掉值两边的引号
    private String removeBrackets(String str, boolean remove) {
        // Strips one pair of surrounding double quotes when remove is true, so "abc" in quotes
        // becomes abc. A lone quote character starts and ends with a quote, but the length check
        // returns it unchanged.
        if (remove && str.startsWith("\"") && str.endsWith("\"") && str.length() > 1) {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
