/*
 * Drives a menu whose highlighted entry is kept in cursorIndex, a value from 7 to 11. paint passes
 * cursorIndex straight to the cursor dialog as a frame index, while the cursor sprite itself stays
 * at one position. keyPressed either moves the index or, on select, maps it to a choice code and
 * raises selected; callers poll that through isSelected and clear it with reset. tick drives a
 * blink of the two arrow sprites, and paint draws sheet image 2 full-screen, then the arrows while
 * shown, then the cursor frame.
 */
package app.screen;

import engine.Dialog;
import engine.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenu {
    private Dialog background;
    private Dialog cursor;
    private int arrowsShown = 0;
    private int width;
    private int height;
    private Dialog arrowLeft;
    private Dialog arrowRight;
    private boolean selected;
    private SpriteSheet sheet;
    private int blinkTimer;
    private int cursorIndex;
    public byte choice;
    public byte option;

    public MainMenu() {
        this.option = 0;
        this.choice = 1;
        this.background = null;
        this.arrowsShown = 0;
        this.arrowLeft = null;
        this.arrowRight = null;
        this.cursorIndex = -1;
        this.cursor = null;
        this.blinkTimer = 0;
        this.background = new Dialog();
        this.arrowLeft = new Dialog();
        this.arrowRight = new Dialog();
        this.cursor = new Dialog();
    }

    public final boolean init(SpriteSheet sheet, int screenWidth, int screenHeight, int option) {
        this.width = 240;
        // The passed screen size and option are not used; all positions below are fixed for a 240
        // by 290 layout.
        this.height = 290;
        this.selected = false;
        this.sheet = sheet;
        this.background.load(sheet, 2, 0, 0, null);
        this.background.reset();
        this.arrowLeft.load(sheet, 6, 9, 5, null);
        this.arrowLeft.reset();
        this.arrowRight.load(sheet, 5, 9, 5, null);
        this.arrowRight.reset();
        this.cursor.load(sheet, 7, 48, 13, null);
        this.cursor.reset();
        this.cursorIndex = 7;
        this.blinkTimer = 0;
        this.background.sprite.setPosition(this.width / 2, this.height);
        this.arrowLeft.sprite.setPosition(34, 201);
        this.arrowRight.sprite.setPosition(94, 201);
        this.cursor.sprite.setPosition(64, 205);
        this.cursor.startAnimation();
        return true;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void keyPressed(int keyCode) {
        // '2'/'4' keys or UP/LEFT move back, '8'/'6' keys or DOWN/RIGHT move forward, '5' or FIRE selects;
        // cursor entries run from 7 to 11 and entry 9 is skipped
        if (keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.UP && keyCode != Canvas.KEY_NUM4 && keyCode != Canvas.LEFT) {
            if (keyCode != Canvas.KEY_NUM8 && keyCode != Canvas.DOWN && keyCode != Canvas.KEY_NUM6 && keyCode != Canvas.RIGHT) {
                if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                    // While choice is 4, select only clears selected and the cursor is not mapped.
                    if (this.choice == 4) {
                        this.selected = false;
                    } else if (this.cursorIndex == 7) {
                        this.choice = 1;
                        this.selected = true;
                    } else if (this.cursorIndex == 8) {
                        this.choice = 2;
                        this.selected = true;
                    } else if (this.cursorIndex == 9) {
                        this.choice = 6;
                        this.selected = true;
                    } else if (this.cursorIndex == 10) {
                        this.choice = 3;
                        this.selected = true;
                    } else if (this.cursorIndex == 11) {
                        this.choice = 5;
                        this.selected = true;
                    }
                }

            } else {
                // Clamp first, then skip: from 8 a forward move goes to 9 and then 10, and from 11
                // it stays at 11.
                ++this.cursorIndex;
                if (this.cursorIndex > 11) {
                    this.cursorIndex = 11;
                }

                if (this.cursorIndex == 9) {
                    this.cursorIndex = 10;
                }

            }
        } else {
            // Mirrors the forward case: from 10 it goes to 9 and then 8, and from 7 it stays at 7.
            --this.cursorIndex;
            if (this.cursorIndex < 7) {
                this.cursorIndex = 7;
            }

            if (this.cursorIndex == 9) {
                this.cursorIndex = 8;
            }

        }
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(this.sheet.getImage(2, true), 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.arrowsShown == 1) {
            this.arrowLeft.draw(graphics);
            this.arrowRight.draw(graphics);
        }

        this.cursor.drawFrame(graphics, this.cursorIndex);
    }

    /**
     * Returns the menu to its first entry without touching choice or the arrow blink state.
     */
    public final void reset() {
        this.selected = false;
        this.cursor.reset();
        this.cursorIndex = 7;
        this.blinkTimer = 0;
    }

    public final void tick() {
        // arrows blink: hidden at tick 3, shown again at tick 5
        if (this.blinkTimer == 3) {
            this.arrowsShown = 0;
        } else if (this.blinkTimer == 5) {
            this.arrowsShown = 1;
            this.blinkTimer = 0;
        }

        this.blinkTimer++;
    }
}
