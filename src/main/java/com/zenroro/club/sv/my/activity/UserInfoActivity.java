/*
 * Builds the profile in two stages. onCreate reads the uid and header picture, wires the buttons
 * and requests the profile. When the reply arrives, bindUser fills the header, the follow button
 * and both pager pages. Until then user is null, and onClick ignores every button except back.
 * Remark names are read from a local preference file keyed by uid, so after SetRemarkNameActivity
 * returns, the name is reread from that file. Comment results are forwarded to
 * SweetCircleFragment.
 */
package com.zenroro.club.sv.my.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPagerFragment;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.ToUserRoom;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.my.ui.SweetCircleFragment;
import com.zenroro.club.sv.my.ui.UserInfoFragment;
import com.zenroro.club.sv.sweetcircle.SweetCircleActions;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A user's profile: extra "touid" (int) names the user, "webappface" (a screenshot) or "appface"
 * is shown in the header until the profile (/v1-1/user/space) comes. Its pages are the user's
 * info (UserInfoFragment) and dynamics (SweetCircleFragment). Another user's profile offers follow,
 * chat, remark and report.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult checks this code before SweetCircleActions.REQUEST_COMMENT, so the two
     * codes must differ or comment results would be taken for remark results.
     */
    private static final int REQUEST_REMARK = 1;

    /**
     * The user id as text; a missing touid extra becomes "0".
     */
    private String toUid;
    /**
     * The picture passed in by the caller. When set, bindUser keeps it over the profile's own
     * face, and it is handed to UserInfoFragment as well.
     */
    private String headImage;
    /**
     * Stays null until a successful reply is bound; onClick and onActivityResult test it before
     * use.
     */
    private ToUserRoom user;
    private SweetCircleFragment sweetCircleFragment;
    private PreferenceHelper remarks;

    private ImageView faceImage;
    private TextView titleText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView levelText;
    private TextView followButton;
    private ViewPager pager;
    /**
     * Tab 0 is info and tab 1 is dynamics, matching the page order built in bindUser.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Read as an int and kept as text, because requests send it and isSelf compares it as a
        // string.
        toUid = String.valueOf(getIntent().getIntExtra("touid", 0));
        headImage = getIntent().getStringExtra("webappface");
        if (TextUtils.isEmpty(headImage)) {
            headImage = getIntent().getStringExtra("appface");
        }
        // Remark names are stored in this preference file, one entry per uid.
        remarks = PreferenceHelper.getInstance(this, "remark_name_file");

        titleText = findViewById(R.id.top_title);
        faceImage = findViewById(R.id.userinfo_face);
        nicknameText = findViewById(R.id.userinfo_nickname);
        ageText = findViewById(R.id.userinfo_age);
        levelText = findViewById(R.id.userinfo_level);
        followButton = findViewById(R.id.userinfo_follow);
        pager = findViewById(R.id.userinfo_pager);
        tabs = new TextView[]{findViewById(R.id.userinfo_tab_info), findViewById(R.id.userinfo_tab_dynamic)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.userinfo_more).setOnClickListener(this);
        findViewById(R.id.userinfo_chat).setOnClickListener(this);
        followButton.setOnClickListener(this);
        // On one's own profile the more button and the bottom bar are hidden, so no follow, chat,
        // remark or report is offered there.
        if (isSelf()) {
            findViewById(R.id.userinfo_more).setVisibility(View.GONE);
            findViewById(R.id.userinfo_bottom).setVisibility(View.GONE);
        }
        // Loading the passed picture right away shows a face before the network reply arrives;
        // without one, the face waits for bindUser.
        if (!TextUtils.isEmpty(headImage)) {
            CommonUtil.loadImageTransform(this, headImage, R.drawable.default_newblogfaceico, faceImage);
        }
        // Keeps the tab highlight in step with swipes; a tap on a tab moves the pager, which also
        // ends up here.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        loadSpace();
    }

    private boolean isSelf() {
        // DeviceInfo's uid is joined with an empty string so it has the same text form as toUid.
        return toUid.equals(DeviceInfo.getInstance().getUid() + "");
    }

    private void loadSpace() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("touid", toUid);
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/user/space"), new RequestParams(params), new JsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(UserInfoActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A reply that arrives after the screen has begun finishing is dropped, so no
                // views or fragments are set up on a closing activity.
                if (isFinishing()) {
                    return;
                }
                // Result 1 is not enough on its own: a reply without a data object is handled like
                // a rejection and only shows the message.
                if (response.getResult() == 1 && ((ToUserRoomInfoResponse) response).getData() != null) {
                    bindUser(((ToUserRoomInfoResponse) response).getData());
                } else {
                    CommonUtil.showToast(UserInfoActivity.this, response.getMsg());
                }
            }
        });
    }

    private void bindUser(ToUserRoom data) {
        user = data;
        showName();
        CommonUtil.setSexAge(ageText, data.getSex(), data.getAge());
        CommonUtil.setLevelBadgeBySex(levelText, data.getSex(), data.getWealthLevel(), data.getCharmLevel());
        // The profile's own face is used only when no picture came with the intent, so the
        // caller's picture is never replaced.
        if (TextUtils.isEmpty(headImage)) {
            CommonUtil.loadImageTransform(this, data.getAppface(), R.drawable.default_newblogfaceico, faceImage);
        }
        // A follow value of 1 means the user is already followed, which disables the button.
        showFollowed(data.getFollow() == 1);
        final List<HeaderViewPagerFragment> pages = new ArrayList<>();
        // Kept in a field so onActivityResult can pass comment results on to this page.
        sweetCircleFragment = SweetCircleFragment.newInstance(toUid, data.getIsFriend(), data.getIsFeed());
        pages.add(UserInfoFragment.newInstance(toUid, data, headImage));
        pages.add(sweetCircleFragment);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        selectTab(0);
    }

    /** The remark the viewer gave the user, else the user's nickname. */
    private void showName() {
        // An empty remark, including when none is stored, falls back to the nickname; the title
        // and the header show the same name.
        String remark = (String) remarks.get(toUid, "");
        String name = TextUtils.isEmpty(remark) ? user.getNickname() : remark;
        titleText.setText(name);
        nicknameText.setText(name);
    }

    private void showFollowed(boolean followed) {
        followButton.setText(followed ? "已关注" : "关注");
        // Once followed, the button is disabled, so a second follow request cannot be sent from
        // this screen.
        followButton.setEnabled(!followed);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    private void follow() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("follow_uid", toUid);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/fans/follow"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(UserInfoActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // The button changes only on result 1; any other result leaves it as it was
                    // and shows the server's message.
                    showFollowed(true);
                    CommonUtil.showToast(UserInfoActivity.this, "关注成功");
                } else {
                    CommonUtil.showToast(UserInfoActivity.this, response.getMsg());
                }
            }
        });
    }

    /** 备注名 opens SetRemarkNameActivity, 举报 opens ReportActivity (an anchor's is 举报主播). */
    private void showMoreMenu() {
        new AlertDialog.Builder(this).setItems(new String[]{"备注名", "举报"}, (dialog, which) -> {
            if (which == 0) {
                Intent intent = new Intent(this, SetRemarkNameActivity.class);
                intent.putExtra("uid", toUid);
                // The stored remark goes along so the remark screen starts from it; it is an empty
                // string when none is stored.
                intent.putExtra("nickname", user.getNickname());
                intent.putExtra("remarkname", (String) remarks.get(toUid, ""));
                startActivityForResult(intent, REQUEST_REMARK);
            } else {
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("touid", toUid);
                // An isMaster value of 1 marks an anchor, and the report screen receives this as a
                // boolean.
                intent.putExtra("isMaster", user.getIsMaster() == 1);
                startActivity(intent);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // user is checked because showName reads the nickname from it.
        if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK && user != null) {
            showName();
        } else if (requestCode == SweetCircleActions.REQUEST_COMMENT && resultCode == RESULT_OK && data != null
                && sweetCircleFragment != null) {
            // A missing position extra is passed on as -1.
            sweetCircleFragment.updateItem(data.getIntExtra("position", -1), data.getStringExtra("msg"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (user == null) {
            // Every button handled below needs the loaded profile, so they all do nothing until
            // the reply has been bound.
            return;
        } else if (id == R.id.userinfo_more) {
            showMoreMenu();
        } else if (id == R.id.userinfo_follow) {
            follow();
        } else if (id == R.id.userinfo_chat) {
            startActivity(ChatLauncher.buildChatIntent(this, toUid, null, user.getNickname()));
        } else if (id == R.id.userinfo_tab_info) {
            pager.setCurrentItem(0);
        } else if (id == R.id.userinfo_tab_dynamic) {
            pager.setCurrentItem(1);
        }
    }
}
