/*
 * Carries a fun topic as a title and a body, both set once in the constructor and read through
 * getters; it reports custom_topic.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 趣味话题：话题标题和内容。
 */
public class TopicAttachment extends CustomAttachment {
    private String title;
    private String content;

    public TopicAttachment(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_topic;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
