/*
 * Wraps the base scene so that painting runs only when it is active and loaded, and each tick that
 * runs ends with the subclass's reset call.
 */
package battle;

import engine.MapData;
import engine.Scene;
import engine.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * Paint and tick return early while active is false; initStage sets it back to true only after the
 * base stage setup completes.
 */
public abstract class BattleScene extends Scene {private boolean active = true;public final boolean enter(byte flag, SpriteSheet sheet, int[] frames, int width, int height, MapData map) {if (!super.enter(sheet, frames, width, height, map)) {return false;}return true;}public abstract void reset();public void paint(Graphics g) {if ((!active) || (!super.isLoaded())) {return;}super.paint(g);}public void initStage() {super.initStage();active = true;}public void update() {super.update();}public void tick(int current) {if (!active) {return;}super.tick(current);reset();}}
