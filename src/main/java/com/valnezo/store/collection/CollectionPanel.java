/*
 * Shows one page of a collection keyboard as a 4x2 grid of saved emoji and GIF cells with
 * captions. On ad and campaign pages it hides the grid and fills the panel with a single banner
 * instead. bindItems picks the mode from the current CollectionPager.Page and sets adInfo and
 * dataSource, which the gesture handlers later read to decide what a tap means. A tap on a grid
 * cell sends its emoji or GIF and logs a stats event, and a tap on a banner opens the ad link or
 * the campaign. A long press opens a popup preview that follows the finger across cells until it
 * lifts.
 */
package com.valnezo.store.collection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.core.ads.model.AdImage;
import com.valnezo.core.ads.model.AdInfo;
import com.valnezo.core.campaign.config.model.Campaign;
import com.valnezo.core.campaign.config.model.Placements;
import com.valnezo.core.message.GifMessage;
import com.valnezo.feed.model.AdContent;
import com.valnezo.sdk.SdkActions;
import com.valnezo.sdk.ad.AdClickHandler;
import com.valnezo.sdk.codec.IdGenerator;
import com.valnezo.sdk.common.DisplayUtil;
import com.valnezo.sdk.common.KeyboardAd;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.StoreStats;
import com.valnezo.store.data.api.model.CollectionContent;
import com.valnezo.store.data.api.model.EmojiData;
import com.valnezo.store.data.api.model.GifData;
import com.valnezo.store.ui.keyboard.CollectionItemView;
import com.valnezo.store.ui.settings.CollectionSettingsDialog;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.collection.CollectionPager;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.ixdetec.bqmmsdk.packages.stat.StatEvents;
import com.ixdetec.bqmmsdk.res.AssetLoader;
import com.ixdetec.bqmmsdk.ui.banner.BannerView;
import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;
import com.ixdetec.bqmmsdk.ui.recommend.SendListener;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;

public class CollectionPanel extends ViewGroup {
  /**
   * The eight cell views, indexed row * 4 + col, so 0-3 form the top row and 4-7 the bottom row.
   */
  final CollectionItemView[] items = new CollectionItemView[8];

  /**
   * One caption per cell at the same index as items; only emoji entries give them text.
   */
  private final TextView[] labels  = new TextView[8];

  private final GestureDetector gestureDetector;
  private final PopupWindow popup;

  /**
   * Full-panel banner that covers the grid on ad and campaign pages; its close button and any tap
   * on the panel act on currentItem.
   */
  private final BannerView loadingView;

  /**
   * Receives currentItem when a banner's close button is pressed; may be null, in which case a
   * close only reports the ad event, if there is one.
   */
  OnItemSelectListener listener;
  /**
   * Page last chosen by bindItems; it keeps its earlier value when the stored page index is past
   * the end of the page list.
   */
  CollectionPager.Page currentItem;
  /**
   * Ad of the current ad page, or null; a non-null value makes every tap an ad click, and it is
   * cleared on grid and campaign pages.
   */
  AdInfo adInfo;
  /**
   * Written only on campaign pages, so it holds the campaign of the last campaign page bound.
   */
  Campaign collection;
  /**
   * Campaign content of the current page; non-null only on campaign pages, where it makes every
   * tap open the campaign.
   */
  AdContent dataSource;

  private final PreviewView preview;

  /**
   * Side in pixels of the square preview popup; popupLocation also subtracts it to lift the popup
   * above the cell's row.
   */
  private final int popupSize;

  /**
   * Vertical gap between a cell's icon and the top of its caption.
   */
  private final float labelGap;
  /**
   * Side of each square cell icon in pixels, centred in its grid slot by onLayout.
   */
  private final float itemSize;

  /**
   * Index into the page list given to bindItems; set by setPage or setPageItems.
   */
  private int page = 0;
  /**
   * Cell whose preview is showing, or -1 when the popup is closed; onTouchEvent uses it to follow
   * the finger and to dismiss on lift.
   */
  private int popupIndex = -1;

  public CollectionPanel(Context context) {
    super(context);

    setClickable(true);

    itemSize = DisplayUtil.dpToPxFloat(context, 55);
    labelGap = DisplayUtil.dpToPxFloat(context, 2);

    // Cells and captions are added in pairs, and loadingView is added after all of them, so it is
    // drawn on top of the grid.
    for (int i = 0; i < 8; i++) {
      CollectionItemView item = new CollectionItemView(context);
      items[i] = item;
      addView(item);

      TextView label = new TextView(context);
      label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
      label.setTextColor(0xffbcbcbc);
      label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
      addView(label);
      labels[i] = label;
    }

    // Starts hidden; bindItems shows it only for ad and campaign pages.
    loadingView = new BannerView(context);
    loadingView.setVisibility(GONE);
    int inset = DisplayUtil.dpToPx(context, 14);
    loadingView.setPadding(inset, inset, inset, inset);
    // For an ad page this passes the page to the listener and reports a close event with the ad's
    // report params. For a campaign page it only notifies the listener.
    loadingView.closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (currentItem.keyboardAd != null) {
              final KeyboardAd info = currentItem.keyboardAd;
              if (listener != null) {
                listener.onItemSelected(currentItem);
              }
              if (info.material.adInfo != null) {
                AdInfo ad = info.material.adInfo;
                SdkActions.reportAdEvent(ad.id, "close", "keyboard_collection", null, info.getReportParams());
              }
            } else if (currentItem.adContent != null) {
              if (listener != null) {
                listener.onItemSelected(currentItem);
              }
            }
          }
        });

    addView(loadingView);

    // The listener below turns taps and long presses into actions; onTouchEvent handles moves
    // itself and forwards every other event here.
    gestureDetector =
        new GestureDetector(context,
            new GestureDetector.OnGestureListener() {
              @Override
              public boolean onDown(MotionEvent event) {
                // Returning true for the down event lets the detector go on to report the single
                // tap or long press of this gesture.
                return true;
              }

              @Override
              public void onShowPress(MotionEvent event) {
              }

              @Override
              public boolean onSingleTapUp(MotionEvent event) {
                // In banner mode any tap anywhere is a banner tap and the grid is ignored. The
                // visibility check also catches an ad page with no adInfo, where the tap is
                // consumed with no action.
                if (adInfo != null || dataSource != null || loadingView.getVisibility() == VISIBLE) {
                  if (adInfo != null) {
                    KeyboardAd info = currentItem.keyboardAd;
                    if (info != null) {
                      if (adInfo.link != null) {
                        // Casts the context, so the panel must be created with an Activity for
                        // banner and setting taps to work.
                        AdClickHandler.handleClick((Activity) getContext(), adInfo.link, adInfo.id, "keyboard_collection_adclick",null, info.getReportParams());
                      }
                    }
                  } else if (dataSource != null) {
                    SdkActions.openCampaign((Activity) getContext(), Placements.Position.KEYBOARD_TAB_COLLECTION, collection, dataSource);
                  }
                  return true;
                }
                // Cell under the tap; e.g. on a 400x200 panel a tap at (250, 150) gives column 2
                // and row 1, so index 2 + 1 * 4 = 6.
                int index = indexAt(event.getX(), event.getY());

                // Keeps indices of 8 or more, from touches at or past the bottom edge, out of the
                // items array.
                if (index < 8) {
                  CollectionItemView item = items[index];
                  CollectionEntries.Entry saved = item.getItem();
                  if (saved != null) {
                    // The setting entry opens the settings dialog instead of sending anything.
                    if (saved.isSettingButton) {
                      StoreStats.trackEvent(StatEvents.Type.clickSettingButtonOnCollectionKeyboard.toString());
                      SdkActions.show(new CollectionSettingsDialog((Activity) getContext()));
                    } else {
                      item.notifyTapped();

                      if (saved.content != null) {
                        CollectionContent obj = saved.content;
                        // The data is cast to EmojiData and converted to an Emoji. The current
                        // time in milliseconds becomes the session id, shared by the stats event
                        // and the send call.
                        if (TextUtils.equals(obj.type, "emoji")) {
                          try {
                            EmojiData emo = (EmojiData) obj.data;
                            DTStoreKeyboard keyboard = EmojiManager.getInstance().getKeyboard();
                            Emoji emoji = PackageParser.toEmoji(emo);
                            String sessionId = String.valueOf(System.currentTimeMillis());
                            BQMMEventParam param = new BQMMEventParam();
                            param.setPackageId(emoji.getPackageId());
                            param.setEmojiId(emoji.getGuid());
                            param.setSessionId(sessionId);
                            StoreStats.trackEventWithParam(StatEvents.Type.clickBigEmojiOnCollectionKeyboard.toString(), param);
                            // Sending needs both the keyboard from EmojiManager and its send
                            // listener; without either the tap is only logged.
                            if (keyboard != null) {
                              SendListener listener = keyboard.getListener();
                              if (listener != null) {
                                listener.onSendEmoji(emoji, sessionId);
                              }
                            }
                          } catch (Exception e) {
                            // Any failure, such as data that is not an EmojiData, is printed and
                            // the tap ends with nothing sent.
                            e.printStackTrace();
                          }
                        } else if (TextUtils.equals(obj.type, "gif")) {
                          try {
                            // The GIF fields are copied one by one into a GifMessage;
                            // hasNoWatermark arrives as a string and only "1" counts as true.
                            GifData gif = (GifData) obj.data;
                            GifMessage gifData = new GifMessage();
                            String sessionId = IdGenerator.create(false,null);
                            gifData.setSessionId(sessionId);
                            gifData.setImageId(gif.imageId);
                            gifData.setImageMd5(gif.imageMd5);
                            gifData.setImageUrl(gif.imageUrl);

                            gifData.setThumbId(gif.thumbId);
                            gifData.setThumbMd5(gif.thumbMd5);
                            gifData.setThumbUrl(gif.thumbUrl);
                            gifData.setNoWatermarkMd5(gif.noWatermarkMd5);
                            gifData.setPackageId(gif.packageId);
                            gifData.setBoxId(gif.boxId);
                            gifData.setHasNoWatermark(TextUtils.equals(gif.hasNoWatermark, "1"));

                            // Sent before logging, so a send that throws also skips the stats
                            // event.
                            SdkActions.sendGif(false, null, -1, -1, gifData);
                            BQMMEventParam param = new BQMMEventParam();
                            param.setGifId(gif.imageId);
                            param.setSessionId(sessionId);
                            StoreStats.trackEventWithParam(StatEvents.Type.clickGifOnCollectionKeyboard.toString(), param);
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                        }
                      }
                    }
                  }
                }

                return true;
              }

              @Override
              public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                      float distanceY) {
                // Scrolls and flings are not handled by this panel.
                return false;
              }

              @Override
              public void onLongPress(MotionEvent event) {
                // Banner pages get no preview.
                if (adInfo == null && dataSource == null && loadingView.getVisibility() != VISIBLE) {
                  // Same cell mapping as a tap; showPopup itself rejects out-of-range, empty and
                  // setting-button cells.
                  int index = indexAt(event.getX(), event.getY());
                  showPopup(index);
                }
              }

              @Override
              public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                                     float velocityY) {
                return false;
              }
            });

    // Popup content is a centred container with a background drawable loaded from assets, wrapping
    // the preview view.
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.setBackgroundDrawable(AssetLoader.loadDrawable("bqmm_pop_1.9.png", context));
    linearLayout.setPadding(DensityUtil.dpToPx(5), DensityUtil.dpToPx(5), DensityUtil.dpToPx(5), DensityUtil.dpToPx(15));

    preview = new PreviewView(context);
    // Preview content is drawn at 90dp inside the 120dp popup.
    preview.setImageSize(DisplayUtil.dpToPx(context, 90));
    LinearLayout.LayoutParams flp =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    flp.gravity = Gravity.CENTER;
    preview.setLayoutParams(flp);

    linearLayout.addView(preview);

    popupSize = DisplayUtil.dpToPx(context, 120);
    popup = new PopupWindow(linearLayout, popupSize, popupSize);
    // Not focusable, so opening the preview does not take focus from the window holding the panel.
    popup.setFocusable(false);
    popup.setOutsideTouchable(true);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Splits the panel into 4 equal columns and 2 equal rows and centres a square icon in each
    // slot. E.g. a 400x200 panel with a 55px icon gives 100x100 slots and 22.5px margins, so cell
    // 5 spans (123, 123) to (178, 178) after rounding.
    int rowWidth = getWidth();
    float itemRowWidth = rowWidth / 4f;
    float iconMarginH = (itemRowWidth - itemSize) / 2f;

    int rowHeight = getHeight() - 0;
    float itemRowHeight = rowHeight / 2f;
    float iconMarginV = (itemRowHeight - itemSize) / 2f;

    for (int row = 0; row < 2; row++) {
      float top = row * itemRowHeight;
      for (int col = 0; col < 4; col++) {
        float left = col * itemRowWidth;
        float x = left + iconMarginH;
        float y = top + iconMarginV;

        int index = row * 4 + col;
        items[index].layout(
            Math.round(x),
            Math.round(y),
            Math.round(x + itemSize),
            Math.round(y + itemSize));

        // Caption spans the full slot width and runs from just below the icon to the bottom of the
        // slot; in the example above, cell 5's caption runs from y 180 to 200.
        labels[index].layout(Math.round(left),
            Math.round(y + itemSize + labelGap),
            Math.round(left + itemRowWidth),
            Math.round(top + itemRowHeight));
      }
    }

    // Banner covers the whole panel, over the hidden grid.
    loadingView.layout(0, 0, rowWidth, rowHeight);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // ACTION_MASK drops the pointer-index bits so that multi-touch actions compare equal to the
    // plain constants.
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_MOVE) {
      // While a preview is showing, moving only switches the previewed cell.
      if (popupIndex >= 0) {
        int index = indexAt(event.getX(), event.getY());
        if (index != popupIndex) {
          showPopup(index);
        }
      }
      // Moves never reach the gesture detector, so only down, up and cancel events drive its tap
      // and long-press detection.
      return true;
    }

    // The popup is closed before the detector sees the up or cancel event.
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      // After a long press the detector does not report the lift as a single tap, so releasing a
      // preview sends nothing.
      if (popupIndex >= 0) {
        popup.dismiss();
        popupIndex = -1;
      }
    }

    return gestureDetector.onTouchEvent(event);
  }

  /**
   * Shows the preview popup over a cell, or moves the open popup there, and records the cell in
   * popupIndex. Empty and setting-button cells are ignored, which leaves any open popup where it
   * was.
   */
  final void showPopup(int index) {
    if (index < 0 || index >= 8) {
      return;
    }

    CollectionEntries.Entry saved = items[index].getItem();
    if (saved == null || saved.isSettingButton) {
      return;
    }

    int[] loc = popupLocation(index, popupSize);
    // Opens the popup on first use; after that it is only moved, keeping its size.
    if (!popup.isShowing()) {
      popup.showAtLocation(this, Gravity.NO_GRAVITY, loc[0], loc[1]);
    }
    else {
      popup.update(loc[0], loc[1], popup.getWidth(), popup.getHeight());
    }

    preview.setItem(saved);
    popupIndex = index;

    // Stops ancestors from intercepting the rest of the gesture, so a scrolling parent cannot take
    // over while the preview follows the finger.
    requestDisallowInterceptTouchEvent(true);
  }

  /**
   * items is the flat list of all saved entries, and data is the list of pages that index into it.
   */
  public void setPageItems(ArrayList<CollectionEntries.Entry> items,
                           ArrayList<CollectionPager.Page> data,
                           int page) {
    this.page = page;
    bindItems(items, data);
  }

  /**
   * Picks the page mode in priority order: a keyboard ad, then a grid page with an offset, then a
   * campaign with content. Each mode shows or hides the grid and banner and resets adInfo and
   * dataSource so that taps match what is on screen. A page matching none of these leaves the
   * views and fields unchanged.
   */
  public void bindItems(ArrayList<CollectionEntries.Entry> items,
                        ArrayList<CollectionPager.Page> data) {
    if (page < data.size()) {
      currentItem = data.get(page);
    }
    KeyboardAd info = currentItem.keyboardAd;
    if (info != null) {
      for (int i = 0; i < 8; i++) {
        this.items[i].setVisibility(GONE);
        this.labels[i].setVisibility(GONE);
      }
      loadingView.setVisibility(VISIBLE);
      AdImage imgData = info.material.image;
      if (imgData != null) {
        // The load result is passed on to the KeyboardAd's own success and failure callbacks.
        loadingView.loadImage(imgData.url, imgData.width, imgData.height, new DTOutcomeListener() {
          @Override
          public void onFailure(int i, String s) {
            info.onLoadFailure();
          }

          @Override
          public void onSuccess() {
            info.onLoadSuccess();
          }
        });
      }
      adInfo = info.material.adInfo;
      dataSource = null;
    } else {
      // Index in items of this page's first cell; e.g. offset 16 shows entries 16 to 23 in cells 0
      // to 7.
      Integer offset = currentItem.offset;
      if (offset != null) {
        for (int i = 0; i < 8; i++) {
          this.items[i].setVisibility(VISIBLE);
          this.labels[i].setVisibility(VISIBLE);
        }
        loadingView.setVisibility(GONE);
        adInfo = null;
        dataSource = null;
        // With a null list, the cells keep whatever entries and captions they showed before.
        if (items != null) {
          for (int i = 0; i < 8; i++) {
            int index = offset + i;
            if (index < items.size()) {
              CollectionEntries.Entry item = items.get(index);
              if (item != null) {
                this.items[i].setItem(item);
                CollectionContent obj = item.content;
                // Only emoji entries get a caption, taken from the emoji's text; a failed cast
                // falls through to clearing the caption.
                if (obj != null && TextUtils.equals(obj.type, "emoji")) {
                  try {
                    EmojiData emo = (EmojiData) item.content.data;
                    this.labels[i].setText(emo.text);
                    continue;
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                this.labels[i].setText(null);
                continue;
              }
            }
            // Slots past the end of the list, and null entries, are emptied along with their
            // captions.
            this.labels[i].setText(null);
            this.items[i].setItem(null);
          }
        }
      } else {
        final Campaign campaign = currentItem.campaign;
        if (campaign != null) {
          final AdContent ad = currentItem.adContent;
          if (ad != null) {
            for (int i = 0; i < 8; i++) {
              this.items[i].setVisibility(GONE);
              this.labels[i].setVisibility(GONE);
            }
            loadingView.setVisibility(VISIBLE);
            String imageUrl = ad.imageUrl;
            if (imageUrl != null) {
              // Campaign images are loaded with fixed 750 by 300 dimensions, and the campaign is
              // reported as shown only once its image has loaded.
              loadingView.loadImage(imageUrl, 750, 300,
                  new DTOutcomeListener() {
                    @Override
                    public void onFailure(int errorCode, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                      SdkActions.reportCampaignShown(Placements.Position.KEYBOARD_TAB_COLLECTION, campaign, ad);
                    }
                  });
            }
            adInfo = null;
            collection = campaign;
            dataSource = ad;
          }
        }
      }
    }
  }

  // Maps a touch point to a cell of the 4x2 grid.
  private int indexAt(float x, float y) {
    // Truncation puts a point lying exactly on a boundary into the right or lower cell.
    return (int) (x / (getWidth() / 4f)) + (int) (y / (getHeight() / 2f)) * 4;
  }

  // Screen position that centres the popup horizontally on the cell, just above its row.
  private int[] popupLocation(int index, int popupSize) {
    float x;
    float y;

    float columnWidth = getWidth() / 4f;
    float rowHeight = getHeight() / 2f;
    float popupHalf = popupSize / 2f;
    // E.g. index 5 on a 400x200 panel with a 120px popup gives x = 100 * 1.5 = 150 and y = 100, so
    // the popup sits 90px right of and 20px above the panel's top-left corner, ending where the
    // bottom row starts.
    if (index < 4) {
      x = columnWidth * (index + 0.5f);
      y = 0;
    }
    else {
      x = columnWidth * (index - 4 + 0.5f);
      y = rowHeight;
    }

    int[] loc = new int[2];
    // The offsets are added to the panel's screen position, which is the coordinate space
    // showAtLocation and update use here.
    CollectionPanel.this.getLocationOnScreen(loc);
    loc[0] += Math.round(x - popupHalf);
    loc[1] += Math.round(y) - popupSize;
    return loc;
  }

  public void setListener(OnItemSelectListener listener) {
    this.listener = listener;
  }

  public CollectionPager.Page getCurrentItem() {
    return this.currentItem;
  }

  public void setPage(int page) {
    this.page = page;
  }

  /**
   * In this class it is called only from the banner's close button, with the page whose banner was
   * closed.
   */
  public static interface OnItemSelectListener {
    void onItemSelected(CollectionPager.Page pack);
  }
}
