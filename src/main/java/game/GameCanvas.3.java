package game;

import data.LevelData;

import battle.WukongHero;
import battle2.BattleScene;
import app.core.GameData;
import app.screen.RestDialog;
import app.screen.SavePrompt;

import com.kimjunco.j2me.ConvKeyCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends ConvKeyCanvas implements Runnable {
  // fields
  private static byte initPhase;
  private static byte sceneState;
  private static byte cursorSlot;
  private static boolean justEntered;
  private static boolean flags[];
  private static byte partyCount;
  private static boolean sceneFlag;
  private byte posX;
  private byte currentScene;
  private byte cursorCol;
  private String message;
  private static byte difficulty;
  private static byte currentMapIndex;
  private static byte facing;
  private static int frameCount;
  private BattleScene battle;
  private static byte stageIndex;
  private static GameData animState;
  public static Image backBuffer;
  private LevelData dialog;
  private long startTime;
  private GameMenu inputHandler;
  public WukongHero player;
  private app.screen.GameMenu menu;
  private RestDialog dialog2;
  private SavePrompt dialog3;
  private boolean sceneChanged;
  private boolean active;
  private boolean busy;
  private boolean animating;
  private int choiceMode;
  private int stepLimit;
  private String lastMessage;

  // large data arrays
  private static Entity levels[];

  public static Image bgImage;
  static byte pageIndex;
  static byte pageCount;
  private static byte chapter;
  public static byte gameMode;
  private static byte playerX;
  private static byte playerY;
  private int tickCount;

  private void resetTimers() {
    startTime = nowMillis();
    stepLimit = 8;
  }

  // Repaints the screen and waits so that one frame takes at least 50 ms.
  private static void sleepFrame(int frameMs) {
    long startMs = nowMillis();
    animState.gameCanvas.repai_m();
    animState.gameCanvas.serviceRepaints();
    long elapsed = nowMillis() - startMs;
    if (elapsed < 50)
      try { Thread.sleep(50 - elapsed); } catch (InterruptedException ex) {}
  }

  // Runs the current scene's script from posX on; returns false when the script stops early.
  private boolean runScript(int mapIndex, boolean paused) {
    if (paused)
      posX++;
    try {
      if (currentScene < 0 || posX < 0) {
		animState.gameCanvas.loadingCanvas.show();
		String t = posX + " CCCCCC " + currentScene + " " + "BBBB " + mapIndex;
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		animState.gameCanvas.loadingCanvas.hide();
        currentScene = -1;
        posX = -1;
        System.gc();
        return false;
      }
    } catch (Exception ex2) {
  	animState.gameCanvas.loadingCanvas.show();
		String t = "AAAA " + currentScene + " " + "BBBB " + mapIndex;
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		animState.gameCanvas.loadingCanvas.hide();
      return false;
    }

    while (posX < levels[mapIndex].actionSteps[currentScene].length) {
      byte curIdx = levels[mapIndex].actionSteps[currentScene][posX];
      cursorCol = 0;
      switch (levels[mapIndex].entryTypes[curIdx]) {
        case 2:
          (flags)[levels[mapIndex].entryArgs[curIdx]] = (levels[mapIndex].entryTextIndex[curIdx] != 0);
          break;
        case 5:
          byte scrollX = levels[mapIndex].entryArgs[curIdx];
          byte scrollY = levels[mapIndex].entryTextIndex[curIdx];
          if (scrollX == -1) {
            if (scrollY != -1) {
              scrollX = levels[mapIndex].objectX[scrollY];
              scrollY = levels[mapIndex].objectY[scrollY];
            } else {
              scrollX = playerX;
              scrollY = playerY;
            }
          }
          while (levels[mapIndex].offsetX > scrollX) {
            --levels[mapIndex].offsetX;
            sleepFrame(50);
          }
          while (levels[mapIndex].offsetX < scrollX) {
            ++levels[mapIndex].offsetX;
            sleepFrame(50);
          }
          while (levels[mapIndex].offsetY > scrollY) {
            --levels[mapIndex].offsetY;
            sleepFrame(50);
          }
          while (levels[mapIndex].offsetY < scrollY) {
            ++levels[mapIndex].offsetY;
            sleepFrame(50);
          }
          break;
        case 4:
          byte walkToX = levels[mapIndex].entryArgs[curIdx];
          byte walkToY = levels[mapIndex].entryTextIndex[curIdx];
          sleepFrame(50);
          while (playerX != walkToX) {
            facing = (byte)((playerX > walkToX) ? 1 : 5);
            playerX += (walkToX - playerX) / Math.abs(walkToX - playerX);
            levels[mapIndex].offsetX = playerX;
            levels[mapIndex].offsetY = playerY;
            sleepFrame(50);
            facing = (byte)((facing == 1) ? 0 : 4);
            pageIndex = playerX;
            sleepFrame(50);
          }
          while (playerY != walkToY) {
            facing = (byte)((playerY > walkToY) ? 3 : 7);
            playerY += (walkToY - playerY) / Math.abs(walkToY - playerY);
            levels[mapIndex].offsetX = playerX;
            levels[mapIndex].offsetY = playerY;
            sleepFrame(50);
            facing = (byte)((facing == 3) ? 2 : 6);
            pageCount = playerY;
            sleepFrame(50);
          }
          break;
        case 18:
          facing = levels[mapIndex].entryArgs[curIdx];
          break;
        case 11:
          levels[mapIndex].objectState[levels[mapIndex].entryArgs[curIdx]] = levels[mapIndex].entryTextIndex[curIdx];
          sleepFrame(50);
          break;
        case 9:
          levels[mapIndex].tiles[levels[mapIndex].entryArgs[curIdx]][levels[mapIndex].entryTextIndex[curIdx]] = levels[mapIndex].entryFlags[curIdx];
          sleepFrame(50);
          break;
        case 10:
          levels[mapIndex].objectTypes[levels[mapIndex].entryArgs[curIdx]] = levels[mapIndex].entryTextIndex[curIdx];
          sleepFrame(50);
          break;
        case 19:
          message = levels[mapIndex].text.substring(levels[mapIndex].textStarts[levels[mapIndex].entryArgs[curIdx]], levels[mapIndex].textEnds[levels[mapIndex].entryArgs[curIdx]] + 1);
          break;
        case 1:
          animState.gameCanvas.loadingCanvas.show();
          sceneChanged = true;
          animState.fadeToBlack = true;
          refreshScene();
          System.gc();
          ++chapter;
          currentMapIndex = 0;
          loadMap(chapter, currentMapIndex);
          refreshMapCache(currentMapIndex);
          currentScene = -1;
          posX = -1;
          cursorCol = -1;
          cursorSlot = -1;
          justEntered = true;
          resetInput();
          resetTimers();
          animState.pageCount = 0;
          message = "\u672a\u77e5\u4efb\u52d9";
          animState.gameCanvas.loadingCanvas.hide();
          return true;
        case 6:
          cursorCol = 0;
          sleepFrame(50);
          return false;
        case 7:
          cursorCol = 0;
          sleepFrame(50);
          return false;
        case 8:
          cursorCol = 0;
          sleepFrame(50);
          return false;
        case 15:
          return false;
        case 13:
          startBattle(levels[mapIndex].entryArgs[curIdx], levels[mapIndex].entryTextIndex[curIdx], levels[mapIndex].text.substring(levels[mapIndex].textStarts[levels[mapIndex].entryFlags[curIdx]], levels[mapIndex].textEnds[levels[mapIndex].entryFlags[curIdx]] + 1));
          break;
        case 12:
          int itemId = levels[mapIndex].entryArgs[curIdx];
          if (itemId == 3) {
            animState.addEntry(1, 50, "\u6b62\u8840\u8349", "\u751f\u547d\u529b\u56de\u5fa950\u9ede");
          } else if (itemId == 4) {
            animState.addEntry(1, 100, "\u91d1\u5275\u85e5", "\u751f\u547d\u529b\u56de\u5fa9100\u9ede");
          } else if (itemId == 5) {
            animState.addEntry(1, 150, "\u8b77\u5fc3\u4e39", "\u751f\u547d\u529b\u56de\u5fa9150\u9ede");
          } else if (itemId == 6) {
            animState.addEntry(1, 250, "\u5343\u5e74\u9748\u829d", "\u751f\u547d\u529b\u56de\u5fa9250\u9ede");
          } else if (itemId == 7) {
            animState.addEntry(1, 400, "\u6f58\u6843", "\u751f\u547d\u529b\u56de\u5fa9400\u9ede");
          } else if (itemId == 9) {
            animState.addEntry(2, 30, "\u9084\u795e\u4e39", "\u6cd5\u529b\u56de\u5fa930\u9ede");
          } else if (itemId == 10) {
            animState.addEntry(2, 40, "\u9f8d\u6d8e\u8349", "\u6cd5\u529b\u56de\u5fa940\u9ede");
          } else if (itemId == 11) {
            animState.addEntry(2, 60, "\u8518\u5fc3\u4e39", "\u6cd5\u529b\u56de\u5fa960\u9ede");
          } else if (itemId == 17) {
            animState.addPage(3, 9999, "\u4f60\u7684\u4eba\u795e\u5668", "\u653b\u64ca\u529b+9999\u9ede");
          } else if (itemId == 18) {
            animState.addPage(3, 10, "\u70c8\u7130\u9577\u77db", "\u653b\u64ca\u529b+10\u9ede");
          } else if (itemId == 19) {
            animState.addPage(3, 24, "\u5954\u96f7\u795e\u69cd", "\u653b\u64ca\u529b+24\u9ede");
          } else if (itemId == 20) {
            animState.addPage(3, 45, "\u589c\u661f\u7384\u9435\u69cd", "\u653b\u64ca\u529b+45\u9ede");
          } else if (itemId == 21) {
            animState.addPage(3, 73, "\u6d41\u661f\u7a7f\u6708", "\u653b\u64ca\u529b+73\u9ede");
          } else if (itemId == 22) {
            animState.addPage(3, 80, "\u9b3c\u964d", "\u653b\u64ca\u529b+80\u9ede");
          } else if (itemId == 23) {
            animState.addPage(3, 90, "\u795e\u6ec5", "\u653b\u64ca\u529b+90\u9ede");
          } else if (itemId == 28) {
            animState.addPage(4, 2, "\u8f15\u9396\u7532", "\u9632\u79a6\u529b+2\u9ede");
          } else if (itemId == 29) {
            animState.addPage(4, 4, "\u8b77\u5fc3\u93e1", "\u9632\u79a6\u529b+4\u9ede");
          } else if (itemId == 30) {
            animState.addPage(4, 6, "\u9435\u7e37\u7532", "\u9632\u79a6\u529b+6\u9ede");
          } else if (itemId == 31) {
            animState.addPage(4, 8, "\u70cf\u8836\u8863", "\u9632\u79a6\u529b+8\u9ede");
          } else if (itemId == 32) {
            animState.addPage(4, 12, "\u86df\u9c57\u888d", "\u9632\u79a6\u529b+12\u9ede");
          } else if (itemId == 33) {
            animState.addPage(4, 16, "\u4fee\u7f85\u6230\u8863", "\u9632\u79a6\u529b+16\u9ede");
          } else if (itemId == 34) {
            animState.addPage(4, 20, "\u5929\u7f61\u6b66\u93a7", "\u9632\u79a6\u529b+20\u9ede");
          } else if (itemId == 38) {
            animState.addPage(5, 1, "\u9285\u6212", "\u529b\u91cf+1\u9ede");
          } else if (itemId == 39) {
            animState.addPage(4, 2, "\u9280\u6212", "\u9632\u79a6\u529b+2\u9ede");
          } else if (itemId == 40) {
            animState.addPage(5, 3, "\u91d1\u6212", "\u529b\u91cf+3\u9ede");
          } else if (itemId == 41) {
            animState.addPage(6, 5, "\u7389\u9f8d\u7d0b\u74a7", "\u9ad4\u529b+5\u9ede");
          } else if (itemId == 42) {
            animState.addPage(7, 2, "\u5408\u6c0f\u74a7", "\u5168\u80fd\u529b+2\u9ede");
          } else if (itemId == 43) {
            animState.addPage(4, 5, "\u5442\u6c0f\u93e1", "\u9632\u79a6\u529b+5\u9ede");
          } else if (itemId == 44) {
            animState.addPage(7, 5, "\u9285\u96c0", "\u5168\u80fd\u529b+5\u9ede");
          } else if (itemId == 45) {
            animState.addPage(3, 94, "\u7834\u9b54\u795e\u69cd", "\u653b\u64ca\u529b\u52a094");
          }
          break;
        case 23:
          animState.removeItem(levels[mapIndex].entryArgs[curIdx]);
          break;
        case 27:
          if (levels[mapIndex].entryArgs[curIdx] == 1) {
            choiceMode = 1;
          } else {
            choiceMode = 2;
          }
          break;
        case 28:
          String musicTitle = levels[mapIndex].text.substring(levels[mapIndex].textStarts[levels[mapIndex].entryArgs[curIdx]], levels[mapIndex].textEnds[levels[mapIndex].entryArgs[curIdx]] + 1);
          animState.musicPlayer.play(1, musicTitle);
          lastMessage = musicTitle;
          break;
        case 31:
          String musicTitle2 = levels[mapIndex].text.substring(levels[mapIndex].textStarts[levels[mapIndex].entryArgs[curIdx]], levels[mapIndex].textEnds[levels[mapIndex].entryArgs[curIdx]] + 1);
          animState.musicPlayer.play(1, musicTitle2);
          break;
        case 26:
          if (player.stats[3] < levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx]) {
            player.stats[4] = player.stats[3];
          } else {
            if (player.stats[4] + levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx] > player.stats[3]) {
              player.stats[4] = player.stats[3];
            } else {
              player.stats[4] = player.stats[4] + levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx];
            }
          }
          break;
        case 25:
          if (player.stats[1] < levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx]) {
            player.stats[2] = player.stats[1];
          } else {
            if (player.stats[2] + levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx] > player.stats[1]) {
              player.stats[2] = player.stats[1];
            } else {
              player.stats[2] = player.stats[2] + levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx];
            }
          }
          break;
        case 24:
          player.unused = player.unused + levels[mapIndex].entryArgs[curIdx] * levels[mapIndex].entryTextIndex[curIdx];
          break;
        case 32:
          player.unused = player.unused - levels[mapIndex].entryArgs[curIdx];
          break;
        case 21:
          initPhase = levels[mapIndex].entryArgs[curIdx];
          break;
        case 22:
          String itemName = levels[mapIndex].text.substring(levels[mapIndex].textStarts[levels[mapIndex].entryTextIndex[curIdx]], levels[mapIndex].textEnds[levels[mapIndex].entryTextIndex[curIdx]] + 1);
          animState.addItem(itemName, levels[mapIndex].entryArgs[curIdx]);
          break;
        case 33:
          dialog2.show();
          dialog2.reset();
          dialog2.phase = levels[mapIndex].entryArgs[curIdx];
          dialog2.selection = levels[mapIndex].entryTextIndex[curIdx] * levels[mapIndex].entryAux[curIdx];
          dialog2.index = levels[mapIndex].entryFlags[curIdx] * levels[mapIndex].entryAux[curIdx];
          break;
        case 20:
          player.setSkillSet(levels[mapIndex].entryArgs[curIdx]);
          break;
        case 16:
          dialog3.show();
          dialog3.reset();
          break;
        case 29:
          if (levels[mapIndex].entryArgs[curIdx] == 0) {
            active = false;
            break;
          }
          if (levels[mapIndex].entryArgs[curIdx] == 1) {
            active = true;
          }
          break;
        case 14:
          inputHandler.handleKey(levels[mapIndex].entryArgs[curIdx]);
          break;
        case 3:
          refreshScene();
          System.gc();
          byte previousMap = currentMapIndex;
          currentMapIndex = levels[previousMap].entryArgs[curIdx];
          playerX = levels[previousMap].entryTextIndex[curIdx];
          playerY = levels[previousMap].entryFlags[curIdx];
          pageIndex = playerX;
          pageCount = playerY;
          facing = levels[previousMap].entryAux[curIdx];
          refreshMapCache(currentMapIndex);
          levels[currentMapIndex].offsetX = playerX;
          levels[currentMapIndex].offsetY = playerY;
          resetInput();
          if (previousMap != currentMapIndex) {
            resetTimers();
            sceneChanged = true;
            animState.fadeToBlack = true;
          }
          justEntered = false;
          try {
            Thread.sleep(500L);
          } catch (InterruptedException ex) {}
          break;
        default:
          break;
      }
      ++posX;
    }
    if (levels[mapIndex].actionTypes[currentScene] == 0) {
      levels[mapIndex].actionTypes[currentScene] = -1;
    }
    currentScene = -1;
    return true;
  }

  private void saveGame(byte saveIndex) {
    try {
      RecordStore.deleteRecordStore("xzcSave");
    } catch (RecordStoreException exception) {}
    try {
      RecordStore recordStore = RecordStore.openRecordStore("xzcSave", true);
      byte[] saveData = new byte[167];
      saveData[0] = saveIndex;
      saveData[1] = currentMapIndex;
      saveData[2] = playerX;
      saveData[3] = playerY;
      saveData[4] = initPhase;
      saveData[5] = (byte)message.getBytes().length;
      saveData[6] = 0;
      saveData[7] = 0;
      for (char i = Character.MIN_VALUE; i < '\024'; i = (char)(i + 1)) {
        saveData[8 + (i << 1)] = 1;
        saveData[8 + (i << 1) + 1] = 22;
      }
      saveData[48] = 22;
      saveData[49] = 22;
      saveData[50] = 22;
      saveData[51] = 22;
      for (char j = Character.MIN_VALUE; j < ' '; j = (char)(j + 1))
        saveData[j + 51] = 22;
      for (char k = Character.MIN_VALUE; k < '\006'; k = (char)(k + 1))
        saveData[k + 83] = 22;
      for (char m = Character.MIN_VALUE; m < '\016'; m = (char)(m + 1))
        saveData[m + 89] = 22;
      for (char n = Character.MIN_VALUE; n < '@'; n = (char)(n + 1))
        saveData[n + 103] = (byte)((flags[n] != false) ? 1 : 0);
      recordStore.addRecord(saveData, 0, saveData.length);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeUTF(message);
      byte[] messageBytes = byteArrayOutputStream.toByteArray();
      recordStore.addRecord(messageBytes, 0, messageBytes.length);
      if (saveIndex < 100) {
        byteArrayOutputStream.reset();
        for (int currentMapIndex = 0; currentMapIndex < partyCount; currentMapIndex++) {
          for (byte b = 0; b < levels[currentMapIndex].mapWidth; b = (byte)(b + 1)) {
            for (byte b1 = 0; b1 < levels[currentMapIndex].mapHeight; b1 = (byte)(b1 + 1))
              dataOutputStream.writeByte(levels[currentMapIndex].tiles[b][b1]);
          }
          dataOutputStream.write(levels[currentMapIndex].objectTypes);
          dataOutputStream.write(levels[currentMapIndex].objectState);
          dataOutputStream.write(levels[currentMapIndex].actionTypes);
        }
        byte[] levelBytes = byteArrayOutputStream.toByteArray();
        recordStore.addRecord(levelBytes, 0, levelBytes.length);
      }
      recordStore.closeRecordStore();
    } catch (RecordStoreException recordStoreException) {
    } catch (IOException ioException) {}
  }

  public final void enterMap(int chapterIndex, int mapIndex) {
    busy = false;
    choiceMode = 0;
    menu.visible = false;
    menu.hide();
    animating = false;
    player.unused = 0;
    player.resetStats(100);
    animState.reset();
    buildTileMap();
    loadPaths();
    clearSwitches();
    chapter = (byte)chapterIndex;
    currentMapIndex = (byte)mapIndex;
    if (!loadMap(chapter, currentMapIndex))
      return;
    refreshMapCache(currentMapIndex);
    animating = false;
    animState.entryCount = 0;
    animState.pageCount = 0;
    animState.itemCount = 0;
    animState.clearTags();
    currentScene = -1;
    posX = -1;
    cursorCol = -1;
    cursorSlot = -1;
    justEntered = true;
    checkTriggers();
    message = "\u672a\u77e5\u4efb\u52d9";
    player.loadStats(true);
    player.restoreMax();
  }

  // monsterAttrs lists the enemies as "id*level" entries separated by '#'.
  private void startBattle(byte difficulty, int monsterId, String monsterAttrs) {
    animState.gameCanvas.loadingCanvas.show();
    refreshScene();
    this.difficulty = difficulty;
    int[] enemyIds = new int[monsterId];
    int[] enemyLevels = new int[monsterId];
    int index = 0;
    int endIdx = -1;
    String info = monsterAttrs;
    for (int cnt = 0; cnt < monsterId; cnt++) {
      String string = "";
      if (cnt + 1 == monsterId) {
        string = info;
      } else if ((endIdx = info.indexOf("#")) != -1) {
        string = info.substring(0, endIdx);
        info = info.substring(endIdx + 1, info.length());
      }
      if ((endIdx = string.indexOf("*")) != -1) {
        enemyIds[index] = Integer.parseInt(string.substring(0, endIdx));
        enemyLevels[index] = Integer.parseInt(string.substring(endIdx + 1, string.length()));
        index++;
      }
    }
    dialog = new LevelData();
    if (false == dialog.open(240, 290))
      return;
    dialog.view.setPosition(120, 2760);
    dialog.view.setSize(290, 320);
    dialog.view.clear();
    dialog.view.setLimits(120, 290);
    battle = new BattleScene();
    battle.setScreen(animState);
    battle.setGame(this);
    battle.setupHud();
    battle.startBattle(chapter, currentMapIndex, monsterId, enemyIds, enemyLevels, levels[currentMapIndex].sprites, this, false);
    animating = true;
    animState.reset();
    animState.gameCanvas.loadingCanvas.hide();
    animState.gameCanvas.setFrameMode(1);
  }

  private static void refreshMapCache(int mapId) {
    Entity levelData = levels[mapId];
    byte[] objectSlots = new byte[levels[currentMapIndex].sprites.size()];
    byte[] slotIds = new byte[objectSlots.length];
    byte slot = 0;
    while (slot < objectSlots.length) {
      slotIds[slot] = slot;
      levels[currentMapIndex].sprites.remove(slot);
      slot = (byte)(slot + 1);
    }
    System.gc();
    boolean[] isFree = new boolean[8];
    for (slot = 0; slot < levelData.mapWidth; slot++) {
      for (byte column = 0; column < levelData.mapHeight; column = (byte)(column + 1))
        isFree[levelData.tiles[slot][column] & 0x7] = true;
    }
    for (slot = 0; slot < 7; slot++) {
      if (isFree[slot])
        levels[currentMapIndex].sprites.mark(slot);
    }
    for (byte objectSlot = 0; objectSlot < levelData.objectCount; objectSlot++) {
      if (levelData.objectTypes[objectSlot] < objectSlots.length)
        objectSlots[levelData.objectTypes[objectSlot]] = (byte)(objectSlots[levelData.objectTypes[objectSlot]] + 1);
    }
    int freeSlots = 0;
    for (slot = 0; slot < objectSlots.length; slot++) {
      if (objectSlots[slot] > 0)
        levels[currentMapIndex].sprites.mark(slotIds[slot]);
    }
  }

}
