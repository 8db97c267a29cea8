/*
 * Keeps the active emoji packages in display order and the recommended remote packages, and
 * notifies its Observers when either changes. Construction builds the active list from the
 * database in saved guid order, adds the default package when needed and restores the cached
 * remote list, then listens for local broadcasts that add, remove or refresh packages. A refresh
 * passes through CategoryQueryCallback, RecommendFetchTask, PackageDetailCallback and
 * MergeCallback and ends in updateRemotePackages, which fills pending lists rather than the live
 * ones. applyPendingChanges swaps them in, so broadcasts and setActivePackages arriving before
 * that also edit the pending active list.
 */
package com.ixdetec.bqmmsdk.packages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valnezo.store.api.model.CategoryDetail;
import com.valnezo.store.api.model.PackageDetail;
import com.valnezo.store.api.request.CategoryDetailRequest;
import com.valnezo.store.api.request.PackageDetailRequest;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.ResourceCache;
import com.ixdetec.bqmmsdk.utils.AppConfig;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.bqmmsdk.utils.PackageSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

public class PackageManager2 extends Observable {
	private List<EmojiPackage> remotePackages;
	private List<EmojiPackage> activePackages;
	private List<EmojiPackage> pendingRemotePackages;
	private List<EmojiPackage> pendingActivePackages;
	private LocalBroadcastManager broadcastManager;
	private PackageChangeReceiver packageReceiver;
	private IntentFilter receiverFilter;
	
	/**
	 * Set just before a category request is sent and cleared by CategoryQueryCallback on success
	 * or failure; while it is true, refreshRecommended returns at once.
	 */
	Boolean queryInProgress = false;// 保证一段时间内只查一次

	/**
	 * volatile, so the double-checked locking in getInstance hands other threads a fully
	 * constructed manager.
	 */
	private static volatile PackageManager2 instance;

	public static PackageManager2 getInstance() {
		if (null == instance) {
			synchronized (PackageManager2.class) {
				if (null == instance) {
					instance = new PackageManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * The receiver is registered only after the lists are built, because its handler reads and
	 * edits activePackages and remotePackages.
	 */
	private PackageManager2() {
		loadActivePackages();
		registerReceiver();
	}

	/**
	 * The order comes from the saved active guid list when present, otherwise from a saved JSON
	 * guid array, otherwise from the database order reversed. Guids with no database match are
	 * skipped and unlisted database packages are dropped: saved [b, a] with database [a, b, c]
	 * gives [b, a].
	 */
	private void loadActivePackages() {
		List<String> activeGuids = PackageSettings.getInstance()
				.getActiveGuids();
		EmojiDatabase database = EmojiDatabase.getInstance();
		List<EmojiPackage> packs = database.getAllPackages();
		if (null == packs) {
			packs = new ArrayList<EmojiPackage>();
		}
		
		if (activeGuids != null) {// 先查询数据库，再比对
			String sequence;
			List<EmojiPackage> orderPacks = new ArrayList<EmojiPackage>();
			for (int i = 0; i < activeGuids.size(); i++) {
				sequence = activeGuids.get(i);
				for (int j = 0; j < packs.size(); j++) {
					EmojiPackage emojiPackage = packs.get(j);
					if (sequence.equals(emojiPackage.getGuid())) {
						emojiPackage.setEmojis(database
								.getEmojisByPackage(emojiPackage.getGuid()));
						orderPacks.add(emojiPackage);
						break;
					}
				}
			}
			activePackages = orderPacks;
		} else {// 按JSON保存的排序
			String json = PackageSettings.getInstance().getActiveGuidsJson();
			if (!TextUtils.isEmpty(json)) {
				try {
					// new JSONArray and getString throw on malformed text, and the empty catch
					// then leaves packs as the database list in database order.
					JSONArray jsonArray = new JSONArray(json);
					List<String> guids = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						guids.add(jsonArray.getString(i));
					}
					List<EmojiPackage> packss = new ArrayList<EmojiPackage>();
					for (int i = 0; i < guids.size(); i++) {
						for (int j = 0; j < packs.size(); j++) {
							if (guids.get(i).equals(packs.get(j).getGuid())) {
								packss.add(packs.get(j));
								// Removing the match means a guid repeated in the JSON array finds
								// nothing the second time, so it enters the list once unless the
								// database holds it twice.
								packs.remove(j);
								break;
							}
						}
					}
					packs = packss;
				} catch (JSONException e) {}
			} else {
				Collections.reverse(packs);//没有用户设置的排序，倒序显示
			}
			activePackages = packs;
		}
		// Runs on every start, so the default package is appended and the guid order saved even on
		// a first launch with an empty database.
		ensureDefaultPackage();
		
		List<EmojiPackage> cacheList = PackageSettings.getInstance()
				.getRemotePackageList();
		// Each cached remote package is marked "1" when its guid is found in packs, which in the
		// saved-guid branch is the whole database list and in the other branch is the same list
		// object as activePackages.
		if (null != cacheList) {
			for (EmojiPackage pack: cacheList) {
				pack.setDownstate("0");
				for (EmojiPackage activePackage : packs) {
					if (activePackage.getGuid().equals(pack.getGuid())) {
						pack.setDownstate("1");
						break;
					}
				}
			}
		}
		// Stays null when nothing is cached, and getRemotePackages then returns null.
		remotePackages = cacheList;
	}
	/**
	 * 确保保底包的后置，没有就添加上，用户删除过的不再添加
	 */
	private void ensureDefaultPackage() {
		// While scanning for the default guid, this also reloads every active package's emojis
		// from the database; the English default is used when LocaleHelper reports "English".
		EmojiDatabase database = EmojiDatabase.getInstance();
		EmojiPackage defaultPackage;
		if ("English".equals(LocaleHelper.getLanguage())) {
			defaultPackage = DefaultPackages.getEnglishDefaultPackage();
		} else {
			defaultPackage = DefaultPackages.getDefaultPackage();
		}
		
		boolean hasBao = false;//判断保底包是否已存在
		for (EmojiPackage emojiPackage : activePackages) {
			emojiPackage.setEmojis(database.getEmojisByPackage(emojiPackage
					.getGuid()));
			if (TextUtils.equals(emojiPackage.getGuid(),
					defaultPackage.getGuid())) {
				hasBao = true;
			}
		}
		
		boolean isRemovedPackage = false; // 记录该包是否被删除过
		
		List<String> delGuids = PackageSettings.getInstance()
				.getExcludedGuids();
		// A default guid found among the excluded guids blocks re-adding, even when the package is
		// absent from the active list.
		if (delGuids != null && delGuids.size() > 0) {
			for (int i = 0; i < delGuids.size(); i++) {
				if (delGuids.get(i).equals(defaultPackage.getGuid())) {
					isRemovedPackage = true;
				}
			}
		}
		
		if(!hasBao && !isRemovedPackage) {
			// Appended at the end, so a newly added default package shows last.
			activePackages.add(defaultPackage);
		}
		saveActiveGuids(activePackages);
	}

	/**
	 * Listens only for the local "notification_package" action, using the context held by
	 * EmojiManager.
	 */
	public void registerReceiver(){
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("notification_package");
		packageReceiver = new PackageChangeReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(EmojiManager.getInstance().getContext());
		broadcastManager.registerReceiver(packageReceiver, receiverFilter);
	}
	
	@Override
	protected void finalize() throws Throwable {
		unregisterReceiver();
		super.finalize();
	}

	public void unregisterReceiver() {
		if (null != broadcastManager && null != packageReceiver) {
			broadcastManager.unregisterReceiver(packageReceiver);
		}
	}

	/**
	 * The copy lets callers reorder or trim the result without touching the live list, but the
	 * EmojiPackage objects themselves are shared.
	 */
	public List<EmojiPackage> getActivePackages() {
		return new ArrayList<EmojiPackage>(activePackages);
	}

	/**
	 * Keeps only packages whose downstate is "0", meaning not found in the active list when last
	 * marked; a null or empty remote list yields null rather than an empty list.
	 */
	public List<EmojiPackage> getRemotePackages() {
		return filterNotDownloaded(remotePackages);
	}

	/**
	 * Reads the whole package table and loads emojis for the first guid match; returns null when
	 * no saved package has that guid.
	 */
	private EmojiPackage findSavedPackage(String guid) {
		EmojiDatabase database = EmojiDatabase.getInstance();
		List<EmojiPackage> packs = database.getAllPackages();
		if (packs != null) {
			for (EmojiPackage pack : packs) {
				if (guid.equals(pack.getGuid())) {
					pack.setEmojis(database.getEmojisByPackage(guid));
					return pack;
				}
			}
		}
		return null;
	}

	private <T> boolean hasItems(List<T> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * Runs removePackages on TaskExecutor; a null list does nothing.
	 */
	class RemovePackagesTask implements Runnable {
		private List<EmojiPackage> packages;
		
		RemovePackagesTask(List<EmojiPackage> packages) {
			this.packages = packages;
		}
		
		public void run() {
			if (packages == null) {
				return;
			}
			removePackages(packages);
		}
	}

	/**
	 * Saves each package with its emojis, last to first, and then flushes ResourceCache.
	 */
	private void removePackages(List<EmojiPackage> packages) {
		EmojiDatabase database = EmojiDatabase.getInstance();
		for (int i = packages.size() - 1; i >= 0; i--) {
			database.savePackageWithEmojis(packages.get(i));
		}
		ResourceCache.getInstance().flush();
	}

	// 请求推荐
	public void refreshRecommended() {
		if (queryInProgress) {// 保证一段时间内只查询一次
			return;
		}
		long lastTime = PackageSettings.getInstance().getLastFetchTime(); // 查询时间，超过一定时间重新查询
		long mills = System.currentTimeMillis();
		// lastTime is the response timestamp that RecommendFetchTask stores; a request is sent
		// only while it is earlier than the current clock.
		if (lastTime < mills) {
			queryInProgress = true;
			CategoryDetailRequest fetcher = new CategoryDetailRequest();
			fetcher.request(new CategoryQueryCallback(this));
		}
	}
	/**
	 * 应用暂存的列表，有变化时通知观察者
	 */
	public void applyPendingChanges() {
		// Each pending list is cleared once applied, so a second call with no fetch in between
		// changes nothing and notifies no one.
		boolean changed = false;
		if (null != pendingRemotePackages) {
			remotePackages = pendingRemotePackages;
			pendingRemotePackages = null;
			changed = true;
		}
		if (null != pendingActivePackages) {
			activePackages = pendingActivePackages;
			pendingActivePackages = null;
			changed = true;
		}
		if (changed) {
			setChanged();
			notifyObservers();
		}
	}
	/**
	 * The saved order is what loadActivePackages reads back on the next start.
	 */
	private void saveActiveGuids(List<EmojiPackage> list) {
		List<String> guids = new ArrayList<String>(list.size());
		for (EmojiPackage ep : list) {
			guids.add(ep.getGuid());
		}
		PackageSettings.getInstance().setActiveGuids(guids);
	}
	
	/**
	 * 在返回推荐包的数据时，为每一个包设置状态，判断依据是：保底包数据加上用户未删除的本地定制数据 用于返回推荐数据时的状态记录
	 * @param remote 推荐包数据
	 * @param local 本地定制包数据，过滤后得到 未被用户删除过的定制包
	 */
	final void updateRemotePackages(List<EmojiPackage> remote, List<EmojiPackage> local) {
		if (local != null && local.size() > 0) {//有本地定制未删除表情包
			List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
			packages.addAll(activePackages);//得到当前正在显示的列表
			/*
			 *  local这个参数一共做两件事情：
			 *      1)  把local中新的包补充到显示列表，储存在本地；
			 *      2)  再通过新的列表与remote中数据比较得到包状态；
			 */
			List<String> delGuids = PackageSettings.getInstance()
					.getExcludedGuids();
			// Local packages are walked last to first and each new one is inserted at index 0, so
			// they keep their own order at the front: active [x] with local [a, b] gives [a, b,
			// x].
			for (int i = local.size() - 1; i >= 0; i--) {
				EmojiPackage emojiPackage = local.get(i);
				boolean isCustomPackage = true;//包是否是本地定制过的（故意删除的就不是）
				//跳过用户删除过的包
				if (delGuids != null) {
					for (String s : delGuids) {
						if (s.equals(emojiPackage.getGuid())) {
							isCustomPackage = false;
							break;
						}
					}
				}
				
				if (isCustomPackage) {
					boolean thisBao = false; //当前包是否已在显示列表中
					for (EmojiPackage ep : activePackages) {
						if (ep.getGuid().equals(emojiPackage.getGuid())) {
							//已在显示列表中的包不再加入
							thisBao = true;
							break;
						}
					}

					if (!thisBao) {//当前包在activePackages找不到，则为本地定制包
						packages.add(0, emojiPackage);
					}
				}
			}
			// The merged list is only staged here, so the shown list changes at
			// applyPendingChanges, but its guid order is saved at once.
			pendingActivePackages = packages;
			saveActiveGuids(packages);
			//处理推荐状态
			for (EmojiPackage ep : remote) {
				ep.setDownstate("0");
				for (EmojiPackage emojiPackage : packages) {
					if(ep.getGuid().equals(emojiPackage.getGuid())){
						ep.setDownstate("1");
						break;
					}
				}
			}
		}else{//没有有效的本地定制包，仅仅是为所有远程包设置包状态就够了
			for (EmojiPackage emojiPackage : remote) {
				emojiPackage.setDownstate("0");
				for (EmojiPackage ap : activePackages) {
					if(emojiPackage.getGuid().equals(ap.getGuid())){
						emojiPackage.setDownstate("1");
						break;
					}
				}
			}
		}
		// The remote list is staged too; RecommendFetchTask, not this method, writes it to the
		// settings cache.
		pendingRemotePackages = remote;
	}

	private List<EmojiPackage> filterNotDownloaded(List<EmojiPackage> list) {
		if (hasItems(list)) {
			List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
			for (int i = 0; i < list.size(); i++) {
				EmojiPackage pack = list.get(i);
				if (pack.getDownstate().equals("0")) {
					packages.add(pack);
				}
			}
			return packages;
		}
		return null;
	}

	/**
	 * In offline mode nothing is requested and the callback never runs, so no merge takes place;
	 * ids is the "$"-joined guid string built by RecommendFetchTask.
	 */
	private void fetchPackageDetail(String ids, Context context,
			PackageListCallback callback) {
		if (AppConfig.isOfflineMode()) {
			return;
		}
		PackageDetailRequest n = new PackageDetailRequest();
		n.request(ids,
				new PackageDetailCallback(this, context, callback));
	}

	interface PackageListCallback {
		void onPackagesLoaded(List<EmojiPackage> list);
	}

	/**
	 * Runs on TaskExecutor after a category response. It parses the "recommend" and "preloads"
	 * categories, and for preloads requests full package details before merging through
	 * MergeCallback.
	 */
	class RecommendFetchTask implements Runnable {
		private long timestamp;
		private List<CategoryDetail> details;

		RecommendFetchTask(List<CategoryDetail> details, long timeStamp) {
			this.details = details;
			this.timestamp = timeStamp;
		}

		PackageManager2 getManager() {
			return PackageManager2.this;
		}

		@Override
		public void run() {
			List<EmojiPackage> remote = null;
			List<EmojiPackage> local = null;
			// If several categories share a name, the last one parsed wins.
			for (CategoryDetail category : details) {
				if ("recommend".equals(category.getName())) {
					List<PackageDetail> packDetails = category.getPackages();
					remote = PackageParser.parsePackages(
							EmojiManager.getInstance().getContext(),
							packDetails);
				} else if ("preloads".equals(category.getName())) {
					List<PackageDetail> packageDetail = category.getPackages();
					local = PackageParser.parsePackages(EmojiManager
							.getInstance().getContext(), packageDetail);
				}
			}
			if (null != local && local.size() > 0) {
				List<String> guids = new ArrayList<String>(local.size());
				for (EmojiPackage ep : local) {
					guids.add(ep.getGuid());
				}
				// Joins guids with "$": [a, b, c] becomes "a$b$c", and a single guid gets no
				// separator.
				String ids = "";
				for (int i = 0; i < guids.size(); i++) {
					if (i != guids.size() - 1) {
						ids += guids.get(i) + "$";
					} else {
						ids += guids.get(i);
					}
				}
				PackageListCallback callback = new MergeCallback(this, remote);// 回调执行合并操作
				fetchPackageDetail(ids, EmojiManager.getInstance().getContext(),
						callback);// 查询详情，查到后合并包
			}
			
			// Only the recommend list is cached; the fetch time is saved even when no category
			// matched.
			if (null != remote) {
				PackageSettings.getInstance().setRemotePackageList(remote); //不包括preload
			}
			PackageSettings.getInstance().setLastFetchTime(timestamp);
		}

	}

	// 被动接收数据
	private class PackageChangeReceiver extends BroadcastReceiver {

		/**
		 * Handles broadcasts whose "notification_package" extra is "1", with
		 * "packagechange_action" selecting add, remove, refresh or default-package restore. Any
		 * real change notifies observers once at the end.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean changed = false;
			String action = intent.getAction();
			
			// equals is called on each received extra, so both extras must be present for this
			// action.
			if (action.equals("notification_package")) { // 如果是消息包相关的消息，需要执行
				String changeid = intent
						.getStringExtra("notification_package");
				String packagechange_action = intent
						.getStringExtra("packagechange_action");
				if (changeid.equals("1")&&packagechange_action.equals("packagechange_action_add")) { // 添加表情包

					String guid = null;
					EmojiPackage emojipackage = (EmojiPackage) intent
							.getSerializableExtra("packagechange_package");
					String packageguid = intent
							.getStringExtra("packagechange_content");
					// A package carried in the intent supplies the guid, otherwise the content
					// string does; "Recommend_pr" sets no guid but marks a change, so observers
					// are notified without any list edit.
					if (emojipackage != null ) { // 携带了包数据
						guid = emojipackage.getGuid();
					} else{ //没携带包数据
						if(TextUtils.equals(packageguid, "Recommend_pr")){ // 'Recommend_pr' 标签处理
							guid = null;
							changed = true;
						}else{
							guid = packageguid; // 表情包的guid
						}
					}
					if (guid != null) {
						boolean exists = false; // 是否已在显示列表中
						for (EmojiPackage em : activePackages) {
							if (em.getGuid().equals(guid)) {
								exists = true;
								break;
							}
						}
						if (hasItems(remotePackages)) {
							for (EmojiPackage ep : remotePackages) {
								if (ep.getGuid().equals(guid)) { // 改变推荐列表中该表情包的状态
									ep.setDownstate("1");
									changed = true;
									break;
								}
							}
						}

						// When only a guid arrived, the package is read from the database; if none
						// is saved, nothing is added.
						if (emojipackage == null) {
							emojipackage = findSavedPackage(guid);
						}
						if (!exists && emojipackage != null) { // 执行添加操作
							activePackages.add(0, emojipackage);
							// After a fetch has staged a list, the package is moved to the front
							// of that list and its order is saved; otherwise the live order is
							// saved.
							if (pendingActivePackages != null) { //queryrecommand刚执行
								for (int k = 0; k < pendingActivePackages.size(); k++) {
									EmojiPackage em = pendingActivePackages
											.get(k);
									if (em.getGuid().equals(guid)) { // 移除已有的同guid包
										pendingActivePackages.remove(k);
										break;
									}
								}
								pendingActivePackages.add(0, emojipackage);
								saveActiveGuids(pendingActivePackages);
							} else {
								saveActiveGuids(activePackages);
							}
							changed = true;
						}
					}
				} else if (changeid.equals("1")&&packagechange_action.equals("packagechange_action_remove")) { // 删除表情包

					String guid = null;
					EmojiPackage emojip = (EmojiPackage) intent
							.getSerializableExtra("packagechange_package");
					String packageguid = intent
							.getStringExtra("packagechange_content");

					if (emojip != null) { // 携带了包数据
						guid = emojip.getGuid();
					} else { // 没携带包数据
						guid = packageguid; // 表情包的guid
					}
					if (guid != null) {
						// Only the first matching active package is removed, and its remote entry
						// goes back to "0" so it is offered again.
						for (int i = 0; i < activePackages.size(); i++) {
							EmojiPackage em = activePackages.get(i);
							if (em.getGuid().equals(guid)) {
								changed = true;
								activePackages.remove(i);
								break;
							}
						}
						if (hasItems(remotePackages)) {
							for (EmojiPackage ep : remotePackages) {
								if (ep.getGuid().equals(guid)) { // 改变推荐列表中该表情包的状态
									ep.setDownstate("0");
									changed = true;
									break;
								}
							}
						}
						// The staged list is trimmed the same way, so applyPendingChanges cannot
						// bring the package back.
						if (pendingActivePackages != null) { // queryrecommand刚执行
							for (int k = 0; k < pendingActivePackages.size(); k++) {
								EmojiPackage em = pendingActivePackages.get(k);
								if (em.getGuid().equals(guid)) { // 移除同guid的包
									pendingActivePackages.remove(k);
									break;
								}
							}
							saveActiveGuids(pendingActivePackages);
						} else {
							saveActiveGuids(activePackages);
						}
					}
				} else if(changeid.equals("1")&&packagechange_action.equals("packagechange_action_queryrecommendandpreload")){

					// The list is cleared in place before asking again; if refreshRecommended
					// returns early, it stays empty until a later fetch is applied.
					if (remotePackages != null) {
						remotePackages.clear(); // 清空推荐列表后重新请求
					}
					refreshRecommended();
					
				} else if(changeid.equals("1")&&packagechange_action.equals("packagechange_action_add_presetemojipackage")){
					// Edits activePackages in place and saves the guids but leaves changed false,
					// so this action notifies no observers.
					ensureDefaultPackage();
				}
				
				if (changed) {
					PackageManager2.this.setChanged();
					PackageManager2.this.notifyObservers();
				}
			}
		}
	}
	
	/**
	 * Stores packs as the live list without copying and notifies observers. When a list is staged,
	 * it is rebuilt as the staged packages whose guids are not in packs, followed by packs, and
	 * that order is saved: staged [a, b, c] with packs [c, a] gives [b, c, a].
	 */
	public void setActivePackages(List<EmojiPackage> packs) {
		if (this.pendingActivePackages != null) {
			List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
			for (int i = 0; i < pendingActivePackages.size(); i++) {
				EmojiPackage pack = pendingActivePackages.get(i);
				Boolean fJustLocal = false;
				for (int j = 0; j < packs.size(); j++) {
					EmojiPackage pack1 = packs.get(j);
					if (pack.getGuid().equals(pack1.getGuid())) {
						fJustLocal = true;
						break;
					}
				}
				if (!fJustLocal) {
					packages.add(pack);
				}
			}
			packages.addAll(packs);
			this.pendingActivePackages = packages;
			saveActiveGuids(this.pendingActivePackages);
		}else{
			saveActiveGuids(packs);
		}
		this.activePackages = packs;
		setChanged();
		notifyObservers();
	}
}
