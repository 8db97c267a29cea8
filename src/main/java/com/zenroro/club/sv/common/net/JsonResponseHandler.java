/*
 * Turns loopj JSON callbacks into two hooks that callers override, onSuccess(HttpBaseResponse) and
 * onFailure(Throwable). A JSON object reply updates the server clock from the Date header and is
 * logged with the url and params HttpRequestHelper set. It is then unwrapped from ResponseInfo and
 * parsed by Gson into cls or HttpBaseResponse, and result -100 logs the user out before the hook
 * runs. Every failure variant logs and ends in onFailure(Throwable), as does any exception during
 * parsing or dispatch.
 */
package com.zenroro.club.sv.common.net;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.wealove.chat.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends JsonHttpResponseHandler {

    /**
     * One Gson instance shared by all handlers, used both to parse and to build log text.
     */
    private static Gson gson = new Gson();

    /**
     * Target type for parsing; null means plain HttpBaseResponse. A given class must extend
     * HttpBaseResponse for the casts in onSuccess.
     */
    private Class cls = null;

    public JsonResponseHandler() {
    }

    public JsonResponseHandler(Class cls) {
        this.cls = cls;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        try {
            // A status of 0 or a missing body triggers ServerConfig.fetchConfig before the failure
            // is reported.
            if (statusCode == 0 || errorResponse == null) {
                ServerConfig.fetchConfig();
            }
            LogUtil2.getInstance().error("\n" + "statusCode:" + statusCode + "\n" + "errorResponse:" + errorResponse);
            onFailure(throwable);
        } catch (Exception e) {
            // Even if logging or the config fetch throws, the handler still receives onFailure.
            e.printStackTrace();
            onFailure(throwable);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {

        LogUtil2.getInstance().error("\n" + "statusCode:" + statusCode + "\n" + "responseString:" + responseString);
        onFailure(throwable);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONArray errorResponse) {
        LogUtil2.getInstance().error("\n" + "statusCode:" + statusCode + "\n" + "errorResponse:" + errorResponse);
        onFailure(throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        String responseStr = response.toString().trim();
        Object objectResult = null;

        // Runs before the try block, so the server clock updates even when parsing later fails.
        getSystemTime(headers);
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("responseBody", response);
        logMap.put("params", params);
        LogUtil2.getInstance().json("http: url：" + url, gson.toJson(logMap).trim());

        try {
            // responseStr comes from JSONObject.toString, so it starts with "{" and goes through
            // removeTag.
            if (responseStr.startsWith("{") || responseStr.startsWith("[")) {
                responseStr = removeTag(responseStr);

                if (cls != null) {
                    objectResult = gson.fromJson(responseStr, cls);
                } else {
                    objectResult = gson.fromJson(responseStr, HttpBaseResponse.class);
                }
            }

            if (objectResult == null) {
                objectResult = response;
            }

            if (((HttpBaseResponse) objectResult).getResult() == -100) { // -100: log out and return to login
                outLogin();
            }

            // Called even after a -100 logout, so the subclass still sees the response.
            onSuccess((HttpBaseResponse) objectResult);
        } catch (Exception e) {
            // A parse or cast error, or one thrown by the subclass's onSuccess, is reported
            // through onFailure; an exception from onFailure itself is only logged.
            LogUtil2.getInstance().error("\n" + e);
            try {
                onFailure(new Throwable(e));
            } catch (Exception e2) {
                LogUtil2.getInstance().error(e2);
            }
        }
    }

    private void getSystemTime(Header[] headers) {
        String serverTime = null;
        // Only the first header named exactly "Date" is used; the match is case-sensitive.
        for (Header header : headers) {
            if (header.getName().equals("Date")) {
                serverTime = header.getValue();
                break;
            }
        }

        if (!TextUtils.isEmpty(serverTime)) {
            // The English locale lets day and month names parse whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            TimeZone timeZone8 = TimeZone.getTimeZone("GMT+8");
            // The time zone applies to this formatter only.
            sdf.setTimeZone(timeZone8);
            try {
                AppConfig.serverTime = sdf.parse(serverTime).getTime();
                // Pairs the parsed server time with the elapsed-realtime clock read at the same
                // moment.
                AppConfig.serverTimeElapsed = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                // An unparsable value is logged and leaves the previous AppConfig values in place.
                LogUtil2.getInstance().error(e.getMessage());
            }
        }
    }

    /**
     * Set by HttpRequestHelper before sending and used only in the success log.
     */
    private String url;
    private RequestParams params;

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {

        // Non-JSON success bodies are only logged; onSuccess(HttpBaseResponse) is not called for
        // them.
        LogUtil2.getInstance().error(responseString);
    }

    /* (non-Javadoc)
     * @see com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int, org.apache.http.Header[], org.json.JSONArray)
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {

        // A JSON array reply is only logged and never reaches onSuccess(HttpBaseResponse).
        LogUtil2.getInstance().error(response);
    }

    /**
     * Override to receive the parsed response; it runs after the -100 check.
     */
    public void onSuccess(final HttpBaseResponse response) {

    }

    /**
     * Override to receive failures; HttpRequestHelper also calls it directly when there is no
     * network.
     */
    public void onFailure(Throwable error) {

    }

    /**
     * Synchronized and guarded by the logged-in check, so only a logged-in session is torn down.
     * It logs out, closes the activities above the current one, opens LoginActivity with a
     * slide-up animation and finishes the current activity.
     */
    private synchronized void outLogin() {
        if (!DeviceInfo.getInstance().getLoggedIn()) {
            return;
        }

        LoginManager.getInstance().logout();

        ActivityStack.finishActivitiesAbove(LoveClubApplication.getInstance().getCurrentActivity());
        Intent intent = new Intent(LoveClubApplication.getInstance().getCurrentActivity(),LoginActivity.class);
        LoveClubApplication.getInstance().getCurrentActivity().startActivity(intent);
        LoveClubApplication.getInstance().getCurrentActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.alpha_out);
        LoveClubApplication.getInstance().getCurrentActivity().finish();


    }

    private String removeTag(String responseStr) throws JSONException {
        JSONObject obj = new JSONObject(responseStr);
        // Uses the ResponseInfo field instead; org.json's getString returns a nested object as
        // JSON text, so {"ResponseInfo":{"result":1}} becomes {"result":1}. Without the field the
        // text is unchanged.
        if (obj.has("ResponseInfo")) {
            responseStr = obj.getString("ResponseInfo");
        }

        return responseStr;
    }


}
