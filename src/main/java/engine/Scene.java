package engine;

import javax.microedition.lcdui.Graphics;

/**
 * Frames of a sheet played as animation sequences, standing on a point (the bottom centre of a
 * frame). A sequence runs over the scene's frames from a first to a last index, holding each
 * for a number of ticks, and then loops (mode 2) or stays on its last frame (any other mode).
 */
public class Scene {
    private static final int LOOP = 2;

    public Bounds sprite = new Bounds();
    private SpriteSheet sheet;
    private int[] frames;
    private boolean loaded;
    // by sequence id: first index, last index, ticks a frame is held, mode
    private int[][] sequences = new int[128][];
    private int[] sequence;
    private int index;
    private int timer;
    private int slow;
    private boolean done = true;

    /** Takes the sheet, the scene's frames in it and the size of a frame; false without them. */
    public boolean enter(SpriteSheet sheet, int[] frames, int width, int height, MapData map) {
        this.sheet = sheet;
        this.frames = frames;
        this.sprite.setSize(width, height);
        this.loaded = sheet != null && frames != null;
        return this.loaded;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void addMove(byte id, int first, int last, int delay, byte mode) {
        this.sequences[id] = new int[] {first, last, delay, mode};
    }

    /** Plays the sequence from its first frame; a sequence the scene lacks is over at once. */
    public final void start(byte id) {
        this.sequence = this.sequences[id];
        this.timer = 0;
        this.done = this.sequence == null;
        if (this.sequence != null) {
            this.index = this.sequence[0];
        }
    }

    /** True once a sequence that does not loop has shown its last frame for its time. */
    protected final boolean isSequenceDone() {
        return this.done;
    }

    /** Back to the first frame, with no sequence playing. */
    public void initStage() {
        this.sequence = null;
        this.index = 0;
        this.timer = 0;
        this.done = true;
    }

    /** One tick of the scene; each frame of the animation is held slow ticks longer than its sequence says. */
    public void tick(int slow) {
        this.slow = slow;
        update();
    }

    /** Moves the animation on by a tick. */
    public void update() {
        if (this.done) {
            return;
        }
        this.timer++;
        if (this.timer < this.sequence[2] + this.slow) {
            return;
        }
        this.timer = 0;
        if (this.index < this.sequence[1]) {
            this.index++;
        } else if (this.sequence[3] == LOOP) {
            this.index = this.sequence[0];
        } else {
            this.done = true;
        }
    }

    public void paint(Graphics g) {
        if (!this.loaded) {
            return;
        }
        this.sheet.drawFrame(g, this.frames[this.index], this.sprite.getX() - this.sprite.getWidth() / 2,
                this.sprite.getY() - this.sprite.getHeight());
    }
}
