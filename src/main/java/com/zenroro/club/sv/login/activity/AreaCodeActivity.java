/*
 * onCreate builds one list row per area by joining AREAS and CODES at the same index; a tap
 * returns both the area name and its code with RESULT_OK and closes the screen.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.wealove.chat.R;

/**
 * Picks the phone number's area code; the result carries it as extra "area_code" (e.g. "+86").
 */
public class AreaCodeActivity extends BaseActivity {
    /**
     * Parallel to CODES: index i of each names the same place, so entries must be added or removed
     * in both.
     */
    private static final String[] AREAS = {"中国大陆", "中国香港", "中国澳门", "中国台湾", "美国/加拿大", "日本", "韩国", "新加坡", "马来西亚", "澳大利亚", "英国"};
    private static final String[] CODES = {"+86", "+852", "+853", "+886", "+1", "+81", "+82", "+65", "+60", "+61", "+44"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code);
        ((TextView) findViewById(R.id.top_title)).setText("选择国家和地区");
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setResult, so the caller gets RESULT_CANCELED and no
                // extras.
                finish();
            }
        });
        String[] rows = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            // Rows read like "日本  +81".
            rows[i] = AREAS[i] + "  " + CODES[i];
        }
        ListView list = (ListView) findViewById(R.id.area_code_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The area name goes back as extra "area" alongside the code.
                data.putExtra("area", AREAS[position]);
                data.putExtra("area_code", CODES[position]);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
