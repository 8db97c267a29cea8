/*
 * Holds one room event banner as plain fields with getters and setters. The event, its Extend and
 * both Teams are all Serializable, so the whole tree can be written out together, for example into
 * an Intent or Bundle. Nothing here checks the position or that extend matches it.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A room event banner. Position 1 is the top event, position 2 the PK event whose extend holds
 * the red and blue teams.
 */
public class Event implements Serializable {

    private String icon;
    private String font;
    private String link;
    private String title;
    private String tips;
    private int position;
    /**
     * Only the PK event's teams are held here; for any event whose reply has no extend it stays
     * null and needs a null check before reading the teams.
     */
    private Extend extend;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    /**
     * The PK teams.
     */
    public static class Extend implements Serializable {
        /**
         * Each team is set on its own, so either one may be null even when the Extend itself is
         * present.
         */
        private Team teamRed;
        private Team teamBlue;

        public Team getTeamRed() {
            return teamRed;
        }

        public void setTeamRed(Team teamRed) {
            this.teamRed = teamRed;
        }

        public Team getTeamBlue() {
            return teamBlue;
        }

        public void setTeamBlue(Team teamBlue) {
            this.teamBlue = teamBlue;
        }
    }

    /**
     * One PK team: its name and its score.
     */
    public static class Team implements Serializable {
        private String teamName;
        /**
         * A plain int with no range check; nothing here stops it from being negative.
         */
        private int teamNum;

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public int getTeamNum() {
            return teamNum;
        }

        public void setTeamNum(int teamNum) {
            this.teamNum = teamNum;
        }
    }
}
