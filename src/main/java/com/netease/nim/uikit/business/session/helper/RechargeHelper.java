/*
 * Posts billing checks for private messages and audio/video calls. Each public method starts from
 * CommonUtil's login parameters, adds its own fields and hands them to post with the expected
 * response class. post reports the parsed reply, or null on network failure, to the listener. That
 * listener is captured when the request is sent, so setRechargeResultListener must come first, and
 * replacing it later does not redirect replies already in flight. Only aVChatCheck and imCheck can
 * show a loading dialog; the others post in the background.
 */
package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

/**
 * 私信和音视频通话的计费检查：发消息前检查、消息扣费、发起/接听通话前检查、拒接上报、通话结束的费用。
 * 服务器的应答交给 RechargeResultListener，网络失败时交给它 null。
 */
public class RechargeHelper {
    /**
     * Paths only; ServerConfig.getUrl builds the request address from them in post.
     */
    public static final String URL_IM_CHECK = "/social/im/check";
    public static final String URL_IM_SEND = "/social/im/send_kf";
    public static final String URL_AVCHAT_CHECK = "/social/im/avchat_check";
    public static final String URL_AVCHAT_RECEIVE = "/social/im/avchat_receive";
    public static final String URL_AVCHAT_REFUSE = "/social/im/avchat_refuse";
    public static final String URL_AVCHAT_COST = "/social/im/avchat_cost";

    /**
     * Gets the reply parsed as the class chosen by the sending method, or null when the request
     * failed, so implementations cast to the type they expect.
     */
    public interface RechargeResultListener {
        void result(HttpBaseResponse response);
    }

    private RechargeResultListener rechargeResultListener;

    public void setRechargeResultListener(RechargeResultListener listener) {
        this.rechargeResultListener = listener;
    }

    /**
     * 发起音视频通话前的检查，应答为 ImCheckResponse（通话的价格、录制和审核设置）
     */
    public void aVChatCheck(Activity activity, LoadingDialog loadingDialog, String touid, AVChatType type, int fromType) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", touid);
        // A null type is sent as AVChatType.UNKNOWN's value instead of failing on getValue; the
        // other call methods do the same.
        params.put("type", String.valueOf(type == null ? AVChatType.UNKNOWN.getValue() : type.getValue()));
        params.put("from_type", String.valueOf(fromType));
        post(loadingDialog, URL_AVCHAT_CHECK, params, ImCheckResponse.class);
    }

    /**
     * 发私信前的检查，应答为 ImCheckResponse
     */
    public void imCheck(LoadingDialog loadingDialog, String touid, String extra, IMMessage message, int fromType) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", touid);
        // The billing category comes from the message's MessageType value mapped by getCatergory.
        params.put("cat", getCatergory(MessageType.typeOf(message).getValue()));
        params.put("from_type", String.valueOf(fromType));
        // extra is optional and only sent when given.
        if (extra != null) {
            params.put("extra", extra);
        }
        post(loadingDialog, URL_IM_CHECK, params, ImCheckResponse.class);
    }

    /**
     * 消息发出后扣费，应答为 RechargeSuccessResponse（扣费后的余额）
     */
    public void sendMessageKF(String touid, String category, String uuid, IMMessage message, int fromType) {
        // Same request without a dynamic id.
        sendMessageKF(touid, category, uuid, message, fromType, null);
    }

    /**
     * 同上，评论甜蜜圈动态时带上动态 id
     */
    public void sendMessageKF(String touid, String category, String uuid, IMMessage message, int fromType, String dynamicId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", touid);
        params.put("cat", category);
        params.put("uuid", uuid);
        params.put("from_type", String.valueOf(fromType));
        if (dynamicId != null) {
            params.put("dynamic_id", dynamicId);
        }
        // No loading dialog, because the deduction runs after the message was sent.
        post(null, URL_IM_SEND, params, RechargeSuccessResponse.class);
    }

    /**
     * 消息类型（MessageType 的值）对应的计费类别
     */
    public String getCatergory(int type) {
        // Maps MessageType values to billing categories: unknown counts as text, both gift types
        // as gift, system tips as tips, and every other type as custom.
        if (type == MessageType.unknown.getValue()) {
            return "text";
        } else if (type == MessageType.custom_gift.getValue() || type == MessageType.custom_sweet_circle_gift.getValue()) {
            return "gift";
        } else if (type == MessageType.custom_system_tips.getValue()) {
            return "tips";
        }
        return "custom";
    }

    /**
     * 接听来电前的检查，应答为 ImCheckResponse
     */
    public void receiveAVChat(String account, AVChatType type, int chatFrom, String rtId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", account);
        params.put("type", String.valueOf(type == null ? AVChatType.UNKNOWN.getValue() : type.getValue()));
        params.put("chat_from", String.valueOf(chatFrom));
        // rt_id is left out of the request when null.
        putNotNull(params, "rt_id", rtId);
        post(null, URL_AVCHAT_RECEIVE, params, ImCheckResponse.class);
    }

    /**
     * 上报拒接/未接通（callStatus 0 表示去电已在等待应答）
     */
    public void refuseFastIM(String account, AVChatType type, int chatFrom, int callStatus, String rtId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", account);
        params.put("type", String.valueOf(type == null ? AVChatType.UNKNOWN.getValue() : type.getValue()));
        params.put("chat_from", String.valueOf(chatFrom));
        // callStatus is sent unchanged as status; 0 marks an outgoing call that was still waiting
        // for an answer.
        params.put("status", String.valueOf(callStatus));
        putNotNull(params, "rt_id", rtId);
        post(null, URL_AVCHAT_REFUSE, params, HttpBaseResponse.class);
    }

    /**
     * 通话结束后查询本次通话的费用，应答为 ImCheckResponse，msg 为给用户的提示
     */
    public void getSessionCost(String account, AVChatType type, int hangupState, int chatFrom, String rtId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // Unlike the other call methods, touid is optional here, and a null account drops the
        // field.
        putNotNull(params, "touid", account);
        params.put("type", String.valueOf(type == null ? AVChatType.UNKNOWN.getValue() : type.getValue()));
        params.put("hangup", String.valueOf(hangupState));
        params.put("chat_from", String.valueOf(chatFrom));
        putNotNull(params, "rt_id", rtId);
        post(null, URL_AVCHAT_COST, params, ImCheckResponse.class);
    }

    /**
     * Adds a value only when it is not null, so optional fields are left out of the request.
     */
    private static void putNotNull(HashMap<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private void post(LoadingDialog loadingDialog, String path, HashMap<String, String> params, Class<? extends HttpBaseResponse> cls) {
        // 应答或失败到来时先关掉交来的加载框，再交给发请求时设置的 listener
        final RechargeResultListener listener = rechargeResultListener;
        JsonResponseHandler handler = new JsonResponseHandler(cls) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                LoadingDialogs.dismiss(loadingDialog);
                if (listener != null) {
                    listener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LoadingDialogs.dismiss(loadingDialog);
                if (listener != null) {
                    listener.result(null);
                }
            }
        };
        // With a dialog the request goes through postWithLoading; otherwise it is a plain post
        // with the same handler.
        if (loadingDialog != null) {
            HttpRequestHelper.postWithLoading(loadingDialog, ServerConfig.getUrl(path), new RequestParams(params), handler);
        } else {
            HttpRequestHelper.post(ServerConfig.getUrl(path), new RequestParams(params), handler);
        }
    }
}
