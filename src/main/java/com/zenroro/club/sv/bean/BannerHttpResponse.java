package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /live/home/banner: the banners of the recommend tab's header (home), of its list
 * (list_banner) and of the live hall (live).
 */
public class BannerHttpResponse extends HttpBaseResponse {
    private BannerData data;

    public BannerData getData() {
        return data;
    }

    public static class BannerData {
        private List<Banner> home;
        private List<Banner> list_banner;
        private List<Banner> live;

        public List<Banner> getHome() {
            return home;
        }

        public List<Banner> getListBanner() {
            return list_banner;
        }

        public List<Banner> getLive() {
            return live;
        }
    }
}
