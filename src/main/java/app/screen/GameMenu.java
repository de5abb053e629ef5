package app.screen;

import battle.WukongHero;
import app.core.GameData;
import app.draw.DrawingUtils;
import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主選單：屬性、物品、裝備、法術、任務、音樂、保存、離開。
 */
public final class GameMenu
{
    private static int menuWidth = 160;

    private GameData data;

    private int screenWidth;
    private int screenHeight;

    private int cursor;
    private int page;
    private int panelHeight;

    private int charWidth;
    private int lineHeight;

    private int borderThickness;
    private int titleColor;
    private int highlightColor;

    private boolean active;
    private boolean scrollingUp;
    private boolean subPageOpen;
    private int tab;
    public boolean confirmedQuit;
    private boolean quitPromptShown;
    private boolean choiceYes;
    public boolean quitRequested = false;
    private DrawingUtils uiHelper;

    private WukongHero player;

    private MusicPrompt musicPrompt;

    private boolean usePromptShown;

    private boolean refreshPending;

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

    private static void drawFrame(Graphics graphics, int x1, int y1, int x2, int y2, boolean filled) {
        graphics.setColor(0);
        graphics.fillRect(x1 + 2, y1, x2 - x1 - 2, y2 - y1);
        int frameLeft = x1 + 1;
        int frameTop = y1;
        int frameWidth = x2 - frameLeft;
        int frameHeight = y2 - frameTop;

        graphics.setColor(-1428118227);
        graphics.fillRect(frameLeft, frameTop, frameWidth, 1);
        graphics.fillRect(frameLeft, frameTop, 1, frameHeight);
        graphics.fillRect(frameLeft, frameTop + frameHeight, frameWidth, 1);
        graphics.fillRect(frameLeft + frameWidth, frameTop, 1, frameHeight);

        graphics.setColor(-1434431215);
        graphics.fillRect(frameLeft + 1, frameTop + 1, frameWidth - 1, 1);
        graphics.fillRect(frameLeft + 1, frameTop + 1, 1, frameHeight - 1);
        graphics.fillRect(frameLeft + 1, frameTop + frameHeight - 1, frameWidth - 1, 1);
        graphics.fillRect(frameLeft + frameWidth - 1, frameTop + 1, 1, frameHeight - 1);
    }

    public final void hide() { this.active = false; }

    public final void open()
    {
        this.active = true;
        GameMenu self = this;
        this.refreshPending = false;
        self.page = 0;
        self.subPageOpen = false;
        self.scrollingUp = true;
        self.cursor = 0;
        self.usePromptShown = false;
        self.tab = 0;
        self.confirmedQuit = false;
        self.quitPromptShown = false;
        self.quitRequested = false;
        self.musicPrompt.reset();
    }

    public final void init(WukongHero player, int startX, int startY)
    {
        this.player = player;
        this.screenWidth = 240;
        this.screenHeight = 290;
        this.lineHeight = this.data.gameCanvas.font.getHeight();
        this.charWidth = this.data.gameCanvas.font.charWidth('勇');
        this.panelHeight = 3 * (this.data.gameCanvas.font.getHeight() + 2);
        this.musicPrompt = new MusicPrompt();

        this.musicPrompt.init(null, 240, 290, 0, false);
        this.musicPrompt.reset();
        this.musicPrompt.setGameData(this.data);
        this.musicPrompt.hide();
    }

    public final boolean isModal() {
        return false; }

    public final boolean isActive()
    {
        Object dummy = null;
        if (GameCanvas.isBadString2()) {
            return false;
        }
        return this.active;
    }

    public final void handleKey(int keyCode)
    {
        Object dummy = null;
        if (GameCanvas.isBadString15())
            return;
        if (!this.active) {
            return;
        }
        if ((keyCode == 42) || (keyCode == -7))
        {
            if (this.subPageOpen) {
                this.subPageOpen = false;
                this.usePromptShown = false;
            } else {
                GameMenu self = this;

                self.active = false;
            }
        }

        if (((this.page == 0) || (this.page == 1) || (this.page == 2) || (this.page == 4) || (this.page == 3) || (this.page == 5) || (this.page == 7)) && ((keyCode == 53) || (keyCode == 8)))
        {
            if (this.subPageOpen) {
                if (this.page != 1)
                    this.subPageOpen = false;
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
        if (!this.subPageOpen) {
            if ((keyCode == 50) || (keyCode == 1)) {
                if (this.page != 0)
                    this.page -= 1;
            }
            else if ((keyCode == 56) || (keyCode == 6)) {
                if (this.page != 7)
                    this.page += 1;
            } else if ((keyCode == 53) || (keyCode == 8)) {
                if (this.subPageOpen) {
                    this.subPageOpen = false;
                } else {
                    this.subPageOpen = true;
                }

                this.usePromptShown = false;
            }
        }
        if (this.page == 1 && this.subPageOpen)
            if (this.usePromptShown) {
                int key = keyCode;

                GameMenu self = this;

                if ((key == 52) || (key == 2) || (key == 54) || (key == 5))
                {
                    if (self.choiceYes) {
                        self.choiceYes = false;
                        return;
                    }

                    self.choiceYes = true;
                    return;
                }if ((key == 53) || (key == 8)) {
                    if (self.choiceYes) {
                        if (self.tab == 1)
                        {
                            if (self.data.equipData[self.cursor][1] == 3)
                                self.player.removeBonus(self.data.equippedKinds[0], self.data.equippedBonus[0]);
                            else if (self.data.equipData[self.cursor][1] == 4) {
                                self.player.removeBonus(self.data.equippedKinds[1], self.data.equippedBonus[1]);
                            } else if ((self.data.equipData[self.cursor][1] == 5) || (self.data.equipData[self.cursor][1] == 6) || (self.data.equipData[self.cursor][1] == 7))
                            {
                                self.player.removeBonus(self.data.equippedKinds[2], self.data.equippedBonus[2]);
                            }

                            self.data.equip(self.data.equipData[self.cursor][1], self.data.equipData[self.cursor][2], self.data.equipNames[self.cursor][0]);

                            self.player.loadStats(true);
                        }
                        else if (self.tab == 0)
                        {
                            int prevCount = self.data.itemCount;
                            System.out.print(new StringBuffer().append(self.data.itemNames[self.cursor][0]).append("\n").toString());
                            if (self.data.itemData[self.cursor][1] == 1) {
                                if (self.player.stats[2] + self.data.itemData[self.cursor][2] > self.player.stats[1])
                                    self.player.stats[2] = self.player.stats[1];
                                else
                                    self.player.stats[2] = self.player.stats[2] + self.data.itemData[self.cursor][2];
                            }
                            else if (self.data.itemData[self.cursor][1] == 2) {
                                if (self.player.stats[4] + self.data.itemData[self.cursor][2] > self.player.stats[3])
                                    self.player.stats[4] = self.player.stats[3];
                                else {
                                    self.player.stats[4] = self.player.stats[4] + self.data.itemData[self.cursor][2];
                                }
                            }
                            self.data.removeItem(self.data.itemNames[self.cursor][0]);

                            if (prevCount != self.data.itemCount) {
                                self.cursor = 0;
                            }
                        }
                    }
                    self.usePromptShown = false;
                    return;
                }

            }
            else
            {
                int key = keyCode;

                GameMenu self = this;

                if ((key == 50) || (key == 1)) {
                    if (self.cursor != 0) {
                        self.scrollingUp = true;

                        self.cursor -= 1;
                    }
                } else if ((key == 56) || (key == 6)) {
                    if (self.tab == 1) {
                        if (self.cursor != self.data.equipCount - 1) {
                            self.scrollingUp = false;

                            self.cursor += 1;
                        }
                    } else if (self.tab == 0) {
                        if (self.cursor != self.data.itemCount - 1) {
                            self.scrollingUp = false;

                            self.cursor += 1;
                        }
                    } else if ((self.tab == 2) && 
                            (self.cursor != self.data.storyItemCount - 1)) {
                        self.scrollingUp = false;

                        self.cursor += 1;
                    }

                }
                else if ((key == 52) || (key == 2)) {
                    if (self.tab != 0) {
                        self.cursor = 0;
                        self.tab -= 1;
                    }
                } else if ((key == 54) || (key == 5)) {
                    if (self.tab != 2) {
                        self.cursor = 0;
                        self.tab += 1;
                    }
                } else if ((key == 53) || (key == 8)) {
                    if (self.tab == 0) {
                        if (self.data.itemCount != 0) {
                            self.usePromptShown = true;
                            self.choiceYes = true;
                        }
                    } else if ((self.tab == 1) && 
                            (self.data.equipCount != 0)) {
                        self.usePromptShown = true;
                        self.choiceYes = true;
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
            if ((keyCode == 53) || (keyCode == 8))
            {
                this.choiceYes = false;
                this.quitRequested = true;

                GameMenu self = this;

                self.active = false;
            }
        } else if (this.page == 7) {
            int key = keyCode;

            if ((key == 52) || (key == 2) || (key == 54) || (key == 5))
            {
                GameMenu self = this;

                if (self.choiceYes) {
                    self.choiceYes = false;
                    return;
                }
                self.choiceYes = true;
                return;
            }
            if ((key == 53) || (key == 8))
            {
                GameMenu self = this;

                if (self.quitPromptShown) {
                    self.confirmedQuit = self.choiceYes;

                    self.quitPromptShown = false;
                    self.subPageOpen = false;

                    return;
                }
                self.quitPromptShown = true;

                self.choiceYes = false;
                return;
            }
        }
    }

    public final void paint(Graphics graphics, String hint)
    {
        if (!this.active) {
            return;
        }
        int centerY = this.screenHeight >> 1;
        String[] labels = { "屬性", "物品", "裝備", "法術", "任務", "音樂", "保存", "離開" };

        int currentPage = this.page;

        int centerX = this.screenWidth >> 1;
        int step = 1;
        int baseY = centerY;
        int baseX = centerX;
        int selected = currentPage;
        String[] items = labels;
        Graphics canvas = graphics;
        GameMenu self = this;
        int rowHeight = self.lineHeight + 2;
        int maxLen = 0;

        for (byte idx = 0; idx < items.length; idx = (byte)(idx + step)) {
            if (items[idx].length() > maxLen) {
                maxLen = items[idx].length();
            }
        }
        int boxWidth = maxLen * self.charWidth;
        drawFrame(canvas, baseX - (boxWidth >> 1) - 11, baseY - (rowHeight * items.length >> 1) - 10, baseX + (boxWidth >> 1) + 10, baseY + (rowHeight * items.length >> 1) + 10, true);

        int highlightY = baseY - (rowHeight * items.length >> 1) - 10 + selected * rowHeight + 10;
        int rectBottom = highlightY + rowHeight + 1;
        int rectRight = baseX + (boxWidth >> 1) + 5;
        int rectY = highlightY;
        int rectX = baseX - (boxWidth >> 1) - 6;

        Graphics canvas2 = canvas;

        canvas2.setColor(self.highlightColor);
        canvas2.fillRect(rectX, rectY, rectRight - rectX, rectBottom - rectY);

        for (byte idx = 0; idx < items.length; idx = (byte)(idx + step)) {
            int rowY = baseY - (rowHeight * items.length >> 1) - 10 + idx * rowHeight + 13;

            if (idx == selected)
                GameData.drawOutlinedTextWithFont(canvas, items[idx], baseX - 1 - 6, rowY - 1, 17, -1426079134, 9257772, self.data.gameCanvas.font);
            else {
                GameData.drawOutlinedTextWithFont(canvas, items[idx], baseX - 6, rowY, 17, -1426063361, 9257772, self.data.gameCanvas.font);
            }
        }

        if (this.subPageOpen) {
            if (this.page == 0) {
                drawStatsPage(graphics);
            } else if (this.page == 1)
            {
                drawStatsPage(graphics);

                Graphics gfx = graphics;
                GameMenu panel = this;
                int panelTop = panel.screenHeight - panel.panelHeight;
                gfx.setColor(-1442840576);
                gfx.fillRect(0, panel.screenHeight - 50, panel.screenWidth, 60);
                gfx.setColor(-1442840576);
                gfx.fillRect(0, panelTop, panel.screenWidth, 50);

                gfx.setColor(-1428118227);
                gfx.fillRect(0, panelTop, panel.screenWidth, panel.borderThickness);
                gfx.fillRect(116, panelTop, panel.borderThickness, 50);

                int spare1 = 0;
                int labelY = panelTop - 3 - panel.data.gameCanvas.font.getHeight();
                int boxW = panel.data.gameCanvas.font.getHeight() + 5 << 1;

                if (panel.tab == 0)
                {
                    gfx.setColor(-1429435854);
                    gfx.fillRect(23, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);
                    gfx.setColor(-1428118227);
                    gfx.fillRect(23, labelY - 2, boxW, panel.borderThickness);
                    gfx.fillRect(23, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(23, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 23, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);
                    gfx.setColor(-1426063361);

                    gfx.setColor(-1431736542);
                    gfx.fillRect(13, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);
                    gfx.setColor(-1428118227);
                    gfx.fillRect(13, labelY - 2, boxW, panel.borderThickness);
                    gfx.fillRect(13, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(13, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 13, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);
                    gfx.setColor(-1426063361);

                    gfx.drawString("裝備", 25, labelY, 20);

                    gfx.setColor(-1434431215);
                    gfx.fillRect(3, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(3, labelY - 2, boxW, panel.borderThickness);

                    gfx.fillRect(3, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(3, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 3, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);
                    gfx.drawString("物品", 10, labelY, 20);
                }
                else if (panel.tab == 1)
                {
                    gfx.setColor(-1434431215);
                    gfx.fillRect(3, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(3, labelY - 2, boxW, panel.borderThickness);

                    gfx.fillRect(3, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(3, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 3, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);
                    gfx.drawString("物品", 15, labelY, 20);

                    int spare2 = 0;
                    gfx.setColor(-1429435854);
                    gfx.fillRect(23, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(23, labelY - 2, boxW, panel.borderThickness);

                    gfx.fillRect(23, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(23, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 23, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);

                    gfx.setColor(-1431736542);
                    gfx.fillRect(13, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(13, labelY - 2, boxW, panel.borderThickness);

                    gfx.fillRect(13, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(13, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 13, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);

                    gfx.drawString("裝備", 20, labelY, 20);
                } else if (panel.tab == 2)
                {
                    gfx.setColor(-1434431215);
                    gfx.fillRect(3, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(3, labelY - 2, boxW, panel.borderThickness);

                    gfx.fillRect(3, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(3, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 3, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);
                    gfx.drawString("物品", 15, labelY, 20);

                    int spare3 = 0;

                    gfx.setColor(-1431736542);
                    gfx.fillRect(13, labelY - 2, boxW, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(13, labelY - 2, boxW, panel.borderThickness);

                    gfx.fillRect(13, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(13, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW, panel.borderThickness);
                    gfx.fillRect(boxW + 13, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);
                    int boxW2 = panel.data.gameCanvas.font.stringWidth("故事物品") + 20;
                    gfx.setColor(-1429435854);
                    gfx.fillRect(23, labelY - 2, boxW2, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1428118227);
                    gfx.fillRect(23, labelY - 2, boxW2, panel.borderThickness);

                    gfx.fillRect(23, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.fillRect(23, labelY - 2 + panel.data.gameCanvas.font.getHeight() + 5, boxW2, panel.borderThickness);
                    gfx.fillRect(boxW2 + 23, labelY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                    gfx.setColor(-1426063361);

                    gfx.drawString("故事物品", 30, labelY, 20);
                }
                if ((panel.tab == 0) && (panel.data.itemCount != 0)) {
                    int spare4 = 0;
                    int startIdx;

                    // keep at most three rows visible around the cursor
                    if (!panel.scrollingUp) {
                        if (panel.data.itemCount < 3)
                            startIdx = 0;
                        else if (panel.cursor + 3 > panel.data.itemCount)
                            startIdx = panel.data.itemCount - 3;
                        else
                            startIdx = panel.cursor;
                    }
                    else if (panel.cursor - 2 <= 0)
                        startIdx = 0;
                    else {
                        startIdx = panel.cursor - 2;
                    }

                    int rowIdx = 0;
                    int spare5 = 0;
                    int endIdx;

                    if (startIdx + 3 > panel.data.itemCount)
                        endIdx = panel.data.itemCount;
                    else {
                        endIdx = startIdx + 3;
                    }

                    if ((panel.cursor != panel.data.itemCount - 1) && (panel.data.itemCount > 3))
                    {
                        DrawingUtils.drawArrow(gfx, 0, 70, panelTop + 7 + 3 * panel.data.gameCanvas.font.getHeight(), -1426063361);
                    }

                    if ((panel.cursor != 0) && (panel.data.itemCount > 3)) {
                        DrawingUtils.drawArrow(gfx, 1, 70, panelTop + 3, -1426063361);
                    }

                    for (int j = startIdx; j < endIdx; j++)
                    {
                        if (panel.cursor == j) {
                            DrawingUtils.fillRect(gfx, -1434431215, 0, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 114, panel.data.gameCanvas.font.getHeight() + 1);
                        }

                        gfx.setColor(-1426063361);
                        gfx.drawString(panel.data.itemNames[j][0], 3, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        gfx.drawString("   ", 70, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        gfx.drawString(new StringBuffer().append("").append(panel.data.itemData[j][0]).toString(), 90, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);

                        rowIdx++;
                    }
                    gfx.setColor(-1426063361);
                    int textW = panel.screenWidth - 120;
                    String[] wrapped = DrawingUtils.wrapText(panel.data.itemNames[panel.cursor][1], textW, panel.data.gameCanvas.font);
                    for (int li = 0; li < wrapped.length; li++) {
                        gfx.drawString(wrapped[li], 118, panelTop + 7 + li * panel.data.gameCanvas.font.getHeight(), 20);
                    }
                } else if ((panel.tab == 1) && (panel.data.equipCount != 0)) {
                    int spare6 = 0;
                    int startIdx;

                    if (!panel.scrollingUp) {
                        if (panel.data.equipCount < 3)
                            startIdx = 0;
                        else if (panel.cursor + 3 > panel.data.equipCount)
                            startIdx = panel.data.equipCount - 3;
                        else
                            startIdx = panel.cursor;
                    }
                    else if (panel.cursor - 2 <= 0)
                        startIdx = 0;
                    else {
                        startIdx = panel.cursor - 2;
                    }

                    int rowIdx = 0;
                    int spare7 = 0;
                    int endIdx;

                    if (startIdx + 3 > panel.data.equipCount)
                        endIdx = panel.data.equipCount;
                    else {
                        endIdx = startIdx + 3;
                    }

                    if ((panel.cursor != panel.data.equipCount - 1) && (panel.data.equipCount > 3))
                    {
                        DrawingUtils.drawArrow(gfx, 0, 70, panelTop + 7 + 3 * panel.data.gameCanvas.font.getHeight(), -1426063361);
                    }

                    if ((panel.cursor != 0) && (panel.data.equipCount > 3)) {
                        DrawingUtils.drawArrow(gfx, 1, 70, panelTop + 3, -1426063361);
                    }

                    for (int j = startIdx; j < endIdx; j++)
                    {
                        if (panel.cursor == j) {
                            DrawingUtils.fillRect(gfx, -1434431215, 0, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 114, panel.data.gameCanvas.font.getHeight() + 1);
                        }

                        gfx.setColor(-1426063361);
                        gfx.drawString(panel.data.equipNames[j][0], 3, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        gfx.drawString("   ", 70, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        // mark items currently equipped in one of the three slots
                        if ((panel.data.equipNames[j][0] == panel.data.equippedNames[0]) || (panel.data.equipNames[j][0] == panel.data.equippedNames[1])
                                || (panel.data.equipNames[j][0] == panel.data.equippedNames[2])) {
                            gfx.drawString("裝", 85, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        }

                        rowIdx++;
                    }
                    gfx.setColor(-1426063361);
                    int textW = panel.screenWidth - 120;
                    String[] wrapped = DrawingUtils.wrapText(panel.data.equipNames[panel.cursor][1], textW, panel.data.gameCanvas.font);
                    for (int li = 0; li < wrapped.length; li++) {
                        gfx.drawString(wrapped[li], 118, panelTop + 7 + li * panel.data.gameCanvas.font.getHeight(), 20);
                    }
                } else if ((panel.tab == 2) && (panel.data.storyItemCount != 0)) {
                    int spare8 = 0;
                    int startIdx;

                    if (!panel.scrollingUp) {
                        if (panel.data.storyItemCount < 3)
                            startIdx = 0;
                        else if (panel.cursor + 3 > panel.data.storyItemCount)
                            startIdx = panel.data.storyItemCount - 3;
                        else
                            startIdx = panel.cursor;
                    }
                    else if (panel.cursor - 2 <= 0)
                        startIdx = 0;
                    else {
                        startIdx = panel.cursor - 2;
                    }

                    int rowIdx = 0;
                    int spare9 = 0;
                    int endIdx;

                    if (startIdx + 3 > panel.data.storyItemCount)
                        endIdx = panel.data.storyItemCount;
                    else {
                        endIdx = startIdx + 3;
                    }

                    for (int j = startIdx; j < endIdx; j++)
                    {
                        if (panel.cursor == j) {
                            DrawingUtils.fillRect(gfx, -1434431215, 0, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 114, panel.data.gameCanvas.font.getHeight() + 1);
                        }

                        gfx.setColor(-1426063361);
                        gfx.drawString(panel.data.storyItemNames[j], 3, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        gfx.drawString("   ", 70, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);
                        gfx.drawString(new StringBuffer().append("").append(panel.data.storyItemCounts[j]).toString(), 90, panelTop + 7 + rowIdx * panel.data.gameCanvas.font.getHeight(), 20);

                        rowIdx++;
                    }
                }
            } else if (this.page == 2) {
                Graphics gfx = graphics;
                GameMenu panel = this;

                panel.data.gameCanvas.font.getHeight();
                int j = 0;
                int unitWidth = 0;
                panel.data.gameCanvas.font.stringWidth("武器：墜星玄鐵槍");

                int spare2 = 0;
                int rowGap = panel.data.gameCanvas.font.getHeight() + 3;
                int unusedI = 0;
                int boxH = 9 * panel.data.gameCanvas.font.getHeight();
                int boxTop = (panel.screenHeight >> 1) - (boxH >> 1);

                int boxX = panel.screenWidth / 2 - 77;
                DrawingUtils.drawShadowBox(gfx, boxX, boxTop, 155, boxH, 2);
                int infoX = boxX + 20;

                int y0 = boxTop + rowGap;
                int iconNameTop = y0 + 20;
                gfx.drawImage(panel.data.portrait, infoX - 30, iconNameTop - 60, 20);

                GameData.drawOutlinedText(gfx, new StringBuffer().append("").append(panel.player.stats[0]).append("級").toString(), infoX + 50, boxTop + rowGap - 8, 20, -1426063361, 9257772);

                int y1 = boxTop + rowGap;
                int y2 = y1 + rowGap + 10;
                gfx.drawImage(panel.data.firstSlotIcon, infoX, y2, 20);
                GameData.drawOutlinedText(gfx, new StringBuffer().append("").append(panel.data.equippedNames[0]).toString(), infoX + 25, y2, 20, -1426063361, 9257772);

                int y3 = y2 + rowGap + 10;
                gfx.drawImage(panel.data.secondSlotIcon, infoX, y3, 20);
                GameData.drawOutlinedText(gfx, new StringBuffer().append("").append(panel.data.equippedNames[1]).toString(), infoX + 25, y3, 20, -1426063361, 9257772);

                int y4 = y3 + rowGap + 10;
                gfx.drawImage(panel.data.thirdSlotIcon, infoX, y4, 20);
                GameData.drawOutlinedText(gfx, new StringBuffer().append("").append(panel.data.equippedNames[2]).toString(), infoX + 25, y4, 20, -1426063361, 9257772);
            }
            else if (this.page == 3) {
                drawSkillsPage(graphics); } else {
                if (this.page == 4) {
                    String msg = hint;
                    Graphics gfx = graphics;
                    GameMenu panel = this;

                    drawFrame(gfx, panel.screenWidth - panel.data.gameCanvas.font.stringWidth(msg) - 12 >> 1, panel.screenHeight - panel.data.gameCanvas.font.getHeight() - 10 >> 1, panel.screenWidth + panel.data.gameCanvas.font.stringWidth(msg) + 12 >> 1, panel.screenHeight + panel.lineHeight + 10 >> 1, true);

                    gfx.setColor(panel.titleColor);
                    GameData.drawOutlinedText(gfx, msg, panel.screenWidth >> 1, panel.screenHeight - panel.lineHeight >> 1, 17, -1426063361, 9257772);
                } else if (this.page == 5)
                {
                    musicPrompt.paint(graphics);
                } else
                    if (this.page == 7) {
                        Graphics gfx = graphics;
                        GameMenu panel = this;

                        if (panel.quitPromptShown) {
                            int textY = panel.screenHeight / 2;
                            int textWidth = GameData.measureText(panel.data.gameCanvas.font, " 離開遊戲？是／否 ");
                            int textX = panel.screenWidth / 2 - textWidth / 2;
                            gfx.setColor(-1442840576);
                            gfx.fillRect(textX - 2, textY - 2, textWidth, panel.data.gameCanvas.font.getHeight() + 5);

                            gfx.setColor(-1428118227);
                            gfx.fillRect(textX - 2, textY - 2, textWidth, panel.borderThickness);
                            gfx.fillRect(textX - 2, textY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);
                            gfx.fillRect(textX - 2, textY - 2 + panel.data.gameCanvas.font.getHeight() + 5, textWidth, panel.borderThickness);
                            gfx.fillRect(textX - 2 + textWidth, textY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

                            String quitText = " 離開遊戲？";

                            GameData.drawOutlinedTextWithFont(gfx, quitText, textX, textY, 20, -1426063361, 9257772, panel.data.gameCanvas.font);

                            int choiceX = textX + GameData.measureText(panel.data.gameCanvas.font, quitText);
                            if (panel.choiceYes) {
                                GameData.drawOutlinedTextWithFont(gfx, "是", choiceX, textY, 20, -1426128896, 9257772, panel.data.gameCanvas.font);
                                GameData.drawOutlinedTextWithFont(gfx, "／否", choiceX + panel.data.gameCanvas.font.stringWidth("是"), textY, 20, -1426063361, 9257772, panel.data.gameCanvas.font);
                            } else {
                                GameData.drawOutlinedTextWithFont(gfx, "是／", choiceX, textY, 20, -1426063361, 9257772, panel.data.gameCanvas.font);
                                GameData.drawOutlinedTextWithFont(gfx, "否", choiceX + panel.data.gameCanvas.font.stringWidth("是／"), textY, 20, -1426128896, 9257772, panel.data.gameCanvas.font);
                            }
                        }
                    }
            }
        }
        Graphics gfx = graphics;
        GameMenu panel = this;

        if (panel.usePromptShown) {
            int slotY = (panel.screenHeight - panel.panelHeight);

            int promptY = slotY - 3 - panel.data.gameCanvas.font.getHeight();

            int promptW = panel.data.gameCanvas.font.stringWidth("使用？是／否") + 10;
            int promptX = panel.screenWidth / 2 - 20;

            gfx.setColor(-1442840576);
            gfx.fillRect(promptX - 2, promptY - 2, promptW, panel.data.gameCanvas.font.getHeight() + 5);

            gfx.setColor(-1428118227);
            gfx.fillRect(promptX - 2, promptY - 2, promptW, panel.borderThickness);
            gfx.fillRect(promptX - 2, promptY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);
            gfx.fillRect(promptX - 2, promptY - 2 + panel.data.gameCanvas.font.getHeight() + 5, promptW, panel.borderThickness);
            gfx.fillRect(promptX - 2 + promptW, promptY - 2, panel.borderThickness, panel.data.gameCanvas.font.getHeight() + 5);

            gfx.setColor(-1426063361);
            GameData.drawOutlinedTextWithFont(gfx, "使用？", promptX, promptY, 20, -1426063361, 9257772, panel.data.gameCanvas.font);
            if (panel.choiceYes)
            {
                gfx.setColor(-1426128896);
                GameData.drawOutlinedTextWithFont(gfx, "是", promptX + panel.data.gameCanvas.font.stringWidth("使用？"), promptY, 20, -1426128896, 9257772, panel.data.gameCanvas.font);
                gfx.setColor(-1426063361);
                GameData.drawOutlinedTextWithFont(gfx, "／否", promptX + panel.data.gameCanvas.font.stringWidth("使用？是"), promptY, 20, -1426063361, 9257772, panel.data.gameCanvas.font);
            }
            else {
                gfx.setColor(-1426063361);
                GameData.drawOutlinedTextWithFont(gfx, "是／", promptX + panel.data.gameCanvas.font.stringWidth("使用？"), promptY, 20, -1426063361, 9257772, panel.data.gameCanvas.font);
                gfx.setColor(-1426128896);
                GameData.drawOutlinedTextWithFont(gfx, "否", promptX + panel.data.gameCanvas.font.stringWidth("使用？是／"), promptY, 20, -1426128896, 9257772, panel.data.gameCanvas.font);
            }
        }

        String gold = new StringBuffer().append(this.player.gold).append("兩").toString();

        GameData.drawOutlinedText(graphics, gold, this.screenWidth - this.data.gameCanvas.font.stringWidth(gold) - 10, 4, 20, -1426063361, 9257772);
    }

    private void drawSkillsPage(Graphics graphics) {
        this.data.gameCanvas.font.getHeight();
        int spare1 = 0;
        int unitWidth = 0;
        this.data.gameCanvas.font.stringWidth("武器：墜星玄鐵槍");
        int spare2 = 0;
        int rowHeight = this.data.gameCanvas.font.getHeight();
        int spare3 = 0;
        int boxH = 9 * this.data.gameCanvas.font.getHeight();
        int y = (this.screenHeight >> 1) - (boxH >> 1);

        int boxX = this.screenWidth / 2 - 77;
        DrawingUtils.drawShadowBox(graphics, boxX, y, 155, boxH, 2);

        boxX += 20;

        int row0 = y + rowHeight;

        GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.player.stats[0]).append("級").toString(), boxX + 50, row0 - 8, 20, -1426063361, 9257772);

        int yRow = y + rowHeight;
        yRow += 20;

        graphics.drawImage(this.data.portrait, boxX - 30, yRow - 60, 20);

        for (byte i = 0; i < this.player.skillCount; i = (byte)(i + 1)) {
            GameData.drawOutlinedText(graphics, new StringBuffer().append(this.player.skillNames[i][0]).append("　 ").append(this.player.skillData[i][1]).toString(), boxX + 8, yRow, 20, -1426063361, 9257772);

            yRow += rowHeight;
        }
    }

    private void drawStatsPage(Graphics graphics)
    {
        Object dummy = null;
        if (GameCanvas.isBadString15()) {
            return;
        }
        int boxH = 9 * this.data.gameCanvas.font.getHeight();
        int y = (this.screenHeight >> 1) - (boxH >> 1);

        Object dummy1 = null;
        String attackText = new StringBuffer().append("攻擊力：").append(this.player.stats[6]).toString();
        GameData.measureText(this.data.gameCanvas.font, attackText);
        int boxX = this.screenWidth / 2 - 77;
        int h = this.data.gameCanvas.font.getHeight();
        int itemH = 0;
        StringBuffer buffer = new StringBuffer();

        DrawingUtils.drawShadowBox(graphics, boxX, y, 155, boxH, 2);

        boxX += 10;

        int row0 = y + h;

        GameData.drawOutlinedText(graphics, new StringBuffer().append("").append(this.player.stats[0]).append("級").toString(), boxX + 50, row0 - 8, 20, -1426063361, 9257772);

        int row1 = y + h;
        row1 += 20;

        graphics.drawImage(this.data.portrait, boxX - 20, row1 - 60, 20);

        int textX = this.screenWidth / 2 - GameData.measureText(this.data.gameCanvas.font, attackText) / 2;

        int rowY = row1;
        if (this.page != 1) {
            GameData.drawOutlinedText(graphics, buffer.append("经验: ").append(this.player.stats[11]).toString(), textX, rowY, 20, -1426063361, 9257772);

            rowY += 8;
            rowY += h;
        }

        buffer.setLength(0);
        GameData.drawOutlinedText(graphics, buffer.append("生命: ").append(this.player.stats[2]).append('/').append(this.player.stats[1]).toString(), textX, rowY, 20, -1426063361, 9257772);

        rowY += h;

        buffer.setLength(0);
        GameData.drawOutlinedText(graphics, buffer.append("法力: ").append(this.player.stats[4]).append('/').append(this.player.stats[3]).toString(), textX, rowY, 20, -1426063361, 9257772);

        rowY += h;

        buffer.setLength(0);
        buffer.append("攻擊力：").append(this.player.stats[9]).toString();
        GameData.drawOutlinedText(graphics, buffer.toString(), textX, rowY, 20, -1426063361, 9257772);

        rowY += h;

        buffer.setLength(0);
        buffer.append("防禦力：").append(this.player.stats[10]).toString();
        GameData.drawOutlinedText(graphics, buffer.toString(), textX, rowY, 20, -1426063361, 9257772);
    }

    public final void setGameData(GameData data) {
        this.data = data;
    }
}
