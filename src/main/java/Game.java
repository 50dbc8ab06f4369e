import javax.microedition.lcdui.Image;

public final class Game extends GameBase {
	private Sprite cursorSprite;
	public Player player;
	int[] screenState = { 40, 33 };

	private int[] flags2 = new int[6];

	public byte[] subState2;
	private boolean busy;

	private int currentMusic;
	private Object[] musicTracks;

	protected Image[][] images;

	private short[][][] mapData;
	private short[][] backgroundTiles;
	private short[][] backLayer;
	private short[][] frontLayer;
	private int[][] indexTable;
	private short[][] layerD;
	private int[] bounds;

	// active sprite references
	private Sprite activeSprites[];
	private Sprite actor;
	private Sprite bufferTertiary;

	// asset storage
	private Image[][] animations;
	private Image loadingBar;
	private Image background = null;
	private Image[] bgImages;
	private ImageCache imageSink;

	// misc state
	private boolean bossSpawned;
	private int[][] commandTable2;
	public int activeIndex;

	private void handleEvents() { // polls the pending event and dispatches queued events
		if (pending[0] > 0) {
			switch (effectTable[pending[0]][1]) { // dispatch current event by type
			case 0: // type 0: count down the event timer while on screen 7

				if (screenState[0] != 7) {
					break;
				}

				if (vals[38] > 0) { // decrement event timer
					--vals[38];
					if (vals[38] <= 0) {
						pending[0] = 0; // timer expired, clear event slot
						drawEntry(actor, 5, 0, player.posX, player.posY, 1, 32, 1, 0, 1, 0);
					}
				}
				break;
			default:
				break;
			} // end event type dispatch
		} // end pending[0] check

		if (screenState[0] >= 32 && screenState[0] <= 42) {
			// screens 32-42 skip event processing
		} else if (pending[0] == 0 || (pending[0] > 0 && effectTable[pending[0]][3] >= 57)) {
			// no event pending, or the pending event allows new ones to start
			if (queue == null || queue.length <= 0) {

				if (screenState[0] == 7 && vals[22] == 0 && tileInfo[mapIndex][vals[22]][1][1] == 17
						&& tileInfo[mapIndex][vals[22]][1][6] == 1
						&& stats[20] == 0) {
					vals[16] = 46;
					Util.setState(screenState, 37);
					stats[20] = 1;

					// enable all type-41 sprites
					if (activeSprites != null && activeSprites.length > 0) {
						for (int k1 = 0; k1 < activeSprites.length; k1++) {
							if (activeSprites[k1] != null && activeSprites[k1].type == 41 && !activeSprites[k1].enabled) {
								activeSprites[k1].enabled = true;
							}
						}
						return;
					}
				} else if (screenState[0] == 7 && vals[22] == 0 && tileInfo[mapIndex][vals[22]][1][1] == 19
						&& tileInfo[mapIndex][vals[22]][1][6] == 0
						&& stats[40] == 0) {
					vals[16] = 45;
					Util.setState(screenState, 37);
					stats[40] = 1;

					if (activeSprites != null && activeSprites.length > 0) {
						for (int k1 = 0; k1 < activeSprites.length; k1++) {
							if (activeSprites[k1] != null && activeSprites[k1].type == 41 && !activeSprites[k1].enabled) {
								activeSprites[k1].enabled = true;
							}
						}
						return;
					}
				} else if (stats[43] == 0 && tileInfo[3][0][1][0] == 1) {
					stats[43] = 1;
					checkAllDefeated();
				} else if (stats[26] == 0 && tileInfo[4][0][1][0] == 1) {
					useEvent(103);
					Progress.bitMask[24] = 1;
					stats[26] = 1;
					checkAllDefeated();
				} else if (stats[28] == 0 && tileInfo[5][0][1][0] == 1) {
					useEvent(105);
					Progress.bitMask[32] = 1;
					stats[28] = 1;
					checkAllDefeated();
				} else if (stats[27] == 0 && tileInfo[6][0][1][0] == 1) {
					useEvent(100);
					Progress.bitMask[12] = 1;
					stats[27] = 1;
					useEvent(104);
					Progress.bitMask[28] = 1;
					checkAllDefeated();
				} else if (screenState[0] == 7 && vals[22] == 0 && tileInfo[mapIndex][vals[22]][1][1] == 19
						&& tileInfo[mapIndex][vals[22]][1][6] == 0
						&& stats[41] == 0) {
					stats[41] = 1;
					useEvent(92);
				} else if (mapIndex == 8 && stats[41] == 1 && stats[18] == 0
						&& tileInfo[8][0][1][6] == 1) {
					stats[18] = 1;
					Util.setState(screenState, 4);
					Util.setSubState(subState2, 30);
					vals[65] = 220;
					vals[41] = (short) ((names[0].length() + 1) / (vals[65] / Util.fonts[0].stringWidth("\u5b57")));
					vals[42] = 295;
					vals[43] = 25;
					playMusic(6, -1);
				}
			} else {

				while (queue.length > 0 && effectTable[queue[0]][0] == 0) {
					queue = removeValue(queue, queue[0], 0, 0); // skip zero-counter queue entries
				}

				if (queue.length > 0) {
					if (screenState[0] != 27) {
						flags2[0] = 0;
					}

					// decrement queue event counter
					if (effectTable[queue[0]][0] > 0) {
						effectTable[queue[0]][0]--;
					}

					// execute queued event by type
					switch (effectTable[queue[0]][1]) {
					case 0: // type 0: start the timed event and spawn its sprite
						vals[40] = 1;
						vals[38] = 100;
						drawEntry(actor, 5, queue[0] - 12, player.posX, player.posY, 1, 32, 1, 1, 1, 0);
						break;

					case 1: // type 1: open dialogue from text table 2, lock player input
						busy = true; // disable player input while dialogue open
						Util.setState(screenState, 7);
						Util.setSubState(subState2, 0);
						vals[44] = 1; // set dialogue active flag
						vals[43] = 0; // reset current line cursor
						if (textTables[2][effectTable[queue[0]][2]] == null || textTables[2][effectTable[queue[0]][2]].length == 0) {
							textTables[2][effectTable[queue[0]][2]] = Resources.loadText("/res/f/tp_2_" + effectTable[queue[0]][2] + ".dat");
						}
						vals[40] = (short) ((textTables[2][effectTable[queue[0]][2]][vals[43]][0].length() + 1) / (220 / Util.fonts[0].stringWidth("\u5b57")));
						// calculate wrapped line count from string length
						vals[47] = 0;
						initSprites();
						drawEntry(cursorSprite, 9, 9, vals[13], vals[14], 1, 27, 1, 1, 2, 1);
						break;

					case 2:
					case 3:
					case 4:
					case 5:
					case 6: // types 2-6: open dialogue from text table (type - 2 + 4)
						vals[44] = 1; // set dialogue active flag
						vals[43] = 0; // reset current line cursor
						if (textTables[effectTable[queue[0]][1] - 2 + 4][effectTable[queue[0]][2]] == null
								|| textTables[effectTable[queue[0]][1] - 2 + 4][effectTable[queue[0]][2]].length == 0) {
							textTables[effectTable[queue[0]][1] - 2 + 4][effectTable[queue[0]][2]] =
									Resources.loadText("/res/f/tp_" + (effectTable[queue[0]][1] - 2 + 4) + "_" + effectTable[queue[0]][2] + ".dat");
						}
						vals[40] = (short) ((textTables[effectTable[queue[0]][1] - 2 + 4][effectTable[queue[0]][2]][vals[43]][0].length() + 1) / (220 / Util.fonts[0].stringWidth("\u5b57")));
						vals[47] = 0;
						initSprites();
						drawEntry(cursorSprite, 9, 9, vals[13], vals[14], 1, 27, 1, 1, 2, 1);
						break;

					case 8: // type 8: open a one-line dialogue, lock input
						busy = true; // disable player input while dialogue open
						Util.setState(screenState, 7);
						Util.setSubState(subState2, 0);
						vals[44] = 1;
						vals[43] = 0;
						vals[40] = 1;
						vals[47] = 0;
						initSprites();
						drawEntry(cursorSprite, 9, 9, vals[13], vals[14], 1, 27, 1, 1, 2, 1);
						break;

					case 9: // type 9: switch to screen 7 with flag 47 set, lock input
						busy = true; // disable player input while dialogue open
						Util.setState(screenState, 7);
						Util.setSubState(subState2, 0);
						vals[47] = 1;
						vals[44] = 1;
						break;

					case 12: // type 12: reset sprites and cursor, switch sub-state to 23
						initSprites();
						initCursor();
						busy = true;
						Util.setSubState(subState2, 23);
						break;

					case 15: // type 15: open dialogue from text table 3
						busy = true; // disable player input while dialogue open
						Util.setState(screenState, 7);
						Util.setSubState(subState2, 0);
						vals[44] = 1;
						vals[43] = 0;
						if (textTables[3][effectTable[queue[0]][2]] == null || textTables[3][effectTable[queue[0]][2]].length == 0) {
							textTables[3][effectTable[queue[0]][2]] = Resources.loadText("/res/f/tp_3_" + effectTable[queue[0]][2] + ".dat");
						}
						vals[40] = (short) ((textTables[3][effectTable[queue[0]][2]][vals[43]][0].length() + 1) / (220 / Util.fonts[0].stringWidth("\u5b57")));
						vals[47] = 0;
						initSprites();
						drawEntry(cursorSprite, 9, 9, vals[13], vals[14], 1, 27, 1, 1, 2, 1);
						break;

					case 16: // type 16: open dialogue without loading text
						busy = true; // disable player input while dialogue open
						Util.setState(screenState, 7);
						Util.setSubState(subState2, 0);
						vals[44] = 1;
						vals[43] = 0;
						vals[47] = 0;
						initSprites();
						drawEntry(cursorSprite, 9, 9, vals[13], vals[14], 1, 27, 1, 1, 2, 1);
						break;

					default:
						break;
					}

					clearValues();
					pending[0] = queue[0]; // move queue entry to pending slot 0
					queue = removeValue(queue, queue[0], 0, 0);
					initSprites();
					return;
				}

			}
		}

		updateVisibleFlags();
	}

	private boolean checkAllDefeated() {
		if (bossStates[20][0] == 0 && bossStates[21][0] == 0 && bossStates[22][0] == 0 && bossStates[23][0] == 0) {
			useEvent(102);
			Progress.bitMask[20] = 1;
			updateVisibleFlags();

			return true;
		}
		return false;
	}

	private void awardBossKill(int damage, Actor unit) { // grants the boss kill reward and shows the kill message
		if (activeIndex == 0) {
			return;
		}
		int finalDamage = 0x50 * damage / 1000;

		int[] bonusReward = { 0x64, 0xc8, 300, (char)0x190, (char)0x1f4, (char)0x258, (char)700 };
		if (finalDamage <= 0) {
			finalDamage = 1;
		}
		int bonus = 50;

		if (finalDamage < 60) {
			bonus = 50;
		} else if (finalDamage >= 60 && finalDamage < 120) {
			bonus = 20;
		} else {
			bonus = 10;
		}

		int reward = bonusReward[unit.rank - 13] * (100 + bonus) / 100 + 100;

		player.spiritPoints += reward;

		if (textTables[0][0] == null || textTables[0][0].length == 0) { // lazy-load message table
			textTables[0][0] = Resources.loadText("/res/f/tp_0_0.dat");
		}

		textTables[0][0][32][0] = "\u6210\u529f\u51fb\u8d25BOSS,\u83b7\u5f97#1\u5143\u795e#0#1 " + reward + " #0\u70b9"; // "defeated the BOSS, gained N spirit points"
		useEvent(107);
	}

	private Actor[] loadMonsters(int mapIndex, byte[][][] monsterDefinitions) { // spawn monster sprites for the given map index
		Actor[] actors = null;

		if (monsterDefinitions != null && monsterDefinitions.length > 0) {
			int i;
			for (i = 0; i < monsterDefinitions.length; ++i) {
				if (monsterDefinitions[i][0][0] == mapIndex) {

					actors = new Actor[monsterDefinitions[i].length - 1]; // row 0 is the map header, skip it

					int count;
					count = 0;

					for (int j = 1; j < monsterDefinitions[i].length; ++j) {
						actors[count] = new Actor();
						actors[count].stateData = new int[1][12];
						actors[count].form = monsterDefinitions[i][j][2]; // monster sprite/form id

						actors[count].type = 28;

						loadSpriteType((Sprite) actors[count], formSprites[actors[count].form], 0);

						byte[] pos = monsterDefinitions[i][j]; // [column, row, form id]

						Actor.setPosition(actors[count], pos[0] * stepX, pos[1] * stepY);
						// animation wiring
						actors[count].animMode = 1;
						actors[count].frameTimer[0] = spriteAnimations[actors[count].type][actors[count].animIds[0]][actors[count].frameIndex][1];
						drawEntry(actors[count], 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
						actors[count].setAnimation(animSets, 0, 4, 0);

						++count;
					}

					break;
				}
			}
		}

		return actors;
	}

	private void buildSubUnits(Actor actor, int mainHeroState) { // build enemy sub-units from the unitTable attribute table
		if (actor.defeated) {
			return;
		}
		if (unitTable == null || unitTable.length == 0) { // lazy init
			unitTable = Resources.loadBytes("/res/f/na.dat");
		}

		bounds = getBounds((Sprite) actor); // actor bounding rect (x, y, w, h)
		if ((actor.type <= 0 || actor.type > 12) && (actor.type < 13 || actor.type > 19 || vals[22] < 0)) {
			if (actor.type >= 13 && actor.type <= 19 && vals[22] >= 0) {
				if (mainHeroState == 0) {
					try {
						byte[] ap;
						(ap = new byte[5])[0] = (byte) (unitTable[actor.type][2][0] + unitTable[actor.type][1][0] * 3);
						ap[1] = (byte) (60 - ap[0]);
						ap[2] = unitTable[actor.type][2][2];
						ap[3] = unitTable[actor.type][2][3];
						ap[4] = unitTable[actor.type][2][4];
						for (int r = 0; r < actor.subUnits.length; r++) {
							if (r == vals[45]) {
								actor.subUnits[r] = new Actor[3 + resultSlots[5] / 100 + (resultSlots[5] % 100 != 0 ? Util.random(2) != 0 ? 1 : 0 : 0)];
								for (int c = 0; c < actor.subUnits[r].length; c++) {
									actor.subUnits[r][c] = new Actor();
									int code;
									if ((code = pickWeighted(ap)) < unitTable[actor.type][0].length && unitTable[actor.type][0][code] >= 18 && unitTable[actor.type][0][code] <= 27) {
										if (bossSpawned) {
											code = 1;
										} else {
											bossSpawned = true;
										}
									}
									createUnit(actor.type, actor.subUnits[r][c], code, mainHeroState);
									if (actor.subUnits[r][c].form >= 18 && actor.subUnits[r][c].form <= 27) {
										vals[54] = 1;
									}
								}
							}
						}
						vals[45]++;

						int[] effects = {61,62,65,66};
						vals[89] = allocateSlot(vals[89], 2, 22, 28);

						short sx = (short) (bounds[0] + (bounds[2] >> 1));
						short sy;
						short sy2 = (sy = (short) (bounds[1] - (bounds[3] >> 1))) < 100 ? (short) 100 : sy;

						drawEntry(bufferTertiary, vals[89], effects[Util.random(3)], sx, sy2, 1, 26, 1, 1, 0, 1);
						drawEntry(bufferTertiary, vals[89] + 1, effects[Util.random(3)], sx, sy2, 1, 26, 1, 1, 0, 1);

					} catch (Exception e) {
					}
				} else if (mainHeroState == 1) {
					actor.subUnits[0] = new Actor[5];
					for (int c = 0; c < actor.subUnits[0].length; c++) {
						actor.subUnits[0][c] = new Actor();
						int mx = Util.random(3) + 9; // level code 9-11
						createUnit(actor.type, actor.subUnits[0][c], mx, mainHeroState);
					}
				}
			}
		} else if (mainHeroState == 0) {
			byte type = actor.type >= 13 && actor.type <= 19 ? (byte) (actor.type + 7) : (byte) actor.type; // types 13-19 use rows 20-26

			byte[] weights;
			(weights = new byte[3])[0] = unitTable[type][1][0] != 0 ? (byte) (unitTable[type][2][0] + unitTable[type][2][1] * mapIndex) : unitTable[type][2][0]; // level-0 weight, scaled by map if modifier bit set
			weights[1] = unitTable[type][1][1] != 0 ? (byte) (unitTable[type][2][2] * mapIndex) : unitTable[type][2][2]; // level-1 weight, scaled by map if modifier bit set
			weights[2] = (byte) (100 - (weights[0] + weights[1])); // level-2 weight = remainder

			for (int r = 0; r < actor.subUnits.length; r++) { // one sub-unit per set
				actor.subUnits[r] = new Actor[1];
				int count = Math.abs(Util.random(actor.subUnits[r].length) + 1);
				for (int c = 0; c < count; c++) {
					actor.subUnits[r][c] = new Actor();

					int code;
					if ((code = pickWeighted(weights)) >= 0 && code <= 1) { // pick level code from weighted table
						createUnit(actor.type, actor.subUnits[r][c], code, mainHeroState);
					} else {
						createUnit(actor.type, actor.subUnits[r][c], 9, 1); // other codes: fall back to level code 9
					}
				}
			}
			actor.unitsPending = false;

			int[] effects = {61,62,65,66};
			vals[89] = allocateSlot(vals[89], 2, 22, 28);

			drawEntry(bufferTertiary, vals[89], effects[Util.random(3)], bounds[0] + (bounds[2] >> 1), bounds[1] - (bounds[3] >> 1), 1, 26, 1, 1, 0, 1);

			drawEntry(bufferTertiary, vals[89] + 1, effects[Util.random(3)], bounds[0] + (bounds[2] >> 1), bounds[1] - (bounds[3] >> 1), 1, 26, 1, 1, 0, 1);
		}
	}

	private void createUnit(int actorType, Actor target, int levelIdx, int damageMode) {
		target.stateData = new int[1][12];
		target.type = 28;
		if (damageMode == 0) {
			target.form = unitTable[actorType][0][levelIdx];
		} else if (damageMode == 1) {
			target.form = levelIdx;
		}

		loadSpriteType((Sprite) target, formSprites[target.form], 0);
		short sx = (short) (bounds[0] + (bounds[2] >> 1));
		short sy = (short) (bounds[1] - (bounds[3] >> 1));
		if (target.type == 28) {
			sy = sy < 60 ? (short) 60 : sy;
		}
		Actor.setPosition(target, sx, sy);
		target.frameTimer[0] = spriteAnimations[target.type][target.animIds[0]][target.frameIndex][1];
		target.animMode = 1;
		target.setAnimation(animSets, 2, Util.random(animSets[3].length), 0);
		target.counters[0] = Util.randomRange(0x0b);
		target.flags &= 3;
		target.flags |= 8;
		target.states[4] = true;
		target.flags &= 0x0c;
		target.flags |= 1;
		target.motion[0] = 10;
		target.motion[2] = blockHeight * groundRows[mapLayout[mapIndex][(offsetX << 2)] << 1] - 20;
		drawEntry(target, 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
	}

	private void useSkill(int id) {
		playEffect(id, 1);
		if (subState2[0] == 0 && id >= 18 && id <= 27) {
			if (vals[tileInfo[mapIndex][vals[22]][1][16]] > 8) {
				vals[tileInfo[mapIndex][vals[22]][1][16]] = 8;
			}
			timers[vals[12]] = upgradeStats[table[vals[12]][1]][0] * (80 + 5 * vals[tileInfo[mapIndex][vals[22]][1][16]]) / 100;
			vals[tileInfo[mapIndex][vals[22]][1][16]]++;
			useEvent(58 + (id - 18));
		}
	}

	private void drawUnits(Actor[] units) {
		try {
			if (units != null) {
				for (int i = 0; i < units.length; i++) {
					if (units[i] != null) {

						if (units[i].animMode == 0) {
							updateSprite((Sprite) units[i]);
						}

						applyState(units[i].stateData[0], units[i]);

						if (!busy) {
							updateAttack(units[i]);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// intersection of two rects (x, y, w, h) whose height extends toward smaller y
	private static int[] intersectRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		int[] result;
		(result = new int[4])[0] = x <= x2 ? x2 : x;
		result[1] = y >= y2 ? y2 : y;
		int i = x + w >= x2 + w2 ? x2 + w2 : x + w;
		h = y - h <= y2 - h2 ? y2 - h2 : y - h;
		result[2] = i - result[0];
		result[3] = result[1] - h;
		return result;
	}

	private void setHeroForm(int form) {
		if (player.formSlots[player.formIndex][0][0] == 1) {
			player.formSlots[player.formIndex][0][0] = 0;
			player.formCounts[player.formIndex]--;
			refreshEntry(55, 0);
			refreshEntry(57, 0);
		}
		player.form = (byte) form;
		if (form == 5) {
			player.formIndex = 5;
		} else if (form == 0) {
			player.formIndex = 0;
		} else if (form == 1) {
			player.formIndex = 1;
		} else if (form == 4) {
			player.formIndex = 4;
		} else if (form == 2) {
			player.formIndex = 2;
		} else if (form == 3) {
			player.formIndex = 3;
		}

		player.formValue = table[player.form][2];

		for (int i = 0; i < heroImageSlots.length; ++i) {
			images[0][heroImageSlots[i]] = (Image) imageSink.get(heroImageKeys[player.formIndex][i]);
		}
	}

	private void playMusic(int id, int no) {
		stopMusic();

		for (int i = 0; i < musicTracks.length; ++i) { // release all loaded tracks to free sound memory
			musicTracks[i] = null;
		}

		musicTracks[id] = Sound.load("/res/c/s" + id + ".mid"); // load MIDI for track id
		commandTable2[1][0] = commandTable2[0][0]; // back up previous track id
		commandTable2[1][1] = commandTable2[0][1]; // back up previous second value
		commandTable2[1][2] = commandTable2[0][2]; // back up previous play state
		commandTable2[0][0] = id; // set current track id = requested id
		commandTable2[0][1] = -1;
		commandTable2[0][2] = 1; // set track play state = 1 (playing)

		Sound.play(musicTracks[id], -1);

		currentMusic = id;
	}

	private void playStageMusic() { // picks the music track for the current difficulty
		int id = 0;

		switch (difficulty) {
		case 0:
			id = 0;
			break;
		case 1:
			id = 1;
			break;
		case 2:
			id = 2;
			break;
		case 3:
			id = 3;
			break;
		case 4:
			id = 4;
			break;
		case 5:
			id = 4;
			break;
		}

		playMusic(id, -1);
	}

	private void stopMusic() {
		currentMusic = -1;
		releaseMusic();
	}

	private void releaseMusic() { // stops and frees the currently playing track
		if (musicTracks == null) {
			return;
		}

		for (int id = 0; id < musicTracks.length; ++id) {
			if (musicTracks[id] != null && commandTable2[0][0] == id) {

				Sound.stop(musicTracks[id]);

				commandTable2[1][2] = commandTable2[0][2];
				commandTable2[0][2] = 0;

				musicTracks[id] = null;
			}
		}
	}

	private void resetLayer(int index) { // drops the loaded sprite data of one sprite type
		if (spriteModules[index].length != 0) {
			spriteModules[index] = new short[0][];
			spriteFrames[index] = new short[0][][];
			spriteFrameInfo[index] = new short[0][];
			spriteCollisions[index] = new short[0][];
			spriteAnimations[index] = new short[0][][];
		}
	}

	private void releaseResources() {
		int i;

		for (i = 0; i < animations.length; i++) {
			if (animations[i] != null) {
				for (int col = 0; col < animations[i].length; col++) {
					animations[i][col] = null;
				}
			}
		}

		if (Assets.primary != null) {
			Assets.primary = null;
		}
		if (Assets.secondary != null) {
			Assets.secondary = null;
		}
		if (Assets.tertiary != null) {
			Assets.tertiary = null;
		}
		if (loadingBar != null) {
			loadingBar = null;
		}
		if (bgImages != null) {
			bgImages = null;
		}
		if (player != null) {
			player = null;
		}

		if (activeSprites != null) {
			for (i = 0; i < activeSprites.length; i++) {
				activeSprites[i] = null;
			}
		}

		if (imageSink != null) {
			imageSink = null;
			imageSink = new ImageCache();
		}

		if (frontLayer != null) {
			frontLayer = null;
		}
		if (backgroundTiles != null) {
			backgroundTiles = null;
		}
		if (mapData != null) {
			mapData = null;
		}
		if (indexTable != null) {
			indexTable = null;
		}
		if (backLayer != null) {
			backLayer = null;
		}
		if (layerD != null) {
			layerD = null;
		}

	}

	private void clearFrames(int index) {
		if (images[index] != null && images[index].length > 0) {
			int i;
			for (i = 0; i < images[index].length; i++) {
				if (images[index][i] != null) {
					images[index][i] = null;
				}
			}
		}
		if (mapIndex != 0) {
			background = null;
		}
	}

	private void clearImageRow(int index) {
		if (animations[index].length > 0) {
			int i;
			for (i = 0; i < animations[index].length; i++) {
				if (animations[index][i] != null) {
					animations[index][i] = null;
				}
			}
		}
	}

}
