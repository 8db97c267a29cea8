/*
 * Uses the real-name screen test's helpers to walk the form's checks in order. A retry after the
 * failed face check leaves the first state. A blank name, a short ID number and missing photos are
 * each refused by a toast, and no review reaches the server. With photos the submission goes
 * through; a review the server then refuses sends the screen back to its first state.
 */
package com.zenroro.club.sv.my.activity;

import static com.zenroro.club.sv.my.activity.NewRealNameActivityTest.faceCheckFails;
import static com.zenroro.club.sv.my.activity.NewRealNameActivityTest.hint;
import static com.zenroro.club.sv.my.activity.NewRealNameActivityTest.openGate;
import static com.zenroro.club.sv.my.activity.NewRealNameActivityTest.pickPhoto;
import static com.zenroro.club.sv.my.activity.NewRealNameActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/** The real-name check's mistakes: retry after the failed face check, an empty name, a wrong ID number, missing photos; a refused review. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewRealNameMistakesTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void mistakesAndARefusedReview() throws Exception {
        NewRealNameActivity gate = openGate("13800002803");
        Store.User user = AppServer.store().userByPhone("13800002803");
        // Retry on the failed face check changes nothing; manual review then asks for the form.
        faceCheckFails(gate, false);
        assertTrue(hint(gate).startsWith("3秒即可通过真人认证"));
        faceCheckFails(gate, true);
        View submit = gate.findViewById(R.id.btn_realname_to_auth);
        type(gate, "13800002803", "", "11010519491231002X");
        submit.performClick();
        assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
        // Ten digits instead of the eighteen an ID number has fail the number check.
        type(gate, "13800002803", "李四", "1101051949");
        submit.performClick();
        assertEquals("请输入正确的身份证", ShadowToast.getTextOfLatestToast());
        type(gate, "13800002803", "李四", "110105194912310021");
        submit.performClick();
        assertEquals("身份证照正反面都必须上传哦!", ShadowToast.getTextOfLatestToast());
        // The review flag is still false, so none of the refused attempts reached the server as a
        // submission.
        assertFalse(user.realnameReview);

        // A review the staff refused: 查询审核结果 says so and offers the check again.
        AppHarness.installGallery("image/*");
        pickPhoto(gate, R.id.iv_hold_img, "front.jpg");
        pickPhoto(gate, R.id.iv_hold_img_siz, "back.jpg");
        submit.performClick();
        assertTrue(AppHarness.loopUntil(() -> hint(gate).startsWith("实名认证已提交审核"), 10000));
        // Clearing the review flag without marking the user verified is how the server refuses the
        // review.
        AppServer.store().setRealnameReview(user.uid, false);
        gate.findViewById(R.id.btn_to_auth).performClick();
        assertTrue(AppHarness.loopUntil(() -> "审批未通过，请重新提交".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the refusal the screen is back in its first state, so the whole check can start
        // again.
        assertTrue(hint(gate).startsWith("3秒即可通过真人认证"));
    }
}
