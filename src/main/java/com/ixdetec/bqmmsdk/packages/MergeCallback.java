/*
 * Once the preload packages have been fetched and parsed, merges them with the recommended list
 * captured at construction by calling updateRemotePackages on the task's manager.
 */
package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

import java.util.List;

class MergeCallback implements PackageManager2.PackageListCallback {
	final PackageManager2.RecommendFetchTask task;
	final List packages;
	
	MergeCallback(PackageManager2.RecommendFetchTask task, List packages) {
		this.task = task;
		this.packages = packages;
	}
	
	public void onPackagesLoaded(List<EmojiPackage> list) {
		task.getManager().updateRemotePackages(packages, list);
	}
}
