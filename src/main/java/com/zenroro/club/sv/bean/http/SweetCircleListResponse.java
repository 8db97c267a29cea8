package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of a page of moments (/feed/dynamic/list, /feed/dynamic/fuserlist): the moments, islast 1
 * on the last page, and on the feed the viewer's unread likes (love, null when none).
 */
public class SweetCircleListResponse extends HttpBaseResponse {
    private SweetCircleListData data;

    public SweetCircleListData getData() {
        return data;
    }

    public static class SweetCircleListData {
        private List<SweetCircleDynamic> list;
        private int islast;
        private SweetCircleLove love;

        public List<SweetCircleDynamic> getList() {
            return list;
        }

        public int getIslast() {
            return islast;
        }

        public SweetCircleLove getLove() {
            return love;
        }
    }
}
