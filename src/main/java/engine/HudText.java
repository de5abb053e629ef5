package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A number on the HUD, drawn with digit frames: drawValue sets the number and its place
 * (bottom centre), paint draws it.
 */
public class HudText {
    private Sprite digits = new Sprite();
    private int value;
    private int x;
    private int y;

    public final void build(SpriteSheet sheet, int[] frames, int width, int height, MapData map) {
        this.digits.build(sheet, frames, 10, width, height, map);
        this.digits.commit();
    }

    public final void drawValue(int value, int x, int y) {
        this.value = value;
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        this.digits.draw(g, this.value, this.x, this.y);
    }
}
