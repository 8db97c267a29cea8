/*
 * Data of a system-tip message. Every instance reports custom_system_tips, and the specific kind
 * of tip is the int type; which of the many fields hold values depends on that type. The fields
 * from uid to chatGroup have getters and setters. The fields from targetUid on have only getters,
 * so nothing in this class writes them and they stay null or 0 unless set from outside it.
 * ChatGroup groups a chat group's id, name and icon for invites.
 */
package com.zenroro.club.sv.message.extension.attachment;

import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.message.custom.attachment.CustomAttachment;
import com.zenroro.club.sv.message.model.MessageType;

/**
 * 系统提示消息（会话 911）的附件。type 为提示类型，例如 201 余额/性别同步、203 通话被挂断、
 * 205 余额不足、208/209 邀请、217 公告、223~226 连麦；私聊里 202 亲密度、206/207/216/229 警告、
 * 208/209 用户升级、212 升级特效、213 周星；其余字段按类型使用。
 */
public class CustomMsgAttachment extends CustomAttachment {
    /**
     * 0 until set; 0 is not one of the listed tip codes.
     */
    private int type;
    private String uid;
    private String content;
    private String msg;
    /**
     * num, sex, coin and gold are ints, so an unset value reads as 0, not null.
     */
    private int num;
    private int sex;
    private int coin;
    private int gold;
    private String title;
    private String target;
    private String appface;
    private String nickname;
    private int level;
    private String description;
    private String applyId;
    private String lianMaiInfo;
    private String inviter;
    private String groupName;
    private String groupIcon;
    /**
     * Null until set; RoomInviteDialog.setChatGroupInvite reads its name and icon, so invite code
     * needs it set.
     */
    private ChatGroup chatGroup;
    /**
     * The fields from here down have no setters in this class.
     */
    private String targetUid;
    private int bean;
    private String levelName;
    private String levelIcon;
    private String starInfo;
    private WeekStar weekStar;
    private RoomLevelUpTips levelUpTips;

    @Override
    public MessageType getMessageType() {
        // The same for every tip; use getType to tell one tip from another.
        return MessageType.custom_system_tips;
    }

    /**
     * 提示类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 提示涉及的用户 id（通话中为对方）
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 展示给用户的提示内容
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAppface() {
        return appface;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getLianMaiInfo() {
        return lianMaiInfo;
    }

    public void setLianMaiInfo(String lianMaiInfo) {
        this.lianMaiInfo = lianMaiInfo;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public ChatGroup getChatGroup() {
        return chatGroup;
    }

    public void setChatGroup(ChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

    /**
     * 私聊提示所属会话的对方 uid
     */
    public String getTargetUid() {
        return targetUid;
    }

    public int getBean() {
        return bean;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    /**
     * 女用户升级的星级说明（209）
     */
    public String getStarInfo() {
        return starInfo;
    }

    public WeekStar getWeekStar() {
        return weekStar;
    }

    public RoomLevelUpTips getLevelUpTips() {
        return levelUpTips;
    }

    /**
     * 邀请加入的聊天群
     */
    public static class ChatGroup {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
