/*
 * Runs a timed logo splash. init places the logo at the centre of a fixed 240 by 290 area, tick
 * advances a phase counter once per call, and paint draws the background and logo frame for the
 * current phase. Phase 0 shows logo frame 0 on black and phase 1 shows frame 1 on white, each for
 * 51 ticks. Phase 6 then sets finished on the next tick, and callers poll that through isFinished.
 * animate only steps the logo's frame and runs apart from the phase timer.
 */
package app.screen;

import engine.Dialog;
import engine.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public final class FadeScreen {
    private int clipInset = 0;
    private Dialog logo = null;
    private int width;
    private int height;
    private boolean finished = false;
    // 0: logo on black, 1: logo on white, 2: closing clip, 6: done
    private int phase = 0;
    private int timer;

    public FadeScreen() {
        this.clipInset = 0;
        this.logo = new Dialog();
        this.timer = 0;
        this.phase = 0;
        this.clipInset = 0;
    }

    public final boolean init(SpriteSheet sheet, int screenWidth, int screenHeight) {
        // The passed screen size is not used; the layout is fixed at 240 by 290.
        this.width = 240;
        this.height = 290;
        this.finished = false;
        this.logo.load(sheet, 0, 175, 30, null);
        this.logo.reset();
        this.logo.sprite.setPosition(this.width / 2, this.height / 2 + 15);
        this.logo.setSize(175, 30);
        this.phase = 0;
        this.timer = 0;
        return true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void paint(Graphics graphics) {
        if (this.phase == 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.width, this.height);
            this.logo.drawFrame(graphics, 0);
        } else if (this.phase == 1) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, this.width, this.height);
            this.logo.drawFrame(graphics, 1);
        } else if (this.phase == 2) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.width, this.height);
            // Phase 2 paints black, then limits drawing to a band inset by clipInset from top and
            // bottom, so the white fill and logo narrow toward the middle; for example, clipInset
            // 20 leaves a band from y 20 with height 250.
            graphics.setClip(0, this.clipInset, this.width, this.height - (this.clipInset << 1));
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, this.width, this.height);
            this.logo.drawFrame(graphics, 1);
        }

    }

    public final void animate() {
        this.logo.nextFrame();
    }

    public final void tick() {
        if (this.phase == 0) {
            // timer counts from 0 to 50, so the switch happens on the 51st tick of the phase.
            if (this.timer < 50) {
                ++this.timer;
            } else {
                this.phase = 1;
                this.timer = 0;
                this.logo.sprite.setPosition(this.width / 2, this.height / 2 + 16);
                this.logo.setSize(165, 33);
            }
        } else if (this.phase == 1) {
            if (this.timer < 50) {
                ++this.timer;
            } else {
                this.phase = 6;
                this.timer = 0;
                this.logo.sprite.setPosition(this.width / 2, 219);
                this.logo.setSize(0, 0);
            }
        } else if (this.phase == 2) {
            // clipInset grows by 2 per tick until it passes 145, half of 290, which first happens
            // at 146 after 73 steps.
            if (this.clipInset > this.height / 2) {
                this.phase = 6;
            } else {
                this.clipInset += 2;
            }
        } else if (this.phase == 6) {
            this.finished = true;
        }

    }
}
