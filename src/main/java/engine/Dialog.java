package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet frame (or an image) drawn standing on a point: the bottom centre of its box, whose
 * size is given with the frame. It is drawn only while shown; reset shows it. While animated,
 * nextFrame steps on through the sheet's frames from its own frame, back to it after the last.
 */
public class Dialog {
    public Bounds sprite = new Bounds();
    private SpriteSheet sheet;
    private int frame;
    private int step;
    private boolean shown;
    private boolean animating;

    public final void load(SpriteSheet sheet, int frame, int width, int height, MapData map) {
        this.sheet = sheet;
        this.frame = frame;
        this.sprite.setSize(width, height);
    }

    /** Shows the dialog at its own frame. */
    public final void reset() {
        this.shown = true;
        this.step = 0;
    }

    public final void show() {
        this.shown = true;
    }

    public final void hide() {
        this.shown = false;
    }

    public final void setSize(int width, int height) {
        this.sprite.setSize(width, height);
    }

    /** True when the sheet holds the dialog's frame. */
    public final boolean isReady() {
        return this.sheet != null && this.frame >= 0 && this.frame < this.sheet.getFrameCount();
    }

    public final void startAnimation() {
        this.animating = true;
    }

    public final void stopAnimation() {
        this.animating = false;
        this.step = 0;
    }

    public final void nextFrame() {
        if (!this.animating || !isReady()) {
            return;
        }
        this.step++;
        if (this.frame + this.step >= this.sheet.getFrameCount()) {
            this.step = 0;
        }
    }

    /** Draws the dialog's frame (as far as the animation has stepped). */
    public final void draw(Graphics g) {
        drawFrame(g, this.frame + this.step);
    }

    /** Draws the given frame of the sheet in the dialog's box. */
    public final void drawFrame(Graphics g, int frame) {
        if (!this.shown || this.sheet == null) {
            return;
        }
        this.sheet.drawFrame(g, frame, this.sprite.getX() - this.sprite.getWidth() / 2,
                this.sprite.getY() - this.sprite.getHeight());
    }

    /** Draws an image standing on the dialog's point; anchor is its horizontal anchor (Graphics.LEFT, HCENTER or RIGHT). */
    public final void draw(Graphics g, Image image, int anchor) {
        if (!this.shown) {
            return;
        }
        g.drawImage(image, this.sprite.getX(), this.sprite.getY(), anchor | Graphics.BOTTOM);
    }
}
