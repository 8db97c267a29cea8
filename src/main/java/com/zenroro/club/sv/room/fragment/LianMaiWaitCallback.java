/*
 * Handles a lianmai reply for LiveRoomFragment, again acting on that fragment's fields. It mirrors
 * the apply handler but never touches lianmaiRequesting, and result 1 goes straight to the wait
 * dialog instead of a confirm step. Its listeners hand control back to the fragment's
 * requestLinkmicLevel with the source given at construction.
 */
package com.zenroro.club.sv.room.fragment;

import android.view.View;

import com.zenroro.club.sv.bean.http.LianMaiSweetTipsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialogType;
import com.zenroro.club.sv.room.view.lianmai.LianMaiLevelDialog;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

class LianMaiWaitCallback extends JsonResponseHandler {
	final LiveRoomFragment fragment;
	final String source;
	LianMaiWaitCallback(LiveRoomFragment f, Class clazz, String s) {
		super(clazz);
		this.fragment = f;
		this.source = s;
	}

	/**
	 * Only a toast; unlike the apply handler this leaves fragment.lianmaiRequesting as it is.
	 */
	@Override
	public void onFailure(Throwable e) {
		CommonUtil.showToast(this.fragment.activityRef.get(), this.fragment.getString(R.string.fail_to_net));
	}

	@Override
	public void onSuccess(HttpBaseResponse response) {
		// Codes 1 and 4 are treated alike: show the wait dialog, kept on the fragment so
		// WaitDismissListener can close it.
		if (response.getResult() == 1 || response.getResult() == 4) {
			this.fragment.lianmaiDialog = new LianMaiDialog(this.fragment.activityRef.get(), LianMaiDialogType.Wait);
			this.fragment.lianmaiDialog.setOnButtonClickListener(new WaitDismissListener(this));
			this.fragment.lianmaiDialog.show();
		} else if (response.getResult() == 12) {
			// The cast needs the handler to have parsed into LianMaiSweetTipsResponse; null data
			// shows nothing.
			LianMaiSweetTipsResponse r = (LianMaiSweetTipsResponse) response;
			if (r.getData() != null) {
				new LianMaiLevelDialog(this.fragment.activityRef.get(), r.getData().getNeed_level()).show();
			}
		} else if (response.getResult() == 6) {
			// Result 6 offers two buttons: the first just closes this dialog, the second goes
			// through ReapplyListener.
			final LianMaiConfirmDialog confirm = new LianMaiConfirmDialog(this.fragment.activityRef.get());
			confirm.setContent("当前正在连麦中...", "继续连麦", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm.dismiss();
				}
			}, "停止连麦", new ReapplyListener(this, confirm));
			confirm.show();
		} else {
			CommonUtil.showToast(this.fragment.activityRef.get(), response.getMsg());
		}
	}

	/**
	 * Closes the dialog held in fragment.lianmaiDialog at click time and asks for the level again.
	 */
	class WaitDismissListener implements android.view.View.OnClickListener {
		WaitDismissListener(LianMaiWaitCallback aVar) {
			this.callback = aVar;
		}

		final LianMaiWaitCallback callback;
		@Override
		public void onClick(View v) {
			this.callback.fragment.lianmaiDialog.dismiss();
			this.callback.fragment.requestLinkmicLevel(this.callback.source);
		}
	}

	class ReapplyListener implements android.view.View.OnClickListener {
		ReapplyListener(LianMaiWaitCallback aVar, LianMaiConfirmDialog dialog) {
			this.callback = aVar;
			this.dialog = dialog;
		}

		final LianMaiWaitCallback callback;
		final LianMaiConfirmDialog dialog;

		@Override
		public void onClick(View v) {
			// Like the apply callback's stop: the dialog closes and the current link ends, if there
			// is a presenter. Then the level is requested again with the same source the original
			// request used.
			this.dialog.dismiss();
			if (this.callback.fragment.roomPresenter != null) {
				this.callback.fragment.roomPresenter.stopLianmai();
			}
			this.callback.fragment.requestLinkmicLevel(this.callback.source);
		}
	}
}
