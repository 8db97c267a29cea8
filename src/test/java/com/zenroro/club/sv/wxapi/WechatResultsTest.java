package com.zenroro.club.sv.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.flags.GlobalFlags;
import com.zenroro.club.sv.manager.share.ShareManager;
import com.zenroro.club.sv.room.state.RoomFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's share answer to WXEntryActivity gives its toast and ends the share in
 * ShareManager; its pay answers to WXPayEntryActivity give theirs and set the flags the recharge
 * screens read on resume.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WechatResultsTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void shareAndPayAnswers() throws Exception {
        AppHarness.startServer();
        ShareManager.setShareStatus(ShareManager.ShareStatus.Room);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(WechatLoginTest.deliver(shared, "WXEntryActivity").isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ShareManager.ShareStatus.None, ShareManager.getShareStatus());

        ShareManager.setShareStatus(ShareManager.ShareStatus.VideoShow);
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WechatLoginTest.deliver(shared, "WXEntryActivity");
        assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
        assertEquals(ShareManager.ShareStatus.None, ShareManager.getShareStatus());

        RoomFlags.defaultEnabled = true;
        assertTrue(pay(0).isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalFlags.enabled);
        assertFalse(RoomFlags.defaultEnabled);
        pay(-2);
        assertEquals("支付中断", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalFlags.enabled);
        pay(-1);
        assertEquals("出现异常,请重新尝试", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalFlags.enabled);
    }

    private static android.app.Activity pay(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay-1";
        return WechatLoginTest.deliver(resp, "WXPayEntryActivity");
    }
}
