/* Stand-in for the face-beauty renderer SDK (not served here): no GPU; frames pass through unchanged. */
package face.beauty.render;

import face.beauty.render.params.BeautyParams;

/** What a beauty control panel changes on a renderer: the beauty level. */
public class FaceBeautyManager {
    private final BeautyRenderer renderer;

    FaceBeautyManager(BeautyRenderer renderer) {
        this.renderer = renderer;
    }

    public int getBeautyLevel() {
        return renderer.getBeautyLevel();
    }

    public int getMaxLevel() {
        return BeautyParams.MAX_LEVEL;
    }

    public void setBeautyLevel(int level) {
        renderer.setBeautyLevel(level, BeautyParams.forLevel(level));
    }
}
