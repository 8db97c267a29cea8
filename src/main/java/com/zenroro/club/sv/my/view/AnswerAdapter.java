package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Answer;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of a user's answered questions: the question, then the answer.
 */
public class AnswerAdapter extends BaseAdapter {
    private final Context context;
    private final List<Answer> answers;

    public AnswerAdapter(Context context, List<Answer> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.answer_item_layout, parent, false);
        }
        Answer answer = answers.get(position);
        ((TextView) convertView.findViewById(R.id.answer_item_query)).setText(answer.getQuery());
        ((TextView) convertView.findViewById(R.id.answer_item_answer)).setText(answer.getAnswer());
        return convertView;
    }
}
