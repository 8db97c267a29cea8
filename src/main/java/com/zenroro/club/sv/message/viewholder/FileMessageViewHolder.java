/*
 * Renders a file message bubble. bindContentView stores the message's FileAttachment in a field,
 * then bindFileName sets a fixed system icon and the display name. The status row is chosen from
 * the attachment path and the attach status. A reported path shows only the formatted size;
 * otherwise the transfer status picks between a progress bar and a size-plus-download-state line.
 * The helpers read the attachment field, so they only work after bindContentView has assigned it
 * and after inflateContentView has found the views.
 */
package com.zenroro.club.sv.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.wealove.chat.R;

public class FileMessageViewHolder extends MsgViewHolderBase {

    private ImageView iconImage; // 显示文件图标
    private TextView nameText; // 显示文件名称
    private TextView statusText; // 显示附件的状态信息
    private ProgressBar transferProgressBar;
    /**
     * Reassigned on each bind and read by bindFileName, showFileSize and showFileStatus; until the
     * next bind it still holds the previous message's attachment.
     */
    private FileAttachment attachment;

    private void bindFileName() {
        // 文件名称
        iconImage.setImageResource(android.R.drawable.stat_notify_chat);
        nameText.setText(attachment.getDisplayName());
    }

    /**
     * 显示文件大小
     */
    private void showFileSize() {
        statusText.setVisibility(View.VISIBLE);
        String sizeText = FileUtil.formatFileSize(this.attachment.getSize());
        statusText.setText("" + sizeText);
        transferProgressBar.setVisibility(View.GONE);
    }

    /**
     * Builds text such as "<size>  <state>", with two spaces between them. The state string
     * depends on whether a file exists at the attachment's save path, not on the transfer status,
     * and the progress bar is hidden.
     */
    private void showFileStatus() {
        statusText.setVisibility(View.VISIBLE);
        transferProgressBar.setVisibility(View.GONE);

        StringBuilder status = new StringBuilder();
        status.append(FileUtil.formatFileSize(this.attachment.getSize()));
        status.append("  ");

        if (AttachmentStore.isFileExist(attachment.getPathForSave())) {
            status.append(context.getString(R.string.file_transfer_state_downloaded));
        } else {
            status.append(context.getString(R.string.file_transfer_state_undownload));
        }

        statusText.setText(status.toString());
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        this.attachment = attachment;
        String path = attachment.getPath();

        bindFileName();

        // A non-empty path skips the status switch entirely, so only the size is shown whatever
        // the transfer state is.
        if (!TextUtils.isEmpty(path)) {
            showFileSize();
        } else {
            AttachStatusEnum status = message.getAttachStatus();
            switch (status) {
                case def:
                    // 显示文件状态：是否下载
                    showFileStatus();
                    break;
                case transferring:
                    statusText.setVisibility(View.GONE);
                    transferProgressBar.setVisibility(View.VISIBLE);
                    // Adapter progress is a fraction; for example 0.375 becomes 37 after scaling
                    // and int truncation.
                    int percent = (int) (getAdapter().getProgress(message) * 100); // 0~100
                    transferProgressBar.setProgress(percent);
                    break;
                case transferred:
                    showFileStatus();
                    break;
                case fail:
                    showFileStatus();
                    break;
                // Any other state changes neither view, so their visibility stays as the last bind
                // left it.
                default:
                    break;
            }
        }
    }

    @Override
    protected void inflateContentView() {
        iconImage = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        nameText = (TextView) view.findViewById(R.id.message_item_file_name_label);
        statusText = (TextView) view.findViewById(R.id.message_item_file_status_label);
        transferProgressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_right_blue_bg;
    }
}
