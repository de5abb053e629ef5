package game;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import system.Emulator;
import system.MainMidlet;
import app.core.GameData;
import battle.WukongHero;

/** A new game started from the main menu in the emulator, and the keys a player walks and talks with. */
public final class Play {
    /**
     * These are read once, by reflection, when the map is first entered.
     */
    public final MainMidlet midlet;
    public final Object screens;
    public final GameCanvas game;
    public final GameData data;
    public final WukongHero hero;

    private Play(MainMidlet midlet, Object screens) throws Exception {
        this.midlet = midlet;
        this.screens = screens;
        this.game = (GameCanvas) Emulator.get(screens, "gameScreen");
        this.data = (GameData) Emulator.get(screens, "gameData");
        // Taken once: a player object the canvas puts in its place later is not followed.
        this.hero = game.player;
    }

    /** Starts the MIDlet, answers the music question, pages the story and picks the menu's first entry. */
    public static Play newGame() throws Exception {
        Object screens = toMenu(Emulator.start());
        // On the main menu, '5' picks the entry under the cursor, which is the first one, the new
        // game.
        Emulator.press('5');
        return enter(screens);
    }

    /** From the start to the main menu. */
    public static Object toMenu(MainMidlet midlet) throws Exception {
        Object screens = Emulator.get(Emulator.get(midlet, "gameCanvas"), "screens");
        // State 10 is the music question, and '5' answers it with its preselected choice.
        Emulator.awaitState(screens, 10, 15000);
        Emulator.press('5');
        // State 8 is the story; it is paged at most 12 times, stopping as soon as the state moves
        // on. The 300 ms gives each page time to turn.
        Emulator.awaitState(screens, 8, 5000);
        for (int page = 0; page < 12 && (Byte) Emulator.get(screens, "currentState") == 8; page++) {
            Emulator.press('5');
            Thread.sleep(300);
        }
        // State 2 is the main menu.
        Emulator.awaitState(screens, 2, 5000);
        return screens;
    }

    /** Waits for the map, the loading screen gone, after a menu entry was chosen. */
    public static Play enter(final Object screens) throws Exception {
        // State 4 is the map. Loading a scene may take long on a slow machine.
        Emulator.awaitState(screens, 4, 35000);
        // the menu's key was released on the loading screen: a first key that does nothing clears it
        Emulator.press('1');
        return new Play((MainMidlet) MIDletBridge.getCurrentMIDlet(), screens);
    }

    /**
     * Position, chapter and scene are static bytes on GameCanvas. They describe whichever game
     * runs, not this Play's own canvas.
     */
    public int x() throws Exception {
        return (Byte) Emulator.get(GameCanvas.class, "playerX");
    }

    public int y() throws Exception {
        return (Byte) Emulator.get(GameCanvas.class, "playerY");
    }

    public int chapter() throws Exception {
        return (Byte) Emulator.get(GameCanvas.class, "chapter");
    }

    public int scene() throws Exception {
        return (Byte) Emulator.get(GameCanvas.class, "currentMapIndex");
    }

    /** The index of the running script (an action of the scene), -1 when none runs. */
    public int script() throws Exception {
        return (Byte) Emulator.get(game, "currentScene");
    }

    public StageMap map() throws Exception {
        return ((StageMap[]) Emulator.get(GameCanvas.class, "maps"))[scene()];
    }

    /** Holds a walking key until the hero has taken one step (or the key has been held a while, 2.5 s). */
    public boolean step(int key) throws Exception {
        int x = x();
        int y = y();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The key is held only until the position changes, so one press moves the hero one tile
        // and not more.
        display.keyPressed(key);
        long end = System.currentTimeMillis() + 2500; // a busy machine may hold the game's frames back a while
        while (x() == x && y() == y && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        display.keyReleased(key);
        Thread.sleep(150);
        // This is false when the tile was blocked or the time ran out.
        return x() != x || y() != y;
    }

    /** Walks to the tile over passable tiles, along x where it can and along y where x is blocked. */
    public void walkTo(int tx, int ty) throws Exception {
        // At most 60 steps, so a route that keeps going round fails instead of hanging.
        for (int tries = 0; tries < 60 && (x() != tx || y() != ty); tries++) {
            boolean moved = x() != tx && step(x() < tx ? '6' : '4');
            // When both x and y are blocked, it gives up; the check below then throws with the
            // state it was in.
            if (!moved && y() != ty && !step(y() < ty ? '8' : '2')) {
                break;
            }
        }
        if (x() != tx || y() != ty) {
            throw new AssertionError("could not walk to " + tx + "," + ty + " from " + x() + "," + y() + " (script " + script()
                    + ", state " + Emulator.get(GameCanvas.class, "gameState") + ", shown " + Emulator.shown() + ")");
        }
    }

    /** Turns toward a neighbouring tile that can't be walked onto, presses 5 at it and waits for its script. */
    public void actAt(int key) throws Exception {
        // The tile can't be walked onto, so this press only turns the hero toward it.
        Emulator.press(key);
        Emulator.press('5');
        awaitScript();
    }

    /** A trigger waits 400 ms before its script starts. */
    public void awaitScript() throws Exception {
        Emulator.await("a script to start", 3000, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return script() >= 0;
            }
        });
    }

    /** Presses 5 until no script is waiting on a dialogue any more. */
    public void readAll() throws Exception {
        // At most 30 presses, so a script that never ends fails instead of looping.
        for (int i = 0; i < 30 && script() >= 0; i++) {
            Emulator.press('5');
        }
        if (script() >= 0) {
            throw new AssertionError("the script did not finish");
        }
    }

    /** Reads the new game's title and intro. */
    public void readIntro() throws Exception {
        readAll();
    }

    /** From the village square to the elder, whose talk gives the first items and opens the gate. */
    public void meetElder() throws Exception {
        walkTo(5, 2);
        actAt('6');
        readAll();
    }

    /** The chest south-west of the square. */
    public void openChest() throws Exception {
        walkTo(2, 5);
        actAt('8');
        readAll();
    }

    /** Through the opened gate, whose step leads on to chapter 1, the town; its intro is read. */
    public void toTown() throws Exception {
        walkTo(8, 4);
        nextChapter();
    }

    /** Out of the town's north gate to chapter 2, the camp, whose intro is read. */
    public void toCamp() throws Exception {
        walkTo(4, 1);
        step('2');
        nextChapter();
    }

    /**
     * Reads the script that ends in the next chapter; once its map is shown, a key the map has no use for
     * starts the chapter's script (the last '5' may have been released on the loading screen).
     */
    private void nextChapter() throws Exception {
        awaitScript();
        readAll();
        Emulator.await("the next chapter", 10000, Emulator::shown);
        Emulator.press('#');
        awaitScript();
        readAll();
    }
}
