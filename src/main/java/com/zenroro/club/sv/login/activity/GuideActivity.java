/*
 * Runs a swipeable first-run guide of full-screen images, then sends the user to the home screen
 * if the device is already logged in, or to the login screen if not. onCreate builds one ImageView
 * per entry of guideImages and gives the list to a pager adapter. It also registers the activity
 * as the page-change listener. onPageSelected then shows the enter button only on the last page
 * and moves the highlighted indicator dot. The enter button calls enterApp, which finishes the
 * guide after starting the next screen.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.widget.pager.ViewListPagerAdapter;
import com.wealove.chat.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private ViewListPagerAdapter pagerAdapter;
	private ArrayList<View> pageViews;
	/**
	 * Indicator dots, looked up from the layout in onCreate; onPageSelected indexes them directly
	 * by page position.
	 */
	private ImageView[] pointImages = new ImageView[4];
	private Button enterButton;
	/**
	 * Position of the currently highlighted dot; it starts at 0 so the first page change greys dot
	 * 0.
	 */
	private int currentPage = 0;
	
	private static final int[] guideImages = new int[]{R.drawable.guide1,
	                                            R.drawable.guide2,
	                                            R.drawable.guide3};
	
	/**
	 * Both branches call finish right after starting the next screen, so back never returns to the
	 * guide.
	 */
	private void enterApp(View v){
		if(DeviceInfo.getInstance().getLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			finish();
        }else{
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
	}
	
	private void selectPage(int index){
		// Ignores indices outside the guide pages; with three images, index 3 or -1 does nothing.
		if(index >= 0 && index < guideImages.length){
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold an Integer page index; a missing tag would fail
		// when unboxed.
		selectPage((Integer)v.getTag());
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);

		enterButton = findViewById(R.id.go_to_hall);

		pageViews = new ArrayList<View>();
		ImageView mImageView;

		// A single LayoutParams instance is shared by every page view.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i=0; i<guideImages.length; i++){
			mImageView = new ImageView(this);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setLayoutParams(mParams);
			mImageView.setImageResource(guideImages[i]);
			pageViews.add(mImageView);
		}

		LinearLayout pointlayout = findViewById(R.id.guide_point_layout);
		viewPager = findViewById(R.id.guide_viewpager);
		pagerAdapter = new ViewListPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		enterButton.setOnClickListener(v -> enterApp(v));

		LinearLayout pointlayout1 = findViewById(R.id.guide_point_layout);
		pointImages[0] = findViewById(R.id.guide_point1);
		pointImages[1] = findViewById(R.id.guide_point2);
		pointImages[2] = findViewById(R.id.guide_point3);
		pointImages[3] = findViewById(R.id.guide_point4);
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pageSelect) {
		// With three images, the enter button is visible only on page index 2 and hidden on pages
		// 0 and 1.
		if(pageSelect == guideImages.length - 1) {
			enterButton.setVisibility(View.VISIBLE);
		}
		else {
			enterButton.setVisibility(View.GONE);
		}
		
		// Greys the previously highlighted dot before highlighting the new one; moving from page 0
		// to 1 resets dot 0 and lights dot 1.
		if(currentPage >= 0) {
			pointImages[currentPage].setImageResource(R.drawable.shape_oval_dcdcdc);
		}
		
		pointImages[pageSelect].setImageResource(R.drawable.shape_oval_ffeb45);
		currentPage = pageSelect;
	}

	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();

    }




}
