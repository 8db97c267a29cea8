package com.zenroro.club.sv.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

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

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * A request made as the screens make it (HttpRequestHelper.post, CommonUtil.getLoginParams,
 * a JsonResponseHandler of the response bean) on a fresh start: it waits for a buvid, goes out
 * signed with that buvid and the logged-in user's uid/token, and comes back parsed into its bean;
 * neither is written to the log.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HttpRequestHelperTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void requestIsSignedCarriesBuvidAndComesBackAsItsBean() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800000031");
        Application app = AppHarness.startApp();
        HttpBaseResponse[] answer = new HttpBaseResponse[1];
        HttpRequestHelper.post(ServerConfig.getUrl("/cfg/initCfg"), new RequestParams(CommonUtil.getLoginParams()),
                new JsonResponseHandler(PayProportionResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        answer[0] = response;
                    }
                });
        assertTrue(AppHarness.waitFor(() -> answer[0] != null, 5000));

        PayProportionResponse cfg = (PayProportionResponse) answer[0];
        assertEquals(1, cfg.getResult());
        assertEquals(AppServer.baseUrl() + "/h5/invite?uid=" + user.uid, cfg.getData().getInvite_url());

        // The stand-in records a request only once its signature checked out.
        Map<String, String> sent = AppServer.store().lastRequest("/cfg/initCfg");
        assertFalse(sent.get("sign").isEmpty());
        assertEquals("" + user.uid, sent.get("uid"));
        assertEquals(user.token, sent.get("token"));
        String buvid = app.getSharedPreferences("buvid_file", Context.MODE_PRIVATE).getString("buvid_content", "");
        assertEquals(1, AppServer.store().buvidsIssued());
        assertFalse(buvid.isEmpty());
        assertEquals(buvid, sent.get("_buvid"));
        // Neither the request's login params nor its answer go to the system log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(line -> line.msg != null && line.msg.contains(user.token)));
    }
}
