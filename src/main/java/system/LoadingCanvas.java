/*
 * Shows an animated loading text on its own canvas while ScreenController switches screens. The
 * constructor starts a thread that polls every 500 ms. Between show and hide it repaints every 80
 * ms, and each paint moves the trailing dots to the next of six frames. hide hands the display
 * back to the game canvas.
 */
package system;

import com.kimjunco.j2me.ConvKeyCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoadingCanvas extends ConvKeyCanvas implements Runnable {
    private MIDlet midlet = null;
    private Display display = null;
    private boolean loading;
    private Thread thread;
    private int offset;
    private int dotFrame;
    private GameCanvas gameCanvas;

    public LoadingCanvas(MIDlet midlet, GameCanvas gameCanvas) {
        this.thread = null;
        // The text is drawn at x = 120 - 45 = 75.
        this.offset = -45;
        this.dotFrame = 1;
        this.gameCanvas = gameCanvas;
        this.midlet = midlet;
        this.display = Display.getDisplay(this.midlet);
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Each new loading period starts the dots again from frame 1.
     */
    public final void show() {
        this.display.setCurrent(this);
        this.dotFrame = 1;
        this.loading = true;
    }

    public final void hide() {
        this.loading = false;
        this.gameCanvas.show();
    }

    public final void pai_m(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 290);
        graphics.setColor(255, 255, 255);
        if (this.dotFrame == 1) {
            graphics.drawString("讀取中.", 120 + this.offset, 145, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotFrame == 2) {
            graphics.drawString("讀取中..", 120 + this.offset, 145, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotFrame == 3) {
            graphics.drawString("讀取中...", 120 + this.offset, 145, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotFrame == 4) {
            graphics.drawString("讀取中... .", 120 + this.offset, 145, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotFrame == 5) {
            graphics.drawString("讀取中... ..", 120 + this.offset, 145, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotFrame == 6) {
            graphics.drawString("讀取中... ...", 120 + this.offset, 145, Graphics.TOP | Graphics.LEFT);
            // Frame 6 sets 0 so that the increment below wraps back to frame 1.
            this.dotFrame = 0;
        }
        ++this.dotFrame;
    }

    public final void run() {
        while (true) {
            if (!this.loading) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interruptedException) {
                    // empty catch block
                }
                continue;
            }
            // This inner loop repaints until hide clears loading, and the outer loop then returns
            // to slow polling.
            while (this.loading) {
                this.repai_m();
                try {
                    Thread.sleep(80);
                } catch (InterruptedException interruptedException) {
                    // empty catch block
                }
            }
        }
    }
}
