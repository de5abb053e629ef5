package engine;

import game.PngSprite;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames read from a stream, in the packed format of game.PngSprite (the b2_N.png
 * files): the frames are read and drawn by a PngSprite.
 */
public class SpriteSheet {
    private PngSprite frames;
    private Image[] kept;

    /** Reads the sheet; with preload every frame is built now rather than when first drawn. */
    public final void load(InputStream in, boolean preload) throws IOException {
        this.frames = new PngSprite(0, in, 240, 290);
        this.kept = new Image[this.frames.getFrameCount()];
        if (preload) {
            for (int i = 0; i < this.kept.length; i++) {
                this.frames.loadImage(i);
            }
        }
    }

    /** The number of frames; 0 before the sheet is read or after it is released. */
    public final int getFrameCount() {
        if (this.frames == null) {
            return 0;
        }
        return this.frames.getFrameCount();
    }

    /** Draws a frame with its top-left corner (moved by the frame's own offset) at x, y. */
    public final void drawFrame(Graphics g, int frame, int x, int y) {
        if (this.frames != null) {
            this.frames.drawFrame(g, frame, x, y);
        }
    }

    /** The frame as an Image; with keep it is built once and kept for the next call. */
    public final Image getImage(int frame, boolean keep) {
        if (this.kept[frame] != null) {
            return this.kept[frame];
        }
        Image image = this.frames.buildImage(frame);
        if (keep) {
            this.kept[frame] = image;
        }
        return image;
    }

    public final void release() {
        if (this.frames != null) {
            this.frames.releaseAll();
        }
        this.frames = null;
        this.kept = null;
    }
}
