/*
 * A truth message holding its text and a list of KefuLink answer links, reported as custom_truth.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.message.model.MessageType;

import java.util.List;

/**
 * 真心话：问题或回答的文字，以及可点开的答案链接。
 */
public class TruthAttachment extends CustomAttachment {
    private String content;
    private List<KefuLink> links;

    public TruthAttachment(String content, List<KefuLink> links) {
        this.content = content;
        // The list reference is kept as passed in, not copied, so later changes to that list by
        // the caller show through getLinks, and null stays null.
        this.links = links;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_truth;
    }

    public String getContent() {
        return content;
    }

    public List<KefuLink> getLinks() {
        return links;
    }
}
