package com.zenroro.club.sv.bean.http.my;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.util.Map;

/**
 * Reply of /account/realname_need_verify: data.need_verify is "1" when the user must verify before going on.
 */
public class RealNameStateResponse extends HttpBaseResponse {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
