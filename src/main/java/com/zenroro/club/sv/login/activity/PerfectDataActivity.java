/*
 * Lets a newly registered user confirm or change a nickname before choosing skills. onCreate
 * prefills the nickname field and the avatar label from the intent extras, and the done button
 * checks the trimmed nickname, stores it in DeviceInfo, then replaces this screen with
 * SkillSelectActivity. The "fromThird" extra only changes the tip text, and newIntent sets only
 * "nickname" and "appface", so a caller wanting that tip adds the flag itself.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * Profile step after a new account is made: the nickname (and avatar) the server suggested
 * (extras "nickname", "appface"; "fromThird" after a WeChat sign-up) can be kept or changed, then
 * the skill choice (SkillSelectActivity) opens.
 */
public class PerfectDataActivity extends BaseActivity implements View.OnClickListener {
    private EditText nicknameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_data);
        ((TextView) findViewById(R.id.top_title)).setText("完善资料");
        // The title bar's back button is hidden on this screen, so the done button is the
        // on-screen way forward.
        findViewById(R.id.top_back).setVisibility(View.GONE);
        nicknameInput = (EditText) findViewById(R.id.perfect_nickname);
        TextView avatarText = (TextView) findViewById(R.id.perfect_appface);
        String nickname = getIntent().getStringExtra("nickname");
        String appface = getIntent().getStringExtra("appface");
        if (!TextUtils.isEmpty(nickname)) {
            nicknameInput.setText(nickname);
        }
        // The label shows the appface string as it is; a null or empty value shows the placeholder
        // text instead.
        avatarText.setText(TextUtils.isEmpty(appface) ? "未设置头像" : appface);
        if (getIntent().getBooleanExtra("fromThird", false)) {
            ((TextView) findViewById(R.id.perfect_tip)).setText("已从微信获取昵称和头像，可直接进入");
        }
        findViewById(R.id.perfect_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.perfect_done) {
            // Trimming makes a nickname of only spaces count as empty, so it is refused with a
            // toast and the user stays here.
            String nickname = nicknameInput.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                CommonUtil.showToastWithAppContext("请输入昵称");
                return;
            }
            DeviceInfo.getInstance().setNickname(nickname);
            startActivity(new Intent(this, SkillSelectActivity.class));
            // Finishing after starting the next screen drops this step from the back stack, so
            // back from skill selection does not return here.
            finish();
        }
    }

    /**
     * Null nickname or appface is accepted, because onCreate treats a null extra the same as an
     * empty one.
     */
    public static Intent newIntent(Context context, String nickname, String appface) {
        Intent intent = new Intent(context, PerfectDataActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("appface", appface);
        return intent;
    }
}
