package app.core;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import system.GameCanvas;
import system.MusicPlayer;

public final class GameData {
    public Random random;
    public boolean active = false;
    public int entryCount;
    public int pageCount;
    public int[][] pageData;
    public String[][] entryNames;
    public String[][] pageNames;
    public int[][] entryData;
    public String[] itemNames;
    public int[] itemIds;
    public int[] itemCounts;
    public int itemCount;
    public MusicPlayer musicPlayer = null;
    public Image logoImage = null;
    public Image menuImage = null;
    public Image storyImage = null;
    public Image battleImage = null;
    public boolean fadeToBlack;
    public boolean fadeToWhite;
    public int elapsedFrames;
    public int pendingChoice;
    public int selectedIndex;
    public GameCanvas gameCanvas;
    public String[] tagNames;
    public int[] tagValues;
    public int[] tagTypes;

    public GameData() {
        fadeToBlack = false;
        fadeToWhite = false;
        elapsedFrames = 0;
        pendingChoice = -1;
        selectedIndex = -1;
        random = new Random();
        tagNames = new String[3];
        tagValues = new int[3];
        tagTypes = new int[3];
        pageData = new int[50][5];
        pageNames = new String[50][3];
        entryData = new int[50][4];
        entryNames = new String[50][3];
        itemNames = new String[10];
        itemIds = new int[10];
        itemCounts = new int[10];
        itemCount = 0;
        musicPlayer = new MusicPlayer();
        fadeToWhite = false;
        fadeToBlack = false;
        active = false;
        pageCount = 0;
        entryCount = 0;
        for (int tagIdx = 0; tagIdx < 3; ++tagIdx) {
            tagNames[tagIdx] = "";
            tagTypes[tagIdx] = 0;
            tagValues[tagIdx] = 0;
        }
    }

    /**
     * Draws text with an outline in the given color.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y,
            int anchor, int textColor, int outlineColor) {
        graphics.setColor(outlineColor);
        // Draw the outline by drawing the text offset in 8 directions (1 pixel each)
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws outlined text character by character, advancing by the width
     * of a full-width character plus one pixel.
     */
    public static void drawOutlinedTextWithFont(Graphics graphics, String text,
            int startX, int y, int anchor,
            int textColor, int outlineColor, Font font) {
        int currentX = startX;
        for (int charIdx = 0; charIdx < text.length(); charIdx++) {
            String ch = text.substring(charIdx, charIdx + 1);

            // Outline
            graphics.setColor(outlineColor);
            drawSpacedChars(graphics, ch, currentX - 1, y - 1, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX - 1, y + 1, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX - 1, y, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX, y - 1, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX, y + 1, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX + 1, y - 1, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX + 1, y + 1, anchor, font, 0);
            drawSpacedChars(graphics, ch, currentX + 1, y, anchor, font, 0);

            // Foreground
            graphics.setColor(textColor);
            graphics.drawString(ch, currentX, y, anchor);

            currentX += font.stringWidth("好") + 1;
        }
    }

    private static void drawSpacedChars(Graphics graphics, String text, int x, int y,
            int anchor, Font font, int extraSpacing) {
        // Each character advances by the width of a full-width character
        int currentX = x;
        for (int charIdx = 0; charIdx < text.length(); charIdx++) {
            graphics.drawString(text.substring(charIdx, charIdx + 1), currentX, y, anchor);
            currentX += font.stringWidth("好");
        }
    }

    public final void clearTags() {
        for (int tagIdx = 0; tagIdx < 3; ++tagIdx) {
            tagNames[tagIdx] = "";
            tagTypes[tagIdx] = -1;
            tagValues[tagIdx] = -1;
        }
    }

    public final void removeItem(int itemId) {
        int removeIdx = -1;
        for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx) {
            if (itemId != itemIds[itemIdx]) {
                continue;
            }
            --itemCounts[itemIdx];
            if (itemCounts[itemIdx] == 0) {
                removeIdx = itemIdx;
            }
            break;
        }
        if (removeIdx == -1) {
            return;
        }
        for (int shiftIdx = removeIdx; shiftIdx < itemCount - 1; ++shiftIdx) {
            itemNames[shiftIdx] = itemNames[shiftIdx + 1];
            itemIds[shiftIdx] = itemIds[shiftIdx + 1];
            itemCounts[shiftIdx] = itemCounts[shiftIdx + 1];
        }
        --itemCount;
    }

    public final void addItem(String name, int id) {
        for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx) {
            if (id == itemIds[itemIdx]) {
                ++itemCounts[itemIdx];
                return;
            }
        }
        itemNames[itemCount] = name;
        itemIds[itemCount] = id;
        itemCounts[itemCount] = 1;
        ++itemCount;
    }

    public final void addEntry(int dataA, int dataB, String key, String value) {
        for (int entryIdx = 0; entryIdx < entryCount; ++entryIdx) {
            if (!entryNames[entryIdx][0].equals(key)) continue;
            entryData[entryIdx][0] = entryData[entryIdx][0] + 1;
            return;
        }
        entryNames[entryCount][0] = key;
        entryNames[entryCount][1] = value;
        entryData[entryCount][0] = 1;
        entryData[entryCount][1] = dataA;
        entryData[entryCount][2] = dataB;
        ++entryCount;
    }

    public final void addPage(int dataA, int dataB, String key, String value) {
        for (int pageIdx = 0; pageIdx < pageCount; ++pageIdx) {
            if (!pageNames[pageIdx][0].equals(key)) continue;
            pageData[pageIdx][0] = pageData[pageIdx][0] + 1;
            return;
        }
        pageNames[pageCount][0] = key;
        pageNames[pageCount][1] = value;
        pageData[pageCount][0] = 1;
        pageData[pageCount][1] = dataA;
        pageData[pageCount][2] = dataB;
        pageData[pageCount][3] = 0;
        ++pageCount;
    }

    public final void reset() {
        active = false;
        fadeToBlack = false;
        fadeToWhite = false;
        elapsedFrames = 0;
        pendingChoice = -1;
        selectedIndex = -1;
    }

    public final boolean setTag(int tagType, int tagValue, String tagName) {
        if (tagType == 3) {
            tagNames[0] = tagName;
            tagTypes[0] = tagType;
            tagValues[0] = tagValue;
            return true;
        }
        if (tagType == 4) {
            tagNames[1] = tagName;
            tagTypes[1] = tagType;
            tagValues[1] = tagValue;
            return true;
        }
        if (tagType != 5 && tagType != 6 && tagType != 7) return false;
        tagNames[2] = tagName;
        tagTypes[2] = tagType;
        tagValues[2] = tagValue;
        return true;
    }

    public final void removeEntry(String key) {
        int entryIdx;
        int removeIdx = -1;
        for (int entryIt = 0; entryIt < this.entryCount; ++entryIt) {
            if (!entryNames[entryIt][0].equals(key)) continue;
            int[] arrn = entryData[entryIt];
            arrn[0] = arrn[0] - 1;
            if (entryData[entryIt][0] != 0) break;
            removeIdx = entryIt;
            break;
        }
        if (removeIdx == -1) return;
        entryIdx = removeIdx;
        while (entryIdx < this.entryCount - 1) {
            entryNames[entryIdx][0] = entryNames[entryIdx + 1][0];
            entryNames[entryIdx][1] = entryNames[entryIdx + 1][1];
            entryData[entryIdx][0] = entryData[entryIdx + 1][0];
            entryData[entryIdx][1] = entryData[entryIdx + 1][1];
            entryData[entryIdx][2] = entryData[entryIdx + 1][2];
            ++entryIdx;
        }
        --this.entryCount;
    }

    /**
     * Estimates the pixel width of a text string as its character count
     * times the width of the full-width character "音".
     */
    public static int measureText(Font font, String text) {
        return text.length() * font.stringWidth("音"); // approximate with reference width
    }
}
