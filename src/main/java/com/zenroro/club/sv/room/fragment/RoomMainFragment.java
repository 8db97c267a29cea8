/*
 * Hosts a two-page ViewPager and a network warning banner for the room screen. The first page is
 * an empty page and the second is a LiveRoomFragment, and the ViewPager opens on the second page.
 * The listener passed to setRoomListener is handed to the chat page when the adapter first builds
 * it, so it has to be set before onViewCreated runs. showNetWarning can be called from any thread:
 * it posts its view changes to the activity's UI thread. It does nothing until onViewCreated has
 * looked up the banner views.
 */
package com.zenroro.club.sv.room.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.room.view.LiveRoomView;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

public class RoomMainFragment extends Fragment {
    private ViewPager viewPager;
    private LiveRoomFragment chatFragment;
    private LiveRoomView roomListener;
    /**
     * Held weakly; showNetWarning skips its work once the activity is gone or the fragment is no
     * longer added.
     */
    private WeakReference<Activity> activityRef;

    private LinearLayout netWarnLayout;
    private TextView netWarnText;
    public void setRoomListener(LiveRoomView roomListener) {
        this.roomListener = roomListener;
    }

    /**
     * A state of 0 hides the banner, and 1, 2 and 3 show it with one of three texts. Any other
     * value leaves the banner as it is.
     */
    public void showNetWarning(final int state)
    {
        if(netWarnLayout == null)
            return;
        if(isAdded() && activityRef != null && activityRef.get() != null)
        {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(state == 0)
                    {
                        netWarnLayout.setVisibility(View.GONE);
                    }
                    else if(state == 1)
                    {
                        netWarnLayout.setVisibility(View.VISIBLE);
                        netWarnText.setText("当前网络状态不佳，建议您停止直播！");
                    }
                    else if(state == 3)
                    {
                        netWarnLayout.setVisibility(View.VISIBLE);
                        netWarnText.setText("当前网络状态不佳，建议您停止连麦！");
                    }
                    else if(state == 2)
                    {
                        netWarnLayout.setVisibility(View.VISIBLE);
                        netWarnText.setText("当前网络状态不佳，请检查您的网络设置");
                    }
                }
            });
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_room_main,container,false);
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference<Activity>(getActivity());
        viewPager = (ViewPager)view.findViewById(R.id.room_main_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                if(i==0){
                    return new EmptyFragment();
                } else if(i==1){
                    // The fragment is cached on first use, so every getItem(1) returns the same
                    // chat fragment, with the presenter set once at creation.
                    if(chatFragment == null){
                        chatFragment = new LiveRoomFragment();
                        chatFragment.setRoomPresenter(roomListener);
                    }
                    return chatFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            // Left empty so pages scrolled out of range are never detached by the adapter and keep
            // their views and state.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            @Override
            public void destroyItem(View container, int position, Object object) {

            }
        });
        // Opens on the chat page; page 0 is a blank page the user can swipe to.
        viewPager.setCurrentItem(1);

        // Looked up only after the adapter is set up; until these run, showNetWarning returns
        // early because netWarnLayout is still null.
        netWarnLayout = (LinearLayout) view.findViewById(R.id.room_start_live_net_warn_layout);
        netWarnText = (TextView) view.findViewById(R.id.room_start_live_net_warn_text);
    }

}
