/*
 * Base of the app's custom message attachments and their JSON codec. toJson wraps a subclass's
 * Gson-serialised fields with its MessageType value. parse reads that wrapper back, picks the
 * class for the type and lets Gson fill it in. A new attachment type needs both a MessageType
 * value and a case in parse; without the case it comes back as UnsupportedAttachment.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.message.model.MessageType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件的基类：json 为 {"type": 类型值, "data": 附件字段}。
 */
public abstract class CustomAttachment implements MsgAttachment {

    public abstract MessageType getMessageType();

    @Override
    public String toJson(boolean send) {
        JsonObject json = new JsonObject();
        // The send flag is not used, so the JSON is the same for sending and for storing.
        json.addProperty("type", getMessageType().getValue());
        // toJsonTree on this serialises the runtime subclass's fields. For example,
        // CallAttachment(4, "hi") becomes {"type":v,"data":{"type":4,"text":"hi"}}, where v is
        // custom_call's value.
        json.add("data", new Gson().toJsonTree(this));
        return json.toString();
    }

    /**
     * 由 toJson 的结果还原附件，类型不认识时为 UnsupportedAttachment，读不出时为 null
     */
    public static CustomAttachment parse(String json) {
        try {
            JsonObject object = new Gson().fromJson(json, JsonObject.class);
            // A missing "type" key throws inside the try, and the method then returns null.
            MessageType type = MessageType.valueOf(object.get("type").getAsInt());
            JsonElement data = object.get("data");
            Class<? extends CustomAttachment> cls;
            switch (type) {
                // This type maps to a class in the extension package rather than this package.
                case custom_system_tips:
                    cls = com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment.class;
                    break;
                case custom_gift:
                    cls = GiftAttachment.class;
                    break;
                case custom_sweet_circle_gift:
                    cls = SweetCircleGiftAttachment.class;
                    break;
                case custom_text:
                    cls = TextAttachment.class;
                    break;
                case custom_image:
                    cls = ImageAttachment.class;
                    break;
                case custom_audio:
                    cls = AudioAttachment2.class;
                    break;
                case custom_call:
                    cls = CallAttachment.class;
                    break;
                case custom_bqmm:
                    cls = BqmmAttachment.class;
                    break;
                case custom_topic:
                    cls = TopicAttachment.class;
                    break;
                case custom_truth:
                    cls = TruthAttachment.class;
                    break;
                case custom_user_space:
                    cls = UserSpaceAttachment.class;
                    break;
                case custom_sweet_circle_comment:
                    cls = SweetCircleCommentAttachment.class;
                    break;
                case custom_quwei_tips:
                    cls = QuweiTipsAttachment.class;
                    break;
                // Any type without a case here becomes an empty UnsupportedAttachment, and its
                // data is dropped.
                default:
                    return new UnsupportedAttachment();
            }
            // With no "data" key, the class is built by its no-argument constructor.
            // AudioAttachment2, BqmmAttachment and CallAttachment have only constructors that take
            // arguments, so for them newInstance throws and parse returns null.
            return data == null ? cls.newInstance() : new Gson().fromJson(data, cls);
        } catch (Exception e) {
            // Any failure, such as malformed JSON, a missing type or a failed construction, is
            // swallowed and returned as null.
            return null;
        }
    }
}
