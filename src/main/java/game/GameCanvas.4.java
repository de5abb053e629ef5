package game;

import level.LevelData;

import app.core.GameData;
import app.draw.RandomRanges;
import screen.GameMenu;
import app.screen.RestDialog;
import app.screen.SavePrompt;
import battle.WukongHero;
import battle2.BattleScene;
import com.kimjunco.j2me.ConvKeyCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends ConvKeyCanvas implements Runnable {

    public static PngSprite engine;
    private static byte initPhase;
    private static byte targetX;
    private static byte targetY;
    private static byte stepCount;
    private int delay;
    private static boolean refreshPending;
    private int bossTimer;
    private static byte menuSelection;
    private static boolean debugMode;
    private byte eventColumn;
    private byte eventRow;
    private byte textPage;
    private String message;
    private static byte difficulty;

    // Stage Map
    private static byte currentMapIndex;
    private static byte facing;
    private static int fontHeight;
    private BattleScene battle;
    private static byte gameState;
    private static GameData animState;
    private int callDepth;
    public static Image bgImage;
    private LevelData dialog;
    private JaggedIntGrid mapData;
    private GameScreen inputHandler;
    public WukongHero player;
    private int walkFrame;
    private int moveDelay;
    private GameMenu menu;
    private RestDialog dialog2;
    private SavePrompt dialog3;
    private boolean highlightPending;
    private boolean menuEnabled;
    private boolean busy;
    private boolean animating;

    // Dem so lan bam phim tat (hot key)
    private int cheatState;
    private int repeatTimer;
    private int cellSize;
    private String lastMessage;
    private static GameMap[] maps;
    public static Image overlayImage;
    static byte pageIndex;
    static byte pageCount;
    private static byte chapter;
    public static byte tileSize;

    // Player
    private static byte playerX;
    private static byte playerY;

    private boolean processKey(int key) {
        // khong co phim nao dang giu: tro ve tu the dung
        if (bossTimer == -1000) {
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
        if (!animating) {
            // chuyen ma phim sang huong di chuyen
            int action;
            if (key != -1000) {
                if (key == 49 || key == 52 || key == 2) {
                    action = 2;
                } else if (key == 54 || key == 57 || key == 5) {
                    action = 5;
                } else if (key == 50 || key == 51 || key == 1) {
                    action = 1;
                } else if (key == 55 || key == 56 || key == 6) {
                    action = 6;
                } else if (key == 53 || key == 8) {
                    action = 8;
                } else if (key == 42) {
                    action = -6;
                } else {
                    action = -1000;
                }
            } else {
                action = -1000;
            }
            if (repeatTimer != -1) {
                repeatTimer = -1;
            }
            if (highlightPending) {
                animState.highlight = false;
                highlightPending = false;
            }
            switch (gameState) {
                case 0:
                    if (eventRow < 0) {
                        int moved = 0;
                        switch (action) {
                            case -7:
                                gameState = 2;
                                break;
                            case -6:
                                targetX = (byte) (playerX + (facing == 0 ? -1 : 0) + (facing == 4 ? 1 : 0));
                                targetY = (byte) (playerY + (facing == 2 ? -1 : 0) + (facing == 6 ? 1 : 0));
                                break;
                            case 1:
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
                                    if (maps[currentMapIndex].isPassable(playerX, playerY - 1)) {
                                        playerY--;
                                        stepCount++;
                                        moved = 1;
                                    }
                                    maps[currentMapIndex].heroX = playerX;
                                    maps[currentMapIndex].heroY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            case 2:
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
                                    maps[currentMapIndex].heroX = playerX;
                                    maps[currentMapIndex].heroY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            case 5:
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
                                    maps[currentMapIndex].heroX = playerX;
                                    maps[currentMapIndex].heroY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            case 6:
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
                                    maps[currentMapIndex].heroX = playerX;
                                    maps[currentMapIndex].heroY = playerY;
                                    moveDelay = 0;
                                    break;
                                }
                                moveDelay++;
                                break;
                            case 8:
                                targetX = (byte) (playerX + (facing == 0 ? -1 : 0) + (facing == 4 ? 1 : 0));
                                targetY = (byte) (playerY + (facing == 2 ? -1 : 0) + (facing == 6 ? 1 : 0));
                                break;
                            default:
                                break;
                        }
                        if (action == -6) {
                            if (menuEnabled) {
                                menu.show();
                            }
                            break;
                        }
                        if (moved == 1) {
                            if (stepCount < 30) {
                                stepCount++;
                            } else {
                                // gap quai ngau nhien
                                stepCount = RandomRanges.between(animState.random, 0, 5);
                                byte roll;
                                if ((roll = RandomRanges.between(animState.random, 0, 5)) <= stepCount
                                        && mapData.rowLength(chapter, currentMapIndex) > 0) {
                                    byte enemyCount;
                                    int[] enemyIds = new int[enemyCount = RandomRanges.between(animState.random, 1, 3)];
                                    int[] enemyLevels = new int[enemyCount];
                                    for (int n = 0; n < enemyCount; n++) {
                                        byte pick = RandomRanges.between(animState.random, 0,
                                                mapData.rowLength(chapter, currentMapIndex) - 1);
                                        enemyIds[n] = mapData.getId(chapter, currentMapIndex, pick);
                                        enemyLevels[n] = mapData.getValue(chapter, currentMapIndex, pick);
                                    }
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        animState.host.loader.begin();
                                        unloadScene();
                                        dialog = new LevelData();
                                        if (false == dialog.init(240, 290)) {
                                            break;
                                        }
                                        dialog.layer.setPosition(120, 2760);
                                        dialog.layer.setSize(290, 320);
                                        dialog.layer.layout();
                                        dialog.layer.setAnchor(180, 290);
                                        battle = new BattleScene();
                                        battle.setGameData(animState);
                                        battle.setCanvas(this);
                                        battle.prepare();
                                        battle.start(chapter, currentMapIndex, enemyCount, enemyIds, enemyLevels,
                                                maps[currentMapIndex].battleBackground, this, true);
                                        animating = true;
                                        animState.reset();
                                        animState.host.loader.end();
                                        animState.host.setState(1);
                                        break;
                                    } catch (IOException e) {
                                        break;
                                    }
                                }
                                stepCount = 0;
                            }
                        }
                        if (refreshPending) {
                            updateView();
                            refreshPending = false;
                            break;
                        }
                        updateView();
                        break;
                    }
                    switch (maps[currentMapIndex].eventTypes[maps[currentMapIndex].eventMap[eventRow][eventColumn]]) {
                        case 6:
                            {
                                if (action != 8 && action != -6 && action != 6) {
                                    break;
                                }
                                byte textId = maps[currentMapIndex].textIds[maps[currentMapIndex].eventMap[eventRow][eventColumn]];
                                String text = maps[currentMapIndex].script.substring(
                                        maps[currentMapIndex].textStart[textId], maps[currentMapIndex].textEnd[textId] + 1);
                                if (maps[currentMapIndex].speakers[maps[currentMapIndex].eventMap[eventRow][eventColumn]] == 1) {
                                    text = new StringBuffer().append("\u8d99\u96f2: ").append(text).toString();
                                }
                                if (maps[currentMapIndex].speakers[maps[currentMapIndex].eventMap[eventRow][eventColumn]] == 2) {
                                    text = new StringBuffer().append("\u8d99\u96f2: ").append(text).toString();
                                }
                                // so trang con lai cua doan hoi thoai
                                byte lastPage = (byte) ((text.length() - 1) / (tileSize << 1));
                                if (textPage < lastPage) {
                                    textPage++;
                                    break;
                                }
                                runEvent(currentMapIndex, true);
                                break;
                            }
                        case 7:
                            {
                                if (action != 8 && action != -6 && action != 6) {
                                    break;
                                }
                                runEvent(currentMapIndex, true);
                                break;
                            }
                        case 8:
                            {
                                if (action != 8 && action != -6 && action != 6) {
                                    break;
                                }
                                runEvent(currentMapIndex, true);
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
        if (key == 8) {
            bossTimer = -1000;
            debugMode = true;
        }
        return true;
    }

    static void drawPanel(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
        graphics.setColor(0);
        graphics.fillRect(n, n2, n3 - n + 1, n4 - n2);
        final int n5 = n3 - (n + 1);
        final int n6 = n4 - n2;
        graphics.setColor(-1428118227);
        graphics.fillRect(n + 1, n2, n5, 1);
        graphics.fillRect(n + 1, n2, 1, n6);
        graphics.fillRect(n + 1, n2 + n6, n5, 1);
        graphics.fillRect(n + 1 + n5, n2, 1, n6);
        graphics.setColor(-1434431215);
        graphics.fillRect(n + 2, n2 + 1, n5 - 1, 1);
        graphics.fillRect(n + 2, n2 + 1, 1, n6 - 1);
        graphics.fillRect(n + 2, n2 + n6 - 1, n5 - 1, 1);
        graphics.fillRect(n + 1 + n5 - 1, n2 + 1, 1, n6 - 1);
    }

    static void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        GameData.drawOutlinedTextWithFont(graphics, s, n, n2, 20, n3, n4, animState.host.font);
    }

    static void drawDialog(final Graphics graphics, final String s) {
        final int measureText = GameData.measureText(animState.host.font, s);
        drawPanel(graphics, (240 - measureText >> 1) - 12, 290 - fontHeight - 10 >> 1,
                (measureText + 240 >> 1) + 12, 290 + fontHeight + 10 >> 1, true);
        graphics.setColor(2829099);
        drawText(graphics, s, 120 - (measureText >> 1), 290 - fontHeight >> 1, -1426063361, 9257772);
    }

    public final void onKey(int code) {
        if (busy) {
            return;
        }
        // cheat trong emulator
        if (code == '#' || code == '0') {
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
                    player.unused += 100;
                    player.stats[11] += 100;
                    player.loadStats(true);
                    player.restoreMax();
                    cheatState = 0;
                }
            } else if (code == '0' && (cheatState == 3 || cheatState == 4 || cheatState == 5 || cheatState == 6)) {
                cheatState++;
                if (cheatState == 6) {
                    animState.addEntry(1, 50, "\u6b62\u8840\u8349", "\u751f\u547d\u529b\u56de\u5fa950\u9ede");
                    animState.addEntry(1, 50, "\u6b62\u8840\u8349", "\u751f\u547d\u529b\u56de\u5fa950\u9ede");
                    animState.addEntry(1, 100, "\u91d1\u5275\u85e5", "\u751f\u547d\u529b\u56de\u5fa9100\u9ede");
                    animState.addEntry(1, 150, "\u8b77\u5fc3\u4e39", "\u751f\u547d\u529b\u56de\u5fa9150\u9ede");
                    animState.addEntry(1, 150, "\u8b77\u5fc3\u4e39", "\u751f\u547d\u529b\u56de\u5fa9150\u9ede");
                    animState.addEntry(1, 250, "\u5343\u5e74\u9748\u829d", "\u751f\u547d\u529b\u56de\u5fa9250\u9ede");
                    animState.addEntry(1, 400, "\u6f58\u6843", "\u751f\u547d\u529b\u56de\u5fa9400\u9ede");

                    animState.addEntry(2, 30, "\u9084\u795e\u4e39", "\u80fd\u91cf\u56de\u5fa930\u9ede");
                    animState.addEntry(2, 30, "\u9084\u795e\u4e39", "\u80fd\u91cf\u56de\u5fa930\u9ede");
                    animState.addEntry(2, 30, "\u9f8d\u6d8e\u8349", "\u80fd\u91cf\u56de\u5fa930\u9ede");
                    animState.addEntry(2, 50, "\u8518\u5fc3\u4e39", "\u80fd\u91cf\u56de\u5fa950\u9ede");
                    animState.addEntry(2, 50, "\u8518\u5fc3\u4e39", "\u80fd\u91cf\u56de\u5fa950\u9ede");

                    animState.addPage(3, 1, "\u767d\u9280\u9f8d\u69cd", "\u653b\u64ca\u529b+1\u9ede");
                    animState.addPage(3, 4, "\u70c8\u7130\u9577\u77db", "\u653b\u64ca\u529b+4\u9ede");

                    animState.addPage(4, 2, "\u8f15\u9396\u7532", "\u9632\u79a6\u529b+2\u9ede");
                    animState.addPage(4, 15, "\u5929\u7f61\u6b66\u93a7", "\u9632\u79a6\u529b+15\u9ede");
                    animState.addPage(4, 4, "\u8b77\u5fc3\u93e1", "\u9632\u79a6\u529b+4\u9ede");

                    animState.addPage(5, 1, "\u9285\u6212", "\u529b\u91cf+1\u9ede");
                    animState.addPage(5, 3, "\u91d1\u6212", "\u529b\u91cf+3\u9ede");

                    animState.addPage(6, 5, "\u7389\u9f8d\u7d0b\u74a7", "\u9ad4\u529b+5\u9ede");
                    animState.addPage(7, 5, "\u9285\u96c0", "\u5168\u80fd\u529b+5\u9ede");

                    animState.addPage(3, 22, "\u7834\u9b54\u795e\u69cd", "\u529b\u91cf\u52a022");
                    cheatState = 0;
                }
            } else {
                cheatState = 0;
            }
        }

        if (this.dialog3.isVisible()) {
            this.dialog3.onKeyPressed(code);
            if (dialog3.isConfirmed()) {
                if (this.dialog3.isYesSelected()) {
                    // Tao record chua du lieu
                    try {
                        RecordStore.deleteRecordStore("Save_SunWuKong");
                    } catch (RecordStoreException e) {
                        // Ignore khong co record
                    }
                    try {
                        RecordStore rs = RecordStore.openRecordStore("Save_SunWuKong", true);
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bas);
                        // section 1
                        dos.writeInt(chapter);
                        dos.writeInt(currentMapIndex);
                        dos.writeInt(playerX);
                        dos.writeInt(playerY);
                        dos.writeInt(initPhase);
                        dos.writeInt(player.unused);
                        dos.writeInt(player.level);
                        byte[] data1 = bas.toByteArray();
                        rs.addRecord(data1, 0, data1.length);
                        bas.reset();
                        // section 2
                        for (int i = 0; i < player.stats.length; i++) {
                            dos.writeInt(player.stats[i]);
                        }
                        byte[] data2 = bas.toByteArray();
                        rs.addRecord(data2, 0, data2.length);
                        bas.reset();
                        bas.reset();
                        // section 3 - Entry Data (A)
                        ByteArrayOutputStream gameDataStream = new ByteArrayOutputStream();
                        DataOutputStream gameDataOs = new DataOutputStream(gameDataStream);
                        gameDataOs.writeInt(animState.entryCount);
                        for (int i = 0; i < animState.entryCount; i++) {
                            gameDataOs.writeUTF(animState.entryNames[i][0]);
                            gameDataOs.writeUTF(animState.entryNames[i][1]);
                            gameDataOs.writeInt(animState.entryData[i][0]);
                            gameDataOs.writeInt(animState.entryData[i][1]);
                            gameDataOs.writeInt(animState.entryData[i][2]);
                        }
                        gameDataOs.flush();
                        byte[] data5 = gameDataStream.toByteArray();
                        rs.addRecord(data5, 0, data5.length);
                        bas.reset();
                        gameDataStream.reset(); // Reuse stream for the next object
                        // section 4 - Page Data (B)
                        gameDataOs.writeInt(animState.pageCount);
                        for (int i = 0; i < animState.pageCount; i++) {
                            gameDataOs.writeUTF(animState.pageNames[i][0]);
                            gameDataOs.writeUTF(animState.pageNames[i][1]);
                            gameDataOs.writeInt(animState.pageData[i][0]);
                            gameDataOs.writeInt(animState.pageData[i][1]);
                            gameDataOs.writeInt(animState.pageData[i][2]);
                            gameDataOs.writeInt(animState.pageData[i][3]);
                        }
                        gameDataOs.flush();
                        byte[] data6 = gameDataStream.toByteArray();
                        rs.addRecord(data6, 0, data6.length);
                        bas.reset();
                        gameDataStream.reset(); // Reuse stream for the next object
                        // section 5 - Item Data (C)
                        gameDataOs.writeInt(animState.itemCount);
                        for (int i = 0; i < animState.itemCount; i++) {
                            gameDataOs.writeUTF(animState.itemNames[i]);
                            gameDataOs.writeInt(animState.itemIds[i]);
                            gameDataOs.writeInt(animState.itemCounts[i]);
                        }
                        gameDataOs.flush();
                        byte[] data7 = gameDataStream.toByteArray();
                        rs.addRecord(data7, 0, data7.length);
                        bas.reset();
                        gameDataStream.reset(); // Reuse stream for the next object
                        // section 6 - Text Data (D)
                        gameDataOs.writeUTF(this.lastMessage);
                        gameDataOs.writeUTF(animState.tagNames[0]);
                        gameDataOs.writeUTF(animState.tagNames[1]);
                        gameDataOs.writeUTF(animState.tagNames[2]);
                        gameDataOs.flush();
                        byte[] data8 = gameDataStream.toByteArray();
                        rs.addRecord(data8, 0, data8.length);
                        bas.reset();
                        gameDataStream.reset();

                        // Đóng các stream và RecordStore
                        bas.reset();
                        rs.closeRecordStore();
                        dos.close();
                        bas.close();
                    } catch (RecordStoreException e) {
                    } catch (IOException e) {
                    }
                    this.onSaved(chapter);
                    this.cellSize = 0;
                }
                this.dialog3.hide();
            }

            return;
        }

        if (this.dialog2.isVisible()) {
            this.dialog2.onKeyPressed(code);
            if (this.dialog2.confirmed) {
                this.dialog2.confirmed = false;
                if (this.dialog2.isYesSelected()) {
                    this.player.unused -= this.dialog2.phase;
                    if (this.player.unused < 0) {
                        this.player.unused = 0;
                    }

                    this.player.stats[2] += this.dialog2.selection;
                    if (this.player.stats[1] < this.player.stats[2]) {
                        this.player.stats[2] = this.player.stats[1];
                    }

                    this.player.stats[4] += this.dialog2.index;
                    if (this.player.stats[3] < this.player.stats[4]) {
                        this.player.stats[4] = this.player.stats[3];
                    }
                }
            }

            return;
        }

        if (this.menu.isActive()) {
            this.menu.handleKey(code);
            if (this.menu.isModal()) {
                this.menu.hide();
                return;
            }

            if (this.menu.quitRequested) {
                this.dialog3.show();
                this.dialog3.reset();
                this.menu.quitRequested = false;
            }

            return;
        }

        if (this.animating) {
            this.battle.handleKey(code);
        }
        if (this.inputHandler.isVisible()) {
            this.inputHandler.handleKey(code);
            return;
        }
        debugMode = false;
        this.bossTimer = code;
        callDepth++;

        if (code == '5') {
            this.bossTimer = 8;
        }
    }

    // Xử lý khi nhả phím
    public final void onKeyReleased(int keyCode) {
        // Giảm độ sâu xử lý - cơ chế debounce
        callDepth--;

        // Nếu không phải là lần nhấn nhả cuối cùng, kiểm tra timer
        if (callDepth != 0) {
            // Nếu không phải nhả lần đầu và timer không khớp với phím nhả, bỏ qua
            if (!debugMode && this.bossTimer != keyCode) {
                debugMode = false;
                return;
            }
        }

        // Đặt timer về trạng thái không hoạt động
        this.bossTimer = -1000;
        // Reset cờ debounce
        debugMode = true;
    }
}
