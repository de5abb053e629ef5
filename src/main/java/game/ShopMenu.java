/*
 * Runs a shop overlay: showCategory fills parallel tables of names, descriptions, stock, price,
 * type key and increment from a fixed catalogue, handleKey moves a cursor and drives a two-step
 * buy, and paint draws the list, the selected description, the gold and the yes/no dialog. Cursor,
 * scrolledUp, confirming and yesSelected are shared by key handling and painting, so each frame
 * shows what the last key left. setGameData must come before setup, since setup reads the font
 * height through gameData. A confirmed buy passes the row's type key and increment to GameData,
 * then takes the price from player.gold and one unit from stock.
 */
package game;

import engine.SpriteSheet;

import app.core.GameData;
import app.draw.DrawingUtils;
import battle.WukongHero;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shop menu overlay: the item list with prices on the left, the description of the selected
 * item on the right, the player's gold above it, and a buy confirmation dialog.
 *
 * Stat items are bought through GameData.addItem (menuMode 1), weapons and armor through
 * GameData.addEquipment (menuMode 2).
 */
public final class ShopMenu {
    /**
     * Rows shown at once; it sizes panelHeight and the scroll window in paint.
     */
    private static final int VISIBLE_ROWS = 3;

    private GameData gameData;
    private WukongHero player;

    private int itemCount;
    private String[][] itemTexts = new String[50][3];   // [name, full description]
    /**
     * Row i matches row i of itemTexts; only the first itemCount rows are read by the list loops.
     */
    private int[][] itemValues = new int[50][4];       // [stock, price, itemTypeKey, increment]
    private int menuMode;   // 1 = stat items (addItem), 2 = weapons/armor (addEquipment)

    private int cursor = 0;
    /**
     * Direction of the last cursor move: paint keeps the cursor in the top row after moving down
     * and in the bottom row after moving up.
     */
    private boolean scrolledUp;
    private boolean open;
    private boolean confirming;
    private boolean yesSelected = false;

    private SpriteSheet background;
    /**
     * Set in setup as (font height + 2) * 3, e.g. a 16 px font gives 54.
     */
    private int panelHeight;

    private final int borderWidth = 2;
    private DrawingUtils textUtil = new DrawingUtils();

    public ShopMenu() {
        background = new SpriteSheet();
    }

    /** True while the shop panel is showing. */
    public final boolean isVisible() { return open; }

    /**
     * Loads the panel sprite, sizes the panel and clears selection state; if reading the image
     * throws IOException it is swallowed and setup still continues.
     */
    public final void setup(WukongHero player) {
        this.player = player;
        try {
            InputStream in = GameCanvas.openResource(getClass(), "/battle/b2_battle_UI.png");
            background.load(in, true);
            in.close();
        } catch (IOException e) { /* assets missing — best-effort */ }

        panelHeight = (gameData.gameCanvas.font.getHeight() + 2) * VISIBLE_ROWS;
        reset();
    }

    public final void setGameData(GameData gameData) { this.gameData = gameData; }

    /**
     * Opens the shop with the goods of the given category.
     */
    public final void showCategory(int category) {
        // Clears confirm state and cursor and sets menuMode to -1, which a matched category then
        // overwrites.
        reset();
        open = true;
        itemCount = 0;
        // Stat categories use type keys 1 and 2 with several units of stock; equipment categories
        // (21 to 23) use keys 3 and 4 with a stock of 1, so each piece can be bought once until
        // the category is shown again.
        if (category == 1) {
            addItem("止血草", "生命力回復9999點", 10, 20, 1, 9999);
            addItem("金創藥", "生命力回復100點", 10, 35, 1, 100);
            addItem("還神丹", "法力回復9999點", 10, 30, 2, 9999);
            menuMode = 1;
        } else if (category == 2) {
            addItem("止血草", "生命力回復50點", 10, 20, 1, 50);
            addItem("金創藥", "生命力回復100點", 10, 35, 1, 100);
            addItem("護心丹", "生命力回復150點", 5, 50, 1, 150);
            addItem("還神丹", "法力回復30點", 10, 30, 2, 30);
            addItem("龍涎草", "法力回復40點", 5, 35, 2, 40);
            menuMode = 1;
        } else if (category == 3) {
            addItem("止血草", "生命力回復50點", 10, 20, 1, 50);
            addItem("金創藥", "生命力回復100點", 10, 35, 1, 100);
            addItem("護心丹", "生命力回復150點", 15, 50, 1, 150);
            addItem("千年靈芝", "生命力回復250點", 5, 85, 1, 250);
            addItem("潘桃", "生命力回復400點", 2, 115, 1, 400);
            addItem("還神丹", "法力回復30點", 10, 30, 2, 30);
            addItem("龍涎草", "法力回復40點", 15, 35, 2, 40);
            addItem("蔘心丹", "法力回復60點", 5, 50, 2, 60);
            menuMode = 1;
        } else if (category == 21) {
            addItem("烈焰長矛", "攻擊力+10點", 1, 100, 3, 10);
            addItem("輕鎖甲", "防禦力+2點", 1, 50, 4, 2);
            addItem("護心鏡", "防禦力+4點", 1, 100, 4, 4);
            menuMode = 2;
        } else if (category == 22) {
            addItem("烈焰長矛", "攻擊力+10點", 1, 100, 3, 10);
            addItem("奔雷神槍", "攻擊力+24點", 1, 310, 3, 24);
            addItem("鐵縷甲", "防禦力+9999點", 1, 200, 4, 9999);
            addItem("烏蠶衣", "防禦力+8點", 1, 300, 4, 8);
            menuMode = 2;
        } else if (category == 23) {
            addItem("烈焰長矛",   "攻擊力+10點",   1,  100,  3, 10);
            addItem("奔雷神槍",   "攻擊力+24點",   1,  310,  3, 24);
            addItem("墜星玄鐵槍", "攻擊力+45點",   1,  820,  3, 45);
            addItem("流星穿月",   "攻擊力+73點",   1, 1650,  3, 73);
            addItem("鐵縷甲",     "防禦力+6點",    1,  200,  4,  6);
            addItem("烏蠶衣",     "防禦力+8點",    1,  300,  4,  8);
            addItem("蛇鱗袍",     "防禦力+12點",   1,  450,  4, 12);
            addItem("修羅戰衣",   "防禦力+16點",  1,  750,  4, 16);
            addItem("天罡武鎧",   "防禦力+20點",  1, 1250,  4, 20);
            menuMode = 2;
        }
    }

    // Key codes: 50/56/53/52/54 are the number keys 2/8/5/4/6,
    // 1/6/8/2/5 the game actions UP/DOWN/FIRE/LEFT/RIGHT.
    public final void handleKey(int key) {
        if (GameCanvas.isBadString2()) return;
        if (!open) return;

        // While the dialog is up only left/right and fire act; every key ends in the return, so
        // the cursor cannot move under the dialog.
        if (confirming) {
            if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT || key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                yesSelected = !yesSelected;
            } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                // Gold is checked again at confirm time; choosing no, or lacking gold, only closes
                // the dialog. Example: gold 40, price 35, stock 10 gives gold 5 and stock 9.
                if (yesSelected && player.gold >= itemValues[cursor][1]) {
                    if (menuMode == 1) {
                        gameData.addItem(itemValues[cursor][2], itemValues[cursor][3],
                                itemTexts[cursor][0], itemTexts[cursor][1]);
                    } else if (menuMode == 2) {
                        gameData.addEquipment(itemValues[cursor][2], itemValues[cursor][3],
                                itemTexts[cursor][0], itemTexts[cursor][1]);
                    }
                    player.gold = player.gold - itemValues[cursor][1];   // charge the fixed price
                    // Stock that reaches 0 makes the fire branch below refuse to open the dialog
                    // for this row.
                    itemValues[cursor][0]--;
                }
                confirming = false;
            }
            return;
        }

        if (key == Canvas.KEY_NUM2 || key == Canvas.UP) {
            // Stops at row 0 and marks an upward move for paint's window.
            if (cursor != 0) { scrolledUp = true; cursor--; }
        } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
            // Stops at the last row and marks a downward move.
            if (cursor != itemCount - 1) { scrolledUp = false; cursor++; }
        } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
            // The dialog opens only for an affordable row in stock, with yes preselected.
            if (player.gold >= itemValues[cursor][1] && itemValues[cursor][0] > 0) {
                confirming = true;
                yesSelected = true;
            }
        } else if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
            // Right closes the shop; showCategory is what reopens it.
            open = false;
            menuMode = -1;
        }
    }

    public final void paint(Graphics g) {
        if (!open) return;

        g.setColor(0xAA000000);
        g.fillRect(0, 240, 240, 50);

        // The panel's bottom edge sits at y 290; with panelHeight 54, baseY is 236.
        int baseY = 290 - panelHeight;
        g.setColor(0xAA000000);
        g.fillRect(0, baseY, 240, panelHeight);
        g.setColor(0xAAE0A52D);
        g.fillRect(0, baseY, 240, borderWidth);

        // column divider, then the gold box above the right column
        int boxH = gameData.gameCanvas.font.getHeight() + 9;
        // The divider at x 116 runs 30 px below the panel; the gold box is font height + 9 tall
        // (25 for a 16 px font) and sits just above the right column.
        g.fillRect(116, baseY, borderWidth, panelHeight + 30);
        g.setColor(0xAA000000);
        g.fillRect(123, baseY - boxH, 117, boxH);
        g.setColor(0xAAE0A52D);
        g.fillRect(123, baseY - boxH, 117, borderWidth);
        g.fillRect(123, baseY - 2, 117, borderWidth);
        g.fillRect(123, baseY - boxH, borderWidth, boxH);

        // viewport over the item list
        int startIdx;
        // Example with 8 items: moving down to cursor 6 gives 6 + 3 > 8, so start 5 and rows 5 to
        // 7; moving up to cursor 4 gives start 2, putting the cursor in the bottom row; moving up
        // to cursor 1 gives 1 - 2 <= 0, so start 0.
        if (!scrolledUp) {
            startIdx = (itemCount < VISIBLE_ROWS) ? 0
                    : ((cursor + VISIBLE_ROWS > itemCount) ? itemCount - VISIBLE_ROWS : cursor);
        } else {
            startIdx = (cursor - (VISIBLE_ROWS - 1) <= 0) ? 0 : cursor - (VISIBLE_ROWS - 1);
        }
        // Clamps the window for lists shorter than three rows, e.g. 2 items give rows 0 and 1.
        int endIdx = (startIdx + VISIBLE_ROWS > itemCount) ? itemCount : startIdx + VISIBLE_ROWS;
        int row = 0;

        g.setColor(0xAAFFFFFF);
        for (int i = startIdx; i < endIdx; i++) {
            // The scroll arrows depend only on cursor and count, so each pass of the loop draws
            // them at the same spot; down shows unless on the last row, up unless on the first.
            if (cursor != itemCount - 1 && itemCount > VISIBLE_ROWS) {
                DrawingUtils.drawArrow(g, 0, 70, (baseY + 7) + VISIBLE_ROWS * gameData.gameCanvas.font.getHeight(), 0xAAFFFFFF);
            }
            if (cursor != 0 && itemCount > VISIBLE_ROWS) {
                DrawingUtils.drawArrow(g, 1, 70, baseY + 3, 0xAAFFFFFF);
            }
            // The highlight is 114 px wide so it stays left of the divider at 116.
            if (cursor == i) {
                DrawingUtils.fillRect(g, 0xAA805111, 0,
                        (baseY + 7) + row * gameData.gameCanvas.font.getHeight(),
                        114, gameData.gameCanvas.font.getHeight() + 1);
            }
            // Rows the player cannot afford with the current gold are drawn in a dim color each
            // frame.
            if (player.gold >= itemValues[i][1]) g.setColor(0xAAFFFFFF);
            else g.setColor(0xAA444A80);
            g.drawString(itemTexts[i][0], 3, (baseY + 7) + row * gameData.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("  " + itemValues[i][1], 70, (baseY + 7) + row * gameData.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            row++;
        }

        // The selected description is wrapped to 118 px and drawn in the right column from the
        // panel's first row down.
        String[] note = DrawingUtils.wrapText(itemTexts[cursor][1], 118, gameData.gameCanvas.font);
        for (int k = 0; k < note.length; k++) {
            g.drawString(note[k], 118, (baseY + 7) + k * gameData.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xAAFFFFFF);
        String gold = "" + player.gold + "兩";
        // Right-aligns the gold 10 px from the 240 px edge.
        g.drawString(gold, 240 - gameData.gameCanvas.font.stringWidth(gold) - 10, (baseY - boxH) + 4, Graphics.TOP | Graphics.LEFT);

        if (confirming) {
            // The dialog sits above the gold box, centred on x 120, sized from the full prompt
            // width plus 10; with baseY 236 and a 16 px font, dy is 187.
            int dy = (baseY - 30 - 3) - gameData.gameCanvas.font.getHeight();
            int dw = gameData.gameCanvas.font.stringWidth("購買？是／否") + 10;
            int dx = 120 - dw / 2;
            g.setColor(0xAA000000);
            g.fillRect(dx - 2, dy - 2, dw, gameData.gameCanvas.font.getHeight() + 5);
            g.setColor(0xAAE0A52D);
            g.fillRect(dx - 2, dy - 2, dw, borderWidth);
            g.fillRect(dx - 2, dy - 2, borderWidth, gameData.gameCanvas.font.getHeight() + 5);
            g.fillRect(dx - 2, (dy - 2) + gameData.gameCanvas.font.getHeight() + 5, dw, borderWidth);
            g.fillRect((dx - 2) + dw, dy - 2, borderWidth, gameData.gameCanvas.font.getHeight() + 5);
            g.setColor(0xAAFFFFFF);
            g.drawString("購買？", dx + 5, dy, Graphics.TOP | Graphics.LEFT);
            // The chosen option is drawn in red; each segment's x comes from the width of the text
            // before it, so the pieces line up as one string.
            if (yesSelected) {
                g.setColor(0xAAFF0000);
                g.drawString("是", dx + gameData.gameCanvas.font.stringWidth("購買？") + 5, dy, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xAAFFFFFF);
                g.drawString("／否", dx + gameData.gameCanvas.font.stringWidth("購買？是") + 5, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0xAAFFFFFF);
                g.drawString("是／", dx + gameData.gameCanvas.font.stringWidth("購買？") + 5, dy, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xAAFF0000);
                g.drawString("否", dx + gameData.gameCanvas.font.stringWidth("購買？是／") + 5, dy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Names are compared with ==, by reference; equal string literals are the same interned String
     * in Java, so a repeated literal name matches. A match adds one to that row's stock and drops
     * the other arguments.
     */
    private void addItem(String name, String description, int stock, int price,
                         int itemTypeKey, int increment) {
        int dup = 0;
        for (int i = 0; i < itemCount; i++) {
            if (name == itemTexts[i][0]) {
                itemValues[i][0]++;   // replenish stock instead of duplicating
                dup++;
            }
        }
        // A new name is appended at itemCount, which then counts it.
        if (dup == 0) {
            itemTexts[itemCount][0] = name;
            itemTexts[itemCount][1] = description;
            itemValues[itemCount][0] = stock;
            itemValues[itemCount][1] = price;
            itemValues[itemCount][2] = itemTypeKey;
            itemValues[itemCount][3] = increment;
            itemCount++;
        }
    }

    /**
     * Leaves open, scrolledUp and itemCount as they were; setup and showCategory both call it.
     */
    private void reset() {
        yesSelected = false;
        confirming = false;
        menuMode = -1;
        cursor = 0;
    }
}
