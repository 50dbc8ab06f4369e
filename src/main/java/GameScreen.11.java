import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
	
	public int cursor = 0;
	
	private GameView renderer;	
	public PlayerStats player;	
	TreeNode[] monsters;	
	private ActorState[] npcs;
	private ActorState[] activeSprites;
	private Actor[] monsters2;
	private int[] anchor;
	private short[][][] mapData;
	private short[][] backgroundTiles;

	private short[][] backLayer;
	private short[][] frontLayer; 
	private int[][] indexTable;
	private short[][] layerD;
	protected Image[][] images;
	private boolean needsRedraw = false;
	private int frameTimer;

	private static boolean altMode;
	private static boolean hasRightInput;

	private void loadLevel(int levelRef) {
		byte[][] entryData = (byte[][]) null;
		byte[] buffer = new byte[4];
		byte backgroundIdx = (byte) -1;
		byte backIdx = (byte) -1;
		byte frontIdx = (byte) -1;
		byte layerDIdx = (byte) -1;
		
		try {
		byte zoneRef = (byte) ((levelRef - 1) % 10);
		
        // From the fourth zone of an area on, enemies come from the area's enemy tables
        if(area != 1 && zoneRef >= 3) {
        	if(area == 2) {
        		if(player.levels[0] < 20) {
        			if(enemyTables[enemyTableIds[area][0]] == null || enemyTables[enemyTableIds[area][0]].length==0) {
	        			enemyTables[enemyTableIds[area][0]] = RecordStoreWrapper.readByteMatrix3D(
		            			new StringBuffer().append("/res/f/em_").append(enemyTableIds[area][0]).append(".dat").toString());
        			}
    				entryData = enemyTables[enemyTableIds[area][0]][zoneRef -3];
    			}else if(player.levels[0] >= 20 && player.levels[0] < 40) {
    				if(enemyTables[enemyTableIds[area][1]] == null || enemyTables[enemyTableIds[area][1]].length==0) {            				
	        			enemyTables[enemyTableIds[area][1]] = RecordStoreWrapper.readByteMatrix3D(
	        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[area][1]).append(".dat").toString());
    				}
    				entryData = enemyTables[enemyTableIds[area][1]][zoneRef -3];
    			}else {
    				if(enemyTables[enemyTableIds[area][2]] == null || enemyTables[enemyTableIds[area][2]].length==0) {            				
	        			enemyTables[enemyTableIds[area][2]] = RecordStoreWrapper.readByteMatrix3D(
	        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[area][2]).append(".dat").toString());        				
    				}
    				entryData = enemyTables[enemyTableIds[area][2]][zoneRef -3];
    			}
    		}else if(area == 7) {
        		if(mapId < 32) {
        			if(enemyTables[enemyTableIds[area][0]] == null || enemyTables[enemyTableIds[area][0]].length==0) {
	        			enemyTables[enemyTableIds[area][0]] = RecordStoreWrapper.readByteMatrix3D(
		            			new StringBuffer().append("/res/f/em_").append(enemyTableIds[area][0]).append(".dat").toString());
        			}
        			entryData = enemyTables[enemyTableIds[area][0]][zoneRef -3];
        		}else {
        			if(enemyTables[enemyTableIds[area][1]] == null || enemyTables[enemyTableIds[area][1]].length==0) {
	        			enemyTables[enemyTableIds[area][1]] = RecordStoreWrapper.readByteMatrix3D(
	        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[area][1]).append(".dat").toString()
	        					);
        			}
        			entryData = enemyTables[enemyTableIds[area][1]][zoneRef -3];
        		}
    		}else if(area == 8 && mapId == 61 && eventFlags[39]==0 && questStates[5][0][1][0]==1 && questStates[6][0][1][0]==0) {
    		}else {
    			if(enemyTables[enemyTableIds[area][0]] == null || enemyTables[enemyTableIds[area][0]].length==0) {
        			enemyTables[enemyTableIds[area][0]] = RecordStoreWrapper.readByteMatrix3D(
        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[area][0]).append(".dat").toString()
        					);
    			}
    			entryData = enemyTables[enemyTableIds[area][0]][zoneRef -3];
    		}
    	}
	
	String name = new StringBuffer().append("/res/d/m").append(
			levelRef).append(".dat").toString();
	InputStream in = "".getClass().getResourceAsStream(name);
	DataInputStream s = new DataInputStream(in);

	s.skip(6L);

	// The header gives the byte width of the counts and positions that follow
	byte[] valueBuffer = new byte[s.readByte()];
	s.read(valueBuffer);
	byte layerCount = (byte) (int) GameUtils.bytesToInt(valueBuffer);
	s.read(valueBuffer);
	int cellCount = (int) GameUtils.bytesToInt(valueBuffer);
	s.read(valueBuffer);
	int cellIdx = (int) GameUtils.bytesToInt(valueBuffer);
	mapWidth = cellCount * this.tileWidth;
	mapHeight = cellIdx * tileHeight;
	
	this.frontLayer = new short[2][];
	this.indexTable = new int[2][2];
	this.mapData = new short[1][cellCount][cellIdx];
	this.backgroundTiles = new short[1][]; 
	this.backLayer = new short[3][];
	this.layerD = new short[1][];
        
        resetMap();
        in.read(valueBuffer);
        short col = (short) (int) GameUtils.bytesToInt(valueBuffer);
        for (int layer = 0; layer < layerCount; layer++) {
            if (col < -1) {
                byte layerType = s.readByte();
                short count = 0;
                in.read(buffer);
                int size = (int) GameUtils.bytesToInt(buffer);
                in.read(valueBuffer);
                col = (short) (int) GameUtils.bytesToInt(valueBuffer);
                switch (layerType) {
                    case 0:
                        this.frontLayer[++frontIdx] = new short[size * 3];
                        break;
                    case 1:
                        this.backLayer[++backIdx] = new short[size * 3];
                        break;
                    case 3:
                        this.backgroundTiles[++backgroundIdx] = new short[size * 3];
                        break;
                    case 4:
                        this.layerD[++layerDIdx] = new short[size * 3];
                        break;
                    case 5:
                        this.monsters2 = new Actor[size];
                        break;
                    case 6:
                        this.activeSprites = new ActorState[size];
                        break;
                    case 7:
                        if(mapInfo[area][(mapId << 2) +3] == 0) {
                        	this.monsters = new TreeNode[size];  
                        }
                        break;
                    case 8:
                        if(mapInfo[area][(mapId << 2) +3] == 1) {
                        	this.monsters = new TreeNode[size];  
                        }
                        break;
                    case 9:
                        if(mapInfo[area][(mapId << 2) +3] == 2) {
                        	this.monsters = new TreeNode[size];  
                        }
                        break;
                    case 10: 
                    	this.npcs = new ActorState[size];
                        break;
                    default:
                        break;
                }

                // Each entry is a cell position and its value; a negative column ends the layer
                for (; col >= 0; col = (short) (int) GameUtils.bytesToInt(valueBuffer)) {
                    in.read(valueBuffer);
                    short row = (short) (int) GameUtils.bytesToInt(valueBuffer);
                    switch (layerType) {
                        case 0:
                            this.frontLayer[frontIdx][count++] = col;
                            this.frontLayer[frontIdx][count++] = row;
                            in.read(buffer);
                            this.frontLayer[frontIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 1:
                            this.backLayer[backIdx][count++] = col;
                            this.backLayer[backIdx][count++] = row;
                            in.read(buffer);
                            this.backLayer[backIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 2:
                            in.read(buffer);
                            this.mapData[0][col][row] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 3:
                            in.read(buffer);
                            this.backgroundTiles[backgroundIdx][count++] = col;
                            this.backgroundTiles[backgroundIdx][count++] = row;
                            this.backgroundTiles[backgroundIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 4:
                            in.read(buffer);
                            this.layerD[layerDIdx][count++] = col;
                            this.layerD[layerDIdx][count++] = row;
                            this.layerD[layerDIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 5:
                        	in.read(buffer);
                        	if(spawnStates[area][mapId][count] == 0) {
        						this.monsters2[count] = new Actor();
        						this.monsters2[count].gridLinks = new int[1][12];               
        						int poolIdx = ((int) GameUtils.bytesToInt(buffer) >> 3) - 9;
        						this.monsters2[count].monsterType = this.monsterPools[poolIdx][0][pickWeighted(this.monsterPools[poolIdx][1])];
        						this.monsters2[count].spriteId = 28;
        						this.updateAnimState((ActorState) this.monsters2[count], (int) this.monsterSprites[this.monsters2[count].monsterType], 0);
        						Actor.setPosition(this.monsters2[count], col * this.tileWidth, row * tileHeight);  
        						this.monsters2[count].state = 1;
        						this.monsters2[count].frameIds[0] = this.animations[this.monsters2[count].spriteId][this.monsters2[count].animIds[0]][this.monsters2[count].frameIndex][1];
        						this.drawEntry(this.monsters2[count], 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
        						this.monsters2[count].setAction(scene, 0, 4, 0);
                        	}                                
							count++;
                            break;
                        case 6:	
                        	in.read(buffer);

                        	count++;
                        	int propIdx = ((int) GameUtils.bytesToInt(buffer) >> 3) - 13;
                        	short propY = row;
							short propX = col;
							short propSlot = count;
	                        if (this.activeSprites.length > 0) {
	    					    final int[] barrels = new int[] { 30,29,42,42,41};
	    						this.loadTileData(barrels[propIdx]);
	    						this.loadImages(barrels[propIdx]);
	                        	
	                        	if(barrels[propIdx] == 42 && eventFlags[21]==1) {
		                        	this.activeSprites[propSlot - 1] = this.createState(barrels[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 1, 0, 1);
		                        	
	                        	}else if(barrels[propIdx] == 41 && questStates[5][0][1][0]==1 && questStates[6][0][1][0]==0 && eventFlags[38]==0) {
		                        	this.activeSprites[propSlot - 1] = this.createState(barrels[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 0, 0, 1);
		                        	
	                        	}else if(barrels[propIdx] == 41  && mapId == 61 && area == 8 && eventFlags[38]==0) {
		                        	this.activeSprites[propSlot - 1] = this.createState(barrels[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 0, 0, 1);
		                        	
	                        	}else if(barrels[propIdx] != 41 ){
		                        	this.activeSprites[propSlot - 1] = this.createState(barrels[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 0, 0, 1);

	                        	}
	                        }
                            break;
                        case 7:
                        	if(entryData != null && entryData.length != 0) {
                        		break;
                        	}
                        	in.read(buffer);
                        	if(mapInfo[area][(mapId << 2) +3] == 0) {
								this.spawnRoom(count++, col, row, ((int) GameUtils.bytesToInt(buffer) >> 3) - 18 + 1);
                        	}
                            break;
                        case 8:
                        	in.read(buffer);
                        	if(mapInfo[area][(mapId << 2) +3] == 1) {
								this.spawnRoom(count++, col, row, ((int) GameUtils.bytesToInt(buffer) >> 3) - 18 + 1);
                        	}
                            break;
                        case 9:
                        	in.read(buffer);
                        	if(mapInfo[area][(mapId << 2) +3] == 2) {
								this.spawnRoom(count++, col, row, ((int) GameUtils.bytesToInt(buffer) >> 3) - 18 + 1);
                        	}
                            break;
                        case 10:
                        	in.read(buffer);
                        	count++;
                        	
                        	int npcIdx = ((int) GameUtils.bytesToInt(buffer) >> 3) - 29 + 1;
                        	short npcY = row;
							short npcX = col;
							short npcSlot = count;
	                        if (this.npcs.length > 0) {
								this.loadTileData(37);
	    						this.loadImages(37);
	    						int walkIdx;
	    						if(npcStates[npcIdx][0]==1) {
		    						walkIdx=3;
	    						}else if(npcStates[npcIdx][1]==1){
		    						walkIdx=1;
	    						}else {
		    						walkIdx=0;
	    						}
	                        	this.npcs[npcSlot - 1] = this.createState(37, 
	                        			npcX * this.tileWidth,  npcY * tileHeight, walkIdx, 0, 1);
	                        	this.npcs[npcSlot - 1].facing = (byte) npcIdx;
	                        }    
                        	break;
                        default:
                        	in.read(buffer);
                            break;
                    }

                    in.read(valueBuffer);
                }
            }
        }
    
	in.close();
	
    if ((entryData != null) && (entryData.length > 0)) {
		this.monsters = new TreeNode[entryData.length];

		for (int ms = 0; ms < entryData.length; ms++) {
			byte r = 3;
			int m = 1;
			if (entryData[ms][m] == 4 || entryData[ms][m] == 17 || entryData[ms][m] == 1) {
				if ((levelRef - 1) % 10 >= 8) {
					r = (byte) ((byte) GameUtils.randomNonNegative(24) % 17 + 3);
				} else {
					r = (byte) ((byte) GameUtils.randomNonNegative(12) % 6 + 3);
				}			
			}
			
			if(needsRedraw && area > 1) {
				int[] barrels = new int[] { 1};

				// Cases from 10 and from 13 on fall through, so the last choice of each group wins
				switch (entryData[ms][m]) {
				case 1:
				case 4:
					final int[] scorpions = new int[] { 1, 4};
					barrels = scorpions;
					break;
				case 2:
				case 3:
				case 5:
				case 8:
					final int[] stingers  = new int[] { 2,3,5,8};
					barrels = stingers;
					break;
				case 6:
					final int[] stingerKings = new int[] { 6,9};
					barrels = stingerKings;
					break;
				case 7:
				case 9:
					final int[] furyScorpions = new int[] { 7, 9,12};
					barrels = furyScorpions;
					break;
				case 10:
				case 11:
					final int[] tombScorpions = new int[] { 10,11,12};
					barrels = tombScorpions;
				case 12:
					final int[] catSons = area < 6 ? new int[] { 3, 5,12} : new int[] { 10,11,12};
					barrels = catSons;
					break;
				case 13:
					final int[] crowns = area < 6 ? new int[] { 13, 8} : new int[] { 13, 14,15};
					barrels = crowns;
				case 14:
					final int[]wizards = area < 6 ? new int[] { 14, 12} : new int[] { 13, 14,15};
					barrels = wizards;
				case 15:
					final int[]archers  = area < 6 ? new int[] { 15, 8} : new int[] { 13, 14,15};
					barrels = archers;
				case 16:
					final int[]darks  = area < 6 ? new int[] { 16, 8} : new int[] { 13, 14,15,16};
					barrels = darks;
					break;
				default:
					break;
				}
				int newType = barrels[Math.abs(GameUtils.randomNonNegative(barrels.length))];
				
				entryData[ms][m] = (byte)newType;
				if(area == 1 || zoneRef < 3) {
				}else if(area == 2) {
	        		if(player.levels[0] < 20) {
	        			enemyTables[enemyTableIds[area][0]][zoneRef -3][ms][m] = (byte)newType;
	    			}else if(player.levels[0] >= 20 && player.levels[0] < 40) {
	        			enemyTables[enemyTableIds[area][1]][zoneRef -3][ms][m] = (byte)newType;
	    			}else {
	        			enemyTables[enemyTableIds[area][2]][zoneRef -3][ms][m] = (byte)newType;
	    			}
	    		}else if(area == 7) {
	        		if(mapId < 32) {
	        			enemyTables[enemyTableIds[area][0]][zoneRef -3][ms][m] = (byte)newType;
	        		}else {
	        			enemyTables[enemyTableIds[area][1]][zoneRef -3][ms][m] = (byte)newType;
	        		}
	    		}else if(area == 8 && mapId == 61 && eventFlags[39]==0 && questStates[5][0][1][0]==1 && questStates[6][0][1][0]==0) {
	    		}else {
	    			enemyTables[enemyTableIds[area][0]][zoneRef -3][ms][m] = (byte)newType;
	    		}
			}
			
			this.spawnRoom(ms, entryData[ms][0],  r,  entryData[ms][m]);
			
		}
	}

   }catch(Exception exc){
	exc.printStackTrace();
	}
 }

   // Loads the tables of a sprite set unless they are already loaded
   private void loadTileData(int levelRef) {
	   if (modules[levelRef].length > 0 && frames[levelRef].length > 0 && frameBoxes[levelRef].length > 0 && frameMarkers[levelRef].length > 0 && animations[levelRef].length > 0) {
		   return;
	   }
	int file = 0;
   	file = spriteFileIds[levelRef];
    String path = new StringBuffer().append("/res/b/a").append(file).append(".dat").toString();
	InputStream in = GameUtils.openResource(path);

	modules[levelRef] = GameUtils.readShorts2D(in);
	frames[levelRef] = GameUtils.readShorts3D(in);
	frameBoxes[levelRef]= GameUtils.readShorts2D(in);
	frameMarkers[levelRef] = GameUtils.readShorts2D(in);
	animations[levelRef]= GameUtils.readShorts3D(in);

	try {
		in.close();
	} catch (IOException e) {
	}
    }
    
    public final void drawSprite(int[] sp, int camX, int camY) {
    	
	if (sp[8] > 0) {
	    int ox = this.anchor[1] + viewOffsets[20];
	    int oy = this.anchor[0] + viewOffsets[19];
	    final short[][][][] animations = this.animations;
	    final short[][][][] spAnims = this.frames;
	    final short[][][] modules = this.modules;
	    byte rot = (byte) sp[7];
	    
	    if (sp[8] == 1 && animations[sp[0]][sp[1]].length > 1) {
	    	int spriteId = sp[0];
	    	boolean hFlip = false;
	    	if(spriteId == 0) {
	    		hFlip = true;
	    	}
	    	int anim = sp[1];
	    	int frame = sp[2];
	    	short frameId = animations[spriteId][anim][frame][1];
	    		
	    	int clipX = 0;
	    	int clipY = 0;
	    	int viewTop = 0;
	    	int viewHeight = 320;
	    	if(sp[11]==1) {
	    		clipX = camX;
	    		clipY = camY;
	    		viewTop = 30;
	    		viewHeight = 260;
	    	}else if(sp[11]==0) {
		    	clipX = camX + sp[5];
		    	clipY = camY + sp[6];
		    	viewTop = 30;
		    	viewHeight = 260;
	    	}else if(sp[11]==2) {
		    	clipX = camX + sp[5];
		    	clipY = camY + sp[6];
	    	}
	    	GameView.drawFrame(this.images[spriteId], spAnims[spriteId][frameId], clipX, clipY, modules[spriteId], rot, oy, ox, 0, viewTop, 240, viewHeight, hFlip);
	    }
	}
	
    }

    private void drawEntry(ActorState spr, int entryIdx, int anim, int x, int y, int rot, int spriteId, int tag, int visible, int viewMode, int loopFrames) {
    	if(this.animations[spriteId].length > 0) {
        	this.setSpriteData(spr.gridLinks[entryIdx], anim, x, y, rot, spriteId, tag, visible, -1, viewMode, loopFrames);
    	}
	}
    
    // Slot layout: 0 sprite, 1 animation, 2 frame, 5/6 position, 7 rotation, 8 visibility, 9 tag, 11 view mode
    private void setSpriteData(int[] si, int anim, int x, int y, int rot, int spriteId, int tag, int visible, int spare, int viewMode, int loopFrames) {
	int length = this.animations[spriteId][anim].length;
    
    si[0] = spriteId;
    si[1] = anim;
    si[2] = 0;
    si[3] = 0;
    si[4] = 0;
    si[5] = x;
    si[6] = y;
    si[7] = rot;
    si[8] = visible;
    si[9] = tag;
    si[10] = -1;
    si[11] = viewMode;
    
    if(loopFrames >= 0) {
    	this.animations[spriteId][anim][length-1][0] = (short) loopFrames;
    }
    }
    
    private void advanceAnimation(Actor actor) {
	boolean tracking = false;

	if (actor.effectSlots == null) {
	    return;
	}

	try {
	    for (int n = 0; n < actor.effectSlots.length; n++) {
	    	if(actor.effectSlots[n] == null) {
	    		continue;
	    	}
	    	for (int i = 0; i < actor.effectSlots[n].length; i++) {
		    short[] tilesA = actor.effectSlots[n][i];
		
		    if(actor.spriteId == 0) {
				if(altMode) {
					if(GameView.inputCodes[0] == -1) {
						return;
					}
				}else if(hasRightInput && GameView.inputCodes[1] == -1) {
					return;
				}
		    
			    if (tilesA[0] > 0 && effectInfo[n][4] == 0) {
				    frameTimer++;
				    
				    if (frameTimer > this.animations[tilesA[11]][tilesA[7]].length-1) {

				    	if(tilesA[12] >= 0) {
				    		tilesA[6] = 0;
				    		tilesA[7] = tilesA[13];
							this.animations[tilesA[11]][tilesA[7]][this.animations[tilesA[11]][tilesA[7]].length - 1][0] =  tilesA[14];

				    		tilesA[13] = Actor.templates[actor.templateGroup][tilesA[12]][9];
				    		tilesA[14] = Actor.templates[actor.templateGroup][tilesA[12]][10];
				    		tilesA[12] = Actor.templates[actor.templateGroup][tilesA[12]][8];
				    		
				    	}else {
					    	tilesA[0] = 0;	
					    	frameTimer = 0;	
					    	actor.pathData[n]--;
				    	}
				    }
			    }
		    }
		    
		    if(tilesA[0] == 1) {
			    switch (actor.templateGroup) {
				case 0:
				    tracking = true;
				    switch (effectInfo[n][1]) {
				    case 3:
				    case 4:
				    case 5:
				    	tilesA[3] = (short) actor.posX;
				    	tilesA[4] = (short) actor.posY;
				    	break;
				    case 6:
				    case 7:
				    case 8:
				    	tilesA[3] = (short) actor.posX;
				    	tilesA[4] = (short) actor.posY;
				    	break;
				    default:
				    	break;
				    }
				    break;
				default:
				    break;
			    }
	
			    if (tracking && tilesA[0] == 1) {
				int maxFrame = 0;
				
				try {
				    maxFrame =  this.animations[tilesA[11]][tilesA[7]].length - 2;
				} catch (Exception e) {
				}

				if (tilesA[8] < this.animations[tilesA[11]][tilesA[7]][tilesA[6]][0]-1) {
					tilesA[8]++;
				} else {
					tilesA[8] = 0;
				}				
				
				if (tilesA[6] < maxFrame) {
				    tilesA[6]++;

				} else if (this.animations[tilesA[11]][tilesA[7]][maxFrame + 1][0] == 0) {
				    	tilesA[6] = 0;
				    	
				} else if (tilesA[12] >= 0) {
				    tilesA[6] = 0;
				    tilesA[7] = tilesA[13];
					this.animations[tilesA[11]][tilesA[7]][this.animations[tilesA[11]][tilesA[7]].length - 1][0] =  tilesA[14];

				    tilesA[13] = Actor.templates[actor.templateGroup][tilesA[12]][9];
				    tilesA[14] = Actor.templates[actor.templateGroup][tilesA[12]][10];
				    tilesA[12] = Actor.templates[actor.templateGroup][tilesA[12]][8];
				} else {
				    tilesA[0] = 0;
					actor.pathData[n]--;
				}
			    }
			}
	    	}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

}
