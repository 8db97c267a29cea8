/* Stand-in for the valuesfeng photo picker (io.valuesfeng.picker, not served here): the engine that would load thumbnails. */
package io.valuesfeng.picker.engine;

public class ImageLoaderEngine {
    public ImageLoaderEngine() {
    }
}
