package battle2;

import battle.LevelScreen;
import battle.TurnManager;

import app.core.GameData;

import game.GameCanvas;
import game.PngSprite;
import game.StageMap;

import engine.ActionQueue;
import engine.Dialog;
import engine.HudText;
import engine.MapData;
import engine.Sprite;
import engine.SpriteSheet;

import app.draw.DrawingUtils;
import app.draw.FixedPoint;
import app.draw.RandomRanges;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    private static StageMap[] maps;
    private int npc1X;
    private int npc1Y;
    private int npc2X;
    private int npc2Y;
    private int npc3X;
    private int npc3Y;
    private int gaugeX;
    private int gaugeY;
    private int hudX;
    private int hudY;
    private int buttonX;
    private int buttonY;
    private SpriteSheet uiImages;
    private SpriteSheet backgroundImages;
    private GameCanvas game;
    private GameData context;
    private Dialog bgPanel;
    private Image bgImage;
    private Sprite leftSpriteSet;
    private Sprite rightSpriteSet;
    private MapData mapLayer;
    private BattleWindow battleController;
    private ActionQueue actionQueue;
    private LevelScreen firstUnit;
    private LevelScreen secondUnit;
    private LevelScreen thirdUnit;
    private TurnManager turnManager;
    private Dialog effectPanel;
    private boolean canEscape = true;
    public boolean battleOver;
    public boolean playerDefeated;
    private boolean victoryPending;
    private boolean levelUpPending;
    private boolean escapePending = false;
    private int timer;
    private int expGained;
    private int moneyGained;
    private int turnCounter;
    private int phase;
    private HudText hudFont;
    private String[] portraitPaths = new String[10];
    private int battleType;

    public BattleScene() {
        this.levelUpPending = false;
        this.timer = 0;
        this.expGained = 0;
        this.moneyGained = 0;
        this.victoryPending = false;
        this.battleOver = false;
        this.playerDefeated = false;
        this.leftSpriteSet = null;
        this.rightSpriteSet = null;
        this.turnCounter = 0;
        this.phase = 0;
        this.buttonX = 195;
        this.buttonY = 209;
        this.npc1X = 79;
        this.npc1Y = 170;
        this.npc2X = 99;
        this.npc2Y = 161;
        this.npc3X = 119;
        this.npc3Y = 152;
        this.gaugeX = 48;
        this.gaugeY = 250;
        this.hudX = 220;
        this.hudY = 29;
        this.bgPanel = null;
        this.effectPanel = null;
        this.battleType = -1;
        this.bgImage = null;
        this.battleController = new BattleWindow();
        this.uiImages = new SpriteSheet();
        this.backgroundImages = new SpriteSheet();
        this.bgPanel = new Dialog();
        this.effectPanel = new Dialog();
        this.leftSpriteSet = new Sprite();
        int[] frames = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        this.leftSpriteSet.build(this.uiImages, frames, 5, 5, 9, null);
        this.leftSpriteSet.commit();
        this.rightSpriteSet = new Sprite();
        frames = new int[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
        this.rightSpriteSet.build(this.uiImages, frames, 5, 9, 10, null);
        this.rightSpriteSet.commit();
        this.portraitPaths[0] = "/b2_13.png";
        this.portraitPaths[1] = "/b2_2.png";
        this.portraitPaths[2] = "/b2_13.png";
        this.portraitPaths[3] = "/b2_2.png";
        this.portraitPaths[4] = "/b2_13.png";
        this.portraitPaths[5] = "/b2_4.png";
        this.portraitPaths[6] = "/b2_4.png";
        this.hudFont = new HudText();
        int[] digitFrames = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        this.hudFont.build(this.uiImages, digitFrames, 5, 9, null);
    }

    public final void setGame(GameCanvas game) {
        this.game = game;
    }

    // Phases 1-3 are the enemy units' turns, 4 is the player's; dead units are skipped.
    private void advancePhase() {
        if (this.phase == 1) {
            this.phase = 2;
            if (this.secondUnit.getState() == 1) {
                this.advancePhase();
            }
        } else if (this.phase == 2) {
            this.phase = 3;
            if (this.thirdUnit.getState() == 1) {
                this.advancePhase();
            }
        } else if (this.phase == 3) {
            this.phase = 4;
            this.battleController.reset();
        } else if (this.phase == 4) {
            this.phase = 1;
            if (this.firstUnit.getState() == 1) {
                this.advancePhase();
            }
        }

    }

    public final void startBattle(int type, int variant, int layout, int[] enemyIds, int[] enemyLevels, PngSprite sprites, GameCanvas canvas, boolean escapable) {
        this.canEscape = escapable;
        this.timer = 0;
        this.expGained = 0;
        this.victoryPending = false;
        this.battleOver = false;
        this.playerDefeated = false;
        this.levelUpPending = false;
        this.phase = 4;
        this.turnCounter = 0;
        this.battleType = type;

        byte sceneCount;
        try {
            InputStream mapStream = GameCanvas.openResource(this.getClass(), "/battle/battle_map.png");
            mapStream.skip(2L);
            if ((sceneCount = (byte)mapStream.read()) <= 0) {
                System.out.println("地图数据错误,场景数为0");
                return;
            }

            System.out.println(new StringBuffer().append("地图场景数 ").append(sceneCount).toString());
            maps = new StageMap[sceneCount];

            for(int scene = 0; (byte)scene < sceneCount; ++scene) {
                maps[scene] = new StageMap();
                maps[scene].load(mapStream, this.battleType, (byte)scene, this.context);
            }

            mapStream.close();
            int mapIndex = 0;
            if (this.battleType == 2) {
                if (variant == 1) {
                    mapIndex = 6;
                } else if (variant == 0) {
                    mapIndex = 7;
                } else {
                    mapIndex = 0;
                }
            } else if (this.battleType == 3) {
                mapIndex = 1;
            } else if (this.battleType == 4) {
                if (variant != 3 && variant != 4) {
                    if (variant != 5 && variant != 6) {
                        if (variant == 8 || variant == 9) {
                            mapIndex = 3;
                        }
                    } else {
                        mapIndex = 2;
                    }
                } else {
                    mapIndex = 0;
                }
            } else if (this.battleType == 5) {
                if (variant == 9) {
                    mapIndex = 5;
                } else {
                    mapIndex = 4;
                }
            }

            InputStream portraitStream = GameCanvas.openResource(this.getClass(), this.portraitPaths[this.battleType]);
            maps[mapIndex].sprites = sprites;
            this.bgImage = maps[mapIndex].render();
            GameCanvas.refreshScene();
            portraitStream.close();
            System.gc();

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
        } catch (IOException ignored) {
        }

        this.battleController.reset();

        try {
            InputStream uiStream = GameCanvas.openResource(this.getClass(), "/battle/b2_battle_UI.png");
            this.uiImages.load(uiStream, true);
            uiStream.close();
        } catch (IOException ignored) {
        }

        String backgroundPath = "";
        if (this.battleType == 1) {
            backgroundPath = "/battle/b2_battle_1.png";
        } else if (this.battleType == 2) {
            backgroundPath = "/battle/b2_battle_1.png";
        } else if (this.battleType == 3) {
            backgroundPath = "/battle/b2_battle_2.png";
        } else if (this.battleType == 4) {
            backgroundPath = "/battle/b2_battle_3.png";
        } else if (this.battleType == 5) {
            backgroundPath = "/battle/b2_battle_4.png";
        } else if (this.battleType == 6) {
            backgroundPath = "/battle/b2_battle_4.png";
        }

        this.game.player.enterBattle((byte)0, this.uiImages, this.uiImages, null, this.buttonX, this.buttonY, this.leftSpriteSet, this.rightSpriteSet);
        this.game.player.initStage();

        try {
            InputStream backgroundStream = GameCanvas.openResource(this.getClass(), backgroundPath);
            this.backgroundImages.load(backgroundStream, true);
            backgroundStream.close();
        } catch (IOException ignored) {
        }

        this.firstUnit = new LevelScreen(1);
        this.secondUnit = new LevelScreen(2);
        this.thirdUnit = new LevelScreen(3);
        // layout is the number of real enemies; unused slots get placeholder units
        if (layout == 1) {
            this.firstUnit.enterStage((byte)1, 1, -1, this.backgroundImages, this.uiImages, null, this.npc1X, this.npc1Y, this.leftSpriteSet, this.rightSpriteSet);
            this.firstUnit.initStage();
            this.firstUnit.setAlive(false);
            this.secondUnit.enterStage((byte)2, enemyIds[0], enemyLevels[0], this.backgroundImages, this.uiImages, null, this.npc2X, this.npc2Y, this.leftSpriteSet, this.rightSpriteSet);
            this.secondUnit.initStage();
            this.thirdUnit.enterStage((byte)3, 1, -1, this.backgroundImages, this.uiImages, null, this.npc3X, this.npc3Y, this.leftSpriteSet, this.rightSpriteSet);
            this.thirdUnit.initStage();
            this.thirdUnit.setAlive(false);
        } else if (layout == 2) {
            this.firstUnit.enterStage((byte)1, 1, -1, this.backgroundImages, this.uiImages, null, this.npc1X, this.npc1Y, this.leftSpriteSet, this.rightSpriteSet);
            this.firstUnit.initStage();
            this.firstUnit.setAlive(false);
            this.secondUnit.enterStage((byte)2, enemyIds[0], enemyLevels[0], this.backgroundImages, this.uiImages, null, this.npc2X, this.npc2Y, this.leftSpriteSet, this.rightSpriteSet);
            this.secondUnit.initStage();
            this.thirdUnit.enterStage((byte)3, enemyIds[1], enemyLevels[1], this.backgroundImages, this.uiImages, null, this.npc3X, this.npc3Y, this.leftSpriteSet, this.rightSpriteSet);
            this.thirdUnit.initStage();
        } else if (layout == 3) {
            this.firstUnit.enterStage((byte)1, enemyIds[0], enemyLevels[0], this.backgroundImages, this.uiImages, null, this.npc1X, this.npc1Y, this.leftSpriteSet, this.rightSpriteSet);
            this.firstUnit.initStage();
            this.secondUnit.enterStage((byte)2, enemyIds[1], enemyLevels[1], this.backgroundImages, this.uiImages, null, this.npc2X, this.npc2Y, this.leftSpriteSet, this.rightSpriteSet);
            this.secondUnit.initStage();
            this.thirdUnit.enterStage((byte)3, enemyIds[2], enemyLevels[2], this.backgroundImages, this.uiImages, null, this.npc3X, this.npc3Y, this.leftSpriteSet, this.rightSpriteSet);
            this.thirdUnit.initStage();
        }

        this.turnManager = new TurnManager(this.game.player, this.firstUnit, this.secondUnit, this.thirdUnit);
        this.turnManager.setGame(this.context);
        this.actionQueue = new ActionQueue();
        this.actionQueue.reserve(10);
        this.actionQueue.enqueue(this.turnCounter, this.turnCounter, this.firstUnit);
        ++this.turnCounter;
        this.actionQueue.enqueue(this.turnCounter, this.turnCounter, this.secondUnit);
        ++this.turnCounter;
        this.actionQueue.enqueue(this.turnCounter, this.turnCounter, this.thirdUnit);
        ++this.turnCounter;
        this.actionQueue.enqueue(this.turnCounter, this.turnCounter, this.game.player);
        ++this.turnCounter;
        this.actionQueue.start();
        this.context.stripeMode = 1;
        this.context.stripeWidth = 4;
        this.context.stripeTimer = 0;
        this.battleController.setUnits(this.firstUnit, this.secondUnit, this.thirdUnit);
        this.battleController.activate();
        this.game.player.context = this.context;
        this.firstUnit.context = this.context;
        this.secondUnit.context = this.context;
        this.thirdUnit.context = this.context;
    }

    public final void render(Graphics graphics) {
        // An escape attempt skips this frame's updates but the scene is still drawn.
        update:
        {
            if (this.phase == 4 && this.game.player.getAction() == -1 && this.battleController.update() != -1) {
                if (this.battleController.getResult() == 1) {
                    if (this.battleController.getChosenTarget() == 1) {
                        this.game.player.attack(1, this.npc1X, this.npc1Y);
                    } else if (this.battleController.getChosenTarget() == 2) {
                        this.game.player.attack(2, this.npc2X, this.npc2Y);
                    } else if (this.battleController.getChosenTarget() == 3) {
                        this.game.player.attack(3, this.npc3X, this.npc3Y);
                    }

                    this.battleController.abort();
                } else if (this.battleController.getResult() == 2) {
                    if (this.battleController.getChosenTarget() == 1) {
                        this.game.player.useSkill(this.battleController.actionParam, 1, this.npc1X, this.npc1Y);
                    } else if (this.battleController.getChosenTarget() == 2) {
                        this.game.player.useSkill(this.battleController.actionParam, 2, this.npc2X, this.npc2Y);
                    } else if (this.battleController.getChosenTarget() == 3) {
                        this.game.player.useSkill(this.battleController.actionParam, 3, this.npc3X, this.npc3Y);
                    }

                    this.battleController.abort();
                } else if (this.battleController.getResult() == 3) {
                    ;
                } else if (this.battleController.getResult() == 4 && !this.escapePending) {
                    if (!this.canEscape) {
                        this.escapePending = true;
                        this.timer = 0;
                        break update;
                    }

                    if (RandomRanges.nextByteInRange(this.context.random, 0, 10) <= 5) {
                        System.out.print("/n逃跑操作完成");
                        this.battleOver = true;
                        break update;
                    }

                    this.escapePending = true;
                    this.timer = 0;
                    break update;
                }
            }

            this.game.player.tick(0);
            if (this.firstUnit != null) {
                this.firstUnit.tick(0);
            }

            if (this.secondUnit != null) {
                this.secondUnit.tick(0);
            }

            if (this.thirdUnit != null) {
                this.thirdUnit.tick(0);
            }

            this.turnManager.tick(this.phase);
            boolean allDead;
            if (this.firstUnit.getState() == 1) {
                allDead = true;
            } else {
                allDead = false;
            }

            if (this.secondUnit.getState() != 1) {
                allDead = false;
            }

            if (this.thirdUnit.getState() != 1) {
                allDead = false;
            }

            if (allDead == true && !this.victoryPending && !this.levelUpPending) {
                System.out.print("杀死所有NPC,胜利");
                // Experience depends on each enemy's level relative to the player's
                int exp = 0;
                int levelDiff = 0;

                for(int unit = 0; unit < 3; ++unit) {
                    if (unit == 0) {
                        if (this.firstUnit.stats[0] == -1) {
                            continue;
                        }

                        levelDiff = this.firstUnit.stats[0] - this.game.player.stats[0];
                    } else if (unit == 1) {
                        if (this.secondUnit.stats[0] == -1) {
                            continue;
                        }

                        levelDiff = this.secondUnit.stats[0] - this.game.player.stats[0];
                    } else if (unit == 2) {
                        if (this.thirdUnit.stats[0] == -1) {
                            continue;
                        }

                        levelDiff = this.thirdUnit.stats[0] - this.game.player.stats[0];
                    }

                    if (levelDiff <= -3) {
                        ++exp;
                    } else if (levelDiff == -2) {
                        exp += 5;
                    } else if (levelDiff >= -1 && levelDiff <= 1) {
                        exp += 15;
                    } else if (levelDiff >= 2 && levelDiff <= 4) {
                        exp += 30;
                    } else if (levelDiff >= 5) {
                        exp += 45;
                    }
                }

                if (exp > 100) {
                    exp = 100;
                }

                this.expGained = exp;
                // Money is the sum of the enemies' levels
                int money = 0;
                if (this.firstUnit.stats[0] != -1) {
                    money += this.firstUnit.stats[0];
                }

                if (this.secondUnit.stats[0] != -1) {
                    money += this.secondUnit.stats[0];
                }

                if (this.thirdUnit.stats[0] != -1) {
                    money += this.thirdUnit.stats[0];
                }

                this.moneyGained = money;
                this.timer = 0;
                this.victoryPending = true;
                this.battleController.deactivate();
                this.game.player.stats[11] += this.expGained;
                this.game.player.gold += this.moneyGained;
            }

            boolean playerDead;
            if (this.game.player.getState() == 1) {
                playerDead = true;
            } else {
                playerDead = false;
            }

            if (playerDead == true) {
                System.out.print("被NPC杀死,失败");
                this.playerDefeated = true;
            }

            if (this.game.player.getAction() == 2) {
                this.game.player.finish();
                this.advancePhase();
            }

            if (this.firstUnit != null) {
                if (this.firstUnit.getAction() == 2) {
                    this.firstUnit.finish();
                    this.advancePhase();
                }
            } else if (this.phase == 1) {
                this.advancePhase();
            }

            if (this.secondUnit != null) {
                if (this.secondUnit.getAction() == 2) {
                    this.secondUnit.finish();
                    this.advancePhase();
                }
            } else if (this.phase == 2) {
                this.advancePhase();
            }

            if (this.thirdUnit != null) {
                if (this.thirdUnit.getAction() == 2) {
                    this.thirdUnit.finish();
                    this.advancePhase();
                }
            } else if (this.phase == 3) {
                this.advancePhase();
            }
        }

        if (!this.context.active) {
            this.bgPanel.draw(graphics, this.bgImage, 1);
        }

        this.game.player.paintOverlay(graphics);
        this.battleController.paintTargetMarkers(graphics);
        this.effectPanel.draw(graphics);
        this.hudFont.drawValue(this.game.player.stats[0], this.hudX - 4, this.hudY + 18);
        this.hudFont.paint(graphics);
        int barWidth = FixedPoint.multiply(25, FixedPoint.divide(this.game.player.stats[1] - this.game.player.stats[2], this.game.player.stats[1]));
        graphics.setColor(255, 0, 0);
        graphics.fillRect(this.hudX - 55, this.hudY + 6, barWidth, 2);
        int textWidth = (new StringBuffer()).append(this.game.player.stats[2]).append("/").append(this.game.player.stats[1]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[2], this.hudX - 50 - textWidth - 5, this.hudY + 10);
        this.hudFont.paint(graphics);
        graphics.setColor(-1426063361);
        textWidth -= (new StringBuffer()).append("").append(this.game.player.stats[2]).toString().length() * 5;
        GameData.drawOutlinedText(graphics, "/", this.hudX - 50 - 6 - textWidth, this.hudY - 3, 17, -1426063361, -1442840576);
        textWidth = (new StringBuffer()).append("").append(this.game.player.stats[1]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[1], this.hudX - 50 - textWidth, this.hudY + 10);
        this.hudFont.paint(graphics);
        barWidth = FixedPoint.multiply(20, FixedPoint.divide(this.game.player.stats[3] - this.game.player.stats[4], this.game.player.stats[3]));
        graphics.setColor(255, 255, 255);
        graphics.fillRect(this.hudX - 44, this.hudY + 11, barWidth, 2);
        textWidth = (new StringBuffer()).append(this.game.player.stats[4]).append("/").append(this.game.player.stats[3]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[4], this.hudX - 40 - textWidth, this.hudY + 20);
        this.hudFont.paint(graphics);
        graphics.setColor(-1426063361);
        textWidth -= (new StringBuffer()).append("").append(this.game.player.stats[4]).toString().length() * 5;
        GameData.drawOutlinedText(graphics, "/", this.hudX - 40 - 3 - textWidth, this.hudY + 9, 17, -1426063361, -1442840576);
        textWidth = (new StringBuffer()).append("").append(this.game.player.stats[3]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[3], this.hudX - 40 - textWidth, this.hudY + 20);
        this.hudFont.paint(graphics);
        if (this.battleController.getResult() != -1 && this.phase == 4) {
            this.thirdUnit.paint(graphics);
            this.secondUnit.paint(graphics);
            this.firstUnit.paint(graphics);
            this.game.player.paint(graphics);
        } else {
            this.game.player.paint(graphics);
            this.thirdUnit.paint(graphics);
            this.secondUnit.paint(graphics);
            this.firstUnit.paint(graphics);
        }

        this.battleController.paintMenu(graphics);
        this.thirdUnit.paintOverlay(graphics);
        this.secondUnit.paintOverlay(graphics);
        this.firstUnit.paintOverlay(graphics);
        this.battleController.paintUnitLabels(graphics);
        if (this.victoryPending) {
            String title = "勝利";
            String expLine = (new StringBuffer()).append("獲得").append(this.expGained).append("點經驗").toString();
            String moneyLine = (new StringBuffer()).append("獲得").append(this.moneyGained).append("兩金錢").toString();
            int centerY = 145 - this.context.gameCanvas.font.getHeight() / 2;
            int boxWidth = this.context.gameCanvas.font.stringWidth(expLine) + 20;
            int boxX = 120 - boxWidth / 2 + 5;
            int boxY = centerY - 3 + 3 - this.context.gameCanvas.font.getHeight();
            int boxHeight = 3 * (this.context.gameCanvas.font.getHeight() + 5);
            graphics.setColor(-1442840576);
            graphics.fillRect(boxX - 2, boxY - 2, boxWidth, boxHeight);
            graphics.setColor(-1428118227);
            graphics.fillRect(boxX - 2, boxY - 2, boxWidth, 1);
            graphics.fillRect(boxX - 2, boxY - 2, 1, boxHeight);
            graphics.fillRect(boxX - 2, boxY - 2 + boxHeight, boxWidth, 1);
            graphics.fillRect(boxX - 2 + boxWidth, boxY - 2, 1, boxHeight);
            graphics.setColor(-1426063361);
            graphics.drawString(title, 120 - this.context.gameCanvas.font.stringWidth(title) / 2, boxY, 20);
            graphics.drawString(expLine, 120 - this.context.gameCanvas.font.stringWidth(expLine) / 2, boxY + this.context.gameCanvas.font.getHeight() + 2, 20);
            graphics.drawString(moneyLine, 120 - this.context.gameCanvas.font.stringWidth(moneyLine) / 2, boxY + this.context.gameCanvas.font.getHeight() + this.context.gameCanvas.font.getHeight() + 4, 20);
            if (this.timer == 60) {
                this.victoryPending = false;
                int newLevel;
                if ((newLevel = this.game.player.findLevelIndex(this.game.player.stats[11])) > this.game.player.stats[0]) {
                    this.game.player.loadStats(true);
                    this.game.player.restoreMax();
                    this.levelUpPending = true;
                    this.timer = 0;
                } else {
                    this.battleOver = true;
                }
            } else {
                ++this.timer;
            }
        }

        if (this.levelUpPending) {
            String message;
            int centerY = 145 - this.context.gameCanvas.font.getHeight() / 2;
            int boxWidth = this.context.gameCanvas.font.stringWidth(message = "等級提升一級") + 20;
            int boxX = 120 - boxWidth / 2;
            int boxY = centerY - 3 - this.context.gameCanvas.font.getHeight();
            graphics.setColor(-1442840576);
            graphics.fillRect(boxX - 2, boxY - 2, boxWidth, this.context.gameCanvas.font.getHeight() + 5);
            graphics.setColor(-1428118227);
            graphics.fillRect(boxX - 2, boxY - 2, boxWidth, 1);
            graphics.fillRect(boxX - 2, boxY - 2, 1, this.context.gameCanvas.font.getHeight() + 5);
            graphics.fillRect(boxX - 2, boxY - 2 + this.context.gameCanvas.font.getHeight() + 5, boxWidth, 1);
            graphics.fillRect(boxX - 2 + boxWidth, boxY - 2, 1, this.context.gameCanvas.font.getHeight() + 5);
            graphics.setColor(-1426063361);
            graphics.drawString(message, boxX + 5, boxY, 20);
            if (this.timer == 50) {
                this.battleOver = true;
                this.levelUpPending = false;
            } else {
                ++this.timer;
            }
        }

        if (this.escapePending) {
            String message = "  逃跑失敗   ";
            int messageWidth = this.context.gameCanvas.font.stringWidth(message);
            int boxHeight = 10 + this.context.gameCanvas.font.getHeight();
            int boxY = 145 - (boxHeight >> 1);
            int boxX = 120 - messageWidth / 2;
            DrawingUtils.drawShadowBox(graphics, boxX, boxY, messageWidth, boxHeight, 2);
            graphics.setColor(-1426063361);
            graphics.drawString(message, boxX, boxY + 5, 20);
            if (this.timer == 30) {
                this.game.player.finish();
                this.advancePhase();
                this.escapePending = false;
            } else {
                ++this.timer;
            }
        }

    }

    public final void releaseImages() {
        this.uiImages.release();
        this.backgroundImages.release();
    }

    public final void setupHud() {
        this.mapLayer = null;
        this.bgPanel.load(this.uiImages, -1, 240, 290, null);
        this.bgPanel.show();
        this.bgPanel.sprite.setPosition(120, 275);
        this.battleController.setTextRenderer(this.context);
        this.battleController.setup(this.uiImages, this.gaugeX, this.gaugeY, null, this.game.player);
        this.effectPanel.load(this.uiImages, 1, 61, 36, null);
        this.effectPanel.show();
        this.effectPanel.sprite.setPosition(this.hudX - 30, this.hudY + 18);
    }

    public final void handleKey(int keyCode) {
        this.battleController.handleKey(keyCode);
        if (this.escapePending) {
            return;
        }
    }

    public final void setScreen(GameData context) {
        this.context = context;
    }
}
