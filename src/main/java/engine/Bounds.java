package engine;

/**
 * A place on the screen: a point, the size of what stands on it and the largest point it may
 * take. Dialogs and scenes stand on their point with the bottom centre of what they draw.
 */
public class Bounds {
    private int x;
    private int y;
    private int width;
    private int height;
    private int limitX = Integer.MAX_VALUE;
    private int limitY = Integer.MAX_VALUE;

    public final void setPosition(int x, int y) {
        this.x = Math.min(x, this.limitX);
        this.y = Math.min(y, this.limitY);
    }

    public final void setX(int x) {
        setPosition(x, this.y);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /** Drops the limits: the point may go anywhere. */
    public final void clear() {
        this.limitX = Integer.MAX_VALUE;
        this.limitY = Integer.MAX_VALUE;
    }

    /** Sets the largest point and brings the point within it. */
    public final void setLimits(int limitX, int limitY) {
        this.limitX = limitX;
        this.limitY = limitY;
        setPosition(this.x, this.y);
    }
}
