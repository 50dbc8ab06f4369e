import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
  private GameView renderer;
  public PlayerActor player;
  private short[][][] mapData;
  private static int[] cameraBounds = new int[4];
  private Image[][] animations;
  protected Image[][] images;
  int[] screenState = new int[]{40, 33};
  private int initialScreen;
  public byte[] subState2;
  private int[] hpBars;
  private int[][] commandTable2;
  private int currentMusic;
  private byte[][] commandTable;
  private ObjectList imageSink;

  private int moveActor(Actor actor, int direction) {
    int[] bounds = getActorBounds((ActorState) actor);
    int x1 = bounds[0];
    int y1 = bounds[1];
    int x2 = bounds[2];
    int y2 = bounds[3];
    if (direction > 0) {
      int result = scanRoute(actor, x1, y1, x2, y2, this.mapData[0], direction, true);
      return result;
    } else {
      return 3000;
    }
  }

  private static void setActorLinks(Actor actor, int link, int setting) {
    if(actor == null) {
      return;
    }

    actor.commands[1] = actor.commands[0];
    actor.commands[0] = (byte) link;
    actor.behaviorFlags = setting;
  }

  private void playerLookDir(ActorState player, int dir, int loopCount) {
    try {
      player.dataBytes[1] = player.dataBytes[0];
      player.dataBytes[0] = (byte) dir;
      if (player.dataBytes[1] != player.dataBytes[0] || player.falling) {
        player.blocked = false;
        player.stateTimer = 0;
        player.animTick = 0;
        player.stepCounter = 0;
        player.falling = false;
      }

      int actorType = player.type;
      int length = frameData[actorType][dir].length;
      if (loopCount >= 0) {
        frameData[actorType][dir][length - 1][0] = (short) loopCount;
      }

      player.frameIndices[0] = frameData[actorType][player.dataBytes[0]][player.stateTimer][1];
      updateFrameSpeed(player);
      if(player.type == 0 && player.dataBytes[0] == 32) {
        player.active = true;
      }
    } catch (Exception ex) {
      return;
    }
  }

  private void stepAnimation(ActorState state) {
    if (state == null) {
      return;
    }

    try {
      int actorType = state.type;
      int maxFrames = frameData[actorType][state.dataBytes[0]].length - 2;
      // Delay counter
      if (state.inputKeys[0] < state.inputKeys[1]) {
        state.inputKeys[0]++;
      }

      if (state.inputKeys[0] >= state.inputKeys[1]) {
        state.inputKeys[0] = 0;
        // Increment the time elapsed on the current frame
        state.stepCounter++;
        if (state.stepCounter >= frameData[actorType][state.dataBytes[0]][state.stateTimer][0]) {

          // Load next frame
          if (state.stateTimer < maxFrames) {
            state.stateTimer++;
            state.stepCounter = 0;
          }

          if (state.stateTimer >= maxFrames && state.stepCounter >= frameData[actorType][state.dataBytes[0]][state.stateTimer][0]) {
            state.stepCounter = 0;
            if ((frameData[actorType][state.dataBytes[0]][maxFrames + 1][0] != 0)) {
              if (state.animTick < frameData[actorType][state.dataBytes[0]][maxFrames + 1][0]) {
                state.animTick++;
              }

              if (state.animTick >= frameData[actorType][state.dataBytes[0]][maxFrames + 1][0]) {
                // Repeat limit reached, the animation stops
                state.animTick = frameData[actorType][state.dataBytes[0]][maxFrames + 1][0];
                state.blocked = true;
              } else {
                // Restart the animation
                state.stateTimer = 0;
              }
            } else {
              // Restart the animation
              state.stateTimer = 0;
            }
          }
        }
      }

      // Frame with zero duration
      if (frameData[state.type][state.dataBytes[0]][state.stateTimer][0] == 0) {

        // Player specific
        if (state.type == 0) {
          if (state.commands[0] == 13) {
            state.active = true;
          }
        } else if (state.type >= 13 && state.type <= 19) {
          if (state.commands[0] == 10) {
            if (vars[55] == 0) {
              vars[1] = 1;
              vars[55] = 25;
            }

            startEffect(0, 4);
            pushInput((Actor) state, 0);
            ((Actor) state).active2 = true;
          } else if (state.tileCol == 13 && vars[22] >= 0) {
            if (state.dataBytes[0] == 13 && vars[22] >= 0) {
              loadSprites((TreeNode) state);
            }
          } else if (state.tileCol == 14 && vars[22] >= 0) {
            if (state.dataBytes[0] == 8) {
              loadSprites((TreeNode) state);
            }
          } else if (state.tileCol == 15 && vars[22] >= 0) {
            if (state.dataBytes[0] == 5) {
              loadSprites((TreeNode) state);
            }
          } else if (state.tileCol != 16 && state.tileCol != 17 || vars[22] < 0) {
            if (state.tileCol == 18 && vars[22] >= 0) {
              if (state.dataBytes[0] == 6) {
                loadSprites((TreeNode) state);
              }
            } else if (state.tileCol == 19 && vars[22] >= 0 && state.dataBytes[0] == 2) {
              loadSprites((TreeNode) state);
            }
          } else if (state.dataBytes[0] == 7) {
            loadSprites((TreeNode) state);
          }
        } else if (state.type == 37) {
          vars[1] = 1;
        } else if (state.type == 29 && state.dataBytes[0] == 1) {
          playerLookDir(state, 0, 0);
          vars[35] = 0;
        }
      } else if (frameData[state.type][state.dataBytes[0]][state.stateTimer][0] == -1) {
        // Frame with duration -1
        if(state.type == 37) {
          playerLookDir(state, 3, 0);
          dirFlags[state.facing][0] = 1;
          enabled = false;
          if(clearMode == 0) {
            resetState();
          } else if(state.facing == 1) {
            triggerEvent(64);
          } else {
            triggerEvent(65);
          }
        } else if (state.type >= 12 && state.type <= 19 && state.commands[0] == 10) {
          if(vars[54] == 1) {
            animCounters[state.type][1][0] = 0;
            vars[54] = 0;
          } else {
            animCounters[state.type][1][0]++;
            if(animCounters[state.type][1][0] > 5) {
              animCounters[state.type][1][0] = 5;
            }
          }
        }
      }

      // Switching states
      if ((state.type == 1 || state.type == 10 || state.type == 11 || state.type == 12) && state.commands[0] == 9) {
        pushInput((Actor) state, 0);
        ((Actor) state).active2 = true;
      } else if (state.type > 1 && state.type <= 12) {
        if (state.commands[0] == 9 && state.targetId >= 0 && state.stateTimer >= state.targetId || state.commands[0] == 16) {
          state.blocked = true;
          state.falling = true;
          setActorLinks((Actor) state, 10, 0);

          state.stunTicks = 0;
          pushInput((Actor) state, 0);
        }
      }

      state.frameIndices[0] = frameData[actorType][state.dataBytes[0]][state.stateTimer][1];
      updateFrameSpeed(state);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void updateFrameSpeed(ActorState player) {
    // Row, state, frame
    int actorType = player.type;
    int animState = player.dataBytes[0];
    int frame = frameData[actorType][animState][player.stateTimer][1];
    int previous = player.timers[0];
    player.timers[0] = frameBounds[actorType][frame][3] - frameBounds[actorType][frame][1];
    if (previous != 0) {
      player.timers[1] = previous;
    } else {
      player.timers[1] = player.timers[0];
    }
  }

  private int stepHorizontal(Actor actor) {
    actor.targetX = actor.posX;
    int result = 3000;
    actor.frameIndex = moveTable[actor.row][actor.column][actor.tick];
    actor.targetX = actor.targetX + actor.frameIndex;

    if (actor.type == 0 && actor.hitFlags[9] && actor.tick == moveTable[vars[90]][actor.column].length - 1) {
      actor.hitFlags[9] = false;
    }

    if (actor.tick < moveTable[actor.row][actor.column].length - 1) {
      ++actor.tick;
    }

    if (vars[90] != 1) {
      if (actor.frameIndex <= 0) {
        while (result == 3000 && actor.posX > actor.targetX - 20) {
          if (actor.type == 28 && (actor.posY < 40 || actor.posY > mapWidth - 40)) {
            if (actor.posY < 43) {
              actor.posY = 43;
            }

            if (actor.posY > mapWidth - 43) {
              actor.posY = mapWidth - 43;
            }
          }

          actor.posX -= 2;
          result = this.moveActor(actor, 2);
          actor.moveFlags &= 12;
        }
      } else if (actor.frameIndex > 0) {
        while (result == 3000 && actor.posX < actor.targetX) {
          if (actor.type == 28 && (actor.posY < 40 || actor.posY > mapWidth - 40)) {
            if (actor.posY < 43) {
              actor.posY = 43;
            }

            if (actor.posY > mapWidth - 43) {
              actor.posY = mapWidth - 43;
            }
          }

          actor.posX += 2;
          result = this.moveActor(actor, 1);
          actor.moveFlags &= 12;
        }
      }
    } else if (vars[90] == 1) {
      if (actor.frameIndex >= 0) {
        while (result == 3000 && actor.posX < actor.targetX + 10) {
          actor.posX += 2;
          result = this.moveActor(actor, 1);
          actor.moveFlags &= 12;
        }
      } else if (actor.frameIndex < 0) {
        while (result == 3000 && actor.posX > actor.targetX && actor.posX >= 62) {
          actor.posX -= 2;
          result = this.moveActor(actor, 2);
          actor.moveFlags &= 12;
        }
      }
    }

    int hit = result;
    if (actor.type == 0) {
      if (hit >= 1000 && hit < 3000) {
        if (actor.hitFlags[4] && vars[90] != 1 && actor.frameIndex <= 0 || vars[90] == 1 && actor.frameIndex >= 0) {
          actor.hitFlags[4] = false;
          actor.hitFlags[6] = false;
          actor.hitFlags[14] = false;
          actor.hitFlags[5] = true;
          actor.moveFlags &= 12;

          if (vars[90] != 1 && -this.player.frameIndex >= moveTable[vars[90]][0][0] * 10 / 7 || vars[90] == 1 && -this.player.frameIndex <= moveTable[vars[90]][0][0] * 10 / 7 || actor.commands[0] == 4) {
            this.player.hitFlags[15] = true;
            actor.moveFlags &= 3;
            this.player.falling = true;
            setActorLinks(this.player, 10, 0);
          } else if (actor.commands[0] == 16) {
            this.player.falling = true;
            setActorLinks(this.player, 3, 0);
          } else if (actor.commands[0] == 9) {
            this.player.falling = true;
            if ((actor.moveFlags & 12) == 0) {
              setActorLinks(this.player, 3, 0);
            } else {
              setActorLinks(this.player, 2, 0);
            }
          }

          this.player.setFrame(moveTable, vars[90], 2, 0);
        } else if (actor.hitFlags[4]) {
          this.player.falling = true;
          setActorLinks(this.player, 9, 0);
          this.player.setFrame(moveTable, vars[90], 1, 0);
        } else {
          this.player.setFrame(moveTable, vars[90], 2, 0);
        }

        if (actor.hitFlags[9]) {
          actor.hitFlags[9] = false;
        }

        actor.targetX = actor.posX;
        return hit;

      }

      actor.posX = actor.targetX;
      if (actor.hitFlags[5]) {
        this.player.falling = true;
        setActorLinks(this.player, 9, 0);
        this.player.setFrame(moveTable, vars[90], 1, 0);
        this.player.moveFlags |= 2;
        actor.hitFlags[5] = false;
        actor.hitFlags[4] = true;
        if (ruleTable[this.player.activeIndex][4] == 2 && this.player.animations[this.player.activeIndex][0][0] > 0) {
          this.player.slots[this.player.activeIndex]--;
          this.player.animations[this.player.activeIndex][0][0] = 0;
          this.setValue(55, 0);
          this.setValue(57, 0);
        }

        return hit;
      }

      return hit;
    } else {
      if (actor.type == 28) {
        if (hit >= 1000 && hit < 3000) {
          if (actor.hitFlags[4] && (vars[90] != 1 && actor.frameIndex < 0 || vars[90] == 1 && actor.frameIndex > 0)) {
            actor.hitFlags[4] = false;
            actor.hitFlags[6] = false;
            actor.hitFlags[14] = false;
            actor.hitFlags[5] = true;
            actor.moveFlags &= 12;
            if (actor.type == 28) {
              actor.kind = 1;
            }
          }

          if ((actor.moveFlags & 3) == 0 && !actor.hitFlags[4]) {
            actor.hitFlags[5] = true;
            actor.hitFlags[4] = false;
            actor.frameIndex = 60;
            actor.moveDistance[0] = 0;
            if (actor.type == 28 && actor.kind == 1) {
              actor.kind = 0;
            }

            return hit;
          }

          return hit;
        }

        return hit;
      } else {
        return hit;
      }
    }
  }

  private int settleVertical(Actor actor) {
    if (actor.type > 0) {
      clampPosition(actor, 6, mapWidth - 6);
    } else {
      clampPosition(actor, cameraBounds[0] + 6, cameraBounds[1] - 6);
    }

    Actor current = actor;
    int result;
    for (result = 3000; result == 3000 && current.posY != current.drawY; result = this.moveActor(current, current.moveFlags & 12)) {
      if (current.posY < current.drawY) {
        current.posY += 10;
        if (current.posY > current.drawY) {
          current.posY = current.drawY;
        }
      } else if (current.posY > current.drawY) {
        current.posY -= 10;
        if (current.posY < current.drawY) {
          current.posY = current.drawY;
        }
      }
    }

    current.drawY = current.posY;

    current.drawY = current.posY;
    return result;
  }

  private void setCameraBounds(int x, int y) {
    cameraBounds[0] = 0;
    cameraBounds[1] = x >= mapWidth - 32 ? x : x + 16;
    cameraBounds[2] = y >= mapHeight - 32 ? y : y + 16;
    cameraBounds[3] = 0;
  }

  private static void clampPosition(Actor actor, int min, int max) {
    actor.drawY = actor.posY;
    if ((actor.moveFlags & 12) == 4) {
      actor.drawY -= actor.moveDistance[0];
    } else if ((actor.moveFlags & 12) == 8) {
      actor.drawY += actor.moveDistance[0];
    }

    if (actor.drawY <= min) {
      actor.drawY = min;
    }

    if (actor.drawY >= max) {
      actor.drawY = max;
    }
  }

  public final void activate() {
    this.clearValues();
    if (this.currentMusic >= 0) {
      this.releaseMusic();
    }

    switch (this.screenState[0]) {
      case 4:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
        break;
      default:
        if (this.screenState[0] != 29 && this.subState2[0] != 31 && this.screenState[0] != 4 && this.screenState[0] != 59 && this.screenState[0] != 60) {
          this.stopMusic();
          this.initialScreen = this.screenState[0];
          this.screenState[0] = 29;
          ((Canvas) renderer).repaint();
          ((Canvas) renderer).serviceRepaints();
        }
        break;
    }

    if (this.screenState[0] == 4) {
      this.stopMusic();
    }

    this.renderer.paused = true;
  }

  public final void deactivate() {
    if (this.screenState[0] == 4) {
      this.playMusic(this.commandTable2[0][0], -1);
    }

    this.renderer.paused = false;
    System.gc();
  }

  // Maps a key code to its slot in the value table, -1 if unknown
  private static int toRegisterIndex(int key) {
    return GameUtils.indexOfInt(key,
        new int[]{-1982, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -6, -7, -5, 35, 42, -11});
  }

  public final void setValue(int key, int value) {
    int index;
    if ((index = toRegisterIndex(key)) >= 0) {
      this.hpBars[index] = value;
    }
  }

  private void clearValues() {
    this.hpBars = new int[this.hpBars.length];
  }

  protected final int getValue(int key) {
    int index = toRegisterIndex(key);
    return this.hpBars[index];
  }

  private void loadImages(int type) {

    byte[] imageCounts = {17, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 3, 2, 2, 3, 3, 1, 1, 1, 1, 17, 17, 15, 4, 5, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 22, 10, 11, 11, 11, 23, 1, 1, 1, 1, 1, 1, 1};
    if (this.images[type] == null) {
      this.images[type] = new Image[imageCounts[type]];
    }

    if (this.images[type][0] == null && imageCounts[type] > 0) {
      if (type != 40 && type != 43 && type != 50 && type != 51 && type != 52 && type != 53 && type != 54 && type != 55 && type != 56) {
        for (int i = 0; i < this.images[type].length; ++i) {
          if (this.images[type][i] == null) {
            this.images[type][i] = GameUtils.loadPngFrame(this.commandTable[type][i], (byte) 0);
          }

          if (type == 0) {
            this.imageSink.add(this.images[type][i]);
          }
        }
      } else if (this.images[type][0] == null) {
        this.images[type][0] = GameUtils.loadImage("/res/a/b" + this.commandTable[type][0] + ".dat");
      }
    }
  }

  private void loadItemImage(int index) {
    if (this.animations[index] == null) {
      this.animations[index] = new Image[1];
    }

    if (this.animations[index][0] == null) {
      Image image = GameUtils.loadPngFrame(index, (byte) 1);
      this.animations[index][0] = image;
    }
  }
}
