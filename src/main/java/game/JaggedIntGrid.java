/*
 * Holds n separately sized rows of cells, each cell an int value plus two int arrays; allocateRow
 * must size a row before setEntry fills it or the getters read its cells.
 */
package game;

public final class JaggedIntGrid {

    private int[][][] leftRefs;
    private int[][][] rightRefs;
    private int[][] values;
    private int[] rowSizes;
    private int length = 0;

    public JaggedIntGrid(int n) {
        length = n;
        rowSizes = new int[length];
        values = new int[length][];
        leftRefs = new int[length][][];
        rightRefs = new int[length][][];
        for (int i = 0; i < n; i++) {
            rowSizes[i] = 0;
        }
    }

    public final int getRightRef(int i, int j, int k) {
        return rightRefs[i][j][k];
    }

    public final int getLeftRef(int i, int j, int k) {
        return leftRefs[i][j][k];
    }

    public final int getValue(int i, int j) {
        return values[i][j];
    }

    /**
     * Replaces row i; values start at zero and both array slots stay null until setEntry.
     */
    public final void allocateRow(int i, int m) {
        rowSizes[i] = m;
        leftRefs[i] = new int[m][];
        rightRefs[i] = new int[m][];
        values[i] = new int[m];
        for (int j = 0; j < m; j++) {
            values[i][j] = 0;
        }
    }

    /**
     * Keeps the passed arrays themselves, so later changes to them show through the getters.
     */
    public final void setEntry(int i, int j, int value, int[] left, int[] right) {
        values[i][j] = value;
        leftRefs[i][j] = left;
        rightRefs[i][j] = right;
    }
}
