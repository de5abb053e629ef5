/*
 * Keeps a packed sprite sheet in memory and rebuilds each frame as a standalone PNG for MIDP's
 * Image.createImage. The sheet holds a frame count byte, one 12-byte record per frame, a two-byte
 * palette length and one palette shared by all frames, plus frame data at offsets the records
 * give. buildImage joins the fixed header, four record bytes, the palette, the frame data and the
 * fixed trailer, then patches two header bytes from the record. drawFrame draws a cached or
 * freshly built frame, after overlaps rejects frames outside the view.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PngSprite {
    /**
     * Only the value 0 enables the images cache in loadImage, releaseImage and drawFrame.
     */
    private int cacheMode = 0;
    private Image[] images;
    private byte[] data;
    private int paletteLength;
    /**
     * viewWidth and viewHeight are the right and bottom edges of the view rectangle that drawFrame
     * tests against; the constructor sets the height to 290.
     */
    private int viewHeight;
    private int viewWidth = 240;

    /**
     * Fixed 29-byte prefix copied to the start of every built image; its bytes 19 and 23 are zero
     * here and are overwritten for each frame in buildImage.
     */
    private static final byte[] pngHeader = {
        -119, 80, 78, 71, 13, 10, 26, 10,
        0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0,
        0, 0, 0, 0, 8, 3, 0, 0, 0
    };

    /**
     * Fixed 12-byte suffix appended after each frame's data.
     */
    private static final byte[] pngTrailer = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };

    public PngSprite(int mode, InputStream in, int screenWidth, int screenHeight)
            throws IOException {
        this.viewHeight = 290;
        this.data = readStream(in);
        // positiveCount returns at least 1 for any byte value, so this block always runs.
        if (positiveCount(this.data[0]) > 0) {
            // The palette length sits right after the last 12-byte record: with 3 frames, idx is
            // 38 and the length is read big-endian from bytes 37 and 38.
            int idx = 12 * positiveCount(this.data[0]) + 2;
            this.paletteLength = this.data[idx - 1] << 8 | this.data[idx] & 0xff;
            this.images = new Image[positiveCount(this.data[0])];
        }
    }

    /**
     * Positive values pass through unchanged. For a negative byte, 128 + |(|b| - 128)| equals its
     * unsigned value: -1 gives 128 + 127 = 255 and -128 gives 128. Zero gives 256.
     */
    private static int positiveCount(int b) {
        if (b > 0) {
            return b;
        }
        return 128 + Math.abs(Math.abs(b) - 128);
    }

    /**
     * Builds frame i now and stores it so drawFrame can reuse it; i must be below the frame count
     * or the array store throws.
     */
    public final void loadImage(int i) {
        if (cacheMode == 0) {
            images[i] = buildImage(i);
        }
    }

    // Assembles a PNG from the shared header, the frame's chunk bytes, the shared palette and the frame data.
    public final Image buildImage(int i) {
        // Records start at byte 1 and are 12 bytes long, so frame 2's record begins at 25; record
        // bytes 4 and 5 hold the frame data length.
        int idx = i * 12 + 1;
        int dataLen = this.data[idx + 4] << 8 | this.data[idx + 5] & 0xff;
        byte[] pngBytes = new byte[pngHeader.length + 4 + paletteLength + dataLen + pngTrailer.length];

        System.arraycopy(pngHeader, 0, pngBytes, 0, pngHeader.length);
        int pos = pngHeader.length;

        // Record bytes 8 to 11 go directly after the header, ahead of the palette.
        System.arraycopy(this.data, idx + 8, pngBytes, pos, 4);
        pos += 4;

        // The shared palette begins right after its two-byte length, at 12 * count + 3.
        System.arraycopy(this.data, 12 * positiveCount(this.data[0]) + 3, pngBytes, pos, paletteLength);
        pos += paletteLength;

        // The high byte of the data offset is made unsigned before combining: high -1 and low 0x10
        // give 255 << 8 | 0x10 = 65296.
        int offset = this.data[idx + 2];
        if (offset < 0) offset = positiveCount(offset);
        System.arraycopy(this.data, offset << 8 | this.data[idx + 3] & 0xff, pngBytes, pos, dataLen);
        pos += dataLen;

        System.arraycopy(pngTrailer, 0, pngBytes, pos, pngTrailer.length);

        // width and height bytes of the IHDR chunk
        pngBytes[19] = this.data[idx];
        pngBytes[23] = this.data[idx + 1];

        return Image.createImage(pngBytes, 0, pngBytes.length);
    }

    /**
     * Uses the cached image when one is loaded and otherwise builds a new one on every call. The
     * position adds the frame's signed offsets, the same two bytes overlaps reads. Any exception
     * thrown while building or drawing is caught, so that frame is simply not drawn.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y) {
        try {
            if (overlaps(frame, x, y, 0, 0, viewWidth, viewHeight)) {
                Image img = (cacheMode == 0 && images[frame] != null)
                        ? images[frame] : buildImage(frame);
                int idx = frame * 12;
                g.drawImage(img,
                        x + this.data[idx + 7],
                        y + this.data[idx + 8],
                        Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }

    public final int getFrameCount() {
        return positiveCount(this.data[0]);
    }

    /**
     * Places the frame's rectangle at (x, y) plus its offsets, sized by its width and height
     * bytes, and tests it against a region whose clipW and clipH are compared as right and bottom
     * edge coordinates, not sizes. A left edge equal to clipW still overlaps, a right edge equal
     * to clipX does not, and frame indices at or above the count return false.
     */
    public final boolean overlaps(int frame, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        if (frame >= positiveCount(this.data[0])) return false;
        int idx = frame * 12;
        byte offsetX = this.data[idx + 7];
        byte offsetY = this.data[idx + 8];
        if (x + offsetX > clipW || y + offsetY > clipH) return false;
        if (x + offsetX + (this.data[idx + 1] & 0xff) <= clipX) return false;
        if (y + offsetY + (this.data[idx + 2] & 0xff) <= clipY) return false;
        return true;
    }

    /**
     * Reads to end of stream into a buffer that grows by 4096 bytes each time it fills, then trims
     * it to the bytes read. The extra byte over available() keeps the requested length above zero;
     * a zero-length read returns 0, not -1, so the loop would never end.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        byte[] buf = new byte[in.available() + 1];
        int total = 0;
        int n;
        while ((n = in.read(buf, total, buf.length - total)) != -1) {
            total += n;
            if (total == buf.length) {
                byte[] tmp = new byte[buf.length + 4096];
                System.arraycopy(buf, 0, tmp, 0, total);
                buf = tmp;
            }
        }
        byte[] aOutputBuff = new byte[total];
        System.arraycopy(buf, 0, aOutputBuff, 0, aOutputBuff.length);
        return aOutputBuff;
    }
    public final void releaseImage(int i) {
        if (cacheMode == 0) {
            images[i] = null;
        }
    }

    public final void releaseAll() {
        images = null;
    }
}
