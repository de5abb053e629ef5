package engine;

/**
 * The map a scene, a dialog or a digit set is drawn over. The battle passes none (null)
 * everywhere, so it holds nothing.
 */
public class MapData {
}
