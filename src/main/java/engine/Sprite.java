package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A set of digit frames (the frames for 0 to 9, in order) of a sheet, which draws numbers.
 * A number stands on its point with its bottom centre; digits are one pixel apart.
 */
public class Sprite {
    private SpriteSheet sheet;
    private int[] frames;
    private int maxDigits;
    private int width;
    private int height;
    private int[] digits;

    /** Sets the sheet, the ten digit frames, the most digits a number shows and a digit's size. */
    public final void build(SpriteSheet sheet, int[] frames, int maxDigits, int width, int height, MapData map) {
        this.sheet = sheet;
        this.frames = frames;
        this.maxDigits = maxDigits;
        this.width = width;
        this.height = height;
    }

    /** Makes the set ready to draw: sets aside room for the digits of a number. */
    public final void commit() {
        this.digits = new int[this.maxDigits];
    }

    /** Draws the number (its last maxDigits digits; a negative number without its sign). */
    public final void draw(Graphics g, int value, int x, int y) {
        if (this.digits == null) {
            return;
        }
        value = Math.abs(value);
        int count = 0;
        do {
            this.digits[count] = value % 10;
            value /= 10;
            count++;
        } while (value > 0 && count < this.maxDigits);
        int left = x - (count * (this.width + 1) - 1) / 2;
        for (int i = 0; i < count; i++) {
            this.sheet.drawFrame(g, this.frames[this.digits[count - 1 - i]], left + i * (this.width + 1), y - this.height);
        }
    }
}
