package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /feed/dynamic/add (the new moment) and /feed/dynamic/detail (one moment with all its
 * comments).
 */
public class SweetCircleDetailResponse extends HttpBaseResponse {
    private SweetCircleDynamic data;

    public SweetCircleDynamic getData() {
        return data;
    }
}
