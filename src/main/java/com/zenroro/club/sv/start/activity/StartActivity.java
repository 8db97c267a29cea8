/*
 * Runs the launch screen: it picks the next screen from the stored login state and, for a
 * logged-in user, fetches the startup config first. onCreate loads the "file_settings" preferences
 * and the views, then calls decideNextStep, which either schedules LoginActivity or assigns a
 * HomeActivity jump and calls requestInitConfig. The request callbacks write config values into
 * the preferences and then either post the shared jumpRunnable on the shared handler or navigate
 * directly. When the config includes an ad image, the screen stays briefly so the user can tap the
 * ad or the skip button, and both cancel the pending jump.
 */
package com.zenroro.club.sv.start.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.LoveClubApplication;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.PayProportionResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.gyf.immersionbar.BarHide;
import com.zenroro.club.sv.helper.common.GiftCache2;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class StartActivity extends BaseActivity {
    /**
     * Preferences in "file_settings"; it is assigned in onCreate before decideNextStep runs,
     * because the config callback writes into it.
     */
    private PreferenceHelper settingsCache;
    /**
     * Main-thread handler that runs jumpRunnable after a delay; removeCallbacks on it cancels a
     * pending jump when navigation happens some other way.
     */
    private Handler handler = new Handler();
    /**
     * Navigation target chosen by decideNextStep; it must be set before requestInitConfig because
     * every request callback posts or removes it.
     */
    private Runnable jumpRunnable;
    private ImageView adImage;
    private TextView skipButton;
    /**
     * One-shot guard so the routing in decideNextStep runs at most once per activity instance.
     */
    private boolean needCheck = true;

    /**
     * Returns false, so decideNextStep always continues past this check.
     */
    private boolean isSplashDisabled() {
        return false;
    }

    private void decideNextStep() {
        if(!needCheck){
            return;
        }

        // Cleared before the splash check, so any later call returns at once even when the splash
        // is disabled.
        needCheck = false;
        if(isSplashDisabled()){
            return;
        }

        // All three must hold; for example a logged-in flag with uid 0, or with an empty token,
        // takes the login branch.
        if(DeviceInfo.getInstance().getLoggedIn() && DeviceInfo.getInstance().getUid() != 0 && !TextUtils.isEmpty(DeviceInfo.getInstance().getToken())){
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    goToHome();
                }
            };

            // The home jump is not posted here; only the request callbacks schedule or run it.
            requestInitConfig();
        } else {
            // Delay in milliseconds for postDelayed: 500 by default, 2000 when the "user_privacy"
            // flag in the "user_xy" preferences is true.
            int nSeconds = 500;
            // The stored value is cast from Object and defaults to false, so a missing key keeps
            // the 500 ms delay.
            Boolean user_privacy = (Boolean)PreferenceHelper.getInstance(this, "user_xy").get("user_privacy", false);
            if (user_privacy) {
                nSeconds = 2000;
            }
            // Stored device info is reset before the login screen is scheduled, including when
            // only part of the login state was present.
            DeviceInfo.getInstance().reset();
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    goToLogin();
                }
            };
            handler.postDelayed(jumpRunnable, nSeconds);
        }
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // The notification bundle is forwarded only when the launching intent carried one, so
        // HomeActivity receives the same extra.
        if(getIntent().getBundleExtra("notification_extra_bundle") != null) {
            intent.putExtra("notification_extra_bundle", getIntent().getBundleExtra("notification_extra_bundle"));
        }
        startActivity(intent);
        // Fade transition; finish removes this screen from the back stack so Back from the next
        // screen does not return here.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    private void goToLogin() {
        startActivity(new Intent(StartActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    private void requestInitConfig() {
        // Login parameters are sent as the form body of the config request.
        final HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/cfg/initCfg"), new RequestParams(params), new JsonResponseHandler(PayProportionResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                // A network failure still reaches HomeActivity after 500 ms, with a failure toast
                // shown meanwhile.
                handler.postDelayed(jumpRunnable, 500);
                CommonUtil.showToast(StartActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1) {
                    // The fallback jump is posted before parsing; the ad branch below returns
                    // without removing it, so the splash still ends about 500 ms after the
                    // response unless a click cancels it first.
                    handler.postDelayed(jumpRunnable, 500);
                    final PayProportionResponse payResponse = (PayProportionResponse) response;
                    if (payResponse.getData() != null) {
                        settingsCache.put("Customer_uid", payResponse.getData().getXiaona());
                        // Null or empty strings are stored as "" so readers never get a missing
                        // value.
                        settingsCache.put("invite_url", TextUtils.isEmpty(payResponse.getData().getInvite_url()) ? "" : payResponse.getData().getInvite_url());
                        settingsCache.put("invite_tips", TextUtils.isEmpty(payResponse.getData().getInvite_tips()) ? "" : payResponse.getData().getInvite_tips());
                        settingsCache.put("make_url", TextUtils.isEmpty(payResponse.getData().getMake_url()) ? "" : payResponse.getData().getMake_url());
                        settingsCache.put(" week_top1_url", TextUtils.isEmpty(payResponse.getData().getWeek_top1_url()) ? "" : payResponse.getData().getWeek_top1_url());
                        settingsCache.put(" boy_make_url", TextUtils.isEmpty(payResponse.getData().getBoy_make_url()) ? "" : payResponse.getData().getBoy_make_url());
                        // Ads are serialized to JSON text, or stored as "" when absent.
                        settingsCache.put("my_ad", payResponse.getData().getAds() != null ? new Gson().toJson(payResponse.getData().getAds()) : "");
                        // Stored as a boolean that is true only when the server value is exactly
                        // 1.
                        settingsCache.put("swipe_card", payResponse.getData().getSwipe_card() == 1);
                        if(payResponse.getData().getAdx() != null){
                            // Uses the application context, so the load is not tied to this
                            // activity's lifecycle; RESOURCE caches the decoded image on disk.
                            RequestBuilder<Drawable> builder = Glide.with(getApplicationContext()).load(payResponse.getData().getAdx().getImg());
                            builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                            builder.transition(DrawableTransitionOptions.withCrossFade());
                            builder.into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                    if(drawable != null){
                                        adImage.setImageDrawable(drawable);
                                    }
                                    // The skip button becomes visible even when the drawable is
                                    // null.
                                    skipButton.setVisibility(View.VISIBLE);
                                    skipButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The pending jump is removed first so HomeActivity is
                                            // not started a second time by the timer.
                                            handler.removeCallbacks(jumpRunnable);
                                            goToHome();
                                        }
                                    });
                                    adImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            handler.removeCallbacks(jumpRunnable);
                                            LogUtil2.getInstance().debug("adx", "getUri_type:" + payResponse.getData().getAdx().getUri_type() + ",getUri_param:" + payResponse.getData().getAdx().getUri_param());
                                            Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                                            // The ad's uri type and parameter travel under
                                            // "jump_key" and "jump_vlaue"; the receiving screen
                                            // must read exactly these keys.
                                            intent.putExtra("jump_key", payResponse.getData().getAdx().getUri_type());
                                            intent.putExtra("jump_vlaue", payResponse.getData().getAdx().getUri_param());
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            });
                            // Returns without navigating so the ad stays visible until the pending
                            // 500 ms jump or a click.
                            return;
                        }
                        else{
                            // Big gifts are cached only when there is no ad, since the ad branch
                            // returns earlier.
                            GiftCache2.cacheBiggifts(getApplicationContext(), payResponse.getData().getBiggift());
                        }
                    }

                    // Without an ad (or with null data) the timer is cancelled and HomeActivity
                    // opens at once instead of after 500 ms.
                    handler.removeCallbacks(jumpRunnable);
                    goToHome();
                } else {
                    // A result of -100 schedules no jump, so the screen stays with only the
                    // message toast; any other non-1 result still reaches home after 500 ms.
                    if (response.getResult() != -100) {
                        handler.postDelayed(jumpRunnable, 500);
                    }
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        System.currentTimeMillis();
        settingsCache = PreferenceHelper.getInstance(this, "file_settings");
        adImage = (ImageView) findViewById(R.id.startimg);
        skipButton = (TextView) findViewById(R.id.jump_start);
        // SDKs are initialised before routing, so they are ready before any next screen starts.
        LoveClubApplication.getInstance().initSdks();
        decideNextStep();
    }
    @Override
    protected void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Hides the navigation bar and uses a dark status-bar font only where the device supports
        // it.
        immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);
        immersionBar.statusBarDarkFont(ImmersionBar.isSupportStatusBarDarkFont());
        immersionBar.init();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press (repeat count 0) ends the whole process, and auto-repeats of a held
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (event.getRepeatCount() == 0) {
                System.exit(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
