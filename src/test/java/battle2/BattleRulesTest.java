package battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.GameData;
import battle.LevelScreen;
import battle.TurnManager;
import battle.WukongHero;
import engine.Sprite;
import engine.SpriteSheet;
import game.Play;
import system.Emulator;

/** The rules a battle rests on, through the battle's own classes in the running game. */
public class BattleRulesTest {
    private static Play play;
    private static final Sprite DIGITS = new Sprite();
    private static final Sprite CRITICAL_DIGITS = new Sprite();

    @BeforeClass
    public static void startGame() throws Exception {
        play = Play.newGame(); // the level table and the fonts are read through the running game
    }

    /** Rolls handed to RandomRanges.nextByteInRange in order; each is the value drawn above the range's low end. */
    static final class Rolls extends Random {
        private final int[] rolls;
        private int next;

        Rolls(int... rolls) {
            this.rolls = rolls;
        }

        public int nextInt() {
            // Rolls are handed out in order; drawing more than were given throws, so a test fails
            // when the battle draws a roll it did not expect.
            return this.rolls[this.next++];
        }
    }

    static WukongHero hero() {
        WukongHero hero = new WukongHero();
        hero.enterBattle((byte) 0, new SpriteSheet(), new SpriteSheet(), null, 195, 209, DIGITS, CRITICAL_DIGITS);
        hero.initStage();
        return hero;
    }

    static LevelScreen enemy(int kind, int level, int x, int y) {
        LevelScreen enemy = new LevelScreen(1);
        enemy.enterStage((byte) 1, kind, level, new SpriteSheet(), new SpriteSheet(), null, x, y, DIGITS, CRITICAL_DIGITS);
        enemy.initStage();
        return enemy;
    }

    static TurnManager turns(WukongHero hero, LevelScreen one, LevelScreen two, LevelScreen three, int... rolls) {
        TurnManager turns = new TurnManager(hero, one, two, three);
        GameData game = new GameData();
        game.random = new Rolls(rolls);
        turns.setGame(game);
        return turns;
    }

    /** The hero's move on enemy 2 has struck; the TurnManager deals it on the hero's turn (4). */
    static LevelScreen heroStrikes(WukongHero hero, int skill, int... rolls) {
        LevelScreen imp = enemy(1, 2, 99, 161); // 42 HP, defence 12, evasion 5
        if (skill == 0) {
            hero.attack(2, 99, 161);
        } else {
            hero.useSkill(skill, 2, 99, 161);
        }
        // Setting pending by hand puts the hero straight at the point where its strike is over,
        // without the walk.
        hero.pending = 1;
        // The imp is enemy 2 and is made fresh on each call, so every case starts from 42 HP.
        turns(hero, enemy(1, 2, 79, 170), imp, enemy(1, 2, 119, 152), rolls).tick(4);
        assertEquals(-1, hero.pending);
        return imp;
    }

    @Test
    public void theHerosStrikeIsEvadedCriticalPlainOrASkill() throws Exception {
        WukongHero hero = hero(); // attack 25, critical chance 1
        LevelScreen imp = heroStrikes(hero, 0, 4); // evasion roll 5 <= 5
        assertEquals(42, imp.stats[2]);
        assertEquals(20, Emulator.get(imp, "numberTime")); // a 0 shows over it
        assertEquals(0, Emulator.get(imp, "number"));

        imp = heroStrikes(hero, 0, 5, 0); // no evasion (6), critical roll 1
        // 25 doubled is 50, less defence 12 leaves 38: 4 HP remain.
        assertEquals(42 - (25 * 2 - 12), imp.stats[2]);
        assertSame(CRITICAL_DIGITS, Emulator.get(imp, "numberDigits"));

        imp = heroStrikes(hero, 0, 5, 1); // critical roll 2: a plain hit, less the defence
        // 25 less 12 is 13: 29 HP remain.
        assertEquals(42 - (25 - 12), imp.stats[2]);
        assertSame(DIGITS, Emulator.get(imp, "numberDigits"));

        hero.stats[9] = 10;
        imp = heroStrikes(hero, 0, 5, 1); // weaker than the defence: still 1
        assertEquals(41, imp.stats[2]);

        hero.stats[9] = 25;
        // 50 against 42 HP: the HP stop at 0 and the imp is dead.
        imp = heroStrikes(hero, 3, 0); // 疾速突刺: twice the attack, neither evaded nor reduced
        assertEquals(0, imp.stats[2]);
        assertEquals(1, imp.getState());
    }

    /** Enemy 2 picks its move with the first roll, walks up and strikes; then the TurnManager deals it. */
    static void enemyStrikes(WukongHero hero, LevelScreen enemy, int... rolls) {
        TurnManager turns = turns(hero, enemy(1, -1, 79, 170), enemy, enemy(1, -1, 119, 152), rolls);
        turns.tick(2);
        // At most 200 ticks for the walk up and the strike, so a stuck move fails the assert below
        // instead of hanging.
        for (int tick = 0; tick < 200 && enemy.pending != 1; tick++) {
            enemy.tick(0);
        }
        assertEquals(1, enemy.pending);
        // The second turn tick deals the hit the enemy is waiting on.
        turns.tick(2);
        assertEquals(-1, enemy.pending);
    }

    @Test
    public void anEnemysStrikeIsEvadedCriticalPlainOrItsSpecial() throws Exception {
        WukongHero hero = hero(); // 105 HP, 50 MP, defence 16, evasion 1
        LevelScreen imp = enemy(1, 2, 99, 161); // attack 24
        enemyStrikes(hero, imp, 0, 1); // a plain attack (1), evasion roll 1 <= 1
        assertEquals(105, hero.stats[2]);

        imp = enemy(1, 2, 99, 161);
        // A critical chance of 100 makes the roll of 1 a critical.
        imp.stats[8] = 100;
        enemyStrikes(hero, imp, 0, 2, 0); // critical roll 1 <= 100
        // 24 doubled is 48, less defence 16 leaves 32: 73 HP remain.
        assertEquals(105 - (24 * 2 - 16), hero.stats[2]);

        imp = enemy(1, 2, 99, 161);
        enemyStrikes(hero, imp, 0, 2, 0); // critical chance 0: attack less defence
        // The hero keeps his HP from one strike to the next: 73 less 8 is 65.
        assertEquals(105 - 32 - (24 - 16), hero.stats[2]);

        hero.stats[10] = 30;
        imp = enemy(1, 2, 99, 161);
        enemyStrikes(hero, imp, 0, 2, 0); // weaker than the defence: still 1
        // 65 less 1 is 64.
        assertEquals(105 - 40 - 1, hero.stats[2]);

        LevelScreen soldier = enemy(2, 2, 99, 161);
        enemyStrikes(hero, soldier, 8); // roll 9: its special, level + 10 whatever the defence
        // Level 2 plus 10 is 12: 52 HP remain and the hero still stands.
        assertEquals(64 - 12, hero.stats[2]);
        assertEquals(0, hero.getState());
        // A plain hit of exactly the HP left kills.
        hero.takeHit(0, 52);
        assertEquals(1, hero.getState());
    }

    static BattleWindow window(WukongHero hero, GameData data, LevelScreen one, LevelScreen two, LevelScreen three) {
        BattleWindow window = new BattleWindow();
        window.setGameData(data);
        window.setup(new SpriteSheet(), 48, 250, null, hero);
        window.setUnits(one, two, three);
        window.activate();
        return window;
    }

    static void keys(BattleWindow window, String keys) {
        for (char key : keys.toCharArray()) {
            window.handleKey(key);
        }
    }

    @Test
    public void theCommandMenuChoosesAMoveAndItsTarget() throws Exception {
        WukongHero hero = hero();
        hero.setSkillSet(1);
        GameData data = new GameData();
        hero.context = data;
        LevelScreen one = enemy(1, 2, 79, 170);
        LevelScreen two = enemy(1, 2, 99, 161);
        LevelScreen three = enemy(1, 2, 119, 152);
        // Enemy one is dead, so the menu never offers it as a target.
        one.setAlive(false);
        BattleWindow window = window(hero, data, one, two, three);

        keys(window, "5"); // attack: the first enemy standing
        assertEquals(2, Emulator.get(window, "targetIndex"));
        keys(window, "882"); // down to 3, down stays, up to 2
        assertEquals(2, Emulator.get(window, "targetIndex"));
        keys(window, "2"); // up: 1 is dead
        keys(window, "85");
        assertEquals(1, window.getResult());
        assertEquals(3, window.getChosenTarget());
        keys(window, "5"); // no more keys until the move is done
        assertEquals(1, window.getResult());

        window.reset();
        keys(window, "4556"); // skill, 疾速突刺, a target, then back out
        // Backing out of the target costs nothing: the 30 MP are taken only once the target is
        // confirmed.
        assertEquals(-1, Emulator.get(window, "targetIndex"));
        assertEquals(50, hero.stats[4]);
        keys(window, "4555");
        assertEquals(2, window.getResult());
        assertEquals(3, window.actionParam); // the skill's move: twice the attack
        assertEquals(2, window.getChosenTarget());
        // 50 less the skill's 30.
        assertEquals(20, hero.stats[4]);
        window.reset();
        keys(window, "455"); // 20 MP: refused
        assertFalse((Boolean) Emulator.get(window, "selectingTarget"));
        assertEquals(-1, window.getResult());

        window.reset();
        keys(window, "85");
        assertEquals(4, window.getResult()); // escape

        window.reset();
        keys(window, "65");
        keys(window, "5"); // no items: nothing to confirm
        assertFalse((Boolean) Emulator.get(window, "confirming"));
        data.addItem(1, 50, "止血草", "");
        data.addEquipment(3, 4, "烈焰長矛", "");
        hero.stats[2] = 30;
        keys(window, "565"); // yes, then no
        assertEquals(1, data.itemCount);
        keys(window, "55"); // yes
        assertEquals(80, hero.stats[2]);
        assertEquals(0, data.itemCount);
        keys(window, "455"); // the equipment tab: the lance
        assertEquals("烈焰長矛", data.equippedNames[0]);
        // The equipment's 4 goes onto the hero's attack of 25.
        assertEquals(25 + 4, hero.stats[9]);
        assertEquals(-1, window.getResult()); // using things takes no turn
    }

    @Test
    public void aDescriptionOfTwoLinesIsDrawnLineUnderLineInItsFrame() throws Exception {
        WukongHero hero = hero();
        hero.setSkillSet(1);
        hero.skillNames[0][1] = "MP 30\nMP 30";
        GameData data = new GameData();
        hero.context = data;
        data.addItem(1, 50, "止血草", "HP 50\nHP 50");
        data.addEquipment(3, 4, "烈焰長矛", "AT 4\nAT 4");
        BattleWindow window = window(hero, data, enemy(1, 2, 79, 170), enemy(1, 2, 99, 161), enemy(1, 2, 119, 152));
        int height = game.GameCanvas.font.getHeight();
        // With a font 16 pixels high the frame starts at 284 and the second line at 301, so only
        // rows 301 to 319 are read.
        int secondLine = 320 - (2 * height + 4) + 1 + height; // the frame of two lines ends at 320
        for (String keys : new String[] {"45", "665", "4"}) { // the skills, the items, the equipment
            keys(window, keys);
            for (int tick = 0; tick < 20; tick++) {
                window.update();
            }
            Image screen = Image.createImage(240, 340);
            window.paintMenu(screen.getGraphics());
            int[] rows = new int[240 * (320 - secondLine)];
            screen.getRGB(rows, 0, 240, 0, secondLine, 240, 320 - secondLine);
            boolean written = false;
            for (int pixel : rows) {
                // Every channel at 0xc0 or above: a light pixel, taken as the text.
                written |= (pixel & 0xc0c0c0) == 0xc0c0c0; // the white of the text
            }
            assertTrue(keys, written);
        }
    }

    /** Starts a battle on the game's canvas with three places (-1: empty), beats every enemy and draws a frame. */
    static BattleScene won(int... levels) throws Exception {
        // A -1 in the first place leaves two enemies, with the levels of the other two.
        int count = levels[0] == -1 ? 2 : 3;
        int[] ids = {1, 1, 1};
        int[] standing = count == 3 ? levels : new int[] {levels[1], levels[2]};
        BattleScene battle = new BattleScene();
        battle.setContext(play.data);
        battle.setGame(play.game);
        battle.setupHud();
        battle.startBattle(2, 2, count, ids, standing, play.map().sprites, play.game, true);
        // Every place takes a hit larger than any HP; an empty place is already dead and takes
        // nothing.
        for (String place : new String[] {"firstUnit", "secondUnit", "thirdUnit"}) {
            ((LevelScreen) Emulator.get(battle, place)).takeHit(0, 10000);
        }
        Graphics g = Image.createImage(240, 290).getGraphics();
        battle.render(g);
        assertTrue((Boolean) Emulator.get(battle, "victoryPending"));
        return battle;
    }

    @Test
    public void aVictoryPaysExperienceByLevelAndGoldByTheSumOfLevels() throws Exception {
        // The game's own hero is used, so experience and gold carry from one battle to the next.
        WukongHero hero = play.hero;
        hero.stats[0] = 10;
        hero.stats[11] = 100;
        int gold = hero.gold;
        BattleScene battle = won(6, 8, 15); // 4 or more below: 1, 2 below: 5, 5 above: 45
        assertEquals(51, Emulator.get(battle, "expGained"));
        // Gold is the sum of the levels: 6 plus 8 plus 15.
        assertEquals(29, Emulator.get(battle, "moneyGained"));
        // 100 plus 51.
        assertEquals(151, hero.stats[11]);
        assertEquals(gold + 29, hero.gold);

        battle = won(-1, 11, 14); // an empty place counts for nothing; 1 above: 15, 4 above: 30
        assertEquals(45, Emulator.get(battle, "expGained"));
        // 11 plus 14; the empty place adds no gold.
        assertEquals(25, Emulator.get(battle, "moneyGained"));

        battle = won(15, 16, 19); // 135, at most 100
        assertEquals(100, Emulator.get(battle, "expGained"));
        // 15 plus 16 plus 19.
        assertEquals(50, Emulator.get(battle, "moneyGained"));
    }
}
