/*
 * Runs a bulk-send screen: it receives a friend list and a session customization through the
 * Intent from start(), shows the recipients, and embeds the chat InputPanel with a reduced set of
 * actions. InputPanel calls back into sendMessage through the ModuleProxy interface. sendMessage
 * forwards the composed message to qualifying friends one by one, sets RESULT_OK for the caller's
 * request code 100, reports completion to the server and closes. Most other ModuleProxy callbacks
 * are empty because this screen has no single conversation. initView must run before sendMessage,
 * since it fills friends, customization and inputPanel.
 */
package com.zenroro.club.sv.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.session.action.CustomAction;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendManyActivity extends BaseActivity implements View.OnClickListener, ModuleProxy {
    private View topBackView;

    private TextView topTitleView;

    private View titleParentView;

    private TextView recipientTitle;

    private TextView contentView;

    protected InputPanel inputPanel;

    private Container container;

    private SessionCustomization customization;

    /**
     * Recipients read from the "list" extra in initView, and iterated again in sendMessage.
     */
    private List<Friends> friends;

    /**
     * Posts the login params to the send_multi_finish endpoint after a bulk send, ignoring the
     * response body.
     */
    private void reportFinish(){
        HashMap<String,String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/social/im/send_multi_finish"), new RequestParams(params),new JsonResponseHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {


            }
        });
    }

    /**
     * The list is cast to Serializable, so the caller must pass a List implementation that is
     * serializable. The activity is opened for result with request code 100 and answers RESULT_OK
     * after sending.
     */
    public static void start(Activity activity, SessionCustomization customization,List<Friends> list){
        Intent intent = new Intent();
        intent.putExtra("customization",customization);
        intent.putExtra("list", (Serializable) list);
        intent.setClass(activity,SendManyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent,100);

    }

    private void initView(){
        topTitleView  = findViewById(R.id.top_title);
        topTitleView.setText("群发");
        topBackView = findViewById(R.id.top_back);
        topBackView.setOnClickListener(this);

        titleParentView = findViewById(R.id.activity_send_many_title_parent);
        titleParentView.setOnClickListener(this);
        recipientTitle = findViewById(R.id.activity_send_many_title);
        contentView = findViewById(R.id.activity_send_many_content);

        // A missing "list" extra closes the screen at once, before the input panel is built.
        List<Friends> friends = (List<Friends>) getIntent().getSerializableExtra("list");

        if (friends == null){
            finish();
            return;
        }
        this.friends = friends;
        recipientTitle.setText("你将发送消息给"+friends.size()+"位蜜友:");

        // Nicknames are joined with "、" and the trailing separator is cut, for example A, B gives
        // "A、B、" and then "A、B". An empty list leaves the empty string untouched, so substring
        // never sees length -1.
        StringBuilder stringBuilder = new StringBuilder();
        for (Friends f:friends
        ) {
             stringBuilder.append(f.getNickname()).append("、");
        }
        String names = stringBuilder.toString();
        contentView.setText(names.isEmpty() ? names : names.substring(0,names.length() - 1));

        View rootView = findViewById(R.id.activity_send_many_parent);
        // The container uses account "0" with P2P type. Real recipients are set per message when
        // each one is forwarded.
        container = new Container(this, "0", SessionTypeEnum.P2P, this);
        // customization must be assigned before filterActions runs on the next line, because
        // filterActions reads this field.
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, filterActions(), this);
            inputPanel.setCustomization(customization); // 设置定制化
        } else {
            inputPanel.reload(container, customization);
        }
        inputPanel.switchToTextLayout(true);

    }

    /**
     * Keeps only CustomAction and ImageAction entries from the customization, in their original
     * order. A null customization or action list gives an empty list.
     */
    protected List<BaseAction> filterActions() {
        List<BaseAction> list = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            List<BaseAction> actions = customization.actions;
            for (BaseAction action : actions) {
                if ((action instanceof CustomAction)||(action instanceof ImageAction)){
                    list.add(action);
                }
            }
        }
        return list;
    }

    /**
     * **************************** ModuleProxy *********************************
     */

    @Override
    public boolean sendMessage(IMMessage message,File file) {
        // Only friends whose getSex() is 1 receive a forwarded copy, each built for that friend's
        // uid as a P2P message. The others are skipped. The title count still shows the full list
        // size.
        inputPanel.clearInputText();
        for (Friends f:friends) {
            if (f.getSex() == 1){
                IMMessage msg = MessageBuilder.createForwardMessage(message, f.getUid(), SessionTypeEnum.P2P);

                NIMClient.getService(MsgService.class)
                        .sendMessage(msg, false);
            }
        }
        setResult(RESULT_OK);
        reportFinish();
        CommonUtil.showToastWithAppContext("消息已群发成功");
        finish();
        return false;
    }

    @Override
    public void sendFakeMessage(IMMessage message) {

    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-click is disabled while the input panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public void setAudioPlayMode() {

    }

    @Override
    public boolean isSendMany() {
        // Returning true tells the input panel it is in bulk-send mode.
        return true;
    }

    @Override
    public void startAudioVideoCall(AVChatType type) {

    }

    @Override
    public void sendGiftMessage(String giftId, int multi, int type, String giftType, boolean isEnergy) {

    }

    @Override
    public void coinOrBeanTips(int clickSelectType, int type) {

    }

    @Override
    public void updateEnergyQMDBeanCoin(int coin) {

    }

    @Override
    public void barOnClick() {

    }

    @Override
    public void showQuweiLayout() {

    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the input panel after the base class handles it.
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回键响应
     */
    @Override
    public void onBackPressed() {
        // Back first tries to collapse the input panel. The screen only closes when collapse(true)
        // returns false.
        if (!inputPanel.collapse(true)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_send_many_title_parent:
                shouldCollapseInputPanel();
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_many_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // inputPanel can still be null here when initView finished early because the list extra
        // was missing.
        if (inputPanel != null) {
            inputPanel.releaseBQMM();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        inputPanel.onPause();
    }
}
