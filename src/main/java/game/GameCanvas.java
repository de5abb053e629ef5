/*
 * Runs a tile-map game on a 240 by 290 canvas with scripted scenes, random battles, items, shops
 * and saves. A second constructor instead runs a timed splash screen that first decrypts and
 * verifies an embedded data packet. For play, enterMap or loadSave loads a chapter's scenes
 * through loadMap; then each update passes the held key to processKey, which walks the player,
 * rolls encounters from the encounter table and fires map triggers whose scripts runScript
 * executes step by step. Most state lives in static fields that scripts, battles, saves and
 * drawing all share. Before the splash loop calls enable, nowMillis returns 0 and openResource
 * returns null.
 */
package game;

import battle.WukongHero;
import app.core.GameData;
import app.draw.DrawingUtils;
import app.draw.RandomRanges;
import engine.LevelData;
import battle2.BattleScene;
import app.screen.GameMenu;
import app.screen.RestDialog;
import app.screen.SavePrompt;

import com.kimjunco.j2me.ConvKeyCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import system.MainMidlet;

/**
 * Main game canvas: startup, save and load, map and trigger handling.
 */
public final class GameCanvas extends ConvKeyCanvas implements Runnable {
    /**
     * Sprite sheet read from the man image by the GameData constructor, which loads all eight of
     * its frames at once.
     */
    public static PngSprite heroSprite;
    /**
     * Story progress value: script opcode 21 overwrites it, loadSave restores it from the fifth
     * int of record 1, and both save paths write it, as an int in one store and as byte 4 of the
     * byte record in the other.
     */
    private static byte initPhase;
    /**
     * Tile in front of the player, recorded when FIRE or the star action is handled. Trigger
     * condition kind 3 compares it with a condition point, and it is reset to -1 whenever a
     * trigger fires, so later triggers in the same pass see no inspected tile.
     */
    private static byte targetX;
    private static byte targetY;
    /**
     * Encounter counter. Each successful step adds 1 in the direction case and 1 more in the
     * encounter block while it is below 30. Starting from 0, fifteen steps reach 30 and the
     * sixteenth reaches 31, which triggers the random roll. enterMap starts it at -1, which gives
     * the same sixteenth step.
     */
    private static byte stepCount;
    /**
     * Number of chapter rows handed to the encounter table; buildEncounterTable fills rows 0 to 5,
     * so the value must stay at least 6.
     */
    private int encounterRows;
    /**
     * True right after a map loads. Trigger condition kind 1 holds only while it is set.
     * processKey clears it after the first trigger check that follows a key, and the scene-change
     * opcode clears it as well.
     */
    private static boolean justEntered;
    /**
     * Holds either a game action stored by keyPress_m or a raw key code stored by onKey;
     * processKey maps both forms to one action.
     */
    private int heldKey; // 当前按键的游戏动作, -1000 表示无
    /**
     * Sixty-four story switches. Opcode 2 sets them and condition kind 4 tests them. saveGame
     * writes them as bytes 103 to 166 of its first record, and loadMap clears every one.
     */
    private static boolean[] switches;
    /**
     * Number of scenes in the loaded chapter, read from the third byte of the map resource. It
     * sizes maps and bounds the scene loops in saveGame and recoverGame.
     */
    private static byte sceneCount;
    /**
     * Set by the release handlers and by resetInput. While it is false and other keys are still
     * down, releasing a key other than heldKey leaves heldKey unchanged.
     */
    private static boolean keysReleased;     // 按键已全部松开
    /**
     * Position within the running trigger's actionSteps list; runScript resumes from here after a
     * step that waited for input.
     */
    private byte scriptStep;
    /**
     * Index of the trigger whose script is running, or -1. checkTriggers does nothing while it is
     * non-negative, and processKey sends keys to the waiting step instead of to movement.
     */
    private byte currentScene;
    /**
     * Page of the current dialog step being shown. processKey advances it up to the last page,
     * then resumes the script.
     */
    private byte dialogPage;
    /**
     * Quest line handed to the menu for drawing. Opcode 19 sets it from map text, loadMap resets
     * it to a default, and saveGame and recoverGame keep it in record 2.
     */
    private String questText;
    /**
     * Id of the last battle started by a script. Trigger condition kind 5 compares it; it is reset
     * to -1 when a trigger fires and when a battle ends.
     */
    private static byte battleId;

    /**
     * Index of the active scene in maps. Every draw, movement check and frame reload uses maps at
     * this index.
     */
    private static byte currentMapIndex;
    /**
     * Pose and direction, 0 to 7: 0 and 1 left, 2 and 3 up, 4 and 5 right, 6 and 7 down, with the
     * odd value of each pair as the walking pose. Only the even poses shift the tile that FIRE and
     * star inspect.
     */
    private static byte facing;
    /**
     * Height of the shared font, used to size and centre the dialog and success panels.
     */
    private static int dialogHeight;
    /**
     * Battle in progress; update drops it to null once it reports a win or a defeat.
     */
    private BattleScene battle;
    /**
     * processKey acts only in state 0; an action of -7 moves to state 2, where map input is
     * ignored.
     */
    private static byte gameState;
    /**
     * Static so that static helpers such as sleepFrame, drawText and drawDialog can reach the
     * canvas and font through it.
     */
    private static GameData gameData;
    private int keysDown;         // 当前按下的按键数
    /**
     * Full-screen image that the GameData constructor paints black and then covers with a gradient
     * bar.
     */
    public static Image bgImage;
    /**
     * Battle view, opened at 240 by 290 before each battle.
     */
    private LevelData battleLevel;
    /**
     * Time recorded by resetTimers; update clears repeatTimer once more than 100 ms have passed
     * since then.
     */
    private long startTime;
    /**
     * Encounter lists indexed by chapter and scene. Each cell holds a count plus parallel enemy id
     * and level arrays, read when a random battle is rolled.
     */
    private JaggedIntGrid encounterTable;
    /**
     * Shop overlay. onKey gives it keys only when no prompt, rest dialog or menu is showing, and
     * drawScene paints it beneath those.
     */
    private ShopMenu shop;
    /**
     * Hero whose gold, stats array and skill set are changed by scripts, the cheat keys, the rest
     * dialog and both save paths.
     */
    public WukongHero player;
    /**
     * Walk counter. Turning resets it to 0, and while it is 0 each frame with the key held flips
     * facing between the walking and standing pose.
     */
    private int walkFrame;
    /**
     * A step is tried only while this is 0; turning resets it.
     */
    private int moveDelay;
    /**
     * Game menu. When active it gets keys ahead of the battle and shop, and drawScene paints it
     * last, with the quest text.
     */
    private GameMenu menu;
    /**
     * Paid rest dialog, opened by opcode 33 with its price and restore amounts; onKey applies the
     * purchase.
     */
    private RestDialog restDialog;
    /**
     * Yes/no save prompt opened by opcode 16 or by a quit request from the menu. Answering yes
     * writes both saves.
     */
    private SavePrompt savePrompt;
    /**
     * Set when a map change starts a fade; the next processKey call clears it and turns
     * gameData.fadeToBlack off.
     */
    private boolean fadePending;
    /**
     * Gate for opening the menu with the star key; opcode 29 switches it.
     */
    private boolean menuEnabled;
    private boolean busy;            // 防止 update 重入
    /**
     * True while a battle owns input and drawing. drawScene renders only the battle while it is
     * set, and update clears it on a win or a defeat.
     */
    private boolean inBattle;
    /**
     * Outcome polled through getResultCode: 0 while playing, 1 or 2 from opcode 27, and 2 after a
     * failed load or a quit confirmed in the menu.
     */
    private int resultCode;

    // Dem so lan bam phim tat (hot key)
    private int cheatState;
    /**
     * Set to 8 by resetTimers and back to -1 by the next processKey call, or by update 100 ms
     * after startTime.
     */
    private int repeatTimer;
    /**
     * Counts drawn frames up to 10 and is set to 0 only after both saves succeed.
     */
    private int successTimer;           // 成功提示的显示帧计数, -1 表示不显示
    /**
     * Last track named by opcode 28. It is saved as the first string of record 6 and played again
     * by loadSave; opcode 31 plays a track without changing this field.
     */
    private String musicTrack;

    /** 关卡 */
    private static StageMap[] maps;
    /**
     * Off-screen image of the 240 by 290 play area; update creates a fresh one after a defeat.
     */
    public static Image backBuffer;
    /**
     * Player position as last drawn. It is set together with the player position when a map loads,
     * when the scene changes and on every step of a scripted walk.
     */
    static byte drawnX;
    static byte drawnY;
    /**
     * Map resource path per chapter, filled by loadPaths; loadMap indexes it with the chapter
     * number.
     */
    private String[] mapPaths;
    /**
     * Tile sheet path per chapter. loadPaths fills entries 0 to 5 only, and loadMap shares one
     * sheet among all scenes of a chapter.
     */
    private String[] sheetPaths;
    /**
     * Current chapter. It selects the map and sheet resources and the encounter row, and it is
     * passed to saveGame as the save index.
     */
    private static byte chapter;
    /**
     * Small proportional font shared by all text drawing in this class.
     */
    public static final Font font;
    /**
     * Characters per dialog line; one dialog page holds twice this many characters.
     */
    public static byte lineChars;

    // Player
    private static byte playerX;
    /**
     * Player tile row; like playerX it is a byte, so positions range from -128 to 127.
     */
    private static byte playerY;
    /**
     * Twenty strings that loadResources fills from the decrypted payload as decimal numbers. pai_m
     * then runs decodeString on one per painted frame, and the isBadString checks hash entries 2,
     * 6 and 15.
     */
    private static String[] labels;
    /**
     * 2106-byte packet filled by the static initialiser; loadResources replaces it with the
     * decrypted payload and then sets it to null.
     */
    private static byte[] data;
    /**
     * Number of labels pai_m has already passed through decodeString; it stops at 20.
     */
    private int pendingCount = 0;
    private int frameDelayMs; // 每帧间隔毫秒
    private long durationMs; // 启动画面总时长毫秒
    /**
     * Static, so the isBadString checks can subtract it; it stays at durationMs once the splash
     * loop ends.
     */
    private static long elapsedMs; // 已耗时毫秒
    /**
     * Owning MIDlet. loadResources destroys it when unpacking fails, and finishSplash hands
     * control back to it.
     */
    private static MIDlet midlet;
    /**
     * Splash image decoded from the payload at offset 0x50; pai_m draws it centred.
     */
    private Image buffer;
    /**
     * Required first byte of the packet: unpackData rejects any packet whose byte 0 is not this
     * value, 2.
     */
    private byte fps = 2;
    /**
     * RC4 state: a permutation of the 256 byte values, built by rc4Init and stirred by rc4Crypt.
     */
    private final byte[] keyBuffer = new byte[256];
    /**
     * RC4 indices carried between rc4Crypt calls, so one keystream can be consumed in several
     * pieces.
     */
    private int rc4I;
    private int rc4J;
    /** SHA-1状态 */
    private int hashA;
    /**
     * SHA-1 chaining words; together with hashA and comboCount they form the five 32-bit words of
     * the running digest.
     */
    private int hashB;
    private int hashC;
    private int hashD;
    /**
     * Fifth SHA-1 chaining word, the e register. resetDigest loads its start value and
     * finishDigest writes it as the last four digest bytes.
     */
    private int comboCount;
    /**
     * Length in bits of the blocks already compressed: processBlock adds 512 per 64-byte block,
     * and finishDigest adds 8 per buffered byte.
     */
    private long byteCount;
    /**
     * Bytes waiting in blockBuffer, 0 to 63, until a full 64-byte block can be compressed.
     */
    private int bufferLen;
    /**
     * Partial block store. finishDigest sets it to null, so resetDigest must run before the next
     * updateDigest.
     */
    private byte[] blockBuffer;
    /**
     * SHA-1 message schedule of 80 words, reused by every processBlock call.
     */
    private int[] scores;
    /**
     * Gate raised by enable when the splash loop ends. Below 1, nowMillis returns 0, openResource
     * and currentDisplayable return null, and pai_m keeps drawing the splash.
     */
    private static int enabledCount;
    private static int keyMixA = 432011620;
    private static long keyMixB = 101852192;
    /**
     * Value that isBadString2 compares with the hash of labels[2] minus elapsedMs.
     */
    private static int expectedHash2 = -1212277362;
    private static long keyMixD = 19526;
    private static int keyMixE = 163930757;
    private static long keyMixF = -108779837;
    /**
     * Value that isBadString6 compares with the hash of labels[6] minus elapsedMs.
     */
    private static int expectedHash6 = -1357924649;
    private static long keyMixH = 466685125;
    private static int keyMixI = 141439896;
    private static long keyMixJ = -108779837;
    private static int keyMixK = 1788025160;
    private static long keyMixL = 1402502940;
    private static int keyMixM = 3172703;
    private static long keyMixN = -679261524;
    private static int keyMixO = -1620181059;
    /**
     * Value that isBadString15 compares with for labels[15]; declared long, so the comparison is
     * done in long arithmetic.
     */
    private static long expectedHash15 = 141439896;
    private static int keyMixQ = 460089801;
    private static long keyMixR = -1026075268;
    private static int keyMixS = -788765305;
    private static long keyMixT = 551661998;

    // Sets up the shared tables and fills the static byte table.
    static {
        // Runs once when the class loads. It allocates the label and packet tables, zeroes the
        // counters, picks the shared font and fills data with the packet that loadResources later
        // hands to unpackData.
        labels = new String[20];
        data = new byte[2106];
        // The gate stays closed until the splash loop calls enable.
        enabledCount = 0;
        stepCount = 0;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        switches = new boolean[64];
        // Taken from the font chosen just above, so the panel height always matches the text it
        // frames.
        dialogHeight = font.getHeight();
        Object o = null;
        byte[] bs = new byte[2106];
        // Byte 0 of the packet is 2, the value unpackData requires to match fps before it decrypts
        // anything.
        data[0] = (byte) 2;
        data[1] = (byte) -45;
        data[2] = (byte) 51;
        data[3] = (byte) 104;
        data[4] = (byte) 63;
        data[5] = (byte) -126;
        data[6] = (byte) -34;
        data[7] = (byte) 101;
        data[8] = (byte) 101;
        data[9] = (byte) 36;
        data[10] = (byte) 66;
        data[11] = (byte) -104;
        data[12] = (byte) -124;
        data[13] = (byte) -61;
        data[14] = (byte) 57;
        data[15] = (byte) -29;
        data[16] = (byte) 16;
        data[17] = (byte) -123;
        data[18] = (byte) -6;
        data[19] = (byte) -52;
        data[20] = (byte) -68;
        data[21] = (byte) -89;
        data[22] = (byte) 119;
        data[23] = (byte) -49;
        data[24] = (byte) -89;
        data[25] = (byte) -115;
        data[26] = (byte) 109;
        data[27] = (byte) -111;
        data[28] = (byte) 32;
        data[29] = (byte) 72;
        data[30] = (byte) 96;
        data[31] = (byte) 18;
        data[32] = (byte) 4;
        data[33] = (byte) -64;
        data[34] = (byte) -106;
        data[35] = (byte) 116;
        data[36] = (byte) -116;
        data[37] = (byte) -115;
        data[38] = (byte) 54;
        data[39] = (byte) 120;
        data[40] = (byte) 19;
        data[41] = (byte) -28;
        data[42] = (byte) -1;
        data[43] = (byte) 3;
        data[44] = (byte) 90;
        data[45] = (byte) -105;
        data[46] = (byte) 27;
        data[47] = (byte) 116;
        data[48] = (byte) 36;
        data[49] = (byte) -115;
        data[50] = (byte) 45;
        data[51] = (byte) 19;
        data[52] = (byte) 71;
        data[53] = (byte) -36;
        data[54] = (byte) -88;
        data[55] = (byte) 93;
        data[56] = (byte) -84;
        data[57] = (byte) 83;
        data[58] = (byte) -92;
        data[59] = (byte) 97;
        data[60] = (byte) -109;
        data[61] = (byte) -62;
        data[62] = (byte) -35;
        data[63] = (byte) 35;
        data[64] = (byte) 61;
        data[65] = (byte) -112;
        data[66] = (byte) -22;
        data[67] = (byte) -61;
        data[68] = (byte) -28;
        data[69] = (byte) 96;
        data[70] = (byte) 61;
        data[71] = (byte) -50;
        data[72] = (byte) 86;
        data[73] = (byte) -110;
        data[74] = (byte) -94;
        data[75] = (byte) -85;
        data[76] = (byte) -57;
        data[77] = (byte) -50;
        data[78] = (byte) -37;
        data[79] = (byte) 31;
        data[80] = (byte) 87;
        data[81] = (byte) 47;
        data[82] = (byte) -48;
        data[83] = (byte) 62;
        data[84] = (byte) -55;
        data[85] = (byte) -126;
        data[86] = (byte) -63;
        data[87] = (byte) 6;
        data[88] = (byte) -82;
        data[89] = (byte) 19;
        data[90] = (byte) 113;
        data[91] = (byte) 91;
        data[92] = (byte) 10;
        data[93] = (byte) -94;
        data[94] = (byte) 112;
        data[95] = (byte) -61;
        data[96] = (byte) 5;
        data[97] = (byte) -124;
        data[98] = (byte) 13;
        data[99] = (byte) -14;
        data[100] = (byte) -100;
        data[101] = (byte) 32;
        data[102] = (byte) 38;
        data[103] = (byte) 113;
        data[104] = (byte) 36;
        data[105] = (byte) 3;
        data[106] = (byte) 75;
        data[107] = (byte) 119;
        data[108] = (byte) -56;
        data[109] = (byte) 76;
        data[110] = (byte) -74;
        data[111] = (byte) -51;
        data[112] = (byte) 58;
        data[113] = (byte) 125;
        data[114] = (byte) 81;
        data[115] = (byte) 65;
        data[116] = (byte) 37;
        data[117] = (byte) 66;
        data[118] = (byte) 25;
        data[119] = (byte) -117;
        data[120] = (byte) 77;
        data[121] = (byte) -89;
        data[122] = (byte) -68;
        data[123] = (byte) -123;
        data[124] = (byte) 62;
        data[125] = (byte) -69;
        data[126] = (byte) 110;
        data[127] = (byte) 105;
        data[128] = (byte) 127;
        data[129] = (byte) 122;
        data[130] = (byte) 8;
        data[131] = (byte) -64;
        data[132] = (byte) -102;
        data[133] = (byte) -12;
        data[134] = (byte) 46;
        data[135] = (byte) -2;
        data[136] = (byte) 98;
        data[137] = (byte) 14;
        data[138] = (byte) -95;
        data[139] = (byte) 79;
        data[140] = (byte) 70;
        data[141] = (byte) 59;
        data[142] = (byte) 13;
        data[143] = (byte) -119;
        data[144] = (byte) 30;
        data[145] = (byte) 4;
        data[146] = (byte) -78;
        data[147] = (byte) -21;
        data[148] = (byte) -51;
        data[149] = (byte) 101;
        data[150] = (byte) -79;
        data[151] = (byte) 6;
        data[152] = (byte) -31;
        data[153] = (byte) -105;
        data[154] = (byte) 23;
        data[155] = (byte) 27;
        data[156] = (byte) -8;
        data[157] = (byte) 62;
        data[158] = (byte) -110;
        data[159] = (byte) 44;
        data[160] = (byte) 15;
        data[161] = (byte) -53;
        data[162] = (byte) -32;
        data[163] = (byte) -61;
        data[164] = (byte) 121;
        data[165] = (byte) -63;
        data[166] = (byte) -112;
        data[167] = (byte) -26;
        data[168] = (byte) -45;
        data[169] = (byte) 99;
        data[170] = (byte) -56;
        data[171] = (byte) 45;
        data[172] = (byte) 54;
        data[173] = (byte) 32;
        data[174] = (byte) 113;
        data[175] = (byte) 28;
        data[176] = (byte) 125;
        data[177] = (byte) 47;
        data[178] = (byte) -28;
        data[179] = (byte) 101;
        data[180] = (byte) -91;
        data[181] = (byte) 91;
        data[182] = (byte) -34;
        data[183] = (byte) -103;
        data[184] = (byte) -95;
        data[185] = (byte) 69;
        data[186] = (byte) 117;
        data[187] = (byte) -58;
        data[188] = (byte) 3;
        data[189] = (byte) -106;
        data[190] = (byte) 103;
        data[191] = (byte) 12;
        data[192] = (byte) -11;
        data[193] = (byte) 34;
        data[194] = (byte) 107;
        data[195] = (byte) 62;
        data[196] = (byte) -110;
        data[197] = (byte) -122;
        data[198] = (byte) 109;
        data[199] = (byte) 66;
        data[200] = (byte) 62;
        data[201] = (byte) -68;
        data[202] = (byte) -46;
        data[203] = (byte) -43;
        data[204] = (byte) -85;
        data[205] = (byte) 85;
        data[206] = (byte) 6;
        data[207] = (byte) 24;
        data[208] = (byte) 57;
        data[209] = (byte) 79;
        data[210] = (byte) 12;
        data[211] = (byte) -56;
        data[212] = (byte) 114;
        data[213] = (byte) -99;
        data[214] = (byte) 74;
        data[215] = (byte) -29;
        data[216] = (byte) -59;
        data[217] = (byte) 127;
        data[218] = (byte) -83;
        data[219] = (byte) -55;
        data[220] = (byte) -49;
        data[221] = (byte) -87;
        data[222] = (byte) -48;
        data[223] = (byte) -67;
        data[224] = (byte) -15;
        data[225] = (byte) -60;
        data[226] = (byte) 91;
        data[227] = (byte) 39;
        data[228] = (byte) -23;
        data[229] = (byte) -125;
        data[230] = (byte) -73;
        data[231] = (byte) 35;
        data[232] = (byte) -74;
        data[233] = (byte) -116;
        data[234] = (byte) 80;
        data[235] = (byte) -40;
        data[236] = (byte) -88;
        data[237] = (byte) 112;
        data[238] = (byte) -119;
        data[239] = (byte) 71;
        data[240] = (byte) -8;
        data[241] = (byte) -118;
        data[242] = (byte) 70;
        data[243] = (byte) 52;
        data[244] = (byte) -69;
        data[245] = (byte) 40;
        data[246] = (byte) -18;
        data[247] = (byte) 21;
        data[248] = (byte) 92;
        data[249] = (byte) -66;
        data[250] = (byte) 73;
        data[251] = (byte) -50;
        data[252] = (byte) 100;
        data[253] = (byte) -100;
        data[254] = (byte) 8;
        data[255] = (byte) -67;
        data[256] = (byte) -89;
        data[257] = (byte) -18;
        data[258] = (byte) -45;
        data[259] = (byte) -8;
        data[260] = (byte) -23;
        data[261] = (byte) 37;
        data[262] = (byte) -12;
        data[263] = (byte) 43;
        data[264] = (byte) 94;
        data[265] = (byte) 113;
        data[266] = (byte) -60;
        data[267] = (byte) 51;
        data[268] = (byte) -69;
        data[269] = (byte) -54;
        data[270] = (byte) 23;
        data[271] = (byte) 43;
        data[272] = (byte) 123;
        data[273] = (byte) -16;
        data[274] = (byte) -16;
        data[275] = (byte) -100;
        data[276] = (byte) -49;
        data[277] = (byte) 100;
        data[278] = (byte) 105;
        data[279] = (byte) 102;
        data[280] = (byte) -123;
        data[281] = (byte) -58;
        data[282] = (byte) 17;
        data[283] = (byte) -75;
        data[284] = (byte) 87;
        data[285] = (byte) -55;
        data[286] = (byte) 62;
        data[287] = (byte) 36;
        data[288] = (byte) -112;
        data[289] = (byte) 75;
        data[290] = (byte) -32;
        data[291] = (byte) 27;
        data[292] = (byte) 71;
        data[293] = (byte) -49;
        data[294] = (byte) 60;
        data[295] = (byte) 30;
        data[296] = (byte) -114;
        data[297] = (byte) 80;
        data[298] = (byte) -41;
        data[299] = (byte) -79;
        data[300] = (byte) 121;
        data[301] = (byte) 53;
        data[302] = (byte) 5;
        data[303] = (byte) -80;
        data[304] = (byte) -46;
        data[305] = (byte) 43;
        data[306] = (byte) -100;
        data[307] = (byte) -112;
        data[308] = (byte) 79;
        data[309] = (byte) -12;
        data[310] = (byte) 75;
        data[311] = (byte) -59;
        data[312] = (byte) 76;
        data[313] = (byte) 51;
        data[314] = (byte) 92;
        data[315] = (byte) -33;
        data[316] = (byte) -55;
        data[317] = (byte) 85;
        data[318] = (byte) -77;
        data[319] = (byte) 71;
        data[320] = (byte) 54;
        data[321] = (byte) 10;
        data[322] = (byte) -46;
        data[323] = (byte) 84;
        data[324] = (byte) 93;
        data[325] = (byte) 89;
        data[326] = (byte) -16;
        data[327] = (byte) 114;
        data[328] = (byte) -72;
        data[329] = (byte) 110;
        data[330] = (byte) -22;
        data[331] = (byte) 5;
        data[332] = (byte) -71;
        data[333] = (byte) 101;
        data[334] = (byte) -128;
        data[335] = (byte) -109;
        data[336] = (byte) -127;
        data[337] = (byte) 72;
        data[338] = (byte) 88;
        data[339] = (byte) 127;
        data[340] = (byte) -43;
        data[341] = (byte) 81;
        data[342] = (byte) -81;
        data[343] = (byte) 96;
        data[344] = (byte) -92;
        data[345] = (byte) -41;
        data[346] = (byte) 4;
        data[347] = (byte) -90;
        data[348] = (byte) 126;
        data[349] = (byte) -9;
        data[350] = (byte) 122;
        data[351] = (byte) 32;
        data[352] = (byte) 15;
        data[353] = (byte) 43;
        data[354] = (byte) -37;
        data[355] = (byte) -115;
        data[356] = (byte) -107;
        data[357] = (byte) 59;
        data[358] = (byte) 126;
        data[359] = (byte) 68;
        data[360] = (byte) -119;
        data[361] = (byte) -38;
        data[362] = (byte) 76;
        data[363] = (byte) -79;
        data[364] = (byte) -16;
        data[365] = (byte) -89;
        data[366] = (byte) 112;
        data[367] = (byte) -116;
        data[368] = (byte) 122;
        data[369] = (byte) -82;
        data[370] = (byte) 96;
        data[371] = (byte) -14;
        data[372] = (byte) 57;
        data[373] = (byte) 107;
        data[374] = (byte) 8;
        data[375] = (byte) -54;
        data[376] = (byte) -96;
        data[377] = (byte) -87;
        data[378] = (byte) 83;
        data[379] = (byte) 101;
        data[380] = (byte) -2;
        data[381] = (byte) -41;
        data[382] = (byte) 91;
        data[383] = (byte) -102;
        data[384] = (byte) -66;
        data[385] = (byte) 19;
        data[386] = (byte) -1;
        data[387] = (byte) -45;
        data[388] = (byte) -109;
        data[389] = (byte) -76;
        data[390] = (byte) 96;
        data[391] = (byte) 80;
        data[392] = (byte) 67;
        data[393] = (byte) 9;
        data[394] = (byte) -13;
        data[395] = (byte) 84;
        data[396] = (byte) 47;
        data[397] = (byte) 2;
        data[398] = (byte) 77;
        data[399] = (byte) 41;
        data[400] = (byte) -60;
        data[401] = (byte) 55;
        data[402] = (byte) 82;
        data[403] = (byte) 83;
        data[404] = (byte) -108;
        data[405] = (byte) -57;
        data[406] = (byte) 65;
        data[407] = (byte) -67;
        data[408] = (byte) -126;
        data[409] = (byte) 35;
        data[410] = (byte) -47;
        data[411] = (byte) -121;
        data[412] = (byte) -39;
        data[413] = (byte) -43;
        data[414] = (byte) -46;
        data[415] = (byte) -71;
        data[416] = (byte) 61;
        data[417] = (byte) 92;
        data[418] = (byte) 52;
        data[419] = (byte) 103;
        data[420] = (byte) 121;
        data[421] = (byte) -40;
        data[422] = (byte) -76;
        data[423] = (byte) -60;
        data[424] = (byte) -71;
        data[425] = (byte) -94;
        data[426] = (byte) 70;
        data[427] = (byte) 3;
        data[428] = (byte) 48;
        data[429] = (byte) 4;
        data[430] = (byte) 99;
        data[431] = (byte) 98;
        data[432] = (byte) 118;
        data[433] = (byte) 78;
        data[434] = (byte) -60;
        data[435] = (byte) 36;
        data[436] = (byte) -86;
        data[437] = (byte) 76;
        data[438] = (byte) 112;
        data[439] = (byte) -69;
        data[440] = (byte) -54;
        data[441] = (byte) 83;
        data[442] = (byte) 105;
        data[443] = (byte) 3;
        data[444] = (byte) 18;
        data[445] = (byte) 9;
        data[446] = (byte) 6;
        data[447] = (byte) -78;
        data[448] = (byte) -57;
        data[449] = (byte) 24;
        data[450] = (byte) 57;
        data[451] = (byte) -36;
        data[452] = (byte) -84;
        data[453] = (byte) 92;
        data[454] = (byte) -75;
        data[455] = (byte) -74;
        data[456] = (byte) -64;
        data[457] = (byte) 88;
        data[458] = (byte) -88;
        data[459] = (byte) -26;
        data[460] = (byte) 93;
        data[461] = (byte) -24;
        data[462] = (byte) -66;
        data[463] = (byte) 98;
        data[464] = (byte) -104;
        data[465] = (byte) 8;
        data[466] = (byte) 82;
        data[467] = (byte) 88;
        data[468] = (byte) 88;
        data[469] = (byte) -29;
        data[470] = (byte) 104;
        data[471] = (byte) 38;
        data[472] = (byte) 123;
        data[473] = (byte) -44;
        data[474] = (byte) 77;
        data[475] = (byte) 56;
        data[476] = (byte) -19;
        data[477] = (byte) 53;
        data[478] = (byte) -36;
        data[479] = (byte) -107;
        data[480] = (byte) -116;
        data[481] = (byte) -120;
        data[482] = (byte) 72;
        data[483] = (byte) -81;
        data[484] = (byte) 81;
        data[485] = (byte) -114;
        data[486] = (byte) -21;
        data[487] = (byte) -69;
        data[488] = (byte) 116;
        data[489] = (byte) 69;
        data[490] = (byte) -91;
        data[491] = (byte) -38;
        data[492] = (byte) 86;
        data[493] = (byte) -15;
        data[494] = (byte) 86;
        data[495] = (byte) -73;
        data[496] = (byte) -62;
        data[497] = (byte) -121;
        data[498] = (byte) 50;
        data[499] = (byte) 6;
        data[500] = (byte) 58;
        data[501] = (byte) -48;
        data[502] = (byte) 65;
        data[503] = (byte) -5;
        data[504] = (byte) -57;
        data[505] = (byte) -28;
        data[506] = (byte) 62;
        data[507] = (byte) -46;
        data[508] = (byte) -8;
        data[509] = (byte) -68;
        data[510] = (byte) -112;
        data[511] = (byte) 62;
        data[512] = (byte) 117;
        data[513] = (byte) -71;
        data[514] = (byte) -88;
        data[515] = (byte) -8;
        data[516] = (byte) -103;
        data[517] = (byte) 39;
        data[518] = (byte) 35;
        data[519] = (byte) -88;
        data[520] = (byte) 5;
        data[521] = (byte) -77;
        data[522] = (byte) -44;
        data[523] = (byte) 94;
        data[524] = (byte) 87;
        data[525] = (byte) -72;
        data[526] = (byte) 103;
        data[527] = (byte) 14;
        data[528] = (byte) 51;
        data[529] = (byte) -99;
        data[530] = (byte) 68;
        data[531] = (byte) 123;
        data[532] = (byte) 38;
        data[533] = (byte) -64;
        data[534] = (byte) 19;
        data[535] = (byte) 57;
        data[536] = (byte) 89;
        data[537] = (byte) -102;
        data[538] = (byte) -22;
        data[539] = (byte) -120;
        data[540] = (byte) 44;
        data[541] = (byte) -42;
        data[542] = (byte) -113;
        data[543] = (byte) -119;
        data[544] = (byte) 15;
        data[545] = (byte) 61;
        data[546] = (byte) 1;
        data[547] = (byte) -40;
        data[548] = (byte) -21;
        data[549] = (byte) -41;
        data[550] = (byte) 94;
        data[551] = (byte) -34;
        data[552] = (byte) 40;
        data[553] = (byte) -33;
        data[554] = (byte) 108;
        data[555] = (byte) -55;
        data[556] = (byte) -1;
        data[557] = (byte) -75;
        data[558] = (byte) 62;
        data[559] = (byte) -23;
        data[560] = (byte) -78;
        data[561] = (byte) -60;
        data[562] = (byte) -26;
        data[563] = (byte) -105;
        data[564] = (byte) -43;
        data[565] = (byte) -57;
        data[566] = (byte) 19;
        data[567] = (byte) 21;
        data[568] = (byte) -111;
        data[569] = (byte) -39;
        data[570] = (byte) -58;
        data[571] = (byte) -77;
        data[572] = (byte) 125;
        data[573] = (byte) 41;
        data[574] = (byte) -4;
        data[575] = (byte) 119;
        data[576] = (byte) 62;
        data[577] = (byte) -40;
        data[578] = (byte) 6;
        data[579] = (byte) -99;
        data[580] = (byte) 33;
        data[581] = (byte) 86;
        data[582] = (byte) 54;
        data[583] = (byte) 57;
        data[584] = (byte) 111;
        data[585] = (byte) 50;
        data[586] = (byte) -102;
        data[587] = (byte) 72;
        data[588] = (byte) 111;
        data[589] = (byte) 66;
        data[590] = (byte) 80;
        data[591] = (byte) 121;
        data[592] = (byte) 126;
        data[593] = (byte) 24;
        data[594] = (byte) 42;
        data[595] = (byte) -84;
        data[596] = (byte) -98;
        data[597] = (byte) 120;
        data[598] = (byte) 70;
        data[599] = (byte) 123;
        data[600] = (byte) -61;
        data[601] = (byte) 7;
        data[602] = (byte) -51;
        data[603] = (byte) 46;
        data[604] = (byte) -122;
        data[605] = (byte) -76;
        data[606] = (byte) 91;
        data[607] = (byte) 121;
        data[608] = (byte) 49;
        data[609] = (byte) -119;
        data[610] = (byte) 109;
        data[611] = (byte) 4;
        data[612] = (byte) 93;
        data[613] = (byte) -21;
        data[614] = (byte) -114;
        data[615] = (byte) 35;
        data[616] = (byte) -67;
        data[617] = (byte) -95;
        data[618] = (byte) -69;
        data[619] = (byte) -48;
        data[620] = (byte) 91;
        data[621] = (byte) -102;
        data[622] = (byte) -69;
        data[623] = (byte) -3;
        data[624] = (byte) 111;
        data[625] = (byte) 61;
        data[626] = (byte) 48;
        data[627] = (byte) 75;
        data[628] = (byte) 76;
        data[629] = (byte) -76;
        data[630] = (byte) -29;
        data[631] = (byte) -102;
        data[632] = (byte) -89;
        data[633] = (byte) 93;
        data[634] = (byte) -104;
        data[635] = (byte) -120;
        data[636] = (byte) 65;
        data[637] = (byte) 93;
        data[638] = (byte) -115;
        data[639] = (byte) 67;
        data[640] = (byte) -52;
        data[641] = (byte) -38;
        data[642] = (byte) 31;
        data[643] = (byte) 9;
        data[644] = (byte) -127;
        data[645] = (byte) -100;
        data[646] = (byte) 121;
        data[647] = (byte) 28;
        data[648] = (byte) -29;
        data[649] = (byte) -96;
        data[650] = (byte) -128;
        data[651] = (byte) 103;
        data[652] = (byte) -56;
        data[653] = (byte) 86;
        data[654] = (byte) -16;
        data[655] = (byte) 8;
        data[656] = (byte) 29;
        data[657] = (byte) 9;
        data[658] = (byte) -63;
        data[659] = (byte) 82;
        data[660] = (byte) 33;
        data[661] = (byte) 96;
        data[662] = (byte) 21;
        data[663] = (byte) -92;
        data[664] = (byte) -91;
        data[665] = (byte) 52;
        data[666] = (byte) -8;
        data[667] = (byte) -78;
        data[668] = (byte) -26;
        data[669] = (byte) -5;
        data[670] = (byte) 113;
        data[671] = (byte) -12;
        data[672] = (byte) 95;
        data[673] = (byte) -75;
        data[674] = (byte) 16;
        data[675] = (byte) -86;
        data[676] = (byte) -106;
        data[677] = (byte) -27;
        data[678] = (byte) 33;
        data[679] = (byte) 38;
        data[680] = (byte) -112;
        data[681] = (byte) 96;
        data[682] = (byte) -33;
        data[683] = (byte) 17;
        data[684] = (byte) -105;
        data[685] = (byte) -82;
        data[686] = (byte) -61;
        data[687] = (byte) 120;
        data[688] = (byte) 65;
        data[689] = (byte) -33;
        data[690] = (byte) 116;
        data[691] = (byte) -37;
        data[692] = (byte) -114;
        data[693] = (byte) 52;
        data[694] = (byte) -89;
        data[695] = (byte) 45;
        data[696] = (byte) -22;
        data[697] = (byte) -12;
        data[698] = (byte) -122;
        data[699] = (byte) 9;
        data[700] = (byte) -41;
        data[701] = (byte) 84;
        data[702] = (byte) -101;
        data[703] = (byte) 42;
        data[704] = (byte) 3;
        data[705] = (byte) 28;
        data[706] = (byte) 116;
        data[707] = (byte) 60;
        data[708] = (byte) -1;
        data[709] = (byte) 6;
        data[710] = (byte) -15;
        data[711] = (byte) -76;
        data[712] = (byte) 93;
        data[713] = (byte) 122;
        data[714] = (byte) -94;
        data[715] = (byte) 91;
        data[716] = (byte) 83;
        data[717] = (byte) -109;
        data[718] = (byte) -56;
        data[719] = (byte) 56;
        data[720] = (byte) -91;
        data[721] = (byte) 40;
        data[722] = (byte) -14;
        data[723] = (byte) 13;
        data[724] = (byte) -66;
        data[725] = (byte) 69;
        data[726] = (byte) -49;
        data[727] = (byte) -46;
        data[728] = (byte) 100;
        data[729] = (byte) -21;
        data[730] = (byte) -59;
        data[731] = (byte) 89;
        data[732] = (byte) 75;
        data[733] = (byte) -21;
        data[734] = (byte) 45;
        data[735] = (byte) 70;
        data[736] = (byte) -29;
        data[737] = (byte) -61;
        data[738] = (byte) -86;
        data[739] = (byte) -47;
        data[740] = (byte) 96;
        data[741] = (byte) -33;
        data[742] = (byte) 57;
        data[743] = (byte) -51;
        data[744] = (byte) -63;
        data[745] = (byte) 96;
        data[746] = (byte) 91;
        data[747] = (byte) 110;
        data[748] = (byte) -54;
        data[749] = (byte) -60;
        data[750] = (byte) -125;
        data[751] = (byte) 103;
        data[752] = (byte) -127;
        data[753] = (byte) -7;
        data[754] = (byte) 126;
        data[755] = (byte) 116;
        data[756] = (byte) 54;
        data[757] = (byte) -12;
        data[758] = (byte) -43;
        data[759] = (byte) -19;
        data[760] = (byte) -27;
        data[761] = (byte) -87;
        data[762] = (byte) -52;
        data[763] = (byte) -49;
        data[764] = (byte) -102;
        data[765] = (byte) 67;
        data[766] = (byte) 44;
        data[767] = (byte) -33;
        data[768] = (byte) 65;
        data[769] = (byte) 7;
        data[770] = (byte) 127;
        data[771] = (byte) 25;
        data[772] = (byte) 91;
        data[773] = (byte) -67;
        data[774] = (byte) 120;
        data[775] = (byte) -118;
        data[776] = (byte) -6;
        data[777] = (byte) 26;
        data[778] = (byte) -87;
        data[779] = (byte) 67;
        data[780] = (byte) -87;
        data[781] = (byte) -18;
        data[782] = (byte) 104;
        data[783] = (byte) 47;
        data[784] = (byte) 69;
        data[785] = (byte) 95;
        data[786] = (byte) 12;
        data[787] = (byte) -90;
        data[788] = (byte) -124;
        data[789] = (byte) 114;
        data[790] = (byte) 69;
        data[791] = (byte) 9;
        data[792] = (byte) -58;
        data[793] = (byte) -128;
        data[794] = (byte) -10;
        data[795] = (byte) 55;
        data[796] = (byte) -105;
        data[797] = (byte) -83;
        data[798] = (byte) 53;
        data[799] = (byte) 76;
        data[800] = (byte) 122;
        data[801] = (byte) -4;
        data[802] = (byte) -88;
        data[803] = (byte) -59;
        data[804] = (byte) -118;
        data[805] = (byte) 1;
        data[806] = (byte) -117;
        data[807] = (byte) 89;
        data[808] = (byte) -19;
        data[809] = (byte) -109;
        data[810] = (byte) -124;
        data[811] = (byte) 113;
        data[812] = (byte) -21;
        data[813] = (byte) -32;
        data[814] = (byte) 16;
        data[815] = (byte) 1;
        data[816] = (byte) 21;
        data[817] = (byte) -1;
        data[818] = (byte) -94;
        data[819] = (byte) 51;
        data[820] = (byte) 116;
        data[821] = (byte) 60;
        data[822] = (byte) 20;
        data[823] = (byte) -124;
        data[824] = (byte) -58;
        data[825] = (byte) -42;
        data[826] = (byte) -121;
        data[827] = (byte) -95;
        data[828] = (byte) -108;
        data[829] = (byte) -58;
        data[830] = (byte) -81;
        data[831] = (byte) -51;
        data[832] = (byte) -117;
        data[833] = (byte) -49;
        data[834] = (byte) 22;
        data[835] = (byte) -34;
        data[836] = (byte) 66;
        data[837] = (byte) -49;
        data[838] = (byte) -5;
        data[839] = (byte) -33;
        data[840] = (byte) 78;
        data[841] = (byte) 44;
        data[842] = (byte) 92;
        data[843] = (byte) 81;
        data[844] = (byte) -53;
        data[845] = (byte) -30;
        data[846] = (byte) -58;
        data[847] = (byte) 15;
        data[848] = (byte) -3;
        data[849] = (byte) 114;
        data[850] = (byte) -118;
        data[851] = (byte) 16;
        data[852] = (byte) 28;
        data[853] = (byte) -84;
        data[854] = (byte) 107;
        data[855] = (byte) -99;
        data[856] = (byte) 107;
        data[857] = (byte) 3;
        data[858] = (byte) -108;
        data[859] = (byte) 94;
        data[860] = (byte) 87;
        data[861] = (byte) 0;
        data[862] = (byte) -19;
        data[863] = (byte) 86;
        data[864] = (byte) 53;
        data[865] = (byte) -106;
        data[866] = (byte) 52;
        data[867] = (byte) 93;
        data[868] = (byte) 59;
        data[869] = (byte) -83;
        data[870] = (byte) -19;
        data[871] = (byte) 124;
        data[872] = (byte) -22;
        data[873] = (byte) 89;
        data[874] = (byte) 42;
        data[875] = (byte) 110;
        data[876] = (byte) 57;
        data[877] = (byte) -96;
        data[878] = (byte) -91;
        data[879] = (byte) -53;
        data[880] = (byte) 23;
        data[881] = (byte) -124;
        data[882] = (byte) 68;
        data[883] = (byte) -102;
        data[884] = (byte) 12;
        data[885] = (byte) -70;
        data[886] = (byte) 25;
        data[887] = (byte) -40;
        data[888] = (byte) 110;
        data[889] = (byte) 98;
        data[890] = (byte) -10;
        data[891] = (byte) -6;
        data[892] = (byte) -12;
        data[893] = (byte) 2;
        data[894] = (byte) 12;
        data[895] = (byte) 59;
        data[896] = (byte) -22;
        data[897] = (byte) 115;
        data[898] = (byte) -70;
        data[899] = (byte) 101;
        data[900] = (byte) 73;
        data[901] = (byte) -11;
        data[902] = (byte) 95;
        data[903] = (byte) -99;
        data[904] = (byte) -92;
        data[905] = (byte) 61;
        data[906] = (byte) -73;
        data[907] = (byte) 80;
        data[908] = (byte) -73;
        data[909] = (byte) 1;
        data[910] = (byte) 108;
        data[911] = (byte) 122;
        data[912] = (byte) 96;
        data[913] = (byte) -84;
        data[914] = (byte) 97;
        data[915] = (byte) 57;
        data[916] = (byte) 34;
        data[917] = (byte) 29;
        data[918] = (byte) 81;
        data[919] = (byte) 15;
        data[920] = (byte) 42;
        data[921] = (byte) 30;
        data[922] = (byte) -18;
        data[923] = (byte) 31;
        data[924] = (byte) -91;
        data[925] = (byte) 49;
        data[926] = (byte) -6;
        data[927] = (byte) -75;
        data[928] = (byte) 127;
        data[929] = (byte) 105;
        data[930] = (byte) -8;
        data[931] = (byte) -15;
        data[932] = (byte) -43;
        data[933] = (byte) -102;
        data[934] = (byte) 70;
        data[935] = (byte) -30;
        data[936] = (byte) 92;
        data[937] = (byte) 19;
        data[938] = (byte) -98;
        data[939] = (byte) 71;
        data[940] = (byte) -46;
        data[941] = (byte) 65;
        data[942] = (byte) 109;
        data[943] = (byte) -102;
        data[944] = (byte) -121;
        data[945] = (byte) 29;
        data[946] = (byte) 18;
        data[947] = (byte) 63;
        data[948] = (byte) -47;
        data[949] = (byte) 43;
        data[950] = (byte) 73;
        data[951] = (byte) -121;
        data[952] = (byte) -51;
        data[953] = (byte) -99;
        data[954] = (byte) -91;
        data[955] = (byte) 109;
        data[956] = (byte) 110;
        data[957] = (byte) 9;
        data[958] = (byte) 13;
        data[959] = (byte) -50;
        data[960] = (byte) 125;
        data[961] = (byte) 8;
        data[962] = (byte) 55;
        data[963] = (byte) 121;
        data[964] = (byte) 21;
        data[965] = (byte) -105;
        data[966] = (byte) -30;
        data[967] = (byte) 120;
        data[968] = (byte) 92;
        data[969] = (byte) -51;
        data[970] = (byte) -17;
        data[971] = (byte) -87;
        data[972] = (byte) -7;
        data[973] = (byte) 47;
        data[974] = (byte) 122;
        data[975] = (byte) -80;
        data[976] = (byte) 49;
        data[977] = (byte) 86;
        data[978] = (byte) -89;
        data[979] = (byte) -79;
        data[980] = (byte) -74;
        data[981] = (byte) -35;
        data[982] = (byte) 120;
        data[983] = (byte) -104;
        data[984] = (byte) -38;
        data[985] = (byte) 123;
        data[986] = (byte) -118;
        data[987] = (byte) 102;
        data[988] = (byte) 87;
        data[989] = (byte) -94;
        data[990] = (byte) 125;
        data[991] = (byte) 109;
        data[992] = (byte) 110;
        data[993] = (byte) -57;
        data[994] = (byte) -32;
        data[995] = (byte) 79;
        data[996] = (byte) 75;
        data[997] = (byte) 19;
        data[998] = (byte) -52;
        data[999] = (byte) -99;
        data[1000] = (byte) -47;
        data[1001] = (byte) 112;
        data[1002] = (byte) -123;
        data[1003] = (byte) 70;
        data[1004] = (byte) 45;
        data[1005] = (byte) 82;
        data[1006] = (byte) -125;
        data[1007] = (byte) 109;
        data[1008] = (byte) -73;
        data[1009] = (byte) -120;
        data[1010] = (byte) -71;
        data[1011] = (byte) 9;
        data[1012] = (byte) -74;
        data[1013] = (byte) 64;
        data[1014] = (byte) -88;
        data[1015] = (byte) 75;
        data[1016] = (byte) -69;
        data[1017] = (byte) 4;
        data[1018] = (byte) 106;
        data[1019] = (byte) 92;
        data[1020] = (byte) 126;
        data[1021] = (byte) 121;
        data[1022] = (byte) 109;
        data[1023] = (byte) 68;
        data[1024] = (byte) -107;
        data[1025] = (byte) 90;
        data[1026] = (byte) -128;
        data[1027] = (byte) -7;
        data[1028] = (byte) 17;
        data[1029] = (byte) -99;
        data[1030] = (byte) -7;
        data[1031] = (byte) -104;
        data[1032] = (byte) 38;
        data[1033] = (byte) 13;
        data[1034] = (byte) 74;
        data[1035] = (byte) 14;
        data[1036] = (byte) 30;
        data[1037] = (byte) -87;
        data[1038] = (byte) -56;
        data[1039] = (byte) 58;
        data[1040] = (byte) 96;
        data[1041] = (byte) 44;
        data[1042] = (byte) 4;
        data[1043] = (byte) -81;
        data[1044] = (byte) -105;
        data[1045] = (byte) 105;
        data[1046] = (byte) 48;
        data[1047] = (byte) -109;
        data[1048] = (byte) -107;
        data[1049] = (byte) 92;
        data[1050] = (byte) 82;
        data[1051] = (byte) -47;
        data[1052] = (byte) 124;
        data[1053] = (byte) 11;
        data[1054] = (byte) -124;
        data[1055] = (byte) -70;
        data[1056] = (byte) 38;
        data[1057] = (byte) -73;
        data[1058] = (byte) 97;
        data[1059] = (byte) -76;
        data[1060] = (byte) -19;
        data[1061] = (byte) 57;
        data[1062] = (byte) -79;
        data[1063] = (byte) 119;
        data[1064] = (byte) 87;
        data[1065] = (byte) 46;
        data[1066] = (byte) 24;
        data[1067] = (byte) 57;
        data[1068] = (byte) -86;
        data[1069] = (byte) -98;
        data[1070] = (byte) 21;
        data[1071] = (byte) 26;
        data[1072] = (byte) 60;
        data[1073] = (byte) -17;
        data[1074] = (byte) -53;
        data[1075] = (byte) 117;
        data[1076] = (byte) -16;
        data[1077] = (byte) 62;
        data[1078] = (byte) 35;
        data[1079] = (byte) 35;
        data[1080] = (byte) 50;
        data[1081] = (byte) 68;
        data[1082] = (byte) -87;
        data[1083] = (byte) -24;
        data[1084] = (byte) 68;
        data[1085] = (byte) 41;
        data[1086] = (byte) 20;
        data[1087] = (byte) 119;
        data[1088] = (byte) -15;
        data[1089] = (byte) 122;
        data[1090] = (byte) -111;
        data[1091] = (byte) 125;
        data[1092] = (byte) -80;
        data[1093] = (byte) 54;
        data[1094] = (byte) -29;
        data[1095] = (byte) -63;
        data[1096] = (byte) 5;
        data[1097] = (byte) -5;
        data[1098] = (byte) -105;
        data[1099] = (byte) -32;
        data[1100] = (byte) -24;
        data[1101] = (byte) -1;
        data[1102] = (byte) -81;
        data[1103] = (byte) -50;
        data[1104] = (byte) -117;
        data[1105] = (byte) 62;
        data[1106] = (byte) 24;
        data[1107] = (byte) -9;
        data[1108] = (byte) 61;
        data[1109] = (byte) 36;
        data[1110] = (byte) 12;
        data[1111] = (byte) 95;
        data[1112] = (byte) 45;
        data[1113] = (byte) -96;
        data[1114] = (byte) 84;
        data[1115] = (byte) 61;
        data[1116] = (byte) -33;
        data[1117] = (byte) 75;
        data[1118] = (byte) -21;
        data[1119] = (byte) -73;
        data[1120] = (byte) 59;
        data[1121] = (byte) 124;
        data[1122] = (byte) 84;
        data[1123] = (byte) 88;
        data[1124] = (byte) 10;
        data[1125] = (byte) -84;
        data[1126] = (byte) 25;
        data[1127] = (byte) -15;
        data[1128] = (byte) 95;
        data[1129] = (byte) 67;
        data[1130] = (byte) -118;
        data[1131] = (byte) -43;
        data[1132] = (byte) -48;
        data[1133] = (byte) -86;
        data[1134] = (byte) 32;
        data[1135] = (byte) -59;
        data[1136] = (byte) 118;
        data[1137] = (byte) -37;
        data[1138] = (byte) 13;
        data[1139] = (byte) 26;
        data[1140] = (byte) -48;
        data[1141] = (byte) -36;
        data[1142] = (byte) -111;
        data[1143] = (byte) -36;
        data[1144] = (byte) 46;
        data[1145] = (byte) 6;
        data[1146] = (byte) 32;
        data[1147] = (byte) 32;
        data[1148] = (byte) 91;
        data[1149] = (byte) -89;
        data[1150] = (byte) -41;
        data[1151] = (byte) -42;
        data[1152] = (byte) -28;
        data[1153] = (byte) 112;
        data[1154] = (byte) -126;
        data[1155] = (byte) -7;
        data[1156] = (byte) -77;
        data[1157] = (byte) -73;
        data[1158] = (byte) 31;
        data[1159] = (byte) -2;
        data[1160] = (byte) 34;
        data[1161] = (byte) -7;
        data[1162] = (byte) -119;
        data[1163] = (byte) 108;
        data[1164] = (byte) -26;
        data[1165] = (byte) -64;
        data[1166] = (byte) -63;
        data[1167] = (byte) 123;
        data[1168] = (byte) -22;
        data[1169] = (byte) -9;
        data[1170] = (byte) -128;
        data[1171] = (byte) -107;
        data[1172] = (byte) 86;
        data[1173] = (byte) -33;
        data[1174] = (byte) 120;
        data[1175] = (byte) -32;
        data[1176] = (byte) 90;
        data[1177] = (byte) -96;
        data[1178] = (byte) 71;
        data[1179] = (byte) -4;
        data[1180] = (byte) 102;
        data[1181] = (byte) 116;
        data[1182] = (byte) -119;
        data[1183] = (byte) -102;
        data[1184] = (byte) 123;
        data[1185] = (byte) 20;
        data[1186] = (byte) 54;
        data[1187] = (byte) -9;
        data[1188] = (byte) 36;
        data[1189] = (byte) -43;
        data[1190] = (byte) -121;
        data[1191] = (byte) 7;
        data[1192] = (byte) -93;
        data[1193] = (byte) -7;
        data[1194] = (byte) 28;
        data[1195] = (byte) 31;
        data[1196] = (byte) 50;
        data[1197] = (byte) -92;
        data[1198] = (byte) 74;
        data[1199] = (byte) -28;
        data[1200] = (byte) -85;
        data[1201] = (byte) 85;
        data[1202] = (byte) -111;
        data[1203] = (byte) 51;
        data[1204] = (byte) -113;
        data[1205] = (byte) -73;
        data[1206] = (byte) 39;
        data[1207] = (byte) -71;
        data[1208] = (byte) -113;
        data[1209] = (byte) -71;
        data[1210] = (byte) -10;
        data[1211] = (byte) 92;
        data[1212] = (byte) -107;
        data[1213] = (byte) 65;
        data[1214] = (byte) -33;
        data[1215] = (byte) 116;
        data[1216] = (byte) -66;
        data[1217] = (byte) -105;
        data[1218] = (byte) -126;
        data[1219] = (byte) -96;
        data[1220] = (byte) -109;
        data[1221] = (byte) 47;
        data[1222] = (byte) 126;
        data[1223] = (byte) 48;
        data[1224] = (byte) -5;
        data[1225] = (byte) -4;
        data[1226] = (byte) -51;
        data[1227] = (byte) -28;
        data[1228] = (byte) -2;
        data[1229] = (byte) -50;
        data[1230] = (byte) -28;
        data[1231] = (byte) -70;
        data[1232] = (byte) -111;
        data[1233] = (byte) 52;
        data[1234] = (byte) -60;
        data[1235] = (byte) -51;
        data[1236] = (byte) -47;
        data[1237] = (byte) -75;
        data[1238] = (byte) -108;
        data[1239] = (byte) -83;
        data[1240] = (byte) 1;
        data[1241] = (byte) -119;
        data[1242] = (byte) -10;
        data[1243] = (byte) 26;
        data[1244] = (byte) -21;
        data[1245] = (byte) 64;
        data[1246] = (byte) -45;
        data[1247] = (byte) -113;
        data[1248] = (byte) 8;
        data[1249] = (byte) 77;
        data[1250] = (byte) 31;
        data[1251] = (byte) 31;
        data[1252] = (byte) 101;
        data[1253] = (byte) 7;
        data[1254] = (byte) 60;
        data[1255] = (byte) -116;
        data[1256] = (byte) 29;
        data[1257] = (byte) -88;
        data[1258] = (byte) -26;
        data[1259] = (byte) -69;
        data[1260] = (byte) 2;
        data[1261] = (byte) 98;
        data[1262] = (byte) -85;
        data[1263] = (byte) -98;
        data[1264] = (byte) 49;
        data[1265] = (byte) -90;
        data[1266] = (byte) 122;
        data[1267] = (byte) -2;
        data[1268] = (byte) -44;
        data[1269] = (byte) -62;
        data[1270] = (byte) -126;
        data[1271] = (byte) 53;
        data[1272] = (byte) -35;
        data[1273] = (byte) -77;
        data[1274] = (byte) 95;
        data[1275] = (byte) -69;
        data[1276] = (byte) 52;
        data[1277] = (byte) -98;
        data[1278] = (byte) 43;
        data[1279] = (byte) -44;
        data[1280] = (byte) 10;
        data[1281] = (byte) -103;
        data[1282] = (byte) 79;
        data[1283] = (byte) -119;
        data[1284] = (byte) 77;
        data[1285] = (byte) -31;
        data[1286] = (byte) -108;
        data[1287] = (byte) -68;
        data[1288] = (byte) -7;
        data[1289] = (byte) -53;
        data[1290] = (byte) -33;
        data[1291] = (byte) 114;
        data[1292] = (byte) 60;
        data[1293] = (byte) -73;
        data[1294] = (byte) 72;
        data[1295] = (byte) 109;
        data[1296] = (byte) -121;
        data[1297] = (byte) 11;
        data[1298] = (byte) -65;
        data[1299] = (byte) 81;
        data[1300] = (byte) -10;
        data[1301] = (byte) -123;
        data[1302] = (byte) -45;
        data[1303] = (byte) -86;
        data[1304] = (byte) 45;
        data[1305] = (byte) 21;
        data[1306] = (byte) -50;
        data[1307] = (byte) -59;
        data[1308] = (byte) 54;
        data[1309] = (byte) 125;
        data[1310] = (byte) 61;
        data[1311] = (byte) -57;
        data[1312] = (byte) -75;
        data[1313] = (byte) -90;
        data[1314] = (byte) 82;
        data[1315] = (byte) -81;
        data[1316] = (byte) 37;
        data[1317] = (byte) 100;
        data[1318] = (byte) 94;
        data[1319] = (byte) -56;
        data[1320] = (byte) 122;
        data[1321] = (byte) -77;
        data[1322] = (byte) 75;
        data[1323] = (byte) 122;
        data[1324] = (byte) -3;
        data[1325] = (byte) 50;
        data[1326] = (byte) -72;
        data[1327] = (byte) 55;
        data[1328] = (byte) 121;
        data[1329] = (byte) 5;
        data[1330] = (byte) -57;
        data[1331] = (byte) -65;
        data[1332] = (byte) 93;
        data[1333] = (byte) -101;
        data[1334] = (byte) -36;
        data[1335] = (byte) 113;
        data[1336] = (byte) -124;
        data[1337] = (byte) 101;
        data[1338] = (byte) -63;
        data[1339] = (byte) -82;
        data[1340] = (byte) -69;
        data[1341] = (byte) -27;
        data[1342] = (byte) 7;
        data[1343] = (byte) -41;
        data[1344] = (byte) -89;
        data[1345] = (byte) -64;
        data[1346] = (byte) 63;
        data[1347] = (byte) 34;
        data[1348] = (byte) 9;
        data[1349] = (byte) -5;
        data[1350] = (byte) -109;
        data[1351] = (byte) -75;
        data[1352] = (byte) 99;
        data[1353] = (byte) 35;
        data[1354] = (byte) 0;
        data[1355] = (byte) 86;
        data[1356] = (byte) -40;
        data[1357] = (byte) -24;
        data[1358] = (byte) -79;
        data[1359] = (byte) 19;
        data[1360] = (byte) 114;
        data[1361] = (byte) 70;
        data[1362] = (byte) 109;
        data[1363] = (byte) 116;
        data[1364] = (byte) 123;
        data[1365] = (byte) 14;
        data[1366] = (byte) -51;
        data[1367] = (byte) -24;
        data[1368] = (byte) -92;
        data[1369] = (byte) 42;
        data[1370] = (byte) 96;
        data[1371] = (byte) -41;
        data[1372] = (byte) 10;
        data[1373] = (byte) -117;
        data[1374] = (byte) -3;
        data[1375] = (byte) 15;
        data[1376] = (byte) 19;
        data[1377] = (byte) -58;
        data[1378] = (byte) -71;
        data[1379] = (byte) -18;
        data[1380] = (byte) -89;
        data[1381] = (byte) 76;
        data[1382] = (byte) -21;
        data[1383] = (byte) -117;
        data[1384] = (byte) 20;
        data[1385] = (byte) 93;
        data[1386] = (byte) 87;
        data[1387] = (byte) -40;
        data[1388] = (byte) 117;
        data[1389] = (byte) 29;
        data[1390] = (byte) -60;
        data[1391] = (byte) -85;
        data[1392] = (byte) 17;
        data[1393] = (byte) 14;
        data[1394] = (byte) 32;
        data[1395] = (byte) -27;
        data[1396] = (byte) 19;
        data[1397] = (byte) 77;
        data[1398] = (byte) 94;
        data[1399] = (byte) -35;
        data[1400] = (byte) -101;
        data[1401] = (byte) -70;
        data[1402] = (byte) -11;
        data[1403] = (byte) -16;
        data[1404] = (byte) 106;
        data[1405] = (byte) -105;
        data[1406] = (byte) 50;
        data[1407] = (byte) 115;
        data[1408] = (byte) 66;
        data[1409] = (byte) 45;
        data[1410] = (byte) 103;
        data[1411] = (byte) -100;
        data[1412] = (byte) 95;
        data[1413] = (byte) -25;
        data[1414] = (byte) -68;
        data[1415] = (byte) 36;
        data[1416] = (byte) 15;
        data[1417] = (byte) 38;
        data[1418] = (byte) 110;
        data[1419] = (byte) 24;
        data[1420] = (byte) 43;
        data[1421] = (byte) 17;
        data[1422] = (byte) 114;
        data[1423] = (byte) 8;
        data[1424] = (byte) 126;
        data[1425] = (byte) 67;
        data[1426] = (byte) 75;
        data[1427] = (byte) -75;
        data[1428] = (byte) -71;
        data[1429] = (byte) -88;
        data[1430] = (byte) 7;
        data[1431] = (byte) -127;
        data[1432] = (byte) 123;
        data[1433] = (byte) 103;
        data[1434] = (byte) 80;
        data[1435] = (byte) -116;
        data[1436] = (byte) -69;
        data[1437] = (byte) 11;
        data[1438] = (byte) -61;
        data[1439] = (byte) 1;
        data[1440] = (byte) 19;
        data[1441] = (byte) -49;
        data[1442] = (byte) -61;
        data[1443] = (byte) -127;
        data[1444] = (byte) -93;
        data[1445] = (byte) 20;
        data[1446] = (byte) -115;
        data[1447] = (byte) 118;
        data[1448] = (byte) 32;
        data[1449] = (byte) -93;
        data[1450] = (byte) -7;
        data[1451] = (byte) -10;
        data[1452] = (byte) 113;
        data[1453] = (byte) 60;
        data[1454] = (byte) -13;
        data[1455] = (byte) 44;
        data[1456] = (byte) 6;
        data[1457] = (byte) 33;
        data[1458] = (byte) 29;
        data[1459] = (byte) -20;
        data[1460] = (byte) -80;
        data[1461] = (byte) -46;
        data[1462] = (byte) -92;
        data[1463] = (byte) -63;
        data[1464] = (byte) -112;
        data[1465] = (byte) -88;
        data[1466] = (byte) 0;
        data[1467] = (byte) 42;
        data[1468] = (byte) -74;
        data[1469] = (byte) 79;
        data[1470] = (byte) 67;
        data[1471] = (byte) -94;
        data[1472] = (byte) 72;
        data[1473] = (byte) -18;
        data[1474] = (byte) -23;
        data[1475] = (byte) -66;
        data[1476] = (byte) 101;
        data[1477] = (byte) -112;
        data[1478] = (byte) -62;
        data[1479] = (byte) -90;
        data[1480] = (byte) -82;
        data[1481] = (byte) 85;
        data[1482] = (byte) -113;
        data[1483] = (byte) -74;
        data[1484] = (byte) -40;
        data[1485] = (byte) 102;
        data[1486] = (byte) -65;
        data[1487] = (byte) 96;
        data[1488] = (byte) 124;
        data[1489] = (byte) 91;
        data[1490] = (byte) -109;
        data[1491] = (byte) -4;
        data[1492] = (byte) -116;
        data[1493] = (byte) 48;
        data[1494] = (byte) -94;
        data[1495] = (byte) -79;
        data[1496] = (byte) -96;
        data[1497] = (byte) -37;
        data[1498] = (byte) -70;
        data[1499] = (byte) -105;
        data[1500] = (byte) -83;
        data[1501] = (byte) 7;
        data[1502] = (byte) 77;
        data[1503] = (byte) 81;
        data[1504] = (byte) 104;
        data[1505] = (byte) 105;
        data[1506] = (byte) -42;
        data[1507] = (byte) -63;
        data[1508] = (byte) 80;
        data[1509] = (byte) 103;
        data[1510] = (byte) 30;
        data[1511] = (byte) -7;
        data[1512] = (byte) -15;
        data[1513] = (byte) -74;
        data[1514] = (byte) -36;
        data[1515] = (byte) 108;
        data[1516] = (byte) 56;
        data[1517] = (byte) 119;
        data[1518] = (byte) 0;
        data[1519] = (byte) -125;
        data[1520] = (byte) 126;
        data[1521] = (byte) -74;
        data[1522] = (byte) -103;
        data[1523] = (byte) -97;
        data[1524] = (byte) -12;
        data[1525] = (byte) -81;
        data[1526] = (byte) 58;
        data[1527] = (byte) -102;
        data[1528] = (byte) 102;
        data[1529] = (byte) 72;
        data[1530] = (byte) 38;
        data[1531] = (byte) 64;
        data[1532] = (byte) 11;
        data[1533] = (byte) -117;
        data[1534] = (byte) -20;
        data[1535] = (byte) 32;
        data[1536] = (byte) -9;
        data[1537] = (byte) -50;
        data[1538] = (byte) -109;
        data[1539] = (byte) -27;
        data[1540] = (byte) -96;
        data[1541] = (byte) 57;
        data[1542] = (byte) -63;
        data[1543] = (byte) 100;
        data[1544] = (byte) -26;
        data[1545] = (byte) 124;
        data[1546] = (byte) 13;
        data[1547] = (byte) -125;
        data[1548] = (byte) -116;
        data[1549] = (byte) -85;
        data[1550] = (byte) -4;
        data[1551] = (byte) 125;
        data[1552] = (byte) -1;
        data[1553] = (byte) 13;
        data[1554] = (byte) 23;
        data[1555] = (byte) 40;
        data[1556] = (byte) 8;
        data[1557] = (byte) -88;
        data[1558] = (byte) -62;
        data[1559] = (byte) 65;
        data[1560] = (byte) -76;
        data[1561] = (byte) -51;
        data[1562] = (byte) 69;
        data[1563] = (byte) -86;
        data[1564] = (byte) 65;
        data[1565] = (byte) 70;
        data[1566] = (byte) 62;
        data[1567] = (byte) -90;
        data[1568] = (byte) 81;
        data[1569] = (byte) -67;
        data[1570] = (byte) -89;
        data[1571] = (byte) 22;
        data[1572] = (byte) 21;
        data[1573] = (byte) 119;
        data[1574] = (byte) -97;
        data[1575] = (byte) -128;
        data[1576] = (byte) -6;
        data[1577] = (byte) 28;
        data[1578] = (byte) 81;
        data[1579] = (byte) -95;
        data[1580] = (byte) -4;
        data[1581] = (byte) -87;
        data[1582] = (byte) -109;
        data[1583] = (byte) 20;
        data[1584] = (byte) 90;
        data[1585] = (byte) -17;
        data[1586] = (byte) 21;
        data[1587] = (byte) -76;
        data[1588] = (byte) -48;
        data[1589] = (byte) 13;
        data[1590] = (byte) 119;
        data[1591] = (byte) -2;
        data[1592] = (byte) -108;
        data[1593] = (byte) -106;
        data[1594] = (byte) -37;
        data[1595] = (byte) 17;
        data[1596] = (byte) -126;
        data[1597] = (byte) 62;
        data[1598] = (byte) -33;
        data[1599] = (byte) -13;
        data[1600] = (byte) -44;
        data[1601] = (byte) -111;
        data[1602] = (byte) -84;
        data[1603] = (byte) -66;
        data[1604] = (byte) -124;
        data[1605] = (byte) -4;
        data[1606] = (byte) 52;
        data[1607] = (byte) 39;
        data[1608] = (byte) -96;
        data[1609] = (byte) 98;
        data[1610] = (byte) 22;
        data[1611] = (byte) -23;
        data[1612] = (byte) -98;
        data[1613] = (byte) -7;
        data[1614] = (byte) -16;
        data[1615] = (byte) -81;
        data[1616] = (byte) -122;
        data[1617] = (byte) -108;
        data[1618] = (byte) 14;
        data[1619] = (byte) 107;
        data[1620] = (byte) -8;
        data[1621] = (byte) -115;
        data[1622] = (byte) -7;
        data[1623] = (byte) -37;
        data[1624] = (byte) 102;
        data[1625] = (byte) -23;
        data[1626] = (byte) -16;
        data[1627] = (byte) -74;
        data[1628] = (byte) -31;
        data[1629] = (byte) -31;
        data[1630] = (byte) -121;
        data[1631] = (byte) 92;
        data[1632] = (byte) 94;
        data[1633] = (byte) -94;
        data[1634] = (byte) -39;
        data[1635] = (byte) -12;
        data[1636] = (byte) 126;
        data[1637] = (byte) -92;
        data[1638] = (byte) -22;
        data[1639] = (byte) 107;
        data[1640] = (byte) 14;
        data[1641] = (byte) -101;
        data[1642] = (byte) -104;
        data[1643] = (byte) 74;
        data[1644] = (byte) -73;
        data[1645] = (byte) 16;
        data[1646] = (byte) 44;
        data[1647] = (byte) -80;
        data[1648] = (byte) -22;
        data[1649] = (byte) 35;
        data[1650] = (byte) -102;
        data[1651] = (byte) 38;
        data[1652] = (byte) -108;
        data[1653] = (byte) -21;
        data[1654] = (byte) -119;
        data[1655] = (byte) 56;
        data[1656] = (byte) 71;
        data[1657] = (byte) -94;
        data[1658] = (byte) -59;
        data[1659] = (byte) 56;
        data[1660] = (byte) 97;
        data[1661] = (byte) 77;
        data[1662] = (byte) -11;
        data[1663] = (byte) -118;
        data[1664] = (byte) 56;
        data[1665] = (byte) -52;
        data[1666] = (byte) -101;
        data[1667] = (byte) -48;
        data[1668] = (byte) -66;
        data[1669] = (byte) -47;
        data[1670] = (byte) -14;
        data[1671] = (byte) 124;
        data[1672] = (byte) 88;
        data[1673] = (byte) 5;
        data[1674] = (byte) 30;
        data[1675] = (byte) 117;
        data[1676] = (byte) -116;
        data[1677] = (byte) -104;
        data[1678] = (byte) 17;
        data[1679] = (byte) -48;
        data[1680] = (byte) -46;
        data[1681] = (byte) -3;
        data[1682] = (byte) -19;
        data[1683] = (byte) 103;
        data[1684] = (byte) -82;
        data[1685] = (byte) -112;
        data[1686] = (byte) 67;
        data[1687] = (byte) 70;
        data[1688] = (byte) 10;
        data[1689] = (byte) 76;
        data[1690] = (byte) -21;
        data[1691] = (byte) 93;
        data[1692] = (byte) 91;
        data[1693] = (byte) 87;
        data[1694] = (byte) 31;
        data[1695] = (byte) 9;
        data[1696] = (byte) -69;
        data[1697] = (byte) -28;
        data[1698] = (byte) 89;
        data[1699] = (byte) 104;
        data[1700] = (byte) 40;
        data[1701] = (byte) 67;
        data[1702] = (byte) 115;
        data[1703] = (byte) -122;
        data[1704] = (byte) 2;
        data[1705] = (byte) 14;
        data[1706] = (byte) -2;
        data[1707] = (byte) 126;
        data[1708] = (byte) 69;
        data[1709] = (byte) -4;
        data[1710] = (byte) -59;
        data[1711] = (byte) 58;
        data[1712] = (byte) 29;
        data[1713] = (byte) 15;
        data[1714] = (byte) 87;
        data[1715] = (byte) 23;
        data[1716] = (byte) 22;
        data[1717] = (byte) -38;
        data[1718] = (byte) -70;
        data[1719] = (byte) 106;
        data[1720] = (byte) -103;
        data[1721] = (byte) -41;
        data[1722] = (byte) 87;
        data[1723] = (byte) -72;
        data[1724] = (byte) -101;
        data[1725] = (byte) -14;
        data[1726] = (byte) -9;
        data[1727] = (byte) 0;
        data[1728] = (byte) -90;
        data[1729] = (byte) -61;
        data[1730] = (byte) 57;
        data[1731] = (byte) -27;
        data[1732] = (byte) 21;
        data[1733] = (byte) 27;
        data[1734] = (byte) 51;
        data[1735] = (byte) -35;
        data[1736] = (byte) 73;
        data[1737] = (byte) -109;
        data[1738] = (byte) -93;
        data[1739] = (byte) 97;
        data[1740] = (byte) -1;
        data[1741] = (byte) 91;
        data[1742] = (byte) 98;
        data[1743] = (byte) 23;
        data[1744] = (byte) 96;
        data[1745] = (byte) 14;
        data[1746] = (byte) -49;
        data[1747] = (byte) 124;
        data[1748] = (byte) 64;
        data[1749] = (byte) -106;
        data[1750] = (byte) 36;
        data[1751] = (byte) -127;
        data[1752] = (byte) 19;
        data[1753] = (byte) 85;
        data[1754] = (byte) -74;
        data[1755] = (byte) -95;
        data[1756] = (byte) -54;
        data[1757] = (byte) 52;
        data[1758] = (byte) 97;
        data[1759] = (byte) 52;
        data[1760] = (byte) -27;
        data[1761] = (byte) -107;
        data[1762] = (byte) -29;
        data[1763] = (byte) -7;
        data[1764] = (byte) -94;
        data[1765] = (byte) 0;
        data[1766] = (byte) 10;
        data[1767] = (byte) 81;
        data[1768] = (byte) 60;
        data[1769] = (byte) 32;
        data[1770] = (byte) 127;
        data[1771] = (byte) 3;
        data[1772] = (byte) 12;
        data[1773] = (byte) -80;
        data[1774] = (byte) 82;
        data[1775] = (byte) 125;
        data[1776] = (byte) -117;
        data[1777] = (byte) 122;
        data[1778] = (byte) -110;
        data[1779] = (byte) 16;
        data[1780] = (byte) 28;
        data[1781] = (byte) -27;
        data[1782] = (byte) 87;
        data[1783] = (byte) -40;
        data[1784] = (byte) 20;
        data[1785] = (byte) 76;
        data[1786] = (byte) -70;
        data[1787] = (byte) -85;
        data[1788] = (byte) 50;
        data[1789] = (byte) 79;
        data[1790] = (byte) -118;
        data[1791] = (byte) -44;
        data[1792] = (byte) 102;
        data[1793] = (byte) 78;
        data[1794] = (byte) 82;
        data[1795] = (byte) 82;
        data[1796] = (byte) -71;
        data[1797] = (byte) 17;
        data[1798] = (byte) -2;
        data[1799] = (byte) -80;
        data[1800] = (byte) -23;
        data[1801] = (byte) 32;
        data[1802] = (byte) 72;
        data[1803] = (byte) 119;
        data[1804] = (byte) 4;
        data[1805] = (byte) -68;
        data[1806] = (byte) 8;
        data[1807] = (byte) -26;
        data[1808] = (byte) 92;
        data[1809] = (byte) 17;
        data[1810] = (byte) -125;
        data[1811] = (byte) 118;
        data[1812] = (byte) 106;
        data[1813] = (byte) -64;
        data[1814] = (byte) -118;
        data[1815] = (byte) -9;
        data[1816] = (byte) -23;
        data[1817] = (byte) 29;
        data[1818] = (byte) 26;
        data[1819] = (byte) 90;
        data[1820] = (byte) 42;
        data[1821] = (byte) 84;
        data[1822] = (byte) -24;
        data[1823] = (byte) 115;
        data[1824] = (byte) -18;
        data[1825] = (byte) -32;
        data[1826] = (byte) -91;
        data[1827] = (byte) 54;
        data[1828] = (byte) 4;
        data[1829] = (byte) -99;
        data[1830] = (byte) 103;
        data[1831] = (byte) -79;
        data[1832] = (byte) -116;
        data[1833] = (byte) -68;
        data[1834] = (byte) -119;
        data[1835] = (byte) 56;
        data[1836] = (byte) 41;
        data[1837] = (byte) -71;
        data[1838] = (byte) -112;
        data[1839] = (byte) 120;
        data[1840] = (byte) 115;
        data[1841] = (byte) -10;
        data[1842] = (byte) 125;
        data[1843] = (byte) 17;
        data[1844] = (byte) -79;
        data[1845] = (byte) 42;
        data[1846] = (byte) -45;
        data[1847] = (byte) 80;
        data[1848] = (byte) -73;
        data[1849] = (byte) 21;
        data[1850] = (byte) 105;
        data[1851] = (byte) -41;
        data[1852] = (byte) 88;
        data[1853] = (byte) -48;
        data[1854] = (byte) 48;
        data[1855] = (byte) -62;
        data[1856] = (byte) 99;
        data[1857] = (byte) -14;
        data[1858] = (byte) -1;
        data[1859] = (byte) 68;
        data[1860] = (byte) 84;
        data[1861] = (byte) 123;
        data[1862] = (byte) 122;
        data[1863] = (byte) -13;
        data[1864] = (byte) 118;
        data[1865] = (byte) -27;
        data[1866] = (byte) -22;
        data[1867] = (byte) 9;
        data[1868] = (byte) 65;
        data[1869] = (byte) 27;
        data[1870] = (byte) -32;
        data[1871] = (byte) 36;
        data[1872] = (byte) 4;
        data[1873] = (byte) 60;
        data[1874] = (byte) 6;
        data[1875] = (byte) -13;
        data[1876] = (byte) -84;
        data[1877] = (byte) -110;
        data[1878] = (byte) -46;
        data[1879] = (byte) 90;
        data[1880] = (byte) 36;
        data[1881] = (byte) -43;
        data[1882] = (byte) -77;
        data[1883] = (byte) -111;
        data[1884] = (byte) -123;
        data[1885] = (byte) -53;
        data[1886] = (byte) 57;
        data[1887] = (byte) 63;
        data[1888] = (byte) 80;
        data[1889] = (byte) -85;
        data[1890] = (byte) 103;
        data[1891] = (byte) -11;
        data[1892] = (byte) -49;
        data[1893] = (byte) 59;
        data[1894] = (byte) -94;
        data[1895] = (byte) -69;
        data[1896] = (byte) 63;
        data[1897] = (byte) -119;
        data[1898] = (byte) 42;
        data[1899] = (byte) -61;
        data[1900] = (byte) -28;
        data[1901] = (byte) 44;
        data[1902] = (byte) -121;
        data[1903] = (byte) 103;
        data[1904] = (byte) 21;
        data[1905] = (byte) -21;
        data[1906] = (byte) -8;
        data[1907] = (byte) -56;
        data[1908] = (byte) -16;
        data[1909] = (byte) 26;
        data[1910] = (byte) -72;
        data[1911] = (byte) -84;
        data[1912] = (byte) 90;
        data[1913] = (byte) -106;
        data[1914] = (byte) 0;
        data[1915] = (byte) 4;
        data[1916] = (byte) 29;
        data[1917] = (byte) 11;
        data[1918] = (byte) -29;
        data[1919] = (byte) -58;
        data[1920] = (byte) -87;
        data[1921] = (byte) 35;
        data[1922] = (byte) 48;
        data[1923] = (byte) 96;
        data[1924] = (byte) 107;
        data[1925] = (byte) -16;
        data[1926] = (byte) -16;
        data[1927] = (byte) 49;
        data[1928] = (byte) -16;
        data[1929] = (byte) 67;
        data[1930] = (byte) -8;
        data[1931] = (byte) -20;
        data[1932] = (byte) 53;
        data[1933] = (byte) -103;
        data[1934] = (byte) 85;
        data[1935] = (byte) 91;
        data[1936] = (byte) 47;
        data[1937] = (byte) -73;
        data[1938] = (byte) 26;
        data[1939] = (byte) 111;
        data[1940] = (byte) 18;
        data[1941] = (byte) 116;
        data[1942] = (byte) 86;
        data[1943] = (byte) -26;
        data[1944] = (byte) -51;
        data[1945] = (byte) 116;
        data[1946] = (byte) 122;
        data[1947] = (byte) 124;
        data[1948] = (byte) 64;
        data[1949] = (byte) 60;
        data[1950] = (byte) 33;
        data[1951] = (byte) -84;
        data[1952] = (byte) -16;
        data[1953] = (byte) -89;
        data[1954] = (byte) -125;
        data[1955] = (byte) 35;
        data[1956] = (byte) -80;
        data[1957] = (byte) 89;
        data[1958] = (byte) -30;
        data[1959] = (byte) -48;
        data[1960] = (byte) 108;
        data[1961] = (byte) 97;
        data[1962] = (byte) 46;
        data[1963] = (byte) -22;
        data[1964] = (byte) 72;
        data[1965] = (byte) 99;
        data[1966] = (byte) 14;
        data[1967] = (byte) -44;
        data[1968] = (byte) -47;
        data[1969] = (byte) -61;
        data[1970] = (byte) -53;
        data[1971] = (byte) -75;
        data[1972] = (byte) 96;
        data[1973] = (byte) 126;
        data[1974] = (byte) 70;
        data[1975] = (byte) -115;
        data[1976] = (byte) -64;
        data[1977] = (byte) -55;
        data[1978] = (byte) 112;
        data[1979] = (byte) 20;
        data[1980] = (byte) 16;
        data[1981] = (byte) 6;
        data[1982] = (byte) 20;
        data[1983] = (byte) -113;
        data[1984] = (byte) -24;
        data[1985] = (byte) 39;
        data[1986] = (byte) 98;
        data[1987] = (byte) -42;
        data[1988] = (byte) 23;
        data[1989] = (byte) -91;
        data[1990] = (byte) 14;
        data[1991] = (byte) 97;
        data[1992] = (byte) 123;
        data[1993] = (byte) 79;
        data[1994] = (byte) 68;
        data[1995] = (byte) 81;
        data[1996] = (byte) 45;
        data[1997] = (byte) -121;
        data[1998] = (byte) 69;
        data[1999] = (byte) -80;
        data[2000] = (byte) 35;
        data[2001] = (byte) -37;
        data[2002] = (byte) 80;
        data[2003] = (byte) 8;
        data[2004] = (byte) 71;
        data[2005] = (byte) 20;
        data[2006] = (byte) -72;
        data[2007] = (byte) -48;
        data[2008] = (byte) -18;
        data[2009] = (byte) 92;
        data[2010] = (byte) -56;
        data[2011] = (byte) 46;
        data[2012] = (byte) -6;
        data[2013] = (byte) 115;
        data[2014] = (byte) -37;
        data[2015] = (byte) 18;
        data[2016] = (byte) -124;
        data[2017] = (byte) -31;
        data[2018] = (byte) -75;
        data[2019] = (byte) 4;
        data[2020] = (byte) 67;
        data[2021] = (byte) -5;
        data[2022] = (byte) -44;
        data[2023] = (byte) -109;
        data[2024] = (byte) 35;
        data[2025] = (byte) 56;
        data[2026] = (byte) 52;
        data[2027] = (byte) -1;
        data[2028] = (byte) -21;
        data[2029] = (byte) 46;
        data[2030] = (byte) 58;
        data[2031] = (byte) 46;
        data[2032] = (byte) -69;
        data[2033] = (byte) -43;
        data[2034] = (byte) 31;
        data[2035] = (byte) 60;
        data[2036] = (byte) -99;
        data[2037] = (byte) 20;
        data[2038] = (byte) -77;
        data[2039] = (byte) -93;
        data[2040] = (byte) -64;
        data[2041] = (byte) 94;
        data[2042] = (byte) -89;
        data[2043] = (byte) 42;
        data[2044] = (byte) -108;
        data[2045] = (byte) -35;
        data[2046] = (byte) 47;
        data[2047] = (byte) -107;
        data[2048] = (byte) -36;
        data[2049] = (byte) -3;
        data[2050] = (byte) -111;
        data[2051] = (byte) -119;
        data[2052] = (byte) -48;
        data[2053] = (byte) -58;
        data[2054] = (byte) -89;
        data[2055] = (byte) 64;
        data[2056] = (byte) -78;
        data[2057] = (byte) 88;
        data[2058] = (byte) -39;
        data[2059] = (byte) -100;
        data[2060] = (byte) 37;
        data[2061] = (byte) 5;
        data[2062] = (byte) 125;
        data[2063] = (byte) 95;
        data[2064] = (byte) -25;
        data[2065] = (byte) -47;
        data[2066] = (byte) -121;
        data[2067] = (byte) 113;
        data[2068] = (byte) 79;
        data[2069] = (byte) -72;
        data[2070] = (byte) 6;
        data[2071] = (byte) -102;
        data[2072] = (byte) -28;
        data[2073] = (byte) 72;
        data[2074] = (byte) 79;
        data[2075] = (byte) -76;
        data[2076] = (byte) 45;
        data[2077] = (byte) 112;
        data[2078] = (byte) 20;
        data[2079] = (byte) -54;
        data[2080] = (byte) 115;
        data[2081] = (byte) 76;
        data[2082] = (byte) 114;
        data[2083] = (byte) -30;
        data[2084] = (byte) -41;
        data[2085] = (byte) 93;
        data[2086] = (byte) -76;
        data[2087] = (byte) -4;
        data[2088] = (byte) 39;
        data[2089] = (byte) 114;
        data[2090] = (byte) -41;
        data[2091] = (byte) -13;
        data[2092] = (byte) -66;
        data[2093] = (byte) 112;
        data[2094] = (byte) -118;
        data[2095] = (byte) 36;
        data[2096] = (byte) -81;
        data[2097] = (byte) -120;
        data[2098] = (byte) 78;
        data[2099] = (byte) -19;
        data[2100] = (byte) -27;
        data[2101] = (byte) 58;
        data[2102] = (byte) -109;
        data[2103] = (byte) 46;
        data[2104] = (byte) 101;
        data[2105] = (byte) -45;
    }

    /**
     * Builds the play canvas for one GameData. It creates the hero, back buffer and hero sprite,
     * works out the dialog line width, then builds the encounter table, shop, save prompt, rest
     * dialog and menu, and paints the background. Four 500 ms sleeps make construction take at
     * least two seconds. No map is loaded here; enterMap or loadSave must run before the first
     * update or draw.
     */
    public GameCanvas(GameData data) {
        busy = false;
        menuEnabled = true;
        fadePending = false;
        resultCode = 0;
        encounterRows = 6;
        heldKey = -1;
        // inBattle starts true; enterMap and loadSave set it to false before play begins.
        inBattle = true;
        keysDown = 0;
        cheatState = 0;
        successTimer = -1;
        repeatTimer = -1;
        mapPaths = new String[10];
        sheetPaths = new String[10];
        walkFrame = 0;
        moveDelay = 0;
        menuEnabled = true;
        player = new WukongHero();
        player.context = data;
        gameData = data;
        setFullScreenMode(true);
        keysReleased = false;
        // Replaces the -1 set above with -1000, the value every handler treats as no key held.
        heldKey = -1000;
        gameState = (byte) 0;
        // 240 by 290 is the play-area size used for every image and panel in this class.
        backBuffer = Image.createImage(240, 290);
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }
        try {
            // Loads the eight hero frames. An IOException keeps the frames that did load, and
            // construction goes on.
            heroSprite = new PngSprite(0, openResource(getClass(), "/man.png"), 240, 290);
            for (int i = 0; i < 8; i++) {
                heroSprite.loadImage(i);
            }
        } catch (IOException ex1) {
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex2) {
        }
        // Fits a wide character plus a 30-pixel margin into 240 pixels and subtracts 2 more. For a
        // width of 12: (240 - 12 - 30) / 12 = 16, minus 2 = 14 characters per line. A width of 0
        // falls back to 12.
        if (font.charWidth('\u4e2d') != 0) {
            lineChars = (byte) ((240 - font.charWidth('\u4e2d') - 30) / font.charWidth('\u4e2d'));
            lineChars = (byte) (lineChars - 2);
        } else {
            lineChars = (byte) 12;
        }
        // One row per chapter; buildEncounterTable allocates each row's cells later.
        encounterTable = new JaggedIntGrid(encounterRows);
        player.gold = 0;
        // Gold and stats start from fixed values; enterMap repeats the same reset for a new game.
        player.resetStats(100);
        
        shop = new ShopMenu();
        shop.setGameData(gameData);
        shop.setup(player);
        
        resultCode = 0;
        savePrompt = new SavePrompt();
        savePrompt.setGameData(gameData);
        savePrompt.setScreenSize(240, 290);
        restDialog = new RestDialog();
        restDialog.setGameData(gameData);
        restDialog.setScreenSize(240, 290);
        menu = new GameMenu();
        menu.setGameData(gameData);
        menu.init(player, 240, 290);
        
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex3) {
        }
        // Background drawn once: a black fill, then a gradient over the whole 240 by 290 area.
        bgImage = Image.createImage(240, 290);
        Graphics g = bgImage.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 290);
        DrawingUtils.drawGradientBar(g, 0, 0, 240, 290);
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex4) {
        }
    }
    
    /**
     * Tests the current scene's triggers in order and runs the script of each one whose conditions
     * all hold. A trigger is live while its actionTypes entry is non-negative; runScript turns
     * entries of 0 into -1 when their script finishes, which makes them one-shot. The loop stops
     * at the first script that waits or stops, because that leaves currentScene set. A script that
     * completes lets the loop go on to later triggers.
     */
    private void checkTriggers() {
        // A script is already waiting on a step, so no new trigger may start until it finishes.
        if (currentScene >= 0) {
            return;
        }
        byte map = currentMapIndex;
        // Each token indexes the parallel trigger arrays actionTypes, actionArgs and actionSteps.
        byte n = maps[map].actionCount;
        for (byte token = 0; token < n; token = (byte) (token + 1)) {
            if (maps[map].actionTypes[token] >= 0) {
                // valid starts true, so a trigger with an empty condition list fires on the first
                // check.
                boolean valid = true;
                if (map < 0 || token < 0)
                    valid = false;
                else {
                    // every condition of the trigger has to hold
                    for (byte i = 0; i < maps[map].actionArgs[token].length; i = (byte) (i + 1)) {
                        // Each entry of actionArgs indexes the condition arrays conditionKinds,
                        // conditionX, conditionY, conditionX2 and conditionY2.
                        byte id = maps[map].actionArgs[token][i];
                        switch (maps[map].conditionKinds[id]) {
                            // Kind 1 holds only while justEntered is set, right after a map load.
                            case 1:
                                if (!justEntered)
                                    valid = false;
                                break;
                            // Kind 2 bounds are inclusive: with x from 2 to 4 and y from 5 to 5,
                            // the player at (4, 5) passes and at (5, 5) fails.
                            case 2:
                                // player inside a rectangle
                                if (playerX > maps[map].conditionX2[id] ||
                                        playerX < maps[map].conditionX[id] ||
                                        playerY > maps[map].conditionY2[id] ||
                                        playerY < maps[map].conditionY[id])
                                    valid = false;
                                break;
                            // Kind 3: the tile last inspected with FIRE or the star key must equal
                            // the condition point.
                            case 3:
                                if (targetX != maps[map].conditionX[id]) {
                                    valid = false;
                                } else if (targetY != maps[map].conditionY[id]) {
                                    valid = false;
                                }
                                break;
                            // Kind 4: conditionX picks a switch, and conditionY above 0 requires
                            // it on, otherwise off. For example, x 7 with y 0 requires switch 7 to
                            // be off.
                            case 4:
                                // switch state
                                if (switches[maps[map].conditionX[id]] != (maps[map].conditionY[id] > 0))
                                    valid = false;
                                break;
                            // Kind 5: the last scripted battle must carry the id held in
                            // conditionX.
                            case 5:
                                if (battleId != maps[map].conditionX[id])
                                    valid = false;
                                break;
                            // Unknown kinds do not restrict the trigger.
                            default:
                                break;
                        }
                        // Stops at the first failed condition; later conditions are not read.
                        if (!valid) {
                            break;
                        }
                    }
                }
                if (valid) {
                    // A 400 ms pause before the script starts.
                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException localInterruptedException1) {
                    }

                    currentScene = token;
                    scriptStep = 0;
                    // Clears the inspected tile and the battle id, so they cannot satisfy kind 3
                    // or kind 5 conditions of triggers tested after this one.
                    targetX = -1;
                    targetY = -1;
                    battleId = -1;

                    // false means the script waited for input or stopped and currentScene is still
                    // set. processKey resumes it, so the loop must end here.
                    if (!runScript(map, false)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Releases every frame image of the current scene's sheet. loadMap gives all scenes of a
     * chapter the same sheet object, so this empties the images for the whole chapter until
     * refreshMapCache loads the ones a scene needs. Does nothing before a map has been loaded.
     */
    public static void unloadScene() {
        if (maps == null) {
            return;
        }
        int imageCount = maps[currentMapIndex].sprites.getFrameCount();
        for (byte p = 0; p < imageCount; p = (byte) (p + 1))
            maps[currentMapIndex].sprites.releaseImage(p);
    }

    /**
     * Clears switches 0 to 9 only; loadMap clears all 64 when a map loads.
     */
    private static void clearSwitches() {
        for (int i = 9; i >= 0; i--)
            switches[i] = false;
    }

    /**
     * mapPaths[i] becomes /qMap_i.png for i from 0 to 9, so chapter 3 reads /qMap_3.png. Sheet
     * paths are set only for chapters 0 to 5, and some chapters share a sheet: chapters 2 and 4
     * both read b2_13.
     */
    private void loadPaths() {
        for (int i = 0; i < 10; i++) {
            mapPaths[i] = new StringBuffer().append("/qMap_").append(i).append(".png").toString();
        }
        sheetPaths[0] = "/b2_4.png";
        sheetPaths[1] = "/b2_0.png";
        sheetPaths[2] = "/b2_13.png";
        sheetPaths[3] = "/b2_2.png";
        sheetPaths[4] = "/b2_13.png";
        sheetPaths[5] = "/b2_4.png";   
    }

    /**
     * Fills one row per chapter with one cell per scene: setEntry(chapter, scene, count, ids,
     * levels), where the first count entries of ids and levels pair up. For example, chapter 2,
     * scene 3 holds enemy 1 at level 5 and enemy 2 at level 6. A count of 0 makes a scene free of
     * random battles, because processKey rolls only when the count is above 0.
     */
    private void buildEncounterTable() {
        // Placeholder arrays shared by every empty cell; their count of 0 keeps them from being
        // read.
        int[] noIds = {-1};
        int[] noLevels = {-1};
        // Chapters 0 and 1 have a single scene each, with no encounters.
        encounterTable.allocateRow(0, 1);
        encounterTable.setEntry(0, 0, 0, noIds, noLevels);
        encounterTable.allocateRow(1, 1);
        encounterTable.setEntry(1, 0, 0, noIds, noLevels);

        // Each row needs at least as many cells as its chapter has scenes, because the lookup uses
        // currentMapIndex as the column.
        encounterTable.allocateRow(2, 9);
        encounterTable.setEntry(2, 0, 0, noIds, noLevels);
        encounterTable.setEntry(2, 1, 0, noIds, noLevels);
        int[] ids2_2 = {1};
        int[] levels2_2 = {2};
        encounterTable.setEntry(2, 2, 1, ids2_2, levels2_2);
        int[] ids2_3 = {1, 2};
        int[] levels2_3 = {5, 6};
        encounterTable.setEntry(2, 3, 2, ids2_3, levels2_3);
        encounterTable.setEntry(2, 4, 0, noIds, noLevels);
        encounterTable.setEntry(2, 5, 0, noIds, noLevels);
        encounterTable.setEntry(2, 6, 0, noIds, noLevels);
        int[] ids2_7 = {1, 2};
        int[] levels2_7 = {3, 4};
        encounterTable.setEntry(2, 7, 2, ids2_7, levels2_7);
        encounterTable.setEntry(2, 8, 0, noIds, noLevels);

        encounterTable.allocateRow(3, 11);
        encounterTable.setEntry(3, 0, 0, noIds, noLevels);
        encounterTable.setEntry(3, 1, 0, noIds, noLevels);
        encounterTable.setEntry(3, 2, 0, noIds, noIds);
        int[] ids3_3 = {1};
        int[] levels3_3 = {8};
        encounterTable.setEntry(3, 3, 1, ids3_3, levels3_3);
        int[] ids3_4 = {5};
        int[] levels3_4 = {9};
        encounterTable.setEntry(3, 4, 1, ids3_4, levels3_4);
        int[] ids3_5 = {1, 5};
        int[] levels3_5 = {10, 11};
        encounterTable.setEntry(3, 5, 2, ids3_5, levels3_5);
        int[] ids3_6 = {1, 5};
        int[] levels3_6 = {11, 12};
        encounterTable.setEntry(3, 6, 2, ids3_6, levels3_6);
        int[] ids3_7 = {1, 5};
        int[] levels3_7 = {13, 14};
        encounterTable.setEntry(3, 7, 2, ids3_7, levels3_7);
        encounterTable.setEntry(3, 8, 0, noIds, noIds);
        encounterTable.setEntry(3, 9, 0, noIds, noIds);
        encounterTable.setEntry(3, 10, 0, noIds, noIds);

        encounterTable.allocateRow(4, 16);
        encounterTable.setEntry(4, 0, 0, noIds, noLevels);
        encounterTable.setEntry(4, 1, 0, noIds, noLevels);
        encounterTable.setEntry(4, 2, 0, noIds, noIds);
        int[] ids4_3 = {1, 5};
        int[] levels4_3 = {19, 21};
        encounterTable.setEntry(4, 3, 2, ids4_3, levels4_3);
        int[] ids4_4 = {1, 5};
        int[] levels4_4 = {21, 22};
        encounterTable.setEntry(4, 4, 2, ids4_4, levels4_4);
        int[] ids4_5 = {8, 5};
        int[] levels4_5 = {24, 23};
        encounterTable.setEntry(4, 5, 2, ids4_5, levels4_5);
        int[] ids4_6 = {8, 5};
        int[] levels4_6 = {28, 26};
        encounterTable.setEntry(4, 6, 2, ids4_6, levels4_6);
        encounterTable.setEntry(4, 7, 0, noIds, noLevels);
        int[] ids4_8 = {1, 8};
        int[] levels4_8 = {15, 16};
        encounterTable.setEntry(4, 8, 2, ids4_8, levels4_8);
        encounterTable.setEntry(4, 9, 0, noIds, noIds);
        encounterTable.setEntry(4, 10, 0, noIds, noIds);
        encounterTable.setEntry(4, 11, 0, noIds, noIds);
        encounterTable.setEntry(4, 12, 0, noIds, noIds);
        encounterTable.setEntry(4, 13, 0, noIds, noIds);
        encounterTable.setEntry(4, 14, 0, noIds, noIds);
        encounterTable.setEntry(4, 15, 0, noIds, noIds);

        // In chapter 5 most scenes draw from three enemy ids, at levels between 28 and 35.
        encounterTable.allocateRow(5, 10);
        int[] ids5_0 = {1, 2};
        int[] levels5_0 = {28, 31};
        encounterTable.setEntry(5, 0, 2, ids5_0, levels5_0);
        int[] ids5_1 = {1, 2};
        int[] levels5_1 = {30, 32};
        encounterTable.setEntry(5, 1, 2, ids5_1, levels5_1);
        int[] ids5_2 = {1, 2, 8};
        int[] levels5_2 = {31, 34, 32};
        encounterTable.setEntry(5, 2, 3, ids5_2, levels5_2);
        int[] ids5_3 = {1, 8, 2};
        int[] levels5_3 = {32, 35, 34};
        encounterTable.setEntry(5, 3, 3, ids5_3, levels5_3);
        encounterTable.setEntry(5, 4, 0, noIds, noIds);
        int[] ids5_5 = {1, 8, 2};
        int[] levels5_5 = {32, 35, 34};
        encounterTable.setEntry(5, 5, 3, ids5_5, levels5_5);
        int[] ids5_6 = {1, 8, 2};
        int[] levels5_6 = {31, 34, 33};
        encounterTable.setEntry(5, 6, 3, ids5_6, levels5_6);
        int[] ids5_7 = {1, 8, 2};
        int[] levels5_7 = {29, 32, 31};
        encounterTable.setEntry(5, 7, 3, ids5_7, levels5_7);
        int[] ids5_8 = {1, 8, 2};
        int[] levels5_8 = {30, 33, 32};
        encounterTable.setEntry(5, 8, 3, ids5_8, levels5_8);
        encounterTable.setEntry(5, 9, 0, noIds, noIds);
    }
    
    /**
     * Lets the owner poll the outcome described at resultCode.
     */
    public final int getResultCode() {
        return resultCode;
    }
    
    /**
     * Restores a game saved through the save prompt. It rebuilds the tables, reads the six records
     * of the first store in the order onKey wrote them, waits two seconds, then loads the map and
     * switches from the second store through recoverGame and recomputes the stats. Returns false
     * with resultCode 2 if the store or a record cannot be read; in that case no map is loaded.
     */
    public final boolean loadSave() {
        resultCode = 0;
        menu.confirmedQuit = false;
        menu.hide();
        inBattle = false;
        // Requests a fade; the first key afterwards ends it.
        fadePending = true;
        gameData.fadeToBlack = true;
        // Clears the shared data before the inventories are refilled from the records.
        gameData.reset();
        buildEncounterTable();
        loadPaths();
        clearSwitches();
        gameData.itemCount = 0;
        gameData.storyItemCount = 0;
        gameData.equipCount = 0;
        gameData.clearEquipped();
        inBattle = false;
        try {
            // Opened with createIfNecessary false, so a missing store raises RecordStoreException
            // and the method returns false.
            RecordStore recordStore = RecordStore.openRecordStore("Save_SunWuKong", false);
            // record 1: position and hero state
            byte[] record = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 1 is seven ints: chapter, scene, x, y, initPhase, gold and skill set, in the
            // order onKey writes them.
            int[] saveInfo = new int[7];
            for (int i = 0; i < 7; i++)
                saveInfo[i] = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
            chapter = (byte) saveInfo[0];
            currentMapIndex = (byte) saveInfo[1];
            playerX = (byte) saveInfo[2];
            playerY = (byte) saveInfo[3];
            initPhase = (byte) saveInfo[4];
            player.gold = saveInfo[5];
            player.skillSet = saveInfo[6];
            // Applies the restored skill set to the hero once it is stored.
            player.setSkillSet(player.skillSet);
            record = recordStore.getRecord(2);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 2 holds one int per stat, so it must have been written with the same stats
            // length.
            for (int i = 0; i < player.stats.length; i++)
                player.stats[i] = dataInputStream.readInt();
            dataInputStream.reset();
            byteArrayInputStream.reset();
            record = recordStore.getRecord(3);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 3: the item count, then two strings and three ints per item.
            gameData.itemCount = dataInputStream.readInt();
            for (int i = 0; i < gameData.itemCount; i++) {
                gameData.itemNames[i][0] = dataInputStream.readUTF();
                gameData.itemNames[i][1] = dataInputStream.readUTF();
                gameData.itemData[i][0] = dataInputStream.readInt();
                gameData.itemData[i][1] = dataInputStream.readInt();
                gameData.itemData[i][2] = dataInputStream.readInt();
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            record = recordStore.getRecord(4);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 4: the equipment count, then two strings and four ints per piece.
            gameData.equipCount = dataInputStream.readInt();
            for (int i = 0; i < gameData.equipCount; i++) {
                gameData.equipNames[i][0] = dataInputStream.readUTF();
                gameData.equipNames[i][1] = dataInputStream.readUTF();
                gameData.equipData[i][0] = dataInputStream.readInt();
                gameData.equipData[i][1] = dataInputStream.readInt();
                gameData.equipData[i][2] = dataInputStream.readInt();
                gameData.equipData[i][3] = dataInputStream.readInt();
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            record = recordStore.getRecord(5);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 5: the story item count, then a name, an id and a count per item.
            gameData.storyItemCount = dataInputStream.readInt();
            for (int i = 0; i < gameData.storyItemCount; i++) {
                gameData.storyItemNames[i] = dataInputStream.readUTF();
                gameData.storyItemIds[i] = dataInputStream.readInt();
                gameData.storyItemCounts[i] = dataInputStream.readInt();
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            record = recordStore.getRecord(6);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Record 6 starts with the music track name, which starts playing again at once.
            musicTrack = dataInputStream.readUTF();
            gameData.musicPlayer.setTrack(1, musicTrack);
            // Three equipped names follow. Each is matched against the first name string of every
            // piece of equipment, and each match is equipped again; a name with no match equips
            // nothing.
            String equippedName = dataInputStream.readUTF();
            for (int i = 0; i < gameData.equipCount; i++) {
                if (gameData.equipNames[i][0].equals(equippedName)) {
                    gameData.equip(gameData.equipData[i][1], gameData.equipData[i][2], gameData.equipNames[i][0]);
                }
            }
            equippedName = dataInputStream.readUTF();
            for (int i = 0; i < gameData.equipCount; i++) {
                if (gameData.equipNames[i][0].equals(equippedName)) {
                    gameData.equip(gameData.equipData[i][1], gameData.equipData[i][2], gameData.equipNames[i][0]);
                }
            }
            equippedName = dataInputStream.readUTF();
            for (int i = 0; i < gameData.equipCount; i++) {
                if (gameData.equipNames[i][0].equals(equippedName)) {
                    gameData.equip(gameData.equipData[i][1], gameData.equipData[i][2], gameData.equipNames[i][0]);
                }
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            // Any store failure, including a missing record, ends the load with resultCode 2.
            resultCode = 2;
            return false;
        } catch (IOException ex) {
            resultCode = 2;
            return false;
        }
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {
            return false;
        }
        // recoverGame reads the chapter and scene set above, so it must run after the records have
        // been read.
        recoverGame();
        player.loadStats(true);
        return true;
    }
    
    /**
     * Restores the map state that saveGame kept in the second store. It loads the chapter, then
     * puts back position, switches and quest text; when byte 0 is below 100 it also restores every
     * scene's tiles, object types, object states and trigger flags. Finally it centres the camera
     * on the player and reloads the sheet frames the scene needs. If that store does not exist, no
     * map is loaded.
     */
    private void recoverGame() {
        String storeName = "xzcSave";
        boolean saveExists = false;
        // Searches the store list by name first, so a missing store is skipped without an
        // exception.
        String[] recordStores = RecordStore.listRecordStores();
        if (recordStores != null) {
            for (byte i = 0; i < recordStores.length; i = (byte) (i + 1)) {
                if (recordStores[i].equals(storeName)) {
                    saveExists = true;
                    break;
                }
            }
        }
        if (saveExists) {
            RecordStore recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore("xzcSave", false);
                byte[] baseData = recordStore.getRecord(1);
                // loadMap must come first: it rebuilds maps, clears all switches and resets the
                // quest text, and the lines below then overwrite them.
                loadMap(chapter, currentMapIndex);
                // a first byte below 100 marks a save that also holds position and scene states
                if (baseData[0] < 100) {
                    // Position comes from bytes 1 to 3 and the 64 switches from bytes 103 to 166,
                    // the layout that saveGame writes.
                    currentMapIndex = baseData[1];
                    playerX = baseData[2];
                    playerY = baseData[3];
                    for (int j = 0; j < 64; j++)
                        switches[j] = baseData[j + 103] == 1;
                } else
                    for (int j = 0; j < 9; j++)
                        switches[j] = baseData[j + 103] == 1;
                // Record 2 holds the quest text in writeUTF form.
                byte[] storyState = recordStore.getRecord(2);
                questText = new DataInputStream(new ByteArrayInputStream(storyState)).readUTF();
                // Record 3 exists only for these saves. It is read in the same scene, column and
                // row order that saveGame wrote it.
                if (baseData[0] < 100) {
                    byte[] restoredMap = recordStore.getRecord(3);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(restoredMap);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    // For each scene: width times height tile bytes, then the object type, object
                    // state and trigger arrays at their current lengths.
                    for (int i = 0; i < sceneCount; i++) {
                        for (byte j = 0; j < maps[i].mapWidth; j = (byte) (j + 1)) {
                            for (byte k2 = 0; k2 < maps[i].mapHeight; k2 = (byte) (k2 + 1))
                                maps[i].tiles[j][k2] = dataInputStream.readByte();
                        }
                        dataInputStream.read(maps[i].objectTypes);
                        dataInputStream.read(maps[i].objectState);
                        dataInputStream.read(maps[i].actionTypes);
                    }
                }
                drawnX = playerX;
                drawnY = playerY;
                // After a load the player stands facing right.
                facing = 4;
                maps[currentMapIndex].offsetX = playerX;
                maps[currentMapIndex].offsetY = playerY;
                // Loads the sheet frames that the restored tiles and objects use.
                refreshMapCache(currentMapIndex);
            } catch (IOException ex) {
                // A read failure drops the held key if keys are released; the map stays as loadMap
                // left it.
                if (keysReleased)
                    heldKey = -1000;
            } catch (RecordStoreException localRecordStoreException1) {
            } finally {
                // Closes the store whatever happened above.
                try {
                    if (recordStore != null)
                        recordStore.closeRecordStore();
                } catch (RecordStoreException localRecordStoreException2) {
                }
            }
        }
    }

    /**
     * Loads every scene of a chapter from its map resource and gives them one shared sprite sheet.
     * The resource layout is two skipped bytes, a scene count byte, the data each StageMap.load
     * reads, then the start x and start y bytes. A map of -1 with scene 0 or 2 reads fixed UI
     * resources instead. Returns false when the scene count is 0 or negative. It also clears all
     * switches and resets the script and quest state.
     */
    private boolean loadMap(int map, int scene) throws IOException {
        if (maps != null) {
            maps = null;
        }
        InputStream is;
        if ((map == -1) && (scene == 0))
            is = openResource(getClass(), "/UI/UI_0.png");
        else if ((map == -1) && (scene == 2))
            is = openResource(getClass(), "/UI/UI_0.png");
        else
            is = openResource(getClass(), this.mapPaths[map]);
        is.skip(2L);
        // read returns -1 at end of stream, which becomes byte -1 and fails this check; a count
        // byte above 127 also becomes negative and fails.
        if ((sceneCount = (byte) is.read()) <= 0) {
            System.out.println("\u5730\u56fe\u6570\u636e\u9519\u8bef,\u573a\u666f\u6570\u4e3a0");
            return false;
        }
        System.out.println(new StringBuffer().append("\u5730\u56fe\u573a\u666f\u6570 ").append(sceneCount).toString());
        maps = new StageMap[sceneCount];
        // Scenes are read in order from one stream, so each load must consume exactly its own
        // bytes.
        for (byte i = 0; i < sceneCount; i = (byte) (i + 1)) {
            maps[i] = new StageMap();
            maps[i].load(is, chapter, i, gameData);
        }
        // The start position also becomes the drawn position.
        drawnX = playerX = (byte) is.read();
        drawnY = playerY = (byte) is.read();
        // In chapter 0 the first scene's camera starts at (3, 3) whatever the start position; in
        // other chapters it starts on the player.
        if (map == 0) {
            maps[0].offsetX = (maps[0].offsetY = 3);
        } else {
            maps[0].offsetX = playerX;
            maps[0].offsetY = playerY;
        }
        facing = 0;
        is.close();
        if ((map == -1) && (scene == 0))
            is = openResource(getClass(), "/b2_4.png");
        else if ((map == -1) && (scene == 2))
            is = openResource(getClass(), "/b2_13.png");
        else {
            is = openResource(getClass(), this.sheetPaths[map]);
        }
        // One sheet object is created and handed to every scene, so loading or releasing frames
        // through any scene affects all of them.
        PngSprite newSprites = new PngSprite(0, is, 240, 290);
        for (byte i = 0; i < sceneCount; i = (byte) (i + 1)) {
            maps[i].sprites = newSprites;
        }
        is.close();
        // Clears every switch, where clearSwitches clears only ten.
        int len = switches.length;
        for (int i = 0; i < len; i++) {
            switches[i] = false;
        }
        // With no script running and justEntered set, the next trigger check can fire kind 1
        // conditions.
        currentScene = -1;
        justEntered = true;
        battleId = -1;
        questText = "未知任務";
        return true;
    }

  /**
   * Opens the 100 ms window after a map change; update and processKey set repeatTimer back to -1.
   */
  private void resetTimers() {
    // nowMillis returns 0 until the splash has ended, so startTime is 0 before then.
    startTime = nowMillis();
    repeatTimer = 8;
  }

  // Repaints the screen and waits so that one frame takes at least 50 ms.
  private static void sleepFrame(int frameMs) {
    // Times the repaint: if it takes 12 ms, the rest of the frame is a 38 ms sleep. Before the
    // splash ends nowMillis returns 0, so the full 50 ms is slept.
    long startMs = nowMillis();
    // Repaint followed by serviceRepaints waits for the frame to be painted, so each animation
    // step of a script is drawn one by one.
    gameData.gameCanvas.repai_m();
    gameData.gameCanvas.serviceRepaints();
    long elapsed = nowMillis() - startMs;
    if (elapsed < 50)
      try { Thread.sleep(50 - elapsed); } catch (InterruptedException ex) {}
  }

  // Runs the current scene's script from scriptStep on; returns false when the script stops early.
  private boolean runScript(int mapIndex, boolean paused) {
    // paused means this call resumes a step that waited for input, so the index moves past that
    // step first.
    if (paused)
      scriptStep++;
    try {
      // With no running scene or step, it shows the loading screen for five seconds and clears the
      // script state.
      if (currentScene < 0 || scriptStep < 0) {
		gameData.gameCanvas.loadingCanvas.show();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		gameData.gameCanvas.loadingCanvas.hide();
        currentScene = -1;
        scriptStep = -1;
        System.gc();
        return false;
      }
    } catch (Exception ex2) {
  	// An exception in that check also shows the loading screen and returns false, but leaves the
  	// state unchanged.
  	gameData.gameCanvas.loadingCanvas.show();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		gameData.gameCanvas.loadingCanvas.hide();
      return false;
    }

    // Each pass runs one step. Steps that wait for input return false and leave scriptStep on
    // themselves.
    while (scriptStep < maps[mapIndex].actionSteps[currentScene].length) {
      // actionSteps lists, per trigger, the entry indices to run. entryTypes, entryArgs,
      // entryTextIndex, entryFlags and entryAux are the parallel opcode and operand arrays of each
      // entry.
      byte curIdx = maps[mapIndex].actionSteps[currentScene][scriptStep];
      // Every step starts at dialog page 0.
      dialogPage = 0;
      switch (maps[mapIndex].entryTypes[curIdx]) {
        // Opcode 2: switch entryArgs turns on when entryTextIndex is non-zero, otherwise off.
        case 2:
          (switches)[maps[mapIndex].entryArgs[curIdx]] = (maps[mapIndex].entryTextIndex[curIdx] != 0);
          break;
        // Opcode 5 scrolls the camera one tile per 50 ms frame until it reaches the target, x
        // fully before y. From offsetX 3 to target 6 that takes three frames.
        case 5:
          byte scrollX = maps[mapIndex].entryArgs[curIdx];
          byte scrollY = maps[mapIndex].entryTextIndex[curIdx];
          // A target x of -1 follows something: if y is not -1, y names an object whose position
          // is used; if both are -1, the camera returns to the player.
          if (scrollX == -1) {
            if (scrollY != -1) {
              scrollX = maps[mapIndex].objectX[scrollY];
              scrollY = maps[mapIndex].objectY[scrollY];
            } else {
              scrollX = playerX;
              scrollY = playerY;
            }
          }
          while (maps[mapIndex].offsetX > scrollX) {
            --maps[mapIndex].offsetX;
            sleepFrame(50);
          }
          while (maps[mapIndex].offsetX < scrollX) {
            ++maps[mapIndex].offsetX;
            sleepFrame(50);
          }
          while (maps[mapIndex].offsetY > scrollY) {
            --maps[mapIndex].offsetY;
            sleepFrame(50);
          }
          while (maps[mapIndex].offsetY < scrollY) {
            ++maps[mapIndex].offsetY;
            sleepFrame(50);
          }
          break;
        // Opcode 4 walks the player to the target, x first and then y. Each tile takes two frames:
        // a walking pose, then a standing pose.
        case 4:
          byte walkToX = maps[mapIndex].entryArgs[curIdx];
          byte walkToY = maps[mapIndex].entryTextIndex[curIdx];
          sleepFrame(50);
          while (playerX != walkToX) {
            facing = (byte)((playerX > walkToX) ? 1 : 5);
            // The difference divided by its absolute value is +1 or -1: from x 5 to 2 it is -3 / 3
            // = -1, so three steps left.
            playerX += (walkToX - playerX) / Math.abs(walkToX - playerX);
            maps[mapIndex].offsetX = playerX;
            maps[mapIndex].offsetY = playerY;
            sleepFrame(50);
            // Switches from the walking pose to the standing pose of the same direction (1 to 0, 5
            // to 4) for the second frame of the step.
            facing = (byte)((facing == 1) ? 0 : 4);
            drawnX = playerX;
            sleepFrame(50);
          }
          // Vertical walking uses up poses 3 and 2 and down poses 7 and 6.
          while (playerY != walkToY) {
            facing = (byte)((playerY > walkToY) ? 3 : 7);
            playerY += (walkToY - playerY) / Math.abs(walkToY - playerY);
            maps[mapIndex].offsetX = playerX;
            maps[mapIndex].offsetY = playerY;
            sleepFrame(50);
            facing = (byte)((facing == 3) ? 2 : 6);
            drawnY = playerY;
            sleepFrame(50);
          }
          break;
        // Opcode 18 sets facing directly from entryArgs.
        case 18:
          facing = maps[mapIndex].entryArgs[curIdx];
          break;
        // Opcode 11 gives object entryArgs the state entryTextIndex.
        case 11:
          maps[mapIndex].objectState[maps[mapIndex].entryArgs[curIdx]] = maps[mapIndex].entryTextIndex[curIdx];
          sleepFrame(50);
          break;
        // Opcode 9 sets the tile at column entryArgs, row entryTextIndex to entryFlags.
        case 9:
          maps[mapIndex].tiles[maps[mapIndex].entryArgs[curIdx]][maps[mapIndex].entryTextIndex[curIdx]] = maps[mapIndex].entryFlags[curIdx];
          sleepFrame(50);
          break;
        // Opcode 10 changes the type of object entryArgs to entryTextIndex.
        case 10:
          maps[mapIndex].objectTypes[maps[mapIndex].entryArgs[curIdx]] = maps[mapIndex].entryTextIndex[curIdx];
          sleepFrame(50);
          break;
        // Opcode 19 takes the quest text from map text segment entryArgs.
        case 19:
          // segmentEnds is inclusive, hence the + 1: a segment from 10 to 14 yields five
          // characters. Every text lookup below follows the same rule.
          questText = maps[mapIndex].text.substring(maps[mapIndex].segmentStarts[maps[mapIndex].entryArgs[curIdx]], maps[mapIndex].segmentEnds[maps[mapIndex].entryArgs[curIdx]] + 1);
          break;
        // Opcode 1 moves to the first scene of the next chapter and ends the script with true.
        case 1:
          gameData.gameCanvas.loadingCanvas.show();
          fadePending = true;
          gameData.fadeToBlack = true;
          unloadScene();
          System.gc();
          // chapter then indexes mapPaths and sheetPaths, so it has to stay within the entries
          // loadPaths filled.
          ++chapter;
          currentMapIndex = 0;
          try { loadMap(chapter, currentMapIndex); } catch (IOException ex) {}
          // Loads only the sheet frames the new first scene uses.
          refreshMapCache(currentMapIndex);
          currentScene = -1;
          scriptStep = -1;
          dialogPage = -1;
          stepCount = -1;
          justEntered = true;
          resetInput();
          resetTimers();
          // A chapter change clears the equipment count.
          gameData.equipCount = 0;
          questText = "\u672a\u77e5\u4efb\u52d9";
          gameData.gameCanvas.loadingCanvas.hide();
          // Returns before the one-shot check at the end, so this trigger's flag is left as it
          // was.
          return true;
        // Opcodes 6, 7 and 8 wait for input. They return false with currentScene and scriptStep
        // still on this step, and processKey calls runScript with paused true after FIRE, star or
        // DOWN. Opcode 6 is the paged dialog.
        case 6:
          dialogPage = 0;
          sleepFrame(50);
          return false;
        case 7:
          dialogPage = 0;
          sleepFrame(50);
          return false;
        case 8:
          dialogPage = 0;
          sleepFrame(50);
          return false;
        // Opcode 15 stops here without a repaint; like the waiting steps, it leaves the scene set.
        case 15:
          return false;
        // Opcode 13 starts a battle with id entryArgs and entryTextIndex enemies; the enemy list
        // is text segment entryFlags.
        case 13:
          startBattle(maps[mapIndex].entryArgs[curIdx], maps[mapIndex].entryTextIndex[curIdx], maps[mapIndex].text.substring(maps[mapIndex].segmentStarts[maps[mapIndex].entryFlags[curIdx]], maps[mapIndex].segmentEnds[maps[mapIndex].entryFlags[curIdx]] + 1));
          break;
        // Opcode 12 gives a fixed item or piece of equipment chosen by entryArgs; each id has
        // fixed arguments, for example id 18 passes 3 and 10. Ids without a branch give nothing.
        case 12:
          int itemId = maps[mapIndex].entryArgs[curIdx];
          if (itemId == 3) {
            gameData.addItem(1, 50, "\u6b62\u8840\u8349", "\u751f\u547d\u529b\u56de\u5fa950\u9ede");
          } else if (itemId == 4) {
            gameData.addItem(1, 100, "\u91d1\u5275\u85e5", "\u751f\u547d\u529b\u56de\u5fa9100\u9ede");
          } else if (itemId == 5) {
            gameData.addItem(1, 150, "\u8b77\u5fc3\u4e39", "\u751f\u547d\u529b\u56de\u5fa9150\u9ede");
          } else if (itemId == 6) {
            gameData.addItem(1, 250, "\u5343\u5e74\u9748\u829d", "\u751f\u547d\u529b\u56de\u5fa9250\u9ede");
          } else if (itemId == 7) {
            gameData.addItem(1, 400, "\u6f58\u6843", "\u751f\u547d\u529b\u56de\u5fa9400\u9ede");
          } else if (itemId == 9) {
            gameData.addItem(2, 30, "\u9084\u795e\u4e39", "\u6cd5\u529b\u56de\u5fa930\u9ede");
          } else if (itemId == 10) {
            gameData.addItem(2, 40, "\u9f8d\u6d8e\u8349", "\u6cd5\u529b\u56de\u5fa940\u9ede");
          } else if (itemId == 11) {
            gameData.addItem(2, 60, "\u8518\u5fc3\u4e39", "\u6cd5\u529b\u56de\u5fa960\u9ede");
          } else if (itemId == 17) {
            gameData.addEquipment(3, 9999, "\u4f60\u7684\u4eba\u795e\u5668", "\u653b\u64ca\u529b+9999\u9ede");
          } else if (itemId == 18) {
            gameData.addEquipment(3, 10, "\u70c8\u7130\u9577\u77db", "\u653b\u64ca\u529b+10\u9ede");
          } else if (itemId == 19) {
            gameData.addEquipment(3, 24, "\u5954\u96f7\u795e\u69cd", "\u653b\u64ca\u529b+24\u9ede");
          } else if (itemId == 20) {
            gameData.addEquipment(3, 45, "\u589c\u661f\u7384\u9435\u69cd", "\u653b\u64ca\u529b+45\u9ede");
          } else if (itemId == 21) {
            gameData.addEquipment(3, 73, "\u6d41\u661f\u7a7f\u6708", "\u653b\u64ca\u529b+73\u9ede");
          } else if (itemId == 22) {
            gameData.addEquipment(3, 80, "\u9b3c\u964d", "\u653b\u64ca\u529b+80\u9ede");
          } else if (itemId == 23) {
            gameData.addEquipment(3, 90, "\u795e\u6ec5", "\u653b\u64ca\u529b+90\u9ede");
          } else if (itemId == 28) {
            gameData.addEquipment(4, 2, "\u8f15\u9396\u7532", "\u9632\u79a6\u529b+2\u9ede");
          } else if (itemId == 29) {
            gameData.addEquipment(4, 4, "\u8b77\u5fc3\u93e1", "\u9632\u79a6\u529b+4\u9ede");
          } else if (itemId == 30) {
            gameData.addEquipment(4, 6, "\u9435\u7e37\u7532", "\u9632\u79a6\u529b+6\u9ede");
          } else if (itemId == 31) {
            gameData.addEquipment(4, 8, "\u70cf\u8836\u8863", "\u9632\u79a6\u529b+8\u9ede");
          } else if (itemId == 32) {
            gameData.addEquipment(4, 12, "\u86df\u9c57\u888d", "\u9632\u79a6\u529b+12\u9ede");
          } else if (itemId == 33) {
            gameData.addEquipment(4, 16, "\u4fee\u7f85\u6230\u8863", "\u9632\u79a6\u529b+16\u9ede");
          } else if (itemId == 34) {
            gameData.addEquipment(4, 20, "\u5929\u7f61\u6b66\u93a7", "\u9632\u79a6\u529b+20\u9ede");
          } else if (itemId == 38) {
            gameData.addEquipment(5, 1, "\u9285\u6212", "\u529b\u91cf+1\u9ede");
          } else if (itemId == 39) {
            gameData.addEquipment(4, 2, "\u9280\u6212", "\u9632\u79a6\u529b+2\u9ede");
          } else if (itemId == 40) {
            gameData.addEquipment(5, 3, "\u91d1\u6212", "\u529b\u91cf+3\u9ede");
          } else if (itemId == 41) {
            gameData.addEquipment(6, 5, "\u7389\u9f8d\u7d0b\u74a7", "\u9ad4\u529b+5\u9ede");
          } else if (itemId == 42) {
            gameData.addEquipment(7, 2, "\u5408\u6c0f\u74a7", "\u5168\u80fd\u529b+2\u9ede");
          } else if (itemId == 43) {
            gameData.addEquipment(4, 5, "\u5442\u6c0f\u93e1", "\u9632\u79a6\u529b+5\u9ede");
          } else if (itemId == 44) {
            gameData.addEquipment(7, 5, "\u9285\u96c0", "\u5168\u80fd\u529b+5\u9ede");
          } else if (itemId == 45) {
            gameData.addEquipment(3, 94, "\u7834\u9b54\u795e\u69cd", "\u653b\u64ca\u529b\u52a094");
          }
          break;
        // Opcode 23 removes story item entryArgs.
        case 23:
          gameData.removeStoryItem(maps[mapIndex].entryArgs[curIdx]);
          break;
        // Opcode 27 sets the result the owner polls: 1 when entryArgs is 1, otherwise 2.
        case 27:
          if (maps[mapIndex].entryArgs[curIdx] == 1) {
            resultCode = 1;
          } else {
            resultCode = 2;
          }
          break;
        // Opcode 28 plays the track named by a text segment and remembers it, so the save prompt
        // writes it into record 6.
        case 28:
          String musicTitle = maps[mapIndex].text.substring(maps[mapIndex].segmentStarts[maps[mapIndex].entryArgs[curIdx]], maps[mapIndex].segmentEnds[maps[mapIndex].entryArgs[curIdx]] + 1);
          gameData.musicPlayer.setTrack(1, musicTitle);
          musicTrack = musicTitle;
          break;
        // Opcode 31 plays a track without remembering it, so a later save keeps the track
        // remembered earlier.
        case 31:
          String musicTitle2 = maps[mapIndex].text.substring(maps[mapIndex].segmentStarts[maps[mapIndex].entryArgs[curIdx]], maps[mapIndex].segmentEnds[maps[mapIndex].entryArgs[curIdx]] + 1);
          gameData.musicPlayer.setTrack(1, musicTitle2);
          break;
        // Opcode 26 adds entryArgs times entryTextIndex to stats[4], capped at stats[3]. With cap
        // 80, value 50 and amount 40, the sum 90 is capped to 80. If the amount alone exceeds the
        // cap, the value goes straight to the cap.
        case 26:
          if (player.stats[3] < maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx]) {
            player.stats[4] = player.stats[3];
          } else {
            if (player.stats[4] + maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx] > player.stats[3]) {
              player.stats[4] = player.stats[3];
            } else {
              player.stats[4] = player.stats[4] + maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx];
            }
          }
          break;
        // Opcode 25: the same capped restore for stats[2], with stats[1] as the cap.
        case 25:
          if (player.stats[1] < maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx]) {
            player.stats[2] = player.stats[1];
          } else {
            if (player.stats[2] + maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx] > player.stats[1]) {
              player.stats[2] = player.stats[1];
            } else {
              player.stats[2] = player.stats[2] + maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx];
            }
          }
          break;
        // Opcode 24 adds entryArgs times entryTextIndex gold; 5 times 20 gives 100.
        case 24:
          player.gold = player.gold + maps[mapIndex].entryArgs[curIdx] * maps[mapIndex].entryTextIndex[curIdx];
          break;
        // Opcode 32 subtracts entryArgs gold without clamping.
        case 32:
          player.gold = player.gold - maps[mapIndex].entryArgs[curIdx];
          break;
        // Opcode 21 sets initPhase.
        case 21:
          initPhase = maps[mapIndex].entryArgs[curIdx];
          break;
        // Opcode 22 adds a story item with id entryArgs, named by text segment entryTextIndex.
        case 22:
          String itemName = maps[mapIndex].text.substring(maps[mapIndex].segmentStarts[maps[mapIndex].entryTextIndex[curIdx]], maps[mapIndex].segmentEnds[maps[mapIndex].entryTextIndex[curIdx]] + 1);
          gameData.addStoryItem(itemName, maps[mapIndex].entryArgs[curIdx]);
          break;
        // Opcode 33 opens the rest dialog. The price is entryArgs, and both restore amounts are
        // scaled by entryAux: entryTextIndex 5 with entryAux 10 restores 50 to stats[2].
        case 33:
          restDialog.open();
          restDialog.reset();
          restDialog.price = maps[mapIndex].entryArgs[curIdx];
          restDialog.hpRestored = maps[mapIndex].entryTextIndex[curIdx] * maps[mapIndex].entryAux[curIdx];
          restDialog.mpRestored = maps[mapIndex].entryFlags[curIdx] * maps[mapIndex].entryAux[curIdx];
          break;
        // Opcode 20 switches the hero's skill set.
        case 20:
          player.setSkillSet(maps[mapIndex].entryArgs[curIdx]);
          break;
        // Opcode 16 shows the save prompt, which onKey serves before anything else.
        case 16:
          savePrompt.show();
          savePrompt.reset();
          break;
        // Opcode 29: entryArgs 0 disables the star-key menu, 1 enables it, and other values change
        // nothing.
        case 29:
          if (maps[mapIndex].entryArgs[curIdx] == 0) {
            menuEnabled = false;
            break;
          }
          if (maps[mapIndex].entryArgs[curIdx] == 1) {
            menuEnabled = true;
          }
          break;
        // Opcode 14 opens the shop on category entryArgs.
        case 14:
          shop.showCategory(maps[mapIndex].entryArgs[curIdx]);
          break;
        // Opcode 3 moves to scene entryArgs of this chapter, at (entryTextIndex, entryFlags),
        // facing entryAux.
        case 3:
          unloadScene();
          System.gc();
          // The operands belong to the old scene, so its index is kept before currentMapIndex
          // changes. The loop also keeps reading steps from mapIndex, the scene that owns this
          // script.
          byte previousMap = currentMapIndex;
          currentMapIndex = maps[previousMap].entryArgs[curIdx];
          playerX = maps[previousMap].entryTextIndex[curIdx];
          playerY = maps[previousMap].entryFlags[curIdx];
          drawnX = playerX;
          drawnY = playerY;
          facing = maps[previousMap].entryAux[curIdx];
          // Frames are reloaded for the new scene before its camera is placed.
          refreshMapCache(currentMapIndex);
          maps[currentMapIndex].offsetX = playerX;
          maps[currentMapIndex].offsetY = playerY;
          resetInput();
          // Only a real change of scene restarts the timers and starts a fade; a move within the
          // same scene does neither.
          if (previousMap != currentMapIndex) {
            resetTimers();
            fadePending = true;
            gameData.fadeToBlack = true;
          }
          // Cleared so that kind 1 conditions of the new scene do not fire on this arrival.
          justEntered = false;
          try {
            Thread.sleep(500L);
          } catch (InterruptedException ex) {}
          break;
        default:
          break;
      }
      // Steps that do not wait fall through to the next one.
      ++scriptStep;
    }
    // A trigger of type 0 is one-shot: once its script completes it becomes -1, which
    // checkTriggers skips.
    if (maps[mapIndex].actionTypes[currentScene] == 0) {
      maps[mapIndex].actionTypes[currentScene] = -1;
    }
    // Reached only when every step has run.
    currentScene = -1;
    return true;
  }

  /**
   * Writes the map state to the second store, which recoverGame reads. It writes a 167-byte record
   * with position, filler and switches, then the quest text, then, for a saveIndex below 100, the
   * tile, object and trigger arrays of every scene. The old store is deleted first, so the records
   * get ids 1, 2 and 3 in that order. Returns false on any store or stream failure.
   */
  private boolean saveGame(byte saveIndex) {
    // Deleting a missing store throws, which is ignored.
    try {
      RecordStore.deleteRecordStore("xzcSave");
    } catch (RecordStoreException exception) {}
    try {
      RecordStore recordStore = RecordStore.openRecordStore("xzcSave", true);
      // 167 bytes: 103 header bytes plus one byte for each of the 64 switches.
      byte[] saveData = new byte[167];
      // Byte 0 is the save index; recoverGame restores the full state only when it is below 100.
      saveData[0] = saveIndex;
      saveData[1] = currentMapIndex;
      saveData[2] = playerX;
      saveData[3] = playerY;
      saveData[4] = initPhase;
      // Byte 5 holds the quest text's encoded length cast to a byte; recoverGame reads only bytes
      // 0 to 3 and 103 onward.
      saveData[5] = (byte)questText.getBytes().length;
      saveData[6] = 0;
      saveData[7] = 0;
      // The character bound is 20, so bytes 8 to 47 hold twenty pairs of 1 and 22.
      for (char i = Character.MIN_VALUE; i < '\024'; i = (char)(i + 1)) {
        saveData[8 + (i << 1)] = 1;
        saveData[8 + (i << 1) + 1] = 22;
      }
      // Bytes 48 to 102 are filled with 22 by these four writes and the three loops below, which
      // overlap at byte 51.
      saveData[48] = 22;
      saveData[49] = 22;
      saveData[50] = 22;
      saveData[51] = 22;
      // The bound is the space character, 32, covering bytes 51 to 82.
      for (char j = Character.MIN_VALUE; j < ' '; j = (char)(j + 1))
        saveData[j + 51] = 22;
      // Bound 6 covers bytes 83 to 88.
      for (char k = Character.MIN_VALUE; k < '\006'; k = (char)(k + 1))
        saveData[k + 83] = 22;
      // Bound 14 covers bytes 89 to 102.
      for (char m = Character.MIN_VALUE; m < '\016'; m = (char)(m + 1))
        saveData[m + 89] = 22;
      // Bound 64: switch n goes to byte 103 + n, as 1 when on and 0 when off.
      for (char n = Character.MIN_VALUE; n < '@'; n = (char)(n + 1))
        saveData[n + 103] = (byte)((switches[n] != false) ? 1 : 0);
      recordStore.addRecord(saveData, 0, saveData.length);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      // Record 2 is the quest text in writeUTF form, read back with readUTF.
      dataOutputStream.writeUTF(questText);
      byte[] messageBytes = byteArrayOutputStream.toByteArray();
      recordStore.addRecord(messageBytes, 0, messageBytes.length);
      // Record 3 is written only for indices below 100, the same test recoverGame applies.
      if (saveIndex < 100) {
        // Empties the byte array so record 3 holds only scene data; the data stream keeps writing
        // into the same array.
        byteArrayOutputStream.reset();
        // This loop variable hides the static currentMapIndex; it walks every scene, not only the
        // current one.
        for (int currentMapIndex = 0; currentMapIndex < sceneCount; currentMapIndex++) {
          for (byte b = 0; b < maps[currentMapIndex].mapWidth; b = (byte)(b + 1)) {
            for (byte b1 = 0; b1 < maps[currentMapIndex].mapHeight; b1 = (byte)(b1 + 1))
              dataOutputStream.writeByte(maps[currentMapIndex].tiles[b][b1]);
          }
          // Array lengths are not written, so recoverGame relies on loadMap having produced the
          // same sizes for that chapter.
          dataOutputStream.write(maps[currentMapIndex].objectTypes);
          dataOutputStream.write(maps[currentMapIndex].objectState);
          dataOutputStream.write(maps[currentMapIndex].actionTypes);
        }
        byte[] levelBytes = byteArrayOutputStream.toByteArray();
        recordStore.addRecord(levelBytes, 0, levelBytes.length);
      }
      recordStore.closeRecordStore();
      return true;
    } catch (RecordStoreException recordStoreException) {
    } catch (IOException ioException) {}
    // Reached after a store or stream failure.
    return false;
  }

  /**
   * Starts a new game at the given chapter and scene. It resets the hero, shared data, tables and
   * switches, loads the chapter, empties all inventories, runs the triggers that fire on entry and
   * then fills the hero's stats to their maximum. Returns early if loadMap finds no scenes.
   */
  public final void enterMap(int chapterIndex, int mapIndex) throws IOException {
    busy = false;
    resultCode = 0;
    menu.confirmedQuit = false;
    menu.hide();
    inBattle = false;
    // Gold 0 and base stats, as in the constructor.
    player.gold = 0;
    player.resetStats(100);
    gameData.reset();
    buildEncounterTable();
    loadPaths();
    clearSwitches();
    chapter = (byte)chapterIndex;
    currentMapIndex = (byte)mapIndex;
    // When this fails, the state is already cleared but no scene is shown.
    if (!loadMap(chapter, currentMapIndex))
      return;
    refreshMapCache(currentMapIndex);
    inBattle = false;
    gameData.itemCount = 0;
    gameData.equipCount = 0;
    gameData.storyItemCount = 0;
    gameData.clearEquipped();
    // Idle script state and step counter before the first trigger check.
    currentScene = -1;
    scriptStep = -1;
    dialogPage = -1;
    stepCount = -1;
    justEntered = true;
    // Entry triggers run here while justEntered is true, so kind 1 conditions can fire.
    checkTriggers();
    questText = "\u672a\u77e5\u4efb\u52d9";
    // Recomputes the stats, then fills the hero's pools to their maximum.
    player.loadStats(true);
    player.restoreMax();
  }

  // enemyList lists the enemies as "id*level" entries separated by '#'.
  private void startBattle(byte battleId, int enemyCount, String enemyList) {
    // Shows the loading screen and frees the map frames before the battle images are created.
    gameData.gameCanvas.loadingCanvas.show();
    unloadScene();
    // Stored for kind 5 trigger conditions.
    this.battleId = battleId;
    int[] enemyIds = new int[enemyCount];
    int[] enemyLevels = new int[enemyCount];
    int index = 0;
    int endIdx = -1;
    String info = enemyList;
    // Splits the list into enemyCount entries; the last entry takes the rest of the string without
    // looking for '#'. For "3*5#4*6" with count 2, the first pass takes "3*5" and the second
    // "4*6", giving ids {3, 4} and levels {5, 6}.
    for (int cnt = 0; cnt < enemyCount; cnt++) {
      String string = "";
      if (cnt + 1 == enemyCount) {
        string = info;
      } else if ((endIdx = info.indexOf("#")) != -1) {
        string = info.substring(0, endIdx);
        info = info.substring(endIdx + 1, info.length());
      }
      // An entry without '*' is skipped and its slot stays 0; a non-numeric part throws
      // NumberFormatException out of this method.
      if ((endIdx = string.indexOf("*")) != -1) {
        enemyIds[index] = Integer.parseInt(string.substring(0, endIdx));
        enemyLevels[index] = Integer.parseInt(string.substring(endIdx + 1, string.length()));
        index++;
      }
    }
    battleLevel = new LevelData();
    // If the view cannot be opened, no battle starts.
    if (false == battleLevel.open(240, 290))
      return;
    battleLevel.view.setPosition(120, 2760);
    battleLevel.view.setSize(290, 320);
    battleLevel.view.clear();
    // Scripted battles use a limit of 120; random encounters in processKey use 180.
    battleLevel.view.setLimits(120, 290);
    battle = new BattleScene();
    battle.setContext(gameData);
    battle.setGame(this);
    battle.setupHud();
    // The battle gets the current scene's sheet; random encounters pass true as the last argument
    // instead of false.
    battle.startBattle(chapter, currentMapIndex, enemyCount, enemyIds, enemyLevels, maps[currentMapIndex].sprites, this, false);
    // From here on, update watches battleOver and playerDefeated, and drawScene renders the
    // battle.
    inBattle = true;
    gameData.reset();
    gameData.gameCanvas.loadingCanvas.hide();
    // Frame mode 1 lasts for the battle; update switches back to 0 when it ends.
    gameData.gameCanvas.setFrameMode(1);
  }

  /**
   * Reloads only the sheet frames a scene needs. It releases every frame, then loads each tile
   * kind 0 to 6 found in the scene (the low three bits of a tile byte) and each frame whose index
   * equals an object type in use. A tile byte of 0x1A, for example, needs frame 2. Because the
   * sheet is shared, frames used only by other scenes are dropped.
   */
  private static void refreshMapCache(int mapId) {
    StageMap levelData = maps[mapId];
    // One counter per sheet frame; slotIds maps each slot to the same frame index.
    byte[] objectSlots = new byte[maps[currentMapIndex].sprites.getFrameCount()];
    byte[] slotIds = new byte[objectSlots.length];
    byte slot = 0;
    while (slot < objectSlots.length) {
      slotIds[slot] = slot;
      maps[currentMapIndex].sprites.releaseImage(slot);
      slot = (byte)(slot + 1);
    }
    // Requests garbage collection between releasing and loading images.
    System.gc();
    // Eight flags, one per value of the low three bits; the load loop below stops at 6, so kind 7
    // is never loaded.
    boolean[] isFree = new boolean[8];
    for (slot = 0; slot < levelData.mapWidth; slot++) {
      for (byte column = 0; column < levelData.mapHeight; column = (byte)(column + 1))
        isFree[levelData.tiles[slot][column] & 0x7] = true;
    }
    for (slot = 0; slot < 7; slot++) {
      if (isFree[slot])
        maps[currentMapIndex].sprites.loadImage(slot);
    }
    // Counts how many objects use each type; types at or beyond the frame count are ignored.
    for (byte objectSlot = 0; objectSlot < levelData.objectCount; objectSlot++) {
      if (levelData.objectTypes[objectSlot] < objectSlots.length)
        objectSlots[levelData.objectTypes[objectSlot]] = (byte)(objectSlots[levelData.objectTypes[objectSlot]] + 1);
    }
    // Loads each frame used by at least one object.
    for (slot = 0; slot < objectSlots.length; slot++) {
      if (objectSlots[slot] > 0)
        maps[currentMapIndex].sprites.loadImage(slotIds[slot]);
    }
  }


    /**
     * Applies one frame of input to the map. With no key held it settles the pose. Otherwise,
     * outside a battle, it turns or walks the player, rolls random battles and checks triggers;
     * while a script waits on a step, it turns dialog pages and resumes the script. Returns false
     * only when no key is held.
     */
    private boolean processKey(int key) {
        // khong co phim nao dang giu: tro ve tu the dung
        if (heldKey == -1000) {
            // Every walking pose drops to the standing pose of its direction: 1 to 0, 3 to 2, 5 to
            // 4, 7 to 6.
            if (facing == 1) {
                facing = 0;
            } else if (facing == 3) {
                facing = 2;
            } else if (facing == 5) {
                facing = 4;
            } else if (facing == 7) {
                facing = 6;
            }
            return false;
        }
        // During a battle, the FIRE release at the end still runs, but nothing moves.
        if (!inBattle) {
            // chuyen ma phim sang huong di chuyen
            int action;
            if (key != -1000) {
                // Keypad digits and game actions share one mapping: 1 and 4 go left, 6 and 9
                // right, 2 and 3 up, 7 and 8 down, 5 is FIRE, and star becomes -6. Anything else
                // is no action. Both forms are checked because heldKey may hold a raw code or a
                // game action.
                if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
                    action = Canvas.LEFT;
                } else if (key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM9 || key == Canvas.RIGHT) {
                    action = Canvas.RIGHT;
                } else if (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM3 || key == Canvas.UP) {
                    action = Canvas.UP;
                } else if (key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    action = Canvas.DOWN;
                } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    action = Canvas.FIRE;
                } else if (key == Canvas.KEY_STAR) {
                    action = -6;
                } else {
                    action = -1000;
                }
            } else {
                action = -1000;
            }
            // Any input ends the repeat window opened by resetTimers.
            if (repeatTimer != -1) {
                repeatTimer = -1;
            }
            // The first key after a map change turns the fade off.
            if (fadePending) {
                gameData.fadeToBlack = false;
                fadePending = false;
            }
            switch (gameState) {
                case 0:
                    // No script is waiting, so keys walk, inspect or open the menu.
                    if (currentScene < 0) {
                        // Becomes 1 only when the player actually changes tile.
                        int moved = 0;
                        switch (action) {
                            case -7:
                                gameState = 2;
                                break;
                            // Star records the tile in front the same way FIRE does, then opens
                            // the menu below if it is enabled.
                            case -6:
                                targetX = (byte) (playerX + (facing == 0 ? -1 : 0) + (facing == 4 ? 1 : 0));
                                targetY = (byte) (playerY + (facing == 2 ? -1 : 0) + (facing == 6 ? 1 : 0));
                                break;
                            // The first press in a new direction only turns to the walking pose (3
                            // for up) and resets the walk counters. Later frames with the key held
                            // alternate between poses 2 and 3 and try a step each time moveDelay
                            // is 0.
                            case Canvas.UP:
                                if (facing != 3 && facing != 2) {
                                    walkFrame = 0;
                                    facing = 3;
                                    moveDelay = 0;
                                    break;
                                }
                                if (walkFrame == 0) {
                                    walkFrame = 0;
                                    if (facing == 3) {
                                        facing = 2;
                                    } else {
                                        facing = 3;
                                    }
                                } else {
                                    walkFrame++;
                                }
                                if (moveDelay == 0) {
                                    // isPassable decides on the target tile. A blocked step still
                                    // recentres the camera but counts nothing.
                                    if (maps[currentMapIndex].isPassable(playerX, playerY - 1)) {
                                        playerY--;
                                        stepCount++;
                                        moved = 1;
                                    }
                                    maps[currentMapIndex].offsetX = playerX;
                                    maps[currentMapIndex].offsetY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            // Left works like UP, with poses 1 and 0 and x - 1.
                            case Canvas.LEFT:
                                if (facing != 0 && facing != 1) {
                                    walkFrame = 0;
                                    facing = 1;
                                    moveDelay = 0;
                                    break;
                                }
                                if (walkFrame == 0) {
                                    walkFrame = 0;
                                    if (facing == 1) {
                                        facing = 0;
                                    } else {
                                        facing = 1;
                                    }
                                } else {
                                    walkFrame++;
                                }
                                if (moveDelay == 0) {
                                    if (maps[currentMapIndex].isPassable(playerX - 1, playerY)) {
                                        playerX--;
                                        stepCount++;
                                        moved = 1;
                                    }
                                    maps[currentMapIndex].offsetX = playerX;
                                    maps[currentMapIndex].offsetY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            // Right uses poses 5 and 4 and x + 1.
                            case Canvas.RIGHT:
                                if (facing != 5 && facing != 4) {
                                    walkFrame = 0;
                                    facing = 5;
                                    moveDelay = 0;
                                    break;
                                }
                                if (walkFrame == 0) {
                                    walkFrame = 0;
                                    if (facing == 5) {
                                        facing = 4;
                                    } else {
                                        facing = 5;
                                    }
                                } else {
                                    walkFrame++;
                                }
                                if (moveDelay == 0) {
                                    if (maps[currentMapIndex].isPassable(playerX + 1, playerY)) {
                                        playerX++;
                                        stepCount++;
                                        moved = 1;
                                    }
                                    maps[currentMapIndex].offsetX = playerX;
                                    maps[currentMapIndex].offsetY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            // Down uses poses 7 and 6 and y + 1.
                            case Canvas.DOWN:
                                if (facing != 6 && facing != 7) {
                                    walkFrame = 0;
                                    facing = 7;
                                    moveDelay = 0;
                                    break;
                                }
                                if (walkFrame == 0) {
                                    walkFrame = 0;
                                    if (facing == 7) {
                                        facing = 6;
                                    } else {
                                        facing = 7;
                                    }
                                } else {
                                    walkFrame++;
                                }
                                if (moveDelay == 0) {
                                    if (maps[currentMapIndex].isPassable(playerX, playerY + 1)) {
                                        playerY++;
                                        stepCount++;
                                        moved = 1;
                                    }
                                    maps[currentMapIndex].offsetX = playerX;
                                    maps[currentMapIndex].offsetY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            // FIRE records the tile in front. Only the standing poses 0, 2, 4 and
                            // 6 shift it, so in a walking pose the target is the player's own
                            // tile.
                            case Canvas.FIRE:
                                targetX = (byte) (playerX + (facing == 0 ? -1 : 0) + (facing == 4 ? 1 : 0));
                                targetY = (byte) (playerY + (facing == 2 ? -1 : 0) + (facing == 6 ? 1 : 0));
                                break;
                            default:
                                break;
                        }
                        // The star action ends the frame once the menu is opened; no encounter or
                        // trigger check runs.
                        if (action == -6) {
                            if (menuEnabled) {
                                menu.open();
                            }
                            break;
                        }
                        // While stepCount is below 30 a move just counts. At 30 or more, stepCount
                        // is set to a random value r, and a battle starts when a second random
                        // value is at most r and this scene has encounter entries.
                        if (moved == 1) {
                            if (stepCount < 30) {
                                stepCount++;
                            } else {
                                // gap quai ngau nhien
                                stepCount = RandomRanges.nextByteInRange(gameData.random, 0, 5);
                                if (RandomRanges.nextByteInRange(gameData.random, 0, 5) <= stepCount
                                        && encounterTable.getValue(chapter, currentMapIndex) > 0) {
                                    byte enemyCount;
                                    // 1 to 3 enemies, each chosen from this scene's list by a
                                    // random index below its count.
                                    int[] enemyIds = new int[enemyCount = RandomRanges.nextByteInRange(gameData.random, 1, 3)];
                                    int[] enemyLevels = new int[enemyCount];
                                    for (int n = 0; n < enemyCount; n++) {
                                        byte pick = RandomRanges.nextByteInRange(gameData.random, 0,
                                                encounterTable.getValue(chapter, currentMapIndex) - 1);
                                        enemyIds[n] = encounterTable.getLeftRef(chapter, currentMapIndex, pick);
                                        enemyLevels[n] = encounterTable.getRightRef(chapter, currentMapIndex, pick);
                                    }
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        // The same battle setup as startBattle, with view limit
                                        // 180 and true as the last argument.
                                        gameData.gameCanvas.loadingCanvas.show();
                                        unloadScene();
                                        battleLevel = new LevelData();
                                        // If the view cannot be opened, this break leaves the
                                        // state switch with no battle and no trigger check.
                                        if (false == battleLevel.open(240, 290)) {
                                            break;
                                        }
                                        battleLevel.view.setPosition(120, 2760);
                                        battleLevel.view.setSize(290, 320);
                                        battleLevel.view.clear();
                                        battleLevel.view.setLimits(180, 290);
                                        battle = new BattleScene();
                                        battle.setContext(gameData);
                                        battle.setGame(this);
                                        battle.setupHud();
                                        battle.startBattle(chapter, currentMapIndex, enemyCount, enemyIds, enemyLevels,
                                                maps[currentMapIndex].sprites, this, true);
                                        inBattle = true;
                                        gameData.reset();
                                        gameData.gameCanvas.loadingCanvas.hide();
                                        gameData.gameCanvas.setFrameMode(1);
                                        // This break leaves the whole state switch, so stepCount
                                        // keeps the rolled value and no trigger is checked on this
                                        // frame.
                                        break;
                                    } catch (IOException e) {
                                        break;
                                    }
                                }
                                // No battle started, so the counter restarts at 0.
                                stepCount = 0;
                            }
                        }
                        // The first check after entering a map may fire kind 1 conditions; the
                        // flag is cleared right after it.
                        if (justEntered) {
                            checkTriggers();
                            justEntered = false;
                            break;
                        }
                        // Triggers are checked on every frame with a key held, whether or not the
                        // player moved.
                        checkTriggers();
                        break;
                    }
                    // A script is waiting, and the opcode of its current step decides how the key
                    // is used.
                    switch (maps[currentMapIndex].entryTypes[maps[currentMapIndex].actionSteps[currentScene][scriptStep]]) {
                        case 6:
                            {
                                // Only FIRE, star or DOWN advance a waiting step; other keys are
                                // ignored.
                                if (action != Canvas.FIRE && action != -6 && action != Canvas.DOWN) {
                                    break;
                                }
                                // The dialog text is the map text segment named by entryTextIndex.
                                byte textId = maps[currentMapIndex].entryTextIndex[maps[currentMapIndex].actionSteps[currentScene][scriptStep]];
                                String text = maps[currentMapIndex].text.substring(
                                        maps[currentMapIndex].segmentStarts[textId], maps[currentMapIndex].segmentEnds[textId] + 1);
                                // entryArgs 1 or 2 adds the same speaker prefix, which counts
                                // toward the pages.
                                if (maps[currentMapIndex].entryArgs[maps[currentMapIndex].actionSteps[currentScene][scriptStep]] == 1) {
                                    text = new StringBuffer().append("\u8d99\u96f2: ").append(text).toString();
                                }
                                if (maps[currentMapIndex].entryArgs[maps[currentMapIndex].actionSteps[currentScene][scriptStep]] == 2) {
                                    text = new StringBuffer().append("\u8d99\u96f2: ").append(text).toString();
                                }
                                // so trang con lai cua doan hoi thoai
                                byte lastPage = (byte) ((text.length() - 1) / (lineChars << 1));
                                // A page holds lineChars * 2 characters. With lineChars 14, a
                                // 60-character text has (59 / 28) = 2 as its last page, so two
                                // presses turn pages and the third resumes the script.
                                if (dialogPage < lastPage) {
                                    dialogPage++;
                                    break;
                                }
                                // paused true makes runScript step past this dialog and continue.
                                runScript(currentMapIndex, true);
                                break;
                            }
                        // Opcodes 7 and 8 resume on the first accepted key.
                        case 7:
                            {
                                if (action != Canvas.FIRE && action != -6 && action != Canvas.DOWN) {
                                    break;
                                }
                                runScript(currentMapIndex, true);
                                break;
                            }
                        case 8:
                            {
                                if (action != Canvas.FIRE && action != -6 && action != Canvas.DOWN) {
                                    break;
                                }
                                runScript(currentMapIndex, true);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // FIRE acts once per press: the held key is dropped after it is handled.
        if (key == Canvas.FIRE) {
            heldKey = -1000;
            keysReleased = true;
        }
        return true;
    }

    /**
     * Draws a black panel from (x1, y1) to (x2, y2), with two one-pixel frames in two colours
     * inside its edge: the outer frame starts at x1 + 1 and the inner frame one pixel further in.
     */
    static void drawPanel(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final boolean filled) {
        graphics.setColor(0);
        // Fills rows y1 to y2 - 1; the outer frame's bottom line then falls on row y2.
        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1);
        // width is x2 - x1 - 1, so the outer frame's right line sits at x1 + 1 + width = x2.
        final int width = x2 - (x1 + 1);
        final int height = y2 - y1;
        graphics.setColor(-1428118227);
        graphics.fillRect(x1 + 1, y1, width, 1);
        graphics.fillRect(x1 + 1, y1, 1, height);
        graphics.fillRect(x1 + 1, y1 + height, width, 1);
        graphics.fillRect(x1 + 1 + width, y1, 1, height);
        graphics.setColor(-1434431215);
        graphics.fillRect(x1 + 2, y1 + 1, width - 1, 1);
        graphics.fillRect(x1 + 2, y1 + 1, 1, height - 1);
        graphics.fillRect(x1 + 2, y1 + height - 1, width - 1, 1);
        graphics.fillRect(x1 + 1 + width - 1, y1 + 1, 1, height - 1);
    }

    /**
     * Draws outlined text anchored top-left, in the canvas's shared font.
     */
    static void drawText(final Graphics graphics, final String text, final int x, final int y, final int textColor, final int outlineColor) {
        GameData.drawOutlinedTextWithFont(graphics, text, x, y, Graphics.TOP | Graphics.LEFT, textColor, outlineColor, gameData.gameCanvas.font);
    }

    /**
     * Draws a one-line message centred on the 240 by 290 area, in a panel that extends 12 pixels
     * past the text on each side. For a text 100 pixels wide, the panel runs from x 58 to 182.
     */
    static void drawDialog(final Graphics graphics, final String text) {
        final int textWidth = GameData.measureText(gameData.gameCanvas.font, text);
        // Vertically, the panel spans the font height plus 10, centred: for height 16 it runs from
        // y 132 to 158.
        drawPanel(graphics, (240 - textWidth >> 1) - 12, 290 - dialogHeight - 10 >> 1,
                (textWidth + 240 >> 1) + 12, 290 + dialogHeight + 10 >> 1, true);
        graphics.setColor(2829099);
        // The text starts half its width left of the centre x 120, at y (290 - height) / 2, which
        // is 137 for height 16.
        drawText(graphics, text, 120 - (textWidth >> 1), 290 - dialogHeight >> 1, -1426063361, 9257772);
    }

    /**
     * Raw key handler. After the cheat-sequence check, a key goes to the first visible overlay in
     * the order save prompt, rest dialog, menu. Otherwise it goes to the battle and then to the
     * shop, and if no shop is open it becomes the held key for processKey. Keys are ignored while
     * update is inside processKey.
     */
    public final void onKey(int code) {
        // busy is set by update around its processKey call.
        if (busy) {
            return;
        }
        // cheat trong emulator
        if (code == '#' || code == '0') {
            // The sequence 0 # 0 # moves through states 1 to 4; pressing the other of these two
            // keys keeps the state. From state 4, two more presses reach 6. If the second of them
            // is '#' the hero gets 100 gold and 100 on stats[11]; if it is '0', a fixed set of
            // items and equipment is added. Either way the state returns to 0, so 0 # 0 # # #
            // gives the gold.
            if (cheatState == 0) {
                if (code == '0') {
                    cheatState = 1;
                }
            } else if (cheatState == 1) {
                if (code == '#') {
                    cheatState = 2;
                }
            } else if (cheatState == 2) {
                if (code == '0') {
                    cheatState = 3;
                }
            } else if (cheatState == 3) {
                if (code == '#') {
                    cheatState++;
                }
            } else if (code == '#' && (cheatState == 3 || cheatState == 4 || cheatState == 5 || cheatState == 6)) {
                cheatState++;
                if (cheatState == 6) {
                    player.gold += 100;
                    player.stats[11] += 100;
                    player.loadStats(true);
                    player.restoreMax();
                    cheatState = 0;
                }
            } else if (code == '0' && (cheatState == 3 || cheatState == 4 || cheatState == 5 || cheatState == 6)) {
                cheatState++;
                if (cheatState == 6) {
                    gameData.addItem(1, 50, "\u6b62\u8840\u8349", "\u751f\u547d\u529b\u56de\u5fa950\u9ede");
                    gameData.addItem(1, 50, "\u6b62\u8840\u8349", "\u751f\u547d\u529b\u56de\u5fa950\u9ede");
                    gameData.addItem(1, 100, "\u91d1\u5275\u85e5", "\u751f\u547d\u529b\u56de\u5fa9100\u9ede");
                    gameData.addItem(1, 150, "\u8b77\u5fc3\u4e39", "\u751f\u547d\u529b\u56de\u5fa9150\u9ede");
                    gameData.addItem(1, 150, "\u8b77\u5fc3\u4e39", "\u751f\u547d\u529b\u56de\u5fa9150\u9ede");
                    gameData.addItem(1, 250, "\u5343\u5e74\u9748\u829d", "\u751f\u547d\u529b\u56de\u5fa9250\u9ede");
                    gameData.addItem(1, 400, "\u6f58\u6843", "\u751f\u547d\u529b\u56de\u5fa9400\u9ede");

                    gameData.addItem(2, 30, "\u9084\u795e\u4e39", "\u80fd\u91cf\u56de\u5fa930\u9ede");
                    gameData.addItem(2, 30, "\u9084\u795e\u4e39", "\u80fd\u91cf\u56de\u5fa930\u9ede");
                    gameData.addItem(2, 30, "\u9f8d\u6d8e\u8349", "\u80fd\u91cf\u56de\u5fa930\u9ede");
                    gameData.addItem(2, 50, "\u8518\u5fc3\u4e39", "\u80fd\u91cf\u56de\u5fa950\u9ede");
                    gameData.addItem(2, 50, "\u8518\u5fc3\u4e39", "\u80fd\u91cf\u56de\u5fa950\u9ede");

                    gameData.addEquipment(3, 1, "\u767d\u9280\u9f8d\u69cd", "\u653b\u64ca\u529b+1\u9ede");
                    gameData.addEquipment(3, 4, "\u70c8\u7130\u9577\u77db", "\u653b\u64ca\u529b+4\u9ede");

                    gameData.addEquipment(4, 2, "\u8f15\u9396\u7532", "\u9632\u79a6\u529b+2\u9ede");
                    gameData.addEquipment(4, 15, "\u5929\u7f61\u6b66\u93a7", "\u9632\u79a6\u529b+15\u9ede");
                    gameData.addEquipment(4, 4, "\u8b77\u5fc3\u93e1", "\u9632\u79a6\u529b+4\u9ede");

                    gameData.addEquipment(5, 1, "\u9285\u6212", "\u529b\u91cf+1\u9ede");
                    gameData.addEquipment(5, 3, "\u91d1\u6212", "\u529b\u91cf+3\u9ede");

                    gameData.addEquipment(6, 5, "\u7389\u9f8d\u7d0b\u74a7", "\u9ad4\u529b+5\u9ede");
                    gameData.addEquipment(7, 5, "\u9285\u96c0", "\u5168\u80fd\u529b+5\u9ede");

                    gameData.addEquipment(3, 22, "\u7834\u9b54\u795e\u69cd", "\u529b\u91cf\u52a022");
                    cheatState = 0;
                }
            } else {
                cheatState = 0;
            }
        }

        // While visible, the save prompt takes every key.
        if (this.savePrompt.isVisible()) {
            this.savePrompt.keyPressed(code);
            // Acts once the prompt is answered: yes writes both stores, and any answer hides the
            // prompt.
            if (savePrompt.isConfirmed()) {
                if (this.savePrompt.isYesSelected()) {
                    // Tao record chua du lieu
                    try {
                        // Deleting the old store first makes the new records get ids 1 to 6, the
                        // ids loadSave reads.
                        RecordStore.deleteRecordStore("Save_SunWuKong");
                    } catch (RecordStoreException e) {
                        // Ignore khong co record
                    }
                    // Becomes true only if all six records were written.
                    boolean saved = false;
                    try {
                        RecordStore rs = RecordStore.openRecordStore("Save_SunWuKong", true);
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bas);
                        // record 1: position and hero state
                        dos.writeInt(chapter);
                        dos.writeInt(currentMapIndex);
                        dos.writeInt(playerX);
                        dos.writeInt(playerY);
                        dos.writeInt(initPhase);
                        dos.writeInt(player.gold);
                        dos.writeInt(player.skillSet);
                        // Record 1 is seven ints, matching the read order in loadSave.
                        byte[] record1 = bas.toByteArray();
                        rs.addRecord(record1, 0, record1.length);
                        // Emptying the array lets dos write record 2 from the start of it.
                        bas.reset();
                        // record 2: stats
                        for (int i = 0; i < player.stats.length; i++) {
                            // One int per stat.
                            dos.writeInt(player.stats[i]);
                        }
                        byte[] record2 = bas.toByteArray();
                        rs.addRecord(record2, 0, record2.length);
                        bas.reset();
                        bas.reset();
                        // record 3: items
                        ByteArrayOutputStream gameDataStream = new ByteArrayOutputStream();
                        // Records 3 to 6 use a second array and stream, emptied after each record.
                        DataOutputStream gameDataOs = new DataOutputStream(gameDataStream);
                        gameDataOs.writeInt(gameData.itemCount);
                        for (int i = 0; i < gameData.itemCount; i++) {
                            gameDataOs.writeUTF(gameData.itemNames[i][0]);
                            gameDataOs.writeUTF(gameData.itemNames[i][1]);
                            gameDataOs.writeInt(gameData.itemData[i][0]);
                            gameDataOs.writeInt(gameData.itemData[i][1]);
                            gameDataOs.writeInt(gameData.itemData[i][2]);
                        }
                        // Flushes before taking the bytes, so nothing stays buffered in the data
                        // stream.
                        gameDataOs.flush();
                        byte[] record3 = gameDataStream.toByteArray();
                        rs.addRecord(record3, 0, record3.length);
                        bas.reset();
                        gameDataStream.reset(); // Reuse stream for the next object
                        // record 4: equipment
                        gameDataOs.writeInt(gameData.equipCount);
                        for (int i = 0; i < gameData.equipCount; i++) {
                            gameDataOs.writeUTF(gameData.equipNames[i][0]);
                            gameDataOs.writeUTF(gameData.equipNames[i][1]);
                            gameDataOs.writeInt(gameData.equipData[i][0]);
                            gameDataOs.writeInt(gameData.equipData[i][1]);
                            gameDataOs.writeInt(gameData.equipData[i][2]);
                            gameDataOs.writeInt(gameData.equipData[i][3]);
                        }
                        gameDataOs.flush();
                        byte[] record4 = gameDataStream.toByteArray();
                        rs.addRecord(record4, 0, record4.length);
                        bas.reset();
                        gameDataStream.reset(); // Reuse stream for the next object
                        // record 5: story items
                        gameDataOs.writeInt(gameData.storyItemCount);
                        for (int i = 0; i < gameData.storyItemCount; i++) {
                            gameDataOs.writeUTF(gameData.storyItemNames[i]);
                            gameDataOs.writeInt(gameData.storyItemIds[i]);
                            gameDataOs.writeInt(gameData.storyItemCounts[i]);
                        }
                        gameDataOs.flush();
                        byte[] record5 = gameDataStream.toByteArray();
                        rs.addRecord(record5, 0, record5.length);
                        bas.reset();
                        gameDataStream.reset(); // Reuse stream for the next object
                        // record 6: music track and equipped names
                        gameDataOs.writeUTF(this.musicTrack == null ? "CONTINUE" : this.musicTrack); // no track set yet: keep what plays
                        // Three equipped names; loadSave equips each again by matching it against
                        // the equipment names.
                        gameDataOs.writeUTF(gameData.equippedNames[0]);
                        gameDataOs.writeUTF(gameData.equippedNames[1]);
                        gameDataOs.writeUTF(gameData.equippedNames[2]);
                        gameDataOs.flush();
                        byte[] record6 = gameDataStream.toByteArray();
                        rs.addRecord(record6, 0, record6.length);
                        bas.reset();
                        gameDataStream.reset();

                        // Đóng các stream và RecordStore
                        bas.reset();
                        // The store is closed before the streams.
                        rs.closeRecordStore();
                        dos.close();
                        bas.close();
                        saved = true;
                    } catch (RecordStoreException e) {
                    } catch (IOException e) {
                    }
                    // Then writes the map state, with the chapter as save index; the success
                    // notice appears only if both saves worked.
                    if (this.saveGame(chapter) && saved) {
                        this.successTimer = 0;
                    }
                }
                // The prompt closes whether the answer was yes or no.
                this.savePrompt.hide();
            }

            return;
        }

        // Rest dialog: on a confirmed yes, gold drops by the price (floored at 0), and the two
        // stat pools gain their restore amounts, each capped by its maximum.
        if (this.restDialog.isVisible()) {
            this.restDialog.keyPressed(code);
            if (this.restDialog.confirmed) {
                // Cleared so the purchase is applied only once.
                this.restDialog.confirmed = false;
                if (this.restDialog.isYesSelected()) {
                    // With price 30 and 20 gold, the hero is left with 0 gold and still gets the
                    // full restore.
                    this.player.gold -= this.restDialog.price;
                    if (this.player.gold < 0) {
                        this.player.gold = 0;
                    }

                    this.player.stats[2] += this.restDialog.hpRestored;
                    if (this.player.stats[1] < this.player.stats[2]) {
                        this.player.stats[2] = this.player.stats[1];
                    }

                    this.player.stats[4] += this.restDialog.mpRestored;
                    if (this.player.stats[3] < this.player.stats[4]) {
                        this.player.stats[4] = this.player.stats[3];
                    }
                }
            }

            return;
        }

        // Menu: handles the key, closes when it reports modal, and turns a quit request into the
        // save prompt.
        if (this.menu.isActive()) {
            this.menu.handleKey(code);
            if (this.menu.isModal()) {
                this.menu.hide();
                return;
            }

            // Cleared once the prompt is shown, so the same request does not reopen it.
            if (this.menu.quitRequested) {
                this.savePrompt.show();
                this.savePrompt.reset();
                this.menu.quitRequested = false;
            }

            return;
        }

        // During a battle the key goes to the battle, and the code below still runs.
        if (this.inBattle) {
            this.battle.handleKey(code);
        }
        // An open shop takes the key, and the key is not held.
        if (this.shop.isVisible()) {
            this.shop.handleKey(code);
            return;
        }
        // Remaining keys become the held key that update passes to processKey; '5' is stored as
        // FIRE, so it inspects once and is then dropped.
        keysReleased = false;
        this.heldKey = code;
        keysDown++;

        if (code == '5') {
            this.heldKey = Canvas.FIRE;
        }
    }

    // Xử lý khi nhả phím
    public final void onKeyReleased(int keyCode) {
        // Giảm độ sâu xử lý - cơ chế debounce
        keysDown--;

        // Nếu không phải là lần nhấn nhả cuối cùng, kiểm tra timer
        if (keysDown != 0) {
            // Nếu không phải nhả lần đầu và timer không khớp với phím nhả, bỏ qua
            if (!keysReleased && this.heldKey != keyCode) {
                // Another key is still down and this release is not the held key, so the held key
                // stays.
                keysReleased = false;
                return;
            }
        }

        // Đặt timer về trạng thái không hoạt động
        this.heldKey = -1000;
        // Reset cờ debounce
        keysReleased = true;
    }

    /** 绘制游戏画面 */
    public final void drawScene(Graphics g) {
        // A battle draws the whole screen itself; no map or overlay is drawn.
        if (this.inBattle)
        {
            battle.render(g);
            return;
        }
        // The scene draws itself from the running scene, step and dialog page, so the map also
        // shows a waiting dialog step.
        maps[currentMapIndex].drawCell(currentScene, this.scriptStep, this.dialogPage, g, facing, playerX, playerY);
        if(gameData.stripeMode == 1) // 条纹遮罩逐步变窄
        {
            // Mode 1 narrows the black stripes one step every five frames and switches off once
            // the width reaches 0. Its 37 bands, 8 pixels apart, cover the 290-pixel height. Each
            // band draws width * 2 lines, so width 4 fills all 8 lines of a band, width 5 overlaps
            // the next band, and width 1 leaves 2 of 8.
            if(gameData.stripeWidth == 0)
                gameData.stripeMode = -1;
            // stripeTimer counts from 0 to 4, so the width changes every fifth frame.
            if(gameData.stripeTimer == 4)
            {
                gameData.stripeTimer = 0;
                --gameData.stripeWidth;
            }
            else
                gameData.stripeTimer++;
            g.setColor(0);
            for(int i = 0; i < 37; i++)
            {
                for(int j = 0; j <= gameData.stripeWidth * 2 - 1; j++)
                    g.drawLine(0, i * 8 + j, 290, i * 8 + j);
            }
        } else if(gameData.stripeMode == 2) // 条纹遮罩逐步变宽
        {
            // Mode 2 is the reverse: the stripes widen until the width reaches 5.
            if(gameData.stripeWidth == 5)
                gameData.stripeMode = -1;
            if(gameData.stripeTimer == 4)
            {
                gameData.stripeTimer = 0;
                ++gameData.stripeWidth;
            }
            else
                gameData.stripeTimer++;
            g.setColor(0);
            for(int k = 0; k < 37; k++)
            {
                for(int l = 0; l <= gameData.stripeWidth * 2 - 1; l++)
                    g.drawLine(0, k * 8 + l, 290, k * 8 + l);
            }
        }
        // Overlays are drawn after the map in this order, so the menu ends up on top.
        this.shop.paint(g);
        this.savePrompt.paint(g);
        this.restDialog.paint(g);
        // The menu receives the quest text to display.
        this.menu.paint(g, this.questText);

        // ---- 成功提示 ----
        if (this.successTimer >= 0) {
            // Success notice, drawn for 10 frames after a save.
            String text = "\u6210\u529f";
            // Centred like drawDialog's panel, but the 12 pixels are added inside the halving,
            // which leaves 6 pixels on each side of the text.
            drawPanel(g, 240 - gameData.gameCanvas.font.stringWidth(text) - 12 >> 1, 290 - gameData.gameCanvas.font.getHeight() - 10 >> 1, 240 + gameData.gameCanvas.font.stringWidth(text) + 12 >> 1, 290 + dialogHeight + 10 >> 1, true);
            g.setColor(2829099);
            GameData.drawOutlinedText(g, text, 120, 290 - dialogHeight >> 1, Graphics.TOP | Graphics.HCENTER, -1426063361, 9257772);
            // Counts drawn frames; at 10 it switches back to -1.
            if (++this.successTimer >= 10) this.successTimer = -1;
        }
        return;
    }

    /** 清除按键状态 */
    private void resetInput() {
        // Drops any held key and marks all keys as released.
        this.heldKey = -1000;
        this.keysReleased = true;
    }

    /** 刷新，清图 */
    public final void stopGame() {
        // Releases the chapter's sheet images; does nothing before a map is loaded.
        if (maps == null)
            return;
        GameCanvas.unloadScene();
        // releaseAll after unloadScene; both act on the one shared sheet.
        maps[currentMapIndex].sprites.releaseAll();
        return;
    }

    /** 更新游戏逻辑 (每帧调用) */
    public final void update() {
        // One frame of play logic: passes the held key to processKey, reports a confirmed quit,
        // and tears down a finished battle. Skipped while another call is inside processKey.
        if (this.busy)
            return;

        // Closes the repeat window 100 ms after resetTimers.
        if (this.repeatTimer != -1) {
            if (nowMillis() - this.startTime > 100L) {
                this.repeatTimer = -1;
            }
        }
        // busy also makes onKey ignore keys while processKey runs.
        this.busy = true;
        this.processKey(this.heldKey);
        this.busy = false;
        // A quit confirmed in the menu ends the game with result 2.
        if (this.menu.confirmedQuit)
            this.resultCode = 2;
        
        if (inBattle)
        {
            // Victory: frees the battle, waits, reloads the scene frames released when the battle
            // began, and returns to frame mode 0.
            if (this.battle.battleOver)
            {
                this.inBattle = false;
                this.battle.releaseImages();
                this.battle = null;
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) { } // 延迟
                // The battle setup released the sheet frames, so the scene needs them back.
                GameCanvas.refreshMapCache(currentMapIndex);
                System.gc();
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) { } // 延迟
                gameData.gameCanvas.setFrameMode(0);

                battleId = -1;
                // Runs the release handler once, which drops the held key when no other key is
                // still counted as down.
                gameData.gameCanvas.keyReleas_m(0);
                return;
            }
            // Defeat: frees the battle and restarts at chapter 0 on the UI map loaded by
            // loadMap(-1, 0), with fresh script state and a new back buffer.
            if (this.battle.playerDefeated)
            {
                gameData.gameCanvas.loadingCanvas.show();
                this.battle.releaseImages();
                this.battle = null;

                System.gc();
                try { Thread.sleep(2000L); } catch (InterruptedException ignored) { }
                GameCanvas.backBuffer = Image.createImage(240, 290);
                this.fadePending = true;
                gameData.fadeToBlack = true;
                GameCanvas.chapter = 0;
                currentMapIndex = 0;
                // Map -1 with scene 0 reads the UI resources; a failure here is ignored.
                try { this.loadMap(-1, 0); } catch (IOException e) { }

                GameCanvas.refreshMapCache(currentMapIndex);
                this.currentScene = -1;
                this.scriptStep = -1;
                this.dialogPage = -1;
                GameCanvas.stepCount = -1;
                GameCanvas.justEntered = true;
                this.resetTimers();
                System.gc();
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) { }

                this.inBattle = false;
                gameData.gameCanvas.loadingCanvas.hide();
                gameData.gameCanvas.keyReleas_m(0);
            }
        } 
        return;
    }

    /** 按键按下 */
    protected final void keyPress_m(int keyCode) {
        // Platform key press: stores the game action for processKey and counts the key as down;
        // during a battle the battle also gets the raw code.
        this.keysReleased = false;
        this.heldKey = this.getGameAction(keyCode);
        this.keysDown++;
        if (inBattle)
        {
            this.battle.handleKey(keyCode);
        }
        return;
    }

    /** 按键释放 */
    protected final void keyReleas_m(int keyCode) {
        // Platform key release. When the last key goes up, the held key is dropped. With other
        // keys still down, it is dropped only if keys were already released or this key is the
        // held one. For example: hold LEFT, press UP, release LEFT; UP is now held and does not
        // match LEFT, so UP stays.
        int i = this.getGameAction(keyCode);
        this.keysDown--;
        if (this.keysDown == 0) {
            this.heldKey = -1000;
            this.keysReleased = true;
            return;
        } 
        if (false == this.keysReleased && this.heldKey != i) {
            this.keysReleased = false;
            return;
        }
        this.heldKey = -1000;
        this.keysReleased = true;
        return;
    }

    /** 启动画面渲染 */
    protected final void pai_m(Graphics gr) {
        // Splash painting while the gate is closed: each paint runs decodeString on the next
        // label, up to all 20, then clears the screen to black and draws the splash image. Once
        // the gate opens, this draws nothing.
        if (GameCanvas.enabledCount < 1) {
            if (this.pendingCount < 20) {
                labels[this.pendingCount] = this.decodeString(labels[this.pendingCount]);
                this.pendingCount = this.pendingCount + 1;
            } 
            gr.setColor(0);
            gr.fillRect(0, 0, this.getWidth(), this.getHeight());
            gr.setColor(0xffffff);
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the middle of the canvas.
            if (this.buffer != null)
                gr.drawImage(this.buffer, this.getWidth() / 2, this.getHeight() / 2, 3);
        }
        return;
    }

    // ===== RC4流密码 =====

    /** RC4 密钥编程初始化 */
    private void rc4Init(byte[] key) {
        // RC4 key schedule: starts from the identity permutation, then swaps each entry with one
        // chosen by the running sum of state and key bytes.
        for (int i = 0; i < 256; i++)
            this.keyBuffer[i] = (byte)i;
        for (int i = 0, j = 0; i < 256; i++) {
            // The bytes are signed, but a negative byte differs from its unsigned value by 256,
            // which & 0xff removes, so the index stays between 0 and 255.
            j = (j + this.keyBuffer[i] + key[i % key.length]) & 0xff;
            byte tmp = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = tmp;
        }
        // Both indices start at 0 before the first keystream byte.
        this.rc4I = this.rc4J = 0;
    }

    // ===== 字符串散列 =====
    private static final int hashString(String str) {
        // Hashes the encoded bytes from last to first, seed = seed * 147 XOR byte, in wrapping int
        // arithmetic. For the single byte 65: 147 * 147 = 21609, and 21609 XOR 65 = 21544.
        byte[] key = str.getBytes();
        int seed = 147;
        try {
            int len = key.length;
            while (len > 0) {
                seed = seed * 147 ^ key[--len];
            }
        } catch (Exception e) { }
        return seed;
    }

    /** 取当前时间 */
    public static long nowMillis() {
        // Returns 0 until the splash has ended, so all timing in the play code reads 0 before
        // then.
        if (GameCanvas.enabledCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /** 打开资源流 */
    public static InputStream openResource(Class cls, String name)
    {
        // Returns null before the splash has ended, so callers that open resources earlier get no
        // stream.
        if (enabledCount < 1)
        {
            return null;
        }
        // With a class given, the name is resolved by that class's getResourceAsStream.
        if (cls != null)
        {
            return cls.getResourceAsStream(name);
        }
        else
        {
            // Without a class, a relative name is made absolute, so man.png becomes /man.png,
            // which is then looked up through the String class.
            if (!name.startsWith("/"))
            {
                name = (new StringBuffer()).append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
    }

    /** 解码字符串 */
    private String decodeString(String main) {
        // Character transform applied to the labels and to the two key halves in loadData. Each
        // char has 1 subtracted and is then XORed with its index; for code 66 at index 1 the
        // result is 65 XOR 1 = 64.
        char[] arr = new char[main.length()];
        main.getChars(0, main.length(), arr, 0);
        char seed = 0;
        int i = 0;
        for (; i < arr.length; ++i)
            arr[i] = (char)(arr[i] - 1 ^ seed++);
        return new String(arr);
    }

    /** RC4加密入口 */
    private void rc4Crypt(byte[] key, int xor, byte[] data, int upper, int lower) {
        // RC4 keystream: for each of the lower bytes, it advances i and j, swaps the two state
        // entries, and XORs key[xor + k] with the entry at their masked sum, writing the result to
        // data[upper + k].
        int i = this.rc4I, j = this.rc4J;
        for (int k = 0; k < lower; k++) {
            i = (i + 1) & 0xff;
            j = (j + this.keyBuffer[i]) & 0xff;
            byte tmp = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = tmp;
            data[upper + k] = (byte)(key[xor + k] ^ this.keyBuffer[(this.keyBuffer[i] + this.keyBuffer[j]) & 0xff]);
        }
        // Saved so a later call continues the same keystream.
        this.rc4I = i;
        this.rc4J = j;
    }

    /** 重置SHA-1 */
    private final void resetDigest() {
        /* 初始参数 */
        this.hashA = 1732584193;
        this.hashB = -271733879;
        this.hashC = -1732584194;
        this.hashD = 271733878;
        // comboCount is first zeroed and then given the fifth start word below; the later value is
        // the one used.
        this.comboCount = 0;
        this.byteCount = 0L;
        this.bufferLen = 0;
        this.comboCount = -1009589776;
        // A fresh 64-byte block and 80-word schedule. finishDigest drops both, so this must run
        // before every new digest.
        this.blockBuffer = new byte[64];
        this.scores = new int[80];
    }

    /** 大端序写入int */
    private static void writeIntBe(byte[] buf, int off, int val) {
        // Most significant byte first: 0x01020304 is stored as 1, 2, 3, 4.
        buf[off]     = (byte)(val >>> 24);
        buf[off + 1] = (byte)(val >>> 16);
        buf[off + 2] = (byte)(val >>> 8);
        buf[off + 3] = (byte)val;
    }

    /** SHA-1处理块 */
    private void processBlock(byte[] data, int off) {
        // Compresses the 64-byte block at data[off] into the five chaining words with the SHA-1
        // round function.
        int t = 0;
        /* 16个 32位 */
        int[] scores = this.scores;
        // Reads 16 big-endian words. The top byte needs no mask, because the shift by 24 pushes
        // its sign-extended bits out.
        for (int j = 0; j < 16; j++) {
            scores[j] = (data[off] << 24) | ((data[off + 1] & 0xff) << 16) | ((data[off + 2] & 0xff) << 8) | (data[off + 3] & 0xff);
            off += 4;
        }
        /* 扩展到80个 32位 */
        for (int j = 16; j < 80; j++) {
            // Expands to 80 words: each is the XOR of the words 3, 8, 14 and 16 positions back,
            // rotated left by one.
            t = scores[j - 3] ^ scores[j - 8] ^ scores[j - 14] ^ scores[j - 16];
            scores[j] = (t << 1) | (t >>> 31);
        }
        /* Hash值 */
        int a = this.hashA,
            b = this.hashB,
            c = this.hashC,
            d = this.hashD,
            e = this.comboCount;

        int idx;
        // Rounds 0 to 19 use the choice function, (b AND c) OR (NOT b AND d).
        for (idx = 0; idx < 20; idx++) {
            t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + scores[idx] + 1518500249;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }
        // Rounds 20 to 39, like rounds 60 to 79, use parity, b XOR c XOR d.
        for (; idx < 40; idx++) {
            t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + scores[idx] + 1859775393;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }
        // Rounds 40 to 59 use majority; the negative constants here and below are round constants
        // stored as signed ints.
        for (; idx < 60; idx++) {
            t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + scores[idx] - 1894007588;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }
        for (; idx < 80; idx++) {
            t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + scores[idx] - 899497514;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }

        // Adds this block's result into the chaining words.
        this.hashA += a;
        this.hashB += b;
        this.hashC += c;
        this.hashD += d;
        this.comboCount += e;
        // Counts 512 bits per block.
        this.byteCount += 512L;
        return;
    }

    /** 完成摘要计算 */
    private final void finishDigest(byte[] out, int off) {
        // Pads only once; a second call skips to writing the words, which are already final.
        if (this.blockBuffer != null) {
            byte[] buf = this.blockBuffer;
            int used = this.bufferLen;
            // Message length in bits: whole blocks counted by processBlock plus 8 per buffered
            // byte, so 23 buffered bytes add 184.
            long totalBits = this.byteCount + (used << 3);
            // Padding starts with a single 1 bit, the byte 0x80.
            buf[used++] = (byte)0x80;
            // If fewer than 8 bytes remain after 0x80, the length does not fit: the block is
            // zero-filled and compressed, and padding continues in a new block. 56 buffered bytes
            // is the smallest case that needs this.
            if (used > 56) {
                while (used < 64)
                    buf[used++] = 0;
                this.processBlock(buf, 0);
                used = 0;
            }
            while (used < 56)
                buf[used++] = 0;
            // The 64-bit length goes into bytes 56 to 63, high word first.
            writeIntBe(buf, 56, (int)(totalBits >> 32));
            writeIntBe(buf, 60, (int)totalBits);
            this.processBlock(buf, 0);
            this.blockBuffer = null;
            this.scores = null;
        }
        // Writes the five words as 20 big-endian bytes starting at off.
        writeIntBe(out, off, this.hashA);
        writeIntBe(out, off + 4, this.hashB);
        writeIntBe(out, off + 8, this.hashC);
        writeIntBe(out, off + 12, this.hashD);
        writeIntBe(out, off + 16, this.comboCount);
    }

    /** 获取20字节摘要 */
    private final byte[] digestBytes() {
        // Returns the 20-byte digest in a new array; this ends the current digest.
        byte[] tmp = new byte[20];
        this.finishDigest(tmp, 0);
        return tmp;
    }

    /** 更新摘要-类似于一个桶，数据充足了就更新其状态 */
    private final void updateDigest(byte[] data, int off, int len) {
        // Feeds len bytes from data[off]. It first tops up a partly filled block, then compresses
        // whole blocks straight from the input, and keeps the rest buffered. With 7 bytes buffered
        // and 16 more arriving, no block is complete, and 23 bytes end up buffered.
        int spare;
        if (this.bufferLen > 0) {
            spare = 64 - this.bufferLen;
            // Only when the input can complete the block; otherwise the final arraycopy takes all
            // of it.
            if (len >= spare) {
                System.arraycopy(data, off, this.blockBuffer, this.bufferLen, spare);
                this.processBlock(this.blockBuffer, 0);
                this.bufferLen = 0;
                off += spare;
                len -= spare;
            }
        }
        while (len >= 64) {
            this.processBlock(data, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(data, off, this.blockBuffer, this.bufferLen, len);
        this.bufferLen += len;
    }

    // ---- 数据 ----

    /** 当前Displayable */
    public static Displayable currentDisplayable() {
        // Returns the displayed screen, or null when nothing is shown or the splash has not yet
        // ended.
        return Display.getDisplay(GameCanvas.midlet).getCurrent() == null ?
                null : GameCanvas.enabledCount < 1 ? null :
                Display.getDisplay(GameCanvas.midlet).getCurrent();
    }

    /** 启用计数加一 */
    private void enable() {
        // Opens the gate that nowMillis, openResource, currentDisplayable and pai_m check.
        GameCanvas.enabledCount++;
    }

    /** 大端序读取int */
    private static int readIntBe(byte[] buf, int off) {
        // Each byte is masked before shifting, so signed bytes cannot spill ones into higher
        // bytes: FF 00 00 01 gives -16777215.
        return (buf[off] & 0xff) << 24 |
                (buf[off + 1] & 0xff) << 16 |
                (buf[off + 2] & 0xff) << 8 |
                (buf[off + 3] & 0xff);
    }

    /** 校验并解密数据包 */
    private byte[] unpackData(byte[] key, byte[] data) {
        // Decrypts and checks a packet. Byte 0 must equal fps, and the RC4 key is the SHA-1 of
        // bytes 1 to 7 followed by key. The decrypted rest holds a length, a -1 marker, the
        // payload, and a trailing 20-byte SHA-1 of bytes 0 to 7 plus the decrypted bytes before
        // it. Any mismatch throws IllegalArgumentException.
        int len = data.length;
        // 36 bytes is the smallest packet: 8 header bytes, 8 bytes of length and marker, and the
        // 20-byte digest.
        if (len >= 36 && data[0] == this.fps) {
            this.resetDigest();
            this.updateDigest(data, 1, 7);
            this.updateDigest(key, 0, key.length);
            this.rc4Init(this.digestBytes());
            // Everything after the 8 header bytes is decrypted; for the 2106-byte packet that is
            // 2098 bytes.
            byte[] decrypted = new byte[len - 8];
            this.rc4Crypt(data, 8, decrypted, 0, len - 8);
            this.resetDigest();
            this.updateDigest(data, 0, 8);
            // The check digest covers the header and all decrypted bytes except the last 20, which
            // is 2078 of the 2098.
            this.updateDigest(decrypted, 0, len - 28);
            byte[] dg = this.digestBytes();
            // The last 20 decrypted bytes must equal that digest.
            for (int i = 0; i < 20; i++) {
                if (dg[i] != decrypted[len - 28 + i])
                    throw new IllegalArgumentException();
            }
            // The first decrypted word gives the size of the returned array.
            int n = readIntBe(decrypted, 0);
            // The second decrypted word must be -1.
            int check = readIntBe(decrypted, 4);
            byte[] out = new byte[n];
            if (check == -1) {
                // Copies the len - 36 payload bytes, 2070 for this packet; an n smaller than that
                // makes arraycopy throw.
                System.arraycopy(decrypted, 8, out, 0, len - 36);
                return out;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /** 加载并解密游戏数据 */
    private byte[] loadData() {
        // Builds the 16-byte key from two decoded 8-character strings and unpacks the static
        // packet. Returns null on any failure, including a decoded half shorter than 8 bytes.
        try {
            byte[] key = new byte[16];
            byte[] arr1 = this.decodeString("4d611e@b").getBytes();
            byte[] arr2 = this.decodeString("3dh767cc").getBytes();
            System.arraycopy(arr1, 0, key, 0, 8);
            System.arraycopy(arr2, 0, key, 8, 8);
            return this.unpackData(key, this.data);
        } catch (Exception e) {
            return null;
        }
    }

    /** 初始化加载资源 */
    private void loadResources() {
        // Unpacks the packet into the labels and the splash image; on failure the MIDlet is
        // destroyed.
        try {
            byte[] decrypted = this.loadData();
            // A null result makes readIntBe throw below, which lands in the catch and destroys the
            // MIDlet.
            this.data = decrypted;
            int readPos = 0;
            // The first 20 words become the labels as decimal text; 20 words of 4 bytes end at
            // offset 80, which is 0x50.
            for (int i = 0; i < this.labels.length; i++) {
                byte[] d = data;
                this.labels[i] = (new StringBuffer()).append("").append(readIntBe(d, readPos)).toString();
                readPos += 4;
            }
            // The rest of the payload, from 0x50 on, is decoded as an image.
            this.buffer = Image.createImage(data, 0x50, data.length - 0x50);
            // The payload is dropped once the image exists.
            this.data = null;
            if (this.buffer == null) {
                GameCanvas.midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            this.data = null;
            GameCanvas.midlet.notifyDestroyed();
        }
    }

    /** 描边文字 */
    private static final void DrawEffect(Graphics g, String txt, int x, int y) {
        // Outlined text: black copies one pixel up, left, right and down, then white on top;
        // anchor 20 is TOP | LEFT.
        g.setColor(0);
        g.drawString(txt, x, y - 1, 20);
        g.drawString(txt, x - 1, y, 20);
        g.drawString(txt, x + 1, y, 20);
        g.drawString(txt, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(txt, x, y, 20);
    }

    /** 启动画面结束后交给 MIDlet 继续 */
    public void finishSplash() throws Exception {
        ((MainMidlet)this.midlet).showGame();
    }

    private void entityLogic() { }

    /** 构造函数 */
    public GameCanvas(MIDlet app, int v) {
        // Splash constructor: 64 ms frames for 2048 ms, which makes 32 shown frames.
        this.frameDelayMs = 64;
        this.durationMs = 2048L;
        // elapsedMs is static, so it has to be reset for each splash.
        GameCanvas.elapsedMs = 0L;
        this.midlet = app;
        // Unpacks the packet before the canvas is shown, so pai_m has its image on the first
        // paint.
        loadResources();
        // Shows the canvas; startThread then starts run.
        Display.getDisplay(GameCanvas.midlet).setCurrent((Displayable)this);
    }

    /** 线程主循环 */
    public void run() {
        // Splash loop: runs until 2048 ms of frame time have been counted, then opens the gate and
        // hands over through finishSplash. Only shown frames count, and each adds the full 64 ms
        // whatever the real time, so a slow frame still counts as 64.
        while (GameCanvas.elapsedMs < this.durationMs) {
            if (((Displayable)this).isShown()) {
                long timeS = System.currentTimeMillis();
                this.entityLogic();
                this.repai_m();
                this.serviceRepaints();
                // Sleeps for the rest of the 64 ms frame: a frame that took 20 ms sleeps 44.
                int consume = (int)(System.currentTimeMillis() - timeS);
                if (consume < this.frameDelayMs) {
                    try {
                        Thread.sleep(this.frameDelayMs - consume);
                    } catch (Exception e) { }
                    GameCanvas.elapsedMs += this.frameDelayMs;
                } else 
                    GameCanvas.elapsedMs += this.frameDelayMs;
            } else {
                // wait for the display to show the canvas; a bare spin may never see it shown
                try { Thread.sleep(this.frameDelayMs); } catch (Exception e) { }
            }
        }
        // The gate opens only after the loop, so elapsedMs is 2048 from then on.
        this.enable();
        try {
            // Failures during the hand-over are ignored.
            this.finishSplash();
        } catch (Exception e) { }
        return;
    }

    /** 启动线程 */
    public void startThread() {
        // Runs the splash loop on a new thread.
        new Thread(this).start();
    }

    // ---- 校验 ----

    public static boolean isBadString2() {
        // True when the hash of labels[2] minus elapsedMs differs from the expected value. After
        // the splash, elapsedMs is 2048, so the check passes only when the hash equals the
        // expected value plus 2048.
        return GameCanvas.expectedHash2 != GameCanvas.hashString(GameCanvas.labels[2]) - GameCanvas.elapsedMs;
    }

    /**
     * The same check for labels[15], compared in long arithmetic.
     */
    public static boolean isBadString15() {
        return GameCanvas.expectedHash15 != GameCanvas.hashString(GameCanvas.labels[15]) - GameCanvas.elapsedMs;
    }

    /**
     * The same check for labels[6].
     */
    public static boolean isBadString6() {
        return GameCanvas.expectedHash6 != GameCanvas.hashString(GameCanvas.labels[6]) - GameCanvas.elapsedMs;
    }

}
