package battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import battle.LevelScreen;
import game.Play;
import system.Emulator;

public class BattleTest {

    @Test
    public void scriptedAndRandomBattlesAreWonEscapedAndLost() throws Exception {
        final Play play = Play.newGame();
        play.readIntro();
        play.meetElder();
        play.toTown();
        play.toCamp();
        play.walkTo(4, 3);
        play.actAt('2'); // the soldier's challenge, then the scripted battle (entry 13)
        BattleScene battle = awaitBattle(play, '5');
        // 1 is the battle's frame mode; the map's is 0, as awaitMap checks.
        assertEquals(1, Emulator.get(play.data.gameCanvas, "frameMode")); // battle frame rate
        LevelScreen imp = (LevelScreen) Emulator.get(battle, "secondUnit");
        assertEquals("小鬼", imp.name);
        assertEquals(1, ((LevelScreen) Emulator.get(battle, "firstUnit")).getState()); // an empty place

        awaitCommand(play, battle);
        keys("4555"); // 疾速突刺 on the first enemy: twice the attack, 30 MP
        Emulator.await("the skill's hit", 10000, () -> imp.getState() == 1);
        assertEquals(20, play.hero.stats[4]);
        awaitCommand(play, battle);
        keys("455"); // not enough MP: no target is offered
        assertEquals(-1, Emulator.get(Emulator.get(battle, "battleWindow"), "targetIndex"));
        keys("6");
        int hp = play.hero.stats[2];
        keys("6555"); // the items: 止血草, yes
        // The heal stops at the max HP.
        assertEquals(Math.min(play.hero.stats[1], hp + 50), play.hero.stats[2]);
        assertEquals(0, play.data.itemCount);
        keys("685"); // escape: not here
        assertTrue((Boolean) Emulator.get(battle, "escapePending"));
        fightUntil(play, battle, () -> (Boolean) Emulator.get(battle, "victoryPending"));
        assertEquals(30, Emulator.get(battle, "expGained")); // two enemies a level above: 15 each
        assertEquals(4, Emulator.get(battle, "moneyGained"));
        assertEquals(134, play.hero.gold);
        Emulator.await("the level-up", 10000, () -> (Boolean) Emulator.get(battle, "levelUpPending"));
        assertEquals(2, play.hero.stats[0]);
        assertEquals(140, play.hero.stats[2]);
        awaitMap(play); // back at the map's frame rate
        play.readAll(); // the rest of the soldier's script
        assertEquals(0, play.map().tiles[4][2]); // the soldier's place is free

        toWild(play);
        BattleScene random = walkUntilBattle(play);
        assertTrue((Boolean) Emulator.get(random, "canEscape"));
        // Escape is asked for again each turn until the game has left this battle.
        while (Emulator.get(play.game, "battle") == random) {
            awaitCommand(play, random);
            keys("85");
            Thread.sleep(1500);
        }
        awaitMap(play);

        BattleScene lost = walkUntilBattle(play);
        // One HP and no evasion, so the battle is soon lost.
        play.hero.stats[2] = 1;
        play.hero.stats[7] = 0; // no evasion
        fightUntil(play, lost, () -> lost.playerDefeated);
        Emulator.await("the defeat scene", 20000, () -> !(Boolean) Emulator.get(play.game, "inBattle") && Emulator.shown());
        assertTrue(play.map().text.indexOf("勝敗乃兵家常事") >= 0); // /UI/UI_0.png, scene 0
        // At most 10 presses, stopping as soon as the screens leave state 4.
        for (int i = 0; i < 10 && (Byte) Emulator.get(play.screens, "currentState") == 4; i++) {
            Emulator.press('5'); // a key starts the scene's script: its text, then the main menu (entry 27)
        }
        Emulator.awaitState(play.screens, 2, 10000); // the main menu
    }

    /** Presses the key until a battle has started and takes keys. */
    static BattleScene awaitBattle(final Play play, char key) throws Exception {
        // At most 10 presses; the wait below then allows 20 seconds for the battle to be shown.
        for (int i = 0; i < 10 && Emulator.get(play.game, "battle") == null; i++) {
            Emulator.press(key);
        }
        Emulator.await("a battle", 20000, () -> (Boolean) Emulator.get(play.game, "inBattle")
                && !(Boolean) Emulator.get(play.game, "busy") && Emulator.shown());
        // the key that started it was released on the loading screen: the same key would be lost once
        Emulator.press('1');
        return (BattleScene) Emulator.get(play.game, "battle");
    }

    /** Waits for the hero's turn with the command menu open (or for the battle's end). */
    static void awaitCommand(final Play play, final BattleScene battle) throws Exception {
        final Object window = Emulator.get(battle, "battleWindow");
        // The hero's turn is phase 4 with no move under way, nothing chosen in the window and no
        // escape asked for; the battle ending also stops the wait.
        Emulator.await("the hero's turn", 60000, () -> battle.battleOver || battle.playerDefeated
                || (Boolean) Emulator.get(battle, "victoryPending")
                || (Integer) Emulator.get(battle, "phase") == 4 && play.hero.getAction() == -1
                        && (Integer) Emulator.get(window, "result") == -1 && !(Boolean) Emulator.get(battle, "escapePending"));
    }

    /** Attacks the first enemy standing, turn after turn, until the condition holds. */
    static void fightUntil(Play play, BattleScene battle, Emulator.Condition end) throws Exception {
        // At most 40 turns, so a battle that never ends fails the assert below.
        for (int turn = 0; turn < 40 && !end.holds(); turn++) {
            awaitCommand(play, battle);
            if (!end.holds()) {
                keys("255");
            }
        }
        assertTrue(end.holds());
    }

    static void awaitMap(final Play play) throws Exception {
        Emulator.await("the map", 20000, () -> Emulator.get(play.game, "battle") == null
                && (Integer) Emulator.get(play.data.gameCanvas, "frameMode") == 0);
    }

    static void keys(String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            Emulator.press(key);
        }
    }

    /** From the camp through the pass to the wild, where enemies come at random. */
    static void toWild(final Play play) throws Exception {
        play.walkTo(8, 4);
        Emulator.await("the pass", 5000, () -> play.scene() == 1);
        play.walkTo(4, 2);
        Emulator.await("the wild", 5000, () -> play.scene() == 2);
    }

    /** Walks back and forth in the wild until an encounter starts a battle. */
    static BattleScene walkUntilBattle(Play play) throws Exception {
        // Steps to and fro about x 4, at most 200, until an encounter starts a battle.
        for (int i = 0; i < 200 && Emulator.get(play.game, "battle") == null; i++) {
            play.step(play.x() < 4 ? '6' : '4');
        }
        assertFalse(Emulator.get(play.game, "battle") == null);
        return awaitBattle(play, '1');
    }
}
