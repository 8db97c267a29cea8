/*
 * Process-wide entry point of the emoji SDK. initWithPackage stores the application context and
 * runs setupSdk, which loads settings, opens the database and storage, and starts PackageManager2.
 * When the app id passes the check, it then sends a local broadcast asking for recommendations and
 * preloads. The keyboard and edit view are held through weak references so the singleton never
 * keeps views alive. Listeners and the marker callback are plain fields that the host sets and
 * other SDK parts read. A shared ten-thread executor is created together with the instance.
 */
package com.ixdetec.bqmmsdk.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.DefaultMarkerCallback;
import com.ixdetec.bqmmsdk.core.EmojiLoader;
import com.ixdetec.bqmmsdk.listener.recommend.DataListener;
import com.ixdetec.bqmmsdk.listener.recommend.StateListener;
import com.ixdetec.bqmmsdk.packages.storage.StorageInitializer;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.utils.PackageSettings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmojiManager {

	private static EmojiManager instance;

	/**
	 * Static, but created with the first instance in getInstance, so it stays null until
	 * getInstance has run.
	 */
	private static ExecutorService executor;

	private WeakReference<DTStoreKeyboard> keyboardRef;

	private WeakReference<DTStoreEditView> editViewRef;

	/**
	 * Package-private so GifCacheTask can read it; null until initWithPackage runs.
	 */
	Context appContext;

	private ActionListener actionListener;

	private DataListener dataListener;

	private StateListener stateListener;

	private String currentPackage;

	/**
	 * Filled by setupKeyboard with DefaultMarkerCallback when nothing has been set.
	 */
	private MarkerCallback handler;

	/**
	 * getEmojiMap returns this map itself, so callers change this same map.
	 */
	private Map<String, Emoji> emojiMap = new HashMap<String, Emoji>();

	private Boolean enabled = true;

	private LocalBroadcastManager localBroadcastManager;

	public ExecutorService getExecutor() {
		return executor;
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * Initializes the keyboard only if one is registered and still reachable; the default marker
	 * callback is applied either way.
	 */
	public void setupKeyboard() {
		DTStoreKeyboard inputPanel = getKeyboard();
		if (inputPanel != null) {
			initKeyboard(inputPanel);
		}

		if (handler == null) {
			handler = new DefaultMarkerCallback();
		}
	}

	/**
	 * Null when no keyboard was set, when it was cleared, or when the view has been garbage
	 * collected.
	 */
	public DTStoreKeyboard getKeyboard() {
		if (keyboardRef != null) {
			return keyboardRef.get();
		} else {
			return null;
		}
	}

	public DTStoreEditView getEditView() {
		if (editViewRef != null) {
			return editViewRef.get();
		} else {
			return null;
		}
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public DataListener getDataListener() {
		return dataListener;
	}

	public StateListener getStateListener() {
		return stateListener;
	}

	public Map<String, Emoji> getEmojiMap() {
		return emojiMap;
	}

	public String getCurrentPackage() {
		return currentPackage;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	/**
	 * Creating the instance does not set the context; init or initWithPackage must still run
	 * before the database or broadcast methods are used.
	 */
	public static synchronized EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
			executor = Executors.newFixedThreadPool(10);
		}
		return instance;
	}

	private void initKeyboard(DTStoreKeyboard inputPanel) {
		inputPanel.initKeyboard();
	}

	/**
	 * Same as initWithPackage with an empty package name.
	 */
	public void init(Context context, String appId, String appSecret) {
		this.initWithPackage(context, appId, appSecret, "");
	}

	/**
	 * Keeps the application context, not the one passed in, so the singleton does not pin an
	 * activity. The broadcast goes out only when the app id passes the check, but setup runs
	 * either way; it runs first, so the package manager it starts receives the broadcast.
	 */
	public void initWithPackage(Context context, String appId, String appSecret, String packageName) {
		appContext = context.getApplicationContext();
		Boolean isAppValid = PackageSettings.getInstance().checkAppId(appId);
		this.setupSdk(appContext);
		if (isAppValid) {
			this.sendPackageChangeBroadcast("packagechange_action_queryrecommendandpreload", null);
		}
	}

	/**
	 * Settings load before the database and storage are opened, and prepare runs after them; then
	 * the package manager loads the shown packages. The last step trims stale web gifs on a
	 * background thread.
	 */
	private void setupSdk(Context appContext) {
		PackageSettings.getInstance().load();
		EmojiDatabase.initDatabase(appContext);
		StorageInitializer.init(appContext);
		ResourceConfig.spacing = DensityUtil.dpToPx(8.0F);
		PackageSettings.getInstance().prepare();
		PackageManager2.getInstance();
		preloadWebGifs(false);
	}

	/**
	 * The "notification_package" broadcast PackageManager2 receives; a package, when given, goes
	 * with it as "packagechange_package".
	 */
	public void sendPackageChangeBroadcast(String platformEmojiAction, EmojiPackage emojiPackage) {
		// The manager is fetched from appContext on each call, so initWithPackage must have run
		// first.
		localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
		Intent intent = new Intent("notification_package");
		intent.putExtra("notification_package", "1");
		intent.putExtra("packagechange_action", platformEmojiAction);
		if (emojiPackage != null) {
			intent.putExtra("packagechange_package", emojiPackage);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Passes the code to the detail activity under the Emoji_Detail_Code extra.
	 */
	public void openEmojiDetail(Context context, String emoCode) {
		Intent intent = new Intent(context, DTStoreEmojiDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Emoji_Detail_Code", emoCode);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * The lookup is delegated to EmojiLoader, and results arrive through the callback.
	 */
	public void loadEmojis(List<String> codes, EmojiCallback callback) {
		EmojiLoader.load(codes, callback);
	}

	/**
	 * Runs on a fresh thread, not the shared executor. false trims web gifs to the 100 kept by
	 * removeOldWebGifs; true removes them all.
	 */
	public void preloadWebGifs(boolean loadAll) {
		new Thread(new GifCacheTask(this, loadAll)).start();
	}

	/**
	 * Passing null clears the reference, so getKeyboard returns null afterwards.
	 */
	public void setKeyboard(DTStoreKeyboard inputPanel) {
		if (inputPanel != null) {
			keyboardRef = new WeakReference<DTStoreKeyboard>(inputPanel);
		} else {
			keyboardRef = null;
		}
	}

	public void setEditView(DTStoreEditView editView) {
		if (editView != null) {
			editViewRef = new WeakReference<DTStoreEditView>(editView);
		} else {
			editViewRef = null;
		}
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void setDataListener(DataListener listener) {
		this.dataListener = listener;
	}

	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
}
