package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.io.Serializable;

/**
 * Reply of /live/anchor/before_live and /live/anchor/change_roombg: the anchor's room cover and region.
 */
public class LiveStatusResponse extends HttpBaseResponse {

    private LiveStatus data;

    public LiveStatus getData() {
        return data;
    }

    public void setData(LiveStatus data) {
        this.data = data;
    }

    /**
     * The cover URL, its review state (bg_statue 1: under review) and the anchor's region.
     */
    public static class LiveStatus implements Serializable {
        private String roombg;
        private int bg_statue;
        private String region;

        public String getRoombg() {
            return roombg;
        }

        public void setRoombg(String roombg) {
            this.roombg = roombg;
        }

        public int getBg_statue() {
            return bg_statue;
        }

        public void setBg_statue(int bg_statue) {
            this.bg_statue = bg_statue;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }
    }
}
