package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * One row of a settings list: a title on the left and, on the right, an optional tip, an optional
 * text, an optional image (e.g. an on/off switch with its own click) and an arrow. In XML:
 * app:mil_title, app:mil_right_text, app:mil_right_img, app:mil_show_arrow (default true).
 */
public class MyItemLayout extends RelativeLayout {
    private TextView titleView;
    private TextView rightTipsView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private View arrowView;

    public MyItemLayout(Context context) {
        this(context, null);
    }

    public MyItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.my_item_layout, this, true);
        titleView = (TextView) findViewById(R.id.my_item_title);
        rightTipsView = (TextView) findViewById(R.id.my_item_right_tips);
        rightTextView = (TextView) findViewById(R.id.my_item_right_text);
        rightImageView = (ImageView) findViewById(R.id.my_item_right_img);
        arrowView = findViewById(R.id.my_item_arrow);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    getResources().getDisplayMetrics()));
        }
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyItemLayout);
            String title = a.getString(R.styleable.MyItemLayout_mil_title);
            if (title != null) {
                setTextTitle(title);
            }
            String rightText = a.getString(R.styleable.MyItemLayout_mil_right_text);
            if (rightText != null) {
                setTextRightContent(rightText);
            }
            Drawable rightImg = a.getDrawable(R.styleable.MyItemLayout_mil_right_img);
            if (rightImg != null) {
                setRightImg(rightImg);
            }
            arrowView.setVisibility(a.getBoolean(R.styleable.MyItemLayout_mil_show_arrow, true) ? VISIBLE : GONE);
            a.recycle();
        }
    }

    public void setTextTitle(String title) {
        titleView.setText(title);
    }

    /** Text on the right, e.g. the cache size or the version. */
    public void setTextRightContent(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(text == null ? GONE : VISIBLE);
    }

    /** Image on the right, e.g. the on/off switch. */
    public void setRightImg(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        rightImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /** Click on the right image only (the row keeps its own click listener). */
    public void setRightImgClick(OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }

    /**
     * Tip beside the arrow. state 0 hides it; 1 shows the text plainly; 2 shows it highlighted
     * (something still to do, e.g. "未认证").
     */
    public void setRightTips(int state, String text) {
        if (state == 0 || text == null) {
            rightTipsView.setVisibility(GONE);
            return;
        }
        rightTipsView.setText(text);
        rightTipsView.setTextColor(getResources().getColor(state == 2 ? R.color.my_accent : R.color.my_sub_text));
        rightTipsView.setVisibility(VISIBLE);
    }
}
