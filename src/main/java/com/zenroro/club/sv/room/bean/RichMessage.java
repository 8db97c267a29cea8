package com.zenroro.club.sv.room.bean;

import java.io.Serializable;

/**
 * One segment of a rich line: its type ("text" or "img"), its content (text or image URL) and its
 * color as "#rrggbb".
 */
public class RichMessage implements Serializable {

    private String type;
    private String content;
    private String color;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
