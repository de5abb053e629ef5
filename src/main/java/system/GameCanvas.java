/*
 * Runs the program's main loop on a full-screen canvas. start shows the canvas, reads frame rates
 * from /game.ini, builds a ScreenController around a new GameData, and starts a thread that
 * updates and repaints the current screen at the chosen rate. Key events are turned into game
 * actions and passed to the controller. Each paint clears the screen, lets the controller draw,
 * then lays full-screen fade and flash fills on top. When the controller reports it is finished,
 * the loop ends and the MIDlet is destroyed.
 */
package system;

import app.core.GameData;
import app.draw.ConfigReader;

import com.kimjunco.j2me.ConvKeyCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends ConvKeyCanvas implements Runnable {
    private MIDlet midlet;
    private Display display;
    /**
     * pai_m clears this while it paints, and run only updates and repaints while it is true, so no
     * update starts during a paint.
     */
    private boolean drawing;
    private boolean waiting;
    private int running;
    private int frameMode;
    private int gameFps;
    private int battleFps;
    /**
     * A forwarded key press raises this from 0 to 1. run then adds one each frame and resets it
     * past repeatThreshold, so with 15 it is back at 0 after 15 frames.
     */
    private int repeatCounter;
    private int repeatThreshold;
    private int lastKey;
    private int whiteFlashFrames = -1;  // >0 = render white, decrement each frame
    private int blackFlashFrames = -1;  // >0 = render black, decrement each frame
    public LoadingCanvas loadingCanvas;
    private ScreenController screens;
    private GameData gameData;
    public final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public GameCanvas(MIDlet parentMidlet) {
        frameMode = 0;
        gameFps = 0;
        battleFps = 0;
        midlet = null;
        display = null;
        running = 0;
        repeatThreshold = 15;
        lastKey = 0;
        repeatCounter = 0;
        waiting = false;
        gameData = new GameData();
        super.setTitle("");
        super.setFullScreenMode(true);
        this.midlet = parentMidlet;
        this.display = Display.getDisplay(this.midlet);
        this.running = 0;
        this.whiteFlashFrames = -1;
        this.blackFlashFrames = -1;
    }

    public final void setWhiteFlash(int frames) {
        this.whiteFlashFrames = frames;
    }

    public final void setFrameMode(int mode) {
        this.frameMode = mode;
    }

    public final void clearWaiting(boolean state) {
        this.waiting = false;
    }

    public final void start(LoadingCanvas loadingScreen) {
        this.loadingCanvas = loadingScreen;
        this.show();
        super.setFullScreenMode(true);
        ConfigReader configReader = new ConfigReader();
        try {
            // Both values come from the FPS section and are divided into 1000 in run. Example:
            // Game_Fps 20 gives a 50 ms sleep per frame.
            this.gameFps = Integer.parseInt(configReader.findValue("/game.ini", "FPS", "Game_Fps"));
            this.battleFps = Integer.parseInt(configReader.findValue("/game.ini", "FPS", "Battle_Fps"));
        } catch (IOException iOException) {
            // empty catch block
        }
        this.frameMode = 0;
        // This must happen before the controller is built, because its music-prompt step reads
        // gameData.gameCanvas.font.
        this.gameData.gameCanvas = this;
        this.screens = new ScreenController(loadingScreen, this.gameData);
        if (false == this.screens.initialize()) {
            return;
        }
        // The loop thread starts only after initialize returns true, and run keeps looping while
        // running is 1.
        this.running = 1;
        Thread gameThread = new Thread(this);
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();
        this.drawing = true;
    }

    public final void show() {
        this.display.setCurrent(this);
        super.setFullScreenMode(true);
    }

    public final void keyPress_m(int inputKey) {
        int gameKey = inputKey;
        // Negative key codes are mapped to game actions, except -7, which is passed on unchanged.
        if (inputKey < 0) {
            gameKey = this.getGameAction(inputKey);
        }
        if (inputKey == -7) {
            gameKey = inputKey;
        }
        // A key equal to the last one is not forwarded, so a held key arrives once. keyReleas_m
        // resets lastKey to 0, which lets the next press of the same key through.
        if (gameKey != this.lastKey) {
            this.screens.onKeyPressed(gameKey);
            ++this.repeatCounter;
        }
        this.lastKey = gameKey;
    }

    public final void keyReleas_m(int keyCode) {
        int gameKey = keyCode;
        if (keyCode < 0) {
            gameKey = this.getGameAction(keyCode);
        }
        this.screens.onKeyReleased(gameKey);
        this.lastKey = 0;
    }

    public final void pai_m(Graphics graphics) {
        // Nothing is drawn until start has created the controller.
        if (this.screens == null) {
            return;
        }
        this.drawing = false;

        if (0 != 1) {  // always true
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 340);
            if (!this.screens.isFinished()) {
                this.screens.paint(graphics);
            }
        }

        // Full white screen while the white fade flag is set
        if (this.gameData.fadeToWhite) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 340);
        }

        // Full black screen while the black fade flag is set
        if (this.gameData.fadeToBlack) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 340);
        }

        // White screen-flash counter (auto-decrement)
        if (this.whiteFlashFrames > 0) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 340);
            --this.whiteFlashFrames;
        }

        // Black screen-flash counter (auto-decrement)
        if (this.blackFlashFrames > 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 340);
            --this.blackFlashFrames;
        }

        this.drawing = true;
    }

    public final void run() {
        while (this.running == 1) {
            if (this.waiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interruptedException) {
                    // empty catch block
                }
                continue;
            }
            game.GameCanvas.nowMillis();
            if (true == this.screens.isFinished()) {
                break;
            }
            // While a paint is in progress this frame skips both the update and the repaint
            // request.
            if (this.drawing) {
                if (!this.screens.isFinished()) {
                    if (0 != 1) {  // always true
                        if (this.repeatCounter > 0) {
                            ++this.repeatCounter;
                            if (this.repeatCounter > this.repeatThreshold) {
                                this.repeatCounter = 0;
                            }
                        }
                        this.screens.update(1);
                    }
                }
                this.repai_m();
            }
            game.GameCanvas.nowMillis();
            // Mode 0 uses Game_Fps, mode 1 uses Battle_Fps, and any other mode sleeps a fixed 50
            // ms.
            int sleepMs = 50;
            if (this.frameMode == 0) {
                sleepMs = 1000 / this.gameFps;
            } else if (this.frameMode == 1) {
                sleepMs = 1000 / this.battleFps;
            }
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException interruptedException) {
                // empty catch block
            }
        }
        // Reached once the controller reports finished, for example after menu choice 5. The
        // controller is dropped and the MIDlet is told it is destroyed.
        this.running = 0;
        if (this.screens != null) {
            this.screens = null;
        }
        this.midlet.notifyDestroyed();
    }
}
