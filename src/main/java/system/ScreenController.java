/*
 * Runs the screen state machine: logo fade (state 1), music prompt (10), story (8), main menu (2)
 * and game (4). GameCanvas calls update and paint each frame and forwards keys, and each call is
 * dispatched on currentState. update switches state when the current screen reports it is done,
 * building the next screen and choosing its music. The UI sprite sheet serves the front-end
 * screens, is released before the game screen runs, and is reloaded when play returns to the logo
 * or menu.
 */
package system;

import app.core.GameData;
import app.screen.FadeScreen;
import app.screen.MainMenu;
import app.screen.MusicPrompt;
import app.screen.StoryScreen;
import engine.SpriteSheet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScreenController {
    public ScreenController(LoadingCanvas loadingCanvas, GameData gameData) {
        screenId = 0;
        currentState = 1;
        pausedFlag = false;
        finished = false;
        muted = false;
        this.loadingCanvas = loadingCanvas;
        this.gameData = gameData;
    }

    /**
     * Replaces uiSheet with a new sheet read from /b2_UI.png. An IOException returns without
     * rethrowing.
     */
    private void loadUiSheet() {
        try {
            uiSheet = new SpriteSheet();
            InputStream inputStream = game.GameCanvas.openResource(this.getClass(), "/b2_UI.png");
            uiSheet.load(inputStream, true);
            inputStream.close();
        } catch (IOException iOException) {
            return;
        }
    }
    private boolean saveOk = true;
    private LoadingCanvas loadingCanvas;
    private int screenId;
    private FadeScreen logoScreen;
    private MainMenu menuScreen;
    private MusicPrompt musicPrompt;
    private game.GameCanvas gameScreen;
    private StoryScreen storyScreen;
    private SpriteSheet uiSheet;
    private boolean pausedFlag;
    private boolean finished;
    private boolean muted;
    private byte currentState;
    private GameData gameData;

    /**
     * The sheet is loaded first because the logo screen and the four GameData images come from it.
     * Returns true in every case.
     */
    public final boolean initialize() {
        this.saveOk = true;
        this.pausedFlag = false;
        this.currentState = 1;
        this.loadUiSheet();
        this.logoScreen = new FadeScreen();
        this.logoScreen.init(this.uiSheet, 240, 290);
        this.gameData.musicPlayer.setTrack(0, "LOGO");
        this.gameData.portrait = this.uiSheet.getImage(13, false);
        this.gameData.firstSlotIcon = this.uiSheet.getImage(14, false);
        this.gameData.secondSlotIcon = this.uiSheet.getImage(15, false);
        this.gameData.thirdSlotIcon = this.uiSheet.getImage(16, false);
        return true;
    }
    public final boolean isFinished() {
        return this.finished;
    }
    public final void onKeyPressed(int keyCode) {
        // Key 0 toggles muted in every state, before the key is dispatched.
        if (keyCode == Canvas.KEY_NUM0) {
            if (this.muted) {
                this.muted = false;
            } else {
                this.muted = true;
            }
        }
        switch (this.currentState) {
        // The logo screen takes no keys.
        case 1:
			{
			return;
			}
        case 2:
			{
			if (this.menuScreen == null) {
			return;
			}
			this.menuScreen.keyPressed(keyCode);
			return;
			}
        case 4:
			{
			if (this.gameScreen == null) {
			return;
			}
			this.gameScreen.onKey(keyCode);
			return;
			}
        case 8:
			{
			if (this.storyScreen == null) {
			return;
			}
			this.storyScreen.keyPressed(keyCode);
			return;
			}
        case 10:
			{
			if (this.musicPrompt == null) {
			return;
			}
			this.musicPrompt.keyPressed(keyCode);
			return;
			}
        }
    }
    public final void onKeyReleased(int keyCode) {
        // Only the game screen receives key releases.
        switch (this.currentState) {
        case 4:
			{
			if (this.gameScreen == null) {
			return;
			}
			this.gameScreen.onKeyReleased(keyCode);
			return;
			}
        }
    }
    public final void paint(Graphics graphics) {
        switch (this.currentState) {
        case 1:
			{
			if (this.logoScreen != null) {
			this.logoScreen.paint(graphics);
			return;
			}
			return;
			}
        case 2:
			{
			if (this.menuScreen != null) {
			this.menuScreen.paint(graphics);
			return;
			}
			return;
			}
        case 4:
			{
			if (this.gameScreen != null) {
			this.gameScreen.drawScene(graphics);
			return;
			}
			return;
			}
        case 8:
			{
			if (this.storyScreen != null) {
			this.storyScreen.paint(graphics);
			return;
			}
			return;
			}
        case 10:
			{
			if (this.musicPrompt != null) {
			this.musicPrompt.paint(graphics);
			return;
			}
			return;
			}
        }
    }
    /**
     * Each case uses its state's screen without a null check. Every state change below creates the
     * next screen before it switches.
     */
    public final void update(int n) {
        switch (this.currentState) {
        case 1:
			{
			this.logoScreen.tick();
			if (this.logoScreen.isFinished()) {
			this.logoScreen = null;
			this.currentState = 10;
			this.musicPrompt = new MusicPrompt();
			this.musicPrompt.init(this.uiSheet, 240, 290, 0, true);
			this.musicPrompt.reset();
			this.musicPrompt.setGameData(this.gameData);
			this.musicPrompt.show();
			this.gameData.musicPlayer.setTrack(0, "STORY");
			return;
			}
			return;
			}
        case 2:
			{
			this.menuScreen.tick();
			if (this.menuScreen.isSelected()) {
			try {
			// Opening without create throws when the store does not exist, and that marks that no
			// save is available.
			RecordStore saveStore = RecordStore.openRecordStore("Save_SunWuKong", false);
			this.saveOk = true;
			saveStore.closeRecordStore();
			}
			catch (RecordStoreException e) {
			this.saveOk = false;
			}
			byte choice = this.menuScreen.choice;
			// Choice 2 with no save is ignored, and the menu stays active.
			if (choice == 2 && !this.saveOk) {

			return;
			}
			this.loadingCanvas.show();
			if (choice == 1) {
			this.loadingCanvas.show();
			// The sheet is released and a collection requested before the game screen is built. A
			// game screen left from an earlier session is reused.
			this.uiSheet.release();
			this.uiSheet = null;
			System.gc();
			this.currentState = 4;
			if (this.gameScreen == null) {
			try {
			Thread.sleep(500);
			}
			catch (InterruptedException e) {}
			this.gameScreen = new game.GameCanvas(this.gameData);
			}
			try {
			this.gameScreen.enterMap(0, 0);
			}
			catch (IOException iOException) {

			}
			System.gc();
			try {
			Thread.sleep(1000);
			}
			catch (InterruptedException e) {}
			this.loadingCanvas.hide();
			return;
			}
			if (choice == 2 && this.saveOk) {
			this.uiSheet.release();
			this.uiSheet = null;
			System.gc();
			System.gc();
			if (this.gameScreen == null) {
			this.gameScreen = new game.GameCanvas(this.gameData);
			}
			// If the save fails to load, the game is stopped and the menu is rebuilt from a
			// reloaded sheet, the same as for game result 2.
			if (!this.gameScreen.loadSave()) {
			this.loadingCanvas.show();
			this.gameScreen.stopGame();
			System.gc();
			this.loadUiSheet();
			this.menuScreen = new MainMenu(); // the old one drew from the sheet released when the game began
			this.menuScreen.init(this.uiSheet, 240, 290, 0);
			this.menuScreen.reset();
			this.gameData.musicPlayer.setTrack(0, "MENU");
			System.gc();
			this.currentState = 2;
			this.loadingCanvas.hide();
			return;
			}
			this.currentState = 4;
			this.loadingCanvas.hide();
			return;
			}
			if (choice == 3) {
			this.uiSheet.release();
			this.uiSheet = null;
			System.gc();
			this.currentState = 4;
			if (this.gameScreen == null) {
			this.gameScreen = new game.GameCanvas(this.gameData);
			}
			try {
			this.gameScreen.enterMap(-1, 2);
			}
			catch (IOException iOException) {  }
			this.loadingCanvas.hide();
			return;
			}
			// Setting finished makes GameCanvas end its loop and destroy the MIDlet.
			if (choice == 5) {
			this.finished = true;
			this.loadingCanvas.hide();
			return;
			}
			return;
			}
			return;
			}
        case 4:
			{
			if (this.gameScreen != null) {
			this.gameScreen.update();
			// Result 1 returns to the logo sequence and result 2 to the main menu. Any other
			// result keeps the game running.
			if (this.gameScreen.getResultCode() == 1) {
			this.loadingCanvas.show();
			this.gameScreen.stopGame();
			System.gc();
			this.loadUiSheet();
			this.logoScreen = new FadeScreen();
			this.logoScreen.init(this.uiSheet, 240, 290);
			this.gameData.musicPlayer.setTrack(0, "LOGO");
			this.currentState = 1;
			this.loadingCanvas.hide();
			return;
			}
			if (this.gameScreen.getResultCode() == 2) {
			this.loadingCanvas.show();
			this.gameScreen.stopGame();
			System.gc();
			this.loadUiSheet();
			this.menuScreen = new MainMenu(); // the old one drew from the sheet released when the game began
			this.menuScreen.init(this.uiSheet, 240, 290, 0);
			this.menuScreen.reset();
			this.gameData.musicPlayer.setTrack(0, "MENU");
			System.gc();
			this.currentState = 2;
			this.loadingCanvas.hide();
			return;
			}
			return;
			}
			return;
			}
        case 8:
			{
			if (this.storyScreen.isFinished()) {
			this.storyScreen = null;
			this.currentState = 2;

			this.menuScreen = new MainMenu();

			this.menuScreen.init(this.uiSheet, 240, 290, 0);

			this.gameData.musicPlayer.setTrack(0, "MENU");
			}
			return;
			}
        case 10:
			{
			if (this.musicPrompt.isAnswered()) {
			this.musicPrompt = null;
			this.currentState = 8;
			this.storyScreen = new StoryScreen();
			// Reads gameData.gameCanvas, which GameCanvas.start sets before this controller
			// exists.
			this.storyScreen.init(this.gameData.gameCanvas.font, 240, 290, 0);
			this.gameData.musicPlayer.setTrack(0, "STORY");
			return;
			}
			return;
			}
        }
    }
}
