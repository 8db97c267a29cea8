/*
 * Receives the result of the category request sent by PackageManager2.refreshRecommended, hands a
 * non-null category list to a background RecommendFetchTask, and on success or failure clears the
 * owner's queryInProgress flag so a later refresh can query again.
 */
package com.ixdetec.bqmmsdk.packages;

import com.valnezo.store.api.ResponseCallback;
import com.valnezo.store.api.model.CategoryDetail;
import com.ixdetec.baseframe.log.Logger;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;

import java.util.List;

class CategoryQueryCallback extends ResponseCallback {
	final PackageManager2 owner;
	
	CategoryQueryCallback(PackageManager2 owner) {
		this.owner = owner;
	}
	
	public void onCategoryLoaded(List<CategoryDetail> details,
			long timestamp) {
		if (details != null) {
			// 解析分类包
			TaskExecutor.execute(owner.new RecommendFetchTask(details, timestamp));
		}
		// The flag is cleared even when details is null, so an empty response does not block later
		// refreshes.
		owner.queryInProgress = false;//开关确保一段特定时间内只查询一次
	}

	
	@Override
	public void onFailure(int statusCode, String msg) {
		Logger.log("errorcode =" + statusCode + " "
				+ msg + " when queryRecommendAndrPreloadCategoryDetail");
		owner.queryInProgress = false; //开关确保一段特定时间内只查询一次
	}

	@Override
	public void onSuccess(Object obj, long timestamp) {
		onCategoryLoaded((List<CategoryDetail>) obj, timestamp);
	}

}
