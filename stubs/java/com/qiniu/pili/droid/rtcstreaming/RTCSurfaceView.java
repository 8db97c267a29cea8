/* Stand-in for the Qiniu PLDroid RTC streaming SDK (not served here): no camera, microphone or network. */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** The view a remote member's video is drawn in; nothing is drawn here. */
public class RTCSurfaceView extends GLSurfaceView {
    public RTCSurfaceView(Context context) {
        super(context);
    }

    public RTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
