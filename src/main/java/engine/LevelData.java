package engine;

/**
 * The level a battle is fought on, opened at the size of the screen, and the view onto it.
 */
public class LevelData {
    public Bounds view;

    /** Opens the level for a screen of the given size; the view starts at that size. */
    public final boolean open(int width, int height) {
        this.view = new Bounds();
        this.view.setSize(width, height);
        return width > 0 && height > 0;
    }
}
