import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
	private Random random2;
	public int mode = 0;
	private GameView renderer;
	// [0] steps left, [1] current alpha, [2] target alpha, [3] colour, [4] alpha step, [5] extra value
	private int[] fade = new int[6];
	private boolean busy;
	public SceneState player;
	TreeNode[] monsters;
	private ActorState[] npcs;
	private ActorState[] activeSprites;
	private ActorState[] bullets;
	private ActorState[] enemies;
	private ActorState actor;
	private Actor[] monsters2;
	private Actor[] chests;
	private ActorState bufferTertiary;
	private Actor[] dropItems;
	private int[] anchor;
	private short[][] backgroundTiles;
	private short[][] backLayer;
	private short[][] frontLayer;
	private int[][] indexTable;
	private static int[] cameraBounds = new int[4];
	private Image[][] animations;
	protected Image[][] images;
	private int lastKey;
	private int frameTick;
	public byte[] subState2;
	private int offsetY2;
	private Image background = null;
	private Image secondaryImage;

	private void draw() {
		if (stage == 7) {
			if (stageData[stage] == null
					|| stageData[stage].length == 0) {
				stageData[stage] = RecordStoreWrapper
						.readByteMatrix((new StringBuffer())
								.append("/res/f/mp_").append(stage)
								.append(".dat").toString());
			}
			if (events[35] == 0 && stage == 7) {
				stageData[stage][3] = (new byte[] {
						0, 0, 4, 0, 0, 8
				});
			} else {
				stageData[stage][3] = (new byte[] {
						0, 0, 4, 0, 0, 8, 0, 1, 4
				});
			}
		}
		if (vars[1] == 1) {
			GameView
					.fillRectColor(0, 30, 240, 260, 0xffffff);
		} else {
			GameView.fillRectColor(0, 0, 240, 320,
					colors[bank]);
			// row offset of the wrapped layers; only the vertically tiled mode updates it
			int u = 0;
			if (frontLayer == null) {
				return;
			}
			for (int i = 0; i < 2; i++) {
				if (frontLayer[i] == null) {
					continue;
				}
				switch (phase) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						if (i == 0 || i == 1) {
							if (phase == 4) {
								if (background == null) {
									background = ImageLoader.loadPngFrame(0x1c,
											(byte) 0);
								}
								GameView.drawTopImage(background, 0, 30);
							}
							int t = indexTable[i][0] / 240;
							GameView.drawSpriteRow(frontLayer[i],
									animations[bank], indexTable[i][0]
											- t
											* 240
											+ vars[19], indexTable[i][1]
											- u * 260 + vars[20],
									frameTable[phase]);
							GameView.drawSpriteRow(frontLayer[i],
									animations[bank], indexTable[i][0]
											- (t + 1) * 240 + vars[19],
									indexTable[i][1] - u * 260 + vars[20],
									frameTable[phase]);
						}
						break;

					case 2:
						if (i == 0 || i == 1) {
							int t = indexTable[i][0] / 240;
							u = indexTable[i][1] / 260;
							GameView.drawSpriteRow(frontLayer[i],
									animations[bank], indexTable[i][0]
											- t
											* 240
											+ vars[19], indexTable[i][1]
											- u * 260 + vars[20],
									frameTable[phase]);
							GameView.drawSpriteRow(frontLayer[i],
									animations[bank], indexTable[i][0]
											- (t + 1) * 240 + vars[19],
									indexTable[i][1] - u * 260 + vars[20],
									frameTable[phase]);
							GameView.drawSpriteRow(frontLayer[i],
									animations[bank], indexTable[i][0]
											- t
											* 240
											+ vars[19], indexTable[i][1]
											- (u + 1) * 260 + vars[20], frameTable[phase]);
							GameView.drawSpriteRow(frontLayer[i],
									animations[bank], indexTable[i][0]
											- (t + 1) * 240 + vars[19],
									indexTable[i][1] - (u + 1) * 260 + vars[20],
									frameTable[phase]);
						}
						break;

					default:
						break;
				}
			}

			for (int i = 0; i < backLayer.length; i++) {
				GameView.drawSpriteRow(backLayer[i],
						animations[bank], anchor[0]
								+ vars[19], anchor[1] + vars[20],
						frameTable[phase]);
			}
			if (actor != null) {
				for (int m = 0; m < 5; m++) {
					if (actor.gridLinks[m] != null
							&& actor.gridLinks[m][11]
							== 0 && (m > 3 || vars[4]
							!= 1)) {
						drawSprite(actor.gridLinks[m], 0, 0);
					}
				}

			}
			if (monsters != null) {
				for (int i1 = 0; i1 < monsters.length; i1++) {
					if (monsters[i1] == null) {
						continue;
					}
					if (monsters[i1].alive) {
						try {
							renderer.drawObject(monsters[i1],
									images, wallTiles,
									ladderTiles, slopeTiles,
									anchor[0] + vars[19],
									anchor[1] + vars[20]);
						} catch (Exception ex) {
						}
					}
					drawSkillEffects(monsters[i1]);
					if (monsters[i1].grid != null) {
						for (int k = 0; k < monsters[i1].grid.length; k++) {
							if (monsters[i1].grid[k] == null) {
								continue;
							}
							for (int k1 = 0; k1 < monsters[i1].grid[k].length; k1++) {
								if (monsters[i1].grid[k][k1] == null) {
									continue;
								}
								drawSprite(monsters[i1].grid[k][k1].gridLinks[0],
										monsters[i1].grid[k][k1].posX,
										monsters[i1].grid[k][k1].posY);
								renderer.drawObject(
										monsters[i1].grid[k][k1], images,
										wallTiles, ladderTiles,
										slopeTiles, anchor[0]
												+ vars[19],
										anchor[1] + vars[20]);
							}

						}
					}
				}
			}
			if (monsters2 != null) {
				for (int i1 = 0; i1 < monsters2.length; i1++) {
					if (monsters2[i1] == null) {
						continue;
					}
					drawSprite(monsters2[i1].gridLinks[0], monsters2[i1].posX,
							monsters2[i1].posY);
					renderer.drawObject(monsters2[i1], images, wallTiles, ladderTiles,
							slopeTiles, anchor[0] + vars[19], anchor[1]
									+ vars[20]);
				}
			}
			if (chests != null) {
				for (int i1 = 0; i1 < chests.length; i1++) {
					if (chests[i1] == null) {
						continue;
					}
					drawSprite(chests[i1].gridLinks[0], chests[i1].posX,
							chests[i1].posY);
					renderer.drawObject(chests[i1], images, wallTiles, ladderTiles,
							slopeTiles, anchor[0] + vars[19], anchor[1]
									+ vars[20]);
				}
			}
			if (dropItems != null) {
				for (int i1 = 0; i1 < dropItems.length; i1++) {
					if (dropItems[i1] == null) {
						continue;
					}
					drawSprite(dropItems[i1].gridLinks[0], dropItems[i1].posX,
							dropItems[i1].posY);
					renderer.drawObject(dropItems[i1], images, wallTiles,
							ladderTiles, slopeTiles, anchor[0]
									+ vars[19], anchor[1]
									+ vars[20]);
				}
			}
			if (activeSprites != null) {
				for (int i1 = 0; i1 < activeSprites.length; i1++) {
					if (activeSprites[i1] != null
							&& activeSprites[i1].onGround) {
						renderer.drawObject(activeSprites[i1],
								images, wallTiles,
								ladderTiles, slopeTiles,
								anchor[0] + vars[19],
								anchor[1] + vars[20]);
						for (int i2 = 0; i2 < activeSprites[i1].gridLinks.length; i2++) {
							if (activeSprites[i1].gridLinks[i2][11] == 0) {
								drawSprite(activeSprites[i1].gridLinks[i2],
										0, 0);
								continue;
							}
							if (i2 == 0) {
								if (!busy) {
									drawSprite(activeSprites[i1].gridLinks[i2],
											player.posX, player.posY
													+ offsetY2);
								}
								continue;
							}
							drawSprite(activeSprites[i1].gridLinks[i2],
									activeSprites[i1].gridLinks[i2][5],
									activeSprites[i1].gridLinks[i2][6]);
						}

					}
				}

			}
			if (npcs != null) {
				for (int i1 = 0; i1 < npcs.length; i1++) {
					if (npcs[i1] == null) {
						continue;
					}
					renderer.drawObject(npcs[i1],
							images, wallTiles, ladderTiles,
							slopeTiles, anchor[0] + vars[19],
							anchor[1] + vars[20]);
					for (int i2 = 0; i2 < npcs[i1].gridLinks.length; i2++) {
						if (npcs[i1].gridLinks[i2][11] == 0) {
							drawSprite(npcs[i1].gridLinks[i2],
									0, 0);
							continue;
						}
						if (i2 == 0) {
							if (!busy) {
								drawSprite(npcs[i1].gridLinks[i2],
										player.posX, player.posY
												+ offsetY2);
							}
							continue;
						}
						drawSprite(npcs[i1].gridLinks[i2],
								npcs[i1].gridLinks[i2][5],
								npcs[i1].gridLinks[i2][6]);
					}

				}
			}

		}
		if (vars[1] == 0 && monsters != null) {
			for (int i1 = 0; i1 < monsters.length; i1++) {
				if (monsters[i1] == null || !monsters[i1].visible
						|| monsters[i1].tileRow < 12
						|| monsters[i1].tileRow > 21) {
					continue;
				}
				if (monsters[i1].alive) {
					renderer.drawObject(monsters[i1],
							images, wallTiles, ladderTiles,
							slopeTiles, anchor[0] + vars[19],
							anchor[1] + vars[20]);
					if (monsters[i1].children != null) {
						for (int i2 = 0; i2 < monsters[i1].children.length; i2++) {
							if (monsters[i1].children[i2].alive) {
								renderer.drawObject(
										monsters[i1].children[i2],
										images, wallTiles,
										ladderTiles, slopeTiles,
										anchor[0] + vars[19],
										anchor[1] + vars[20]);
							}
						}
					}
				}
				drawSkillEffects(monsters[i1]);
				if (monsters[i1].grid != null) {
					for (int j1 = 0; j1 < monsters[i1].grid.length; j1++) {
						if (monsters[i1].grid[j1] == null) {
							continue;
						}
						for (int k1 = 0; k1 < monsters[i1].grid[j1].length; k1++) {
							if (monsters[i1].grid[j1][k1] == null) {
								continue;
							}
							drawSprite(monsters[i1].grid[j1][k1].gridLinks[0],
									monsters[i1].grid[j1][k1].posX,
									monsters[i1].grid[j1][k1].posY);
							renderer.drawObject(
									monsters[i1].grid[j1][k1],
									images, wallTiles, ladderTiles,
									slopeTiles, anchor[0] + vars[19],
									anchor[1] + vars[20]);
						}

					}
				}
			}

		}
		if (player != null
				&& images[player.tileRow] != null) {
			if (player.visible) {
				renderer.drawObject(player,
						images, wallTiles, ladderTiles,
						slopeTiles, anchor[0] + vars[19],
						anchor[1] + vars[20]);
			}
			drawSkillEffects(player);
		}

		if (anchor[0] + vars[19] < 20) {
			drawSprite(actor.gridLinks[10], 0, 0);
		}
		if (anchor[0] + vars[19] + 240 > screenWidth
				* levelWidths[2 * levelIndex] - 20) {
			drawSprite(actor.gridLinks[11], 0, 0);
		}
		if (player != null
				&& images[player.tileRow] != null) {
			for (int i = 0; i < player.gridLinks.length; i++) {
				if (player.gridLinks[i][11] == 0) {
					drawSprite(player.gridLinks[i],
							0, 0);
				} else {
					drawSprite(player.gridLinks[i],
							player.posX, player.posY);
				}
			}
		}
		if (vars[1] == 0) {
			GameView.drawSpriteRow(backgroundTiles[0],
					animations[bank], anchor[0]
							+ vars[19], anchor[1] + vars[20],
					frameTable[phase]);
			if (monsters != null) {
				for (int i1 = 0; i1 < monsters.length; i1++) {
					if (monsters[i1] == null) {
						continue;
					}
					if (monsters[i1].gridLinks != null) {
						for (int lxx = 0; lxx < monsters[i1].gridLinks.length; lxx++) {
							if (monsters[i1].gridLinks[lxx][11] == 0) {
								drawSprite(monsters[i1].gridLinks[lxx], 0,
										0);
							} else {
								drawSprite(monsters[i1].gridLinks[lxx],
										monsters[i1].gridLinks[lxx][5],
										monsters[i1].gridLinks[lxx][6]);
							}
						}

					}
					if (monsters[i1].children != null) {
						for (int i2 = 0; i2 < monsters[i1].children.length; i2++) {
							if (!monsters[i1].children[i2].alive
									|| monsters[i1].children[i2].gridLinks == null) {
								continue;
							}
							drawSprite(monsters[i1].children[i2].gridLinks[0],
									0, 0);
						}

					}
				}

			}
			if (bufferTertiary != null) {
				for (int i1 = 0; i1 < bufferTertiary.gridLinks.length; i1++) {
					if (bufferTertiary.gridLinks[i1][11] == 0) {
						drawSprite(bufferTertiary.gridLinks[i1],
								0, 0);
					}
				}

			}
			if (enemies != null && enemies.length > 0) {
				for (int i1 = 0; i1 < enemies.length; i1++) {
					if (enemies[i1] != null
							&& !enemies[i1].blocked) {
						renderer.drawObject(enemies[i1],
								images, wallTiles, ladderTiles,
								slopeTiles, anchor[0] + vars[19],
								anchor[1] + vars[20]);
					}
				}

			}
			if (bullets != null && bullets.length > 0) {
				for (int i1 = 0; i1 < bullets.length; i1++) {
					if (bullets[i1] != null
							&& !bullets[i1].blocked) {
						renderer.drawObject(bullets[i1],
								images, wallTiles, ladderTiles,
								slopeTiles, anchor[0] + vars[19],
								anchor[1] + vars[20]);
					}
				}

			}
			if (subState2[0] == 0) {
				int i1 = stage;
				GameView gameview = renderer;
				if (renderer.engine
						.vars[87] >= 0
						&& gameview.engine.vars[87] <= 2) {

					GameView.setTextStyle(0xffffff,
							gameview.fonts[0]);
					String s = "#\u952E\u8FDB\u795E\u79D8\u5546\u5E97\u4E70\u9053\u5177" + (new StringBuilder())
							.append("\u91D1\u94B1")
							.toString();
					if (hints[0] > 0 && stage % 2
							== 0) {
						s = (new StringBuilder()).append(
								"\u968F\u8EAB\u5546\u5E97" + (new StringBuilder())
										.append("\u5DF2\u5F00\u542F")
										.append("*\u952E\u8FDB\u5165")
										.toString()).toString();
					}
					if (secondaryImage == null) {
						secondaryImage =
								GameView.loadImage("/res/a/b42.dat");
					}
					GameView.graphics.drawImage(secondaryImage, 0, 260,
							20);
					GameView.graphics.drawImage(secondaryImage, 0, 270,
							20);
					GameView.drawCenteredText(s, 120,
							262, 17, 0xffffff, renderer.fonts[0]);
					int j1 = gameview.charWidth;
					int k1 = 240 - j1 >> 1;
					int l1 = 0x80 + gameview.lineHeight + 3;
					switch (gameview.engine.vars[87]) {
						case 0:
							if (gameview.engine.vars[88]
									<= j1) {
								GameView.graphics.fillRect(k1, l1,
										gameview.engine.vars[88], 1);
								gameview.engine.vars[88]
										+= 15;
								if (gameview.engine.vars[88]
										> j1) {
									gameview.engine.vars[87]
											= 1;
									gameview.engine.vars[88]
											= 0;
								}
							}
							break;

						case 1:
							if (l1 - gameview.engine.vars[88]
									>= 0x80) {
								if (GameView.barImage == null) {
									GameView.barImage = GameView.loadImage(
											"/image/2.png");
								}
								GameView.drawClippedImage(
										GameView.graphics, GameView.barImage,
										GameView.monsterPositions, i1, 84,
										l1 - (gameview.engine.vars[88] + 1), 0);
								GameView.drawClippedImage(GameView.graphics,
										GameView.barImage, GameView.monsterPositions, i1,
										84 + (gameview.engine.random2.nextInt()
												& 0x7fffffff) % 3 - 1,
										(l1 - (gameview.engine.vars[88] + 1)) + (gameview.engine.random2.nextInt()
												& 0x7fffffff) % 3 - 1, 0);
								gameview.engine.vars[88]++;
								if (l1 - gameview.engine.vars[88]
										< 0x80) {
									gameview.engine.vars[87]
											= 2;
									gameview.engine.vars[88]
											= 0;
								}
							}
							break;

						case 2:
							if (gameview.engine.vars[88]
									<= 30) {
								GameView.drawClippedImage(
										GameView.graphics, GameView.barImage,
										GameView.monsterPositions, i1, 84, 0x80, 0);
								GameView.drawClippedImage(GameView.graphics,
										GameView.barImage, GameView.monsterPositions, i1,
										84 + (gameview.engine.random2.nextInt()
												& 0x7fffffff) % 2,
										0x80 + (gameview.engine.random2.nextInt()
												& 0x7fffffff) % 2, 0);
								gameview.engine.vars[88]++;
								if (gameview.engine.vars[88]
										>= 30) {
									gameview.engine.vars[87]
											= 3;
									gameview.engine.vars[88]
											= 0;
								}
							}
							break;

						default:
							break;
					}
				}
			}
			if (vars[33] > 0) {
				short monsterId = vars[33];
				GameView.setTextStyle(0xffffff,
						renderer.fonts[0]);
				GameView.drawClippedImage(GameView.graphics, GameView.barImage,
						GameView.monsterPositions, monsterId, 84, 0x80, 0);
			}
		}
		renderer.drawPlayerHud(images, player,
				vars[22], wallTiles, ladderTiles);
		if (vars[1] == 0 && actor != null) {
			drawSprite(actor.gridLinks[6], anchor[0] + 28 + vars[19],
					240 + 80 - (anchor[1] + 72 + vars[20]));
			drawSprite(actor.gridLinks[7], anchor[0] + 28 + vars[19],
					240 + 80 - (anchor[1] + 72 + vars[20]));
			drawSprite(actor.gridLinks[8], anchor[0] + 28 + vars[19],
					240 + 80 - (anchor[1] + 72 + vars[20]));
			if (images[39] != null && images[39][0] != null
					&& slopeTiles[39].length > 0) {
				drawSprite(actor.gridLinks[9], 120, -160);
			}
		}
		if (vars[1] == 1) {
			vars[1] = 0;
		}
		if (events[30] == 0 && stage == 0 && subStep == 0) {
			events[30] = 1;
			triggerEvent(20);
		}
		if (events[31] == 0 && stage == 0 && subStep == 10) {
			events[31] = 1;
			triggerEvent(21);
		}
		if (events[36] == 0 && stage == 2 && subStep == 25) {
			events[36] = 1;
			triggerEvent(80);
		}
		if (events[37] == 0 && stage == 8 && subStep == 0) {
			events[37] = 1;
			triggerEvent(89);
		}
	}

	private void startFade(int type, int steps, int extra) {
		if (steps > 0) {
			fade[0] = (short) (steps + 1);
			switch (type) {
				case 0:
					fade[1] = 0;
					fade[2] = 255;
					fade[3] = 0;
					break;
				case 1:
					fade[1] = 255;
					fade[2] = 0;
					fade[3] = 0;
					break;
				case 2:
					fade[1] = 0;
					fade[2] = 255;
					fade[3] = 16777215;
					break;
				case 3:
					fade[1] = 255;
					fade[2] = 0;
					fade[3] = 16777215;
					break;
				case 4:
					fade[1] = 255;
					fade[2] = 255;
					fade[3] = 0;
					break;
				default:
					break;
			}
			fade[4] = (short) ((fade[2] - fade[1]) / fade[0]);
			fade[5] = (short) extra;
		}
	}

	private void clearFade() {
		fade[0] = 0;
	}

	// advances the fade by one step; true once it has finished
	private boolean updateFade() {
		if (fade[0] > 0) {
			fade[1] += fade[4];
			fade[0]--;
		}
		if (fade[0] <= 0) {
			return true;
		}
		return false;
	}

	private void drawFade() {
		if (fade[0] > 0) {
			GameView.drawFadeOverlay(fade[1], fade[3]);
		}
	}

	private static byte hitTest(Actor actor, TreeNode node, int box[]) {
		int flag = 0;
		if (actor.posX < node.posX + box[0] + box[2] && actor.posX > node.posX + box[0]) {
			if (actor.posY > node.posY + box[1] - box[3]
					&& actor.posY < node.posY + box[1]) {
				flag = 1;
			}
		}
		return (byte) (flag);
	}

	public final void startShake(int i) {
		lastKey = i;
		frameTick = 0;
	}

	public final void stopShake() {
		lastKey = 0;
	}

	private int getPlayerSpeed() {
		return statTable[player.activeIndex][13];
	}

	private boolean moveCamera(Actor target, int x, int y) {
		boolean flag = false;
		boolean flag1 = false;
		int cameraX = 0;
		int cameraY;
		if (vars[96] == 0) {
			if (target != null) {
				cameraY = target.posY
						- 80;
				switch (target.direction) {
					default:
						break;

					case 1:
						cameraX = target.posX
								- 96;
						break;

					case 2:
						cameraX = target.posX
								- 144;
						break;
				}
			} else {
				cameraY = y;
				cameraX = x;
			}
		} else {
			cameraY = y;
			cameraX = x;
		}
		int dx = getPlayerSpeed()
				* 3 / 2;
		int dy = 0;
		if (target != null) {
			dy = target.frameIndex <= 0 ? 40
					: 13;
		}
		if (anchor[1] > cameraY) {
			dy = 40;
		} else if (anchor[1] < cameraY) {
			dy = 10;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraX < cameraBounds[0]) {
			cameraX = cameraBounds[0];
		} else if (cameraX > cameraBounds[1]
				- 240) {
			cameraX = cameraBounds[1]
					- 240;
		}
		if (anchor[0] < cameraX) {
			if (anchor[0] < cameraBounds[1]
					- 240) {
				anchor[0] += dx;
				flag = true;
				if (anchor[0] >= cameraX) {
					anchor[0] = cameraX;
				}
				updateParallax();
			}
		} else if (anchor[0] > cameraX
				&& anchor[0] > cameraBounds[0]) {
			anchor[0] -= dx;
			flag = true;
			if (anchor[0] <= cameraX) {
				anchor[0] = cameraX;
			}
			updateParallax();
		}
		if (anchor[0] <= cameraBounds[0]) {
			if (cameraBounds[0] - anchor[0] < dx) {
				anchor[0] = cameraBounds[0];
			}
			if (anchor[0] == cameraBounds[0]) {
				flag = false;
			}
		} else if (anchor[0] >= cameraBounds[1]
				- 240) {
			if (anchor[0] - (cameraBounds[1] - 240)
					< dx) {
				anchor[0] = cameraBounds[1]
						- 240;
			}
			if (anchor[0] == cameraBounds[1]
					- 240) {
				flag = false;
			}
		}
		if (anchor[1] > cameraY) {
			if (anchor[1] > cameraBounds[3]) {
				anchor[1] -= dy;
				flag1 = true;
				if (anchor[1] <= cameraY) {
					anchor[1] = cameraY;
				}
				updateParallax();
			}
		} else if (anchor[1] < cameraY) {
			if (anchor[1] < cameraBounds[2] - 260) {
				anchor[1] += dy;
				flag1 = true;
				if (anchor[1] >= cameraY) {
					anchor[1] = cameraY;
				}
				updateParallax();
			}
		}
		if (anchor[1] >= cameraBounds[2] - 260) {
			if ((anchor[1] + 260) - cameraBounds[2] < dy) {
				anchor[1] = cameraBounds[2] - 260;
			}
			if (anchor[1] == cameraBounds[2] - 260) {
				flag1 = false;
			}
		} else if (anchor[1] <= cameraBounds[3]) {
			if (cameraBounds[3] - anchor[1] < dy) {
				anchor[1] = cameraBounds[3];
			}
			if (anchor[1] == cameraBounds[3]) {
				flag1 = false;
			}
		}
		return flag | flag1;
	}

	private void resetState(boolean flag, int i, int j, int k) {
		vars[94] = 0;
		vars[95] = 0;
		vars[93] = 0;
		locked = false;
		vars[96] = 0;
	}

	private static int[] computeCameraTarget(Actor target) {
		int ai[] = new int[2];
		int j;
		if ((j = target.posY - 80) < 0) {
			j = 0;
		}
		switch (target.direction) {
			default:
				break;

			case 1:
				ai[0] = target.posX
						- 96;
				break;

			case 2:
				ai[0] = target.posX
						- 144;
				break;
		}
		if (ai[0] < cameraBounds[0]) {
			ai[0] = cameraBounds[0];
		} else if (ai[0] > cameraBounds[1] - 240) {
			ai[0] = cameraBounds[1]
					- 240;
		}
		ai[1] = j;
		if (ai[1] > cameraBounds[2]
				- 260) {
			ai[1] = cameraBounds[2]
					- 260;
		} else if (ai[1] < cameraBounds[3]) {
			ai[1] = cameraBounds[3];
		}
		return ai;
	}

	private void updateParallax() {
		switch (phase) {
			default:
				indexTable[0][0]
						= anchor[0] / 2;
				indexTable[1][0]
						= anchor[0] / 2;
				indexTable[0][1]
						= anchor[1] / 2;
				indexTable[1][1]
						= anchor[1] / 2;
				return;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				indexTable[0][0]
						= anchor[0] / 4;
				indexTable[0][1]
						= anchor[1];
				indexTable[1][0]
						= anchor[0] / 2;
				indexTable[1][1]
						= anchor[1];
				break;
		}
	}
}
