/*
 * Static drawing helpers for MIDP Graphics: pixel-width text wrapping, filled and framed boxes, a
 * diagonal hatch, a vertical colour gradient and small triangle arrows. Most methods set the
 * Graphics colour themselves and leave it changed.
 */
package app.draw;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawingUtils {
    /**
     * Measures one character at a time and ends a line once its width would exceed lineWidth; the
     * overflowing character is not consumed and starts the next line. With 4-pixel characters and
     * lineWidth 10, "abcdef" becomes "ab", "cd", "ef". A '\n' ends a line without being included,
     * empty text gives one empty line, and a trailing '\n' adds no empty line.
     */
    public static String[] wrapText(
        String text,
        int lineWidth,
        Font font
    ) {
        Vector lines = new Vector();
        int lineCount = 0;
        int textLen = text.length();
        int currentCharPos = 0;
        int start = 0;

        while (true) {
            start = currentCharPos;
            int lineWidthTemp = 0;
            boolean newlineFound = false;

            for (; currentCharPos < textLen; currentCharPos++) {
                char ch = text.charAt(currentCharPos);

                if (ch == '\n') {
                    currentCharPos++;
                    newlineFound = true;
                    break;
                }
                String ch1 = new StringBuffer().append("").append(ch).toString();
                lineWidthTemp += font
                    .stringWidth(ch1);

                if (lineWidthTemp > lineWidth) {
                    break;
                }
            }

            if (newlineFound == true) {

                lines.addElement(
                    text.substring(
                        start,
                        currentCharPos - 1
                    )
                );
            } else {

                lines.addElement(
                    text.substring(
                        start,
                        currentCharPos
                    )
                );
            }
            lineCount++;

            if (currentCharPos >= textLen) {
                break;
            }
        }

        String[] lineStrings = new String[lineCount];
        lines.copyInto(lineStrings);
        return lineStrings;
    }

    public static void fillRect(
        Graphics g,
        int color,
        int xCoord,
        int yCoord,
        int length,
        int height
    ) {
        g.setColor(color);
        g.fillRect(
            xCoord,
            yCoord,
            length,
            height
        );
    }

    /**
     * Draws 15 parallel lines, each 15 pixels wide and 7 tall, each starting one pixel further
     * right, with every second line starting one pixel higher; the first runs from (x+1, y+8) and
     * the last from (x+15, y+1) to (x+30, y+8).
     */
    public static void drawHatch(
        Graphics g,
        int x,
        int y,
        int color
    ) {

        g.setColor(color);

        int linesCount = 1;
        for (int ox = x + 1; ox <= x + 15; ox++) {
            int y1 = 8 + y - (linesCount - 1) / 2;
            int x2 = ox + 15;
            int y2 = 15 + y - (linesCount - 1) / 2;
            g.drawLine(ox, y1, x2, y2);
            linesCount++;
        }
    }

    /**
     * Width and height each grow by shadow, then four strips shadow thick line the inner edges;
     * with w=20, h=10 and shadow=2 the box is 22x12 and the bottom strip starts at y+10.
     */
    public static void drawShadowBox(
        Graphics g,
        int x,
        int y,
        int w,
        int h,
        int shadow
    ) {
        int boxHeight = h + shadow;
        int boxWidth = w + shadow;
        g.setColor(0xaa000000);
        g.fillRect(
            x, y,
            boxWidth,
            boxHeight
        );
        g.setColor(0xaae0a52d);
        g.fillRect(x, y, boxWidth, shadow);
        g.fillRect(x, y, shadow, boxHeight);
        g.fillRect(x, y + boxHeight - shadow, boxWidth, shadow);
        g.fillRect(x + boxWidth - shadow, y, shadow, boxHeight);
    }

    /**
     * Builds an h-pixel column running from topcolor at the top to black at the bottom,
     * interpolating each channel over h-2 steps, then stamps it w times side by side. With h=4,
     * num becomes 2, so entry 1 is halfway and entry 2 already equals black.
     */
    public static void drawGradientBar(
        Graphics g,
        int x,
        int y,
        int w,
        int h
    ) {
        int num = h;
        int topcolor = 0x4b5c6e;
        int bottomcolor = 0x000000;

        int iterations = 0;
        int[] startCol = unpackRgb(topcolor);
        int[] endCol = unpackRgb(bottomcolor);
        int[] colors = null;
        if (num < 3) {
            colors = null;
        } else {
            colors = new int[num];

            colors[0] = topcolor;
            colors[colors.length - 1] = bottomcolor;
            num -= 2;
            int deltaR = endCol[0] - startCol[0];
            int deltaG = endCol[1] - startCol[1];
            int deltaB = endCol[2] - startCol[2];
            for (iterations = 1; iterations < colors.length - 1; iterations++) {
                int[] rgb = new int[]{
                    startCol[0] + deltaR * iterations / num, startCol[1] + deltaG * iterations / num, startCol[2] + deltaB * iterations / num};
                colors[iterations] = rgb.length == 3 && rgb[0] >= 0 && rgb[0] <= 255 && rgb[1] >= 0 && rgb[1] <= 255 && rgb[2] >= 0 && rgb[2] <= 255
                    ? rgb[0] << 16 | rgb[1] << 8 | rgb[2] : 0x0fffff;
            }
        }

        Image temp = Image.createRGBImage(colors, 1, colors.length, false);
        for (int i = 0; i < w; i++) {
            g.drawImage(temp, x + i, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawArrow(
        Graphics g,
        int type,
        int x,
        int y,
        int color
    ) {

        g.setColor(color);

        // Type 0 draws a 5-pixel-wide triangle three rows tall pointing down, type 1 the same
        // pointing up; any other type draws nothing.
        if (type == 0) {


            g.fillRect(
                x + 0,
                y + 0,
                5,
                1
            );
            g.fillRect(
                x + 1,
                y + 1,
                3,
                1
            );
            g.fillRect(
                x + 2,
                y + 2,
                1,
                1
            );

        } else if (type == 1) {


            g.fillRect(x + 2, y + 0, 1, 1);
            g.fillRect(x + 1, y + 1, 3, 1);
            g.fillRect(x + 0, y + 2, 5, 1);

        }
    }

    /**
     * Splits 0xRRGGBB into its red, green and blue bytes, ignoring any higher bits.
     */
    private static int[] unpackRgb(int rgb) {
        int[] res = new int[3];
        res[0] = rgb >> 16 & 0xff;
        res[1] = rgb >> 8 & 0xff;
        res[2] = rgb & 0xff;
        return res;
    }

}
