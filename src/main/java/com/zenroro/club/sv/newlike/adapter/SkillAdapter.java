/*
 * Adapter for a grid of skill labels that reports taps through OnSkillClickListener and highlights
 * the label whose sid matches selectedSid. A label with sid -1 acts as a search entry: it shows a
 * search icon and opens SearchUserBySkillActivity instead of notifying the listener. The
 * showGirlName flag is fixed at construction. It decides both the label text under sex 2 and
 * whether a tap moves the highlight. Items from position 4 onward get a top margin.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.newlike.activity.SearchUserBySkillActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.SkillViewHolder> {
    private List<Skill> skills;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at 0 and changes only through setSelectedSid, which ignores -1, so the search entry
     * is never highlighted.
     */
    private int selectedSid;
    /**
     * When true, sex 2 shows girl_name, and clicks leave the highlight unchanged.
     */
    private boolean showGirlName;
    private OnSkillClickListener skillClickListener;
    public SkillAdapter(Context context,OnSkillClickListener skillClickListener){
        // Defaults showGirlName to false: taps move the highlight and labels always use getName.
        this(context,skillClickListener,false);
    }

    public SkillAdapter(Context context,OnSkillClickListener skillClickListener,boolean showGirlName){
        this.context = context;
        this.skillClickListener = skillClickListener;
        inflater = LayoutInflater.from(context);
        this.showGirlName = showGirlName;
    }


    @Override
    public void onBindViewHolder(SkillViewHolder holder, int position) {
        try{
        final Skill skill = this.skills.get(position);

        if(skill.getSid()==-1){
            holder.searchIcon.setVisibility(View.VISIBLE);
        }else{
            holder.searchIcon.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(skill.getSid()==-1){
                    Intent intent = new Intent(context, SearchUserBySkillActivity.class);
                    context.startActivity(intent);
                }else{
                    // The listener may be null; then only the highlight changes, and only when
                    // showGirlName is false.
                    if(skillClickListener!=null){
                        skillClickListener.onSkillSelected(skill);
                    }
                    if(!showGirlName){
                        // setSelectedSid redraws the whole grid, clearing the old highlight and
                        // drawing the new one.
                        setSelectedSid(skill.getSid());
                    }
                }
            }
        });
        if(showGirlName&&DeviceInfo.getInstance().getSex()==2){
            holder.textView.setText(skill.getGirl_name());
        }else{
            holder.textView.setText(skill.getName());
        }

        if(skill.getSid()==selectedSid){
            holder.itemLayout.setBackgroundResource(R.drawable.shape_rect_corners_50_ff346f);
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.itemLayout.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_dddddd);
            holder.textView.setTextColor(context.getResources().getColor(R.color.gray_99));
        }
        // Fresh params are set on every bind, replacing those from inflation.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positions 0 to 3 get no top margin and position 4 onward gets 11dp above; in the search
        // activity's four-column grid, that is every row after the first.
        if(position>=4){
            params.setMargins(ScreenUtil.dip2px(10), ScreenUtil.dip2px(11), ScreenUtil.dip2px(10), 0);
        }else{
            params.setMargins(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(10), 0);
        }
        holder.itemView.setLayoutParams(params);
    }catch (Exception e){

    }
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.new_like_top_skill_item_layout, parent, false);
        SkillViewHolder holder = new SkillViewHolder(view);
        holder.itemLayout = view.findViewById(R.id.new_like_top_skill_item_layout);
        holder.searchIcon = (ImageView) view.findViewById(R.id.new_like_top_skill_item_search);
        holder.textView = (TextView) view.findViewById(R.id.new_like_top_skill_item_text);
        return holder;
    }

    public void setSelectedSid(int selectedSid){
        if(selectedSid!=-1){
            this.selectedSid = selectedSid;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return skills == null ? 0 : skills.size();
    }

    /**
     * Does not notify; loadSkillLabels calls notifyDataSetChanged after it.
     */
    public void setList(List<Skill> items){
        this.skills = items;
    }

    public static interface OnSkillClickListener{
        public void onSkillSelected(Skill skill);
    }

    public static class SkillViewHolder extends RecyclerView.ViewHolder{
        View itemLayout;
        ImageView searchIcon;
        TextView textView;
        public SkillViewHolder(View view){
            super(view);
        }
    }
}
