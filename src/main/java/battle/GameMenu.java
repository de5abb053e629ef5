package battle;

import app.core.GameData;

import engine.Bounds;
import engine.Dialog;
import engine.MapData;
import engine.Sprite;
import engine.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * A battle unit, the hero or an enemy: its stats, its place in the line-up, its turn and the
 * damage numbers over it.
 * stats: 0 level, 1 max HP, 2 HP, 3 max MP, 4 MP, 7 evasion, 8 critical chance, 9 attack,
 * 10 defence, 11 experience.
 * A turn: the unit walks up to the one it attacks, strikes, and holds pending = 1 until the
 * TurnManager has dealt the hit (pending = -1); it then walks back to its place, and its action
 * is 2 until the battle scene calls finish(). Animation sequences used: 0 standing, 2 walking up,
 * 3 walking back, 4 a plain attack or a special, 47 a skill, 26 taking a hit.
 */
public abstract class GameMenu extends BattleScene {
    // the steps of an action
    private static final int WALK_UP = 0;
    private static final int STRIKE = 1;
    private static final int WAIT = 2;
    private static final int WALK_BACK = 3;
    // pixels walked in a tick
    private static final int WALK_SPEED = 12;
    // ticks a damage number shows, rising a pixel a tick
    private static final int NUMBER_TIME = 20;

    public int[] stats = new int[12];
    public String name = "";
    public String[] levelTable;
    public GameData context;
    // the units set it (point 0, 4800, size 140 x 200); the battle reads nothing of it
    public Bounds layout = new Bounds();
    public Move move = new Move();
    public int pending = -1;
    // where attackers aim at this unit: its place in the line-up
    public int targetX;
    public int targetY;

    // -1 none, 1 under way, 2 done
    private int action = -1;
    private int step = -1;
    // 0 alive, 1 dead (or an empty slot)
    private int state = 0;
    private int target = -1;
    private byte strikeSequence;
    private int destX;
    private int destY;
    // the mark under the unit's feet
    private Dialog shadow = new Dialog();
    private Sprite digits;
    private Sprite criticalDigits;
    private Sprite numberDigits;
    private int number;
    private int numberTime = 0;

    /** The move a unit is making: code 0 none, 61 a plain attack, 69 + n skill or special n; power is the unit's attack. */
    public static final class Move {
        private byte code;
        private int power;

        public byte code() {
            return this.code;
        }

        public int power() {
            return this.power;
        }
    }

    /**
     * Takes the unit's frames (its body from sheet, its shadow from shadowSheet), its place in the
     * line-up and the digits its damage numbers are drawn with (critical hits with criticalDigits).
     */
    public final boolean enterStage(byte stage, SpriteSheet sheet, SpriteSheet shadowSheet, int[] frames,
            int frameWidth, int frameHeight, int[] shadowFrames, int shadowWidth, int shadowHeight, MapData map,
            int x, int y, Sprite digits, Sprite criticalDigits) {
        this.targetX = x;
        this.targetY = y;
        this.sprite.setPosition(x, y);
        this.digits = digits;
        this.criticalDigits = criticalDigits;
        // Only the first shadow frame is used.
        this.shadow.load(shadowSheet, shadowFrames[0], shadowWidth, shadowHeight, map);
        this.shadow.reset();
        return enter(stage, sheet, frames, frameWidth, frameHeight, map);
    }

    /** A new battle: the unit stands alive in its place with no move. */
    public void initStage() {
        super.initStage();
        // Clears any move left from the last battle before the unit is made alive and sent home.
        finish();
        this.state = 0;
        this.numberTime = 0;
        // targetX, targetY are the unit's home; attackers aim at them and the walk back ends
        // there.
        this.sprite.setPosition(this.targetX, this.targetY);
    }

    public final int getState() {
        return this.state;
    }

    public final void setAlive(boolean alive) {
        this.state = alive ? 0 : 1;
    }

    public final int getAction() {
        return this.action;
    }

    /** What the unit is still busy with; -1 when it waits for the TurnManager (no move yet, or its hit to be dealt). */
    public final int pendingAction() {
        if (this.step == WAIT) {
            return -1;
        }
        return this.step;
    }

    /** The enemy (1 to 3) the hero's move is aimed at. */
    public final int targetIndex() {
        return this.target;
    }

    /** Ends the unit's turn: no move, nothing pending. */
    public final void finish() {
        this.action = -1;
        this.step = -1;
        this.pending = -1;
        this.target = -1;
        this.move.code = 0;
        this.move.power = 0;
    }

    /** The hero attacks enemy target, which stands at x, y. */
    public final void attack(int target, int x, int y) {
        begin(61, (byte) 4, target, x, y);
    }

    /** The hero uses skill param (1 to 3) on enemy target, which stands at x, y. */
    public final void useSkill(int param, int target, int x, int y) {
        begin(69 + param, (byte) 47, target, x, y);
    }

    /** An enemy attacks the one standing at x, y, striking with the given sequence. */
    public final void strike(int sequence, int x, int y) {
        begin(61, (byte) sequence, -1, x, y);
    }

    /** An enemy uses its special kind on the one standing at x, y, striking with the given sequence. */
    public final void strikeSpecial(int kind, int sequence, int x, int y) {
        begin(69 + kind, (byte) sequence, -1, x, y);
    }

    // walks up to stand a frame's width short of x, y on the side the unit comes from
    private void begin(int code, byte sequence, int target, int x, int y) {
        this.move.code = (byte) code;
        // The power is the attack at the moment the move begins; later changes to stats[9] do not
        // reach it.
        this.move.power = this.stats[9];
        this.target = target;
        this.strikeSequence = sequence;
        // A unit standing right of the point stops a frame's width to its right, otherwise to its
        // left: with a width of 40, a unit at 195 aiming at 99 stops at 139.
        if (this.targetX > x) {
            this.destX = x + this.sprite.getWidth();
        } else {
            this.destX = x - this.sprite.getWidth();
        }
        this.destY = y;
        this.pending = -1;
        // From here each update moves the unit a step while sequence 2 plays.
        this.action = 1;
        this.step = WALK_UP;
        start((byte) 2);
    }

    /**
     * The unit takes a hit: kind 0 a plain one, 1 a critical one (its number in the critical
     * digits), 2 one that takes the amount from the MP. A unit left without HP is dead.
     */
    public final void takeHit(int kind, int amount) {
        // A dead unit takes nothing more: no number shows and the hit sequence does not start.
        if (this.state == 1) {
            return;
        }
        // A hit on the MP stops at 0 and never kills; only HP reaching 0 or below does.
        if (kind == 2) {
            this.stats[4] -= amount;
            if (this.stats[4] < 0) {
                this.stats[4] = 0;
            }
        } else {
            this.stats[2] -= amount;
            if (this.stats[2] <= 0) {
                this.stats[2] = 0;
                this.state = 1;
            }
        }
        // The number shown is the full amount, even where the stat stopped at 0.
        showNumber(kind == 1 ? this.criticalDigits : this.digits, amount);
        start((byte) 26);
    }

    /** The unit evades a move of the given power: it loses nothing and a 0 shows over it. */
    public final void evade(int power) {
        showNumber(this.digits, 0);
    }

    private void showNumber(Sprite digits, int number) {
        this.numberDigits = digits;
        this.number = number;
        this.numberTime = NUMBER_TIME;
    }

    public void update() {
        super.update();
        // The number runs down even while the unit is not acting.
        if (this.numberTime > 0) {
            this.numberTime--;
        }
        if (this.action != 1) {
            return;
        }
        if (this.step == WALK_UP) {
            if (walkTo(this.destX, this.destY)) {
                this.step = STRIKE;
                start(this.strikeSequence);
            }
        } else if (this.step == STRIKE) {
            if (isSequenceDone()) {
                this.step = WAIT;
                this.pending = 1;
            }
        } else if (this.step == WAIT) {
            // The TurnManager sets pending back to -1 once it has dealt the hit; until then the
            // unit stays at the one it struck.
            if (this.pending == -1) {
                this.step = WALK_BACK;
                start((byte) 3);
            }
        } else if (this.step == WALK_BACK) {
            if (walkTo(this.targetX, this.targetY)) {
                // The turn is done, but the move stays set until finish() is called.
                this.step = -1;
                this.action = 2;
                start((byte) 0);
            }
        }
    }

    // a step towards x, y; true on arrival
    private boolean walkTo(int x, int y) {
        int dx = x - this.sprite.getX();
        int dy = y - this.sprite.getY();
        int distance = Math.max(Math.abs(dx), Math.abs(dy));
        // Within one step the unit lands on the point itself, so it never overshoots, and a
        // distance of 0 returns here before the division.
        if (distance <= WALK_SPEED) {
            this.sprite.setPosition(x, y);
            return true;
        }
        // The larger offset is the distance, so that axis moves exactly 12 a tick and the other
        // moves in proportion, rounded toward zero: from dx 30, dy 10 the step is 12, 4.
        this.sprite.setPosition(this.sprite.getX() + dx * WALK_SPEED / distance,
                this.sprite.getY() + dy * WALK_SPEED / distance);
        return false;
    }

    /** Run after every tick: once a hit's sequence is over and the unit is not acting, it stands again. */
    public void reset() {
        // Only outside a move, since while acting the walk and strike sequences must run on.
        if (this.action != 1 && isSequenceDone()) {
            start((byte) 0);
        }
    }

    public void paint(Graphics g) {
        // The shadow follows the body and is drawn first, so the body covers it.
        this.shadow.sprite.setPosition(this.sprite.getX(), this.sprite.getY());
        this.shadow.draw(g);
        super.paint(g);
    }

    /** The damage number over the unit, rising while it shows. */
    public final void paintOverlay(Graphics g) {
        if (this.numberTime > 0) {
            // The offset is the ticks shown so far: 0 when the number appears, 19 at its last
            // tick.
            this.numberDigits.draw(g, this.number, this.sprite.getX(),
                    this.sprite.getY() - this.sprite.getHeight() - (NUMBER_TIME - this.numberTime));
        }
    }
}
