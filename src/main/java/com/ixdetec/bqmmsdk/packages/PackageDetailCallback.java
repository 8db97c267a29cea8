/*
 * Handles the package detail response requested for preload packages. It parses the details into
 * EmojiPackage objects, queues a background task that writes them to the emoji database, and
 * passes the same list to the given PackageListCallback for merging. On failure it only logs, so
 * the callback is not invoked and no merge happens.
 */
package com.ixdetec.bqmmsdk.packages;

import android.content.Context;

import com.valnezo.store.api.ResponseCallback;
import com.valnezo.store.api.model.PackageDetail;
import com.ixdetec.baseframe.log.Logger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;

import java.util.List;

class PackageDetailCallback extends ResponseCallback {
	final Context context;
	final PackageManager2.PackageListCallback callback;
	final PackageManager2 manager;
	
	PackageDetailCallback(PackageManager2 manager, Context context,
			PackageManager2.PackageListCallback callback) {
		this.manager = manager;
		this.context = context;
		this.callback = callback;
	}
	
	public void onPackageDetailLoaded(
			List<PackageDetail> detailList, long timestamp) {
		// 解析包
		List<EmojiPackage> packages = PackageParser.parsePackages(context,
				detailList, false);
		// The database write runs on TaskExecutor, so the callback may receive the packages before
		// they are saved.
		TaskExecutor.execute(manager.new RemovePackagesTask(packages));
		callback.onPackagesLoaded(packages);
	}

	
	@Override
	public void onFailure(int statusCode, String msg) {
		Logger.log(
				"errorcode=" + statusCode + " " + msg
						+ " when getPackageDetail");
	}

	@Override
	public void onSuccess(Object obj, long timestamp) {
		onPackageDetailLoaded((List<PackageDetail>) obj, timestamp);
	}

}
