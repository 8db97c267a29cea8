/* Stand-in for the emoji SDK's statistics event form (not served): one stored event, its type, parameters and time. */
package com.ixdetec.sop.api.models.open.forms;

import com.google.gson.Gson;

public class BQMMEvent {
    private int id;
    private String type;
    private String param;
    private long time;

    public BQMMEvent() {
    }

    public BQMMEvent(String type, BQMMEventParam param) {
        this.type = type;
        this.param = param == null ? null : new Gson().toJson(param);
        this.time = System.currentTimeMillis();
    }

    public String getType() {
        return type;
    }
}
