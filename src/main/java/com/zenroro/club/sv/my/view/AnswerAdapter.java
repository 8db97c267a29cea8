/*
 * Binds Answer items into rows of answer_item_layout, one TextView for the question and one for
 * the answer.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Answer;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of a user's answered questions: the question, then the answer.
 */
public class AnswerAdapter extends HolderListAdapter<Answer, View> {

    public AnswerAdapter(Context context, List<Answer> answers) {
        super(context, answers, R.layout.answer_item_layout);
    }

    @Override
    protected View createHolder(View row) {
        // The row view serves as its own holder, so bindView looks up both TextViews by id on
        // every bind.
        return row;
    }

    @Override
    protected void bindView(View holder, Answer answer, int position, View row) {
        ((TextView) row.findViewById(R.id.answer_item_query)).setText(answer.getQuery());
        ((TextView) row.findViewById(R.id.answer_item_answer)).setText(answer.getAnswer());
    }
}
