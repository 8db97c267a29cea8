/*
 * Holds one emoji message's content: a type code, the text, and for a GIF its image address, image
 * id and pixel size, all read through getters and serializable so it can be passed whole.
 */
package com.zenroro.club.sv.bqmm;

import java.io.Serializable;

/**
 * 表情消息的内容：type 2 为一个表情，3 为 GIF，其余为带表情码的文字；GIF 有图片地址、id 和宽高。
 */
public class BQMMContent implements Serializable {
    private int type;
    private String content;
    private String strImage;
    private String imageId;
    private int width;
    private int height;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getStrImage() {
        return strImage;
    }

    public String getImageId() {
        return imageId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
