/* Stand-in for the beauty UI library's styleable attributes (not served here): declared in res/values/avchat.xml. */
package lib.res.attr;

import com.wealove.chat.R;

public class StyleableAttrs {
    /** Index 0: beautyLevel (integer, 1..5); index 1: beautyTitle (string). */
    public static final int[] BeautyProgressStyle = R.styleable.BeautyProgressStyle;
    public static final int BeautyProgressStyle_beautyLevel = R.styleable.BeautyProgressStyle_beautyLevel;
    public static final int BeautyProgressStyle_beautyTitle = R.styleable.BeautyProgressStyle_beautyTitle;
}
