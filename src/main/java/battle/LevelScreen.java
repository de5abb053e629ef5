package battle;

import engine.MapData;
import engine.SpriteSheet;
import engine.Sprite;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen
    extends GameMenu
{
	
	private int[] kinds;
	private int[] minRound;
	private int[] maxRound;
	private int[] extras;
	private int count;
	public int currentValue;
	private int[] monsterIds;
	private int viewHeight;
	private int viewWidth;
	
    public LevelScreen(int flag)
    {
    	new SpriteSheet();
		kinds = new int[10];
		minRound= new int[10];
		maxRound= new int[10];
		extras= new int[10];
		
    }
    
	// Spawns for every rule whose round range (minRound, maxRound] contains roundCount
	public final void triggerRandom(int roundCount, int spawnX, int spawnY)
	{
		System.out.print("\niRandom " + roundCount);
		for(int i = 0; i < count; i++){
			if(minRound[i] < roundCount  && roundCount <= maxRound[i]){
				if(kinds[i] == 0){
					spawnMonsters(4, spawnX, spawnY);
				}else{
					currentValue = extras[i];
					spawnMonsters(kinds[i], 4, spawnX, spawnY);
				}
			}
		}
	}
    
	public final boolean enterStage(byte stage, int levelKind, int level, SpriteSheet sheetA,
			SpriteSheet sheetB, MapData map, int spriteCapacity1, int spriteCapacity2,
			Sprite ticketSprite, Sprite background) {
		count =0;
		int[] canvasSize = {199};
		viewWidth = 30;
		viewHeight = 32;
		if (levelKind == 1) {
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
			monsterIds = new int[] { 0, 1, 2, 3, 4 };
			if (level < 18) {
				addSpawn(0, 0, 10, -1);
			} else {
				addSpawn(0, 0, 9, -1);
				addSpawn(13, 9, 10, 40);
			}
		} else if (levelKind == 2) {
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
			monsterIds = new int[] { 5, 6, 7, 8, 9 };
			addSpawn(0, 0, 8, -1);
			addSpawn(4, 8, 10, level + 10);
		} else if (levelKind == 3) {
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
			addSpawn(0, 0, 8, -1);
			addSpawn(8, 8, 10, 35);
			monsterIds = new int[] { 10, 11, 12, 13, 14 };
		} else if (levelKind == 5) {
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
			monsterIds = new int[] { 5, 6, 7, 8, 9 };
			if (level <= 18) {
				addSpawn(0, 0, 8, -1);
				addSpawn(7, 8, 10, 15);
			} else {
				addSpawn(0, 0, 6, -1);
				addSpawn(7, 6, 8, 15);
				addSpawn(12, 8, 10, 45);
			}
		} else if (levelKind == 4) {
			this.stats[0] = level;
			stats[5] = 90 + (level * 10);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = 60;
			stats[10] = 50;
			stats[1] = stats[5] * 10;
			stats[2] = stats[5] * 10;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "賈詡";
			monsterIds = new int[] { 15, 16, 17, 18, 19 };
			addSpawn(0, 0, 6, -1);
			addSpawn(5, 6, 8, 20);
			addSpawn(6, 8, 10, 50);
			viewWidth = 20;
			viewHeight = 32;
		} else if (levelKind == 7) {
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
			monsterIds = new int[] { 10, 11, 12, 13, 14 };
			if (level <= 15) {
				addSpawn(0, 0, 8, -1);
				addSpawn(14, 8, 10, 40);
			} else {
				addSpawn(0, 0, 8, -1);
				addSpawn(13, 8, 10, 60);
			}
			viewWidth = 19;
			viewHeight = 30;
		} else if (levelKind == 17) {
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
			monsterIds = new int[] { 15, 16, 17, 18, 19 };
			if (level <= 15) {
				addSpawn(0, 0, 8, -1);
				addSpawn(14, 8, 10, 40);
			} else {
				addSpawn(0, 0, 8, -1);
				addSpawn(13, 8, 10, 60);
			}
			viewWidth = 19;
			viewHeight = 30;
		} else if (levelKind == 8 || levelKind == 18) {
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
			if (levelKind == 8) {
				monsterIds = new int[] { 10, 11, 12, 13, 14 };
			} else if (levelKind == 18) {
				monsterIds = new int[] { 15, 16, 17, 18, 19 };
			}
			addSpawn(0, 0, 8, -1);
			addSpawn(4, 8, 10, level + 10);
			viewWidth = 34;
			viewHeight = 35;
		} else if (levelKind == 9) {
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

			monsterIds = new int[] { 15, 16, 17, 18, 19 };
			if (level <= 24) {
				addSpawn(0, 0, 6, -1);
				addSpawn(4, 6, 8, level + 10);
				addSpawn(12, 8, 10, 45);
			} else if (level == 25) {
				addSpawn(0, 0, 7, -1);
				addSpawn(4, 7, 9, level + 10);
				addSpawn(12, 9, 10, 45);
			} else if (level == 26) {
				addSpawn(0, 0, 6, -1);
				addSpawn(4, 6, 8, level + 10);
				addSpawn(12, 8, 9, 45);
				addSpawn(10, 9, 10, 55);
			} else if (level >= 27) {
				addSpawn(0, 0, 6, -1);
				addSpawn(4, 6, 8, level + 10);
				addSpawn(11, 8, 9, 65);
				addSpawn(10, 9, 10, 55);
			}
			viewWidth = 38;
			viewHeight = 35;
		} else if (levelKind == 13) {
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
			monsterIds = new int[] { 20, 21, 22, 23, 24 };
			addSpawn(0, 0, 6, -1);
			addSpawn(13, 6, 8, 60);
			addSpawn(6, 8, 9, 50);
			addSpawn(11, 9, 10, 65);
			viewWidth = 38;
			viewHeight = 35;
		} else if (levelKind == 16) {
			this.stats[0] = level;
			stats[5] = 100 + (level * 10);
			stats[6] = 24 + (level << 2);
			stats[7] = 10;
			stats[8] = 0;
			stats[9] = 125;
			stats[10] = 90;
			stats[1] = stats[5] << 4;
			stats[2] = stats[5] << 4;
			stats[3] = -1;
			stats[4] = -1;
			stats[11] = 0;
			name = "妖化呂布";
			monsterIds = new int[] { 25, 26, 27, 28, 29 };
			addSpawn(0, 0, 4, -1);
			addSpawn(4, 4, 6, level + 10);
			addSpawn(9, 6, 8, 75);
			addSpawn(15, 8, 10, 100);
			viewWidth = 40;
			viewHeight = 38;
		}

		if (!super.enterStage(stage,  sheetA, sheetB, monsterIds, viewWidth, viewHeight, canvasSize, 30, 6, map,spriteCapacity1, spriteCapacity2, ticketSprite, background)) 
			return false;
		layout.setPosition(0, 4800);
		layout.setSize(140, 200);
		addMove((byte) 0, 0, 1, 4, (byte) 2);
		addMove((byte) 2, 1, 1, 4, (byte) 2);
		addMove((byte) 3, 1, 1, 4, (byte) 2);
		addMove((byte) 4, 2, 3, 4, (byte) 1);
		addMove((byte) 5, 2, 2, 4, (byte) 2);
		addMove((byte) 6, 3, 3, 4, (byte) 2);
		addMove((byte) 26, 4, 4, 3, (byte) 1);
		return true;
	}

	public final void reset() {
		super.reset();
	}

	public final void paint(Graphics g) {
		if (getState() == 1) {
			return;
		}
		super.paint(g);
	}

	public final void initStage() {
		super.initStage();
		start((byte) 0);
		currentValue = 0;
	}
	
	// Registers a spawn rule: kind, round range (minRound, maxRound] and its extra value
	private void addSpawn(int kind, int minRound, int maxRound, int extra) {
		kinds[count] = kind;
		this.minRound[count] = minRound;
		this.maxRound[count] = maxRound;
		extras[count] = extra;
		count++;
	}

    public final void update()
    {
        super.update();
    }
}
