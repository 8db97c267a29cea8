/* Stand-in for the FlashAnimation library (not served here): the event types that FlashView reports to its callback. */
package com.flashanimation.view;

public class FlashDataParser {

    /**
     * Events a FlashView reports: ONELOOPEND after each loop of the animation, ONEFRAMECHANGED per
     * frame (never sent by this stand-in), and FRAME_ERROR when the animation cannot be loaded.
     */
    public enum FlashViewEvent {
        ONEFRAMECHANGED,
        ONELOOPEND,
        FRAME_ERROR
    }

    /**
     * Data sent with an event: the animation name and the loop count reached.
     */
    public static class FlashViewEventData {
        public final String animName;
        public final int loopIndex;

        public FlashViewEventData(String animName, int loopIndex) {
            this.animName = animName;
            this.loopIndex = loopIndex;
        }
    }

    public interface IFlashViewEventCallback {
        void onEvent(FlashViewEvent event, FlashViewEventData data);
    }
}
