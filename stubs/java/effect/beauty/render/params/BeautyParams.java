/* Stand-in for the FaceUnity-style renderer SDK (not served here): no GPU; the same renderer role as face.beauty.render.BeautyRenderer. */
package effect.beauty.render.params;

/** The same beauty strengths as face.beauty.render's, made by create(level). */
public class BeautyParams extends face.beauty.render.params.BeautyParams {
    protected BeautyParams(int level) {
        super(level);
    }

    public static BeautyParams create(int level) {
        return new BeautyParams(level);
    }
}
