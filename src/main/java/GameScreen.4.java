public final class GameScreen extends GameBase {
	public SceneState player;
	private int[] drawPos;
	private int[] bounds;

	// Creates a new ActorState with optional link rows, its type, its position and its starting animation.
	private ActorState createState(int tileRow, int posX, int posY, int animation, int extra, int linkCount) {
		ActorState state = new ActorState();
		if (linkCount > 0) {
			state.links = new int[linkCount][12];
		}
		state.type = tileRow;
		state.onGround = true;
		state.posX = posX;
		state.posY = posY;
		state.templateIndex = state.type;
		updateAnimState(state, animation, 0);
		return state;
	}
	
	// Sets the bounds and the starting position of a unit node for the given kind.
	private void layoutSprite(TreeNode node, int kind, int centerX, int centerY) {
		switch (kind) {
			case 1:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -75, 150, 150, 300);
				bounds = getFrameBounds(currentArea);
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3] - 100);
				bounds[0] = centerX - 20;
				bounds[1] = centerY + 20;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, 80, drawPos[1] + 23);
				break;
			case 2:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -80, 40, 160, 80);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 17, drawPos[1]);
				break;
			case 3:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -70, 40, 140, 80);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 10;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 17, drawPos[1]);
				break;
			case 4:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -150, 150, 300, 350);
				bounds = getFrameBounds(currentArea);
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1] - 40, bounds[2], bounds[3] - 80);
				bounds[0] = centerX - 20;
				bounds[1] = centerY + 20;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 11, drawPos[1] + 28);
				break;
			case 5:
				node.type = kind;
				node.stateTimer = 0;
				node.speed = 0;
				node.targetId2 = -1;
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -35, 40, 70, 100);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 26, drawPos[1]);
				break;
			case 6:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -40, 40, 80, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 10, drawPos[1]);
				break;
			case 7:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -50, 40, 100, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 10, drawPos[1]);
				break;
			case 8:
			case 10:
			case 11:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -40, 40, 80, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 12, drawPos[1]);
				break;
			case 9:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -40, 40, 80, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 20, drawPos[1]);
				break;
			case 12:
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -100, 40, 200, 100);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.spanSizes, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 17, drawPos[1]);
				break;
		}
	}
	
	// Creates the unit for the given kind: builds the object, sets its boxes and position,
	// its per-template animation buffers and its starting stats.
	private Actor createUnit(int kind, byte direction, int x, int y) {
		TreeNode node = null;
		Object extra = null;
		Actor actor = null;
		switch (kind) {
			case 0:
				SceneState scene = new SceneState();
				scene.links = new int[30][12];
				scene.type = 0;
				scene.templateIndex = scene.type;
				Actor.resetActor(scene);
				scene.direction = direction;
				scene.stateTimer = 0;
				scene.speed = 0;
				scene.frameIndex = 0;
				scene.inputKeys[1] = 0;
				scene.hitFlags[6] = false;
				scene.hitFlags[5] = false;
				scene.hitFlags[4] = false;
				scene.hitFlags[5] = true;
				scene.hitFlags[10] = false;
				if (Actor.templates[scene.templateIndex].length > 0) {
					scene.animations = new short[6][][];
					for (int i = 0; i < scene.animations.length; i++) {
						scene.animations[i] = new short[Actor.templates[scene.templateIndex][partAnimIndex[i][1]][6]][16];
					}
				}
				scene.pathData = new byte[6];
				scene.cooldowns[1] = 6;
				scene.flipped = true;
				scene.hitFlags[11] = true;
				Actor.setPosition(scene, x, y);
				actor = scene;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				node = new TreeNode();
				layoutSprite(node, kind, x, y);
				Actor.clearPath(node, (byte)0);
				actor = node;
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
				node = new TreeNode();
				node.alive = true;
				Actor.fillQuad(node.maxBounds, -180, 150, 360, 300);
				Actor.clearPath(node, (byte)0);
				bounds = getFrameBounds(currentArea);
				Actor.fillQuad(node.spanSizes, bounds[0] + 20, bounds[1] - 40, bounds[2] - 20, bounds[3] - 20);
				Actor.setPosition(node, x + 20, y);
				actor = node;
				break;
		}
		gameVars[22] = -1;
		for (int i = 0; i < areaTables[stage].length; i++) {
			if (currentArea == areaTables[stage][i][0][0]) {
				gameVars[22] = (short)i;
				break;
			}
		}
		if (kind <= 0 || kind > 21) {
			actor.direction = direction;
			if (actor.type <= 0 || actor.type > 12) {
				if (actor.type >= 13 && actor.type <= 21) {
					Actor.fillQuad(((TreeNode)actor).stepSizes, -200, 200, 400, 400);
				}
			} else {
				Actor.fillQuad(((TreeNode)actor).stepSizes, -200, 200, 400, 450);
			}
			return actor;
		}
		actor.type = kind;
		actor.blocked2 = true;
		actor.stateTimer = 0;
		actor.speed = 0;
		actor.targetId2 = -1;
		actor.templateIndex = templateForType[actor.type];
		if (Actor.templates[actor.templateIndex].length > 0) {
			actor.animations = new short[Actor.templates[actor.templateIndex].length][][];
			for (int i = 0; i < actor.animations.length; i++) {
				actor.animations[i] = new short[Actor.templates[actor.templateIndex][i][6]][16];
			}
		}
		actor.pathData = new byte[Actor.templates[actor.templateIndex].length];
		actor.activeIndex = 0;
		if (kind < 13 || kind > 21 || gameVars[22] < 0) {
			int[] maxLevels = new int[]{
				1,
				4,
				5,
				5,
				12,
				20,
				35,
				47,
				60
			};
			for (int i = 8; i > 0; i--) {
				if (progressFlags[i][0] == 1) {
					if (player.limits[0] > 10) {
						maxLevels[2] = player.limits[0] - 10;
						maxLevels[2] = maxLevels[2] > 70 ? 70 : maxLevels[2];
					} else {
						maxLevels[2] = player.limits[0];
					}
					break;
				}
			}
			if (player != null) {
				player.total = player.attackStats[0] + player.attackStats[3] + rankBonus[player.rank] * formPercent[player.form] / 100;
			}
			if (actor.type < 13) {
				actor.limits[0] = maxLevels[stage];
			} else if (stage == 2) {
				actor.limits[0] = player.limits[0];
			} else if (stage == 8) {
				actor.limits[0] = 60;
			} else if (stage == 9) {
				actor.limits[0] = 70;
			} else {
				actor.limits[0] = maxLevels[stage];
			}
			if (actor.type < 13) {
				actor.maxStats[1] = scaleStat(growthTable[growthRow[actor.type][0]][0], growthTable[growthRow[actor.type][0]][1], growthTable[growthRow[actor.type][0]][2], actor.limits[0]);
			}
			if (actor.type == 1) {
				actor.maxStats[1] = (actor.maxStats[1] >> 1) + player.total * 3 / 8;
			} else if (actor.type > 1 && actor.type < 13) {
				actor.maxStats[1] = (actor.maxStats[1] << 1) + player.total * 3 / 2;
			} else if (actor.type >= 13) {
				actor.maxStats[1] = bigUnitMaxStat[actor.type - 12];
			}
			actor.maxStats[0] = actor.maxStats[1];
			if (actor.type == 1) {
				actor.attackStats[0] = scaleStat(growthTable[growthRow[actor.type][0]][3], growthTable[growthRow[actor.type][0]][4], growthTable[growthRow[actor.type][0]][5], actor.limits[0]) >> 1;
			} else {
				actor.attackStats[0] = scaleStat(growthTable[growthRow[actor.type][0]][3], growthTable[growthRow[actor.type][0]][4], growthTable[growthRow[actor.type][0]][5], actor.limits[0]);
			}
			actor.attackStats[1] = actor.attackStats[0];
			int defenseShift = 0;
			if (actor.type == 9 && stage > 6) {
				defenseShift = 1;
			}
			actor.defenseStats[1] = scaleStat(growthTable[growthRow[actor.type][0]][6], growthTable[growthRow[actor.type][0]][7], growthTable[growthRow[actor.type][0]][8], actor.limits[0]);
			actor.defenseStats[1] = actor.defenseStats[1] >> defenseShift;
			actor.pathHistory[1] = scaleStat(growthTable[growthRow[actor.type][0]][9], growthTable[growthRow[actor.type][0]][10], growthTable[growthRow[actor.type][0]][11], actor.limits[0] >> 1) + actor.maxStats[1] / 100;
			actor.links = new int[1][12];
			if (actor.templateIndex < 13) {
				actor.grid = new Actor[1][];
			} else {
				actor.grid = new Actor[10][];
			}
		} else {
			actor.limits[0] = areaTables[stage][gameVars[22]][1][15];
			actor.attackStats[0] = scaleStat(growthTable[growthRow[actor.type][0]][3], growthTable[growthRow[actor.type][0]][4], growthTable[growthRow[actor.type][0]][5], actor.limits[0]);
			if (kind == 18 || kind == 19) {
				actor.attackStats[0] = actor.attackStats[0] << 1;
			}
			actor.attackStats[0] = actor.attackStats[0] > 10000 ? 10000 + RandomSource.randomNonNegative(30) : actor.attackStats[0];
			actor.attackStats[1] = actor.attackStats[0];
			actor.defenseStats[1] = scaleStat(growthTable[growthRow[actor.type][0]][6], growthTable[growthRow[actor.type][0]][7], growthTable[growthRow[actor.type][0]][8], actor.limits[0]);
			actor.maxStats[1] = stageBigUnitMaxStat[actor.type - 12];
			actor.maxStats[0] = actor.maxStats[1];
			actor.pathHistory[1] = 10 + actor.limits[0] * 10 << 1 + actor.limits[0] * actor.limits[0] * 10 << 1 + actor.maxStats[1] / 100;
			actor.links = new int[4][12];
			actor.grid = new Actor[10][];
		}
		actor.direction = direction;
		if (actor.type <= 0 || actor.type > 12) {
			if (actor.type >= 13 && actor.type <= 21) {
				Actor.fillQuad(((TreeNode)actor).stepSizes, -200, 200, 400, 400);
			}
		} else {
			Actor.fillQuad(((TreeNode)actor).stepSizes, -200, 200, 400, 450);
		}
		return actor;
	}
	
	// Growth formula: base + level * perLevel + level * level / divisor.
	private static int scaleStat(int base, int perLevel, int divisor, int level) {
		return base + level * perLevel + level * level / divisor;
	}

	// Returns the highest of the four flags (3 down to 0) that is set for the slot, or -1.
	private static byte getActiveSlot(int slot) {
		if (slot >= 0 && slot <= 8) {
			if (SkillTable.bitMask[(slot << 2) + 3] == 1) {
				return 3;
			}
			if (SkillTable.bitMask[(slot << 2) + 3] != 1 && SkillTable.bitMask[(slot << 2) + 2] == 1) {
				return 2;
			}
			if (SkillTable.bitMask[(slot << 2) + 3] != 1 && SkillTable.bitMask[(slot << 2) + 2] != 1 && SkillTable.bitMask[(slot << 2) + 1] == 1) {
				return 1;
			}
			return SkillTable.bitMask[(slot << 2) + 3] != 1 && SkillTable.bitMask[(slot << 2) + 2] != 1 && SkillTable.bitMask[(slot << 2) + 1] != 1 && SkillTable.bitMask[slot << 2] == 1 ? (byte)0 : -1;
		}
		return -1;
	}
}
