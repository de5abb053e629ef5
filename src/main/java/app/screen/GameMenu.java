/*
 * Draws and drives the in-game pause menu over a fixed 240 by 290 area. It has eight pages,
 * labelled 屬性 through 離開. setGameData must be called before init, because init reads the font from
 * the shared GameData, and init must run before open, which resets the MusicPrompt that init
 * creates. After open, the owner passes key codes to handleKey and calls paint each frame; both
 * read and write the same page, sub-page, tab, cursor and yes/no prompt fields, so paint shows the
 * state left by the last key handled. The item page changes the hero's stats and the GameData
 * inventory and equipment directly, while pages 6 and 7 only set the public flags quitRequested
 * and confirmedQuit for the caller to read.
 */
package app.screen;

import battle.WukongHero;
import app.core.GameData;
import app.draw.DrawingUtils;
import game.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主選單：屬性、物品、裝備、法術、任務、音樂、保存、離開。
 */
public final class GameMenu
{
    private static int menuWidth = 160;

    /**
     * Shared game state (font, inventory, equipment, portrait, slot icons) read by every draw and
     * key path; set through setGameData and needed before init runs.
     */
    private GameData data;

    /**
     * Logical drawing area, fixed by init to 240 by 290 rather than taken from the canvas; every
     * centred position and the bottom panel are derived from these two values.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Index into the list of the current tab (itemNames, equipNames or storyItemNames); reset to 0
     * whenever the tab changes or an item use changes itemCount.
     */
    private int cursor;
    /**
     * Highlighted menu row, 0 to 7, matching the labels array in paint; moved by up and down only
     * while no sub-page is open, and held at both ends.
     */
    private int page;
    /**
     * Height of the bottom list panel: three rows of font height plus 2, which is why the list
     * windows in paint show at most three entries.
     */
    private int panelHeight;

    /**
     * Width of one wide glyph, used to size the menu box from the longest label's character count.
     */
    private int charWidth;
    /**
     * Font height; plus 2 it becomes the menu row height, and it also sizes the page 4 hint frame.
     */
    private int lineHeight;

    /**
     * Thickness in pixels of every border strip drawn with fillRect in paint.
     */
    private int borderThickness;
    private int titleColor;
    private int highlightColor;

    /**
     * Menu visibility; when false both handleKey and paint return at once.
     */
    private boolean active;
    /**
     * Direction of the last cursor move in the list; paint uses it to put the cursor on the top
     * row of the three-row window after a downward move (false) or on the bottom row after an
     * upward move (true).
     */
    private boolean scrollingUp;
    /**
     * Whether the selected page's content is shown; while true, up and down act inside the page
     * instead of moving between pages.
     */
    private boolean subPageOpen;
    /**
     * Active tab on the item page: 0 items, 1 equipment, 2 story items, matching the tab headers
     * drawn in paint; left and right keep it within 0 to 2.
     */
    private int tab;
    /**
     * Answer to the 離開 prompt, copied from choiceYes when fire is pressed while the prompt is
     * shown; read by the owner.
     */
    public boolean confirmedQuit;
    /**
     * Whether the 離開 yes/no box is showing; one fire shows it, the next fire records the answer
     * and hides it.
     */
    private boolean quitPromptShown;
    /**
     * Current yes/no selection shared by the 使用 prompt and the 離開 prompt; left or right flips it.
     * The use prompt starts on yes, the quit prompt on no.
     */
    private boolean choiceYes;
    /**
     * Set by fire on page 6, which also hides the menu so the owner can act on the flag.
     */
    public boolean quitRequested = false;
    private DrawingUtils uiHelper;

    /**
     * Hero whose stats, gold and skills are drawn and whose stats are changed by item use and
     * equipping.
     */
    private WukongHero player;

    /**
     * Dialog for page 5; created in init and reset in open, so open must not run before init.
     */
    private MusicPrompt musicPrompt;

    /**
     * Whether the 使用？是／否 prompt is shown over the item list; set only on page 1 with tab 0 or 1
     * and a non-empty list.
     */
    private boolean usePromptShown;

    private boolean refreshPending;

    /**
     * Sets defaults only; data, screen size, font metrics and musicPrompt stay unset until
     * setGameData and init run.
     */
    public GameMenu()
    {
        this.confirmedQuit = false;
        this.quitPromptShown = false;
        this.panelHeight = 0;
        this.cursor = 0;
        this.borderThickness = 2;
        this.usePromptShown = false;
        this.choiceYes = false;
        this.scrollingUp = false;
        this.uiHelper = new DrawingUtils();
        tab = 0;
        this.subPageOpen = false;
        this.titleColor = 2829099;
        this.highlightColor = 15199479;
        this.refreshPending = false;
    }

    /**
     * Draws a dark panel with a two-tone border: a black fill starting 2 pixels right of x1, an
     * outer one-pixel outline at x1 + 1, and an inner outline inset one more pixel. The right and
     * bottom outline strips sit exactly on x2 and y2. Example: x1 = 10, x2 = 50 gives a fill from
     * 12 to 49 and outer edges at 11 and 50.
     */
    private static void drawFrame(Graphics graphics, int x1, int y1, int x2, int y2, boolean filled) {
        graphics.setColor(0);
        graphics.fillRect(x1 + 2, y1, x2 - x1 - 2, y2 - y1);
        int frameLeft = x1 + 1;
        int frameWidth = x2 - frameLeft;
        int frameHeight = y2 - y1;

        graphics.setColor(-1428118227);
        graphics.fillRect(frameLeft, y1, frameWidth, 1);
        graphics.fillRect(frameLeft, y1, 1, frameHeight);
        graphics.fillRect(frameLeft, y1 + frameHeight, frameWidth, 1);
        graphics.fillRect(frameLeft + frameWidth, y1, 1, frameHeight);

        // Inner outline in the second colour, one pixel inside the outer one on every side.
        graphics.setColor(-1434431215);
        graphics.fillRect(frameLeft + 1, y1 + 1, frameWidth - 1, 1);
        graphics.fillRect(frameLeft + 1, y1 + 1, 1, frameHeight - 1);
        graphics.fillRect(frameLeft + 1, y1 + frameHeight - 1, frameWidth - 1, 1);
        graphics.fillRect(frameLeft + frameWidth - 1, y1 + 1, 1, frameHeight - 1);
    }

    public final void hide() { this.active = false; }

    /**
     * Resets all navigation and prompt state, so the menu reopens on page 0, tab 0, with no
     * sub-page, no prompt and cleared result flags. scrollingUp starts true, so the list window is
     * anchored from the top.
     */
    public final void open()
    {
        this.active = true;
        this.refreshPending = false;
        this.page = 0;
        this.subPageOpen = false;
        this.scrollingUp = true;
        this.cursor = 0;
        this.usePromptShown = false;
        this.tab = 0;
        this.confirmedQuit = false;
        this.quitPromptShown = false;
        this.quitRequested = false;
        this.musicPrompt.reset();
    }

    /**
     * Needs setGameData first, since lineHeight, charWidth and panelHeight come from
     * data.gameCanvas.font. The music prompt is created for the same 240 by 290 area, linked to
     * the same GameData, and left hidden until page 5 shows it.
     */
    public final void init(WukongHero player, int startX, int startY)
    {
        this.player = player;
        this.screenWidth = 240;
        this.screenHeight = 290;
        this.lineHeight = this.data.gameCanvas.font.getHeight();
        this.charWidth = this.data.gameCanvas.font.charWidth('勇');
        // Example: a 16-pixel font gives 3 × 18 = 54, so the list panel begins at y 290 − 54 =
        // 236.
        this.panelHeight = 3 * (this.data.gameCanvas.font.getHeight() + 2);
        this.musicPrompt = new MusicPrompt();

        this.musicPrompt.init(null, 240, 290, 0, false);
        this.musicPrompt.reset();
        this.musicPrompt.setGameData(this.data);
        this.musicPrompt.hide();
    }

    /**
     * Always false: the menu never reports itself as modal.
     */
    public final boolean isModal() {
        return false; }

    /**
     * Reports false whenever GameCanvas.isBadString2() is true, otherwise the active flag.
     */
    public final boolean isActive()
    {
        Object dummy = null;
        if (GameCanvas.isBadString2()) {
            return false;
        }
        return this.active;
    }

    /**
     * Applies one key press to the menu state. The steps run in order, and several can act on the
     * same key: first the back keys, then shared fire handling for pages with a sub-page, then
     * page navigation while no sub-page is open, and last the handlers for the item page, music,
     * page 6 and 離開. Early returns stop a key from reaching later steps. Does nothing when the
     * menu is inactive or GameCanvas.isBadString15() is true.
     */
    public final void handleKey(int keyCode)
    {
        Object dummy = null;
        if (GameCanvas.isBadString15())
            return;
        if (!this.active) {
            return;
        }
        // Back: the star key or key code -7 closes an open sub-page and its use prompt, and
        // otherwise hides the whole menu. Nothing returns here, so the key still reaches the later
        // steps, where it matches no other branch.
        if ((keyCode == Canvas.KEY_STAR) || (keyCode == -7))
        {
            if (this.subPageOpen) {
                this.subPageOpen = false;
                this.usePromptShown = false;
            } else {
                this.active = false;
            }
        }

        // Fire on every page except 6. With a sub-page open, fire closes it, except on page 1,
        // where fire drives the use prompt; pages 0, 2, 3 and 4 stop here. With no sub-page open,
        // fire opens one; page 5 also shows the music prompt, and page 1 stops unless a use prompt
        // is already up.
        if (((this.page == 0) || (this.page == 1) || (this.page == 2) || (this.page == 4) || (this.page == 3) || (this.page == 5) || (this.page == 7)) && ((keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE)))
        {
            if (this.subPageOpen) {
                if (this.page != 1)
                    this.subPageOpen = false;
                // Pages 5 and 7 fall through here. The navigation block below sees the sub-page
                // closed, and the same fire key reopens it, so their own handlers still run with
                // subPageOpen true.
                if ((this.page == 0) || (this.page == 2) || (this.page == 4) || (this.page == 3))
                {
                    return;
                }
            } else {
                this.subPageOpen = true;

                if (this.page == 5) {
                    this.musicPrompt.reset();
                    this.musicPrompt.show();
                    return;
                }if ((this.page == 1) && (!this.usePromptShown))
                    return;
            }
        }
        // Page navigation runs only while no sub-page is open. Fire here toggles the sub-page,
        // which is how page 6 (skipped above) gets opened before its handler runs.
        if (!this.subPageOpen) {
            if ((keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.UP)) {
                if (this.page != 0)
                    this.page -= 1;
            }
            else if ((keyCode == Canvas.KEY_NUM8) || (keyCode == Canvas.DOWN)) {
                if (this.page != 7)
                    this.page += 1;
            } else if ((keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE)) {
                if (this.subPageOpen) {
                    this.subPageOpen = false;
                } else {
                    this.subPageOpen = true;
                }

                this.usePromptShown = false;
            }
        }
        // Item page with its list shown. With the 使用 prompt up, left or right flips the answer and
        // fire applies it. Otherwise keys move the cursor, switch tabs or raise the prompt.
        if (this.page == 1 && this.subPageOpen)
            if (this.usePromptShown) {
                // Either direction flips yes/no, since there are only two answers.
                if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM6) || (keyCode == Canvas.RIGHT))
                {
                    if (this.choiceYes) {
                        this.choiceYes = false;
                        return;
                    }

                    this.choiceYes = true;
                    return;
                }if ((keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE)) {
                    // A no answer skips to closing the prompt below.
                    if (this.choiceYes) {
                        // Equipping: equipData[cursor][1] selects which slot's current bonus is
                        // removed first. Type 3 is slot 0, type 4 is slot 1, and types 5, 6 or 7
                        // are slot 2. Then data.equip records the new piece and loadStats(true)
                        // recomputes the hero. Other type values remove nothing before equipping.
                        if (this.tab == 1)
                        {
                            if (this.data.equipData[this.cursor][1] == 3)
                                this.player.removeBonus(this.data.equippedKinds[0], this.data.equippedBonus[0]);
                            else if (this.data.equipData[this.cursor][1] == 4) {
                                this.player.removeBonus(this.data.equippedKinds[1], this.data.equippedBonus[1]);
                            } else if ((this.data.equipData[this.cursor][1] == 5) || (this.data.equipData[this.cursor][1] == 6) || (this.data.equipData[this.cursor][1] == 7))
                            {
                                this.player.removeBonus(this.data.equippedKinds[2], this.data.equippedBonus[2]);
                            }

                            this.data.equip(this.data.equipData[this.cursor][1], this.data.equipData[this.cursor][2], this.data.equipNames[this.cursor][0]);

                            this.player.loadStats(true);
                        }
                        else if (this.tab == 0)
                        {
                            // prevCount lets the code detect whether removeItem changed itemCount.
                            int prevCount = this.data.itemCount;
                            System.out.print(new StringBuffer().append(this.data.itemNames[this.cursor][0]).append("\n").toString());
                            // Type 1 raises stats[2] by itemData[cursor][2] but never past
                            // stats[1], the pair drawn as 生命 current/max. Example: 80 + 30 with a
                            // maximum of 100 gives 100, not 110.
                            if (this.data.itemData[this.cursor][1] == 1) {
                                if (this.player.stats[2] + this.data.itemData[this.cursor][2] > this.player.stats[1])
                                    this.player.stats[2] = this.player.stats[1];
                                else
                                    this.player.stats[2] = this.player.stats[2] + this.data.itemData[this.cursor][2];
                            }
                            else if (this.data.itemData[this.cursor][1] == 2) {
                                // Type 2 does the same for stats[4], capped at stats[3], the pair
                                // drawn as 法力.
                                if (this.player.stats[4] + this.data.itemData[this.cursor][2] > this.player.stats[3])
                                    this.player.stats[4] = this.player.stats[3];
                                else {
                                    this.player.stats[4] = this.player.stats[4] + this.data.itemData[this.cursor][2];
                                }
                            }
                            // The item is removed by name, after its effect has been applied.
                            this.data.removeItem(this.data.itemNames[this.cursor][0]);

                            // When itemCount changed, the cursor returns to 0 so it stays inside
                            // the shorter list; otherwise it stays on the same entry.
                            if (prevCount != this.data.itemCount) {
                                this.cursor = 0;
                            }
                        }
                    }
                    // Both answers end here: the prompt closes and the list stays open.
                    this.usePromptShown = false;
                    return;
                }

            }
            else
            {
                // Up moves toward entry 0 and marks the move as upward, so paint keeps the cursor
                // on the window's bottom row.
                if ((keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.UP)) {
                    if (this.cursor != 0) {
                        this.scrollingUp = true;

                        this.cursor -= 1;
                    }
                } else if ((keyCode == Canvas.KEY_NUM8) || (keyCode == Canvas.DOWN)) {
                    // Down stops at the last entry of the active tab's list and marks the move as
                    // downward, so paint starts the window at the cursor.
                    if (this.tab == 1) {
                        if (this.cursor != this.data.equipCount - 1) {
                            this.scrollingUp = false;

                            this.cursor += 1;
                        }
                    } else if (this.tab == 0) {
                        if (this.cursor != this.data.itemCount - 1) {
                            this.scrollingUp = false;

                            this.cursor += 1;
                        }
                    } else if ((this.tab == 2) && 
                            (this.cursor != this.data.storyItemCount - 1)) {
                        this.scrollingUp = false;

                        this.cursor += 1;
                    }

                }
                else if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Canvas.LEFT)) {
                    // Left and right change the tab within 0 to 2 and reset the cursor, because an
                    // index into one list has no meaning in another.
                    if (this.tab != 0) {
                        this.cursor = 0;
                        this.tab -= 1;
                    }
                } else if ((keyCode == Canvas.KEY_NUM6) || (keyCode == Canvas.RIGHT)) {
                    if (this.tab != 2) {
                        this.cursor = 0;
                        this.tab += 1;
                    }
                } else if ((keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE)) {
                    // Fire opens the use prompt, preset to yes, only for a non-empty item or
                    // equipment list; the story tab has no prompt.
                    if (this.tab == 0) {
                        if (this.data.itemCount != 0) {
                            this.usePromptShown = true;
                            this.choiceYes = true;
                        }
                    } else if ((this.tab == 1) && 
                            (this.data.equipCount != 0)) {
                        this.usePromptShown = true;
                        this.choiceYes = true;
                    }

                }

            }
        else if (this.page == 5 && this.subPageOpen) {
            if (!this.musicPrompt.isVisible()) {
                this.musicPrompt.reset();
                this.musicPrompt.show();
            } else if (true == this.musicPrompt.keyPressed(keyCode))
            {
                this.musicPrompt.hide();
                this.subPageOpen = false;
            }
        } else if (this.page == 6) {
            if ((keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE))
            {
                this.choiceYes = false;
                this.quitRequested = true;

                this.active = false;
            }
        } else if (this.page == 7) {
            if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM6) || (keyCode == Canvas.RIGHT))
            {
                if (this.choiceYes) {
                    this.choiceYes = false;
                    return;
                }
                this.choiceYes = true;
                return;
            }
            if ((keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE))
            {
                if (this.quitPromptShown) {
                    this.confirmedQuit = this.choiceYes;

                    this.quitPromptShown = false;
                    this.subPageOpen = false;

                    return;
                }
                this.quitPromptShown = true;

                this.choiceYes = false;
                return;
            }
        }
    }

    /**
     * Draws, in order, the page list, the open page's content, the use prompt and the gold total,
     * so each later layer can cover earlier ones. hint is the text shown on page 4. Draws nothing
     * while the menu is inactive.
     */
    public final void paint(Graphics graphics, String hint)
    {
        if (!this.active) {
            return;
        }
        // Layout: a box centred on the screen holds eight rows, each lineHeight + 2 tall. With a
        // 16-pixel font a row is 18, the rows span 144, and the frame top is 145 − 72 − 10 = 63.
        // The page 0 highlight then starts at y 73, and the page 0 label is drawn at y 76.
        int centerY = this.screenHeight >> 1;
        String[] labels = { "屬性", "物品", "裝備", "法術", "任務", "音樂", "保存", "離開" };

        int currentPage = this.page;

        int centerX = this.screenWidth >> 1;
        int rowHeight = this.lineHeight + 2;
        int maxLen = 0;

        // Longest label in characters; all eight labels have two, so the box is two glyphs wide
        // plus margins.
        for (byte idx = 0; idx < labels.length; idx = (byte)(idx + 1)) {
            if (labels[idx].length() > maxLen) {
                maxLen = labels[idx].length();
            }
        }
        int boxWidth = maxLen * this.charWidth;
        drawFrame(graphics, centerX - (boxWidth >> 1) - 11, centerY - (rowHeight * labels.length >> 1) - 10, centerX + (boxWidth >> 1) + 10, centerY + (rowHeight * labels.length >> 1) + 10, true);

        // The highlight bar starts 10 pixels below the frame top plus one row per page index, and
        // is rowHeight + 1 tall.
        int highlightY = centerY - (rowHeight * labels.length >> 1) - 10 + currentPage * rowHeight + 10;
        int rectBottom = highlightY + rowHeight + 1;
        int rectRight = centerX + (boxWidth >> 1) + 5;
        int rectX = centerX - (boxWidth >> 1) - 6;

        graphics.setColor(this.highlightColor);
        graphics.fillRect(rectX, highlightY, rectRight - rectX, rectBottom - highlightY);

        for (byte idx = 0; idx < labels.length; idx = (byte)(idx + 1)) {
            int rowY = centerY - (rowHeight * labels.length >> 1) - 10 + idx * rowHeight + 13;

            // The selected label is drawn one pixel up and left in a second colour. Every label is
            // centred 6 pixels left of the screen centre.
            if (idx == currentPage)
                GameData.drawOutlinedTextWithFont(graphics, labels[idx], centerX - 1 - 6, rowY - 1, Graphics.TOP | Graphics.HCENTER, -1426079134, 9257772, this.data.gameCanvas.font);
            else {
                GameData.drawOutlinedTextWithFont(graphics, labels[idx], centerX - 6, rowY, Graphics.TOP | Graphics.HCENTER, -1426063361, 9257772, this.data.gameCanvas.font);
            }
        }

        if (this.subPageOpen) {
            // Pages 0 and 1 both draw the stats box; page 1 adds the list panel beneath it.
            if (this.page == 0) {
                drawStatsPage(graphics);
            } else if (this.page == 1)
            {
                drawStatsPage(graphics);

                // Bottom panel: backing rectangles, a top border strip and a vertical divider at x
                // 116 that separates the list on the left from the description text starting at x
                // 118.
                int panelTop = this.screenHeight - this.panelHeight;
                graphics.setColor(-1442840576);
                graphics.fillRect(0, this.screenHeight - 50, this.screenWidth, 60);
                graphics.setColor(-1442840576);
                graphics.fillRect(0, panelTop, this.screenWidth, 50);

                graphics.setColor(-1428118227);
                graphics.fillRect(0, panelTop, this.screenWidth, this.borderThickness);
                graphics.fillRect(116, panelTop, this.borderThickness, 50);

                // Tab headers sit just above the panel. boxW parses as (font height + 5) << 1,
                // twice the header height; a 16-pixel font gives 42.
                int labelY = panelTop - 3 - this.data.gameCanvas.font.getHeight();
                int boxW = this.data.gameCanvas.font.getHeight() + 5 << 1;

                // The three headers overlap at x 3, 13 and 23. Each branch draws the active tab
                // last, so it covers the other two.
                if (this.tab == 0)
                {
                    graphics.setColor(-1429435854);
                    graphics.fillRect(23, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1428118227);
                    graphics.fillRect(23, labelY - 2, boxW, this.borderThickness);
                    graphics.fillRect(23, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(23, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 23, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1426063361);

                    graphics.setColor(-1431736542);
                    graphics.fillRect(13, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1428118227);
                    graphics.fillRect(13, labelY - 2, boxW, this.borderThickness);
                    graphics.fillRect(13, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(13, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 13, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1426063361);

                    graphics.drawString("裝備", 25, labelY, Graphics.TOP | Graphics.LEFT);

                    graphics.setColor(-1434431215);
                    graphics.fillRect(3, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(3, labelY - 2, boxW, this.borderThickness);

                    graphics.fillRect(3, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(3, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 3, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);
                    graphics.drawString("物品", 10, labelY, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.tab == 1)
                {
                    graphics.setColor(-1434431215);
                    graphics.fillRect(3, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(3, labelY - 2, boxW, this.borderThickness);

                    graphics.fillRect(3, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(3, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 3, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);
                    graphics.drawString("物品", 15, labelY, Graphics.TOP | Graphics.LEFT);

                    graphics.setColor(-1429435854);
                    graphics.fillRect(23, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(23, labelY - 2, boxW, this.borderThickness);

                    graphics.fillRect(23, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(23, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 23, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);

                    graphics.setColor(-1431736542);
                    graphics.fillRect(13, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(13, labelY - 2, boxW, this.borderThickness);

                    graphics.fillRect(13, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(13, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 13, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);

                    graphics.drawString("裝備", 20, labelY, Graphics.TOP | Graphics.LEFT);
                } else if (this.tab == 2)
                {
                    graphics.setColor(-1434431215);
                    graphics.fillRect(3, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(3, labelY - 2, boxW, this.borderThickness);

                    graphics.fillRect(3, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(3, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 3, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);
                    graphics.drawString("物品", 15, labelY, Graphics.TOP | Graphics.LEFT);

                    graphics.setColor(-1431736542);
                    graphics.fillRect(13, labelY - 2, boxW, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(13, labelY - 2, boxW, this.borderThickness);

                    graphics.fillRect(13, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(13, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW, this.borderThickness);
                    graphics.fillRect(boxW + 13, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);
                    // The story tab header is widened to the width of 故事物品 plus 20 pixels.
                    int boxW2 = this.data.gameCanvas.font.stringWidth("故事物品") + 20;
                    graphics.setColor(-1429435854);
                    graphics.fillRect(23, labelY - 2, boxW2, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1428118227);
                    graphics.fillRect(23, labelY - 2, boxW2, this.borderThickness);

                    graphics.fillRect(23, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.fillRect(23, labelY - 2 + this.data.gameCanvas.font.getHeight() + 5, boxW2, this.borderThickness);
                    graphics.fillRect(boxW2 + 23, labelY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                    graphics.setColor(-1426063361);

                    graphics.drawString("故事物品", 30, labelY, Graphics.TOP | Graphics.LEFT);
                }
                // Example of the item window: with 5 items and the cursor on 3, after a downward
                // move 3 + 3 > 5 gives startIdx 2 and rows 2 to 4. After an upward move startIdx
                // is 1 and rows 1 to 3 show, with the cursor on the last visible row.
                if ((this.tab == 0) && (this.data.itemCount != 0)) {
                    int startIdx;

                    // keep at most three rows visible around the cursor
                    if (!this.scrollingUp) {
                        if (this.data.itemCount < 3)
                            startIdx = 0;
                        else if (this.cursor + 3 > this.data.itemCount)
                            startIdx = this.data.itemCount - 3;
                        else
                            startIdx = this.cursor;
                    }
                    else if (this.cursor - 2 <= 0)
                        startIdx = 0;
                    else {
                        startIdx = this.cursor - 2;
                    }

                    int rowIdx = 0;
                    int endIdx;

                    // endIdx is capped at the list size, so a list of one or two items shows only
                    // those rows.
                    if (startIdx + 3 > this.data.itemCount)
                        endIdx = this.data.itemCount;
                    else {
                        endIdx = startIdx + 3;
                    }

                    // Scroll arrows appear only with more than three entries: a down arrow below
                    // the third row unless the cursor is on the last entry, and an up arrow at the
                    // top unless it is on the first.
                    if ((this.cursor != this.data.itemCount - 1) && (this.data.itemCount > 3))
                    {
                        DrawingUtils.drawArrow(graphics, 0, 70, panelTop + 7 + 3 * this.data.gameCanvas.font.getHeight(), -1426063361);
                    }

                    if ((this.cursor != 0) && (this.data.itemCount > 3)) {
                        DrawingUtils.drawArrow(graphics, 1, 70, panelTop + 3, -1426063361);
                    }

                    // Each row holds the name at x 3 and itemData[j][0] at x 90. The selected row
                    // gets a bar 114 pixels wide, which stops just short of the divider.
                    for (int j = startIdx; j < endIdx; j++)
                    {
                        if (this.cursor == j) {
                            DrawingUtils.fillRect(graphics, -1434431215, 0, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), 114, this.data.gameCanvas.font.getHeight() + 1);
                        }

                        graphics.setColor(-1426063361);
                        graphics.drawString(this.data.itemNames[j][0], 3, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("   ", 70, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(new StringBuffer().append("").append(this.data.itemData[j][0]).toString(), 90, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);

                        rowIdx++;
                    }
                    graphics.setColor(-1426063361);
                    int textW = this.screenWidth - 120;
                    // The right pane shows itemNames[cursor][1], wrapped to screenWidth − 120 =
                    // 120 pixels, with one line per font height from the panel top.
                    String[] wrapped = DrawingUtils.wrapText(this.data.itemNames[this.cursor][1], textW, this.data.gameCanvas.font);
                    for (int li = 0; li < wrapped.length; li++) {
                        graphics.drawString(wrapped[li], 118, panelTop + 7 + li * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                } else if ((this.tab == 1) && (this.data.equipCount != 0)) {
                    // Same three-row window and arrows as the item tab, over equipNames and
                    // equipCount.
                    int startIdx;

                    if (!this.scrollingUp) {
                        if (this.data.equipCount < 3)
                            startIdx = 0;
                        else if (this.cursor + 3 > this.data.equipCount)
                            startIdx = this.data.equipCount - 3;
                        else
                            startIdx = this.cursor;
                    }
                    else if (this.cursor - 2 <= 0)
                        startIdx = 0;
                    else {
                        startIdx = this.cursor - 2;
                    }

                    int rowIdx = 0;
                    int endIdx;

                    if (startIdx + 3 > this.data.equipCount)
                        endIdx = this.data.equipCount;
                    else {
                        endIdx = startIdx + 3;
                    }

                    if ((this.cursor != this.data.equipCount - 1) && (this.data.equipCount > 3))
                    {
                        DrawingUtils.drawArrow(graphics, 0, 70, panelTop + 7 + 3 * this.data.gameCanvas.font.getHeight(), -1426063361);
                    }

                    if ((this.cursor != 0) && (this.data.equipCount > 3)) {
                        DrawingUtils.drawArrow(graphics, 1, 70, panelTop + 3, -1426063361);
                    }

                    for (int j = startIdx; j < endIdx; j++)
                    {
                        if (this.cursor == j) {
                            DrawingUtils.fillRect(graphics, -1434431215, 0, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), 114, this.data.gameCanvas.font.getHeight() + 1);
                        }

                        graphics.setColor(-1426063361);
                        graphics.drawString(this.data.equipNames[j][0], 3, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("   ", 70, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        // mark labels currently equipped in one of the three slots
                        if ((this.data.equipNames[j][0] == this.data.equippedNames[0]) || (this.data.equipNames[j][0] == this.data.equippedNames[1])
                                || (this.data.equipNames[j][0] == this.data.equippedNames[2])) {
                            // The names are compared with ==, that is by String reference, so 裝
                            // appears only when the row's name is the same object held in
                            // equippedNames.
                            graphics.drawString("裝", 85, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }

                        rowIdx++;
                    }
                    graphics.setColor(-1426063361);
                    int textW = this.screenWidth - 120;
                    String[] wrapped = DrawingUtils.wrapText(this.data.equipNames[this.cursor][1], textW, this.data.gameCanvas.font);
                    for (int li = 0; li < wrapped.length; li++) {
                        graphics.drawString(wrapped[li], 118, panelTop + 7 + li * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                } else if ((this.tab == 2) && (this.data.storyItemCount != 0)) {
                    // Story items use the same window, but draw no scroll arrows and no
                    // description pane.
                    int startIdx;

                    if (!this.scrollingUp) {
                        if (this.data.storyItemCount < 3)
                            startIdx = 0;
                        else if (this.cursor + 3 > this.data.storyItemCount)
                            startIdx = this.data.storyItemCount - 3;
                        else
                            startIdx = this.cursor;
                    }
                    else if (this.cursor - 2 <= 0)
                        startIdx = 0;
                    else {
                        startIdx = this.cursor - 2;
                    }

                    int rowIdx = 0;
                    int endIdx;

                    if (startIdx + 3 > this.data.storyItemCount)
                        endIdx = this.data.storyItemCount;
                    else {
                        endIdx = startIdx + 3;
                    }

                    for (int j = startIdx; j < endIdx; j++)
                    {
                        if (this.cursor == j) {
                            DrawingUtils.fillRect(graphics, -1434431215, 0, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), 114, this.data.gameCanvas.font.getHeight() + 1);
                        }

                        graphics.setColor(-1426063361);
                        // storyItemNames is one-dimensional, and storyItemCounts supplies the
                        // number drawn at x 90.
                        graphics.drawString(this.data.storyItemNames[j], 3, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("   ", 70, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(new StringBuffer().append("").append(this.data.storyItemCounts[j]).toString(), 90, panelTop + 7 + rowIdx * this.data.gameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);

                        rowIdx++;
                    }
                }
            } else if (this.page == 2) {
                this.data.gameCanvas.font.getHeight();
                this.data.gameCanvas.font.stringWidth("武器：墜星玄鐵槍");

                // Equipment page: a 155-wide shadow box, nine font heights tall and centred
                // vertically. The portrait and level are at the top, then one icon-and-name row
                // per equipped slot, each rowGap + 10 below the previous one.
                int rowGap = this.data.gameCanvas.font.getHeight() + 3;
                int boxH = 9 * this.data.gameCanvas.font.getHeight();
                int boxTop = (this.screenHeight >> 1) - (boxH >> 1);

                int boxX = this.screenWidth / 2 - 77;
                DrawingUtils.drawShadowBox(graphics, boxX, boxTop, 155, boxH, 2);
                int infoX = boxX + 20;

                int y0 = boxTop + rowGap;
                int iconNameTop = y0 + 20;
                // iconNameTop − 60 places the portrait 40 pixels above y0, overlapping the top of
                // the box.
                graphics.drawImage(this.data.portrait, infoX - 30, iconNameTop - 60, Graphics.TOP | Graphics.LEFT);

                GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.player.stats[0]).append("級").toString(), infoX + 50, boxTop + rowGap - 8, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

                int y1 = boxTop + rowGap;
                int y2 = y1 + rowGap + 10;
                graphics.drawImage(this.data.firstSlotIcon, infoX, y2, Graphics.TOP | Graphics.LEFT);
                GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.data.equippedNames[0]).toString(), infoX + 25, y2, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

                int y3 = y2 + rowGap + 10;
                graphics.drawImage(this.data.secondSlotIcon, infoX, y3, Graphics.TOP | Graphics.LEFT);
                GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.data.equippedNames[1]).toString(), infoX + 25, y3, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

                int y4 = y3 + rowGap + 10;
                graphics.drawImage(this.data.thirdSlotIcon, infoX, y4, Graphics.TOP | Graphics.LEFT);
                GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.data.equippedNames[2]).toString(), infoX + 25, y4, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);
            }
            else if (this.page == 3) {
                drawSkillsPage(graphics); } else {
                if (this.page == 4) {
                    // Page 4 frames the hint text in a centred box. The >> applies after the
                    // subtraction or addition, so with screenWidth 240 and a 100-pixel message the
                    // frame runs from (240 − 112) / 2 = 64 to (240 + 112) / 2 = 176.
                    String msg = hint;

                    drawFrame(graphics, this.screenWidth - this.data.gameCanvas.font.stringWidth(msg) - 12 >> 1, this.screenHeight - this.data.gameCanvas.font.getHeight() - 10 >> 1, this.screenWidth + this.data.gameCanvas.font.stringWidth(msg) + 12 >> 1, this.screenHeight + this.lineHeight + 10 >> 1, true);

                    graphics.setColor(this.titleColor);
                    GameData.drawOutlinedText(graphics, msg, this.screenWidth >> 1, this.screenHeight - this.lineHeight >> 1, Graphics.TOP | Graphics.HCENTER, -1426063361, 9257772);
                } else if (this.page == 5)
                {
                    musicPrompt.paint(graphics);
                } else
                    if (this.page == 7) {
                        // 離開 prompt: the box width comes from the whole ' 離開遊戲？是／否 ' string. The
                        // pieces are then drawn separately, so the selected answer can take its
                        // own colour.
                        if (this.quitPromptShown) {
                            int textY = this.screenHeight / 2;
                            int textWidth = GameData.measureText(this.data.gameCanvas.font, " 離開遊戲？是／否 ");
                            int textX = this.screenWidth / 2 - textWidth / 2;
                            graphics.setColor(-1442840576);
                            graphics.fillRect(textX - 2, textY - 2, textWidth, this.data.gameCanvas.font.getHeight() + 5);

                            graphics.setColor(-1428118227);
                            graphics.fillRect(textX - 2, textY - 2, textWidth, this.borderThickness);
                            graphics.fillRect(textX - 2, textY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);
                            graphics.fillRect(textX - 2, textY - 2 + this.data.gameCanvas.font.getHeight() + 5, textWidth, this.borderThickness);
                            graphics.fillRect(textX - 2 + textWidth, textY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

                            String quitText = " 離開遊戲？";

                            GameData.drawOutlinedTextWithFont(graphics, quitText, textX, textY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.data.gameCanvas.font);

                            // The answers start where the question text ends. The selected answer
                            // is drawn alone in the highlight colour, and the slash goes with the
                            // other one.
                            int choiceX = textX + GameData.measureText(this.data.gameCanvas.font, quitText);
                            if (this.choiceYes) {
                                GameData.drawOutlinedTextWithFont(graphics, "是", choiceX, textY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.data.gameCanvas.font);
                                GameData.drawOutlinedTextWithFont(graphics, "／否", choiceX + this.data.gameCanvas.font.stringWidth("是"), textY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.data.gameCanvas.font);
                            } else {
                                GameData.drawOutlinedTextWithFont(graphics, "是／", choiceX, textY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.data.gameCanvas.font);
                                GameData.drawOutlinedTextWithFont(graphics, "否", choiceX + this.data.gameCanvas.font.stringWidth("是／"), textY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.data.gameCanvas.font);
                            }
                        }
                    }
            }
        }

        // The use prompt is drawn after any page content, at the tab headers' height just above
        // the list panel, with its left edge 20 pixels left of the screen centre.
        if (this.usePromptShown) {
            int slotY = (this.screenHeight - this.panelHeight);

            int promptY = slotY - 3 - this.data.gameCanvas.font.getHeight();

            int promptW = this.data.gameCanvas.font.stringWidth("使用？是／否") + 10;
            int promptX = this.screenWidth / 2 - 20;

            graphics.setColor(-1442840576);
            graphics.fillRect(promptX - 2, promptY - 2, promptW, this.data.gameCanvas.font.getHeight() + 5);

            graphics.setColor(-1428118227);
            graphics.fillRect(promptX - 2, promptY - 2, promptW, this.borderThickness);
            graphics.fillRect(promptX - 2, promptY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);
            graphics.fillRect(promptX - 2, promptY - 2 + this.data.gameCanvas.font.getHeight() + 5, promptW, this.borderThickness);
            graphics.fillRect(promptX - 2 + promptW, promptY - 2, this.borderThickness, this.data.gameCanvas.font.getHeight() + 5);

            graphics.setColor(-1426063361);
            GameData.drawOutlinedTextWithFont(graphics, "使用？", promptX, promptY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.data.gameCanvas.font);
            // Each piece is offset by the width of the text before it, so the answers follow 使用？
            // without a gap.
            if (this.choiceYes)
            {
                graphics.setColor(-1426128896);
                GameData.drawOutlinedTextWithFont(graphics, "是", promptX + this.data.gameCanvas.font.stringWidth("使用？"), promptY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.data.gameCanvas.font);
                graphics.setColor(-1426063361);
                GameData.drawOutlinedTextWithFont(graphics, "／否", promptX + this.data.gameCanvas.font.stringWidth("使用？是"), promptY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.data.gameCanvas.font);
            }
            else {
                graphics.setColor(-1426063361);
                GameData.drawOutlinedTextWithFont(graphics, "是／", promptX + this.data.gameCanvas.font.stringWidth("使用？"), promptY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.data.gameCanvas.font);
                graphics.setColor(-1426128896);
                GameData.drawOutlinedTextWithFont(graphics, "否", promptX + this.data.gameCanvas.font.stringWidth("使用？是／"), promptY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.data.gameCanvas.font);
            }
        }

        // Gold is drawn last, right-aligned 10 pixels from the right edge at y 4, over whatever
        // page is open.
        String gold = new StringBuffer().append(this.player.gold).append("兩").toString();

        GameData.drawOutlinedText(graphics, gold, this.screenWidth - this.data.gameCanvas.font.stringWidth(gold) - 10, 4, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);
    }

    /**
     * Draws the 法術 page: the same centred 155-wide box, level and portrait as the stats box. Below
     * them comes one row per skill, starting 20 pixels below the first row: skillNames[i][0]
     * followed by skillData[i][1], one font height apart.
     */
    private void drawSkillsPage(Graphics graphics) {
        this.data.gameCanvas.font.getHeight();
        this.data.gameCanvas.font.stringWidth("武器：墜星玄鐵槍");
        int rowHeight = this.data.gameCanvas.font.getHeight();
        int boxH = 9 * this.data.gameCanvas.font.getHeight();
        int y = (this.screenHeight >> 1) - (boxH >> 1);

        int boxX = this.screenWidth / 2 - 77;
        DrawingUtils.drawShadowBox(graphics, boxX, y, 155, boxH, 2);

        // From here on boxX is the text origin, 20 pixels inside the box.
        boxX += 20;

        int row0 = y + rowHeight;

        GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.player.stats[0]).append("級").toString(), boxX + 50, row0 - 8, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

        int yRow = y + rowHeight;
        yRow += 20;

        graphics.drawImage(this.data.portrait, boxX - 30, yRow - 60, Graphics.TOP | Graphics.LEFT);

        for (byte i = 0; i < this.player.skillCount; i = (byte)(i + 1)) {
            GameData.drawOutlinedText(graphics, new StringBuffer().append(this.player.skillNames[i][0]).append("　 ").append(this.player.skillData[i][1]).toString(), boxX + 8, yRow, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

            yRow += rowHeight;
        }
    }

    /**
     * Draws the stats box used by pages 0 and 1: level, portrait, then rows for experience (page 0
     * only), 生命 and 法力 as current/max, 攻擊力 and 防禦力. Every row starts at the x that centres
     * attackText, so the column is left-aligned at that point rather than each line being centred.
     * Does nothing when GameCanvas.isBadString15() is true.
     */
    private void drawStatsPage(Graphics graphics)
    {
        Object dummy = null;
        if (GameCanvas.isBadString15()) {
            return;
        }
        int boxH = 9 * this.data.gameCanvas.font.getHeight();
        int y = (this.screenHeight >> 1) - (boxH >> 1);

        String attackText = new StringBuffer().append("攻擊力：").append(this.player.stats[6]).toString();
        GameData.measureText(this.data.gameCanvas.font, attackText);
        int boxX = this.screenWidth / 2 - 77;
        int h = this.data.gameCanvas.font.getHeight();
        StringBuffer buffer = new StringBuffer();

        DrawingUtils.drawShadowBox(graphics, boxX, y, 155, boxH, 2);

        // Text origin 10 pixels inside the box; the portrait is drawn 20 pixels left of it and 60
        // above row1.
        boxX += 10;

        int row0 = y + h;

        GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.player.stats[0]).append("級").toString(), boxX + 50, row0 - 8, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

        int row1 = y + h;
        row1 += 20;

        graphics.drawImage(this.data.portrait, boxX - 20, row1 - 60, Graphics.TOP | Graphics.LEFT);

        int textX = this.screenWidth / 2 - GameData.measureText(this.data.gameCanvas.font, attackText) / 2;

        int rowY = row1;
        // On page 1 the experience row is skipped, so the remaining rows sit h + 8 pixels higher.
        if (this.page != 1) {
            GameData.drawOutlinedText(graphics, buffer.append("经验: ").append(this.player.stats[11]).toString(), textX, rowY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

            rowY += 8;
            rowY += h;
        }

        // The same StringBuffer is reused, so each row clears it before building its text.
        buffer.setLength(0);
        GameData.drawOutlinedText(graphics, buffer.append("生命: ").append(this.player.stats[2]).append('/').append(this.player.stats[1]).toString(), textX, rowY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

        rowY += h;

        buffer.setLength(0);
        GameData.drawOutlinedText(graphics, buffer.append("法力: ").append(this.player.stats[4]).append('/').append(this.player.stats[3]).toString(), textX, rowY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

        rowY += h;

        buffer.setLength(0);
        buffer.append("攻擊力：").append(this.player.stats[9]).toString();
        GameData.drawOutlinedText(graphics, buffer.toString(), textX, rowY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);

        rowY += h;

        buffer.setLength(0);
        buffer.append("防禦力：").append(this.player.stats[10]).toString();
        GameData.drawOutlinedText(graphics, buffer.toString(), textX, rowY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772);
    }

    /**
     * Must run before init, which reads the font from this object; paint and handleKey also read
     * through it on every call.
     */
    public final void setGameData(GameData data) {
        this.data = data;
    }
}
