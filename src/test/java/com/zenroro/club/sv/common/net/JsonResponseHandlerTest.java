package com.zenroro.club.sv.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.http.PayProportionResponse;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import server.AppServer;

/**
 * The failures the screens rest on: an answer that cannot be parsed into the bean, and a 5xx
 * answer with a JSON body, each reach the screen's onFailure (and nothing else), the latter
 * without asking the config host for other servers; an answer leaves the device's time zone as it was.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JsonResponseHandlerTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** Sends /cfg/initCfg as StartActivity does and returns the callbacks it got: "success" or "failure". */
    private static List<String> initCfg() {
        AppHarness.startApp();
        List<String> calls = new ArrayList<>();
        HttpRequestHelper.post(ServerConfig.getUrl("/cfg/initCfg"), new RequestParams(CommonUtil.getLoginParams()),
                new JsonResponseHandler(PayProportionResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        calls.add("success");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        calls.add("failure");
                    }
                });
        AppHarness.waitFor(() -> !calls.isEmpty(), 5000);
        AppHarness.waitFor(() -> false, 300);
        return calls;
    }

    @Test
    public void bodyThatDoesNotFitTheBeanGoesToOnFailure() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000032");
        AppServer.store().dataAsListNext("/cfg/initCfg");
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        try {
            assertEquals(List.of("failure"), initCfg());
            // the answer's Date header set the server time and left the device's zone as it was
            assertEquals(-5 * 3600 * 1000, TimeZone.getDefault().getRawOffset());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void serverErrorWithJsonBodyGoesToOnFailureWithoutAskingAnotherHost() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000033");
        AppServer.store().failNext("/cfg/initCfg");
        assertEquals(List.of("failure"), initCfg());
        assertTrue(ShadowLog.getLogsForTag("ServerConfig").isEmpty());
    }
}
