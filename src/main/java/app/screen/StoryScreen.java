/*
 * Plays the opening story as nine single-line pages through a TypewriterPager. init queues each
 * line centred on a fixed 240 by 290 area and starts the pager. Every key press asks the pager for
 * the next page, and paint draws it, then latches finished once the pager reports it is done.
 * finished is cleared only by init; clear resets the pager but leaves the latched flag.
 */
package app.screen;

import app.draw.TypewriterPager;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StoryScreen {
    private int height;
    private int width;
    private TypewriterPager pager;
    private boolean finished = false;

    public StoryScreen() {
        this.pager = new TypewriterPager();
    }

    /**
     * Centring uses this font's stringWidth and getHeight; screen size and option are ignored.
     */
    public final void init(Font font, int screenWidth, int screenHeight, int option) {
        this.width = 240;
        this.height = 290;
        this.finished = false;
        String line1 = "東漢末年... ";
        // Each page is centred on its own width, trailing space included: a 100-pixel line starts
        // at x 120 - 50 = 70, and y is 145 minus half the font height. Every page gets the same
        // two colour values and passes its width as the last argument.
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line1) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line1, font.stringWidth(line1));
        String line2 = "董卓與呂布亂政! ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line2) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line2, font.stringWidth(line2));
        String line3 = "遭諸侯們諸殺! ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line3) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line3, font.stringWidth(line3));
        String line4 = "半年後.. ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line4) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line4, font.stringWidth(line4));
        String line5 = "皇帝突然失蹤! ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line5) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line5, font.stringWidth(line5));
        String line6 = "一萬多名禁軍! ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line6) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line6, font.stringWidth(line6));
        String line7 = "瞬間人間蒸發! ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line7) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line7, font.stringWidth(line7));
        String line8 = "一封神秘密詔.. ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line8) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line8, font.stringWidth(line8));
        String line9 = "悄悄由城內送出. ";
        this.pager.addPage(font, this.width / 2 - font.stringWidth(line9) / 2, this.height / 2 - font.getHeight() / 2, 16777215, 2710409, line9, font.stringWidth(line9));
        this.pager.start();
    }

    public final void keyPressed(int keyCode) {
        // Any key code advances the pager; none are filtered.
        this.pager.nextPage();
    }

    public final void paint(Graphics graphics) {
        this.pager.paint(graphics);
        if (this.pager.isFinished()) {
            this.finished = true;
        }

    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void clear() {
        this.pager.reset();
    }
}
