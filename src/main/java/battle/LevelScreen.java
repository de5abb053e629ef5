/*
 * Sets up one enemy for a battle and picks its moves by a random roll. enterStage fills the
 * inherited stats array, name, animation frames and frame size from the enemy kind and level. It
 * also records up to four move rules, each a kind, a roll range and a special damage, in parallel
 * arrays. It then passes the frames to the GameMenu enterStage and, only if that succeeds, places
 * the layout and registers seven moves. chooseMove later matches a roll against those rules and
 * calls strike or strikeSpecial, and initStage restarts at 0 and clears specialDamage.
 */
package battle;

import engine.MapData;
import engine.SpriteSheet;
import engine.Sprite;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen
    extends GameMenu
{
	
	/**
	 * Parallel arrays indexed by rule number, ten slots each; slots at and above ruleCount are not
	 * read by chooseMove.
	 */
	private int[] moveKinds;
	private int[] minRoll;
	private int[] maxRoll;
	private int[] damages;
	/**
	 * Number of rules in use; enterStage resets it to zero, so rules never pile up across stages.
	 */
	private int ruleCount;
	/**
	 * Damage of the special move that chooseMove most recently fired; initStage sets it back to 0.
	 */
	public int specialDamage;
	/**
	 * Frame indices and frame size passed to the parent's enterStage; the size is 30 by 32 unless
	 * the enemy kind sets its own.
	 */
	private int[] frameIds;
	private int frameHeight;
	private int frameWidth;
	
    public LevelScreen(int flag)
    {
    	new SpriteSheet();
		// Ten rule slots; each enemy kind adds at most four rules, so they never fill up.
		moveKinds = new int[10];
		minRoll= new int[10];
		maxRoll= new int[10];
		damages= new int[10];
		
    }
    
	// Makes the move of every rule whose roll range (minRoll, maxRoll] holds the roll
	public final void chooseMove(int roll, int x, int y)
	{
		System.out.print("\niRandom " + roll);
		// Each kind's ranges run end to end from 0 to 10, so a roll from 1 to 10 fires exactly one
		// rule, while 0 or anything above 10 fires none. For example, kind 2 has rules (0,8] and
		// (8,10]: a roll of 8 strikes, and a roll of 9 sets specialDamage to level + 10 and calls
		// strikeSpecial(4, 4, x, y).
		for(int i = 0; i < ruleCount; i++){
			if(minRoll[i] < roll  && roll <= maxRoll[i]){
				if(moveKinds[i] == 0){
					strike(4, x, y);
				}else{
					// Set before the call, so specialDamage holds this rule's damage while
					// strikeSpecial runs.
					specialDamage = damages[i];
					strikeSpecial(moveKinds[i], 4, x, y);
				}
			}
		}
	}
    
	public final boolean enterStage(byte stage, int enemyKind, int level, SpriteSheet sheet,
			SpriteSheet shadowSheet, MapData map, int x, int y,
			Sprite digits, Sprite criticalDigits) {
		// Clearing the count first lets this method run again for a new enemy without overflowing
		// the ten slots.
		ruleCount =0;
		int[] shadowFrames = {199};
		frameWidth = 30;
		frameHeight = 32;
		// Each kind derives stats[5] and stats[6] from the level, copies or fixes stats[9] and
		// stats[10], and sets stats[1] and stats[2] to a multiple of stats[5]. For kind 1 at level
		// 10: stats[5] = 15 + 30 = 45, stats[6] = 20 + 20 = 40, stats[9] = 40, stats[10] = 20,
		// stats[1] = stats[2] = 90. An unlisted kind adds no rules and leaves the stats, name and
		// frameIds as they were.
		if (enemyKind == 1) {
			this.stats[0] = level;
			stats[5] = 15 + (level * 3);
			stats[6] = 20 + (level << 1);
			stats[7] = 5;
			stats[8] = 0;
			stats[9] = stats[6];
			stats[10] = stats[6] / 2;
			stats[1] = stats[5] << 1;
			stats[2] = stats[5] << 1;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "小鬼";
			frameIds = new int[] { 0, 1, 2, 3, 4 };
			// Below level 18 kind 1 only strikes; from 18 on, a roll of 10 fires special 13 with
			// damage 40.
			if (level < 18) {
				addMoveRule(0, 0, 10, -1);
			} else {
				addMoveRule(0, 0, 9, -1);
				addMoveRule(13, 9, 10, 40);
			}
		} else if (enemyKind == 2) {
			stats[0] = level;
			stats[5] = 20 + (level << 2);
			stats[6] = 16 + (level << 1);
			stats[7] = 5;
			stats[8] = 0;
			stats[9] = stats[6];
			stats[10] = stats[6] / 2 + level;
			stats[1] = stats[5] * 3;
			stats[2] = stats[5] * 3;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "士兵";
			frameIds = new int[] { 5, 6, 7, 8, 9 };
			addMoveRule(0, 0, 8, -1);
			addMoveRule(4, 8, 10, level + 10);
		} else if (enemyKind == 3) {
			stats[0] = level;
			stats[5] = 32 + (level * 6);
			stats[6] = 14 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = stats[6];
			stats[10] = stats[6] / 2 + level;
			stats[1] = stats[5] * 7;
			stats[2] = stats[5] * 7;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "夏侯惇";
			addMoveRule(0, 0, 8, -1);
			addMoveRule(8, 8, 10, 35);
			frameIds = new int[] { 10, 11, 12, 13, 14 };
		} else if (enemyKind == 5) {
			this.stats[0] = level;
			stats[5] = 20 + (level * 3);
			stats[6] = 20 + (level << 1);
			stats[7] = 5;
			stats[8] = 0;
			stats[9] = stats[6];
			stats[10] = stats[6] / 2;
			stats[1] = stats[5] << 2;
			stats[2] = stats[5] << 2;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "樹妖";
			frameIds = new int[] { 5, 6, 7, 8, 9 };
			if (level <= 18) {
				addMoveRule(0, 0, 8, -1);
				addMoveRule(7, 8, 10, 15);
			} else {
				addMoveRule(0, 0, 6, -1);
				addMoveRule(7, 6, 8, 15);
				addMoveRule(12, 8, 10, 45);
			}
		} else if (enemyKind == 4) {
			this.stats[0] = level;
			stats[5] = 90 + (level * 10);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			// Kind 4 uses fixed values for stats[9] and stats[10] instead of copying stats[6].
			stats[9] = 60;
			stats[10] = 50;
			stats[1] = stats[5] * 10;
			stats[2] = stats[5] * 10;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "賈詡";
			frameIds = new int[] { 15, 16, 17, 18, 19 };
			addMoveRule(0, 0, 6, -1);
			addMoveRule(5, 6, 8, 20);
			addMoveRule(6, 8, 10, 50);
			frameWidth = 20;
			frameHeight = 32;
		} else if (enemyKind == 7) {
			this.stats[0] = level;
			stats[5] = 50 + (level * 9);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = 50;
			stats[10] = 40;
			stats[1] = stats[5] * 9;
			stats[2] = stats[5] * 9;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "張角";
			frameIds = new int[] { 10, 11, 12, 13, 14 };
			if (level <= 15) {
				addMoveRule(0, 0, 8, -1);
				addMoveRule(14, 8, 10, 40);
			} else {
				addMoveRule(0, 0, 8, -1);
				addMoveRule(13, 8, 10, 60);
			}
			frameWidth = 19;
			frameHeight = 30;
		} else if (enemyKind == 17) {
			this.stats[0] = level;
			stats[5] = 32 + (level * 10);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = 90;
			stats[10] = 60;
			stats[1] = stats[5] * 10;
			stats[2] = stats[5] * 10;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "張角";
			frameIds = new int[] { 15, 16, 17, 18, 19 };
			if (level <= 15) {
				addMoveRule(0, 0, 8, -1);
				addMoveRule(14, 8, 10, 40);
			} else {
				addMoveRule(0, 0, 8, -1);
				addMoveRule(13, 8, 10, 60);
			}
			frameWidth = 19;
			frameHeight = 30;
		} else if (enemyKind == 8 || enemyKind == 18) {
			this.stats[0] = level;
			stats[5] = 17 + (level << 2);
			stats[6] = 28 + (level << 1);
			stats[7] = 5;
			stats[8] = 0;
			stats[9] = stats[6];
			stats[10] = stats[6] / 2;
			stats[1] = stats[5] * 5;
			stats[2] = stats[5] * 5;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "大鬼";
			if (enemyKind == 8) {
				frameIds = new int[] { 10, 11, 12, 13, 14 };
			} else if (enemyKind == 18) {
				frameIds = new int[] { 15, 16, 17, 18, 19 };
			}
			addMoveRule(0, 0, 8, -1);
			addMoveRule(4, 8, 10, level + 10);
			frameWidth = 34;
			frameHeight = 35;
		} else if (enemyKind == 9) {
			this.stats[0] = level;
			stats[5] = 30 + (level * 12);
			stats[6] = 42 + (level << 1);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = stats[6];
			stats[10] = stats[6] / 2;
			stats[1] = stats[5] * 10;
			stats[2] = stats[5] * 10;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "鬼雕像";

			frameIds = new int[] { 15, 16, 17, 18, 19 };
			// Level picks the table: at 25 the plain strike widens to (0,7]; from 26 on, the top
			// of the range splits into two specials, one on a roll of 9 and one on 10.
			if (level <= 24) {
				addMoveRule(0, 0, 6, -1);
				addMoveRule(4, 6, 8, level + 10);
				addMoveRule(12, 8, 10, 45);
			} else if (level == 25) {
				addMoveRule(0, 0, 7, -1);
				addMoveRule(4, 7, 9, level + 10);
				addMoveRule(12, 9, 10, 45);
			} else if (level == 26) {
				addMoveRule(0, 0, 6, -1);
				addMoveRule(4, 6, 8, level + 10);
				addMoveRule(12, 8, 9, 45);
				addMoveRule(10, 9, 10, 55);
			} else if (level >= 27) {
				addMoveRule(0, 0, 6, -1);
				addMoveRule(4, 6, 8, level + 10);
				addMoveRule(11, 8, 9, 65);
				addMoveRule(10, 9, 10, 55);
			}
			frameWidth = 38;
			frameHeight = 35;
		} else if (enemyKind == 13) {
			this.stats[0] = level;
			stats[5] = 100 + (level * 10);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = 115;
			stats[10] = 80;
			stats[1] = stats[5] * 10;
			stats[2] = stats[5] * 10;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "呂布";
			frameIds = new int[] { 20, 21, 22, 23, 24 };
			addMoveRule(0, 0, 6, -1);
			addMoveRule(13, 6, 8, 60);
			addMoveRule(6, 8, 9, 50);
			addMoveRule(11, 9, 10, 65);
			frameWidth = 38;
			frameHeight = 35;
		} else if (enemyKind == 16) {
			this.stats[0] = level;
			stats[5] = 100 + (level * 10);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = 125;
			stats[10] = 90;
			// Shifting left by 4 multiplies by 16.
			stats[1] = stats[5] << 4;
			stats[2] = stats[5] << 4;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "妖化呂布";
			frameIds = new int[] { 25, 26, 27, 28, 29 };
			addMoveRule(0, 0, 4, -1);
			addMoveRule(4, 4, 6, level + 10);
			addMoveRule(9, 6, 8, 75);
			addMoveRule(15, 8, 10, 100);
			frameWidth = 40;
			frameHeight = 38;
		}

		// A false result from the parent stops setup here, before the layout and moves are added.
		if (!super.enterStage(stage,  sheet, shadowSheet, frameIds, frameWidth, frameHeight, shadowFrames, 30, 6, map,x, y, digits, criticalDigits)) 
			return false;
		layout.setPosition(0, 4800);
		layout.setSize(140, 200);
		// Registered only after the parent setup succeeds; the ids are 0, 2, 3, 4, 5, 6 and 26.
		addMove((byte) 0, 0, 1, 4, (byte) 2);
		addMove((byte) 2, 1, 1, 4, (byte) 2);
		addMove((byte) 3, 1, 1, 4, (byte) 2);
		addMove((byte) 4, 2, 3, 4, (byte) 1);
		addMove((byte) 5, 2, 2, 4, (byte) 2);
		addMove((byte) 6, 3, 3, 4, (byte) 2);
		addMove((byte) 26, 4, 4, 3, (byte) 1);
		return true;
	}

	/**
	 * reset and update only delegate to the parent, which cannot touch these private rule arrays,
	 * so only enterStage rebuilds the rules.
	 */
	public final void reset() {
		super.reset();
	}

	public final void paint(Graphics g) {
		// Nothing is drawn while the state is 1; other states draw through the parent.
		if (getState() == 1) {
			return;
		}
		super.paint(g);
	}

	public final void initStage() {
		super.initStage();
		// Restarts with 0 and clears the special damage left from the last chooseMove.
		start((byte) 0);
		specialDamage = 0;
	}
	
	// Registers a move rule: its kind (0 a plain strike), its roll range (minRoll, maxRoll] and the damage of a special
	private void addMoveRule(int kind, int minRoll, int maxRoll, int damage) {
		// Writes at slot ruleCount, then advances it.
		moveKinds[ruleCount] = kind;
		this.minRoll[ruleCount] = minRoll;
		this.maxRoll[ruleCount] = maxRoll;
		damages[ruleCount] = damage;
		ruleCount++;
	}

    public final void update()
    {
        super.update();
    }
}
