package engine;

/**
 * The order the scenes of a battle take their turns in: entries of an id, an order and a scene,
 * kept in the order they were queued; start begins the round at the first entry.
 */
public class ActionQueue {
    private int[] ids;
    private int[] orders;
    private Scene[] scenes;
    private int count;
    private int current = -1;

    /** Makes room for the given number of entries and empties the queue. */
    public final void reserve(int capacity) {
        this.ids = new int[capacity];
        this.orders = new int[capacity];
        this.scenes = new Scene[capacity];
        this.count = 0;
        this.current = -1;
    }

    public final void enqueue(int id, int order, Scene scene) {
        this.ids[this.count] = id;
        this.orders[this.count] = order;
        this.scenes[this.count] = scene;
        this.count++;
    }

    public final void start() {
        this.current = 0;
    }
}
