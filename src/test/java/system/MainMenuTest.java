/*
 * Drives the MIDlet headless from start to quit: it answers the music question with '5' and checks
 * music is off, pages through state 8 until the menu's state 2, then moves the menu cursor with
 * number and direction keys and fires its last entry. In between, it checks that a TypewriterPager
 * finishes a page holding an empty line.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.draw.TypewriterPager;

public class MainMenuTest {

    @Test
    public void logoMusicQuestionAndStoryLeadToTheMenuWhoseLastEntryQuits() throws Exception {
        final MainMidlet midlet = Emulator.start();
        final Object canvas = Emulator.get(midlet, "gameCanvas");
        final Object screens = Emulator.get(canvas, "screens");
        Emulator.awaitState(screens, 10, 15000); // the logo fades into the music question
        Emulator.press('6');
        Emulator.press('4');
        Emulator.press('5'); // no: music off
        Emulator.awaitState(screens, 8, 5000);
        Object gameData = Emulator.get(screens, "gameData");
        assertFalse((Boolean) Emulator.get(Emulator.get(gameData, "musicPlayer"), "enabled"));
        // Presses '5' at most 12 times and stops once the state leaves 8; the 300 ms sleep gives
        // each page time to turn before the state is read again.
        for (int page = 0; page < 12 && (Byte) Emulator.get(screens, "currentState") == 8; page++) {
            Emulator.press('5');
            Thread.sleep(300);
        }
        Emulator.awaitState(screens, 2, 5000);
        TypewriterPager pager = new TypewriterPager(); // a page with an empty line is paged through too
        pager.addPage(Font.getDefaultFont(), 0, 0, 0xffffff, 0, "a\n\nb", 240);
        pager.start();
        Graphics g = Image.createImage(240, 290).getGraphics();
        // Paints for at most 200 ticks, so a pager that never finishes fails the assert below
        // instead of hanging.
        for (int tick = 0; tick < 200 && !pager.isFinished(); tick++) {
            pager.paint(g);
        }
        assertTrue(pager.isFinished());
        Object menu = Emulator.get(screens, "menuScreen");
        Emulator.press('8');
        Emulator.press(Emulator.DOWN);
        assertEquals(10, Emulator.get(menu, "cursorIndex")); // entry 9 is skipped
        Emulator.press('8');
        Emulator.press('8');
        assertEquals(11, Emulator.get(menu, "cursorIndex"));
        Emulator.press(Emulator.UP);
        Emulator.press('2');
        Emulator.press('2');
        Emulator.press('4');
        assertEquals(7, Emulator.get(menu, "cursorIndex"));
        // From 7, three downs go to 8, then to 10 past the skipped 9, then to 11, so FIRE lands on
        // the last entry.
        Emulator.press('8');
        Emulator.press('8');
        Emulator.press('8');
        Emulator.press(Emulator.FIRE);
        Emulator.await("the MIDlet to quit", 5000, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return (Integer) Emulator.get(canvas, "running") == 0;
            }
        });
        assertTrue((Boolean) Emulator.get(screens, "finished"));
    }
}
