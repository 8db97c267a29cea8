/*
 * Renders a message from a third-party sticker library as a GIF image, a single sticker or text
 * with emoji, chosen by the content type. bindContentView caches the attachment, aligns the
 * content left for received messages and right for sent ones, then fills either the image view or
 * the sticker view and hides the other. A long press on a GIF or sticker checks whether it is
 * already in the user's collection and adds or removes it, with the outcome only logged.
 * maskSensitiveWords replaces filtered words in received text unless the sender is listed in local
 * preferences.
 */
package com.zenroro.club.sv.message.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.widget.DTStoreMessageView;
import com.zenroro.club.sv.base.filter.WordFilter;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.message.custom.attachment.BqmmAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

public class BqmmViewHolder extends MsgViewHolderBase {
    private BqmmAttachment attachment;
    private DTImageView imageView;
    private DTStoreMessageView stickerView;
    protected LinearLayout parentLayout;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_bqmm;
    }


    @Override
    protected void inflateContentView() {
        stickerView = (DTStoreMessageView) findView(R.id.message_item_bqmm_text);
        imageView = (DTImageView) findView(R.id.chat_item_content_dt_image);
        parentLayout = (LinearLayout) findView(R.id.message_item_bqmm_parent);

        // Sizes are set once at inflation: stickers render at 100dp and inline emoji at 40dp.
        stickerView.setStickerSize(ScreenUtil.dip2px(100));
        stickerView.setEmojiSize(ScreenUtil.dip2px(40));

    }

    @Override
    protected void bindContentView() {
        // Cached so that layoutDirection and refreshContent, which both return early on null,
        // share the same attachment.
        attachment = (BqmmAttachment) message.getAttachment();
        layoutDirection();
        refreshContent();
    }


    private void refreshContent() {
        if (attachment == null) {
            return;
        }
        BQMMContent content = attachment.getContent();

        // 类型 3 为 GIF 图片
        if (content.getType() == 3) {
            showImage(content);
        } else {
            showSticker(content);
        }
    }

    /**
     * Type 2 is a single sticker with long-press collection. Any other non-GIF type is shown as
     * text, and its long-press listener is cleared so a reused view does not keep the previous
     * sticker's handler.
     */
    public void showSticker(BQMMContent content) {
        imageView.setVisibility(View.GONE);
        stickerView.setVisibility(View.VISIBLE);

        if (content.getType() == 2) {
            stickerView.showSticker(content.getContent());
            stickerView.setOnLongClickListener(v -> collectSticker(content, v));
        } else {
            stickerView.setOnLongClickListener(null);
            stickerView.showText(content.getContent());
        }
    }

    /**
     * The width is fixed at 150dp and the height keeps the content's aspect ratio; content 400
     * wide and 200 high gives a height of half that width.
     */
    protected void showImage(BQMMContent content) {
        stickerView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        final int imageMaxEdge = ScreenUtil.dip2px(150);
        int height = Math.round((float) content.getHeight() * imageMaxEdge / content.getWidth());
        ValnezoStore.loadImageInto(imageView, content.getStrImage(), content.getImageId(), imageMaxEdge, height);

        imageView.setOnLongClickListener(v -> collectGif(content, v));
    }

    /**
     * Toggles the GIF's membership in the collection asynchronously and returns true at once, so
     * the long press is consumed whatever the outcome.
     */
    private boolean collectGif(BQMMContent content, View v) {
        ValnezoStore.collectionHasGif(content.getImageId(), new CollectionExistsCallback() {

            @Override
            public void onSuccess(boolean isExist) {
                if (!isExist) {//添加
                    ValnezoStore.collectGif(content.getImageId(), new DTOutcomeListener() {

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.i("ValnezoStore", "Gif not collected");
                        }

                        @Override
                        public void onSuccess() {
                            Log.i("ValnezoStore", "Gif collected");

                        }
                    });
                } else { //删除
                    ValnezoStore.removeCollectedGif(content.getImageId(), new DTOutcomeListener() {
                        @Override
                        public void onFailure(int code, String msg) {
                            Log.i("ValnezoStore", "Gif not removed from collection");

                        }

                        @Override
                        public void onSuccess() {
                            Log.i("ValnezoStore", "Gif removed from collection");
                        }
                    });


                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i("ValnezoStore", "Gif in collection: unknown");
            }
        });
        return true;
    }

    /**
     * Same toggle for a sticker, keyed by its content string rather than an image id.
     */
    private boolean collectSticker(BQMMContent content, View v) {
        ValnezoStore.collectionHasSticker(content.getContent(), new CollectionExistsCallback() {
            @Override
            public void onSuccess(boolean isExist) {
                if (!isExist) {//没有,收藏
                    ValnezoStore.collectSticker(content.getContent(), new DTOutcomeListener() {
                        @Override
                        public void onFailure(int code, String msg) {
                            Log.i("ValnezoStore", "Sticker not collected");
                        }

                        @Override
                        public void onSuccess() {
                            Log.i("ValnezoStore", "Sticker collected");
                        }
                    });

                } else {//移除收藏
                    ValnezoStore.removeCollectedSticker(content.getContent(), new DTOutcomeListener() {

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.i("ValnezoStore", "Sticker not removed from Collection");
                        }

                        @Override
                        public void onSuccess() {
                            Log.i("ValnezoStore", "Sticker removed from Collection");
                        }
                    });

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("ValnezoStore", "Sticker in collection: unknown");
            }
        });
        return true;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
    }

    /**
     * Sets gravity on the parent's FrameLayout.LayoutParams, so the parent layout must sit inside
     * a FrameLayout or the cast fails.
     */
    private void layoutDirection() {
        if (attachment == null) {
            return;
        }

        if (isReceivedMessage()) {
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.LEFT;
        } else {
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.RIGHT;
        }
    }

    /**
     * Applies only to received messages. When the text contains a sensitive word under
     * WordFilter.matchType and the sender's account has no non-empty entry in the match_uids
     * preferences, the filter replaces the matches with "*". Otherwise the text comes back
     * unchanged.
     */
    protected String maskSensitiveWords(String text) {
        if (isReceivedMessage()) {
            boolean matchResult= WordFilter.getInstance().containsSensitiveWords(text,WordFilter.matchType);
            if (matchResult) {
                String strKey=message.getFromAccount();
                PreferenceHelper mPreferenceHelper = PreferenceHelper.getInstance(context,"match_uids");
                // String.valueOf turns whatever is stored under the account key into text, so any
                // non-empty stored value leaves the text unmasked.
                String currentUid = String.valueOf(mPreferenceHelper.get(strKey, ""));
                if(TextUtils.isEmpty(currentUid)){
                    text=WordFilter.getInstance().replaceSensitiveWords(text,WordFilter.matchType,"*");
                }
            }
        }
        return text;
    }
}
