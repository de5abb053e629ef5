/*
 * Stand-in for the vendor's key-converting Canvas (com.kimjunco.j2me.ConvKeyCanvas), which is
 * served nowhere. It only hands the Canvas callbacks on to the names the game overrides:
 * paint -> pai_m, keyPressed -> keyPress_m, keyReleased -> keyReleas_m; repai_m() repaints.
 */
package com.kimjunco.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ConvKeyCanvas extends Canvas {

    protected abstract void pai_m(Graphics graphics);

    protected void keyPress_m(int keyCode) {
    }

    protected void keyReleas_m(int keyCode) {
    }

    public final void repai_m() {
        repaint();
    }

    protected final void paint(Graphics graphics) {
        pai_m(graphics);
    }

    protected final void keyPressed(int keyCode) {
        keyPress_m(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        keyReleas_m(keyCode);
    }
}
