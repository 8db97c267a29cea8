package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.content.Intent;

import com.wealove.chat.R;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.util.CommonUtil;

/**
 * The reply to an editor's save: result 1 finishes the editor with RESULT_OK and data (null for
 * none), any other result toasts the server message, a network failure toasts fail_to_net.
 */
class SaveResultHandler extends JsonResponseHandler {
	private final Activity editor;
	private final Intent data;

	SaveResultHandler(Activity editor, Intent data) {
		super(HttpBaseResponse.class);
		this.editor = editor;
		this.data = data;
	}

	@Override
	public void onSuccess(HttpBaseResponse response) {
		if (response.getResult() == 1) {
			editor.setResult(Activity.RESULT_OK, data);
			editor.finish();
		} else {
			CommonUtil.showToast(editor, response.getMsg());
		}
	}

	@Override
	public void onFailure(Throwable error) {
		CommonUtil.showToast(editor.getApplicationContext(), editor.getString(R.string.fail_to_net));
	}
}
