/*
 * Starts from a menu with no saves and checks that Continue leaves the menu in state 2, still
 * taking keys, both with no record and with a record that can't be read. Then it opens the third
 * entry, checks its first line of text and reads it through, quits back, and starts a new game at
 * chapter 0, script 0.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import game.Play;
import game.SaveLoadTest;
import game.StageMap;

public class MenuEntriesTest {

    @Test
    public void continueWithoutOrWithABrokenSaveAndTheThirdEntryComeBackToAMenuThatWorks() throws Exception {
        final Object screens = SaveLoadTest.toMenuWithoutSaves();
        Emulator.press('8');
        Emulator.press('5'); // Continue, no save: the menu stays
        // The sleep leaves time for any screen change before the state is checked.
        Thread.sleep(1500);
        assertEquals((byte) 2, Emulator.get(screens, "currentState"));
        assertNull(Emulator.get(screens, "gameScreen"));

        // The two-byte record makes the load run and fail with result code 2.
        RecordStore store = RecordStore.openRecordStore("Save_SunWuKong", true); // a save that can't be read
        store.addRecord(new byte[] {0, 0}, 0, 2);
        store.closeRecordStore();
        Emulator.await("the failed load back on the menu", 15000, () -> Emulator.get(screens, "gameScreen") != null
                && ((game.GameCanvas) Emulator.get(screens, "gameScreen")).getResultCode() == 2
                && !(Boolean) Emulator.get(Emulator.get(screens, "menuScreen"), "selected") && Emulator.shown());
        assertEquals((byte) 2, Emulator.get(screens, "currentState"));

        Emulator.press('8');
        Emulator.press('8');
        Emulator.press('5'); // the third entry: the help scene
        Play help = Play.enter(screens);
        assertEquals(-1, help.chapter());
        assertEquals(2, help.scene());
        StageMap scene = help.map();
        int step = scene.actionSteps[help.script()][(Byte) Emulator.get(help.game, "scriptStep")];
        assertEquals(8, scene.entryTypes[step]); // a screen of text
        int text = scene.entryArgs[step];
        // segmentEnds is inclusive, hence the +1 for substring's exclusive end.
        assertEquals("二四六八鍵或方向鍵行走", scene.text.substring(scene.segmentStarts[text], scene.segmentEnds[text] + 1));
        help.readAll();
        SaveLoadTest.quitToMenu(screens);

        Emulator.press('5'); // New game from the menu shown again
        Play play = Play.enter(screens);
        assertEquals(0, play.chapter());
        assertEquals(0, play.script());
    }
}
