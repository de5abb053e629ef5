/*
 * Starts the MIDlet and checks that the splash reaches the logo screen in state 1 with none of the
 * game canvas's string checks failing, then reads a value from an ini file with no section after
 * the last.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.draw.ConfigReader;

public class StartTest {

    @Test
    public void splashLeadsToTheLogoScreen() throws Exception {
        MainMidlet midlet = Emulator.start();
        assertFalse(game.GameCanvas.isBadString2() || game.GameCanvas.isBadString6() || game.GameCanvas.isBadString15());
        Object screens = Emulator.get(Emulator.get(midlet, "gameCanvas"), "screens");
        Emulator.await("the logo screen", 5000, () -> Emulator.get(screens, "logoScreen") != null);
        assertEquals((byte) 1, Emulator.get(screens, "currentState"));
        // settings whose section is the file's last, with no section after it
        assertEquals("15", new ConfigReader().findValue("/unclosed.ini", "FPS", "Battle_Fps"));
    }
}
