/*
 * A plain value holder; every field stays zero until set.
 */
package app.projection.link;

/**
 * One video config the car offers.
 */
public final class VideoConfigEntry {
	public int type;
	public int density;
	public int width;
	public int height;
	public int frameRate;
}
