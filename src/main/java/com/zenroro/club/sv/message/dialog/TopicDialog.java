/*
 * A list of conversation topics for use during a call. The title depends on whether the call is
 * video. Picking a topic sends it to the peer as a P2P text message, records it as the chosen
 * topic, and shows it in the hosting BaseActivity's topic bar, then closes the dialog. The close
 * button or a tap outside closes it without choosing.
 */
package com.zenroro.club.sv.message.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

/**
 * 通话中的话题（找话题聊）：列出几个话题，选中的发给对方，并在自己的通话界面上显示为话题提示条。
 */
public class TopicDialog extends Dialog {
    private final String account;
    private final boolean videoCall;
    /**
     * Set only when a topic is picked; it keeps the last pick across reopenings of the same dialog
     * instance.
     */
    private String chosenTopic;

    /**
     * @param account   对方帐号，话题发给他
     * @param videoCall 是否视频通话（决定标题）
     */
    public TopicDialog(Context context, String account, boolean videoCall) {
        super(context);
        this.account = account;
        this.videoCall = videoCall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_avchat_topic);
        setCanceledOnTouchOutside(true);
        TextView title = (TextView) findViewById(R.id.avchat_topic_title);
        title.setText(videoCall ? R.string.avchat_topic_title_video : R.string.avchat_topic_title_audio);
        // The clicked position indexes this same array, so the list and the lookup always agree.
        final String[] topics = getContext().getResources().getStringArray(R.array.avchat_topics);
        ListView listView = (ListView) findViewById(R.id.avchat_topic_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, topics));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs before dismiss, so the dialog's context is still available while looking
                // for the hosting activity.
                sendTopic(topics[position]);
                dismiss();
            }
        });
        findViewById(R.id.avchat_topic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void sendTopic(String topic) {
        chosenTopic = topic;
        // With a null or empty account nothing is sent, but the topic is still recorded and shown
        // locally.
        if (account != null && account.length() > 0) {
            IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, topic);
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
        Context context = getContext();
        // The dialog's context can be a ContextWrapper (such as a themed wrapper) around the
        // activity, so wrappers are peeled off until an Activity or a non-wrapper is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // Only a BaseActivity can show the topic bar; any other context skips it silently.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showHuatiView(topic);
        }
    }

    /**
     * 最近选中的话题，没选过为 null
     */
    public String getChosenTopic() {
        return chosenTopic;
    }
}
