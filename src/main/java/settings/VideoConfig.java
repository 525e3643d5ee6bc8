/*
 * Plain mutable fields, each 0 until set; nothing ties width, height, density and frameRate
 * together.
 */
package settings;

/**
 * The size, density and frame rate of a starting video session.
 */
public final class VideoConfig {
    public int width;
    public int height;
    public int density;
    public int frameRate;
}
