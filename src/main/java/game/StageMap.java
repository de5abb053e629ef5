/*
 * Loads one stage from a binary stream and draws it as an isometric scene with the hero and a
 * layer of scripted text. load reads, in a fixed order, the tile grid, objects, condition records,
 * entry records, action lists and a '|'-separated text pool, and must run before any drawing or
 * isPassable call. render draws a preview of the whole map. drawCell builds the view around
 * (offsetX, offsetY) in GameCanvas.backBuffer, redraws objects that cover the hero, copies the
 * result to the target and draws the current step's entry as speech, dialog or full-screen text.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.core.GameData;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageMap {

    /**
     * Holds a text segment index for entry types 7 and 8 and a prefix flag for type 6; it stays 0
     * for types 1 and 16, which carry no argument byte.
     */
    public byte[] entryArgs;
    private byte entryCount;

    /**
     * Filled only for the first textIndexCount entries read in load.
     */
    public byte[] entryTextIndex;
    public byte[] entryFlags;
    public byte[] entryAux;
    public byte[] entryTypes;
    /**
     * One list per action; drawCell picks one element with opIdx and uses it as an entry index.
     */
    public byte[][] actionSteps;

    private byte conditionCount;

    public byte[] conditionY;
    public byte[] conditionX2;
    public byte[] conditionY2;
    public byte[] conditionKinds;
    /**
     * Stays 0 for kind 1 conditions, which carry no X byte.
     */
    public byte[] conditionX;
    public byte[][] actionArgs;
    public byte actionCount;
    public byte[] actionTypes;
    public byte objectCount;
    public byte[] objectTypes;
    public byte[] objectState;
    public byte[] objectX;
    public byte[] objectY;
    /**
     * All stage strings joined together; segmentStarts and segmentEnds give the inclusive bounds
     * of each '|'-separated piece.
     */
    public String text;
    private byte stringCount;
    public short[] segmentStarts;
    public short[] segmentEnds;
    private static GameData gameData;
    /**
     * Rows follow the order of stageIds, so row 2 belongs to stage 3; each row lists object types
     * that are never redrawn over the hero.
     */
    private int[][] conflictTable;
    private int[] stageIds = {2, 4, 3, 0, 5};
    public byte mapHeight;
    public byte mapWidth;
    /**
     * Static, so loading any StageMap changes the stage that every instance's conflict check uses.
     */
    private static int stageId;
    /**
     * Indexed [x][y] with values 0 to 15; the low three bits pick the sprite frame, and 7 in those
     * bits means nothing is drawn.
     */
    public byte[][] tiles;
    public PngSprite sprites;
    /**
     * offsetX and offsetY give the grid cell that drawCell places at its view origin (105, 129).
     */
    public byte offsetX;
    public byte offsetY;

    public StageMap() {
        this.conflictTable = new int[5][5];
    }

    /**
     * Projects the grid isometrically around the map centre at (125, 189): +1 in x moves 16 pixels
     * right and 8 down, +1 in y moves 16 left and 8 down. On a 10 by 10 map, tile (6, 5) lands at
     * (141, 197). Objects use the same projection after all tiles, so they appear on top.
     */
    public final Image render() {
        Image canvas = null;
        GameCanvas.nowMillis();
        canvas = Image.createImage(240, 290);
        Graphics g = canvas.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 290);
        int midW = this.mapWidth / 2;
        int midH = this.mapHeight / 2;
        for (byte i = 0; i < this.mapWidth; i++) {
            for (byte j = 0; j < this.mapHeight; j++) {
                if ((this.tiles[i][j] & 7) != 7) {
                    this.sprites.drawFrame(g, this.tiles[i][j] & 7,
                            125 + ((i - midW) << 4) - ((j - midH) << 4),
                            189 + ((i - midW) << 3) + ((j - midH) << 3));
                }
            }
        }
        for (byte i = 0; i < this.objectCount; i++) {
            // Objects with state 0 or below are hidden.
            if (this.objectState[i] <= 0) continue;
            this.sprites.drawFrame(g, this.objectTypes[i],
                    125 + ((this.objectX[i] - midW) << 4) - ((this.objectY[i] - midH) << 4),
                    189 + ((this.objectX[i] - midW) << 3) + ((this.objectY[i] - midH) << 3));
        }
        return canvas;
    }

    /**
     * Each section must consume exactly its own bytes for the next one to parse, so any format
     * change has to be matched here. Counts are single signed bytes.
     */
    public final void load(InputStream in, int stageId, byte streamType,
            GameData data) throws IOException {
        gameData = data;
        StageMap.stageId = stageId;
        // Only the listed cells are set; the rest stay 0 and are scanned too, so object type 0
        // also matches every row.
        this.conflictTable[0][0] = 13;
        this.conflictTable[0][1] = 95;
        this.conflictTable[1][0] = 13;
        this.conflictTable[1][1] = 95;
        this.conflictTable[2][0] = 85;
        this.conflictTable[2][1] = 96;
        this.conflictTable[3][0] = 40;
        this.conflictTable[3][1] = 44;
        this.conflictTable[3][2] = 45;
        this.conflictTable[3][3] = 52;
        this.conflictTable[4][0] = 40;
        this.conflictTable[4][1] = 44;
        this.conflictTable[4][2] = 45;
        this.conflictTable[4][3] = 52;
        DataInputStream dis = new DataInputStream(in);
        this.mapWidth = dis.readByte();
        this.mapHeight = dis.readByte();
        // A zero width byte marks the three-byte header form: bytes 0, 12, 9 give width 12 and
        // height 9.
        if (this.mapWidth == 0) {
            byte tmp = dis.readByte();
            this.mapWidth = this.mapHeight;
            this.mapHeight = tmp;
        }
        this.tiles = new byte[this.mapWidth][this.mapHeight];
        // two 4-bit tiles per byte, high nibble first
        byte[] packed = new byte[(this.mapWidth * this.mapHeight + 1) >> 1];
        // The byte count rounds up, so a 3 by 3 map reads 5 bytes and leaves the final low nibble
        // unused.
        dis.readFully(packed);
        int idx = 0;
        boolean high = true;
        // Tiles are packed row by row with no padding, so nibble order carries across rows: on a 3
        // by 2 map, (0, 1) is the low nibble of byte 1 and (1, 1) the high nibble of byte 2.
        for (byte j = 0; j < this.mapHeight; j++) {
            for (byte i = 0; i < this.mapWidth; i++) {
                this.tiles[i][j] = high
                        ? (byte) (packed[idx] >>> 4 & 0xf)
                        : (byte) (packed[idx] & 0xf);
                high = !high;
                if (high) idx++;
            }
        }
        // Each object is four bytes: x, y, type (used as its sprite frame) and state.
        this.objectCount = dis.readByte();
        this.objectX = new byte[this.objectCount];
        this.objectY = new byte[this.objectCount];
        this.objectTypes = new byte[this.objectCount];
        this.objectState = new byte[this.objectCount];
        for (int i = 0; i < this.objectCount; i++) {
            this.objectX[i] = dis.readByte();
            this.objectY[i] = dis.readByte();
            this.objectTypes[i] = dis.readByte();
            this.objectState[i] = dis.readByte();
        }
        // Each condition record is a kind byte, then an X byte unless the kind is 1, then Y, X2
        // and Y2 bytes only while the record index is below that array's count. With count 3 and
        // yCount 1, only record 0 carries a Y byte.
        this.conditionCount = dis.readByte();
        byte yCount = dis.readByte();
        byte x2Count = dis.readByte();
        byte y2Count = dis.readByte();
        this.conditionKinds = new byte[this.conditionCount];
        this.conditionX = new byte[this.conditionCount];
        this.conditionY = new byte[yCount];
        this.conditionX2 = new byte[x2Count];
        this.conditionY2 = new byte[y2Count];
        for (byte i = 0; i < this.conditionCount; i++) {
            this.conditionKinds[i] = dis.readByte();
            if (this.conditionKinds[i] != 1) {
                this.conditionX[i] = dis.readByte();
            }
            if (i < yCount) {
                this.conditionY[i] = dis.readByte();
            }
            if (i < x2Count) {
                this.conditionX2[i] = dis.readByte();
            }
            if (i < y2Count) {
                this.conditionY2[i] = dis.readByte();
            }
        }
        // Entries follow the same scheme: a type, an argument byte unless the type is 1 or 16,
        // then text index, flag and aux bytes only for the first records up to each count.
        this.entryCount = dis.readByte();
        byte textIndexCount = dis.readByte();
        byte flagCount = dis.readByte();
        byte auxCount = dis.readByte();
        this.entryTypes = new byte[this.entryCount];
        this.entryArgs = new byte[this.entryCount];
        this.entryTextIndex = new byte[textIndexCount];
        this.entryFlags = new byte[flagCount];
        this.entryAux = new byte[auxCount];
        for (byte i = 0; i < this.entryCount; i++) {
            this.entryTypes[i] = dis.readByte();
            if (this.entryTypes[i] != 1 && this.entryTypes[i] != 16) {
                this.entryArgs[i] = dis.readByte();
            }
            if (i < textIndexCount) {
                this.entryTextIndex[i] = dis.readByte();
            }
            if (i < flagCount) {
                this.entryFlags[i] = dis.readByte();
            }
            if (i < auxCount) {
                this.entryAux[i] = dis.readByte();
            }
        }
        // Each action is a type byte, a length-prefixed list of argument bytes and a
        // length-prefixed list of step bytes.
        this.actionCount = dis.readByte();
        this.actionArgs = new byte[this.actionCount][];
        this.actionSteps = new byte[this.actionCount][];
        this.actionTypes = new byte[this.actionCount];
        for (byte i = 0; i < this.actionCount; i++) {
            String head = "\nindex " + i;
            System.out.print(head);
            this.actionTypes[i] = dis.readByte();
            byte n = dis.readByte();
            this.actionArgs[i] = new byte[n];
            for (byte j = 0; j < n; j++) {
                this.actionArgs[i][j] = dis.readByte();
            }
            byte m = dis.readByte();
            this.actionSteps[i] = new byte[m];
            for (byte j = 0; j < m; j++) {
                this.actionSteps[i][j] = dis.readByte();
            }
        }
        this.stringCount = dis.readByte();
        // The text block length is an unsigned big-endian 16-bit byte count, and every two bytes
        // make one char.
        int totalCharLen = (dis.readUnsignedByte() << 8) + dis.readUnsignedByte();
        // One slot more than stringCount, since n separators produce n + 1 segments.
        this.segmentStarts = new short[this.stringCount + 1];
        this.segmentEnds = new short[this.stringCount + 1];
        byte[] rawTxt = new byte[totalCharLen];
        dis.readFully(rawTxt);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < totalCharLen; i += 2) {
            // The cast to char keeps the low 16 bits, so a negative high byte still gives the
            // right code unit: -1 and 0x41 give 0xFF41.
            sb.append((char) ((rawTxt[i] << 8) + (rawTxt[i + 1] & 255)));
        }
        this.text = new String(sb);
        // segments are separated by '|'
        byte segIdx = 0;
        short searchPos = -1;
        // Each '|' ends the current segment one char before it: for "ab|c", segment 0 is 0..1 and
        // segment 1 is 3..3. Two adjacent separators give an end one below the start, which
        // substring turns into an empty string.
        for (short i = 0; i < (totalCharLen >> 1); i++) {
            if (sb.charAt(i) == '|') {
                this.segmentStarts[segIdx] = (short) (searchPos + 1);
                this.segmentEnds[segIdx] = (short) (i - 1);
                segIdx++;
                searchPos = i;
            }
        }
        // The last segment runs from just after the final separator to the last char; with no
        // separator it spans the whole text.
        this.segmentStarts[segIdx] = (short) (searchPos + 1);
        this.segmentEnds[segIdx] = (short) ((totalCharLen >> 1) - 1);
    }

    /**
     * Redraws the scene unless the current step's entry is type 8, which paints its own black
     * screen, then draws that entry over it; actionIdx -1 means draw the scene only. The scene is
     * built on GameCanvas.bgImage in backBuffer and copied to g in one call.
     */
    public final void drawCell(byte actionIdx, byte opIdx, byte lineIdx,
            Graphics g, int direction, int heroX, int heroY) {
        if (actionIdx == -1
                || this.entryTypes[this.actionSteps[actionIdx][opIdx]] != 8) {
            int dx;
            int dy;
            // When the hero's cell differs from the recorded one, this call shifts the map half a
            // grid step, (8, 4) diagonally by direction, so direction 5 gives (113, 133). It then
            // records the new cell so later calls use the plain origin (105, 129). Directions
            // other than 1, 3, 5 and 7 add no shift.
            if (GameCanvas.drawnX == heroX && GameCanvas.drawnY == heroY) {
                dx = 105;
                dy = 129;
            } else {
                dx = 105;
                dy = 129;
                dx += direction == 1 || direction == 7 ? -8 : 0;
                dy += direction == 1 || direction == 3 ? -4 : 0;
                dx += direction == 3 || direction == 5 ? 8 : 0;
                dy += direction == 7 || direction == 5 ? 4 : 0;
                GameCanvas.drawnX = (byte) heroX;
                GameCanvas.drawnY = (byte) heroY;
            }
            Graphics bg = GameCanvas.backBuffer.getGraphics();
            bg.drawImage(GameCanvas.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Tiles and objects are placed relative to cell (offsetX, offsetY) with the 16 and 8
            // pixel projection that render uses.
            for (byte i = 0; i < this.mapWidth; i++) {
                for (byte j = 0; j < this.mapHeight; j++) {
                    if ((this.tiles[i][j] & 7) != 7) {
                        this.sprites.drawFrame(bg, this.tiles[i][j] & 7,
                                dx + ((i - this.offsetX) << 4) - ((j - this.offsetY) << 4),
                                dy + ((i - this.offsetX) << 3) + ((j - this.offsetY) << 3));
                    }
                }
            }
            for (byte i = 0; i < this.objectCount; i++) {
                if (this.objectState[i] <= 0) continue;
                this.sprites.drawFrame(bg, this.objectTypes[i],
                        dx + ((this.objectX[i] - this.offsetX) << 4) - ((this.objectY[i] - this.offsetY) << 4),
                        dy + ((this.objectX[i] - this.offsetX) << 3) + ((this.objectY[i] - this.offsetY) << 3));
            }
            // The hero's frame is its direction, and the hero is drawn without the half-step
            // shift, only when its cell lies on the map and direction is below 8.
            if (heroX >= 0 && heroY >= 0
                    && heroX < this.mapWidth && heroY < this.mapHeight
                    && direction < 8) {
                GameCanvas.heroSprite.drawFrame(bg, direction,
                        105 + ((heroX - this.offsetX) << 4) - ((heroY - this.offsetY) << 4),
                        129 + ((heroX - this.offsetX) << 3) + ((heroY - this.offsetY) << 3));
                // redraw objects that should cover the character
                bg.setClip(109, 111, 20, 31);
                // Inside the 20 by 31 clip box, an object is skipped when its type is in this
                // stage's conflict row or it is hidden. It is also skipped when it is not at or
                // beyond the hero in both grid coordinates, shares the hero's or recorded cell, or
                // its sprite misses the hero box.
                for (byte i = 0; i < this.objectCount; i++) {
                    boolean conflicted = false;
                    // Checks only the row at the current stage's position in stageIds; a stage
                    // missing from stageIds excludes no type.
                    for (int j = 0; j < this.stageIds.length; j++) {
                        if (this.stageIds[j] == stageId) {
                            for (int k = 0; k < this.conflictTable.length; k++) {
                                if (this.objectTypes[i] == this.conflictTable[j][k]) {
                                    conflicted = true;
                                    break;
                                }
                            }
                            if (conflicted) break;
                        }
                    }
                    if (conflicted) continue;
                    if (this.objectState[i] <= 0) continue;
                    if (heroX <= this.objectX[i] && heroY <= this.objectY[i]
                            || GameCanvas.drawnX <= this.objectX[i] && GameCanvas.drawnY <= this.objectY[i]) {
                        if (heroX == this.objectX[i] && heroY == this.objectY[i]) continue;
                        if (GameCanvas.drawnX == this.objectX[i] && GameCanvas.drawnY == this.objectY[i]) continue;
                        // The last two arguments are the box's right and bottom edges, 128 and 141
                        // plus the hero's projected offset, not a width and height.
                        if (!this.sprites.overlaps(this.objectTypes[i],
                                dx + ((this.objectX[i] - this.offsetX) << 4) - ((this.objectY[i] - this.offsetY) << 4),
                                dy + ((this.objectX[i] - this.offsetX) << 3) + ((this.objectY[i] - this.offsetY) << 3),
                                109 + ((heroX - this.offsetX) << 4) - ((heroY - this.offsetY) << 4),
                                111 + ((heroX - this.offsetX) << 3) + ((heroY - this.offsetY) << 3),
                                128 + ((heroX - this.offsetX) << 4) - ((heroY - this.offsetY) << 4),
                                141 + ((heroX - this.offsetX) << 3) + ((heroY - this.offsetY) << 3))) continue;
                        this.sprites.drawFrame(bg, this.objectTypes[i],
                                dx + ((this.objectX[i] - this.offsetX) << 4) - ((this.objectY[i] - this.offsetY) << 4),
                                dy + ((this.objectX[i] - this.offsetX) << 3) + ((this.objectY[i] - this.offsetY) << 3));
                    }
                }
                // Restores the full clip so later drawing on the back buffer is not confined to
                // the hero box.
                bg.setClip(0, 0, 240, 290);
            }
            g.drawImage(GameCanvas.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (actionIdx == -1) {
            return;
        }
        byte entry = this.actionSteps[actionIdx][opIdx];
        switch (this.entryTypes[entry]) {
            // Speech is paged in pages of two rows, each lineChars wide. Page lineIdx starts at
            // (lineIdx * lineChars) << 1, so with lineChars 10, page 1 covers chars 20 to 39, or
            // fewer at the end of the text.
            case 6: {
                byte segment = this.entryTextIndex[entry];
                String speech = this.text.substring(this.segmentStarts[segment],
                        this.segmentEnds[segment] + 1);
                // An argument of 1 inserts a fixed prefix before paging, so page offsets count the
                // prefix too.
                if (this.entryArgs[entry] == 1) {
                    StringBuffer prefix = new StringBuffer(speech);
                    prefix.insert(0, "\u8d99\u96f2\uff1a");
                    speech = prefix.toString();
                }
                GameCanvas.drawPanel(g, 1, 231, 238, 288, true);
                int off = lineIdx * GameCanvas.lineChars << 1;
                int end = off + (GameCanvas.lineChars << 1) < speech.length()
                        ? off + (GameCanvas.lineChars << 1) : speech.length();
                String line = speech.substring(off, end);
                // Shift binds looser than minus, so this is (240 - lineChars * charWidth) / 2,
                // then moved 20 pixels left.
                int indentX = 240 - GameCanvas.lineChars * GameCanvas.font.charWidth('中') >> 1;
                indentX += -20;
                // Centres two rows plus a quarter-height gap in a 60-pixel band starting at y 230:
                // with font height 16, (60 - 32 - 4) >> 1 is 12, giving y 242.
                int indentY = 60 - 2 * GameCanvas.font.getHeight() - (GameCanvas.font.getHeight() >> 2) >> 1;
                indentY += 230;
                int fillColor = -1426063361;
                int textColor = 9257772;
                // A page longer than lineChars splits into a second row placed one font height
                // plus a quarter lower.
                if (line.length() <= GameCanvas.lineChars) {
                    GameCanvas.drawText(g, line, indentX, indentY, fillColor, textColor);
                } else {
                    GameCanvas.drawText(g, line.substring(0, GameCanvas.lineChars), indentX, indentY, fillColor, textColor);
                    GameCanvas.drawText(g, line.substring(GameCanvas.lineChars, line.length()),
                            indentX, indentY + GameCanvas.font.getHeight() + (GameCanvas.font.getHeight() >> 2),
                            fillColor, textColor);
                }
                // On the first page, the text up to and including the first '：' is drawn again
                // with a different fill. With no such char, indexOf gives -1 and the substring is
                // empty.
                if (lineIdx == 0) {
                    String speaker = line.substring(0, line.indexOf("：") + 1);
                    GameCanvas.drawText(g, speaker, indentX, indentY, -1426079134, textColor);
                }
                break;
            }
            // For a dialog, the entry's argument is the segment index, and the whole segment goes
            // to GameCanvas.drawDialog.
            case 7: {
                byte segment = this.entryArgs[entry];
                String d = this.text.substring(this.segmentStarts[segment], this.segmentEnds[segment] + 1);
                GameCanvas.drawDialog(g, d);
                break;
            }
            // For full-screen text, the screen is cleared to black and the segment is centred on x
            // 120 at y 145, using the width from measureText.
            case 8: {
                byte segment = this.entryArgs[entry];
                String txt = this.text.substring(this.segmentStarts[segment], this.segmentEnds[segment] + 1);
                g.setColor(0);
                g.fillRect(0, 0, 240, 290);
                int tw = GameData.measureText(gameData.gameCanvas.font, txt);
                GameCanvas.drawText(g, txt, 120 - (tw >> 1), 145, -1426063361, 9257772);
                // Text with '第' at index 0 and '章' at index 2 is drawn again at the same spot in
                // other colours, covering the first pass.
                if (txt.indexOf("第") == 0 && txt.indexOf("章") == 2) {
                    GameCanvas.drawText(g, txt, 120 - (tw >> 1), 145, 16777215, 2710409);
                }
                break;
            }
        }
    }

    /**
     * Cells outside the grid are blocked; inside it, tile values 0 to 6 are passable and 7 to 15
     * are not.
     */
    public final boolean isPassable(int atx, int aty) {
        if (atx >= 0 && aty >= 0 && atx < this.mapWidth && aty < this.mapHeight) {
            return this.tiles[atx][aty] < 7;
        }
        return false;
    }
}
