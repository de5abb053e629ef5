package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import system.Emulator;

public class TownRulesTest {

    /** A buy answered no, a price paid with exactly the gold there is, and the inn taking more gold than is left. */
    @Test
    public void noBuysNothingTheLastTaelBuysAndTheInnLeavesNoDebt() throws Exception {
        Play play = Play.newGame();
        play.readIntro();
        play.meetElder();
        play.toTown();
        Object shop = Emulator.get(play.game, "shop");

        TownTest.talk(play, 2, 2, '4', shop, "open");
        Emulator.press('5');
        Emulator.press('4'); // 否
        Emulator.press('5');
        // Answering no keeps the 150 gold and only the elder's one herb.
        assertEquals(150, play.hero.gold);
        assertEquals(1, play.data.itemData[0][0]);
        Emulator.press('6');

        TownTest.talk(play, 2, 5, '4', shop, "open");
        Emulator.press('5');
        // 150 - 100 leaves 50, exactly 輕鎖甲's price, so it is still offered and paid down to 0.
        Emulator.press('5'); // 烈焰長矛, 100
        Emulator.press('8');
        Emulator.press('5'); // 輕鎖甲, 50 of 50
        assertTrue((Boolean) Emulator.get(shop, "confirming"));
        Emulator.press('5');
        assertEquals(0, play.hero.gold);
        assertEquals("輕鎖甲", play.data.equipNames[1][0]);
        Emulator.press('6');

        Object inn = Emulator.get(play.game, "restDialog");
        // With HP at 1, the rest visibly heals.
        play.hero.stats[2] = 1;
        TownTest.talk(play, 6, 2, '6', inn, "visible");
        Emulator.press('4');
        Emulator.press('5'); // yes, with no gold for its 10
        Emulator.await("the inn to close", 5000, () -> !(Boolean) Emulator.get(inn, "visible"));
        // The rest still heals when the gold can't pay its 10, and the gold stays at 0 instead of
        // going below it.
        assertEquals(0, play.hero.gold);
        assertEquals(play.hero.stats[1], play.hero.stats[2]);
    }
}
