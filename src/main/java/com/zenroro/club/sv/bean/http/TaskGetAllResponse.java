/*
 * Carries the My tab's red-dot state. getData gives one TaskLightData, which holds one TaskLight
 * for each entry, and each TaskLight carries only an int type to test against 0.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /task/light_v2: the red dots of the My tab's entries (a type other than 0 shows one).
 */
public class TaskGetAllResponse extends HttpBaseResponse {
    private TaskLightData data;

    public TaskLightData getData() {
        return data;
    }

    public static class TaskLightData {
        private TaskLight boy_make;
        private TaskLight invite;
        private TaskLight wallet;
        private TaskLight make;
        private TaskLight autosayhi;

        public TaskLight getBoy_make() {
            return boy_make;
        }

        public TaskLight getInvite() {
            return invite;
        }

        public TaskLight getWallet() {
            return wallet;
        }

        public TaskLight getMake() {
            return make;
        }

        public TaskLight getAutosayhi() {
            return autosayhi;
        }
    }

    public static class TaskLight {
        /**
         * An entry object that was never set stays null, so guard it before calling getType. A
         * type that was never set keeps Java's default 0, which is the value that shows no dot.
         */
        private int type;

        public int getType() {
            return type;
        }
    }
}
