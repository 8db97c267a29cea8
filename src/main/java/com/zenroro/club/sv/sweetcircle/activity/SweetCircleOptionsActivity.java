package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;

/**
 * Picks one option of a moment being written: extra type 1 who may see it (value 0 everyone, 1
 * only me), type 2 whether to ask for the official recommendation (0 no, 1 yes); extra value is
 * the current one. The pick comes back with type, value and value_name.
 */
public class SweetCircleOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_options);
        final int type = getIntent().getIntExtra("type", 1);
        int current = getIntent().getIntExtra("value", 0);
        ((TextView) findViewById(R.id.top_title)).setText(type == 1 ? R.string.sweet_circle_visible : R.string.sweet_circle_recommend);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout list = (LinearLayout) findViewById(R.id.sweet_circle_options_list);
        String[] names = getResources().getStringArray(type == 1 ? R.array.sweet_circle_visible_options : R.array.sweet_circle_recommend_options);
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.dialog_sweet_circle_option_item, list, false);
            item.setText(names[i]);
            item.setSelected(i == current);
            final int value = i;
            final String name = names[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("type", type).putExtra("value", value).putExtra("value_name", name));
                    finish();
                }
            });
            list.addView(item);
        }
    }
}
