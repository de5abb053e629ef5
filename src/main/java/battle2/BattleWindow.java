/*
 * Runs the hero's battle command menu. handleKey turns key presses into command, list, yes/no and
 * target-selection state. update runs once per frame: it moves the cursor, blinks it, slides the
 * panels and returns the result code. The three paint methods draw the command sprite, the skill
 * or item panel with the stats box, the prompt, and the marker and label over the targeted enemy.
 * setup must run first so the sprites, hero and layout sizes exist, while setGameData and setUnits
 * supply the inventory and the three enemies. Once result leaves -1, input and painting stop until
 * reset clears it.
 */
package battle2;

import app.draw.DrawingUtils;

import app.core.GameData;

import engine.Dialog;
import game.GameCanvas;
import engine.HudText;
import engine.MapData;
import engine.SpriteSheet;

import battle.LevelScreen;
import battle.WukongHero;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleWindow {

    /**
     * Sheet handed to setup; the command and cursor dialogs load their frames from it.
     */
    private SpriteSheet spriteSheet;

    /**
     * Inventory and equipment tables that the item panel reads and that the yes/no prompt changes;
     * it must be set through setGameData before the item panel opens.
     */
    private GameData gameData;

    /**
     * Thickness in pixels of every panel, tab and prompt border drawn by paintMenu.
     */
    private int borderWidth;

    private DrawingUtils drawingUtils;

    /**
     * Targets 1, 2 and 3 of the target cursor. Only a unit whose getState is 0 can become the
     * target; a unit in state 1 is jumped over when the cursor moves.
     */
    private LevelScreen enemy1;

    private LevelScreen enemy2;

    private LevelScreen enemy3;

    /**
     * Direction of the last list move. Moving down puts the selection in the top visible row, and
     * moving up puts it in the bottom row.
     */
    private boolean scrollingUp;

    /**
     * Blinking marker that update places beside the highlighted command.
     */
    private Dialog cursor;

    /**
     * Command sprite, drawn at baseX, baseY and pushed left while closing is set.
     */
    private Dialog menuSprite;

    /**
     * True when the item panel shows the equipment list rather than consumables; the left key
     * toggles it.
     */
    private boolean equipTab;

    /**
     * Hero whose stats are shown and changed here: the pairs at indices 2/1 and 4/3, index 9,
     * index 10 and index 11.
     */
    private WukongHero hero;

    /**
     * Answer highlighted in the yes/no prompt; it is set to true each time the prompt opens.
     */
    private boolean confirmYes;

    /**
     * While true, every key goes to the yes/no prompt before any other mode.
     */
    private boolean confirming;

    /**
     * Mode flags: a confirm on the command diamond clears all of them and then sets at most one.
     */
    private boolean itemMenu;

    /**
     * While true, keys move or confirm the target cursor instead of the panel lists.
     */
    private boolean selectingTarget;

    /**
     * Set when a target is confirmed; update then shifts the command sprite left for up to 15
     * calls.
     */
    private boolean closing;

    private boolean skillMenu;

    private boolean attackMode;

    /**
     * When false, handleKey and the paint methods do nothing, and update only returns result.
     */
    private boolean active;

    /**
     * Copy of targetIndex, taken at the moment a target is confirmed; it is read through
     * getChosenTarget.
     */
    private int chosenTarget;

    // -1: hidden, 1: sliding in, 2: sliding out
    private int panelState;

    /**
     * Counts update calls from 0 to 6 to blink the cursor.
     */
    private int blinkCounter;

    /**
     * Extra value for the result: skillData[selection][6] for result 2, the item's list index for
     * result 3, and -1 otherwise.
     */
    public int actionParam;

    /**
     * Result codes: -1 none, 1 attack, 2 skill, 3 item, 4 from the down command, 5 after abort.
     */
    private int result;

    /**
     * Stats box x when hidden; 264 lies past the 240-wide drawing area.
     */
    private int panelHiddenX;

    /**
     * Per-call shift of the closing slide; it grows by one each call up to 15.
     */
    private int slideOffset;

    /**
     * How far the bottom panel is raised above y 290. It grows to menuTargetOffset while showing
     * and falls below -140 while hiding.
     */
    private int menuOffset;

    private int statsHeight;

    private int statsWidth;

    /**
     * Stats box x when shown: 240 - 130 = 110, so the box ends at the right edge.
     */
    private int panelShownX;

    private int statsX;

    /**
     * Divider and column x. paintMenu recomputes it from measured strings each time it runs, so 70
     * only matters before the first paint.
     */
    private int columnX = 70;

    /**
     * Row index into the skill, item or equipment list, depending on the open panel; switching
     * lists or confirming a command sets it back to 0.
     */
    private int selection;

    /**
     * Enemy under the target cursor, 1 to 3, or -1 when none is targeted.
     */
    private int targetIndex;

    /**
     * Highlighted command: 0 up (attack), 1 left (skill panel), 2 down (result 4), 3 right (item
     * panel).
     */
    private int menuChoice;

    /**
     * Final panel raise: three rows of font height plus 2.
     */
    private int menuTargetOffset;

    private int baseX;

    private int baseY;

    private HudText hudText;

    /**
     * Sets defaults so both panels start hidden off screen and no result is pending; anything that
     * needs the sheet or the font waits for setup.
     */
    public BattleWindow() {
        borderWidth = 2;
        confirming = false;
        confirmYes = false;
        scrollingUp = false;
        drawingUtils = new DrawingUtils();
        itemMenu = false;
        equipTab = false;
        panelState = -1;
        statsWidth = 130;
        panelHiddenX = 264;
        panelShownX = 240 - statsWidth;
        statsX = panelHiddenX;
        statsHeight = 0;
        skillMenu = false;
        selection = 0;
        menuOffset = 0;
        menuTargetOffset = 0;
        attackMode = false;
        actionParam = -1;
        result = -1;
        chosenTarget = -1;
        targetIndex = -1;
        selectingTarget = false;
        closing = false;
        slideOffset = 0;
        menuChoice = 0;
        menuSprite = null;
        cursor = null;
        blinkCounter = 0;
        menuSprite = new Dialog();
        cursor = new Dialog();
        hudText = new HudText();
        // Frame indices 6 to 15 are handed to the HUD text builder.
        int[] frames = {6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        hudText.build(spriteSheet, frames, 5, 9, null);
    }

    /**
     * 1 to 3 once a target has been confirmed, otherwise -1; reset restores -1.
     */
    public final int getChosenTarget() {
        return chosenTarget;
    }

    public final int getResult() {
        return result;
    }

    /**
     * Fills the interior from left+2 in black, then draws two nested one-pixel outlines, the outer
     * one at left+1 and the inner one a pixel inside it. For left 50, top 200, right 150 and
     * bottom 240, the outer ring covers x 51 to 150 and y 200 to 240.
     */
    private static void drawFrame(Graphics graphics, int left, int top, int right, int bottom, boolean filled) {
        graphics.setColor(0);
        graphics.fillRect(left + 2, top, right - left - 2, bottom - top);
        int x = left + 1;
        int width = right - x;
        int height = bottom - top;
        graphics.setColor(-1428118227);
        graphics.fillRect(x, top, width, 1);
        graphics.fillRect(x, top, 1, height);
        graphics.fillRect(x, top + height, width, 1);
        graphics.fillRect(x + width, top, 1, height);
        graphics.setColor(-1434431215);
        graphics.fillRect(x + 1, top + 1, width - 1, 1);
        graphics.fillRect(x + 1, top + 1, 1, height - 1);
        graphics.fillRect(x + 1, top + height - 1, width - 1, 1);
        graphics.fillRect(x + width - 1, top + 1, 1, height - 1);
    }

    public final void deactivate() {
        active = false;
    }

    /**
     * Shows "name  Lv" plus stats[0] in a bordered box 70 px above the unit's sprite. The box is
     * text width + 15 wide and centred on the sprite x, but the centre is clamped so the left edge
     * never goes below 0. For example, a width of 95 with the sprite at x 30 gives centre 47 and
     * left 0.
     */
    private void drawUnitLabel(Graphics graphics, LevelScreen unit) {
        String label = new StringBuffer().append(unit.name).append("  Lv").append(unit.stats[0]).toString();
        int width = GameCanvas.font.stringWidth(label) + 15;
        int centerX;
        if ((centerX = unit.sprite.getX()) < width / 2) {
            centerX = width / 2;
        }
        int left = centerX - width / 2;
        graphics.setColor(-1428118227);
        graphics.fillRect(left - 2, unit.sprite.getY() - 70 - 2, width + 4, GameCanvas.font.getHeight() + 10 + 4);
        graphics.setColor(-1442840576);
        graphics.fillRect(left, unit.sprite.getY() - 70, width, GameCanvas.font.getHeight() + 10);
        graphics.setColor(-1426063361);
        graphics.drawString(label, centerX, unit.sprite.getY() - 70 + 4, Graphics.TOP | Graphics.HCENTER);
    }

    public final void activate() {
        active = true;
    }

    /**
     * Must precede painting and key handling, because it loads the command and cursor dialogs and
     * derives the panel sizes from the font. It ends with reset, so each battle begins on the
     * command diamond.
     */
    public final void setup(SpriteSheet spriteSheet, int x, int y, MapData mapData, WukongHero hero) {
        this.hero = hero;
        this.spriteSheet = spriteSheet;
        baseX = x;
        baseY = y;
        menuSprite.load(this.spriteSheet, 0, 39, 39, mapData);
        menuSprite.reset();
        cursor.load(this.spriteSheet, 2, 11, 11, mapData);
        cursor.reset();
        // With a font height of 16: 3 * 18 = 54 px of panel raise, and 5 * 16 + 38 = 118 px of
        // stats box height.
        menuTargetOffset = 3 * (GameCanvas.font.getHeight() + 2);
        statsHeight = 5 * GameCanvas.font.getHeight() + 38;
        reset();
    }

    // keys: 53/8 confirm, 50/1 up, 56/6 down, 52/2 left, 54/5 right
    public final void handleKey(int key) {
        // Keys go to the first matching mode in this order: yes/no prompt, target selection, open
        // skill panel, open item panel, then the command diamond. Each direction accepts both the
        // numeric key code and the Canvas game-action constant.
        if (!active) {
            return;
        }
        if (result != -1) {
            return;
        }
        // Left or right flips the highlighted answer; other keys that are not confirm leave the
        // prompt open and do nothing.
        if (confirming) {
            if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE) {
                if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT || key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                    if (confirmYes) {
                        confirmYes = false;
                        return;
                    }
                    confirmYes = true;
                }
                return;
            }
            if (confirmYes) {
                // Before equipping, the kind in equipData[selection][1] picks whose bonus comes
                // off the hero: kind 3 uses slot 0, kind 4 slot 1, and kinds 5 to 7 slot 2; other
                // kinds remove nothing. loadStats(false) then runs after the new piece is
                // equipped.
                if (equipTab) {
                    if (gameData.equipData[selection][1] == 3) {
                        this.hero.removeBonus(gameData.equippedKinds[0], gameData.equippedBonus[0]);
                    } else if (gameData.equipData[selection][1] == 4) {
                        this.hero.removeBonus(gameData.equippedKinds[1], gameData.equippedBonus[1]);
                    } else if (gameData.equipData[selection][1] == 5 || gameData.equipData[selection][1] == 6
                            || gameData.equipData[selection][1] == 7) {
                        this.hero.removeBonus(gameData.equippedKinds[2], gameData.equippedBonus[2]);
                    }
                    gameData.equip(gameData.equipData[selection][1], gameData.equipData[selection][2],
                            gameData.equipNames[selection][0]);
                    this.hero.loadStats(false);
                } else {
                    // If removeItem changes itemCount, selection returns to 0 so it cannot point
                    // past the shortened list.
                    int countBefore = gameData.itemCount;
                    System.out.print(new StringBuffer().append(gameData.itemNames[selection][0]).append("\n").toString());
                    // Kind 1 raises stats[2] up to stats[1], and kind 2 raises stats[4] up to
                    // stats[3]. For example, 80 + 50 with a cap of 100 gives 100. Any other kind
                    // is only consumed.
                    if (gameData.itemData[selection][1] == 1) {
                        if (this.hero.stats[2] + gameData.itemData[selection][2] > this.hero.stats[1]) {
                            this.hero.stats[2] = this.hero.stats[1];
                        } else {
                            this.hero.stats[2] = this.hero.stats[2] + gameData.itemData[selection][2];
                        }
                    } else if (gameData.itemData[selection][1] == 2) {
                        if (this.hero.stats[4] + gameData.itemData[selection][2] > this.hero.stats[3]) {
                            this.hero.stats[4] = this.hero.stats[3];
                        } else {
                            this.hero.stats[4] = this.hero.stats[4] + gameData.itemData[selection][2];
                        }
                    }
                    gameData.removeItem(gameData.itemNames[selection][0]);
                    if (countBefore != gameData.itemCount) {
                        selection = 0;
                    }
                }
            }
            // The prompt closes after either answer; a "no" changes nothing else.
            confirming = false;
            return;
        }
        // Down steps 1 to 2 to 3 and up steps 3 to 2 to 1, landing only on units in state 0. A
        // middle unit in state 1 is jumped over, and any other state blocks the move. Left does
        // nothing here.
        if (selectingTarget) {
            if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE) {
                if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
                    if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                        if (targetIndex == 1) {
                            if (enemy2.getState() != 0) {
                                if (enemy2.getState() == 1 && enemy3.getState() == 0) {
                                    targetIndex = 3;
                                }
                                return;
                            }
                            targetIndex = 2;
                        } else if (targetIndex == 2 && enemy3.getState() == 0) {
                            targetIndex = 3;
                        }
                        return;
                    }
                    // Right cancels targeting and starts the panel slide-out. The mode flags stay
                    // set, but with panelState 2 the next keys reach the command diamond.
                    if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                        this.panelState = 2;
                        selectingTarget = false;
                        targetIndex = -1;
                    }
                } else {
                    if (targetIndex != 2) {
                        if (targetIndex == 3) {
                            if (enemy2.getState() == 0) {
                                targetIndex = 2;
                                return;
                            }
                            if (enemy2.getState() == 1 && enemy1.getState() == 0) {
                                targetIndex = 1;
                            }
                        }
                        return;
                    }
                    if (enemy1.getState() == 0) {
                        targetIndex = 1;
                    }
                }
                return;
            }
            // The skill cost skillData[selection][1] is taken from stats[4] here, when the target
            // is confirmed. Setting result freezes input and painting, and chosenTarget keeps the
            // target for the caller.
            if (attackMode) {
                result = 1;
            } else if (skillMenu) {
                result = 2;
                actionParam = this.hero.skillData[selection][6];
                this.hero.stats[4] = this.hero.stats[4] - this.hero.skillData[selection][1];
            } else if (itemMenu) {
                result = 3;
                actionParam = selection;
            }
            closing = true;
            chosenTarget = targetIndex;
            return;
        }
        // Applies only while panelState is 1, so once the panel starts sliding out, keys fall
        // through to the command diamond. A skill can be confirmed only when its cost is no more
        // than stats[4].
        if (this.panelState == 1 && skillMenu) {
            if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
                if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
                    if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
                        if ((key == Canvas.KEY_NUM5 || key == Canvas.FIRE) && this.hero.skillData[selection][1] <= this.hero.stats[4]) {
                            // Units are checked 3, then 2, then 1, with later matches overwriting,
                            // so the lowest-numbered unit in state 0 wins. For example, enemy1 in
                            // state 1 with the others in state 0 gives 2. If no unit qualifies,
                            // targetIndex keeps its previous value.
                            if (enemy3 != null && enemy3.getState() == 0) {
                                targetIndex = 3;
                            }
                            if (enemy2 != null && enemy2.getState() == 0) {
                                targetIndex = 2;
                            }
                            if (enemy1 != null && enemy1.getState() == 0) {
                                targetIndex = 1;
                            }
                            selectingTarget = true;
                        }
                        return;
                    }
                    this.panelState = 2;
                    return;
                }
                // Down stops at the last skill; the flag tells paintMenu which windowing rule to
                // use.
                if (selection != this.hero.skillCount - 1) {
                    this.scrollingUp = false;
                    selection++;
                }
                return;
            }
            if (selection != 0) {
                this.scrollingUp = true;
                selection--;
            }
            return;
        }
        // Up and down move within the active list, left switches lists and returns to row 0, and
        // right closes the panel. Confirm opens the prompt with "yes" preselected only when the
        // active list has entries.
        if (this.panelState == 1 && itemMenu) {
            if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
                if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
                    if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
                        if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                            this.panelState = 2;
                            return;
                        }
                        if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                            if (!equipTab) {
                                if (gameData.itemCount != 0) {
                                    confirming = true;
                                    confirmYes = true;
                                }
                                return;
                            }
                            if (gameData.equipCount != 0) {
                                confirming = true;
                                confirmYes = true;
                            }
                        }
                    } else {
                        selection = 0;
                        if (equipTab) {
                            equipTab = false;
                            return;
                        }
                        equipTab = true;
                    }
                } else {
                    if (!equipTab) {
                        if (selection != gameData.itemCount - 1) {
                            this.scrollingUp = false;
                            selection++;
                        }
                        return;
                    }
                    if (selection != gameData.equipCount - 1) {
                        this.scrollingUp = false;
                        selection++;
                    }
                }
                return;
            }
            if (selection != 0) {
                this.scrollingUp = true;
                selection--;
            }
            return;
        }
        // Confirm first clears every mode flag, the target and the selection, then acts on
        // menuChoice. Choice 0 targets directly without a panel, 1 opens the skill panel, 3 opens
        // the item panel, and 2 sets result 4 at once.
        if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
            skillMenu = false;
            itemMenu = false;
            attackMode = false;
            selectingTarget = false;
            this.panelState = -1;
            targetIndex = -1;
            this.scrollingUp = false;
            selection = 0;
            if (menuChoice == 0) {
                attackMode = true;
                selectingTarget = true;
                // Same lowest-numbered-unit rule as for skills.
                if (enemy3 != null && enemy3.getState() == 0) {
                    targetIndex = 3;
                }
                if (enemy2 != null && enemy2.getState() == 0) {
                    targetIndex = 2;
                }
                if (enemy1 != null && enemy1.getState() == 0) {
                    targetIndex = 1;
                }
                return;
            }
            if (menuChoice == 1) {
                this.panelState = 1;
                skillMenu = true;
                return;
            }
            if (menuChoice == 2) {
                this.panelState = 1;
                result = 4;
            } else if (menuChoice == 3) {
                this.panelState = 1;
                itemMenu = true;
                return;
            }
        }
        // Directions pick menuChoice to match the cursor spots set in update. Confirm keys match
        // none of these, so after choice 2 control simply returns here.
        if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
            if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
                if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
                    if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                        menuChoice = 2;
                    }
                    return;
                }
                menuChoice = 0;
                return;
            }
            menuChoice = 3;
            return;
        }
        menuChoice = 1;
    }

    /**
     * Draws the command sprite and cursor. While a panel is shown or sliding, it draws the bottom
     * list panel and the stats box. It draws the yes/no prompt last so it sits above the panel.
     * Positions use a fixed 240-wide, 320-high layout, with x 120 as the centre.
     */
    public final void paintMenu(Graphics graphics) {
        if (!active) {
            return;
        }
        if (result != -1) {
            return;
        }
        menuSprite.draw(graphics);
        cursor.draw(graphics);
        if (this.panelState != -1) {
            // With menuOffset 54, the 80-px panel starts at y 236 and ends at 316.
            int top = 290 - menuOffset;
            // Divider x comes from a measured sample string. The loops below overwrite columnX,
            // and each highlight bar uses whatever value is current when it is drawn.
            columnX = GameData.measureText(GameCanvas.font, "\u75be\u901f\u7a81\u523a 30 (\u5355) ");
            graphics.setColor(-1442840576);
            graphics.fillRect(0, top, 240, 80);
            graphics.setColor(-1428118227);
            graphics.fillRect(0, top, 240, borderWidth);
            graphics.fillRect(columnX, top, borderWidth, 80);
            // Scroll arrows appear only with more than three skills: the down arrow unless the
            // last row is selected, the up arrow unless the first is.
            if (skillMenu && hero.skillCount != 0) {
                if (selection != hero.skillCount - 1 && hero.skillCount > 3) {
                    DrawingUtils.drawArrow(graphics, 0, 70, top + 7 + 3 * GameCanvas.font.getHeight(), -1426063361);
                }
                if (selection != 0 && hero.skillCount > 3) {
                    DrawingUtils.drawArrow(graphics, 1, 70, top + 3, -1426063361);
                }
                // first visible row of the three-row list, as for the items
                int first = scrollingUp ? Math.max(selection - 2, 0) : Math.max(Math.min(selection, hero.skillCount - 3), 0);
                // With 6 skills and selection 4, moving down gives first = min(4, 3) = 3 and shows
                // rows 3 to 5; moving up gives 2 and shows rows 2 to 4.
                for (int row = first; row < hero.skillCount && row < first + 3; row++) {
                    if (selection == row) {
                        DrawingUtils.fillRect(graphics, -1434431215, 0, top + 7 + (selection - first) * GameCanvas.font.getHeight(), columnX,
                                GameCanvas.font.getHeight() + 1);
                    }
                    // Skills costing more than stats[4] are drawn in the second colour; handleKey
                    // also refuses to confirm them.
                    if (hero.skillData[row][1] <= hero.stats[4]) {
                        graphics.setColor(-1426063361);
                    } else {
                        graphics.setColor(-1438365056);
                    }
                    graphics.drawString(hero.skillNames[row][0], 3, top + 7 + (row - first) * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    // Cost and target columns start at the measured width of growing prefixes of
                    // one sample string, so they line up for every row.
                    columnX = GameData.measureText(GameCanvas.font, "\u75be\u901f\u7a81\u523a ");
                    graphics.drawString(new StringBuffer().append("").append(hero.skillData[row][1]).toString(), columnX,
                            top + 7 + (row - first) * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    columnX = GameData.measureText(GameCanvas.font, "\u75be\u901f\u7a81\u523a 30 ");
                    graphics.drawString(new StringBuffer().append("(").append(hero.skillNames[row][2]).append(")").toString(),
                            columnX, top + 7 + (row - first) * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                String[] lines;
                // The selected description wraps at the width of ten copies of one glyph. Its box
                // sits on y 320 and is lines * font height + 4 tall; for example, 2 lines at
                // height 16 give 36 px starting at y 284.
                int boxHeight = (lines = DrawingUtils.wrapText(hero.skillNames[selection][1], GameCanvas.font.stringWidth("\u89e3") * 10, GameCanvas.font)).length
                        * GameCanvas.font.getHeight() + 4;
                int boxTop = 320 - boxHeight;
                int lineWidth = GameData.measureText(GameCanvas.font, lines[0]);
                // Text is centred on the first line's width around x 120, and the frame reaches 10
                // px left and 20 px right of it.
                int textX = 120 - lineWidth / 2;
                int height = GameCanvas.font.getHeight();
                drawFrame(graphics, textX - 10, boxTop, textX + lineWidth + 20, boxTop + boxHeight, true);
                int textTop = boxTop + 1;
                graphics.setColor(-1426063361);
                for (int line = 0; line < lines.length; line++) {
                    graphics.drawString(lines[line], textX, textTop + line * height, Graphics.TOP | Graphics.LEFT);
                }
            } else if (itemMenu) {
                // tabY sits just above the panel. tabWidth is (h + 5) * 2 because + binds before
                // <<; font height 16 gives 42. The two tabs overlap at x 3 and x 13, and the
                // active one is drawn second so it covers the other.
                int tabY = top - 3 - GameCanvas.font.getHeight();
                int tabWidth = GameCanvas.font.getHeight() + 5 << 1;
                if (!equipTab) {
                    graphics.setColor(-1431736542);
                    graphics.fillRect(13, tabY - 2, tabWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1428118227);
                    graphics.fillRect(13, tabY - 2, tabWidth, borderWidth);
                    graphics.fillRect(13, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.fillRect(13, tabY - 2 + GameCanvas.font.getHeight() + 5, tabWidth, borderWidth);
                    graphics.fillRect(tabWidth + 13, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1426063361);
                    graphics.drawString("\u88dd\u5099", 25, tabY, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(-1434431215);
                    graphics.fillRect(3, tabY - 2, tabWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1428118227);
                    graphics.fillRect(3, tabY - 2, tabWidth, borderWidth);
                    graphics.fillRect(3, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.fillRect(3, tabY - 2 + GameCanvas.font.getHeight() + 5, tabWidth, borderWidth);
                    graphics.fillRect(tabWidth + 3, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1426063361);
                    graphics.drawString("\u7269\u54c1", 10, tabY, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setColor(-1434431215);
                    graphics.fillRect(3, tabY - 2, tabWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1428118227);
                    graphics.fillRect(3, tabY - 2, tabWidth, borderWidth);
                    graphics.fillRect(3, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.fillRect(3, tabY - 2 + GameCanvas.font.getHeight() + 5, tabWidth, borderWidth);
                    graphics.fillRect(tabWidth + 3, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1426063361);
                    graphics.drawString("\u7269\u54c1", 15, tabY, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(-1431736542);
                    graphics.fillRect(13, tabY - 2, tabWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1428118227);
                    graphics.fillRect(13, tabY - 2, tabWidth, borderWidth);
                    graphics.fillRect(13, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.fillRect(13, tabY - 2 + GameCanvas.font.getHeight() + 5, tabWidth, borderWidth);
                    graphics.fillRect(tabWidth + 13, tabY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
                    graphics.setColor(-1426063361);
                    graphics.drawString("\u88dd\u5099", 20, tabY, Graphics.TOP | Graphics.LEFT);
                }
                // A list shorter than three starts at row 0, a downward move clamps the start to
                // count - 3, and an upward move keeps the selection in the bottom row. end =
                // min(first + 3, count); for example, 5 items with selection 4 moving down gives
                // first 2 and end 5.
                if (!equipTab && gameData.itemCount != 0) {
                    // first visible row of the three-row list
                    int first;
                    if (!scrollingUp) {
                        if (gameData.itemCount < 3) {
                            first = 0;
                        } else if (selection + 3 > gameData.itemCount) {
                            first = gameData.itemCount - 3;
                        } else {
                            first = selection;
                        }
                    } else if (selection - 2 <= 0) {
                        first = 0;
                    } else {
                        first = selection - 2;
                    }
                    int row = 0;
                    int end;
                    if (first + 3 > gameData.itemCount) {
                        end = gameData.itemCount;
                    } else {
                        end = first + 3;
                    }
                    if (selection != gameData.itemCount - 1 && gameData.itemCount > 3) {
                        DrawingUtils.drawArrow(graphics, 0, 70, top + 7 + 3 * GameCanvas.font.getHeight(), -1426063361);
                    }
                    if (selection != 0 && gameData.itemCount > 3) {
                        DrawingUtils.drawArrow(graphics, 1, 70, top + 3, -1426063361);
                    }
                    // index walks the list while row counts the visible slots used for the y
                    // position.
                    for (int index = first; index < end; index++) {
                        if (selection == index) {
                            DrawingUtils.fillRect(graphics, -1434431215, 0, top + 7 + row * GameCanvas.font.getHeight(), columnX,
                                    GameCanvas.font.getHeight() + 1);
                        }
                        graphics.setColor(-1426063361);
                        graphics.drawString(gameData.itemNames[index][0], 3, top + 7 + row * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        // Second column shows itemData[index][0] for each item.
                        columnX = GameData.measureText(GameCanvas.font, "\u75be\u901f\u7a81\u523a   ");
                        graphics.drawString(new StringBuffer().append("").append(gameData.itemData[index][0]).toString(), columnX,
                                top + 7 + row * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        row++;
                    }
                    String[] lines;
                    int boxHeight = (lines = DrawingUtils.wrapText(gameData.itemNames[selection][1], GameCanvas.font.stringWidth("\u89e3") * 10, GameCanvas.font)).length
                            * GameCanvas.font.getHeight() + 4;
                    int boxTop = 320 - boxHeight;
                    int lineWidth = GameData.measureText(GameCanvas.font, lines[0]);
                    int textX = 120 - lineWidth / 2;
                    int height = GameCanvas.font.getHeight();
                    drawFrame(graphics, textX - 10, boxTop, textX + lineWidth + 20, boxTop + boxHeight, true);
                    int textTop = boxTop + 1;
                    graphics.setColor(-1426063361);
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], textX, textTop + line * height, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (equipTab && gameData.equipCount != 0) {
                    // Same three-row windowing as the item list, counted against equipCount.
                    int first;
                    if (!scrollingUp) {
                        if (gameData.equipCount < 3) {
                            first = 0;
                        } else if (selection + 3 > gameData.equipCount) {
                            first = gameData.equipCount - 3;
                        } else {
                            first = selection;
                        }
                    } else if (selection - 2 <= 0) {
                        first = 0;
                    } else {
                        first = selection - 2;
                    }
                    int row = 0;
                    int end;
                    if (first + 3 > gameData.equipCount) {
                        end = gameData.equipCount;
                    } else {
                        end = first + 3;
                    }
                    if (selection != gameData.equipCount - 1 && gameData.equipCount > 3) {
                        DrawingUtils.drawArrow(graphics, 0, 70, top + 7 + 3 * GameCanvas.font.getHeight(), -1426063361);
                    }
                    if (selection != 0 && gameData.equipCount > 3) {
                        DrawingUtils.drawArrow(graphics, 1, 70, top + 3, -1426063361);
                    }
                    for (int index = first; index < end; index++) {
                        if (selection == index) {
                            DrawingUtils.fillRect(graphics, -1434431215, 0, top + 7 + row * GameCanvas.font.getHeight(), columnX,
                                    GameCanvas.font.getHeight() + 1);
                        }
                        graphics.setColor(-1426063361);
                        graphics.drawString(gameData.equipNames[index][0], 3, top + 7 + row * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        columnX = GameData.measureText(GameCanvas.font, "\u75be\u901f\u7a81\u523a   ");
                        // Marks an entry when its name is the same String reference as one of the
                        // three equippedNames; == compares references, not text.
                        if (gameData.equipNames[index][0] == gameData.equippedNames[0] || gameData.equipNames[index][0] == gameData.equippedNames[1]
                                || gameData.equipNames[index][0] == gameData.equippedNames[2]) {
                            graphics.drawString("\u88dd\u5099\u4e2d", columnX, top + 7 + row * GameCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        row++;
                    }
                    String[] lines;
                    int boxHeight = (lines = DrawingUtils.wrapText(gameData.equipNames[selection][1], GameCanvas.font.stringWidth("\u89e3") * 10, GameCanvas.font)).length
                            * GameCanvas.font.getHeight() + 4;
                    int boxTop = 320 - boxHeight;
                    int lineWidth = GameData.measureText(GameCanvas.font, lines[0]);
                    int textX = 120 - lineWidth / 2;
                    int height = GameCanvas.font.getHeight();
                    drawFrame(graphics, textX - 10, boxTop, textX + lineWidth + 20, boxTop + boxHeight, true);
                    int textTop = boxTop + 1;
                    graphics.setColor(-1426063361);
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], textX, textTop + line * height, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // The stats box slides between x 264 and 110 and starts at y 9. Its right border lies
            // 4 px inside the right edge, and values are right-aligned 10 px inside it.
            graphics.setColor(-1442840576);
            graphics.fillRect(statsX, 9, statsWidth, statsHeight);
            graphics.setColor(-1428118227);
            graphics.fillRect(statsX, 9, statsWidth, borderWidth);
            graphics.fillRect(statsX, statsHeight + 9, statsWidth, borderWidth);
            graphics.fillRect(statsX, 9, borderWidth, statsHeight);
            graphics.fillRect(statsX + statsWidth - 4, 9, borderWidth, statsHeight);
            int right = statsX + statsWidth - 10;
            graphics.setColor(-1426063361);
            graphics.drawString("\u8d99\u96f2", statsX + 5, 15, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u751f\u547d", statsX + 5, 45, Graphics.TOP | Graphics.LEFT);
            // Rows go down one font height at a time from y 45: stats[2]/stats[1],
            // stats[4]/stats[3], stats[9], stats[10], stats[11].
            String hp = new StringBuffer().append(hero.stats[2]).append("/").append(hero.stats[1]).toString();
            graphics.drawString(hp, right - GameCanvas.font.stringWidth(hp), 45, Graphics.TOP | Graphics.LEFT);
            int rowY = 45 + GameCanvas.font.getHeight();
            graphics.drawString("\u6cd5\u529b", statsX + 5, rowY, Graphics.TOP | Graphics.LEFT);
            String mp = new StringBuffer().append(hero.stats[4]).append("/").append(hero.stats[3]).toString();
            graphics.drawString(mp, right - GameCanvas.font.stringWidth(mp), rowY, Graphics.TOP | Graphics.LEFT);
            rowY = rowY + GameCanvas.font.getHeight();
            graphics.drawString("\u653b\u64ca\u529b", statsX + 5, rowY, Graphics.TOP | Graphics.LEFT);
            String attack = new StringBuffer().append("").append(hero.stats[9]).toString();
            graphics.drawString(attack, right - GameCanvas.font.stringWidth(attack), rowY, Graphics.TOP | Graphics.LEFT);
            rowY = rowY + GameCanvas.font.getHeight();
            graphics.drawString("\u9632\u79a6\u529b", statsX + 5, rowY, Graphics.TOP | Graphics.LEFT);
            String defense = new StringBuffer().append("").append(hero.stats[10]).toString();
            graphics.drawString(defense, right - GameCanvas.font.stringWidth(defense), rowY, Graphics.TOP | Graphics.LEFT);
            rowY = rowY + GameCanvas.font.getHeight();
            graphics.drawString("\u7d93\u9a57\u503c", statsX + 5, rowY, Graphics.TOP | Graphics.LEFT);
            String experience = new StringBuffer().append("").append(hero.stats[11]).toString();
            graphics.drawString(experience, right - GameCanvas.font.stringWidth(experience), rowY, Graphics.TOP | Graphics.LEFT);
        }
        if (confirming) {
            // The prompt sits just above the bottom panel at x 98 and is as wide as its full
            // sample text + 10; the highlighted answer uses the second colour.
            int textY = 290 - menuOffset - 3 - GameCanvas.font.getHeight();
            int boxWidth = GameCanvas.font.stringWidth("\u4f7f\u7528\uff1f\u662f\uff0f\u5426") + 10;
            graphics.setColor(-1442840576);
            graphics.fillRect(98, textY - 2, boxWidth, GameCanvas.font.getHeight() + 5);
            graphics.setColor(-1428118227);
            graphics.fillRect(98, textY - 2, boxWidth, borderWidth);
            graphics.fillRect(98, textY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
            graphics.fillRect(98, textY - 2 + GameCanvas.font.getHeight() + 5, boxWidth, borderWidth);
            graphics.fillRect(boxWidth + 98, textY - 2, borderWidth, GameCanvas.font.getHeight() + 5);
            graphics.setColor(-1426063361);
            graphics.drawString("\u4f7f\u7528\uff1f", 105, textY, Graphics.TOP | Graphics.LEFT);
            if (confirmYes) {
                graphics.setColor(-1426128896);
                graphics.drawString("\u662f", 100 + GameCanvas.font.stringWidth("\u4f7f\u7528\uff1f") + 5, textY, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(-1426063361);
                graphics.drawString("\uff0f\u5426", 100 + GameCanvas.font.stringWidth("\u4f7f\u7528\uff1f\u662f") + 5, textY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            graphics.setColor(-1426063361);
            graphics.drawString("\u662f\uff0f", 100 + GameCanvas.font.stringWidth("\u4f7f\u7528\uff1f") + 5, textY, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(-1426128896);
            graphics.drawString("\u5426", 100 + GameCanvas.font.stringWidth("\u4f7f\u7528\uff1f\u662f\uff0f") + 5, textY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the name and level box over the targeted enemy only; targetIndex -1 draws nothing.
     */
    public final void paintUnitLabels(Graphics graphics) {
        if (!active) {
            return;
        }
        if (result != -1) {
            return;
        }
        if (targetIndex == 1) {
            drawUnitLabel(graphics, enemy1);
        }
        if (targetIndex == 2) {
            drawUnitLabel(graphics, enemy2);
        }
        if (targetIndex == 3) {
            drawUnitLabel(graphics, enemy3);
        }
    }

    /**
     * The hatch marker is placed 18 px left of and 12 px above the targeted enemy sprite's
     * position.
     */
    public final void paintTargetMarkers(Graphics graphics) {
        if (!active) {
            return;
        }
        if (result != -1) {
            return;
        }
        if (targetIndex == 1) {
            DrawingUtils.drawHatch(graphics, enemy1.sprite.getX() - 18, enemy1.sprite.getY() - 12, -1426128800);
        }
        if (targetIndex == 2) {
            DrawingUtils.drawHatch(graphics, enemy2.sprite.getX() - 18, enemy2.sprite.getY() - 12, -1426128800);
        }
        if (targetIndex == 3) {
            DrawingUtils.drawHatch(graphics, enemy3.sprite.getX() - 18, enemy3.sprite.getY() - 12, -1426128800);
        }
    }

    /**
     * Returns to the command diamond with choice 0 and no result, and moves the command sprite
     * back to its base after a closing slide. skillMenu, itemMenu, equipTab, menuOffset and statsX
     * keep their values. panelState -1 stops the panels being drawn, and the next opening slides
     * them from wherever they stopped.
     */
    public final void reset() {
        menuSprite.sprite.setPosition(baseX, baseY);
        selectingTarget = false;
        closing = false;
        attackMode = false;
        scrollingUp = false;
        confirmYes = false;
        confirming = false;
        blinkCounter = 0;
        menuChoice = 0;
        targetIndex = -1;
        slideOffset = 0;
        result = -1;
        chosenTarget = -1;
        actionParam = -1;
        panelState = -1;
        selection = 0;
    }

    /**
     * Supplies targets 1 to 3. Only the first-target search checks for null; moving the cursor and
     * painting call these units directly.
     */
    public final void setUnits(LevelScreen enemy1, LevelScreen enemy2, LevelScreen enemy3) {
        this.enemy1 = enemy1;
        this.enemy2 = enemy2;
        this.enemy3 = enemy3;
    }

    public final void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    /**
     * Each call places the cursor, blinks it, runs the closing slide, and steps the panels in or
     * out by 15 px, then returns result.
     */
    public final int update() {
        if (!active) {
            return result;
        }
        if (result != -1) {
            return result;
        }
        // place the cursor next to the chosen command
        if (menuChoice == 0) {
            cursor.sprite.setPosition(baseX, baseY - 25);
        } else if (menuChoice == 1) {
            cursor.sprite.setPosition(baseX - 12, baseY - 14);
        } else if (menuChoice == 3) {
            cursor.sprite.setPosition(baseX + 12, baseY - 14);
        } else if (menuChoice == 2) {
            cursor.sprite.setPosition(baseX, baseY - 2);
        }
        // The cursor hides when the counter reaches 3 and reappears when it reaches 6, where the
        // counter also resets, so it is visible for three calls and hidden for three.
        if (blinkCounter == 3) {
            cursor.hide();
        } else if (blinkCounter == 6) {
            blinkCounter = 0;
            cursor.show();
        }
        blinkCounter++;
        // Each call adds 1 to slideOffset and shifts the command sprite left by it, so over 15
        // calls it moves 1 + 2 + ... + 15 = 120 px. The cursor is repositioned above each call, so
        // only the current offset applies to it.
        if (closing) {
            slideOffset++;
            menuSprite.sprite.setX(menuSprite.sprite.getX() - slideOffset);
            cursor.sprite.setX(cursor.sprite.getX() - slideOffset);
            if (slideOffset == 15) {
                closing = false;
            }
        }
        // Slide-in is clamped. statsX goes 264 to 114 in ten calls and clamps to 110 on the
        // eleventh; menuOffset stops exactly at menuTargetOffset.
        if (panelState == 1) {
            if (menuOffset < menuTargetOffset) {
                menuOffset += 15;
                if (menuOffset > menuTargetOffset) {
                    menuOffset = menuTargetOffset;
                }
            }
            if (statsX > panelShownX) {
                statsX -= 15;
                if (statsX < panelShownX) {
                    statsX = panelShownX;
                }
            }
        } else if (panelState == 2) {
            // Slide-out steps are not clamped, and panelState returns to -1 only on a call where
            // both have stopped. From 54, menuOffset needs 13 steps to reach -141, and statsX
            // passes 264 after 11 steps, so the panels vanish on the 14th call.
            int finished = 0;
            if (menuOffset > -140) {
                menuOffset -= 15;
            } else {
                finished++;
            }
            if (statsX < panelHiddenX) {
                statsX += 15;
            } else {
                finished++;
            }
            if (finished == 2) {
                panelState = -1;
            }
        }
        return result;
    }

    /**
     * Result 5 stops input and painting just like a chosen action, and only reset clears it.
     */
    public final void abort() {
        result = 5;
    }
}
