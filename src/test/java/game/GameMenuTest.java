package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.screen.GameMenu;
import system.Emulator;
import system.ScreenController;

public class GameMenuTest {

    @Test
    public void itemsAreUsedAndEquippedAndQuitReturnsToTheMainMenu() throws Exception {
        Play play = Play.newGame();
        play.readIntro();
        play.meetElder(); // 止血草
        play.openChest(); // 烈焰長矛
        GameMenu menu = (GameMenu) Emulator.get(play.game, "menu");
        // The hero's own array, so changes made through the menu show here.
        int[] stats = play.hero.stats;
        stats[2] = 40; // hurt, as a battle would leave him
        Emulator.press('*');
        assertTrue(menu.isActive());
        Emulator.press('8'); // 物品
        Emulator.press('6'); // on the menu itself: the item page keeps its first tab
        Emulator.press('5');
        Emulator.press('5'); // 使用？ 是
        Emulator.press('*'); // back to the menu: the question goes with the page
        Emulator.press('5');
        // The question was dropped with the page, so nothing was used.
        assertEquals(40, stats[2]);
        Emulator.press('5'); // 使用？ 是
        Emulator.press('4'); // 否
        Emulator.press('5');
        assertEquals(40, stats[2]);
        // Refusing keeps the item: one is still held.
        assertEquals(1, play.data.itemCount);
        Emulator.press('5');
        Emulator.press('5');
        assertEquals(90, stats[2]); // 止血草 gives 50
        assertEquals(0, play.data.itemCount);

        int attack = stats[9];
        Emulator.press('6'); // the equipment tab
        Emulator.press('5');
        Emulator.press('5');
        assertEquals("烈焰長矛", play.data.equippedNames[0]);
        assertEquals(attack + 10, stats[9]);

        Emulator.press('*'); // the page, then the menu
        Emulator.press('*');
        assertFalse(menu.isActive());
        for (char key : "0#0#00".toCharArray()) { // consumables, weapons, armours, rings
            Emulator.press(key);
        }
        int defence = stats[10];
        Emulator.press('*');
        Emulator.press('8');
        Emulator.press('5');
        Emulator.press('6');
        Emulator.press('8');
        Emulator.press('8');
        Emulator.press('8');
        Emulator.press('5');
        Emulator.press('5');
        assertEquals("天罡武鎧", play.data.equippedNames[1]);
        assertEquals(defence + 15, stats[10]);
        // Equipping the armour leaves the weapon in its slot.
        assertEquals("烈焰長矛", play.data.equippedNames[0]);

        Emulator.press('*');
        // Six pages down is the quit question.
        for (int page = 1; page < 7; page++) {
            Emulator.press('8');
        }
        Emulator.press('5'); // 離開遊戲？ 否
        Emulator.press('5');
        // Answering 否 keeps the menu open.
        assertFalse(menu.confirmedQuit);
        assertTrue(menu.isActive());
        Emulator.press('5');
        Emulator.press('6'); // 是
        Emulator.press('5');
        Emulator.awaitState(play.screens, 2, 15000);
        // Quitting leaves result code 2 and the screens in state 2, the main menu.
        assertEquals(2, play.game.getResultCode());
        // the main menu the game returns to can be drawn
        ((ScreenController) play.screens).paint(Image.createImage(240, 290).getGraphics());
    }
}
