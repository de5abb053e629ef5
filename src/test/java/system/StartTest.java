package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashLeadsToTheLogoScreen() throws Exception {
        final MainMidlet midlet = Emulator.start();
        Emulator.await("the screens after the splash", 15000, new Emulator.Condition() {
            public boolean holds() throws Exception {
                Object canvas = Emulator.get(midlet, "gameCanvas");
                return canvas != null && Emulator.get(canvas, "screens") != null;
            }
        });
        assertFalse(game.GameCanvas.isBadString2() || game.GameCanvas.isBadString6() || game.GameCanvas.isBadString15());
        Object screens = Emulator.get(Emulator.get(midlet, "gameCanvas"), "screens");
        assertEquals((byte) 1, Emulator.get(screens, "currentState"));
        assertNotNull(Emulator.get(screens, "logoScreen"));
    }
}
