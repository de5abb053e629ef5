/*
 * Shows a yes/no save question in a framed box centred on a fixed 240 by 290 area. show and hide
 * only toggle visibility. While the prompt is visible, keyPressed flips yesSelected on left/right
 * and sets confirmed on the confirm key; callers read both through isConfirmed and isYesSelected.
 * Confirming neither hides the prompt nor stops input, so the caller has to hide it and call reset
 * to clear the answer. setGameData must run before any visible paint.
 */
package app.screen;

import app.core.GameData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SavePrompt {
    private int borderSize = 1;
    private int width = 0;
    private int height = 0;
    /**
     * asking starts true and nothing in this class clears it, so input and drawing depend only on
     * visible.
     */
    private boolean asking = true;
    private boolean confirmed = false;
    private boolean yesSelected = false;
    private boolean visible;
    private GameData gameData;
    private int boxHeight;
    /**
     * Two text lines size the box: the question and the choice row.
     */
    private int lineCount = 2;

    public SavePrompt() {
    }

    public final void hide() {
        this.visible = false;
    }

    public final void show() {
        this.visible = true;
    }

    /**
     * Both arguments are ignored; until this runs, width and height stay 0 and paint positions the
     * box around the origin.
     */
    public final void setScreenSize(int screenWidth, int screenHeight) {
        this.width = 240;
        this.height = 290;
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isYesSelected() {
        return this.yesSelected;
    }

    public final void keyPressed(int keyCode) {
        if (this.visible) {
            if (this.asking) {
                // '5' key or FIRE confirms, '4'/'6' keys or LEFT/RIGHT toggle the answer
                if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                    // confirmed stays true across later presses until reset, and left/right still
                    // toggles the answer after confirming.
                    this.confirmed = true;
                }

                if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                    if (this.yesSelected) {
                        this.yesSelected = false;
                    } else {
                        this.yesSelected = true;
                    }
                }

            }
        }
    }

    public final void paint(Graphics graphics) {
        if (this.visible) {
            if (this.asking) {
                this.boxHeight = this.lineCount * (this.gameData.gameCanvas.font.getHeight() + 2);
                // Example with a 16-pixel font: boxHeight is 36 and the bottom-anchored y is 185,
                // replaced by the centred 127 because setScreenSize fixes width at 240.
                int y = this.height - this.boxHeight - 50 - 3 - this.gameData.gameCanvas.font.getHeight();
                int boxWidth = GameData.measureText(this.gameData.gameCanvas.font, "保存?");
                int x = this.width / 2 - boxWidth / 2;
                if (this.width == 240) {
                    y = this.height / 2 - this.boxHeight / 2;
                }

                // A background plus two one-pixel outlines, the second offset one pixel right and
                // down from the first, drawn the same way as the RestDialog frame.
                graphics.setColor(-1442840576);
                graphics.fillRect(x - 2, y - 2, boxWidth, this.boxHeight + 5);
                graphics.setColor(-1428118227);
                graphics.fillRect(x - 2, y - 2, boxWidth, this.borderSize);
                graphics.fillRect(x - 2, y - 2, this.borderSize, this.boxHeight + 5);
                graphics.fillRect(x - 2, y - 2 + this.boxHeight + 5, boxWidth, this.borderSize);
                graphics.fillRect(x - 2 + boxWidth, y - 2, this.borderSize, this.boxHeight + 5);
                graphics.setColor(-1434431215);
                graphics.fillRect(x - 1, y - 1, boxWidth - 1, this.borderSize);
                graphics.fillRect(x - 1, y - 1, this.borderSize, this.boxHeight + 5 - 1);
                graphics.fillRect(x - 1, y - 1 + this.boxHeight + 5, boxWidth - 1, this.borderSize);
                graphics.fillRect(x - 1 + boxWidth, y - 1, this.borderSize, this.boxHeight + 5 - 1);
                x += 2;
                graphics.setColor(-1426063361);
                GameData.drawOutlinedTextWithFont(graphics, "保存?", x, y, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.gameData.gameCanvas.font);
                int choiceY = y + this.gameData.gameCanvas.font.getHeight() + 3;
                // The choice row is centred on the full choice string's width; the chosen word
                // takes the second colour value and the other the first.
                int choiceX = this.width / 2 - GameData.measureText(this.gameData.gameCanvas.font, "是／否") / 2;
                if (this.yesSelected) {
                    GameData.drawOutlinedTextWithFont(graphics, "是", choiceX, choiceY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.gameData.gameCanvas.font);
                    GameData.drawOutlinedTextWithFont(graphics, "／否", choiceX + this.gameData.gameCanvas.font.stringWidth("是"), choiceY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.gameData.gameCanvas.font);
                } else {
                    GameData.drawOutlinedTextWithFont(graphics, "是／", choiceX, choiceY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.gameData.gameCanvas.font);
                    GameData.drawOutlinedTextWithFont(graphics, "否", choiceX + this.gameData.gameCanvas.font.stringWidth("是／"), choiceY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.gameData.gameCanvas.font);
                }
            }

        }
    }

    /**
     * Leaves visibility and asking untouched.
     */
    public final void reset() {
        this.confirmed = false;
        this.yesSelected = false;
    }

    public final void setGameData(GameData gameData) {
        this.gameData = gameData;
    }
}
