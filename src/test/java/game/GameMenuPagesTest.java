/*
 * Drives the in-game menu from the keypad: a key sequence on the map raises gold and experience,
 * the right soft key closes the menu, a menu page turns music on and off, and the save page writes
 * a record store that is then read back. Every press acts on whatever page or prompt the previous
 * presses left open.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.screen.GameMenu;
import app.screen.SavePrompt;
import system.Emulator;

public class GameMenuPagesTest {

    @Test
    public void keySequenceMusicAndSaveFromTheMenu() throws Exception {
        Play play = Play.newGame();
        play.readIntro();
        GameMenu menu = (GameMenu) Emulator.get(play.game, "menu");
        Object music = play.data.musicPlayer;
        int experience = play.hero.stats[11];
        // These six keys, pressed on the map with the menu closed, leave gold at exactly 100 and
        // experience 100 higher.
        for (char key : "0#0###".toCharArray()) {
            Emulator.press(key);
        }
        assertEquals(100, play.hero.gold);
        assertEquals(experience + 100, play.hero.stats[11]);

        Emulator.press('*');
        Emulator.press(-7); // the right soft key closes it
        assertFalse(menu.isActive());
        Emulator.press('*');
        for (int page = 0; page < 5; page++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press('5'); // 音樂開啟？ 否 chosen
        Emulator.press('6');
        Emulator.press('5');
        assertTrue((Boolean) Emulator.get(music, "enabled"));
        Emulator.press('5');
        Emulator.press('5');
        assertFalse((Boolean) Emulator.get(music, "enabled"));

        // The time is read before the save so the store's modification time can be checked, with a
        // second's slack for clock granularity.
        long before = System.currentTimeMillis();
        SavePrompt save = (SavePrompt) Emulator.get(play.game, "savePrompt");
        Emulator.press('8');
        Emulator.press('5');
        assertTrue(save.isVisible());
        assertFalse(menu.isActive());
        Emulator.press('6'); // 是
        Emulator.press('5');
        assertFalse(save.isVisible());
        RecordStore store = RecordStore.openRecordStore("Save_SunWuKong", false);
        try {
            assertTrue(store.getLastModified() >= before - 1000);
            DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            assertEquals(0, record.readInt()); // chapter
            // The 16 skipped bytes lie between the chapter and the gold in record 1.
            record.skip(16);
            assertEquals(100, record.readInt()); // gold
        } finally {
            store.closeRecordStore();
        }
    }
}
