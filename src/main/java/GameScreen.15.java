import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {

	private int[] flags2 = new int[6];
	  
	private boolean isOpeningAnimation;

	public byte[][][] stageTables;

	private int[] counters3;

	public SceneState player;

	private ActorState activeScene;

	private ActorState focusLayer;

	private ActorState dialogLayer;

	private int[] anchor;

	private static int[] cameraOffset = new int[2];

	protected Image[][] images;

	int[] screenState = {40, 33};

	public byte[] subState2;

	private int hitCount;
	private int fleeCount;
	private int divineRewardCount;
	private int moneyRewardCount;
	private int bonusLevel;
	private int rowD;
	private int levelUnlockCount;
	private int reviveCount;
	
	private void tryUseItem(int itemType) {
		if(itemType < 0) return;
		// 恢复 道具
		if(this.itemCounts[itemType] <= 0) return;
		
		switch (itemType) {
		case 0x02: 
			player.hp[0] = player.hp[1] + player.hp[3]; 
			player.mp[0] = player.mp[1] + player.mp[3]; 
			player.attackStats[0] += 5; 
			// 继续执行 0x0c 的效果
		case 0x0c: 
			player.hp[0] += 100; 
			itemCounts[itemType]--;
			break;
		case 0x0d: 
			player.hp[0] += 300; 
			itemCounts[itemType]--;
			break;
		case 0x0e: 
			player.hp[0] = player.hp[1] + player.hp[3]; 
			itemCounts[itemType]--;
			break;
		case 0x0f: 
			player.mp[0] += 200; 
			itemCounts[itemType]--;
			break;
		case 0x10: 
			player.mp[0] = player.mp[1] + player.mp[3]; //MP全恢复
			values[6] = 0x175;
			itemCounts[itemType]--;
			break;
		case 0x11: 
			itemCounts[itemType]--;
			break;
		default:
			break;
		}
		// 不超过上限
		if(player.hp[0] > player.hp[1] + player.hp[3]) player.hp[0] = player.hp[1] + player.hp[3];
		if(player.mp[0] > player.mp[1] + player.mp[3]) player.mp[0] = player.mp[1] + player.mp[3];
		if(itemCounts[itemType] == 0) {
			mapCodes = addOrRemoveByte(mapCodes, itemType, 0, 0);
		}
		
	} 
	
	private void updateAnchor() {
		values[0x0d] = (short)(anchor[0] + values[0x13]);
		values[0x0e] = (short)(anchor[1] + values[0x14] + 320);
	}
	
	private void stepEvent(int[] scriptState, ActorState actor) {
		if(scriptState[0] == 26) {
			if(subState2[0] != 19 && values[58] == 0 && scriptState[1] == 85) {
				if(values[61] == 1 && values[69] >= 0) { 
					tryUseItem(values[69]);
					values[79] = values[69];
					values[61] = 0;
				}
			} else if(subState2[0] != 19 && values[58] == 0 && scriptState[1] == 86) {
				if(values[76] == 1 && values[75] >= 0) {
					tryUseItem(values[75]);
					values[79] = values[75];
					values[76] = 0;
				}
			}
		}
		if(scriptState[8] > 0) {
			if(scripts[scriptState[0]].length > 0 && scripts[scriptState[0]][scriptState[1]].length > 0) {
				int lastIndex = scripts[scriptState[0]][scriptState[1]].length - 1;
				// 推进 帧 计时
				if(++scriptState[3] >= scripts[scriptState[0]][scriptState[1]][scriptState[2]][0]){
					if(++scriptState[2] > lastIndex - 1) {
						if(scripts[scriptState[0]][scriptState[1]][lastIndex][0] > 0) {
							if(++scriptState[4] >= scripts[scriptState[0]][scriptState[1]][lastIndex][0]) {
								scriptState[4] = 0;
								scriptState[8] = 0;
								if(scriptState[10] >= 0) {
									setSpriteData(scriptState, scriptState[10],  
											scriptState[5], scriptState[6],  
											scriptState[7], scriptState[0], 1, 1, -1, 0, 0);
								}
							}
						} else {
							// 重复动画
							scriptState[2] = 0;
						}
					}
					scriptState[3] = 0;
				}
				if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == 0) {
					if(scriptState[0] == 26) {
						if(scriptState[1] == 63) {
							((TreeNode)actor).done = true;
						}
					} else if(scriptState[0] == 27) {
						if(scriptState[1] == 9) {
							values[47] = 1;
							values[68] = 5;
							initSprites();
						}
					} else if(scriptState[0] == 39) {
						if(scriptState[1] == 0 && screenState[0] == 7) {
							paused = false; isOpeningAnimation = false;
							GameUtils.pushInt(screenState, 7);
							GameUtils.pushByte(subState2, 0);
							clearFrames(39);
							resetLayer(39);
							updateAnchor();
							drawEntry(focusLayer, 9, 0, values[0x0d], values[0x0e], 1, 39, 1, 0, 2, 0);
						}
					} else if(scriptState[0] == 33) {
						drawEntry(dialogLayer, 2, 0, values[0x0d], values[0x0e], 1, 39, 1, 1, 2, 1);
					}
				} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -1) {
					if(scriptState[0] == 33) {
						values[73] = 1;
						drawEntry(dialogLayer, 0, 0, values[0x0d], values[0x0e], 1, 33, 1, 0, 2, 1);
						drawEntry(dialogLayer, 1, 1, values[0x0d], values[0x0e], 1, 33, 1, 1, 2, 0);
					}
				} 
				if(scriptState[0] >= 44 && scriptState[0] <= 49)
				{ 
					if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == 0) {
						values[1] = 1;
					}
					else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -1) {
						if(scriptState[0] == 44) {
							drawEntry(activeScene, 1, 1, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} 
					}
					else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -2) {
						if(scriptState[0] == 44) {
							drawEntry(activeScene, 1, 2, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} 
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -3) {
						startFade(0, 8, 0);
					}  else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -4) {
						startFade(1, 8, 0);
					}  else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -5) {
						startFade(3, 4, 0);
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -6) {
						if(scriptState[0] == 44) {
							flags2[0] = 0;
							scores[10] = (short)GameUtils.randomNonNegative(6); 
							GameUtils.pushInt(screenState, 32);
							counters3[2] = 0;
						} else if(scriptState[0] == 46) {
							tierTables[7][0][1][0] = 1;
							versionBytes[0] = 1;
							resetState();
						} else if(scriptState[0] == 45) {
							mapIndex = 8;
							mapVariant = 63;
							flags2[0] = 0;
							scores[10]++;
							scores[10] = scores[10] < getWeaponType() ? scores[10] : 0;
							
							GameUtils.pushInt(screenState, 36);
							counters3[2] = 0;
						} else if(scriptState[0] == 49) {
							cycleFrame();
						}
						counters2[0] = 0;
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -7) { 
						values[99] = 1;
						if(scriptState[0] == 46) {
							drawEntry(activeScene, 1, 2, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							drawEntry(activeScene, 1, 2, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -8) { 
						values[99] = 2;
						if(scriptState[0] == 46) {
							drawEntry(activeScene, 1, 3, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							drawEntry(activeScene, 1, 3, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -9) { 
						values[99] = 3;
						if(scriptState[0] == 46) {
							drawEntry(activeScene, 1, 4, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 48) {
							drawEntry(activeScene, 1, 1, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							drawEntry(activeScene, 1, 4, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -10) { 
						values[99] = 4;
						if(scriptState[0] == 46) {
							drawEntry(activeScene, 1, 1, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							drawEntry(activeScene, 1, 5, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -11) { 
						values[99] = 0;
						if(scriptState[0] == 49) {
							drawEntry(activeScene, 1, 1, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -12) {
						values[99] = 5;
						if(scriptState[0] == 49) {
							drawEntry(activeScene, 1, 6, values[0x0d], values[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] == -13) { 
						values[70] = wrapInRange(values[70], 2, 2, 9);
						int x = 120 + offsets[scriptState[0]][scripts[scriptState[0]][scriptState[1]][scriptState[2]][1]][0];
						int y = -160 - offsets[scriptState[0]][scripts[scriptState[0]][scriptState[1]][scriptState[2]][1]][1];
						updateAnchor();
						int[] araa = new int[]{61, 62, 65, 66};
						drawEntry(activeScene, values[70], 
								araa[GameUtils.randomNonNegative(3)], 
								values[0x0d] + x, values[0x0e] + x, 1, 
								26, 1, 1, 0, 1);
						drawEntry(activeScene, values[70] + 1, 
								araa[GameUtils.randomNonNegative(3)], 
								values[0x0d] + x, values[0x0e] + y, 1, 
								26, 1, 1, 0, 1);
					} else if(scripts[scriptState[0]][scriptState[1]][scriptState[2]][0] <= -40) {
						counters2[0] = 0;
						if(scriptState[0] == 44) {
							triggerEvent(68 + (-40-scripts[scriptState[0]][scriptState[1]][scriptState[2]][0]));
						} else if(scriptState[0] == 45) {
							triggerEvent(73 + (-40-scripts[scriptState[0]][scriptState[1]][scriptState[2]][0]));
						} else if(scriptState[0] == 46) {
							int[] araa = new int[]{
									70, 71, 72, 99
							};
							int caseValue = -40-scripts[scriptState[0]][scriptState[1]][scriptState[2]][0];
							if(caseValue >=0 && caseValue <=3 && caseValue != 1) {
								triggerEvent(araa[caseValue]); 
							}
						} 
						triggerEvent(86); 
					} 
				}
			}
		}
	}
	
	private static int[] jitterPosition(int[] sta) {
		int[] v = new int[2];
		if(sta[2] > 0) {
			v[0] = sta[0] + GameUtils.randomNonNegative(sta[2]);
		} else {
			v[0] = sta[0];
		}
		if(sta[3] > 0) {
			v[1] = sta[1] - GameUtils.randomNonNegative(sta[3]);
		} else {
			v[1] = sta[1];
		} 
		return v; 
	}
	
	private int[] getFrameBounds(int tileItemInfoKeyForSelectedCoord) { 
		int[] item = new int[4]; // x y w h
		item[2] = flagTable[(auxPairs[mapIndex][tileItemInfoKeyForSelectedCoord << 2] << 1)] * tileWidth;
		item[3] = flagTable[(auxPairs[mapIndex][tileItemInfoKeyForSelectedCoord << 2] << 1) + 1] * tileHeight;
		item[0] = 0;
		item[1] = item[3];
		return item;
	}
	
	private void loadSettings() { 
		RecordStoreWrapper recordStore = null; 
		byte[] savedRecord;
		int[] configInts = new int[8];
		byte[] recordBuffer = new byte[4 * configInts.length]; 
		byte[] bufferSlice = new byte[4];
		  
		if((recordStore = new RecordStoreWrapper(this.settingsStoreName)).getCount() == 0) {
			int recordLength = recordBuffer.length;
			recordStore.addRecord(recordBuffer, recordLength); 
		} else {
			if((savedRecord = recordStore.getRecord()).length != recordBuffer.length) { 
				savedRecord = new byte[recordBuffer.length];
				recordStore.setRecord(savedRecord, savedRecord.length);
			}
			recordBuffer = savedRecord;
		}	  
		for(int i = 0, k = 0; i < configInts.length; i++) {
			for(int j = 0; j < bufferSlice.length; j++) {
				bufferSlice[j] = recordBuffer[k++];
			}
			// 4 字节 转 int
			configInts[i] = (int)GameUtils.bytesToLong(bufferSlice);
		}
		this.hitCount = configInts[0];
		this.fleeCount = configInts[1];
		this.divineRewardCount = configInts[2];
		this.moneyRewardCount = configInts[3];
		this.bonusLevel = configInts[4];
		this.rowD = configInts[5];
		this.levelUnlockCount = configInts[6];
		this.reviveCount = configInts[7];
		recordStore.close();
	}
	
	private void loadGameState() { 
		RecordStoreWrapper fileName = null; 
		byte recordBuffer[] = null; 
		byte[] bufferSlice = new byte[4];
		int[] recordInts = new int[ 1650];
		int cursor = 0;
		player = null;
		  
		boolean isNewStore = false;
		// 首字节 + 每个 int 4 字节
		recordBuffer = new byte[1 + 4 * recordInts.length];
		{
			if((fileName = new RecordStoreWrapper(this.stateStoreName)).getCount() == 0) {
				recordBuffer[0] = -1;
				fileName.addRecord(recordBuffer, recordBuffer.length);
				isNewStore = true;
			} else if((recordBuffer = fileName.getRecord()).length != 1 + 4 * recordInts.length) {
				recordBuffer = new byte[1 + 4 * recordInts.length];
				{
					recordBuffer[0] = -1;
					fileName.setRecord(recordBuffer, recordBuffer.length);
				}
				isNewStore = true; 
			} 
			  
			values[34] = recordBuffer[0];
			// -1 表示 没有存档
			if(values[34] == -1) {
				isNewStore = true;
			}
			fileName.close();
		}	
		
		for(int i = 0, k = 1; i < recordInts.length; i++) {
			for(int j = 0; j < bufferSlice.length; j++) {
				bufferSlice[j] = recordBuffer[k++];
			}
			recordInts[i] = (int)GameUtils.bytesToLong(bufferSlice);
		}
		mapIndex = recordInts[cursor++];
		mapVariant = recordInts[cursor++];
		cursor = readField(recordInts, cursor, tierTables, 0);
		cursor = readField(recordInts, cursor, tierTables, 6);
		byte[][] checkValues = this.cachedBytes;
		for(int i = 0; i < checkValues.length; i++) {
			for(int j = 0; j < checkValues[i].length; j++) { 
				checkValues[i][j] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < counters.length; i++) {
			counters[i] = recordInts[cursor++];
		}
		
		for(int i = 0; i < timers.length; i++) {
			timers[i] = recordInts[cursor++];
		}
		
		for(int i = 0; i < scores.length; i++) {
			scores[i] = recordInts[cursor++];
		}
		  
		this.extras = readBytes(recordInts, cursor, tierCount);
		{ 
			cursor += tierCount;
		}
		this.rewardCodes = readBytes(recordInts, cursor, unlockCount); 
		{ 
			cursor += unlockCount;
		}
		this.mapCodes = readBytes(recordInts, cursor, modeCount);
		{ 
			cursor += modeCount;
		}
		this.itemTypes = readBytes(recordInts, cursor, itemTypeCount);
		{ 
			cursor += itemTypeCount;
		}
		for(int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = recordInts[cursor++];
		}
		cameraOffset[0] = recordInts[cursor++];
		cameraOffset[1] = recordInts[cursor++];
		int valueX = cameraOffset[0], valueY = cameraOffset[1];
		int heightValue = this.mapHeight;
		int widthValue = this.mapWidth;
		int heightValue2 = this.mapHeight;
		player = (SceneState)this.createUnit(0,  (byte)1, valueX, valueY);
		Actor.setPosition(player, cameraOffset[0], cameraOffset[1]);
		player.limits[0] = recordInts[cursor++];
		player.attackStats[0] = recordInts[cursor++];
		player.defenseStats[0] = recordInts[cursor++];
		player.facing = (byte)recordInts[cursor++];
		player.moveSpeed = (byte)recordInts[cursor++];
		player.activeIndex = (byte)recordInts[cursor++];
		player.hp[1] = recordInts[cursor++];
		player.mp[1] = recordInts[cursor++];
		player.exp[0] = recordInts[cursor++];
		player.gold[0] = recordInts[cursor++];
		anchor[0] = recordInts[cursor++];
		anchor[1] = recordInts[cursor++];
		player.direction = (byte)recordInts[cursor++];
		cursor = this.readSlots(recordInts, cursor, vsSlotConfig);
		cursor = readTable(recordInts, cursor, this.tables);
		byte[][] rets = this.tipBytes;
		for(int i = 0; i < rets.length; i++) {
			if(rets[i].length > 0) {
				for(int j = 0; j < rets[i].length; j++) {
					rets[i][j] = (byte)recordInts[cursor++];
				}
			}
		}
		for(int i = 0; i < spareRows.length; i++) {
			for(int j = 0; j < spareRows[i].length; j++) { 
				spareRows[i][j] = (byte)recordInts[cursor++];
			}
		}
		
		for(int i = 80; i <= 85; i++) { 
			fallbackRows[i][0] = (byte)recordInts[cursor++];
		}
		  
		for(int i = 0; i < valueTable.length; i++) {
			valueTable[i][0] = (byte)recordInts[cursor++];
		}
		  
		for(int i = 0; i < limitValues.length; i++) {
			limitValues[i] = recordInts[cursor++];
		}
		for(int i = 0; i < maxValues.length; i++) {
			maxValues[i] = recordInts[cursor++];
		}
		for(int i = 0; i < bonusRows.length; i++) {
			for(int j = 0; j < bonusRows[i].length; j++) {
				bonusRows[i][j] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < statusBytes.length; i++) {
			statusBytes[i] = (byte)recordInts[cursor++];
		}
		for(int i = 0; i < stepBytes.length; i++) {
			stepBytes[i] = (byte)recordInts[cursor++];
		}
		byte[][][][] v = layers; 
		{
			for(int i = 0; i < v.length; i++) { 
				if(v[i].length > 0) {
					for(int j = 0; j < v[i].length; j++) {
						if(v[i][j].length > 0) {
							for(int k = 1; k < v[i][j].length; k++) {
								v[i][j][k][3] = (byte)recordInts[cursor++];
							}
						}
					}
				}
			} 
		}
		// 新存档 使用 默认值
		byte[] defaultStats = null;
		if(isNewStore) {
			defaultStats = new byte[]{ 
					1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1
			};
		}
		for(int i = 0; i < states.length; i++) { 
			if(isNewStore) {
				states[i] = defaultStats[i];
				cursor++;
			} else {
				states[i] = (byte)recordInts[cursor++];
			}
		}
		
		byte[] initSigned = null;
		byte[] bitsInit = null;
		byte[] slotReadyInit = null;
		if(isNewStore) {
			bitsInit = new byte[36]; 
			bitsInit[0] = 1;
			bitsInit[8] = 1;
			initSigned = new byte[]{ 
					1, -1, -1,
					-1, -1, -1,
					-1, -1, 1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1
			};
			slotReadyInit = new byte[]{0, 8};
		}
		for(int i = 0; i < SlotTables.bytes55.length; i++) {
			if(isNewStore) {
				SlotTables.bytes55[i] = initSigned[i];
				cursor++;
			} else {
				SlotTables.bytes55[i] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < SlotTables.bytes6.length; i++) {
			if(isNewStore) {
				cursor++;
				SlotTables.bytes6[i] = bitsInit[i];
			} else {
				SlotTables.bytes6[i] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < SlotFlags.bytes7.length; i++) {
			if(isNewStore) {
				cursor++;
				SlotFlags.bytes7[i] = 1;
			} else {
				SlotFlags.bytes7[i] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < SlotFlags.bytes8.length; i++) {
			if(isNewStore) {
				SlotFlags.bytes8[i] = slotReadyInit[i];
				cursor++;
			} else {
				SlotFlags.bytes8[i] = (byte)recordInts[cursor++];
			}
		} 
		
		player.energy = recordInts[cursor];
		player.hp[0] = player.hp[1] + player.hp[3];
		player.mp[0] = player.mp[1] + player.mp[3];
		for(int i = 0; i < rangeBounds.length; i++) { 
			images[0][rangeBounds[i]] = images[0][
			        tierRanges[player.activeIndex][i]
					];
		}
		player.exp[1] = experienceForLevel(this.player.limits[0]);
		applyEquipmentBonus();
	}
	
	// 读到 负值 为止
	private static byte[] readBytes(int[] values, int start, int len) {
		byte[] tempL = new byte[len];
		byte[] v = new byte[len];
		for(int i = 0; i < v.length; i++) { 
			v[i] = (byte)values[start++];
			if(v[i] < 0) {
				tempL = new byte[i]; break;
			}
		}
		for(int i = 0; i < tempL.length; i++) {
			tempL[i] = v[i];
		}
		return tempL;
	}

	// 不足 len 的部分 填 -1
	private static int writeBytes(int[] values, int start, int len
			, byte[] invIndexes) {
		for(int i = 0; i < len; i++) {
			if(i < invIndexes.length) {
				values[start++] = invIndexes[i];
			} else {
				values[start++] = (byte)-1;
			}
		}
		return start;
	}

	private static int writeField(int[] values, int start
			, byte[][][][] v, int offset) {
		byte[][][][] layers = v;
		for(int i = 0; i < layers.length; i++) {
			for(int j = 0; j < layers[i].length; j++) {
				for(int k = 1; k < layers[i][j].length; k++) { 
					values[start++] = layers[i][j][k][offset];
				}
			}
		}
		return start;
	}
	  
	private static int readField(int[] values, int start
			, byte[][][][] layers, int offset) {
		for(int i = 0; i < layers.length; i++) {
			if(layers[i].length > 0) {
				for(int j = 0; j < layers[i].length; j++) {
					for(int k = 1; k < layers[i][j].length; k++) { 
						layers[i][j][k][offset] = (byte)values[start++];
					}
				}
			} 
		}
		return start;
	}
	
	private static int readSlots(int[] values, int start, byte[][][] vsSlotConfig2) {
		for(int i = 12; i <= 19; i++) {
			vsSlotConfig2[i][1][0] = (byte)values[start++];
		}
		return start;
	}
	
	private static int readTable(int[] recordInts, int start, byte[][][] tables) { 
		byte[][][] v = tables;
		for(int i = 0; i < v.length; i++) {
			for(int j = 0; j < v[i].length; j++) {
				for(int k = 0; k < v[i][j].length; k++) {
					v[i][j][k] = (byte)recordInts[start++];
				}
			}
		}
		return start;
	}


}
