/*
 * Shows official system messages in a ListView, each row with title, date, relative time, content,
 * an optional banner image and an optional link bar. The banner height is computed once in the
 * constructor from the screen width, so every image keeps the same 642:405 shape. getView reuses
 * rows through an OfficialViewHolder kept in the view's tag, and because rows are recycled, each
 * optional part is explicitly shown or hidden on every bind.
 */
package com.zenroro.club.sv.friend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.wealove.chat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OfficialMsgAdapter extends BaseAdapter {

    private List<MsgSystemOfficiResponse.MsgSystem> messages;
    private Context context;

    /**
     * Reference width and height of the banner; only their ratio is used.
     */
    private int designWidth = 642;
    private int designHeight = 405;
    private int imageHeight;

    public OfficialMsgAdapter(List<MsgSystemOfficiResponse.MsgSystem> messages, Context context) {
        this.messages = messages;
        this.context = context;
        // Available width is the screen width minus a 15dp margin on each side, scaled by 405/642;
        // for example, a 1080 px screen with 45 px margins gives (1080 - 90) * 405 / 642 = 624 px.
        imageHeight = (int) ((ScreenMetrics.screenWidth-ScreenUtil.dip2px(15)*2) * designHeight / designWidth);
    }

    /**
     * A null or empty string leaves the TextView's current text unchanged.
     */
    private void setTextIfNotEmpty(String str, TextView textView) {
        if (!TextUtils.isEmpty(str)) {
            textView.setText(str);
        }
    }

    /**
     * timeStamp is read as milliseconds since the epoch, as Date expects; a new SimpleDateFormat
     * in the default locale is built on each call.
     */
    public String formatTime(long timeStamp, String pattern) {
        Date date = new Date(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficialViewHolder holder = null;
        View inflate;
        if (convertView == null) {
            holder = new OfficialViewHolder();
            inflate = LayoutInflater.from(context).inflate(R.layout.official_msg_item_layout, null);
            holder.image = (ImageView) inflate.findViewById(R.id.official_msg_item_img);
            holder.title = (TextView) inflate.findViewById(R.id.official_msg_item_title);
            holder.time = (TextView) inflate.findViewById(R.id.official_msg_item_time);
            holder.content = (TextView) inflate.findViewById(R.id.official_msg_item_content);
            holder.bottomBar = (RelativeLayout) inflate.findViewById(R.id.official_msg_item_bottom);
            holder.timeTips = (TextView) inflate.findViewById(R.id.official_msg_item_time_tips);
            holder.linkName = (TextView) inflate.findViewById(R.id.official_msg_item_link_name);
            inflate.setTag(holder);
        } else {
            inflate = convertView;
            holder = (OfficialViewHolder) inflate.getTag();
        }
        MsgSystemOfficiResponse.MsgSystem item = messages.get(position);
        holder.title.setText(item.getTitle());
        // The same timeline value feeds both the MM月dd日 date and the relative-time text below.
        setTextIfNotEmpty(formatTime(item.getTimeline(), "MM月dd日"), holder.time);
        holder.timeTips.setText(TimeUtil.getTimeShowString(item.getTimeline(), false));
        holder.content.setText(item.getContent());

        if (!TextUtils.isEmpty(item.getImage())) {
            holder.image.setVisibility(View.VISIBLE);
            CommonUtil.loadImageCrossFade(context,item.getImage(), 0, holder.image);
            // The cast requires the image's parent to be a LinearLayout; the precomputed height is
            // written into the existing params object.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            layoutParams.height = imageHeight;
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // The link bar appears only when the message carries a URL.
        if (!TextUtils.isEmpty(item.getUrl())) {
            holder.bottomBar.setVisibility(View.VISIBLE);
        } else {
            holder.bottomBar.setVisibility(View.GONE);
        }
        // Uses the message's tips as the link label, falling back to 查看详情 (view details) when
        // empty.
        if(!TextUtils.isEmpty(item.getTips())){
            holder.linkName.setText(item.getTips());
        }else{
            holder.linkName.setText("查看详情");
        }

        return inflate;
    }

    class OfficialViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView content;
        RelativeLayout bottomBar;
        TextView timeTips;
        TextView linkName;

    }
}
