package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import system.Emulator;

public class MapTest {

    @Test
    public void newGameWalksTalksAndReachesTheNextChapters() throws Exception {
        Play play = Play.newGame();
        assertEquals(0, play.chapter());
        assertEquals(0, play.script()); // the chapter title of the entry script
        GameCanvas.lineChars = 12; // line length as for a font that measures nothing: the intro takes three pages whatever fonts the machine has
        Emulator.press('5');
        Emulator.press('5');
        assertEquals((byte) 1, Emulator.get(play.game, "dialogPage")); // the intro's second page
        Emulator.press('5');
        Emulator.press('5');
        // After the intro's last page the entry script has ended and no script runs.
        assertEquals(-1, play.script());

        play.walkTo(6, 6);
        assertFalse(play.step('6')); // the village wall
        assertEquals(6, play.x());

        play.meetElder();
        assertEquals(150, play.hero.gold);
        assertEquals("止血草", play.data.itemNames[0][0]);
        assertEquals("令牌", play.data.storyItemNames[0]);
        assertEquals(1, play.map().tiles[7][4]); // the gate opened
        assertEquals(0, play.map().objectState[2]);

        play.openChest();
        assertEquals("烈焰長矛", play.data.equipNames[0][0]);
        assertEquals(10, play.map().objectTypes[1]);

        play.toTown();
        assertEquals(1, play.chapter());
        assertEquals(-1, play.script());

        play.toCamp(); // the town gate takes the token and twenty taels
        assertEquals(2, play.chapter());
        // 150 less the gate's twenty taels is 130.
        assertEquals(130, play.hero.gold);
        assertEquals(0, play.data.storyItemCount);
        assertEquals(2, play.x()); // the camp's start
        assertEquals(4, play.y());
        play.walkTo(8, 4); // the camp's door to the pass
        // The door's step loads another scene, so the hero's position is read only once scene 1 is
        // current.
        Emulator.await("the pass", 3000, () -> play.scene() == 1);
        assertEquals(1, play.x());
        assertEquals(2, play.y());
    }

    @Test
    public void aSheetOfMoreThan127FramesIsReadAndDrawn() throws Exception {
        // 12 * 128 + 3 is 1539 bytes, and frame 127's twelve bytes start at 127 * 12 + 1 = 1525.
        byte[] sheet = new byte[12 * 128 + 3]; // the frame count, twelve bytes a frame, the palette's length
        // As a signed Java byte this is -128, so the count comes out as 128 only if the reader
        // takes it unsigned.
        sheet[0] = (byte) 128;
        sheet[127 * 12 + 1] = 1; // the last frame is 1x1
        sheet[127 * 12 + 2] = 1;
        PngSprite sprite = new PngSprite(0, new ByteArrayInputStream(sheet), 240, 290);
        assertEquals(128, sprite.getFrameCount());
        assertTrue(sprite.overlaps(127, 0, 0, 0, 0, 240, 290));
    }
}
