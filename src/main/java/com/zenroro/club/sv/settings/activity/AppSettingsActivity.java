/*
 * Shows app settings with a cache-size row and a version row: tapping the cache row asks for
 * confirmation and then clears caches, and tapping the version row asks the server for an update.
 * Cache work runs off the UI thread on one Timer. CacheSizeTask computes the size and posts it as
 * a what=1 message to messageHandler, which writes it into cacheItem. ClearCacheTask clears
 * through CacheUtils and then schedules a new size task, so the row shows the size after clearing.
 * onCreate calls initViews before bindListeners and refreshVersionText because both use the views
 * it looks up.
 */
package com.zenroro.club.sv.settings.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.CheckUpdateResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.glide.ImageCacheConfig;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.update.dialog.UpdateDialog;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AppSettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;
    private MyItemLayout cacheItem;
    private MyItemLayout versionItem;
    private TimerTask clearCacheTask;
    private TimerTask cacheSizeTask;
    private CommonDialog clearDialog;
    /**
     * A single Timer runs its tasks one after another on its own background thread, so a clear and
     * the size reading it schedules never run at the same time.
     */
    private Timer timer = new Timer();

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, which is the
     * main thread, so views can be updated inside handleMessage.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 1 is the only message kind sent here; any other what value is ignored.
            if (msg.what == 1) {
                String cache = (String) msg.obj;
                cacheItem.setTextRightContent(cache);
            }
        }
    };

    /**
     * The CacheUtils clear runs only when ImageCacheConfig has both caching and clearing enabled.
     * The Fresco and Glide clears run in every case, and each sits in its own try so that one
     * throwing does not skip the rest.
     */
    private void clearCacheAndStats() {
        if (ImageCacheConfig.getInstance().isCacheEnabled() && ImageCacheConfig.getInstance().isCacheClearEnabled()) {
            // Cancelling drops a clear that has not started yet, so two are not queued. A task
            // that is already running finishes anyway.
            if (clearCacheTask != null) {
                clearCacheTask.cancel();
            }
            clearCacheTask = new ClearCacheTask();
            timer.schedule(clearCacheTask, 0);
        }
        try {
            Fresco.getImagePipeline().clearCaches();
        } catch (Exception e) {
        }
        try {
            Glide.get(this).clearMemory();
        } catch (Exception e) {
        }

        try {
            Glide.get(this).clearDiskCache();
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty string when CacheUtils throws, so the row then shows blank text.
     */
    private String getCacheSize() {
        try {
            return com.zenroro.club.sv.util.CacheUtils.getCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every cache-size reading goes through here, both the first one from refreshVersionText and
     * the one after a clear. A pending reading is replaced rather than stacked.
     */
    private void scheduleCacheSizeUpdate() {
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel();
        }
        cacheSizeTask = new CacheSizeTask();
        timer.schedule(cacheSizeTask, 0);
    }

    private void bindListeners() {
        cacheItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Also starts the first cache-size reading. The text joins imei, version code and channel with
     * dots; for example, imei "abc", version code 12 and channel 3 give "abc.12.3".
     */
    private void refreshVersionText() {
        scheduleCacheSizeUpdate();
        String text = LoginManager.getInstance().getImei()
                + "." + LoginManager.getInstance().getVersionCode()
                + "." + LoginManager.getInstance().getChannel();
        versionItem.setTextRightContent(text);
    }

    /**
     * Starts clearing before closing the dialog. The CacheUtils part runs later on the Timer
     * thread.
     */
    private void onClearConfirm(View view) {
        clearCacheAndStats();
        clearDialog.dismiss();
    }

    private void onClearCancel(View view) {
        clearDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings_layout);
        initViews();
        bindListeners();
        refreshVersionText();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView.setText(getString(R.string.settings_app));
        cacheItem = (MyItemLayout) findViewById(R.id.settings_clear_cache);
        versionItem = (MyItemLayout) findViewById(R.id.settings_version_update);
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        // Sends the login params plus the channel. A dialog appears only for result 1 with
        // non-null data and an updateType greater than 1. Lower types and other results show
        // nothing, so a tap with no update gives no feedback.
        HashMap<String, String> param = CommonUtil.getLoginParams();
        param.put("channel", LoginManager.getInstance().getChannel() + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/check/update_version"), new RequestParams(param),
                new JsonResponseHandler(CheckUpdateResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse hsr) {
                        if (hsr.getResult() == 1) {
                            CheckUpdateResponse cur = (CheckUpdateResponse) hsr;
                            if (cur.getData() != null && cur.getData().getUpdateType() > 1) {
                                Dialog dialog = new UpdateDialog(AppSettingsActivity.this,
                                        "V" + cur.getData().getNewestVersion(), cur.getData().getUpdateMessage(),
                                        cur.getData().getUpdateType(), cur.getData().getUpdateUrl());
                                // The update dialog cannot be closed by touching outside it or by
                                // the back key.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    }
                });
    }

    public void showClearCacheDialog() {
        // Each tap builds a new dialog and stores it in clearDialog, so the confirm and cancel
        // handlers dismiss the dialog that is actually showing.
        clearDialog = new CommonDialog(this);
        clearDialog.setCanceledOnTouchOutside(true);
        clearDialog.setMessage("是否确认清除？");
        clearDialog.setPositiveButton(getResources().getString(R.string.btn_ok), v->this.onClearConfirm(v));
        clearDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), view->this.onClearCancel(view));
        clearDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        case R.id.settings_clear_cache:
            showClearCacheDialog();
            break;
        case R.id.settings_version_update:
            checkUpdate();
            break;
        }
    }

    /**
     * Runs on the Timer thread. It hands the result to messageHandler because views may only be
     * touched on the main thread.
     */
    class CacheSizeTask extends TimerTask {

        @Override
        public void run() {
            String cache = getCacheSize();
            Message msg = new Message();
            msg.what = 1;
            msg.obj = cache;
            messageHandler.sendMessage(msg);
        }

    }

    class ClearCacheTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. The size task scheduled here queues behind this one, so it
            // measures after the clear.
            com.zenroro.club.sv.util.CacheUtils.clearCache(AppSettingsActivity.this);
            scheduleCacheSizeUpdate();
        }

    }
}
