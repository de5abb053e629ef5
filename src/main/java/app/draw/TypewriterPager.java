/*
 * Shows pages of outlined text with a typewriter effect, one character per paint call. addPage
 * wraps each text into lines, start enables painting, and paint reveals the current line through a
 * clip that widens by one character, draws earlier lines in full, and holds a finished page for a
 * fixed count of calls before moving on. The font, origin and colours from the latest addPage
 * apply to every page. isFinished turns true once paint runs past the last page, and reset rewinds
 * without removing pages.
 */
package app.draw;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TypewriterPager {
    /**
     * Wrapped lines of each page, filled by addPage; at most capacity pages fit.
     */
    private Vector[] pages;
    private int pageIndex;
    /**
     * Line being revealed on the current page; lines before it are drawn in full.
     */
    private int lineIndex;
    private int charIndex;
    private boolean started;
    private boolean finished = false;

    private String[] texts;
    private int capacity = 10;
    private int pageCount;

    /**
     * Paint calls spent holding a fully revealed page.
     */
    private int delayTicks;
    /**
     * Pixel width of the revealed prefix of the current line, used as the clip width.
     */
    private int revealWidth;
    private int holdTicks;
    private int[] wrapWidths;
    private Font font;
    private int originX, originY;
    private int textColor, outlineColor;
    private int counter;

    /**
     * The capacity initializer runs before this body, so the arrays get 10 slots.
     */
    public TypewriterPager() {
        this.pageIndex = 0;
        this.pageCount = 0;
        this.lineIndex = 0;
        this.counter = 0;
        this.holdTicks = 0;
        this.charIndex = 0;
        this.revealWidth = 0;
        this.delayTicks = 0;
        this.texts = new String[capacity];
        this.wrapWidths = new int[capacity];
        this.pages = new Vector[capacity];
        this.pageCount = 0;
    }

    public final void start() {
        started = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Stops at pageCount, which paint then reports as finished; clearing the line state starts the
     * next page from its first character.
     */
    public final void nextPage() {
        if (pageIndex < pageCount) {
            pageIndex++;
            lineIndex = 0;
            delayTicks = 0;
            charIndex = 0;
            revealWidth = 0;
        }
    }

    public final void paint(Graphics graphics) {
        if (!started) {
            return;
        }
        // Running past the last page marks the pager finished until reset.
        if (pageIndex >= pageCount) {
            finished = true;
            return;
        }
        // Whole page shown: redraw every line and count calls; the page advances on the 61st call,
        // once delayTicks has climbed from 0 to 60.
        if (lineIndex == pages[pageIndex].size()) {
            for (int i = 0; i < lineIndex; i++) {
                drawOutlinedText(
                    graphics,
                    (String) pages[pageIndex]
                        .elementAt(i),
                    this.originX,
                    this.originY
                        + i
                            * this.font
                                .getHeight(),
                    Graphics.TOP
                        | Graphics.LEFT,
                    this.textColor,
                    this.outlineColor
                );
            }
            if (delayTicks == 60) {
                pageIndex++;
                lineIndex = 0;
                delayTicks = 0;
            } else {
                delayTicks += 1;
            }
            return;
        }
        for (int i = 0; i < lineIndex; i++) {
            if (lineIndex == pages[pageIndex].size()) {
                if (delayTicks == 40) {
                    pageIndex++;
                    lineIndex = 0;
                    delayTicks = 0;
                    return;
                } else {
                    delayTicks++;
                    return;
                }
            }
            drawOutlinedText(
                graphics,
                (String) pages[pageIndex]
                    .elementAt(i),
                this.originX,
                this.originY
                    + i
                        * this.font.getHeight(),
                Graphics.TOP
                    | Graphics.LEFT,
                this.textColor,
                this.outlineColor
            );
        }
        String text = (String) pages[pageIndex]
            .elementAt(lineIndex);
        int lineY = this.originY
            + lineIndex
                * this.font.getHeight();
        // The current clip is saved so it can be restored after the narrow reveal clip replaces
        // it.
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        graphics.setColor(0x80, 0x80, 0x79);
        if (holdTicks == 0) {
            // An empty line, such as one from consecutive '\n', is skipped without drawing.
            if (text.length() <= 0) {
                lineIndex++;
                return;
            }
            holdTicks = 0;
            char ch1 = text.charAt(charIndex);
            revealWidth += font
                .charWidth(ch1);
            charIndex++;
        } else {
            holdTicks++;
        }
        // Only the first revealWidth pixels of the full line show, so each call uncovers one more
        // character.
        graphics.setClip(
            this.originX,
            lineY,
            revealWidth,
            font.getHeight()
        );
        drawOutlinedText(
            graphics,
            text,
            this.originX,
            lineY,
            Graphics.TOP
                | Graphics.LEFT,
            this.textColor,
            this.outlineColor
        );
        graphics.setClip(
            cx,
            cy,
            cw,
            ch
        );
        // Line complete: reset the reveal state so the next call starts the following line.
        if (charIndex == text.length()) {
            revealWidth = 0;
            holdTicks = 0;
            charIndex = 0;
            lineIndex++;
        }
    }

    /**
     * Keeps the stored pages, so the same text can be replayed after start.
     */
    public final void reset() {
        pageIndex = 0;
        holdTicks = 0;
        lineIndex = 0;
        revealWidth = 0;
        holdTicks = 0;
        charIndex = 0;
        finished = false;
        this.started = false;
    }

    /**
     * Wraps the text at once with the given font and width; a later call's font, position and
     * colours replace these for all pages.
     */
    public final void addPage(
        Font font,
        int originX,
        int originY,
        int textColor,
        int outlineColor,
        String text,
        int wrapWidth
    ) {
        this.font = font;
        this.originX = originX;
        this.originY = originY;
        this.texts[pageCount] = text;
        this.wrapWidths[pageCount] = wrapWidth;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.pages[pageCount] = wrapVector(
            this.font,
            this.texts[pageCount],
            this.wrapWidths[pageCount]
        );
        this.pageCount++;
    }

    /**
     * Sums character widths and ends a line before the character that reaches wrapWidth, stepping
     * i back so that character begins the next line; a '\n' ends a line and is dropped. With
     * 4-pixel characters and wrapWidth 10, "abcdef" gives "ab", "cd", "ef".
     */
    private static Vector wrapVector(
        Font font,
        String text,
        int wrapWidth
    ) {
        Vector lines = new Vector(0, 1);
        int start = 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            width += font.charWidth(ch);
            if (ch == '\n') {
                lines.addElement(text.substring(start, i));
                // Clamped so start stays a valid index for the substring after the loop.
                start = Math.min(i + 1, text.length() - 1);
                width = 0;
            } else if (width >= wrapWidth) {
                lines.addElement(text.substring(start, i));
                // the overflowing character starts the next line
                i--;
                start = Math.min(i + 1, text.length() - 1);
                width = 0;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }

    /**
     * Draws the text in outlineColor at all eight one-pixel offsets, then in textColor on top,
     * giving a one-pixel outline.
     */
    private static void drawOutlinedText(
        Graphics g,
        String text,
        int x,
        int y,
        int anchor,
        int textColor,
        int outlineColor
    ) {
        g.setColor(outlineColor);
        g.drawString(
            text,
            x - 1,
            y - 1,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x - 1,
            y + 1,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x - 1,
            y,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x,
            y - 1,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x,
            y + 1,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x + 1,
            y - 1,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x + 1,
            y + 1,
            Graphics.LEFT | Graphics.TOP
        );
        g.drawString(
            text,
            x + 1,
            y,
            Graphics.LEFT | Graphics.TOP
        );
        g.setColor(textColor);
        g.drawString(
            text,
            x,
            y,
            Graphics.LEFT | Graphics.TOP
        );
    }

}
