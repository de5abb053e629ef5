package game;

import com.kimjunco.j2me.ConvKeyCanvas;

import app.core.GameData;
import app.draw.DrawingUtils;
import app.screen.GameMenu;
import app.screen.RestDialog;
import app.screen.SavePrompt;
import battle.WukongHero;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main game canvas: startup, save and load, map and trigger handling.
 */
public final class GameCanvas extends ConvKeyCanvas implements Runnable {
    public static PngSprite engine;
    private static byte hero;
    private static byte eventKind;
    private static byte eventTarget;
    private static byte menuState;
    private int actionRows;
    private static boolean mapReady;
    private int idFive;
    private static boolean[] switches;
    private static byte sceneCount;
    private static boolean debugMode;
    private byte scriptStep;
    private byte activeTrigger;
    private byte dialogPage;
    private String message;
    private static byte pendingItem;
    private static byte sceneIndex;
    private static byte lookDir;
    private static byte cursorRow;
    private static GameData data;
    private int counter;
    public static Image spriteBuffer;
    private JaggedIntGrid actionTable;
    private ShopMenu buy;
    public WukongHero player;
    private int scrollX;
    private int scrollY;
    private GameMenu equip;
    private RestDialog rest;
    private SavePrompt save;
    private boolean inGame;
    private boolean isFirst;
    private boolean pausing;
    private boolean onTitle;
    private int worldAction;
    private int animationTimer;
    private int highlightRow;
    private int highlightColumn;
    private String lastMessage;
    private static StageMap[] levels;
    public static Image backBuffer;
    static byte spawnX;
    static byte spawnY;
    private String[] mapImagePaths;
    private String[] menuImagePaths;
    private static byte chapter;
    public static final Font font = Font.getDefaultFont();
    public static byte tileSize;
    private static byte playerX;
    private static byte playerY;
    private int tokenId;

    public GameCanvas(GameData gameData) {
        pausing = false;
        isFirst = true;
        inGame = false;
        worldAction = 0;
        actionRows = 6;
        idFive = -1;
        onTitle = true;
        counter = 0;
        animationTimer = 0;
        highlightColumn = -1;
        highlightRow = -1;
        mapImagePaths = new String[10];
        menuImagePaths = new String[10];
        scrollX = 0;
        scrollY = 0;
        isFirst = true;
        player = new WukongHero();
        player.data = gameData;
        data = gameData;
        setFullScreenMode(true);
        debugMode = false;
        idFive = -1000;
        cursorRow = (byte) 0;
        backBuffer = Image.createImage(240, 290);
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }
        try {
            engine = new PngSprite(0, openResource(getClass(), "/man.png"), 240, 290);
            for (int i = 0; i < 8; i++) {
                engine.loadImage(i);
            }
        } catch (IOException ex1) {
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex2) {
        }
        if (font.charWidth('\u4e2d') != 0) {
            tileSize = (byte) ((240 - font.charWidth('\u4e2d') - 30) / font.charWidth('\u4e2d'));
            tileSize = (byte) (tileSize - 2);
        } else {
            tileSize = (byte) 12;
        }
        actionTable = new JaggedIntGrid(actionRows);
        player.progress = 0;
        player.loadNextStage(100);
        
        buy = new ShopMenu();
        buy.setScreen(data);
        buy.setup(player);
        
        worldAction = 0;
        save = new SavePrompt();
        save.setContext(data);
        save.setSize(240, 290);
        rest = new RestDialog();
        rest.setContext(data);
        rest.setSize(240, 290);
        equip = new GameMenu();
        equip.setData(data);
        equip.init(player, 240, 290);
        
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex3) {
        }
        spriteBuffer = Image.createImage(240, 290);
        Graphics g = spriteBuffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 290);
        DrawingUtils.drawGradientBar(g, 0, 0, 240, 290);
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex4) {
        }
    }
    
    private void checkTriggers() {
        if (activeTrigger >= 0) {
            return;
        }
        byte map = sceneIndex;
        byte n = levels[map].actionCount;
        for (byte token = 0; token < n; token = (byte) (token + 1)) {
            if (levels[map].actionTypes[token] >= 0) {
                byte index = token;
                byte mapNo = map;
                boolean valid = true;
                if (mapNo < 0 || index < 0)
                    valid = false;
                else {
                    // every condition of the trigger has to hold
                    for (byte i = 0; i < levels[mapNo].actionArgs[index].length; i = (byte) (i + 1)) {
                        byte id = levels[mapNo].actionArgs[index][i];
                        switch (levels[mapNo].spriteKinds[id]) {
                            case 1:
                                if (!mapReady)
                                    valid = false;
                                break;
                            case 2:
                                // player inside a rectangle
                                if (playerX > levels[mapNo].spriteExtra[id] ||
                                        playerX < levels[mapNo].spriteArgs[id] ||
                                        playerY > levels[mapNo].spriteTail[id] ||
                                        playerY < levels[mapNo].spriteLayers[id])
                                    valid = false;
                                break;
                            case 3:
                                if (eventKind != levels[mapNo].spriteArgs[id]) {
                                    valid = false;
                                } else if (eventTarget != levels[mapNo].spriteLayers[id]) {
                                    valid = false;
                                }
                                break;
                            case 4:
                                // switch state
                                if (switches[levels[mapNo].spriteArgs[id]] != (levels[mapNo].spriteLayers[id] > 0))
                                    valid = false;
                                break;
                            case 5:
                                if (pendingItem != levels[mapNo].spriteArgs[id])
                                    valid = false;
                                break;
                            default:
                                break;
                        }
                        if (!valid) {
                            break;
                        }
                    }
                }
                if (valid) {
                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException localInterruptedException1) {
                    }

                    activeTrigger = token;
                    scriptStep = 0;
                    eventKind = -1;
                    eventTarget = -1;
                    pendingItem = -1;

                    if (!runScript(map, false)) {
                        return;
                    }
                }
            }
        }
    }

    public static void refreshScene() {
        if (levels == null) {
            return;
        }
        int imageCount = levels[sceneIndex].sprites.getImageCount();
        for (byte p = 0; p < imageCount; p = (byte) (p + 1))
            levels[sceneIndex].sprites.releaseImage(p);
    }

    private static void clearSwitches() {
        for (int i = 9; i >= 0; i--)
            switches[i] = false;
    }

    private void loadPaths() {
        for (int i = 0; i < 10; i++) {
            mapImagePaths[i] = new StringBuffer().append("/qMap_").append(i).append(".png").toString();
        }
        menuImagePaths[0] = "/b2_4.png";
        menuImagePaths[1] = "/b2_0.png";
        menuImagePaths[2] = "/b2_13.png";
        menuImagePaths[3] = "/b2_2.png";
        menuImagePaths[4] = "/b2_13.png";
        menuImagePaths[5] = "/b2_4.png";   
    }

    private void buildTileMap() {
        int[] noKinds = {-1};
        int[] noTargets = {-1};
        actionTable.allocateRow(0, 1);
        actionTable.setEntry(0, 0, 0, noKinds, noTargets);
        actionTable.allocateRow(1, 1);
        actionTable.setEntry(1, 0, 0, noKinds, noTargets);

        actionTable.allocateRow(2, 9);
        actionTable.setEntry(2, 0, 0, noKinds, noTargets);
        actionTable.setEntry(2, 1, 0, noKinds, noTargets);
        int[] kinds2_2 = {1};
        int[] targets2_2 = {2};
        actionTable.setEntry(2, 2, 1, kinds2_2, targets2_2);
        int[] kinds2_3 = {1, 2};
        int[] targets2_3 = {5, 6};
        actionTable.setEntry(2, 3, 2, kinds2_3, targets2_3);
        actionTable.setEntry(2, 4, 0, noKinds, noTargets);
        actionTable.setEntry(2, 5, 0, noKinds, noTargets);
        actionTable.setEntry(2, 6, 0, noKinds, noTargets);
        int[] kinds2_7 = {1, 2};
        int[] targets2_7 = {3, 4};
        actionTable.setEntry(2, 7, 2, kinds2_7, targets2_7);
        actionTable.setEntry(2, 8, 0, noKinds, noTargets);

        actionTable.allocateRow(3, 11);
        actionTable.setEntry(3, 0, 0, noKinds, noTargets);
        actionTable.setEntry(3, 1, 0, noKinds, noTargets);
        actionTable.setEntry(3, 2, 0, noKinds, noKinds);
        int[] kinds3_3 = {1};
        int[] targets3_3 = {8};
        actionTable.setEntry(3, 3, 1, kinds3_3, targets3_3);
        int[] kinds3_4 = {5};
        int[] targets3_4 = {9};
        actionTable.setEntry(3, 4, 1, kinds3_4, targets3_4);
        int[] kinds3_5 = {1, 5};
        int[] targets3_5 = {10, 11};
        actionTable.setEntry(3, 5, 2, kinds3_5, targets3_5);
        int[] kinds3_6 = {1, 5};
        int[] targets3_6 = {11, 12};
        actionTable.setEntry(3, 6, 2, kinds3_6, targets3_6);
        int[] kinds3_7 = {1, 5};
        int[] targets3_7 = {13, 14};
        actionTable.setEntry(3, 7, 2, kinds3_7, targets3_7);
        actionTable.setEntry(3, 8, 0, noKinds, noKinds);
        actionTable.setEntry(3, 9, 0, noKinds, noKinds);
        actionTable.setEntry(3, 10, 0, noKinds, noKinds);

        actionTable.allocateRow(4, 16);
        actionTable.setEntry(4, 0, 0, noKinds, noTargets);
        actionTable.setEntry(4, 1, 0, noKinds, noTargets);
        actionTable.setEntry(4, 2, 0, noKinds, noKinds);
        int[] kinds4_3 = {1, 5};
        int[] targets4_3 = {19, 21};
        actionTable.setEntry(4, 3, 2, kinds4_3, targets4_3);
        int[] kinds4_4 = {1, 5};
        int[] targets4_4 = {21, 22};
        actionTable.setEntry(4, 4, 2, kinds4_4, targets4_4);
        int[] kinds4_5 = {8, 5};
        int[] targets4_5 = {24, 23};
        actionTable.setEntry(4, 5, 2, kinds4_5, targets4_5);
        int[] kinds4_6 = {8, 5};
        int[] targets4_6 = {28, 26};
        actionTable.setEntry(4, 6, 2, kinds4_6, targets4_6);
        actionTable.setEntry(4, 7, 0, noKinds, noTargets);
        int[] kinds4_8 = {1, 8};
        int[] targets4_8 = {15, 16};
        actionTable.setEntry(4, 8, 2, kinds4_8, targets4_8);
        actionTable.setEntry(4, 9, 0, noKinds, noKinds);
        actionTable.setEntry(4, 10, 0, noKinds, noKinds);
        actionTable.setEntry(4, 11, 0, noKinds, noKinds);
        actionTable.setEntry(4, 12, 0, noKinds, noKinds);
        actionTable.setEntry(4, 13, 0, noKinds, noKinds);
        actionTable.setEntry(4, 14, 0, noKinds, noKinds);
        actionTable.setEntry(4, 15, 0, noKinds, noKinds);

        actionTable.allocateRow(5, 10);
        int[] kinds5_0 = {1, 2};
        int[] targets5_0 = {28, 31};
        actionTable.setEntry(5, 0, 2, kinds5_0, targets5_0);
        int[] kinds5_1 = {1, 2};
        int[] targets5_1 = {30, 32};
        actionTable.setEntry(5, 1, 2, kinds5_1, targets5_1);
        int[] kinds5_2 = {1, 2, 8};
        int[] targets5_2 = {31, 34, 32};
        actionTable.setEntry(5, 2, 3, kinds5_2, targets5_2);
        int[] kinds5_3 = {1, 8, 2};
        int[] targets5_3 = {32, 35, 34};
        actionTable.setEntry(5, 3, 3, kinds5_3, targets5_3);
        actionTable.setEntry(5, 4, 0, noKinds, noKinds);
        int[] kinds5_5 = {1, 8, 2};
        int[] targets5_5 = {32, 35, 34};
        actionTable.setEntry(5, 5, 3, kinds5_5, targets5_5);
        int[] kinds5_6 = {1, 8, 2};
        int[] targets5_6 = {31, 34, 33};
        actionTable.setEntry(5, 6, 3, kinds5_6, targets5_6);
        int[] kinds5_7 = {1, 8, 2};
        int[] targets5_7 = {29, 32, 31};
        actionTable.setEntry(5, 7, 3, kinds5_7, targets5_7);
        int[] kinds5_8 = {1, 8, 2};
        int[] targets5_8 = {30, 33, 32};
        actionTable.setEntry(5, 8, 3, kinds5_8, targets5_8);
        actionTable.setEntry(5, 9, 0, noKinds, noKinds);
    }
    
    public final int getResultCode() {
        return worldAction;
    }
    
    public final boolean loadSave() {
        worldAction = 0;
        equip.confirmedQuit = false;
        equip.hide();
        onTitle = false;
        inGame = true;
        data.fadeToBlack = true;
        data.reset();
        buildTileMap();
        loadPaths();
        clearSwitches();
        data.entryCount = 0;
        data.itemCount = 0;
        data.pageCount = 0;
        data.clearTags();
        onTitle = false;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Save_SunWuKong", false);
            // record 1: position and hero state
            byte[] mapInfo = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mapInfo);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int[] saveInfo = new int[7];
            for (int i = 0; i < 7; i++)
                saveInfo[i] = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
            chapter = (byte) saveInfo[0];
            sceneIndex = (byte) saveInfo[1];
            playerX = (byte) saveInfo[2];
            playerY = (byte) saveInfo[3];
            hero = (byte) saveInfo[4];
            player.progress = saveInfo[5];
            player.level = saveInfo[6];
            player.setSkillSet(player.level);
            mapInfo = recordStore.getRecord(2);
            byteArrayInputStream = new ByteArrayInputStream(mapInfo);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < player.skillLevels.length; i++)
                player.skillLevels[i] = dataInputStream.readInt();
            dataInputStream.reset();
            byteArrayInputStream.reset();
            mapInfo = recordStore.getRecord(3);
            byteArrayInputStream = new ByteArrayInputStream(mapInfo);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            data.entryCount = dataInputStream.readInt();
            for (int i = 0; i < data.entryCount; i++) {
                data.entryNames[i][0] = dataInputStream.readUTF();
                data.entryNames[i][1] = dataInputStream.readUTF();
                data.entryData[i][0] = dataInputStream.readInt();
                data.entryData[i][1] = dataInputStream.readInt();
                data.entryData[i][2] = dataInputStream.readInt();
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            mapInfo = recordStore.getRecord(4);
            byteArrayInputStream = new ByteArrayInputStream(mapInfo);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            data.pageCount = dataInputStream.readInt();
            for (int i = 0; i < data.pageCount; i++) {
                data.pageNames[i][0] = dataInputStream.readUTF();
                data.pageNames[i][1] = dataInputStream.readUTF();
                data.pageData[i][0] = dataInputStream.readInt();
                data.pageData[i][1] = dataInputStream.readInt();
                data.pageData[i][2] = dataInputStream.readInt();
                data.pageData[i][3] = dataInputStream.readInt();
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            mapInfo = recordStore.getRecord(5);
            byteArrayInputStream = new ByteArrayInputStream(mapInfo);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            data.itemCount = dataInputStream.readInt();
            for (int i = 0; i < data.itemCount; i++) {
                data.itemNames[i] = dataInputStream.readUTF();
                data.itemIds[i] = dataInputStream.readInt();
                data.itemCounts[i] = dataInputStream.readInt();
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            mapInfo = recordStore.getRecord(6);
            byteArrayInputStream = new ByteArrayInputStream(mapInfo);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            lastMessage = dataInputStream.readUTF();
            data.musicPlayer.setText(1, lastMessage);
            String saveInfo2 = dataInputStream.readUTF();
            for (int i = 0; i < data.pageCount; i++) {
                if (data.pageNames[i][0].equals(saveInfo2)) {
                    data.setTag(data.pageData[i][1], data.pageData[i][2], data.pageNames[i][0]);
                }
            }
            saveInfo2 = dataInputStream.readUTF();
            for (int i = 0; i < data.pageCount; i++) {
                if (data.pageNames[i][0].equals(saveInfo2)) {
                    data.setTag(data.pageData[i][1], data.pageData[i][2], data.pageNames[i][0]);
                }
            }
            saveInfo2 = dataInputStream.readUTF();
            for (int i = 0; i < data.pageCount; i++) {
                if (data.pageNames[i][0].equals(saveInfo2)) {
                    data.setTag(data.pageData[i][1], data.pageData[i][2], data.pageNames[i][0]);
                }
            }
            byteArrayInputStream.reset();
            dataInputStream.reset();
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            worldAction = 2;
            return false;
        } catch (IOException ex) {
            worldAction = 2;
            return false;
        }
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {
            return false;
        }
        recoverGame();
        player.loadStats(true);
        return true;
    }
    
    private void recoverGame() {
        String storeName = "xzcSave";
        boolean saveExists = false;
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
                loadMap(chapter, sceneIndex);
                // a first byte below 100 marks a save that also holds position and scene states
                if (baseData[0] < 100) {
                    sceneIndex = baseData[1];
                    playerX = baseData[2];
                    playerY = baseData[3];
                    for (int j = 0; j < 64; j++)
                        switches[j] = baseData[j + 103] == 1;
                } else
                    for (int j = 0; j < 9; j++)
                        switches[j] = baseData[j + 103] == 1;
                byte[] storyState = recordStore.getRecord(2);
                message = new DataInputStream(new ByteArrayInputStream(storyState)).readUTF();
                if (baseData[0] < 100) {
                    byte[] restoredMap = recordStore.getRecord(3);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(restoredMap);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    for (int i = 0; i < sceneCount; i++) {
                        for (byte j = 0; j < levels[i].mapWidth; j = (byte) (j + 1)) {
                            for (byte k2 = 0; k2 < levels[i].mapHeight; k2 = (byte) (k2 + 1))
                                levels[i].tiles[j][k2] = dataInputStream.readByte();
                        }
                        dataInputStream.read(levels[i].objectTypes);
                        dataInputStream.read(levels[i].objectState);
                        dataInputStream.read(levels[i].actionTypes);
                    }
                }
                spawnX = playerX;
                spawnY = playerY;
                lookDir = 4;
                levels[sceneIndex].offsetX = playerX;
                levels[sceneIndex].offsetY = playerY;
                refreshMapCache(sceneIndex);
            } catch (IOException ex) {
                if (debugMode)
                    idFive = -1000;
            } catch (RecordStoreException localRecordStoreException1) {
            } finally {
                try {
                    if (recordStore != null)
                        recordStore.closeRecordStore();
                } catch (RecordStoreException localRecordStoreException2) {
                }
            }
        }
    }

    private boolean loadMap(int map, int scene) throws IOException {
        if (levels != null) {
            levels = null;
        }
        InputStream is;
        if ((map == -1) && (scene == 0))
            is = openResource(getClass(), "/UI/UI_0.png");
        else if ((map == -1) && (scene == 2))
            is = openResource(getClass(), "/UI/UI_0.png");
        else
            is = openResource(getClass(), this.mapImagePaths[map]);
        is.skip(2L);
        if ((sceneCount = (byte) is.read()) <= 0) {
            System.out.println("\u5730\u56fe\u6570\u636e\u9519\u8bef,\u573a\u666f\u6570\u4e3a0");
            return false;
        }
        System.out.println(new StringBuffer().append("\u5730\u56fe\u573a\u666f\u6570 ").append(sceneCount).toString());
        levels = new StageMap[sceneCount];
        for (byte i = 0; i < sceneCount; i = (byte) (i + 1)) {
            levels[i] = new StageMap();
            levels[i].load(is, chapter, i, data);
        }
        spawnX = playerX = (byte) is.read();
        spawnY = playerY = (byte) is.read();
        if (map == 0) {
            levels[0].offsetX = (levels[0].offsetY = 3);
        } else {
            levels[0].offsetX = playerX;
            levels[0].offsetY = playerY;
        }
        lookDir = 0;
        is.close();
        if ((map == -1) && (scene == 0))
            is = openResource(getClass(), "/b2_4.png");
        else if ((map == -1) && (scene == 2))
            is = openResource(getClass(), "/b2_13.png");
        else {
            is = openResource(getClass(), this.menuImagePaths[map]);
        }
        PngSprite newSprites = new PngSprite(0, is, 240, 290);
        for (byte i = 0; i < sceneCount; i = (byte) (i + 1)) {
            levels[i].sprites = newSprites;
        }
        is.close();
        int len = switches.length;
        for (int i = 0; i < len; i++) {
            switches[i] = false;
        }
        activeTrigger = -1;
        mapReady = true;
        pendingItem = -1;
        message = "未知任務";
        return true;
    }
}
