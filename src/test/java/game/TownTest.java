package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import system.Emulator;

/** The town's shops, inn and save crystal, reached through their map scripts and answered with keys. */
public class TownTest {

    /**
     * Walks next to a townsman, turns to him and presses 5; waits until his script has opened the dialog.
     * A key that comes while the map is busy with a frame is dropped (the game's own quirk): walk and
     * turn again then.
     */
    static void talk(Play play, int x, int y, char turn, final Object dialog, final String shown) throws Exception {
        // Three tries at most; after that the last failure is thrown on.
        for (int tries = 1; ; tries++) {
            try {
                play.walkTo(x, y);
                Emulator.press(turn);
                Emulator.press('5');
                // The waited-for text doubles as the field's name, and that field must be a
                // Boolean.
                Emulator.await(shown, 3000, () -> (Boolean) Emulator.get(dialog, shown));
                return;
            } catch (AssertionError e) {
                if (tries == 3) {
                    throw e;
                }
            }
        }
    }

    static boolean saved() {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null, not an empty array, when no record store exists.
        return stores != null && Arrays.asList(stores).contains("Save_SunWuKong");
    }

    @Test
    public void buysAConsumableAndAWeaponIsRefusedRestsAndSaves() throws Exception {
        Play play = Play.newGame();
        play.readIntro();
        play.meetElder();
        play.toTown();
        Object shop = Emulator.get(play.game, "shop");

        talk(play, 2, 2, '4', shop, "open"); // the herbalist: consumables
        Emulator.press('5');
        Emulator.press('5'); // yes: 止血草
        // 150 less the herb's 20 leaves 130.
        assertEquals(130, play.hero.gold);
        assertEquals(2, play.data.itemData[0][0]); // a second one beside the elder's
        Emulator.press(Emulator.RIGHT);
        assertFalse((Boolean) Emulator.get(shop, "open"));

        talk(play, 2, 5, '4', shop, "open"); // the armourer
        Emulator.press('5');
        Emulator.press('5'); // yes: 烈焰長矛
        // 130 less the spear's 100 leaves 30.
        assertEquals(30, play.hero.gold);
        assertEquals("烈焰長矛", play.data.equipNames[0][0]);
        Emulator.press('8');
        // 50 is more than the 30 left, so no confirmation is shown.
        Emulator.press('5'); // 輕鎖甲 costs 50: not even asked
        assertFalse((Boolean) Emulator.get(shop, "confirming"));
        assertEquals(30, play.hero.gold);
        // No chest is opened in this test, so the bought spear is the only equipment.
        assertEquals(1, play.data.equipCount);
        Emulator.press('6');

        Object inn = Emulator.get(play.game, "restDialog");
        // HP and its partner stat are lowered so the rest has something to restore, compared below
        // with stats 1 and 3.
        play.hero.stats[2] = 1; // wounded and spent
        play.hero.stats[4] = 1;
        talk(play, 6, 2, '6', inn, "visible");
        // The answer starts on no, so '5' alone declines.
        Emulator.press('5'); // no
        assertFalse((Boolean) Emulator.get(inn, "visible"));
        assertEquals(30, play.hero.gold);
        assertEquals(1, play.hero.stats[2]);
        talk(play, 6, 2, '6', inn, "visible");
        Emulator.press('4');
        Emulator.press('5'); // yes
        assertTrue((Boolean) Emulator.get(inn, "resting")); // 休息完成 shows
        Emulator.await("the inn to close", 5000, () -> !(Boolean) Emulator.get(inn, "visible"));
        // 30 less the inn's 10 leaves 20.
        assertEquals(20, play.hero.gold);
        assertEquals(play.hero.stats[1], play.hero.stats[2]); // +500 HP, up to the maximum
        assertEquals(play.hero.stats[3], play.hero.stats[4]);

        Object crystal = Emulator.get(play.game, "savePrompt");
        talk(play, 6, 5, '6', crystal, "visible");
        Emulator.press('5'); // no
        assertFalse((Boolean) Emulator.get(crystal, "visible"));
        assertFalse(saved());
        talk(play, 6, 5, '6', crystal, "visible");
        Emulator.press('4');
        Emulator.press('5'); // yes
        assertFalse((Boolean) Emulator.get(crystal, "visible"));
        assertTrue(saved());
    }
}
