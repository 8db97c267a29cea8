/*
 * Lists skills as toggleable chips and tracks which ones are chosen by sid as a string, capping
 * the choice at three. Tapping a row adds or removes its sid and rebinds every row so highlights
 * follow the selection list. setList and setSelectedIds only swap the backing lists, and callers
 * refresh the view themselves.
 */
package com.zenroro.club.sv.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.SkillViewHolder>{

    private LayoutInflater inflater;
    private List<Skill> skills;
    /**
     * Holds sids as strings, for example sid 7 is stored as "7"; getSelectedIds hands out this
     * same list, so callers see later taps.
     */
    private List<String>selectedIds;
    private Context context;
    public SkillAdapter(Context context) {
        selectedIds = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(SkillViewHolder holder,final int position) {
        try {
            final Skill skill = skills.get(position);
            // A sid of -1 marks the row that shows the search icon; other rows hide it explicitly
            // because row views are recycled.
            if (skill.getSid() == -1){
                holder.searchIcon.setVisibility(View.VISIBLE);
            }else {
                holder.searchIcon.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedIds.contains(String.valueOf(skill.getSid()))){
                        selectedIds.remove(String.valueOf(skill.getSid()));
                        // A full refresh is used because highlight colors are computed in bind
                        // from selectedIds.
                        notifyDataSetChanged();
                    }else {
                            // With three already chosen, for example "3", "7" and "9", tapping sid
                            // 12 only shows a toast, while tapping 7 first frees a slot.
                            if (selectedIds.size() >= 3) {
                                CommonUtil.showToast(context, "请选择最适合你的3项");
                            } else {
                                selectedIds.add(String.valueOf(skill.getSid()));
                                notifyDataSetChanged();
                            }
                    }
                }
            });

            holder.textView.setText(skill.getName());
            if (selectedIds.contains(String.valueOf(skill.getSid()))){
                holder.itemLayout.setBackgroundResource(R.drawable.shape_rect_corners_50_main_btn_color);
                holder.textView.setTextColor(context.getResources().getColor(R.color.main_btn_text_color));
            }else {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_dddddd);
                holder.textView.setTextColor(context.getResources().getColor(R.color.gray_99));
            }
        }catch (Exception e) {

        }
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.new_like_top_skill_item_layout, parent, false);
        SkillViewHolder gameViewHolder = new SkillViewHolder(itemView);
        gameViewHolder.itemLayout  = itemView.findViewById(R.id.new_like_top_skill_item_layout);
        gameViewHolder.searchIcon = itemView.findViewById(R.id.new_like_top_skill_item_search);
        gameViewHolder.textView = itemView.findViewById(R.id.new_like_top_skill_item_text);
        return gameViewHolder;
    }

    public void setSelectedIds(List<String> ids) {
        // Keeps the caller's list itself, so later taps add to and remove from it directly; no
        // refresh is triggered.
        this.selectedIds = ids;
    }

    @Override
    public int getItemCount() {
        // A null skill list shows no rows until setList is called and the view is refreshed.
        if (skills == null) {
            return 0;
        }else {
            return skills.size();
        }
    }

    public void setList(List<Skill>skills) {
        this.skills = skills;
    }

    public static class SkillViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        ImageView searchIcon;
        TextView textView;

        public SkillViewHolder(View view) {
            super(view);
        }
    }
}
