package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import system.Emulator;

public class SaveLoadTest {

    /** Starts the MIDlet with record stores held in memory, where no save exists, and goes to the main menu. */
    public static Object toMenuWithoutSaves() throws Exception {
        // Record stores held in memory start empty, so saves left by earlier runs don't change
        // what the menu offers.
        return Play.toMenu(Emulator.start("--rms", "memory"));
    }

    /** The in-game menu's last page: quit, yes. */
    public static void quitToMenu(Object screens) throws Exception {
        // '*' opens the in-game menu, and seven presses of '8' reach its last page.
        Emulator.press('*');
        for (int i = 0; i < 7; i++) {
            Emulator.press('8');
        }
        Emulator.press('5');
        // '4' moves the answer from no, where it starts, to yes.
        Emulator.press('4');
        Emulator.press('5');
        Emulator.awaitState(screens, 2, 10000);
        // The first key on the menu could otherwise be taken as this leftover release.
        Emulator.press('1'); // the quit's key may have been released on the loading screen: a key the menu has no use for clears it
    }

    @Test
    public void continueBringsBackTheSavedGameAfterWalkingSpendingAndUsingAnItem() throws Exception {
        Object screens = toMenuWithoutSaves();
        Emulator.press('5');
        Play play = Play.enter(screens);
        play.readIntro();
        play.meetElder();
        play.openChest();
        Emulator.press('*'); // items: the chest's spear, equipped
        Emulator.press('8');
        Emulator.press('5');
        Emulator.press('6');
        Emulator.press('5');
        Emulator.press('5');
        Emulator.press('*');
        Emulator.press('*');
        // The attack with the spear equipped; after loading it must be the same.
        int attack = play.hero.stats[9];
        play.walkTo(4, 4);
        // Six presses of '8' reach the save page, one before quit.
        Emulator.press('*'); // save: page 保存, yes
        for (int i = 0; i < 6; i++) {
            Emulator.press('8');
        }
        Emulator.press('5');
        Emulator.press('4');
        Emulator.press('5');

        Emulator.press('*'); // use the 止血草
        Emulator.press('8');
        Emulator.press('5');
        Emulator.press('5');
        Emulator.press('5');
        Emulator.press('*');
        Emulator.press('*');
        // The only herb is used up after the save, so seeing it again after loading shows the save
        // was read back.
        assertEquals(0, play.data.itemCount);
        play.toTown(); // scenes and chapters change after the save
        play.toCamp(); // twenty taels and the token go at the gate
        quitToMenu(screens);

        // '8' moves to the second entry, Continue.
        Emulator.press('8');
        Emulator.press('5'); // Continue
        Emulator.awaitState(screens, 4, 35000); // the map, the loading screen gone
        // Continue reuses the canvas that is already there instead of making a new one.
        assertSame(play.game, Emulator.get(screens, "gameScreen"));
        assertEquals(0, play.chapter());
        assertEquals(0, play.scene());
        assertEquals(4, play.x());
        assertEquals(4, play.y());
        // An offsetX of 4 equals the hero's x of 4.
        assertEquals(4, play.map().offsetX); // the view is on the hero
        assertEquals(-1, play.script()); // no entry script runs again
        assertEquals(150, play.hero.gold);
        assertEquals("止血草", play.data.itemNames[0][0]);
        assertEquals("令牌", play.data.storyItemNames[0]);
        assertEquals("烈焰長矛", play.data.equippedNames[0]);
        assertEquals(attack, play.hero.stats[9]);
        assertTrue(((boolean[]) Emulator.get(GameCanvas.class, "switches"))[0]);
        assertEquals(1, play.map().tiles[7][4]); // the gate stays open
        assertEquals(10, play.map().objectTypes[1]); // the chest stays open
        assertEquals("出東門", Emulator.get(play.game, "questText"));
        assertTrue(play.step('6')); // the map is live
    }
}
