import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
	private GameView renderer;
	public int activeIndex;
	private boolean busy;
	public SceneState player;
	TreeNode[] monsters;
	private int[] anchor;
	private static int[] cameraOffset = new int[2];
	protected Image[][] images;
	int[] screenState = {40, 33};
	private int[] drawPos;
	private int[] bounds;
	private int frameTimer;
	private int[] baseStats;
	private static int frameCounter;
	private static boolean alternateMode = false;
	private static boolean altMode;

	private void processHits(Actor target) {
		if (target.tileRow != 0 && target.animations != null && target.blocked2) {
			resolveAttack(4, player, target);
			resolveAttack(3, player, target);
		}

		if (target.tileRow == 0) {
			if (monsters != null) {
				for (int i = 0; i < monsters.length; ++i) {
					if (monsters[i] != null
							&& ((monsters[i].tileRow > 0 && monsters[i].tileRow <= 12
									&& monsters[i].commands[0] != 9)
									|| (monsters[i].tileRow >= 13 && monsters[i].tileRow <= 21
											&& monsters[i].commands[0] != 10))) {
						resolveAttack(2, target, monsters[i]);
						resolveAttack(1, target, monsters[i]);
					}

					if (monsters[i] != null && monsters[i].children != null) {
						for (int j = 0; j < monsters[i].children.length; ++j) {
							if (monsters[i].children[j].alive && ((monsters[i].children[j].tileRow > 0
									&& monsters[i].children[j].tileRow <= 11
									&& monsters[i].children[j].commands[0] != 9)
									|| (monsters[i].children[j].tileRow >= 12
											&& monsters[i].children[j].tileRow <= 21
											&& monsters[i].children[j].commands[0] != 10))) {
								resolveAttack(2, target, monsters[i].children[j]);
								resolveAttack(1, target, monsters[i].children[j]);
							}
						}
					}
				}
			}
		} else if (target.tileRow == 1 && target.commands[0] == 9) {
			if (player.commands[0] != 15 && player.commands[0] != 24 && player.commands[0] != 25) {
				resolveAttack(5, target, player);
			}

			if (monsters != null) {
				for (int i = 0; i < monsters.length; ++i) {
					if (monsters[i] != null
							&& ((monsters[i].tileRow > 0 && monsters[i].tileRow <= 12
									&& monsters[i].commands[0] != 9) || (monsters[i].tileRow >= 13
											&& monsters[i].tileRow <= 21 && monsters[i].commands[0] != 10 && monsters[i].commands[0] != 11))) {
						resolveAttack(5, target, monsters[i]);
					}
				}
			}
		} else if (target.tileRow > 0 && target.tileRow <= 21 && player.commands[0] != 15
				&& player.commands[0] != 24 && player.commands[0] != 25
				&& ((target.tileRow > 0 && target.tileRow <= 12 && target.commands[0] != 9)
						|| (target.tileRow >= 13 && target.tileRow <= 21 && target.commands[0] != 10 && target.commands[0] != 11))) {
			if (target.animations != null) {
				resolveAttack(2, target, player);
			}

			resolveAttack(1, target, player);
		}

	}

	private void drawSkillEffects(Actor target) {
		if (target.animations != null) {
			boolean isPlayer = false;
			if (target.tileRow == 0) {
				isPlayer = true;
			}

			if (target.animations.length > 0) {
				for (int i = 0; i < target.animations.length; ++i) {
					for (int j = 0; j < target.animations[i].length; ++j) {
						short[] slot;
						if ((slot = target.animations[i][j])[0] == 1
								&& ((target.tileRow != 0 && target.tileRow != 24) || slot[7] != 0)) {
							this.renderer.drawSprite(this.images[slot[11]],
									frameSets[slot[11]][slopeTiles[slot[11]][slot[7]][slot[6]][1]], (int) slot[3], slot[4] - 30,
									boxes[slot[11]], (byte) slot[5],
									gameVars[19] + this.anchor[0], gameVars[20] + this.anchor[1] - 30, 0, 30, 240, 260, isPlayer);
						}
					}
				}

			}
		}
	}

	private void spawnSkills(Actor actor) {
		if (actor == null) {
			return;
		}
		int[] rect = new int[4];
		int dir = actor.tileRow;
		int count = 0;
		if (actor.active) {
			short[] slot;
			if (actor.tileRow == 0) {
				if (actor.pathData[2] < Actor.templates
						[actor.tileCol][groupRules[2][1]][6] && actor.animations[2] != null) {
					for (int i = 0; i < actor.animations[2].length; ++i) {
						if ((slot = actor.animations[2][i])[0] == 0
								&& count < Actor.templates
										[actor.tileCol][groupRules[2][1]][0]) {
							++count;
							++actor.pathData[2];
							slot[0] = 1;
							slot[5] = player.direction;
							slot[6] = 0;
							slot[11] = 0;
							slot[10] = 0;
							slot[7] = 0;
							if (altMode) {
								slot[7] = symbolTable[GameView.equippedSlots[0]][0];
							} else {
								slot[7] = symbolTable[GameView.equippedSlots[1]][0];
							}

							slot[12] = (Actor.templates
									[actor.tileCol][groupRules[actor.lastDir][1]][8]);
							int mult;
							if (actor.lastDir == 1) {
								mult = 2;
							} else {
								mult = 1;
							}
							switch (slot[7]) {
								case 33:
									this.baseStats[0] = 2 * mult;
									this.baseStats[1] = 1;
									break;
								case 34:
									this.baseStats[0] = 4 * mult;
									this.baseStats[1] = 1;
									break;
								case 35:
									this.baseStats[0] = 6 * mult;
									this.baseStats[1] = 1;
									break;
								case 36:
									this.baseStats[0] = 3 * mult;
									this.baseStats[1] = 2;
									break;
								case 37:
									this.baseStats[0] = 2 * mult;
									this.baseStats[1] = 1;
									break;
								case 38:
									this.baseStats[0] = 5 * mult;
									this.baseStats[1] = 2;
									break;
								case 39:
									this.baseStats[0] = 3 * mult;
									this.baseStats[1] = 1;
									break;
								case 40:
								case 41:
								case 42:
								case 44:
								case 45:
								case 47:
								case 48:
								default:
									break;
								case 43:
									this.baseStats[0] = 3 * mult;
									this.baseStats[1] = 1;
									break;
								case 46:
									this.baseStats[0] = 7 * mult;
									this.baseStats[1] = 2;
									break;
								case 49:
									this.baseStats[0] = 4 * mult;
									this.baseStats[1] = 1;
							}

							slot[13] = (Actor.templates
									[actor.tileCol][groupRules[actor.lastDir][1]][9]);
							slot[14] = (Actor.templates
									[actor.tileCol][groupRules[actor.lastDir][1]][10]);
							slot[15] = 0;
							switch (altMode
									? symbolTable[GameView.equippedSlots[0]][1]
									: symbolTable[GameView.equippedSlots[1]][1]) {
							case 0:
								int rx;
								int ry;
								if (slot[5] == 1) {
									slot[1] = (short) (actor.posX + 5);
									slot[2] = (short) actor.posY;
								} else {
									rx = GameUtils.randomNonNegative(25);
									ry = GameUtils.randomNonNegative(10);
									slot[1] = (short) (actor.posX - rx);
									slot[2] = (short) (actor.posY + ry);
								}

								slopeTiles[slot[11]][slot[7]][slopeTiles[slot[11]][slot[7]].length - 1][0] = 0;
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
							default:
								slot[1] = (short) actor.posX;
								slot[2] = (short) actor.posY;
								slopeTiles[slot[11]][slot[7]][slopeTiles[slot[11]][slot[7]].length - 1][0] = 0;
								// falls through
							case 10:
								if (gameVars[90] != 1) {
									if (slot[5] == 1) {
										slot[9] = 3;
									} else if (slot[5] == 2) {
										slot[9] = 9;
									}
								} else if (gameVars[90] == 1) {
									if (slot[5] == 1) {
										slot[9] = 21;
									} else if (slot[5] == 2) {
										slot[9] = 15;
									}
								}

								this.bounds = this.getBounds((Entity) this.player);
								rect[0] = this.bounds[0] + (this.bounds[2] >> 1) - 30;
								rect[1] = this.bounds[1] - (this.bounds[3] >> 1) + 30;
								rect[2] = 60;
								rect[3] = 60;
								this.drawPos = this.clampRect(rect);
								slot[1] = (short) this.drawPos[0];
								slot[2] = (short) this.drawPos[1];
								slopeTiles[slot[11]][slot[7]][slopeTiles[slot[11]][slot[7]].length - 1][0] = 1;
							}

							slot[3] = slot[1];
							slot[4] = slot[2];
						}
					}
				}
			} else {
				if (dir > 0 && dir <= 21
						&& Actor.templates[actor.tileCol].length > 0) {
					byte lastDir = actor.lastDir;
					if (actor.pathData[lastDir] < Actor.templates
							[actor.tileCol][lastDir][6] && actor.animations[lastDir] != null) {
						for (int i = 0; i < actor.animations[lastDir].length; ++i) {
							if ((slot = actor.animations[lastDir][i])[0] == 0
									&& count < Actor.templates
											[actor.tileCol][lastDir][0]) {
								++count;
								++actor.pathData[lastDir];
								int tileCol = actor.tileCol;
								slot[3] = slot[1];
								slot[4] = slot[2];
								slot[15] = 0;
							}
						}
					}
				}
			}

			this.frameTimer = 0;
			actor.active = false;
		}
	}

	private void handleTileEvent(int tileIndex) {
		int cellX = this.player.posX / screenWidth;
		int cellY = this.player.posY / screenHeight;
		int rx = 0;
		int ry = 0;
		int rw = 0;
		int rh = 0;
		if (auxPairs[offsetY] == null || auxPairs[offsetY].length == 0) {
			auxPairs[offsetY] = ResourceLoader
					.readByteMatrix("/res/f/mp_" + offsetY + ".dat");
		}

		for (int k = 0; k < auxPairs[offsetY][tileIndex].length; k += 3) {
			if (auxPairs[offsetY] == null
					|| auxPairs[offsetY].length == 0) {
				auxPairs[offsetY] = ResourceLoader
						.readByteMatrix("/res/f/mp_" + offsetY + ".dat");
			}

			if (auxPairs[offsetY][tileIndex][k] == cellX
					&& auxPairs[offsetY][tileIndex][k + 1] == cellY) {
				// each of the four low bits marks one exit side of the cell
				for (int bit = 0; bit < 4; ++bit) {
					int flag;
					switch (flag = auxPairs[offsetY][tileIndex][k + 2] & 1 << bit) {
					case 1:
						rx = cellX * screenWidth + stepX;
						ry = (cellY + 1) * screenHeight + stepY;
						rw = screenWidth - (stepX << 1);
						rh = 4;
						break;
					case 2:
						rx = cellX * screenWidth + stepX;
						ry = cellY * screenHeight - stepY;
						rw = screenWidth - (stepX << 1);
						rh = 24;
						break;
					case 4:
						rx = cellX * screenWidth;
						ry = (cellY + 1) * screenHeight - stepY;
						rw = 4;
						rh = screenHeight - stepY;
						break;
					case 8:
						rx = (cellX + 1) * screenWidth - 4;
						ry = (cellY + 1) * screenHeight - stepY;
						rw = 4;
						rh = screenHeight - stepY;
						break;
					default:
					}

					int[] playerBox = this.getBounds((Entity) this.player);
					int tx = this.roomLayout[offsetY][(tileIndex << 2) + 1] + cellX;
					int ty = this.roomLayout[offsetY][(tileIndex << 2) + 2] + cellY;
					int hit;
					if ((hit = MoveResolver.rectRelation(rx, ry, rw, rh,
							playerBox[0], playerBox[1], playerBox[2], playerBox[3], flag)) < 3000) {
						switch (flag) {
						case 1:
							++ty;
							break;
						case 2:
							--ty;
							break;
						case 4:
							--tx;
							break;
						case 8:
							++tx;
						}

						if (this.player.posY < 60) {
							this.player.posY = 60;
						}

						int idx = 0;

						// find the room containing the target cell and place the camera at its entry side
						while (idx < this.roomLayout[offsetY].length) {
							if (tx >= this.roomLayout[offsetY][idx + 1]
									&& tx < this.roomLayout[offsetY][idx + 1]
											+ flagTable[this.roomLayout[offsetY][idx] << 1]
									&& ty >= this.roomLayout[offsetY][idx + 2] && ty < this.roomLayout[offsetY][idx + 2]
											+ flagTable[(this.roomLayout[offsetY][idx] << 1) + 1]) {
								switch (flag) {
								case 1:
									cameraOffset[0] = this.player.posX / screenWidth * screenWidth + screenWidth / 2
											- (this.roomLayout[offsetY][idx + 1]
													- this.roomLayout[offsetY][(tileIndex << 2) + 1]) * screenWidth;
									cameraOffset[1] = 20;
									break;
								case 2:
									cameraOffset[0] = this.player.posX / screenWidth * screenWidth + screenWidth / 2
											- (this.roomLayout[offsetY][idx + 1]
													- this.roomLayout[offsetY][(tileIndex << 2) + 1]) * screenWidth;
									cameraOffset[1] = flagTable[(this.roomLayout[offsetY][idx] << 1) + 1] * screenHeight
											- 25;
									break;
								case 4:
									cameraOffset[0] = flagTable[this.roomLayout[offsetY][idx] << 1] * screenWidth - 20;
									cameraOffset[1] = this.player.posY
											- (this.roomLayout[offsetY][idx + 2]
													- this.roomLayout[offsetY][(tileIndex << 2) + 2]) * screenHeight;
									break;
								case 8:
									cameraOffset[0] = 14;
									cameraOffset[1] = this.player.posY
											- (this.roomLayout[offsetY][idx + 2]
													- this.roomLayout[offsetY][(tileIndex << 2) + 2]) * screenHeight;
								default:
								}

								this.pendingX = idx / 4;
								break;
							}

							idx += 4;
						}

						boolean canStart = false;
						if (flag == 1 || flag == 2) {
							canStart = true;
						} else if (flag == 4 && this.player.direction == 2
								|| flag == 8 && this.player.direction == 1) {
							if (this.player.commands[0] == 1 || this.player.commands[0] == 2
									|| this.player.commands[0] == 8) {
								canStart = true;
							}
						}

						if (canStart && this.pendingX >= 0) {
							boolean act = false;
							// in this mode only the listed room transitions are allowed
							if (alternateMode) {
								if (tileIndex == 0 && this.pendingX == 1) {
									act = true;
								} else if (tileIndex == 1 && this.pendingX == 2) {
									act = true;
								} else if (tileIndex == 2 && this.pendingX == 4) {
									act = true;
								} else if (tileIndex == 4 && this.pendingX == 5) {
									act = true;
								} else if (tileIndex == 5 && this.pendingX == 7) {
									act = true;
								} else if (tileIndex == 7 && this.pendingX == 9) {
									act = true;
								} else if (tileIndex == 9 && this.pendingX == 10) {
									alternateMode = false;
									act = true;
								}
							}

							if (act || !alternateMode) {
								this.busy = true;
								gameVars[17] = (short) (this.roomLayout[offsetY][(tileIndex << 2) + 1]
										+ this.anchor[0] / 240);
								gameVars[18] = (short) (this.roomLayout[offsetY][(tileIndex << 2) + 2]
										+ this.anchor[1] / 320);
								frameCounter = GameUtils.randomNonNegative(tipText.length);
								GameUtils.setScreenStateByIndices(this.screenState, 34);
							}

							return;
						}
					}
				}
			}
		}

	}

	private static int mapIndexFor(int index) {
		int[] table = new int[9];
		table[1] = 8;
		table[2] = 3;
		table[4] = 1;
		table[5] = 5;
		table[6] = 4;
		table[7] = 6;
		table[8] = 2;
		int[] copy = table;
		return table[index];
	}

	private static int toDirection(int code) {
		int result;
		result = -1;
		switch (code) {
		case 0:
		case 4:
			result = 0;
			break;
		case 1:
		case 5:
			result = 1;
			break;
		case 2:
			result = 3;
			break;
		case 3:
		case 6:
			result = 2;
			break;
		case 8:
			result = 4;
			break;
		default:
		}
		return result;
	}


	private static int pickWeighted(byte[] weights) {
		int result = -1;
		int roll = GameUtils.randomNonNegative(100);
		int low = 0;
		for (int i = 0; i < weights.length; ++i) {
			if (roll >= low && roll < low + weights[i]) {
				result = i;
				break;
			}
			low += weights[i];
		}

		return result;
	}

	private static int[] scaleVector(long x, long y, long len) {
		int[] result = new int[3];
		long sq = x * x + y * y;
		int root = 0;
		int bit = 1048576;

		// integer square root of the squared length
		int trial;
		for (; bit != 0; bit >>= 2) {
			trial = bit + root;
			root >>= 1;
			if (trial <= sq) {
				sq -= trial;
				root += bit;
			}
		}

		if (root == 0) {
			result[2] = 1;
			return result;
		}
		if (y != 0L) {
			result[0] = (int) (len * x / root);
		}
		if (x != 0L) {
			result[1] = (int) (len * y / root);
		}
		if (x == 0L) {
			result[0] = 0;
			result[1] = (int) (len + (len << 1) * ((y & ~(long) Integer.MAX_VALUE) >> 31));
		}
		if (y == 0L) {
			result[1] = 0;
			result[0] = (int) (len + (len << 1) * ((x & ~(long) Integer.MAX_VALUE) >> 31));
		}
		return result;
	}

}
