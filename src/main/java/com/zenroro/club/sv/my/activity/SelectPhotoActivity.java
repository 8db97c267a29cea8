package com.zenroro.club.sv.my.activity;

import android.os.Bundle;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.wealove.chat.R;

/**
 * Only shows the activity_motion layout and has no logic of its own.
 */
public class SelectPhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_motion);
	}
	
}
