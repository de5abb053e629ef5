/*
 * Runs one turn-based fight between the player and three enemy slots, split into a loading step
 * and a per-frame step. startBattle reads the battle map file, renders one of its scenes as the
 * background, loads the UI and enemy sheets, places real or placeholder units in slots 1 to 3, and
 * opens with phase 4, the player's turn. render is called once per frame and both updates and
 * draws: in phase 4 it turns the battle menu's result into a player action, then ticks every actor
 * and the TurnManager, checks for victory or defeat, and moves the phase on when an actor's action
 * reaches 2. The victory, level-up and failed-escape banners share one timer field, and battleOver
 * and playerDefeated are public flags the caller reads. setGame and setContext must be called
 * before startBattle, because it dereferences game.player and context without checks, and
 * startBattle must run before render, which uses the units and turnManager it creates.
 */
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
    /**
     * Static, so every instance shares it; startBattle replaces it with a new array sized by the
     * scene count read from the map file.
     */
    private static StageMap[] maps;
    /**
     * Screen positions of enemy slots 1 to 3, stepping 20 right and 9 up per slot (79,170 then
     * 99,161 then 119,152); render also passes them as the target point of player attacks and
     * skills.
     */
    private int enemy1X;
    private int enemy1Y;
    private int enemy2X;
    private int enemy2Y;
    private int enemy3X;
    private int enemy3Y;
    /**
     * Top-left anchor for the battle menu, passed to battleWindow.setup.
     */
    private int menuX;
    private int menuY;
    /**
     * Anchor of the player HUD; the panel, both bars and all their numbers are drawn at offsets
     * from hudX and hudY, so moving these two moves the whole block.
     */
    private int hudX;
    private int hudY;
    private int heroX;
    private int heroY;
    /**
     * Shared by the digit sprites, the HUD font, both panels, the menu and the player; the
     * constructor builds sprites on it while it is still empty, and startBattle loads its image.
     */
    private SpriteSheet uiImages;
    private SpriteSheet enemySheet;
    private GameCanvas game;
    private GameData context;
    private Dialog bgPanel;
    private Image bgImage;
    private Sprite digits;
    private Sprite criticalDigits;
    private MapData mapLayer;
    private BattleWindow battleWindow;
    private ActionQueue actionQueue;
    private LevelScreen firstUnit;
    private LevelScreen secondUnit;
    private LevelScreen thirdUnit;
    private TurnManager turnManager;
    private Dialog hudPanel;
    private boolean canEscape = true;
    /**
     * Set by a successful escape, by the end of the victory banner when no level is gained, or by
     * the end of the level-up banner.
     */
    public boolean battleOver;
    /**
     * Set on every frame in which the player's state is 1; render never clears it and does not
     * stop on it.
     */
    public boolean playerDefeated;
    private boolean victoryPending;
    private boolean levelUpPending;
    private boolean escapePending = false;
    /**
     * Frame counter shared by the three banners; each sets it to 0 when it starts, so only one
     * banner should be counting at a time.
     */
    private int timer;
    private int expGained;
    private int moneyGained;
    /**
     * startBattle enqueues the four actors with ids 0 to 3 and leaves this at 4.
     */
    private int turnCounter;
    /**
     * startBattle sets it to 4, so the player always acts first.
     */
    private int phase;
    private HudText hudFont;
    /**
     * Indexed by battleType in startBattle; only entries 0 to 6 are filled, and entries 7 to 9
     * stay null.
     */
    private String[] sheetPaths = new String[10];
    private int battleType;

    /**
     * Sets the default layout, creates the helper objects and builds the two digit sprites against
     * the still-unloaded uiImages sheet.
     */
    public BattleScene() {
        this.levelUpPending = false;
        this.timer = 0;
        this.expGained = 0;
        this.moneyGained = 0;
        this.victoryPending = false;
        this.battleOver = false;
        this.playerDefeated = false;
        this.digits = null;
        this.criticalDigits = null;
        this.turnCounter = 0;
        this.phase = 0;
        this.heroX = 195;
        this.heroY = 209;
        this.enemy1X = 79;
        this.enemy1Y = 170;
        this.enemy2X = 99;
        this.enemy2Y = 161;
        this.enemy3X = 119;
        this.enemy3Y = 152;
        this.menuX = 48;
        this.menuY = 250;
        this.hudX = 220;
        this.hudY = 29;
        this.bgPanel = null;
        this.hudPanel = null;
        this.battleType = -1;
        this.bgImage = null;
        this.battleWindow = new BattleWindow();
        this.uiImages = new SpriteSheet();
        this.enemySheet = new SpriteSheet();
        this.bgPanel = new Dialog();
        this.hudPanel = new Dialog();
        this.digits = new Sprite();
        // Frames 6 to 15 of uiImages form the normal digit set; frames 16 to 25 below form the
        // criticalDigits set.
        int[] frames = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        this.digits.build(this.uiImages, frames, 5, 5, 9, null);
        this.digits.commit();
        this.criticalDigits = new Sprite();
        frames = new int[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
        this.criticalDigits.build(this.uiImages, frames, 5, 9, 10, null);
        this.criticalDigits.commit();
        this.sheetPaths[0] = "/b2_13.png";
        this.sheetPaths[1] = "/b2_2.png";
        this.sheetPaths[2] = "/b2_13.png";
        this.sheetPaths[3] = "/b2_2.png";
        this.sheetPaths[4] = "/b2_13.png";
        this.sheetPaths[5] = "/b2_4.png";
        this.sheetPaths[6] = "/b2_4.png";
        this.hudFont = new HudText();
        // Uses the same frames 6 to 15 as the digits sprite.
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
            // Resetting the menu when phase 4 begins reopens it for the player's new turn.
            this.battleWindow.reset();
        } else if (this.phase == 4) {
            this.phase = 1;
            if (this.firstUnit.getState() == 1) {
                this.advancePhase();
            }
        }

    }

    /**
     * type picks the sheetPaths entry, the enemy sheet and, with variant, the background scene;
     * layout is 1, 2 or 3 and enemyIds and enemyLevels need at least that many entries. With any
     * other layout no unit is entered into a stage, but the three LevelScreen objects are still
     * created.
     */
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
            // The map file is read as two skipped bytes, one signed byte with the scene count, and
            // then each scene in turn from the same stream through StageMap.load.
            InputStream mapStream = GameCanvas.openResource(this.getClass(), "/battle/battle_map.png");
            mapStream.skip(2L);
            // The count is cast to a signed byte, so a zero, an end-of-stream -1 or any byte of
            // 128 or more is rejected, and the method returns before any sheet, unit or queue is
            // set up.
            if ((sceneCount = (byte)mapStream.read()) <= 0) {
                System.out.println("地图数据错误,场景数为0");
                return;
            }

            System.out.println(new StringBuffer().append("地图场景数 ").append(sceneCount).toString());
            maps = new StageMap[sceneCount];

            // The loop counter is cast to byte so that it is compared on the same signed scale as
            // sceneCount.
            for(int scene = 0; (byte)scene < sceneCount; ++scene) {
                maps[scene] = new StageMap();
                maps[scene].load(mapStream, this.battleType, (byte)scene, this.context);
            }

            mapStream.close();
            // Scene choice: type 2 uses 6 for variant 1, 7 for variant 0 and 0 otherwise; type 3
            // uses 1; type 4 uses 0 for variants 3 and 4, 2 for 5 and 6, 3 for 8 and 9, and 0
            // otherwise; type 5 uses 5 for variant 9 and 4 otherwise; every other type uses 0. The
            // file must hold more scenes than the chosen index, or maps[mapIndex] throws, which
            // the IOException handler does not catch.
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

            // Also indexes sheetPaths by battleType, so type must be between 0 and 9.
            InputStream sheetStream = GameCanvas.openResource(this.getClass(), this.sheetPaths[this.battleType]);
            // The caller's sprites are attached to the chosen scene before render builds the
            // background image from it.
            maps[mapIndex].sprites = sprites;
            this.bgImage = maps[mapIndex].render();
            // After the scene is unloaded and collection is requested, startBattle blocks the
            // calling thread for one second.
            GameCanvas.unloadScene();
            sheetStream.close();
            System.gc();

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
        } catch (IOException ignored) {
        }

        // Runs even if map loading failed, in which case bgImage keeps its previous value, which
        // is null on the first battle.
        this.battleWindow.reset();

        try {
            // A read failure here is ignored, leaving uiImages empty while the rest of the setup
            // goes on.
            InputStream uiStream = GameCanvas.openResource(this.getClass(), "/battle/b2_battle_UI.png");
            this.uiImages.load(uiStream, true);
            uiStream.close();
        } catch (IOException ignored) {
        }

        // Types 1 and 2 share one enemy sheet, and so do types 5 and 6.
        String enemySheetPath = "";
        if (this.battleType == 1) {
            enemySheetPath = "/battle/b2_battle_1.png";
        } else if (this.battleType == 2) {
            enemySheetPath = "/battle/b2_battle_1.png";
        } else if (this.battleType == 3) {
            enemySheetPath = "/battle/b2_battle_2.png";
        } else if (this.battleType == 4) {
            enemySheetPath = "/battle/b2_battle_3.png";
        } else if (this.battleType == 5) {
            enemySheetPath = "/battle/b2_battle_4.png";
        } else if (this.battleType == 6) {
            enemySheetPath = "/battle/b2_battle_4.png";
        }

        // The player is placed at the hero position with the shared digit sprites; uiImages is
        // passed for both of the sheet arguments.
        this.game.player.enterBattle((byte)0, this.uiImages, this.uiImages, null, this.heroX, this.heroY, this.digits, this.criticalDigits);
        this.game.player.initStage();

        try {
            InputStream enemyStream = GameCanvas.openResource(this.getClass(), enemySheetPath);
            this.enemySheet.load(enemyStream, true);
            enemyStream.close();
        } catch (IOException ignored) {
        }

        // The slot number given to each LevelScreen is the same number render uses as a target and
        // advancePhase uses as a phase.
        this.firstUnit = new LevelScreen(1);
        this.secondUnit = new LevelScreen(2);
        this.thirdUnit = new LevelScreen(3);
        // layout is the number of real enemies; unused slots get placeholder units
        if (layout == 1) {
            // One enemy uses the middle slot; slots 1 and 3 get placeholder id 1 with level -1 and
            // are marked not alive.
            this.firstUnit.enterStage((byte)1, 1, -1, this.enemySheet, this.uiImages, null, this.enemy1X, this.enemy1Y, this.digits, this.criticalDigits);
            this.firstUnit.initStage();
            this.firstUnit.setAlive(false);
            this.secondUnit.enterStage((byte)2, enemyIds[0], enemyLevels[0], this.enemySheet, this.uiImages, null, this.enemy2X, this.enemy2Y, this.digits, this.criticalDigits);
            this.secondUnit.initStage();
            this.thirdUnit.enterStage((byte)3, 1, -1, this.enemySheet, this.uiImages, null, this.enemy3X, this.enemy3Y, this.digits, this.criticalDigits);
            this.thirdUnit.initStage();
            this.thirdUnit.setAlive(false);
        } else if (layout == 2) {
            // Two enemies use slots 2 and 3, and slot 1 becomes a placeholder.
            this.firstUnit.enterStage((byte)1, 1, -1, this.enemySheet, this.uiImages, null, this.enemy1X, this.enemy1Y, this.digits, this.criticalDigits);
            this.firstUnit.initStage();
            this.firstUnit.setAlive(false);
            this.secondUnit.enterStage((byte)2, enemyIds[0], enemyLevels[0], this.enemySheet, this.uiImages, null, this.enemy2X, this.enemy2Y, this.digits, this.criticalDigits);
            this.secondUnit.initStage();
            this.thirdUnit.enterStage((byte)3, enemyIds[1], enemyLevels[1], this.enemySheet, this.uiImages, null, this.enemy3X, this.enemy3Y, this.digits, this.criticalDigits);
            this.thirdUnit.initStage();
        } else if (layout == 3) {
            this.firstUnit.enterStage((byte)1, enemyIds[0], enemyLevels[0], this.enemySheet, this.uiImages, null, this.enemy1X, this.enemy1Y, this.digits, this.criticalDigits);
            this.firstUnit.initStage();
            this.secondUnit.enterStage((byte)2, enemyIds[1], enemyLevels[1], this.enemySheet, this.uiImages, null, this.enemy2X, this.enemy2Y, this.digits, this.criticalDigits);
            this.secondUnit.initStage();
            this.thirdUnit.enterStage((byte)3, enemyIds[2], enemyLevels[2], this.enemySheet, this.uiImages, null, this.enemy3X, this.enemy3Y, this.digits, this.criticalDigits);
            this.thirdUnit.initStage();
        }

        // The TurnManager receives all four actors, placeholders included, and is ticked with the
        // current phase in render.
        this.turnManager = new TurnManager(this.game.player, this.firstUnit, this.secondUnit, this.thirdUnit);
        this.turnManager.setGame(this.context);
        this.actionQueue = new ActionQueue();
        // Ids and order keys both come from turnCounter, so the queue order is slot 1, 2, 3 and
        // then the player.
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
        this.battleWindow.setUnits(this.firstUnit, this.secondUnit, this.thirdUnit);
        this.battleWindow.activate();
        // The context is handed to the actors only at the end, after every unit object exists.
        this.game.player.context = this.context;
        this.firstUnit.context = this.context;
        this.secondUnit.context = this.context;
        this.thirdUnit.context = this.context;
    }

    /**
     * Updates the battle and draws it in the same call. The labelled block holds the update, and
     * the drawing after it uses the phase and flags it has just changed.
     */
    public final void render(Graphics graphics) {
        // An escape attempt skips this frame's updates but the scene is still drawn.
        update:
        {
            // Menu input is taken only on the player's turn while the player has no running action
            // (-1) and the menu's update returns something other than -1.
            if (this.phase == 4 && this.game.player.getAction() == -1 && this.battleWindow.update() != -1) {
                // Results: 1 attacks and 2 uses a skill with actionParam, both against the chosen
                // slot's position; 3 does nothing; 4 tries to escape. Targets outside 1 to 3 issue
                // no action, but the menu is still aborted.
                if (this.battleWindow.getResult() == 1) {
                    if (this.battleWindow.getChosenTarget() == 1) {
                        this.game.player.attack(1, this.enemy1X, this.enemy1Y);
                    } else if (this.battleWindow.getChosenTarget() == 2) {
                        this.game.player.attack(2, this.enemy2X, this.enemy2Y);
                    } else if (this.battleWindow.getChosenTarget() == 3) {
                        this.game.player.attack(3, this.enemy3X, this.enemy3Y);
                    }

                    this.battleWindow.abort();
                } else if (this.battleWindow.getResult() == 2) {
                    if (this.battleWindow.getChosenTarget() == 1) {
                        this.game.player.useSkill(this.battleWindow.actionParam, 1, this.enemy1X, this.enemy1Y);
                    } else if (this.battleWindow.getChosenTarget() == 2) {
                        this.game.player.useSkill(this.battleWindow.actionParam, 2, this.enemy2X, this.enemy2Y);
                    } else if (this.battleWindow.getChosenTarget() == 3) {
                        this.game.player.useSkill(this.battleWindow.actionParam, 3, this.enemy3X, this.enemy3Y);
                    }

                    this.battleWindow.abort();
                } else if (this.battleWindow.getResult() == 3) {
                    // Result 3 issues no action and falls through to the normal ticking.
                    ;
                } else if (this.battleWindow.getResult() == 4 && !this.escapePending) {
                    // When escape is not allowed, the failure banner always shows and no roll is
                    // made.
                    if (!this.canEscape) {
                        this.escapePending = true;
                        this.timer = 0;
                        break update;
                    }

                    // Escape succeeds when the drawn value is 5 or less; battleOver is set and the
                    // rest of the update for this frame is skipped.
                    if (RandomRanges.nextByteInRange(this.context.random, 0, 10) <= 5) {
                        System.out.print("/n逃跑操作完成");
                        this.battleOver = true;
                        break update;
                    }

                    // After a failed roll, the player's turn ends only when the banner's timer
                    // reaches 30 further down.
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

            // Called after all actors have ticked, so it sees this frame's states.
            this.turnManager.tick(this.phase);
            // allDead is true only if every slot, placeholders included, reports state 1.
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

            // The two pending flags stop the reward from being granted again on later frames while
            // the banners run.
            if (allDead == true && !this.victoryPending && !this.levelUpPending) {
                System.out.print("杀死所有NPC,胜利");
                // Experience depends on each enemy's level relative to the player's
                int exp = 0;
                int levelDiff = 0;

                // Example with player level 5 and enemies at 4, 5 and 9: the differences -1, 0 and
                // 4 give 15 + 15 + 30 = 60. The five bands cover every difference, and slots at
                // level -1 are skipped.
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

                // Capped, so three enemies at five or more levels above the player give 100
                // instead of 135.
                if (exp > 100) {
                    exp = 100;
                }

                this.expGained = exp;
                // Money is the sum of the enemies' levels
                int money = 0;
                // Example: enemy levels 4, 5 and 9 give 18; placeholder slots at -1 add nothing.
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
                // The rewards go to stats[11] and gold right away, while the banner that shows
                // them starts from timer 0 and the menu is closed.
                this.timer = 0;
                this.victoryPending = true;
                this.battleWindow.deactivate();
                this.game.player.stats[11] += this.expGained;
                this.game.player.gold += this.moneyGained;
            }

            boolean playerDead;
            // This only raises playerDefeated; updating and drawing go on, and the caller decides
            // what to do.
            if (this.game.player.getState() == 1) {
                playerDead = true;
            } else {
                playerDead = false;
            }

            if (playerDead == true) {
                System.out.print("被NPC杀死,失败");
                this.playerDefeated = true;
            }

            // An actor whose action reaches 2 has ended its turn: finish clears it, and
            // advancePhase passes play on. Several of these checks can fire in one frame, so the
            // phase may move more than one step.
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

        // The background panel is drawn only while context.active is false.
        if (!this.context.active) {
            this.bgPanel.draw(graphics, this.bgImage, 1);
        }

        this.game.player.paintOverlay(graphics);
        this.battleWindow.paintTargetMarkers(graphics);
        this.hudPanel.draw(graphics);
        // Draws stats[0] with the HUD font, to the left of the anchor.
        this.hudFont.drawValue(this.game.player.stats[0], this.hudX - 4, this.hudY + 18);
        this.hudFont.paint(graphics);
        // The bar is up to 25 pixels wide and scaled by the FixedPoint ratio of (stats[1] -
        // stats[2]) to stats[1]; stats[1] is the divisor.
        int barWidth = FixedPoint.multiply(25, FixedPoint.divide(this.game.player.stats[1] - this.game.player.stats[2], this.game.player.stats[1]));
        graphics.setColor(255, 0, 0);
        graphics.fillRect(this.hudX - 55, this.hudY + 6, barWidth, 2);
        // Text width is guessed at 6 pixels per character. With stats[2]=30 and stats[1]=100,
        // "30/100" gives 36, so 30 is drawn at x = 220-50-36-5 = 129.
        int textWidth = (new StringBuffer()).append(this.game.player.stats[2]).append("/").append(this.game.player.stats[1]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[2], this.hudX - 50 - textWidth - 5, this.hudY + 10);
        this.hudFont.paint(graphics);
        graphics.setColor(-1426063361);
        // Taking 5 per digit of stats[2] leaves 36-10 = 26, so the slash goes at 220-50-6-26 =
        // 138, and stats[1] then goes at 220-50-18 = 152.
        textWidth -= (new StringBuffer()).append("").append(this.game.player.stats[2]).toString().length() * 5;
        GameData.drawOutlinedText(graphics, "/", this.hudX - 50 - 6 - textWidth, this.hudY - 3, Graphics.TOP | Graphics.HCENTER, -1426063361, -1442840576);
        textWidth = (new StringBuffer()).append("").append(this.game.player.stats[1]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[1], this.hudX - 50 - textWidth, this.hudY + 10);
        this.hudFont.paint(graphics);
        // The second bar follows the same scheme with stats[3] and stats[4], at most 20 pixels
        // wide, drawn in white and offset from the anchor by 40 and 44.
        barWidth = FixedPoint.multiply(20, FixedPoint.divide(this.game.player.stats[3] - this.game.player.stats[4], this.game.player.stats[3]));
        graphics.setColor(255, 255, 255);
        graphics.fillRect(this.hudX - 44, this.hudY + 11, barWidth, 2);
        textWidth = (new StringBuffer()).append(this.game.player.stats[4]).append("/").append(this.game.player.stats[3]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[4], this.hudX - 40 - textWidth, this.hudY + 20);
        this.hudFont.paint(graphics);
        graphics.setColor(-1426063361);
        textWidth -= (new StringBuffer()).append("").append(this.game.player.stats[4]).toString().length() * 5;
        GameData.drawOutlinedText(graphics, "/", this.hudX - 40 - 3 - textWidth, this.hudY + 9, Graphics.TOP | Graphics.HCENTER, -1426063361, -1442840576);
        textWidth = (new StringBuffer()).append("").append(this.game.player.stats[3]).toString().length() * 6;
        this.hudFont.drawValue(this.game.player.stats[3], this.hudX - 40 - textWidth, this.hudY + 20);
        this.hudFont.paint(graphics);
        // While the menu holds a result on the player's turn, the player is drawn last so it sits
        // on top; otherwise the enemies are drawn over it, slot 3 first and slot 1 last.
        if (this.battleWindow.getResult() != -1 && this.phase == 4) {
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

        // The menu, the enemy overlays and then the unit labels are drawn after all units, so they
        // stay on top.
        this.battleWindow.paintMenu(graphics);
        this.thirdUnit.paintOverlay(graphics);
        this.secondUnit.paintOverlay(graphics);
        this.firstUnit.paintOverlay(graphics);
        this.battleWindow.paintUnitLabels(graphics);
        // The three-line box shows from the frame the rewards are granted until timer reaches 60,
        // which is 61 frames. Then a level gain, where findLevelIndex on stats[11] beats stats[0],
        // reloads stats, restores the maximums and starts the level-up banner; otherwise the
        // battle ends.
        if (this.victoryPending) {
            String title = "勝利";
            String expLine = (new StringBuffer()).append("獲得").append(this.expGained).append("點經驗").toString();
            String moneyLine = (new StringBuffer()).append("獲得").append(this.moneyGained).append("兩金錢").toString();
            // Example with a 12-pixel font: centerY is 139, boxY is 127 and boxHeight is 3 * 17 =
            // 51; the width is the experience line's width plus 20, with its left edge at 120 -
            // width/2 + 5.
            int centerY = 145 - this.context.gameCanvas.font.getHeight() / 2;
            int boxWidth = this.context.gameCanvas.font.stringWidth(expLine) + 20;
            int boxX = 120 - boxWidth / 2 + 5;
            int boxY = centerY - 3 + 3 - this.context.gameCanvas.font.getHeight();
            int boxHeight = 3 * (this.context.gameCanvas.font.getHeight() + 5);
            graphics.setColor(-1442840576);
            // A filled rectangle first, then four 1-pixel edges drawn from the same corner to make
            // the border.
            graphics.fillRect(boxX - 2, boxY - 2, boxWidth, boxHeight);
            graphics.setColor(-1428118227);
            graphics.fillRect(boxX - 2, boxY - 2, boxWidth, 1);
            graphics.fillRect(boxX - 2, boxY - 2, 1, boxHeight);
            graphics.fillRect(boxX - 2, boxY - 2 + boxHeight, boxWidth, 1);
            graphics.fillRect(boxX - 2 + boxWidth, boxY - 2, 1, boxHeight);
            graphics.setColor(-1426063361);
            // Each line is centred on x = 120 by its own width and sits font height + 2 below the
            // line above.
            graphics.drawString(title, 120 - this.context.gameCanvas.font.stringWidth(title) / 2, boxY, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(expLine, 120 - this.context.gameCanvas.font.stringWidth(expLine) / 2, boxY + this.context.gameCanvas.font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(moneyLine, 120 - this.context.gameCanvas.font.stringWidth(moneyLine) / 2, boxY + this.context.gameCanvas.font.getHeight() + this.context.gameCanvas.font.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
            if (this.timer == 60) {
                this.victoryPending = false;
                if (this.game.player.findLevelIndex(this.game.player.stats[11]) > this.game.player.stats[0]) {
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

        // A one-line box built from the same pieces; it ends the battle once timer reaches 50.
        if (this.levelUpPending) {
            String message;
            int centerY = 145 - this.context.gameCanvas.font.getHeight() / 2;
            // The message is assigned inside the width expression and then drawn at boxX + 5.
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
            graphics.drawString(message, boxX + 5, boxY, Graphics.TOP | Graphics.LEFT);
            if (this.timer == 50) {
                this.battleOver = true;
                this.levelUpPending = false;
            } else {
                ++this.timer;
            }
        }

        // At timer 30 the player's turn is ended, advancePhase moves from 4 to the enemies' turns,
        // and the banner is cleared.
        if (this.escapePending) {
            String message = "  逃跑失敗   ";
            int messageWidth = this.context.gameCanvas.font.stringWidth(message);
            int boxHeight = 10 + this.context.gameCanvas.font.getHeight();
            int boxY = 145 - (boxHeight >> 1);
            int boxX = 120 - messageWidth / 2;
            DrawingUtils.drawShadowBox(graphics, boxX, boxY, messageWidth, boxHeight, 2);
            graphics.setColor(-1426063361);
            graphics.drawString(message, boxX, boxY + 5, Graphics.TOP | Graphics.LEFT);
            if (this.timer == 30) {
                this.game.player.finish();
                this.advancePhase();
                this.escapePending = false;
            } else {
                ++this.timer;
            }
        }

    }

    /**
     * Frees both sheets; startBattle loads them again for the next battle.
     */
    public final void releaseImages() {
        this.uiImages.release();
        this.enemySheet.release();
    }

    /**
     * Builds the background and HUD panels from uiImages, which startBattle loads, and sets up the
     * menu with the context and player, so setContext and setGame must come first. The HUD panel's
     * position is derived from the hud anchor.
     */
    public final void setupHud() {
        this.mapLayer = null;
        this.bgPanel.load(this.uiImages, -1, 240, 290, null);
        this.bgPanel.show();
        this.bgPanel.sprite.setPosition(120, 275);
        this.battleWindow.setGameData(this.context);
        this.battleWindow.setup(this.uiImages, this.menuX, this.menuY, null, this.game.player);
        this.hudPanel.load(this.uiImages, 1, 61, 36, null);
        this.hudPanel.show();
        this.hudPanel.sprite.setPosition(this.hudX - 30, this.hudY + 18);
    }

    /**
     * Keys always reach the menu, even while a banner is showing; render acts on the menu's result
     * only on the player's turn when no player action is running.
     */
    public final void handleKey(int keyCode) {
        this.battleWindow.handleKey(keyCode);
        if (this.escapePending) {
            return;
        }
    }

    /**
     * Used by startBattle, render and setupHud without null checks, so it must be set before any
     * of them.
     */
    public final void setContext(GameData context) {
        this.context = context;
    }
}
