/*
 * Hosts the live room as a non-cancelable dialog holding a two-page ViewPager: page 0 is empty and
 * page 1 is a LiveRoomFragment built once and handed the presenter. setPresenter has to be called
 * before page 1 is first built, since getItem reads the field then. Back either asks the presenter
 * to leave the room, when the room fragment reports a layer, or finishes the host activity.
 * updateNetWarn can be called from any thread and switches the warning banner on the UI thread.
 */
package com.zenroro.club.sv.room.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.room.view.LiveRoomView;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

public class RoomMainDialogFragment extends DialogFragment {

	private WeakReference<Activity> activityRef;
	private LiveRoomView presenter;
	private LiveRoomFragment lianMaiFragment;
	private ViewPager viewPager;
	private LinearLayout netWarnLayout;
	private TextView netWarnText;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.RoomMainDialog) {

			@Override
			public void onBackPressed() {
				// initDialog makes the dialog non-cancelable, so this super call does not close
				// it; finishing the activity is what takes effect.
				super.onBackPressed();
				getActivity().finish();
			}
		};
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_room_main, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.activityRef = new WeakReference<Activity>(getActivity());
		this.viewPager = (ViewPager) view.findViewById(R.id.room_main_viewpager);
		this.viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int pos) {
				if (pos == 0) {
					return new EmptyFragment();
				}
				if (pos == 1) {
					// Cached so page 1 is always the same LiveRoomFragment, which the key listener
					// also relies on.
					if (lianMaiFragment == null) {
						lianMaiFragment = new LiveRoomFragment();
						lianMaiFragment.setRoomPresenter(presenter);
					}
					return lianMaiFragment;
				}
				return null;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
			}

			// Left empty so pages moved off screen are not detached, as FragmentPagerAdapter's
			// default would do; both pages stay alive.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

			}
		});
		this.viewPager.setOnPageChangeListener(new PageChangeListener());
		// Opens on the room page; the empty page sits before it.
		this.viewPager.setCurrentItem(1);
		// The window pans instead of resizing when the keyboard opens.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initDialog();
		// Assigned last; updateNetWarn returns early while this is still null, so calls made
		// before the view exists are dropped.
		netWarnLayout = (LinearLayout)view.findViewById(R.id.room_start_live_net_warn_layout);
		netWarnText = (TextView)view.findViewById(R.id.room_start_live_net_warn_text);
	}
	
	private void initDialog() {
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the key-down event is handled; key-up and all other keys return false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode != KeyEvent.KEYCODE_BACK) {
						return false;
					}
					// This relies on lianMaiFragment having been created by getItem(1). When the
					// room layer is up, back asks the room to leave (the anchor confirms) and is consumed; otherwise it falls
					// through to onBackPressed.
					if(lianMaiFragment.isLayerFragment()){
						RoomMainDialogFragment.this.presenter.leaveRoom();
						return true;
					}
				}
				return false;
			}
		});

	}

	public void setPresenter(LiveRoomView presenter) {
		this.presenter = presenter;
	}

	/**
	 * state 0 hides the banner; 1, 2 and 3 show it, each with its own text; any other value
	 * changes nothing.
	 */
	public void updateNetWarn(final int state) {
		if(netWarnLayout == null){
			return;
		}
		if(!isAdded()
				|| activityRef == null 
				|| activityRef.get() == null){
			return;
		}
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise.
		activityRef.get().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (state == 0) {
					netWarnLayout.setVisibility(View.GONE);
				} else 
				if(state == 1){
					netWarnLayout.setVisibility(View.VISIBLE);
					netWarnText.setText("当前网络状态不佳，建议您停止直播！");
				}else 
				if (state == 3){
					netWarnLayout.setVisibility(View.VISIBLE);
					netWarnText.setText("当前网络状态不佳，建议您停止连麦！");
				}else 
				if (state == 2){
					netWarnLayout.setVisibility(View.VISIBLE);
					netWarnText.setText("当前网络状态不佳，请检查您的网络设置");
				}
			}
		});
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}
}
