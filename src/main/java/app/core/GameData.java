/*
 * Holds the state the screens share: a random source, item and equipment inventories, a short
 * story-item list, three equipped slots, fade and stripe flags, a music player and four UI images.
 * ScreenController fills in the images during its initialize, and GameCanvas sets gameCanvas
 * before building the controller, so code with this object can reach the canvas font. Each
 * inventory lives in fixed arrays with a separate count. The add and remove methods keep rows 0 to
 * count-1 packed with no gaps. The static helpers draw outlined text and estimate text width.
 */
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
    public int itemCount;
    public int equipCount;
    /**
     * Per equipment row, column 0 is the stack count, 1 the kind, 2 the bonus, and 3 is set to 0
     * on creation. equipNames is parallel to it: column 0 is the name used to merge duplicates and
     * column 1 the description.
     */
    public int[][] equipData;
    public String[][] itemNames;
    public String[][] equipNames;
    /**
     * Per item row, column 0 is the stack count, 1 the kind and 2 the amount. itemNames is
     * parallel to it, and its column 0 is the name matched by addItem and removeItem.
     */
    public int[][] itemData;
    public String[] storyItemNames;
    public int[] storyItemIds;
    public int[] storyItemCounts;
    public int storyItemCount;
    public MusicPlayer musicPlayer = null;
    public Image portrait = null;
    public Image firstSlotIcon = null;
    public Image secondSlotIcon = null;
    public Image thirdSlotIcon = null;
    /**
     * GameCanvas covers the whole screen in white or black each frame while one of these is set.
     * Black is painted after white, so black shows if both are set.
     */
    public boolean fadeToBlack;
    public boolean fadeToWhite;
    public int stripeTimer;
    public int stripeMode;
    public int stripeWidth;
    public GameCanvas gameCanvas;
    public String[] equippedNames;
    public int[] equippedBonus;
    /**
     * Slot 0 takes kind 3, slot 1 kind 4 and slot 2 kinds 5 to 7, as assigned by equip.
     */
    public int[] equippedKinds;

    public GameData() {
        fadeToBlack = false;
        fadeToWhite = false;
        stripeTimer = 0;
        stripeMode = -1;
        stripeWidth = -1;
        random = new Random();
        equippedNames = new String[3];
        equippedBonus = new int[3];
        equippedKinds = new int[3];
        // These capacities are never grown: 50 item rows, 50 equipment rows and 10 story items.
        // Callers must keep the number of distinct entries within them.
        equipData = new int[50][5];
        equipNames = new String[50][3];
        itemData = new int[50][4];
        itemNames = new String[50][3];
        storyItemNames = new String[10];
        storyItemIds = new int[10];
        storyItemCounts = new int[10];
        storyItemCount = 0;
        musicPlayer = new MusicPlayer();
        fadeToWhite = false;
        fadeToBlack = false;
        active = false;
        equipCount = 0;
        itemCount = 0;
        for (int slot = 0; slot < 3; ++slot) {
            equippedNames[slot] = "";
            equippedKinds[slot] = 0;
            equippedBonus[slot] = 0;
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
        // The text is drawn last so it sits on top of the outline. The Graphics color is left at
        // textColor.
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
            // Here drawSpacedChars gets a one-character string, so its loop draws once at the
            // given offset.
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

            // The advance is fixed. If "好" is 12 pixels wide, the characters of "ABC" start at
            // startX, startX+13 and startX+26, whatever their own widths.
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

    /**
     * Sets kind and bonus to -1 in all three slots, not the 0 the constructor uses.
     */
    public final void clearEquipped() {
        for (int slot = 0; slot < 3; ++slot) {
            equippedNames[slot] = "";
            equippedKinds[slot] = -1;
            equippedBonus[slot] = -1;
        }
    }

    /**
     * Takes away one of the entry with this id, and drops the entry only when its count reaches 0.
     * An unknown id changes nothing. Example: ids [7, 9, 4] with counts [1, 2, 1]; removing 7
     * moves 9 and 4 to indexes 0 and 1, and storyItemCount goes from 3 to 2.
     */
    public final void removeStoryItem(int itemId) {
        int removeIdx = -1;
        for (int itemIdx = 0; itemIdx < storyItemCount; ++itemIdx) {
            if (itemId != storyItemIds[itemIdx]) {
                continue;
            }
            --storyItemCounts[itemIdx];
            if (storyItemCounts[itemIdx] == 0) {
                removeIdx = itemIdx;
            }
            // addStoryItem merges by id, so the first match is the only entry for it.
            break;
        }
        if (removeIdx == -1) {
            return;
        }
        // After the left shift the old last slot keeps stale values, but it lies outside the
        // decremented count.
        for (int shiftIdx = removeIdx; shiftIdx < storyItemCount - 1; ++shiftIdx) {
            storyItemNames[shiftIdx] = storyItemNames[shiftIdx + 1];
            storyItemIds[shiftIdx] = storyItemIds[shiftIdx + 1];
            storyItemCounts[shiftIdx] = storyItemCounts[shiftIdx + 1];
        }
        --storyItemCount;
    }

    /**
     * An id already present only gets its count raised, and the passed name is ignored. A new id
     * is appended with count 1.
     */
    public final void addStoryItem(String name, int id) {
        for (int itemIdx = 0; itemIdx < storyItemCount; ++itemIdx) {
            if (id == storyItemIds[itemIdx]) {
                ++storyItemCounts[itemIdx];
                return;
            }
        }
        storyItemNames[storyItemCount] = name;
        storyItemIds[storyItemCount] = id;
        storyItemCounts[storyItemCount] = 1;
        ++storyItemCount;
    }

    /**
     * Stacks are keyed by name. A known name only raises its count by one and keeps the kind,
     * amount and description it was first added with.
     */
    public final void addItem(int kind, int amount, String name, String description) {
        for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx) {
            if (!itemNames[itemIdx][0].equals(name)) continue;
            itemData[itemIdx][0] = itemData[itemIdx][0] + 1;
            return;
        }
        itemNames[itemCount][0] = name;
        itemNames[itemCount][1] = description;
        itemData[itemCount][0] = 1;
        itemData[itemCount][1] = kind;
        itemData[itemCount][2] = amount;
        ++itemCount;
    }

    /**
     * Merges by name the same way addItem does. A new row starts with column 3 at 0.
     */
    public final void addEquipment(int kind, int bonus, String name, String description) {
        for (int equipIdx = 0; equipIdx < equipCount; ++equipIdx) {
            if (!equipNames[equipIdx][0].equals(name)) continue;
            equipData[equipIdx][0] = equipData[equipIdx][0] + 1;
            return;
        }
        equipNames[equipCount][0] = name;
        equipNames[equipCount][1] = description;
        equipData[equipCount][0] = 1;
        equipData[equipCount][1] = kind;
        equipData[equipCount][2] = bonus;
        equipData[equipCount][3] = 0;
        ++equipCount;
    }

    public final void reset() {
        active = false;
        fadeToBlack = false;
        fadeToWhite = false;
        stripeTimer = 0;
        stripeMode = -1;
        stripeWidth = -1;
    }

    /**
     * Puts the item into the slot for its kind and returns true. Any other kind returns false and
     * changes nothing. Example: kind 6 replaces whatever kind 5, 6 or 7 item is in slot 2, while
     * kind 2 returns false.
     */
    public final boolean equip(int kind, int bonus, String name) {
        if (kind == 3) {
            equippedNames[0] = name;
            equippedKinds[0] = kind;
            equippedBonus[0] = bonus;
            return true;
        }
        if (kind == 4) {
            equippedNames[1] = name;
            equippedKinds[1] = kind;
            equippedBonus[1] = bonus;
            return true;
        }
        if (kind != 5 && kind != 6 && kind != 7) return false;
        equippedNames[2] = name;
        equippedKinds[2] = kind;
        equippedBonus[2] = bonus;
        return true;
    }

    /**
     * Takes away one of the named item; an unknown name changes nothing. The row is dropped only
     * when its count reaches 0, and the shift copies the name, description, count, kind and amount
     * columns of each later row.
     */
    public final void removeItem(String name) {
        int shiftIdx;
        int removeIdx = -1;
        for (int itemIdx = 0; itemIdx < this.itemCount; ++itemIdx) {
            if (!itemNames[itemIdx][0].equals(name)) continue;
            --itemData[itemIdx][0];
            if (itemData[itemIdx][0] != 0) break;
            removeIdx = itemIdx;
            break;
        }
        if (removeIdx == -1) return;
        shiftIdx = removeIdx;
        while (shiftIdx < this.itemCount - 1) {
            itemNames[shiftIdx][0] = itemNames[shiftIdx + 1][0];
            itemNames[shiftIdx][1] = itemNames[shiftIdx + 1][1];
            itemData[shiftIdx][0] = itemData[shiftIdx + 1][0];
            itemData[shiftIdx][1] = itemData[shiftIdx + 1][1];
            itemData[shiftIdx][2] = itemData[shiftIdx + 1][2];
            ++shiftIdx;
        }
        --this.itemCount;
    }

    /**
     * Estimates the pixel width of a text string as its character count
     * times the width of the full-width character "音".
     */
    public static int measureText(Font font, String text) {
        // Example: with "音" 12 pixels wide, a 4-character string gives 48. If "好" is also 12 wide,
        // drawOutlinedTextWithFont spans 52 for the same text, since it adds one pixel per
        // character.
        return text.length() * font.stringWidth("音"); // approximate with reference width
    }
}
