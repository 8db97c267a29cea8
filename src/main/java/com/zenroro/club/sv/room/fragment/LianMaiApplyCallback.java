/*
 * Handles the reply to a lianmai apply request made by LiveRoomFragment, reading and writing that
 * fragment's fields directly. Either outcome clears fragment.lianmaiRequesting, then the result
 * code picks what to show: a confirm dialog, a wait dialog, a level tip, an already-linked choice
 * or a toast. The inner listeners send control back into the fragment, either to requestLianmai
 * for the current room or to requestLinkmicLevel with the source this handler was built with.
 */
package com.zenroro.club.sv.room.fragment;

import android.view.View;

import com.zenroro.club.sv.bean.http.LianMaiSweetTipsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialogType;
import com.zenroro.club.sv.room.view.lianmai.LianMaiLevelDialog;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

class LianMaiApplyCallback extends JsonResponseHandler {
	final LiveRoomFragment fragment;
	final String source;

	/**
	 * Under result 12 the reply is cast to LianMaiSweetTipsResponse, so clazz must lead the parent
	 * handler to build that type or the cast throws.
	 */
	LianMaiApplyCallback(LiveRoomFragment f, Class clazz, String s) {
		super(clazz);
		this.fragment = f;
		this.source = s;
	}

	@Override
	public void onFailure(final Throwable error) {
		// Cleared before anything else so the fragment accepts a new request even after a network
		// failure.
		this.fragment.lianmaiRequesting = false;
		CommonUtil.showToast(this.fragment.activityRef.get(), this.fragment.getString(R.string.fail_to_net));
	}

	@Override
	public void onSuccess(final HttpBaseResponse response) {
		this.fragment.lianmaiRequesting = false;
		// Result 1 asks the user to confirm; only the confirm button sends the real request.
		if (response.getResult() == 1) {
			LianMaiDialog dialog = new LianMaiDialog(this.fragment.activityRef.get(), LianMaiDialogType.Apply);
			dialog.setOnButtonClickListener(new ApplyClickListener(this, dialog));
			dialog.show();
			return;
		}
		if (response.getResult() == 4) {
			// Kept on the fragment rather than in a local because WaitClickListener dismisses it
			// through that field.
			this.fragment.lianmaiDialog = new LianMaiDialog(this.fragment.activityRef.get(), LianMaiDialogType.Wait);
			this.fragment.lianmaiDialog.setOnButtonClickListener(new WaitClickListener(this));
			this.fragment.lianmaiDialog.show();
			return;
		} else if (response.getResult() == 12) {
			LianMaiSweetTipsResponse res = (LianMaiSweetTipsResponse) response;
			if (res.getData() != null) {
				new LianMaiLevelDialog(this.fragment.activityRef.get(), res.getData().getNeed_level()).show();
				return;
			}
			return;
		} else if (response.getResult() == 6) {
			final LianMaiConfirmDialog dialog2 = new LianMaiConfirmDialog(this.fragment.activityRef.get());
			dialog2.setContent("当前正在连麦中...", "继续连麦", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			}, "停止连麦", new TerminationClickListener(this, dialog2));
			dialog2.show();
			return;
		} else {
			// Any other result code shows the server's message.
			CommonUtil.showToast(this.fragment.activityRef.get(), response.getMsg());
			return;
		}
	}

	class ApplyClickListener implements View.OnClickListener {
		ApplyClickListener(LianMaiApplyCallback aVar, LianMaiDialog dialog) {
			this.callback = aVar;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			this.dialog.dismiss();
			this.callback.fragment.requestLianmai(RoomState.getInstance().getRoomId());
		}

		final LianMaiApplyCallback callback;
		final LianMaiDialog dialog;
	}

	/**
	 * Dismisses whatever fragment.lianmaiDialog points to at click time, which is the wait dialog
	 * unless a later reply replaced it.
	 */
	class WaitClickListener implements android.view.View.OnClickListener {
		WaitClickListener(LianMaiApplyCallback aVar) {
			this.callback = aVar;
		}

		final LianMaiApplyCallback callback;
		@Override
		public void onClick(View v) {
			this.callback.fragment.lianmaiDialog.dismiss();
			this.callback.fragment.requestLinkmicLevel(this.callback.source);
		}
	}

	/**
	 * Ends the existing link through the presenter when one is set, and then asks for the level
	 * with the saved source.
	 */
	class TerminationClickListener implements android.view.View.OnClickListener {
		TerminationClickListener(LianMaiApplyCallback aVar, LianMaiConfirmDialog dialog) {
			this.callback = aVar;
			this.dialog = dialog;
		}

		final LianMaiApplyCallback callback;
		final LianMaiConfirmDialog dialog;

		@Override
		public void onClick(View v) {
			this.dialog.dismiss();
			if (this.callback.fragment.roomPresenter != null) {
				this.callback.fragment.roomPresenter.stopLianmai();
			}
			this.callback.fragment.requestLinkmicLevel(this.callback.source);
		}
	}
}
