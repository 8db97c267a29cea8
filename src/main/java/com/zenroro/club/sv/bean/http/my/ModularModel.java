package com.zenroro.club.sv.bean.http.my;

import com.zenroro.club.sv.bean.http.TaskGetAllResponse;

/**
 * One entry of the My tab's module grid: id (what a tap opens), icon and title, and the task
 * light that puts a red dot on it. Entries are equal when their ids are.
 */
public class ModularModel {
    private final int id;
    private int iconRes;
    private String title;
    /** False for an entry that never shows a red dot. */
    private boolean ovalEnabled = true;
    private TaskGetAllResponse.TaskLight oval;

    public ModularModel(int id) {
        this.id = id;
    }

    public ModularModel(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public ModularModel(int id, int iconRes, String title, boolean ovalEnabled) {
        this(id, iconRes, title);
        this.ovalEnabled = ovalEnabled;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setOval(TaskGetAllResponse.TaskLight oval) {
        this.oval = oval;
    }

    public boolean showsOval() {
        return ovalEnabled && oval != null && oval.getType() != 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModularModel && ((ModularModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
