package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.bean.http.CoinResponse;

/**
 * The balances and rules of one conversation (/social/im/chat_room): the user's coins, beans and
 * gold, the sweet level with the peer, when a text goes out without the server's check (coins at
 * least checkMinBean, level at least checkMinSweetLevel, privateMsg 1), the verification the peer
 * asks for (need_verify, a text that blocks the chat) and the tip shown on top.
 */
public class EnergyQMDBean extends CoinResponse.CoinData {
    private int sweetLevel;
    private boolean noAntiSpam;
    private int checkMinBean;
    private int checkMinSweetLevel;
    private int privateMsg;
    private String need_verify;
    private Tips tips;

    public int getSweetLevel() {
        return sweetLevel;
    }

    public void setSweetLevel(int sweetLevel) {
        this.sweetLevel = sweetLevel;
    }

    public boolean isNoAntiSpam() {
        return noAntiSpam;
    }

    public int getCheckMinBean() {
        return checkMinBean;
    }

    public int getCheckMinSweetLevel() {
        return checkMinSweetLevel;
    }

    public int getPrivateMsg() {
        return privateMsg;
    }

    public String getNeed_verify() {
        return need_verify;
    }

    public Tips getTips() {
        return tips;
    }

    public static class Tips {
        private String content;
        private String icon;

        public String getContent() {
            return content;
        }

        public String getIcon() {
            return icon;
        }
    }
}
