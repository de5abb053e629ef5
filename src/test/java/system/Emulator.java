package system;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts system.MainMidlet in MicroEmulator without a window, presses its keys and reads its state. */
public final class Emulator {
    /**
     * Negative codes for the arrows and fire. The digits and '*' or '#' are passed as their
     * characters, so '5' is 53.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private Emulator() {
    }

    /**
     * Starts the MIDlet as the emulator does, with the emulator's options given, and returns once the
     * splash has handed over to the screens; the MIDlet's classes come from the test's class path.
     */
    public static MainMidlet start(String... options) throws Exception {
        // Options go between the class loader flag and the MIDlet's class, which must come last:
        // ("--rms", "memory") gives four arguments.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "system.MainMidlet";
        Headless.main(args);
        final MainMidlet midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        await("the screens after the splash", 15000, new Condition() {
            public boolean holds() throws Exception {
                Object canvas = get(midlet, "gameCanvas");
                // Both must be set before anything reads the screens.
                return canvas != null && get(canvas, "screens") != null;
            }
        });
        return midlet;
    }

    /** Waits until system.ScreenController is in the given state and its canvas takes the keys. */
    public static void awaitState(final Object screens, final int state, long timeoutMs) throws Exception {
        await("screen state " + state, timeoutMs, new Condition() {
            public boolean holds() throws Exception {
                // The state alone isn't enough: until the canvas is shown without a loading
                // screen, a key goes elsewhere.
                return (Byte) get(screens, "currentState") == state && shown();
            }
        });
    }

    /** Whether the game's canvas is shown and no loading screen is up: until then a key goes to the loading screen. */
    public static boolean shown() throws Exception {
        Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        return current instanceof GameCanvas && !(Boolean) get(((GameCanvas) current).loadingCanvas, "loading");
    }

    public static void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        // Each press is held 200 ms and followed by 150 ms, so the game sees a separate down and
        // up for every key.
        Thread.sleep(200);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Waits until the condition holds; fails after the timeout. */
    public static void await(String what, long timeoutMs, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            // The condition is tested before the clock, so one that already holds passes even with
            // a timeout of 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Reads a field, private or not, of an object (or of a class, for a static field). */
    public static Object get(Object owner, String name) throws Exception {
        // A Class as owner means a static field, which is read with a null receiver.
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // getDeclaredField sees only a class's own fields, so inherited ones are looked
                // for up to Object before the lookup fails.
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
