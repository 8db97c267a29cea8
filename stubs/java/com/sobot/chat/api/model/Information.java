/* Stand-in for the Sobot customer-service SDK (not served here): the data a chat is opened with. */
package com.sobot.chat.api.model;

/**
 * Holds only four fields, far fewer than the real Information, which also carries user and chat
 * settings.
 */
public class Information {
    private String app_key;
    private String remark;
    private String partnerid;
    private String robot_code;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getRobot_code() {
        return robot_code;
    }

    public void setRobot_code(String robot_code) {
        this.robot_code = robot_code;
    }
}
