/*
 * Shows a yes/no question about turning music on, centred on a fixed 240 by 290 area. show and
 * init make the prompt visible and asking. While it is asking, keyPressed flips musicOn on
 * left/right. On confirm it starts or disables the shared music player, ends asking and sets
 * answered, which callers read through isAnswered. setGameData must run before a confirm or any
 * visible paint, since both dereference gameData.
 */
package app.screen;

import app.core.GameData;
import app.draw.DrawingUtils;
import engine.Dialog;
import engine.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MusicPrompt {
    private Dialog sprite = null;
    private int width;
    private int height;
    private int border = 2;
    private boolean asking = false;
    /**
     * Starts as no; reset returns it to no, and init leaves it unchanged.
     */
    private boolean musicOn = false;
    private boolean answered = false;
    private boolean visible;
    private GameData gameData;

    public MusicPrompt() {
        this.answered = false;
        this.sprite = new Dialog();
    }

    public final void hide() {
        this.visible = false;
    }

    public final void show() {
        this.visible = true;
        this.asking = true;
    }

    /**
     * Screen size and option are ignored; animate decides whether the dialog sprite starts or
     * stops animating.
     */
    public final void init(SpriteSheet sheet, int screenWidth, int screenHeight, int option, boolean animate) {
        this.width = 240;
        this.height = 290;
        this.answered = false;
        this.show();
        this.asking = true;
        this.sprite.load(sheet, 12, 30, 42, null);
        this.sprite.reset();
        this.sprite.sprite.setPosition(this.width / 2, this.height / 2);
        if (animate) {
            this.sprite.startAnimation();
        } else {
            this.sprite.stopAnimation();
        }

    }

    public final boolean isAnswered() {
        return this.answered;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns true only for the confirming key; while hidden or already answered, every key
     * returns false.
     */
    public final boolean keyPressed(int keyCode) {
        if (!this.visible) {
            return false;
        } else if (this.asking) {
            // '5' key or FIRE confirms, '4'/'6' keys or LEFT/RIGHT toggle the answer
            if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                if (this.musicOn) {
                    this.gameData.musicPlayer.play();
                } else {
                    this.gameData.musicPlayer.disable();
                }

                // Clearing asking makes later keys return false and stops paint from drawing until
                // show runs again.
                this.asking = false;
                this.answered = true;
                return true;
            } else if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                if (this.musicOn) {
                    this.musicOn = false;
                } else {
                    this.musicOn = true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.visible) {
            if (this.asking) {
                // Text is vertically centred: with a 16-pixel font, y is 145 - 8 = 137, and the
                // text starts 2 pixels lower at the border.
                int y = this.height / 2 - this.gameData.gameCanvas.font.getHeight() / 2;
                // The box is 10 pixels wider than the measured full prompt string, and x centres
                // that wider box.
                int boxWidth = GameData.measureText(this.gameData.gameCanvas.font, "音樂開啟？開／關") + 10;
                int x = this.width / 2 - boxWidth / 2;
                // The dialog sprite is drawn when its image is ready; otherwise a shadow box one
                // font height plus 5 tall is drawn.
                if (this.sprite.isReady()) {
                    this.sprite.draw(graphics);
                } else {
                    DrawingUtils.drawShadowBox(graphics, x, y, boxWidth, this.gameData.gameCanvas.font.getHeight() + 5, this.border);
                }

                int textY = y + this.border;
                int textX = this.width / 2 - GameData.measureText(this.gameData.gameCanvas.font, "音樂開啟？開／關") / 2;
                String question = "音樂開啟？";
                GameData.drawOutlinedTextWithFont(graphics, question, textX, textY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.gameData.gameCanvas.font);
                int choiceX = textX + GameData.measureText(this.gameData.gameCanvas.font, question);
                // The chosen answer is drawn with the second colour value and the other answer
                // with the first; the second piece is offset by the font width of the first piece.
                if (this.musicOn) {
                    GameData.drawOutlinedTextWithFont(graphics, "是", choiceX, textY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.gameData.gameCanvas.font);
                    GameData.drawOutlinedTextWithFont(graphics, "／否", choiceX + this.gameData.gameCanvas.font.stringWidth("是"), textY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.gameData.gameCanvas.font);
                } else {
                    GameData.drawOutlinedTextWithFont(graphics, "是／", choiceX, textY, Graphics.TOP | Graphics.LEFT, -1426063361, 9257772, this.gameData.gameCanvas.font);
                    GameData.drawOutlinedTextWithFont(graphics, "否", choiceX + this.gameData.gameCanvas.font.stringWidth("是／"), textY, Graphics.TOP | Graphics.LEFT, -1426128896, 9257772, this.gameData.gameCanvas.font);
                }
            }

        }
    }

    /**
     * Unlike init, reset does not make the prompt visible or asking.
     */
    public final void reset() {
        this.answered = false;
        this.asking = false;
        this.musicOn = false;
    }

    public final void setGameData(GameData gameData) {
        this.gameData = gameData;
    }
}
