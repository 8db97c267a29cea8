/*
 * Holds one user's profile as the server sends it. ToUserRoomInfoResponse wraps a single
 * ToUserRoom, which adds counts, levels, balances, verification, interests and the viewer relation
 * to the fields UserFace already has. Trade, Honor, Answer, TableTag and Table model the
 * sub-objects and lists inside the profile, and each TableTag holds its own Table entries. Nothing
 * here computes or checks a value; each getter returns the stored field as is, so what a value
 * means is decided by the code that reads it.
 */
package com.zenroro.club.sv.bean.http.like;

import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.UserFace;
import com.zenroro.club.sv.bean.VoiceShowInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply that carries a user's profile: /account/userinfo (the own), /v1-1/user/space and
 * /user/space (another's, seen by the asking user); /account/zhimaVerify answers with it once the
 * zhima verification is stored.
 */
public class ToUserRoomInfoResponse extends HttpBaseResponse {
    /**
     * Null until the reply is parsed into this object, and it stays null when the reply has no
     * data object, so check it before reading the profile.
     */
    private ToUserRoom data;

    public ToUserRoom getData() {
        return data;
    }

    /**
     * The user's profile: zhima is the user's zhima verification text ("未认证" while not
     * verified), myZhima, myVerfy the viewer's own; follow, isFriend tell whether the viewer
     * follows the user and is a friend; isFeed is the number of the user's dynamics.
     */
    public static class ToUserRoom extends UserFace {
        /**
         * Each int field reads 0 when its key is absent, so a missing count, level or flag looks
         * the same as a real zero; String, list and object fields read null instead.
         */
        private int sex;
        private int age;
        private int numid;
        private int nickname_only;
        private String birthday;
        private String starname;
        private int bindphone;
        private String appuser;
        private int isMaster;
        private int friendCount;
        private int followCount;
        private int fansCount;
        private int charmLevel;
        private int wealthLevel;
        private int coin;
        private int gold;
        private int bean;
        private int isVerfy;
        private int myVerfy;
        private String verfy_video;
        private String zhima;
        private String myZhima;
        private String intro;
        /**
         * trade, voiceintro and honor are objects that stay null when the reply leaves them out,
         * so read them only after a null check.
         */
        private Trade trade;
        private VoiceShowInfo voiceintro;
        /**
         * skills and answer have no initializer, so they are null rather than empty when the reply
         * omits them, and loops over them need a null check.
         */
        private List<Skill> skills;
        private List<Answer> answer;
        /**
         * Unlike the other collections here, tag is an array, so it is read with length and an
         * index rather than List methods.
         */
        private TableTag[] tag;
        private Honor honor;
        private int distance;
        private int follow;
        private int isFriend;
        /**
         * Holds a count rather than a yes/no flag, so a user with 3 dynamics gives 3, not 1; test
         * it against zero to ask whether any exist.
         */
        private int isFeed;

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public int getNumid() {
            return numid;
        }

        public int getNickname_only() {
            return nickname_only;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getStarname() {
            return starname;
        }

        public int getBindphone() {
            return bindphone;
        }

        public String getAppuser() {
            return appuser;
        }

        public int getIsMaster() {
            return isMaster;
        }

        public int getFriendCount() {
            return friendCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getFansCount() {
            return fansCount;
        }

        public int getCharmLevel() {
            return charmLevel;
        }

        public int getWealthLevel() {
            return wealthLevel;
        }

        public int getCoin() {
            return coin;
        }

        public int getGold() {
            return gold;
        }

        public int getBean() {
            return bean;
        }

        public int getIsVerfy() {
            return isVerfy;
        }

        public int getMyVerfy() {
            return myVerfy;
        }

        public String getVerfy_video() {
            return verfy_video;
        }

        public String getZhima() {
            return zhima;
        }

        public String getMyZhima() {
            return myZhima;
        }

        public String getIntro() {
            return intro;
        }

        public Trade getTrade() {
            return trade;
        }

        public VoiceShowInfo getVoiceintro() {
            return voiceintro;
        }

        public List<Skill> getSkills() {
            return skills;
        }

        public List<Answer> getAnswer() {
            return answer;
        }

        public TableTag[] getTag() {
            return tag;
        }

        public Honor getHonor() {
            return honor;
        }

        /** How far the user is from the viewer, in metres. */
        public int getDistance() {
            return distance;
        }

        public int getFollow() {
            return follow;
        }

        public int getIsFriend() {
            return isFriend;
        }

        public int getIsFeed() {
            return isFeed;
        }
    }

    /** The user's industry. */
    public static class Trade implements Serializable {
        /**
         * Declared Serializable, like Honor, Answer, TableTag and Table, so an instance can go
         * into an Intent extra or Bundle on its own.
         */
        private int trade_id;
        private String name;

        public int getTrade_id() {
            return trade_id;
        }

        public String getName() {
            return name;
        }
    }

    /** The nickname colour, the badges shown beside the name (u) and the medals (medal). */
    public static class Honor implements Serializable {
        private String color;
        /**
         * Either list is null, not empty, when its key is missing from the reply.
         */
        private List<HonorRoom> u;
        private List<HonorTag> medal;

        public String getColor() {
            return color;
        }

        public List<HonorRoom> getU() {
            return u;
        }

        public List<HonorTag> getMedal() {
            return medal;
        }
    }

    /** A question the user answered. */
    public static class Answer implements Serializable {
        private int query_id;
        private String query;
        private String answer;

        public int getQuery_id() {
            return query_id;
        }

        public String getQuery() {
            return query;
        }

        public String getAnswer() {
            return answer;
        }
    }

    /** One interest group (sport, food, music, book, travel, movie) and the tags picked in it. */
    public static class TableTag implements Serializable {
        /**
         * The group id is an int while Table.id is a String, so a group id and a tag id cannot be
         * compared without converting one of them.
         */
        private int id;
        private String name;
        private List<Table> tags;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Table> getTags() {
            return tags;
        }
    }

    /** One interest tag. */
    public static class Table implements Serializable {
        /**
         * A String id, the same type as TagResponse.Tags.id, so the two compare with equals and
         * need no conversion.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
