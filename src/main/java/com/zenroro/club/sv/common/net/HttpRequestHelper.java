/*
 * Sends signed GET and POST requests through one shared AsyncHttpClient, adding device fields and,
 * except on the buvid fetch itself, a buvid kept in preferences. A request made while no buvid is
 * known is queued and a buvid fetch starts; the queue is replayed when that fetch succeeds or
 * fails. Each request passes checkNetwork, prepareParams and signParams in that order. init must
 * run first, because the network check, preferences and channel lookup all use the stored Context.
 * The buvid, the fetching flag and the queue are static state shared by every caller.
 */
package com.zenroro.club.sv.common.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.common.net.bean.GetBuvidResponse;
import com.zenroro.club.sv.common.net.bean.NetRequestCache;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.AppProcessUtils;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestHelper {

	/**
	 * Built once at class load and shared by all calls, so the timeout set in prepareParams
	 * applies to every request.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient(createSchemeRegistry());

	private static Context context;
	/**
	 * Cached in memory; empty means loadBuvid or a fetch must still supply it.
	 */
	private static String buvid = "";//请求唯一标示
	private static boolean isFetchingBuvid = false;
	/**
	 * Requests waiting for a buvid; flushPendingRequests sets it back to null after replay, so the
	 * next queued request starts a new list.
	 */
	private static List<NetRequestCache> pendingRequests;

	public static void init(Context context) {
		HttpRequestHelper.context = context;
	}

	private static String loadBuvid() {
		PreferenceHelper helper = PreferenceHelper.getInstance(context, "buvid_file");
		String buvidStr = (String) helper.get("buvid_content", "");
		//check channelId
		if (TextUtils.isEmpty(buvidStr)) {
			// Nothing is stored yet, so a fetch starts and the empty value is returned, which
			// makes the caller queue its request.
			requestBuvid();
		} else {
			try {
				// A value stored under another channel gets its prefix swapped: with channel 7,
				// "12_abc" becomes "7_abc". The rewrite is only returned, not saved. A value
				// without '_' fails on str[1] and comes back unchanged.
				if (!buvidStr.startsWith(getChannelId() + "_")) {
					String[] str = buvidStr.split("_", 2);
					buvidStr = getChannelId() + "_" + str[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return buvidStr;
	}

	/**
	 * Starts a buvid fetch ahead of any request; does nothing when a buvid is cached or stored.
	 */
	public static void ensureBuvid() {
		if (!hasBuvid()) {
			requestBuvid();
		}
	}

	public static void get(String url, RequestParams params,
						   AsyncHttpResponseHandler responseHandler) {
		getWithRetry(url, params, responseHandler, true);
	}

	/**
	 * As get; autoRetry as in postWithRetry.
	 */
	private static void getWithRetry(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean autoRetry) {
		if (!checkNetwork(null, responseHandler)) {
			return;
		}

		// A null result means the request was queued for replay after the buvid fetch, so nothing
		// is sent now.
		params = prepareParams(url, params, responseHandler, autoRetry, true);
		if (params == null) return;

		client.get(url, signParams(params), responseHandler);
	}

	/**
	 * 内部post方法
	 *
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @param autoRetry       当buvid异常时是否重试
	 */
	public static void postWithRetry(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean autoRetry) {
		postInternal(null, url, params, responseHandler, autoRetry);
	}


	public static void postWithLoading(final LoadingDialog loadingDialog, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		postInternal(loadingDialog, url, params, responseHandler, true);
	}

	public static void post(String url, RequestParams params,
							AsyncHttpResponseHandler responseHandler) {
		postInternal(null, url, params, responseHandler, true);
	}

	/**
	 * Type -1 means no connection: the user sees a toast, the handler gets onFailure(Throwable)
	 * and the dialog closes. responseHandler must be null or a JsonResponseHandler here, because
	 * of the cast.
	 */
	private static boolean checkNetwork(final LoadingDialog loadingDialog, AsyncHttpResponseHandler responseHandler) {
		int netType = NetworkUtils.getNetworkType(context);
		// 无网络提示
		if (netType == -1) {
			CommonUtil.showToast(context, "没有网络连接,请检查你的网络环境");
			if (responseHandler != null) {
				((JsonResponseHandler) responseHandler).onFailure(new Throwable("没有网络连接,请检查你的网络环境"));
			}

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			return false;
		}
		return true;
	}

	/**
	 * Replays each queued request with autoRetry equal to force. After a successful fetch, force
	 * is true and a buvid is cached, so each request is sent. After a failure, force is false, so
	 * each is sent at once with whatever buvid is cached instead of being queued again.
	 */
	private static void flushPendingRequests(boolean force) {
		if (pendingRequests != null) {
			for (NetRequestCache request : pendingRequests) {
				if (request.isGet()) {
					getWithRetry(request.getUrl(), request.getParams(), request.getResponseHandler(), force);
				} else {
					postWithRetry(request.getUrl(), request.getParams(), request.getResponseHandler(), force);
				}
			}
			pendingRequests.clear();
		}
		pendingRequests = null;
	}

	/**
	 * 内部post方法
	 *
	 * @param dialog
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @param autoRetry       当buvid异常时是否重试
	 */
	public static void postInternal(final LoadingDialog dialog, String url, RequestParams params,
									AsyncHttpResponseHandler responseHandler,
									boolean autoRetry) {
		if (!checkNetwork(dialog, responseHandler)) {
			return;
		}

		if (dialog != null) {
			dialog.showLoading();
		}


		params = prepareParams(url, params, responseHandler, autoRetry, false);
		// The handler keeps url and params for its success log. This params is the same object
		// signParams later adds _timestamp and sign to, and it is null when the request was
		// queued.
		if (responseHandler instanceof JsonResponseHandler) {
			((JsonResponseHandler) responseHandler).setUrl(url);
			((JsonResponseHandler) responseHandler).setParams(params);
		}

		//缺少 buvid 时请求已缓存， params == null

		if (params == null) return;
		client.post(url, signParams(params), responseHandler);
	}

	private static RequestParams prepareParams(final String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean autoRetry, boolean isGet) {
		Log.d("http--", "\n" + "request url:" + url);
		// The buvid request skips the buvid check, so requestBuvid's own post is never queued
		// behind itself.
		boolean isBuvidUrl = url.equals(ServerConfig.getUrl("/trace/getbuvid"));

		if (!isBuvidUrl) {
			// With autoRetry false the request goes out even without a buvid, carrying an empty
			// _buvid.
			if (autoRetry && !hasBuvid()) {
				requestBuvid();
				NetRequestCache cache = new NetRequestCache();
				cache.setUrl(url);
				cache.setParams(params);
				cache.setResponseHandler(responseHandler);
				cache.setGet(isGet);
				if (pendingRequests == null) {
					pendingRequests = new ArrayList<>();
				}
				pendingRequests.add(cache);
				return null;
			}
			params.put("_buvid", buvid);
		}

		params.put("deviceSystemName", "android");
		params.put("_app", AppProcessUtils.getAppName());
		params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
		params.put("mm", LoginManager.getInstance().getDeviceBrand() + " " + LoginManager.getInstance().getDeviceModel() + " " + LoginManager.getInstance().getSystemVersion());

		String imei = LoginManager.getInstance().getDeviceId();
		String macaddress = LoginManager.getInstance().getDeviceMac();
		// The device id and MAC are sent only as a pair; if either is empty, both are left out.
		if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(macaddress)) {
			params.put("imei", imei);
			params.put("macaddress", macaddress);
		}

		params.put("oaid", LoginManager.getInstance().getOaid(context));

		client.setTimeout(5000);
		return params;
	}

	private static boolean hasBuvid() {
		// Falls back to the stored value; if that is empty too, loadBuvid has already started a
		// fetch.
		if (TextUtils.isEmpty(buvid)) {
			buvid = loadBuvid();
			if (TextUtils.isEmpty(buvid)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Synchronized, with isFetchingBuvid, so only one fetch runs at a time; later callers return
	 * at once and rely on the queue. Both callbacks clear the flag, including the onFailure that
	 * checkNetwork calls when there is no connection.
	 */
	private synchronized static void requestBuvid() {
		if (isFetchingBuvid) {
			return;
		}
		isFetchingBuvid = true;
		HashMap<String, String> data = new HashMap<>();
		data.put("channel", getChannelId() + "");
		String url = ServerConfig.getUrl("/trace/getbuvid");
		RequestParams params = new RequestParams(data);
		post(url, params, new JsonResponseHandler(GetBuvidResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				isFetchingBuvid = false;
				GetBuvidResponse res = (GetBuvidResponse) response;
				// Only result 1 with data counts as success. The buvid is saved to preferences and
				// memory before the replay, so replayed requests find it.
				if (response.getResult() == 1 && res.getData() != null) {
					LogUtil2.getInstance().debug("data: " + res.getData());
					LogUtil2.getInstance().debug("buvid: " + res.getData().getBuvid());
					PreferenceHelper helper = PreferenceHelper.getInstance(context, "buvid_file");
					helper.put("buvid_content", res.getData().getBuvid());
					buvid = res.getData().getBuvid();
					flushPendingRequests(true);
				} else {
					// The queue is still replayed, with autoRetry off, so queued handlers get an
					// outcome instead of waiting.
					flushPendingRequests(false);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				isFetchingBuvid = false;
				flushPendingRequests(false);
			}
		});
	}

	/**
	 * Parses the TD_CHANNEL_ID manifest meta-data as an int; a missing or non-numeric value is
	 * logged and yields 0.
	 */
	private static int getChannelId() {
		int channelId = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String channelStr = appInfo.metaData.getString("TD_CHANNEL_ID");
			channelId = Integer.parseInt(channelStr);
		} catch (Exception e) {
			LogUtil2.getInstance().error(e);
		}

		return channelId;
	}

	private static SchemeRegistry createSchemeRegistry() {
		SchemeRegistry registry = null;
		try {
			// default factory: verifies certificates and host names
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

		} catch (Exception e) {
		}
		return registry;
	}

	/**
	 * Adds _timestamp, rebuilds a key/value map from params.toString(), sorts the keys, appends
	 * the fixed suffix, URL-encodes the result and takes its MD5 as "sign". A duplicate key keeps
	 * its last value. A "sign" the caller put in is left out of the hash: the request's own sign
	 * replaces it.
	 */
	private static RequestParams signParams(RequestParams params) {
		params.put("_timestamp", System.currentTimeMillis());
		String paramsString = params.toString();
		Map<String, String> paramMap = new HashMap<>();
		if (!TextUtils.isEmpty(paramsString)) {
			String[] arr = paramsString.split("&");
			if (arr.length > 0) {
				String lastKey = null;
				for (String keyValueStr : arr) {
					// Limit 2 keeps any '=' inside the value: "c=p=q" gives key c and value "p=q".
					String[] pairs = keyValueStr.split("=", 2);
					if (pairs.length > 1) {
						lastKey = pairs[0];
						paramMap.put(pairs[0], pairs[1]);
					} else if (pairs.length >= 0) {
						// value containing '&' was split: append it to the previous key
						String value = paramMap.get(lastKey);
						if (lastKey != null && value != null) {
							value += ("&" + pairs[0]);
							paramMap.put(lastKey, value);
						}

					}
				}
			}
		}

		paramMap.remove("sign");
		String queryStr = CommonUtil.urlEncode(signString(paramMap) + "SIGN_SECRET_PLACEHOLDER");
		String sign = CommonUtil.md5(queryStr);
		params.put("sign", sign);
		return params;
	}

	/**
	 * String.compareTo orders keys by UTF-16 code, so uppercase letters sort before '_' and '_'
	 * before lowercase: "Zk", "_app", "deviceSystemName".
	 */
	private static String signString(Map<String, String> map) {
		Map<String, String> treeMap = new TreeMap<>((o1, o2) -> o1.compareTo(o2));
		treeMap.putAll(map);
		return CommonUtil.mapToQueryString(treeMap);
	}
}
