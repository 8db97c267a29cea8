package com.zenroro.club.sv.msg.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.GirlStrangeTipsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.message.dialog.ClearUnreadDialog;
import com.zenroro.club.sv.message.unread.SystemMessageEvent;
import com.zenroro.club.sv.message.unread.UnreadManager;
import com.zenroro.club.sv.settings.activity.PnSettingsActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.recent.viewholder.CommonRecentViewHolder;
import com.netease.nim.uikit.business.recent.viewholder.RecentContactAdapter;
import com.netease.nim.uikit.business.recent.viewholder.RecentViewHolder;
import com.netease.nim.uikit.business.recent.viewholder.TeamRecentViewHolder;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.drop.DropCover;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.common.ui.listview.ListViewUtil;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class IMStrangerActivity extends BaseActivity implements OnClickListener,UnreadManager.UnreadListener,TAdapterDelegate {
	private List<RecentContact> recentContacts;
	private ListView messageList;
	private View emptyView;
	private RelativeLayout topBackLayout, topRightLayout;
	private TextView titleView;// 标题
	private ImageView topRightImage;// 标题右侧图标
	private ClearUnreadDialog moreMenu;
	private RecentContactAdapter contactAdapter;
	private UserInfoObserver userInfoObserver;
	private RecentConstactsItemLongClickPopuWindow longClickPopup;
	private PreferenceHelper upFilePrefs;
	private PreferenceHelper matchUidsPrefs;

	private static Comparator<RecentContact> recentContactComparator = new Comparator<RecentContact>() {
		@Override
		public int compare(RecentContact lhs, RecentContact rhs) {
			// 先比较置顶tag
			long sticky = (lhs.getTag() & 1L)
					- (rhs.getTag() & 1L);
			if (sticky != 0) {
				return sticky > 0 ? -1 : 1;
			} else {
				long time = lhs.getTime() - rhs.getTime();
				return time == 0 ? 0 : (time > 0 ? -1 : 1);
			}
		}
	};

	private List<RecentContact> pendingContacts;
	private boolean contactsLoaded = false;

	private int costLevel;
	private int unreadThreshold = 10;
	private CommonDialog antiHarassDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_msg_stranger);
		upFilePrefs = PreferenceHelper.getInstance(this, "up_file");
		matchUidsPrefs = PreferenceHelper.getInstance(this, "match_uids");
		initViews();
		registerSystemMessageListener(true);
		refreshUnreadCount();
		setupList();
		registerObservers(true);

		registerDropListener(true);
	}

	private void initViews() {
		topBackLayout = (RelativeLayout) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		topBackLayout.setOnClickListener(this);
		if(DeviceInfo.getInstance().getSex()==1){
			titleView.setText("陌生蜜友");
		}else{
			titleView.setText("陌生蜜友");
		}


		topRightLayout = (RelativeLayout) findViewById(R.id.top_right);
		topRightImage = (ImageView) findViewById(R.id.top_right_img);
		topRightImage.setImageDrawable(getResources().getDrawable(R.drawable.chat_more));// 右侧图标
		topRightLayout.setVisibility(View.VISIBLE);
		topRightLayout.setOnClickListener(this);

		messageList = (ListView) findViewById(R.id.lvMessages);
		emptyView = findViewById(R.id.emptyBg);
		registerSystemMessageListener(true);


	}

	/**
	 * 注册未读消息数量观察者
	 */
	private void registerSystemMessageListener(boolean register) {
		if (register) {
			UnreadManager.getInstance().addListener(this);
		} else {
			UnreadManager.getInstance().removeListener(this);
		}
	}

	/**
	 * 注册/注销最近会话、消息状态与会话删除的观察者
	 */
	private void registerObservers(boolean register) {
		MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
		service.observeRecentContact(recentContactObserver, register);
		service.observeMsgStatus(messageStatusObserver, register);
		service.observeRecentContactDeleted(recentDeletedObserver, register);
		if (register) {
			registerUserInfoObserver();
		} else {
			unregisterUserInfoObserver();
		}
	}

	private void registerUserInfoObserver() {
		if (userInfoObserver == null) {
			userInfoObserver = new UserInfoObserver() {
				@Override
				public void onUserInfoChanged(List<String> accounts) {
					refreshList(false);
				}
			};
		}
		NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
	}

	private void unregisterUserInfoObserver() {
		if (userInfoObserver != null) {
			NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
		}
	}

	private void registerDropListener(boolean register) {
		if (DropManager.getInstance().getDropCover() == null) {
			return;
		}
		if (register) {
			DropManager.getInstance().getDropCover().addDropCompletedListener(dropListener);
		} else {
			DropManager.getInstance().getDropCover().removeDropCompletedListener(dropListener);
		}
	}

	private void setupList() {
		refreshUnreadCount();
		recentContacts = new ArrayList<>();
		new HashMap<Object, Object>(3);
		contactAdapter = new RecentContactAdapter(this, recentContacts, this);
		messageList.setAdapter(contactAdapter);
		messageList.setItemsCanFocus(true);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecentContact contact = (RecentContact) parent.getAdapter().getItem(position);
				Integer uc = NIMClient.getService(MsgService.class).getTotalUnreadCount();
				switch (contact.getSessionType()) {
					case P2P:
						String nickname = null;
						try {
							nickname = contact.getFromNick();
						} catch (Exception e) {
						}
						NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), SessionTypeEnum.P2P);
						updateEmptyState();
						ChatLauncher.startChat(IMStrangerActivity.this, contact.getContactId(), null, nickname);
						break;
					default:
						break;
				}
			}
		});
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < messageList.getHeaderViewsCount()) {
					return false;
				}
				showLongClickPopup((RecentContact) parent.getAdapter().getItem(position));
				return true;
			}
		});

		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				contactAdapter.onMutable(scrollState == SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});



	}

	private void showLongClickPopup(final RecentContact contact) {
		if (longClickPopup == null) {
			longClickPopup = new RecentConstactsItemLongClickPopuWindow(this, 101, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		longClickPopup.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {
			@Override
			public void click(int which) {
				if (which == 0) {
					NIMClient.getService(MsgService.class).deleteRecentContact(contact);
					NIMClient.getService(MsgService.class).clearChattingHistory(contact.getContactId(), contact.getSessionType());
					NIMClient.getService(MsgService.class).clearServerHistory(contact.getContactId(), contact.getSessionType());
					recentContacts.remove(contact);
					if(contact.getUnreadCount()>0){
						refreshList(true);
					}else{
						updateEmptyState();
					}

					longClickPopup.dismiss();
				}
			}
		});
		longClickPopup.showAtLocation((View) findViewById(R.id.fragment_msg_root), Gravity.CENTER, 0, 0);
	}

	DropCover.IDropCompletedListener dropListener = new DropCover.IDropCompletedListener() {
		@Override
		public void onCompleted(Object id, boolean explosive) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		loadRecentDelayed(true);
		if(contactAdapter!=null){
			updateEmptyState();
		}
		setChattingState(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setChattingState(true);
	}


	private void fetchStrangeTips() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/strange_tips"), new RequestParams(params), new JsonResponseHandler(GirlStrangeTipsResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					GirlStrangeTipsResponse tipsResponse = (GirlStrangeTipsResponse) response;
					if (tipsResponse.getData() != null&& DeviceInfo.getInstance().getSex()!=2) {
						costLevel = tipsResponse.getData().getCostlevel();
						checkAntiHarassment();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}


	private void checkAntiHarassment() {
		if (DeviceInfo.getInstance().getSex() == 2) return;
		if (this.recentContacts == null || this.recentContacts.size() < unreadThreshold) {
			return;
		}
		if (costLevel < 3) return;
		PreferenceHelper preference = PreferenceHelper.getInstance(this, "file_settings");
		boolean showed = (Boolean) preference.get("boy_anti_infest", false);
		if (showed) return;
		sortContacts(this.recentContacts);
		int unreadNum = 0;
		for (RecentContact item : recentContacts) {
			if (item.getUnreadCount() > 0) {
				unreadNum++;
			}
			if (unreadNum >= unreadThreshold) {
				break;
			}
		}
		if (unreadNum >= unreadThreshold) {
			if (antiHarassDialog != null) {
				return;
			}
			antiHarassDialog = new CommonDialog(this);
			antiHarassDialog.setTopTitle("防骚扰设置");
			antiHarassDialog.setMessage("陌生蜜友骚扰到你？\n可开启防骚扰设置。");
			antiHarassDialog.setNegativeButton("不了", this::onIgnoreClick);
			antiHarassDialog.setPositiveButton("去设置", this::onGoSettingsClick);
			antiHarassDialog.show();
			preference.put("boy_anti_infest", true);
		}
	}

	private void onIgnoreClick(View view) {
		antiHarassDialog.dismiss();
	}

	private void onGoSettingsClick(View view) {
		Intent intent = new Intent(this, PnSettingsActivity.class);
		startActivity(intent);
		antiHarassDialog.dismiss();
	}


	private void setChattingState(boolean stopping) {
		if (stopping) {
			NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
		} else {
			NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
		}
	}



	private void loadRecentDelayed(boolean delayed) {
		Handler handler = new Handler();
		Runnable loadTask = new Runnable() {
			@Override
			public void run() {
				NIMClient.getService(MsgService.class).queryRecentContacts()
						.setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
							@Override
							public void onResult(int code, List<RecentContact> recents, Throwable exception) {
								if (code == ResponseCode.RES_SUCCESS && recents != null) {
									IMStrangerActivity.this.pendingContacts = recents;
									IMStrangerActivity.this.contactsLoaded = true;
									applyPendingContacts();
									fetchStrangeTips();
								}
							}
						});
			}
		};
		handler.postDelayed(loadTask, delayed ? 250 : 0);
	}

	private void applyPendingContacts() {
		recentContacts.clear();
		if (pendingContacts != null) {
			for (RecentContact r : pendingContacts) {
				if (SystemMessageConfig.isOfficialId(r.getContactId())) {
					continue;
				}
				if (!TextUtils.isEmpty(String.valueOf(matchUidsPrefs.get(r.getContactId(), "")))) {
					continue;
				}

				if(!TextUtils.isEmpty(String.valueOf(upFilePrefs.get(r.getContactId(), "")))){
					if (!hasTagBit(r, 1L)) {
						addTagBit(r, 1L);
					}
				}else{
					if (hasTagBit(r, 1L)) {
						removeTagBit(r, 1L);
					}
				}

				recentContacts.add(r);
			}
			pendingContacts = null;
		}
		refreshList(true);
	}

	private void addTagBit(RecentContact contact, long tag) {
		contact.setTag(contact.getTag() | tag);
	}

	private void removeTagBit(RecentContact contact, long tag) {
		contact.setTag(contact.getTag() & ~tag);
	}

	private boolean hasTagBit(RecentContact contact, long tag) {
		long result = contact.getTag() & tag;
		return result == tag;
	}


	private void refreshList(boolean updateUnread) {
		sortContacts(recentContacts);
		updateEmptyState();
		if (updateUnread) {
			refreshUnreadCount();
		}
	}

	private void sortContacts(List<RecentContact> contacts) {
		if (contacts.size() == 0) {
			return;
		}
		Collections.sort(contacts, recentContactComparator);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.top_back:
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;

			case R.id.top_right:
				if (moreMenu == null) {
					moreMenu = new ClearUnreadDialog(this);
					moreMenu.setOnClearClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							moreMenu.dismiss();
							if(recentContacts!=null && recentContacts.size()>0){

								if (v.getId() == R.id.dialog_clear_unread_btn) {
									for (RecentContact contact : recentContacts) {
										NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), SessionTypeEnum.P2P);
									}
									refreshUnreadCount();
								} else if (v.getId() == R.id.dialog_clear_list_btn) {
									final CommonDialog dialog = new CommonDialog(IMStrangerActivity.this);
									dialog.setMessage("确定清空聊天列表吗？清空后，你与"+(DeviceInfo.getInstance().getSex()==1?"陌生蜜友":"陌生蜜友")+"的聊天记录将不可恢复");
									dialog.setPositiveButton("确定", new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											for (RecentContact contact : recentContacts) {
												NIMClient.getService(MsgService.class).deleteRecentContact(contact);
												NIMClient.getService(MsgService.class).clearChattingHistory(contact.getContactId(), contact.getSessionType());
												NIMClient.getService(MsgService.class).clearServerHistory(contact.getContactId(), contact.getSessionType());
											}
											recentContacts.clear();
											updateEmptyState();
										}
									});
									dialog.setNegativeButton("取消", new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show();
								}

							}

						}

					});

				}

				moreMenu.show();
				break;

			default:
				break;
		}
	}


	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		registerObservers(false);
		registerDropListener(false);
		registerSystemMessageListener(false);
	}

	Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> messages) {
			if (messages == null) {
				return;
			}

			if (!isScreenOn3()) {
				wakeScreen(IMStrangerActivity.this);
			}
			mergeRecentContacts(messages);
		}
	};



	private void mergeRecentContacts(List<RecentContact> messages) {
		for (RecentContact message : messages) {
			int index = -1;
			for (int i = 0; i < recentContacts.size(); i++) {
				if (message.getContactId().equals(recentContacts.get(i).getContactId())
						&& message.getSessionType() == (recentContacts.get(i).getSessionType())) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				recentContacts.remove(index);
			}
			//过滤系统消息和匹配用户
			if(SystemMessageConfig.isOfficialId(message.getContactId()))continue;
			if(!TextUtils.isEmpty(String.valueOf(matchUidsPrefs.get(message.getContactId(),"")))){
				continue;
			}



			if(!TextUtils.isEmpty(String.valueOf(upFilePrefs.get(message.getContactId(), "")))){
				if (!hasTagBit(message, 1L)) {
					addTagBit(message, 1L);
				}
			}else{
				if (hasTagBit(message, 1L)) {
					removeTagBit(message, 1L);
				}
			}

			recentContacts.add(message);

		}
		refreshList(true);
	}

	Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage message) {
			int index = findContactIndexByMessageId(message.getUuid());
			if (index >= 0 && index < recentContacts.size()) {
				RecentContact touchItem = recentContacts.get(index);
				touchItem.setMsgStatus(message.getStatus());
				refreshItemView(index);
			}
		}
	};

	private int findContactIndexByMessageId(String messageId) {
		for (int i = 0; i < recentContacts.size(); i++) {
			if (TextUtils.equals(recentContacts.get(i).getRecentMessageId(), messageId)) {
				return i;
			}
		}
		return -1;
	}

	Observer<RecentContact> recentDeletedObserver = new Observer<RecentContact>() {
		@Override
		public void onEvent(RecentContact contact) {
			if (contact != null) {
				for (RecentContact item : recentContacts) {
					if (TextUtils.equals(item.getContactId(), contact.getContactId())
							&& item.getSessionType() == contact.getSessionType()) {
						recentContacts.remove(item);
						refreshList(true);
						break;
					}
				}
			} else {
				recentContacts.clear();
				refreshList(true);
			}
		}
	};

	private void refreshUnreadCount() {
		NIMClient.getService(MsgService.class).queryRecentContacts()
				.setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
					@Override
					public void onResult(int code, List<RecentContact> recents, Throwable e) {
						int count = 0;
						if (recents != null) {
							for (RecentContact recent : recents) {
								if (!recent.getContactId().equals("911")) {
									if (recent.getSessionType() == SessionTypeEnum.P2P) {
										count += recent.getUnreadCount();
									}
								}
							}
						}
						SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(count);
						UnreadManager.getInstance().setUnreadCount(count);
					}
				});
	}

	public boolean isScreenOn3() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	// 点亮屏幕并解除键盘锁
	@SuppressWarnings( { "unchecked", "deprecation" })
	public static void wakeScreen(Context context) {
		KeyguardManager.KeyguardLock lock = null;
		PowerManager.WakeLock mWakelock = null;
		// 初始化键盘锁,可以锁定或解开键盘锁
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		lock = km.newKeyguardLock("unLock");
		lock.disableKeyguard();
		// 点亮亮屏
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		mWakelock.acquire();
		// 释放资源
		mWakelock.release();
	}

	public void updateEmptyState() {
		contactAdapter.notifyDataSetChanged();
		boolean visible = !(!recentContacts.isEmpty() || !contactsLoaded);
		emptyView.setVisibility(!visible ? View.GONE : View.VISIBLE);

	}

	protected void refreshItemView(int index) {
		final int firstItem = index;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Object holder = ListViewUtil.getViewHolderByIndex(messageList, firstItem);
				if (holder instanceof RecentViewHolder) {
					RecentViewHolder viewHolder = (RecentViewHolder) holder;
					viewHolder.refreshCurrentItem();
				}
			}
		});
	}

	@Override
	public void onUnreadChanged(SystemMessageEvent unreadEvent) {
	}


	@Override
	public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
		if (recentContacts.get(position).getSessionType() == SessionTypeEnum.Team) {
			return TeamRecentViewHolder.class;
		} else {
			return CommonRecentViewHolder.class;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean enabled(int position) {
		return true;
	}
}
