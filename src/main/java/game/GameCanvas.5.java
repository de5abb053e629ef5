package game;

import com.kimjunco.j2me.ConvKeyCanvas;
import java.io.InputStream;

import app.core.GameData;
import screen.GameMenu;
import app.screen.RestDialog;
import app.screen.SavePrompt;
import battle2.BattleScene;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import system.MainMidlet;

/**
 * =====================================================================
 * 游戏主画布类 - GameCanvas
 * =====================================================================
 */
public final class GameCanvas extends ConvKeyCanvas implements Runnable {
    public static PngSprite engine;

    // ---- 游戏数据 ----

    /** 关卡 */
    private static StageMap[] levels;

    private int bossTimer; // 当前按键的游戏动作, -1000 表示无

    private static GameData animState;

    private static boolean paused;

    private static byte initPhase;
    private byte currentScene;
    private byte posX;

    static byte pageCount;
    private static byte lastState2;
    private static byte playerX;
    private static byte playerY;
    private byte cursorCol;
    
    private ShopMenu inputHandler;
    private GameMenu menu;
    private SavePrompt dialog3;
    private RestDialog dialog2;
    private static boolean debugMode;     // 按键已全部松开

    private static int dialogHeight;

    private BattleScene battle;
    private static byte chapter;

    private boolean loaded;
    private String message;
    private boolean busy;            // 防止 update 重入
    private boolean animating;
    private int quitState;

    private int repeatTimer;
    private int cellSize;           // 成功提示的显示帧计数, -1 表示不显示
    private static int enabledCount;
    private static int expectedHash2 = -1212277362;
    private static int expectedHash6 = -1357924649;
    private long startTime;
    private static byte difficulty;
    private int pendingCount = 0;
    private static byte facing;
    private int callDepth;         // 当前按下的按键数
    private static long expectedHash15 = 141439896;
    private static byte currentMapIndex;
    private static byte cursorSlot;
    public static Image backBuffer;
    public static Image spareImage;

    static byte pageIndex;
    private static String[] labels;

    /** 绘制游戏画面 */
    public final void drawScene(Graphics g) {
        if (this.animating)
        {
            battle.paint(g);
            return;
        }
        levels[currentMapIndex].drawCell(currentScene, this.posX, this.cursorCol, g, facing, playerX, playerY);
        if(animState.pendingChoice == 1) // 条纹遮罩逐步变窄
        {
            if(animState.selectedIndex == 0)
                animState.pendingChoice = -1;
            if(animState.elapsedFrames == 4)
            {
                animState.elapsedFrames = 0;
                --animState.selectedIndex;
            }
            else
                animState.elapsedFrames++;
            g.setColor(0);
            for(int i = 0; i < 37; i++)
            {
                for(int j = 0; j <= animState.selectedIndex * 2 - 1; j++)
                    g.drawLine(0, i * 8 + j, 290, i * 8 + j);
            }
        } else if(animState.pendingChoice == 2) // 条纹遮罩逐步变宽
        {
            if(animState.selectedIndex == 5)
                animState.pendingChoice = -1;
            if(animState.elapsedFrames == 4)
            {
                animState.elapsedFrames = 0;
                ++animState.selectedIndex;
            }
            else
                animState.elapsedFrames++;
            g.setColor(0);
            for(int k = 0; k < 37; k++)
            {
                for(int l = 0; l <= animState.selectedIndex * 2 - 1; l++)
                    g.drawLine(0, k * 8 + l, 290, k * 8 + l);
            }
        }
        this.inputHandler.paint(g);
        this.dialog3.paint(g);
        this.dialog2.paint(g);
        this.menu.paint(g, this.message);

        // ---- 成功提示 ----
        GameCanvas self = this;
        if (self.cellSize >= 0) {
            String text = "\u6210\u529f";
            drawPanel(g, 240 - animState.gameCanvas.font.stringWidth(text) - 12 >> 1, 290 - animState.gameCanvas.font.getHeight() - 10 >> 1, 240 + animState.gameCanvas.font.stringWidth(text) + 12 >> 1, 290 + dialogHeight + 10 >> 1, true);
            g.setColor(2829099);
            GameData.drawOutlinedText(g, text, 120, 290 - dialogHeight >> 1, 17, -1426063361, 9257772);
            if (++self.cellSize >= 10) self.cellSize = -1;
        }
        return;
    }

    /** 清除按键状态 */
    private void resetInput() {
        this.bossTimer = -1000;
        this.debugMode = true;
    }

    /** 刷新，清图 */
    public final void stopGame() {
        if (levels == null)
            return;
        GameCanvas.refreshScene();
        levels[currentMapIndex].sprites.releaseAll();
        return;
    }

    /** 更新游戏逻辑 (每帧调用) */
    public final void update() {
        if (this.busy)
            return;
        GameCanvas self = this;

        if (self.repeatTimer != -1) {
            if (nowMillis() - self.startTime > 100L) {
                self.saveGame((byte)8);
                self.repeatTimer = -1;
            }
        }
        this.busy = true;
        this.onKeyInput(this.bossTimer);
        this.busy = false;
        if (this.menu.confirmedQuit)
            this.quitState = 2;
        
        if (animating)
        {
            if (this.battle.battleOver)
            {
                this.animating = false;
                this.battle.release();
                this.battle = null;
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) { } // 延迟
                GameCanvas.refreshMapCache(currentMapIndex);
                System.gc();
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) { } // 延迟
                this.resumeStage();

                difficulty = -1;
                animState.gameCanvas.onKeyReleased(0);
                return;
            }
            if (this.battle.playerFled)
            {
                animState.gameCanvas.progress.begin();
                this.battle.release();
                this.battle = null;

                System.gc();
                try { Thread.sleep(2000L); } catch (InterruptedException ignored) { }
                GameCanvas.backBuffer = Image.createImage(240, 290);
                GameCanvas self2 = this;
                self2.loaded = true;
                animState.fadeToBlack = true;
                GameCanvas.chapter = 0;
                currentMapIndex = 0;
                self2.loadMap(-1, 0);

                GameCanvas.refreshMapCache(currentMapIndex);
                self2.currentScene = -1;
                self2.posX = -1;
                self2.cursorCol = -1;
                GameCanvas.cursorSlot = -1;
                GameCanvas.paused = true;
                self2.resetTimers();
                System.gc();
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) { }

                this.animating = false;
                animState.gameCanvas.progress.end();
                animState.gameCanvas.onKeyReleased(0);
            }
        } 
        return;
    }

    /** 按键按下 */
    protected final void keyPress_m(int keyCode) {
        this.debugMode = false;
        this.bossTimer = this.getGameAction(keyCode);
        this.callDepth++;
        if (animating)
        {
            this.battle.handleKey(keyCode);
        }
        return;
    }

    /** 按键释放 */
    protected final void keyReleas_m(int keyCode) {
        int i = this.getGameAction(keyCode);
        this.callDepth--;
        if (this.callDepth == 0) {
            this.bossTimer = -1000;
            this.debugMode = true;
            return;
        } 
        if (false == this.debugMode && this.bossTimer != i) {
            this.debugMode = false;
            return;
        }
        this.bossTimer = -1000;
        this.debugMode = true;
        return;
    }

    /** 启动画面渲染 */
    protected final void pai_m(Graphics gr) {
        if (GameCanvas.enabledCount < 1) {
            if (this.pendingCount < 20) {
                labels[this.pendingCount] = this.decodeString(labels[this.pendingCount]);
                this.pendingCount = this.pendingCount + 1;
            } 
            gr.setColor(0);
            gr.fillRect(0, 0, this.getWidth(), this.getHeight());
            gr.setColor(0xffffff);
            if (this.buffer != null)
                gr.drawImage(this.buffer, this.getWidth() / -2, this.getHeight() / -2, 3);
        }
        return;
    }

    // ===== RC4流密码 =====
    private final byte[] keyBuffer = new byte[256];
    private int rc4I, rc4J;

    /** RC4 密钥编程初始化 */
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++)
            this.keyBuffer[i] = (byte)i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + this.keyBuffer[i] + key[i % key.length]) & 0xff;
            byte tmp = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = tmp;
        }
        this.rc4I = this.rc4J = 0;
    }

    // ===== 字符串散列 =====
    private static final int hashString(String str) {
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
        if (GameCanvas.enabledCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /** 打开资源流 */
    public static InputStream openResource(Class cls, String name)
    {
        if (enabledCount < 1)
        {
            return null;
        }
        if (cls != null)
        {
            return cls.getResourceAsStream(name);
        }
        else
        {
            if (!name.startsWith("/"))
            {
                name = (new StringBuffer()).append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
    }

    /** 解码字符串 */
    private String decodeString(String main) {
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
        int i = this.rc4I, j = this.rc4J;
        for (int k = 0; k < lower; k++) {
            i = (i + 1) & 0xff;
            j = (j + this.keyBuffer[i]) & 0xff;
            byte tmp = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = tmp;
            data[upper + k] = (byte)(key[xor + k] ^ this.keyBuffer[(this.keyBuffer[i] + this.keyBuffer[j]) & 0xff]);
        }
        this.rc4I = i;
        this.rc4J = j;
    }

    /** SHA-1状态 */
    private int hashA, hashB, hashC, hashD;
    private int comboCount;
    private long byteCount;
    private int bufferLen;
    private byte[] blockBuffer;
    private int[] scores;

    /** 重置SHA-1 */
    private final void resetDigest() {
        /* 初始参数 */
        this.hashA = 1732584193;
        this.hashB = -271733879;
        this.hashC = -1732584194;
        this.hashD = 271733878;
        this.comboCount = 0;
        this.byteCount = 0L;
        this.bufferLen = 0;
        this.comboCount = -1009589776;
        this.blockBuffer = new byte[64];
        this.scores = new int[80];
    }

    /** 大端序写入int */
    private static void writeIntBe(byte[] buf, int off, int val) {
        buf[off]     = (byte)(val >>> 24);
        buf[off + 1] = (byte)(val >>> 16);
        buf[off + 2] = (byte)(val >>> 8);
        buf[off + 3] = (byte)val;
    }

    /** SHA-1处理块 */
    private void processBlock(byte[] data, int off) {
        int t = 0;
        /* 16个 32位 */
        int[] scores = this.scores;
        for (int j = 0; j < 16; j++) {
            scores[j] = (data[off] << 24) | ((data[off + 1] & 0xff) << 16) | ((data[off + 2] & 0xff) << 8) | (data[off + 3] & 0xff);
            off += 4;
        }
        /* 扩展到80个 32位 */
        for (int j = 16; j < 80; j++) {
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
        for (idx = 0; idx < 20; idx++) {
            t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + scores[idx] + 1518500249;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }
        for (; idx < 40; idx++) {
            t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + scores[idx] + 1859775393;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }
        for (; idx < 60; idx++) {
            t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + scores[idx] - 1894007588;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }
        for (; idx < 80; idx++) {
            t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + scores[idx] - 899497514;
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = t;
        }

        this.hashA += a;
        this.hashB += b;
        this.hashC += c;
        this.hashD += d;
        this.comboCount += e;
        this.byteCount += 512L;
        return;
    }

    /** 完成摘要计算 */
    private final void finishDigest(byte[] out, int off) {
        if (this.blockBuffer != null) {
            byte[] buf = this.blockBuffer;
            int used = this.bufferLen;
            long totalBits = this.byteCount + (used << 3);
            buf[used++] = (byte)0x80;
            if (used > 56) {
                while (used < 64)
                    buf[used++] = 0;
                this.processBlock(buf, 0);
                used = 0;
            }
            while (used < 56)
                buf[used++] = 0;
            writeIntBe(buf, 56, (int)(totalBits >> 32));
            writeIntBe(buf, 60, (int)totalBits);
            this.processBlock(buf, 0);
            this.blockBuffer = null;
            this.scores = null;
        }
        writeIntBe(out, off, this.hashA);
        writeIntBe(out, off + 4, this.hashB);
        writeIntBe(out, off + 8, this.hashC);
        writeIntBe(out, off + 12, this.hashD);
        writeIntBe(out, off + 16, this.comboCount);
    }

    /** 获取20字节摘要 */
    private final byte[] digestBytes() {
        byte[] tmp = new byte[20];
        this.finishDigest(tmp, 0);
        return tmp;
    }

    /** 更新摘要-类似于一个桶，数据充足了就更新其状态 */
    private final void updateDigest(byte[] data, int off, int len) {
        int spare;
        if (this.bufferLen > 0) {
            spare = 64 - this.bufferLen;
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
    private static MIDlet midlet;
    private Image buffer;
    private byte fps = 2;
    private int frameDelayMs; // 每帧间隔毫秒
    private long durationMs; // 启动画面总时长毫秒
    private static long elapsedMs; // 已耗时毫秒
    private static byte[] data;

    /** 当前Displayable */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(GameCanvas.midlet).getCurrent() == null ?
                null : GameCanvas.enabledCount < 1 ? null :
                Display.getDisplay(GameCanvas.midlet).getCurrent();
    }

    /** 启用计数加一 */
    private void enable() {
        GameCanvas.enabledCount++;
    }

    /** 大端序读取int */
    private static int readIntBe(byte[] buf, int off) {
        return (buf[off] & 0xff) << 24 |
                (buf[off + 1] & 0xff) << 16 |
                (buf[off + 2] & 0xff) << 8 |
                (buf[off + 3] & 0xff);
    }

    /** 校验并解密数据包 */
    private byte[] unpackData(byte[] key, byte[] data) {
        int len = data.length;
        if (len >= 36 && data[0] == this.fps) {
            this.resetDigest();
            this.updateDigest(data, 1, 7);
            this.updateDigest(key, 0, key.length);
            this.rc4Init(this.digestBytes());
            byte[] decrypted = new byte[len - 8];
            this.rc4Crypt(data, 8, decrypted, 0, len - 8);
            this.resetDigest();
            this.updateDigest(data, 0, 8);
            this.updateDigest(decrypted, 0, len - 28);
            byte[] dg = this.digestBytes();
            for (int i = 0; i < 20; i++) {
                if (dg[i] != decrypted[len - 28 + i])
                    throw new IllegalArgumentException();
            }
            int n = readIntBe(decrypted, 0);
            int check = readIntBe(decrypted, 4);
            byte[] out = new byte[n];
            if (check == -1) {
                System.arraycopy(decrypted, 8, out, 0, len - 36);
                return out;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /** 加载并解密游戏数据 */
    private byte[] loadData() {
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
        try {
            byte[] decrypted = this.loadData();
            this.data = decrypted;
            int readPos = 0;
            for (int i = 0; i < this.labels.length; i++) {
                byte[] d = data;
                this.labels[i] = (new StringBuffer()).append("").append(readIntBe(d, readPos)).toString();
                readPos += 4;
            }
            this.buffer = Image.createImage(data, 0x50, data.length - 0x50);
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
        ((MainMidlet)this.midlet).prepareGame();
        ((MainMidlet)this.midlet).startGame();
    }

    private void entityLogic() { }

    /** 构造函数 */
    public GameCanvas(MIDlet app, int v) {
        this.frameDelayMs = 64;
        this.durationMs = 2048L;
        GameCanvas.elapsedMs = 0L;
        this.midlet = app;
        loadResources();
        Display.getDisplay(GameCanvas.midlet).setCurrent((Displayable)this);
    }

    /** 线程主循环 */
    public void run() {
        while (GameCanvas.elapsedMs < this.durationMs) {
            if (((Displayable)this).isShown()) {
                long timeS = System.currentTimeMillis();
                this.entityLogic();
                this.repai_m();
                this.serviceRepaints();
                int consume = (int)(System.currentTimeMillis() - timeS);
                if (consume < this.frameDelayMs) {
                    try {
                        Thread.sleep(this.frameDelayMs - consume);
                    } catch (Exception e) { }
                    GameCanvas.elapsedMs += this.frameDelayMs;
                } else 
                    GameCanvas.elapsedMs += this.frameDelayMs;
            }
        }
        this.enable();
        try {
            this.finishSplash();
        } catch (Exception e) { }
        return;
    }

    /** 启动线程 */
    public void startThread() {
        new Thread(this).start();
    }

    // ---- 校验 ----

    public static boolean isBadString2() {
        return GameCanvas.expectedHash2 != GameCanvas.hashString(GameCanvas.labels[2]) - GameCanvas.elapsedMs;
    }

    public static boolean isBadString15() {
        return GameCanvas.expectedHash15 != GameCanvas.hashString(GameCanvas.labels[15]) - GameCanvas.elapsedMs;
    }

    public static boolean isBadString6() {
        return GameCanvas.expectedHash6 != GameCanvas.hashString(GameCanvas.labels[6]) - GameCanvas.elapsedMs;
    }

}
