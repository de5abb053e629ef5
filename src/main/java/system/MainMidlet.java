/*
 * MIDlet entry point: the first startApp launches a game.GameCanvas thread and bumps a static
 * counter, while later starts and resumeGame go through showGame, which builds the package's own
 * GameCanvas and LoadingCanvas once and afterwards only re-shows it.
 */
package system;


import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener {

    /**
     * Static, so the count survives repeated startApp calls; zero selects the first-launch branch.
     */
    public static int launchCount = 0;
    private GameCanvas gameCanvas;
    private LoadingCanvas loadingCanvas;

    public void commandAction(Command command, Displayable displayable) {
    }

    public void destroyApp(boolean forceDestroy) {
        notifyDestroyed();
    }
    public void pauseApp() {
    }

    public void startApp() {
        if (launchCount == 0) {
            // This is game.GameCanvas, a different class from the GameCanvas field type in this
            // package.
            new game.GameCanvas(this, 0).startThread();
            MainMidlet.launchCount++;
        } else {
            this.showGame();
        }
    }

    public void stopGame() {
    }

    public void showGame() {
        // A null field marks the first showGame call, so the canvases are built only once.
        if (this.gameCanvas == null) {
            this.gameCanvas = new GameCanvas(this);
            this.loadingCanvas = new LoadingCanvas(this, this.gameCanvas);
            this.gameCanvas.start(this.loadingCanvas);
        } else {
            this.gameCanvas.show();
        }
        // Runs on both branches, after the canvas is started or shown.
        this.gameCanvas.clearWaiting(false);
    }

    public void pauseGame() {
        this.stopGame();
    }

    public void resumeGame() {
        this.showGame();
    }
}
