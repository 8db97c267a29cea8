package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /u/skill/cfg (every skill label) and /u/skill/get (the labels of the recommend tab). */
public class SkillLabelResponse extends HttpBaseResponse {
    private List<Skill> data;

    public List<Skill> getData() {
        return data;
    }
}
