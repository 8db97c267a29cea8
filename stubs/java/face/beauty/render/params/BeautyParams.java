/* Stand-in for the face-beauty renderer SDK (not served here): no GPU; frames pass through unchanged. */
package face.beauty.render.params;

/** Beauty strengths for one level, 0 (off) to 5. */
public class BeautyParams {
    public static final int MAX_LEVEL = 5;

    private final int level;

    protected BeautyParams(int level) {
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
    }

    public static BeautyParams forLevel(int level) {
        return new BeautyParams(level);
    }

    public int getLevel() {
        return level;
    }

    /** Skin smoothing, 0..1. */
    public float getBlur() {
        return level / (float) MAX_LEVEL;
    }

    /** Whitening, 0..1. */
    public float getWhiten() {
        return level * 0.6f / MAX_LEVEL;
    }

    /** Ruddiness, 0..1. */
    public float getRed() {
        return level * 0.4f / MAX_LEVEL;
    }
}
