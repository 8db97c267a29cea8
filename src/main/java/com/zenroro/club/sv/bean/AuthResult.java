package com.zenroro.club.sv.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map AuthTask.authV2 returns, read as PayResult reads it: resultStatus ("9000" done), memo,
 * and result, a string of key=value pairs joined by '&' that holds result_code ("200" authorised),
 * auth_code and alipay_open_id. With removeBrackets, quotes and braces around each value are dropped.
 */
public class AuthResult extends PayResult {
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        String result = getResult();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = stripBrackets(value);
            }
            if ("result_code".equals(name)) {
                resultCode = value;
            } else if ("auth_code".equals(name)) {
                authCode = value;
            } else if ("alipay_open_id".equals(name)) {
                alipayOpenId = value;
            }
        }
    }

    private static String stripBrackets(String value) {
        String v = value;
        while (v.length() >= 2 && ((v.startsWith("\"") && v.endsWith("\"")) || (v.startsWith("{") && v.endsWith("}")))) {
            v = v.substring(1, v.length() - 1);
        }
        return v;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
