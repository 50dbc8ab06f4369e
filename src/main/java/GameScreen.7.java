public final class GameScreen extends GameTips {
   public int cursor = 0;
   public int activeIndex;
   private int[] flags2 = new int[6];
   private boolean busy;
   public byte subState;
   private int[] counters3;
   public SceneState player;
   TreeNode[] monsters;
   private ActorState[] bufferB;
   private ActorState[] activeSprites;
   private ActorState actor;
   private Actor[] chests;
   private ActorState bufferTertiary;
   private Actor[] dropItems;
   private int[] anchor;
   int[] screenState = new int[]{40, 33};
   public byte[] subState2;
   private boolean needsRedraw = false;
   int hitDelay = 0;

   private void initLevel() {
      int layer;
      for(layer = 1; layer <= 21; ++layer) {
         this.resetLayer(layer);
      }

      this.monsters = null;

      for(layer = 44; layer <= 48; ++layer) {
         this.clearFrames(layer);
         this.resetLayer(layer);
      }

      this.resetLayer(29);
      this.resetLayer(30);
      this.resetLayer(37);
      this.resetLayer(41);
      this.resetLayer(42);
      System.gc();
      this.baseSlot = stageTable[this.worldIndex][this.levelIndex << 2];
      this.stageKey = mapIndexFor(this.worldIndex);
      banks[bankIndex] = null;
      this.bankIndex = toDirection(this.stageKey);
      banks[this.bankIndex] = GameUtils.readBytes4D(GameUtils.openResource("/res/c/m_" + bankIndex + ".dat"));
      if(levelFlags[this.worldIndex][this.levelIndex] != 1) {
         this.needsRedraw = true;
         levelFlags[this.worldIndex][this.levelIndex] = 1;
      } else {
         this.needsRedraw = false;
      }

      if(this.bankIndex == 4) {
         this.updateAnimState((ActorState)this.player, 15, 0);
      } else {
         this.updateAnimState((ActorState)this.player, 0, 0);
      }

      vars[90] = 0;
      int visited = 0;

      for(int level = 0; level < levelFlags[this.worldIndex].length; ++level) {
         if(levelFlags[this.worldIndex][level] == 1) {
            ++visited;
         }
      }

      // percentage of visited levels in this world
      statusBytes[this.worldIndex] = (byte)(visited * 100 / levelFlags[this.worldIndex].length);
      this.actor = new ActorState();
      this.actor.gridLinks = new int[12][12];
      this.bufferTertiary = new ActorState();
      this.bufferTertiary.gridLinks = new int[30][12];
      vars[4] = 0;
      this.loadLevel(this.baseSlot);
      this.buildWaypoints();
      this.loadStage();
      if(mapIndexFor(this.lastWorld) != this.stageKey) {
         this.clearImageRow(mapIndexFor(this.lastWorld));
         this.loadItemImage(this.stageKey);
      }

      this.player.gridLinks = new int[46][12];
      if(tierRules[this.player.formIndex][4] != 1 || this.player.animStates[this.player.formIndex][0][0] != 1) {
         this.player.animStates = new short[6][][];

         for(int form = 0; form < this.player.animStates.length; ++form) {
            this.player.animStates[form] = new short[Actor.templates[this.player.tier][tierRules[form][1]][6]][16];
         }

         this.player.counts = new byte[6];
      }

      this.setCameraBounds(worldWidth, worldHeight);
      if(this.worldIndex == 1) {
         Actor.setPosition(this.player, this.tileX << 1, this.tileY * 3);
      } else {
         Actor.setPosition(this.player, this.tileX * 6, this.tileY * 5);
      }

      this.player.kind = 1;
      this.anchor = this.computeCameraTarget(this.player);
      this.updateParallax();
      this.loadHudLayout();
      this.buildItems();

      for(int row = 0; row < tipBuffers[this.worldIndex].length; ++row) {
         for(int col = 0; col < tipBuffers[this.worldIndex][row].length; ++col) {
            tipBuffers[this.worldIndex][row][col] = 0;
         }
      }

      for(int i = 0; i < tipBytes[this.worldIndex].length; ++i) {
         tipBytes[this.worldIndex][i] = 0;
      }

      this.chests = this.loadMonsters(this.levelIndex, tipCodes[this.worldIndex]);
      this.dropItems = this.spawnMonsters(this.levelIndex, layoutTable[this.worldIndex]);
      this.setMoveState(0, 0);
      vars[35] = 0;
      vars[86] = 0;
      vars[1] = 0;
      vars[55] = 0;
      vars[24] = 0;
      vars[49] = 0;
      vars[33] = -1;
      vars[93] = 0;
      vars[96] = 0;
      vars[15] = 0;
      if(this.lastWorld != this.worldIndex) {
         this.lastWorld = this.worldIndex;
         vars[87] = 0;
         vars[88] = 0;
      } else {
         vars[87] = 3;
         vars[88] = 0;
      }

   }

   private void saveGame() {
      this.resetState();
      this.player.hp[0] = this.player.hp[1] + this.player.hp[3];
      this.player.energy[0] = this.player.energy[1] + this.player.energy[3];
      int pos = 2;
      // the game state is packed into ints, then written out as bytes after a leading version byte
      int[] values = new int[1650];
      byte[] data = new byte[(values.length << 2) + 1];
      data[0] = 1;
      this.vars[34] = data[0];
      values[0] = this.worldIndex;
      values[1] = this.levelIndex;
      pos = this.addOrRemoveInt(values, pos, codeTable, 0);
      pos = this.addOrRemoveInt(values, pos, codeTable, 6);
      byte[][] rows = patternRows;

      int i;
      int k;
      for(i = 0; i < rows.length; ++i) {
         for(k = 0; k < rows[i].length; ++k) {
            values[pos++] = rows[i][k];
         }
      }

      for(i = 0; i < this.counters.length; ++i) {
         values[pos++] = this.counters[i];
      }

      for(i = 0; i < this.timers.length; ++i) {
         values[pos++] = this.timers[i];
      }

      for(i = 0; i < scoreTable.length; ++i) {
         values[pos++] = scoreTable[i];
      }

      pos = this.addOrRemoveInt(values, pos, headerA, headerB);
      pos = this.addOrRemoveInt(values, pos, headerC, headerD);
      pos = this.addOrRemoveInt(values, pos, headerE, headerF);
      pos = this.addOrRemoveInt(values, pos, headerG, headerH);

      for(i = 0; i < this.playerData.length; ++i) {
         values[pos++] = this.playerData[i];
      }

      values[pos++] = this.player.posX;
      values[pos++] = this.player.posY;
      values[pos++] = this.player.limits[0];
      values[pos++] = this.player.attackStats[0];
      values[pos++] = this.player.defenseStats[0];
      values[pos++] = this.player.rank;
      values[pos++] = this.player.stage;
      values[pos++] = this.player.formIndex;
      values[pos++] = this.player.hp[1];
      values[pos++] = this.player.energy[1];
      values[pos++] = this.player.speedBase[0];
      values[pos++] = this.player.cost[0];
      values[pos++] = this.anchor[0];
      values[pos++] = this.anchor[1];
      values[pos++] = this.player.kind;
      byte[][][] anims = this.animTable;

      for(i = 12; i <= 19; ++i) {
         values[pos++] = anims[i][1][0];
      }

      byte[][][] buffers = this.tipBuffers;

      int m;
      for(i = 0; i < buffers.length; ++i) {
         if(buffers[i].length > 0) {
            for(k = 0; k < buffers[i].length; ++k) {
               if(buffers[i][k].length > 0) {
                  for(m = 0; m < buffers[i][k].length; ++m) {
                     values[pos++] = buffers[i][k][m];
                  }
               }
            }
         }
      }

      byte[][] tips = this.tipBytes;

      for(i = 0; i < tips.length; ++i) {
         if(tips[i].length > 0) {
            for(k = 0; k < tips[i].length; ++k) {
               values[pos++] = tips[i][k];
            }
         }
      }

      for(i = 0; i < levelFlags.length; ++i) {
         for(k = 0; k < levelFlags[i].length; ++k) {
            values[pos++] = levelFlags[i][k];
         }
      }

      for(i = 80; i <= 85; ++i) {
         values[pos++] = rowTable[i][0];
      }

      for(i = 0; i < valueRows.length; ++i) {
         values[pos++] = valueRows[i][0];
      }

      for(i = 0; i < limitValues.length; ++i) {
         values[pos++] = limitValues[i];
      }

      for(i = 0; i < maxValues.length; ++i) {
         values[pos++] = maxValues[i];
      }

      for(i = 0; i < bonusRows.length; ++i) {
         for(k = 0; k < bonusRows[i].length; ++k) {
            values[pos++] = bonusRows[i][k];
         }
      }

      for(i = 0; i < statusBytes.length; ++i) {
         values[pos++] = statusBytes[i];
      }

      for(i = 0; i < stepBytes.length; ++i) {
         values[pos++] = stepBytes[i];
      }

      byte[][][][] layouts = layoutTable;

      for(i = 0; i < layouts.length; ++i) {
         if(layouts[i].length > 0) {
            for(k = 0; k < layouts[i].length; ++k) {
               if(layouts[i][k].length > 0) {
                  for(m = 1; m < layouts[i][k].length; ++m) {
                     values[pos++] = layouts[i][k][m][3];
                  }
               }
            }
         }
      }

      for(i = 0; i < this.extraFlags.length; ++i) {
         values[pos++] = this.extraFlags[i];
      }

      for(i = 0; i < GameDataTables.signMask.length; ++i) {
         values[pos++] = GameDataTables.signMask[i];
      }

      for(i = 0; i < GameDataTables.bitMask.length; ++i) {
         values[pos++] = GameDataTables.bitMask[i];
      }

      for(i = 0; i < GameView.slotReady.length; ++i) {
         values[pos++] = GameView.slotReady[i];
      }

      for(i = 0; i < GameView.equippedSlots.length; ++i) {
         values[pos++] = GameView.equippedSlots[i];
      }

      values[pos] = this.player.coins;
      pos = 1;
      data[0] = 1;

      for(i = 0; i < values.length; ++i) {
         byte[] bytes = GameUtils.toBytes((long)values[i]);

         for(m = 0; m < bytes.length; ++m) {
            data[pos++] = bytes[m];
         }
      }

      RecordStoreWrapper store = new RecordStoreWrapper(storeName);
      if(store.getCount() == 0) {
         store.addRecord(data, data.length);
      } else {
         store.setRecord(data, data.length);
      }

      store.close();
   }

   private void updateMode() {
      switch(this.subState2[0]) {
      case 14:
         if(this.subState == 0) {
            ++this.counters3[2];
            this.counters3[3] = 2;
            switch(this.counters3[2]) {
            case 2:
               this.saveGame();
               this.player.hp[0] = this.player.hp[1] + this.player.hp[3];
               this.player.energy[0] = this.player.energy[1] + this.player.energy[3];
            default:
               if(this.counters3[2] >= this.counters3[3]) {
                  this.counters3[2] = 0;
                  this.subState = 1;
               }

               return;
            }
         } else if(this.subState == 1 && ++this.counters3[2] >= 8) {
            this.counters3[2] = 0;
            vars[35] = 1;
            if(this.activeSprites != null) {
               for(int i = 0; i < this.activeSprites.length; ++i) {
                  if(this.activeSprites[i] != null && this.activeSprites[i].tileRow == 29) {
                     this.updateAnimState(this.activeSprites[i], 1, 1);
                  }
               }
            }

            this.busy = false;
            GameUtils.pushInt(this.screenState, 7);
            GameUtils.pushByte(this.subState2, 0);
         }
         break;
      case 22:
         vars[64]--;
         if(vars[64] <= 0) {
            menuState[0] = 0;
            this.busy = false;
            GameUtils.pushInt(this.screenState, 7);
            GameUtils.pushByte(this.subState2, 0);
         }
      }

   }

   private void updateStage() {
      if(this.player.toggles[1]) {
         this.player.toggles[1] = false;
         this.player.hp[0] = 0;
         vars[58] = 1;
         vars[59] = 3;
         this.fadeTimer = 300;
         this.clearTimers();
      }

      if(vars[58] != 0) {
         if(vars[58] == 1) {
            if(vars[59] <= 0) {
               vars[58] = 2;
               this.startFade(0, 4, 1);
            } else {
               --vars[59];
            }
         } else if(vars[58] == 2) {
            if(this.updateFade() && this.flags2[5] == 1) {
               vars[58] = 3;
               this.fadeTimer = 80;
               this.startFade(4, 5, 1);
            }
         } else if(vars[58] == 3 && this.updateFade() && this.flags2[5] == 1) {
            this.clearTimers();
            vars[58] = 0;
            vars[61] = 0;
            vars[76] = 0;
            this.fadeTimer = 80;
            GameUtils.pushInt(this.screenState, 7);
            if(this.player.hp[0] > 0) {
               this.updateAnimState((ActorState)this.player, 0, 0);
               this.player.ticket = -1;
               this.busy = false;
               GameUtils.pushInt(this.screenState, 7);
               GameUtils.pushByte(this.subState2, 0);
               return;
            }

            GameUtils.pushByte(this.subState2, 19);
            this.busy = true;
            if(this.playerData[8] > 0) {
               this.subState = 1;
            } else {
               this.subState = 0;
            }
         }
      }

      if(vars[58] > 0) {
         this.player.dataBytes[0] = 5;
         this.player.stateTimer = 0;
      }

   }

   private void updateWorld() {
      if(this.player.stage < 4) {
         int points = this.counters[this.player.rank];
         byte form = this.player.formIndex;
         byte stage = this.player.stage;
         int colorBonus = 0;
         int rate = 0;
         switch(GameView.colorForLevel(form)) {
         case 0:
            colorBonus = 0;
            break;
         case 4044011:
            colorBonus = 2;
            break;
         case 6674541:
            colorBonus = 1;
            break;
         case 11689977:
            colorBonus = 3;
         }

         switch(this.tierRules[form][0]) {
         case 0:
            rate = 60;
            break;
         case 1:
            rate = 50;
            break;
         case 2:
            rate = 40;
         }

         // enough points collected: advance to the next stage
         if(points >= (stage + colorBonus) * rate / 2) {
            this.vars[23] = this.player.stage;
            patternRows[this.player.rank][2]++;
            this.player.stage = patternRows[this.player.rank][2];
            this.counters[this.player.rank] = 0;
            this.drawEntry(this.player, 0, 64, 0, 0, this.player.kind, 26, 1, 1, 1, 1);
         }
      }

      for(int i = 0; i < resultCounts.length; ++i) {
         resultCounts[i] = 0;
      }

      for(int i = 0; i < 3; ++i) {
         if(patternRows[this.player.rank][3 + (i << 1)] > 0) {
            resultCounts[patternRows[this.player.rank][3 + (i << 1) + 1] / 3] += valueRows[patternRows[this.player.rank][3 + (i << 1) + 1]][1];
         }
      }

      if((menuState[0] == 0 || menuState[0] > 0 && rowTable[menuState[0]][3] >= 57) && !this.busy) {
         if(this.vars[6] > 0) {
            --this.vars[6];
         }

         if(this.hitDelay > 0) {
            --this.hitDelay;
         }

         if(countdowns[0] > 0) {
            --countdowns[0];
            if(countdowns[0] == 0) {
               SceneState target = this.player;
               short moveIndex = this.vars[90];
               this.drawEntry(target, 19, 64, 0, 0, this.player.kind, 26, 1, 0, 1, 0);
            }
         } else if(this.player.timers[0] < this.player.timers[1]) {
            ++this.player.timers[0];
         }

         if(this.player.hp[0] > 0 && (this.player.hp[0] <= this.player.hp[1] + this.player.hp[3] >> 1 && this.player.hp[1] + this.player.hp[3] - this.player.hp[0] > 300 || this.player.hp[0] <= this.player.hp[1] + this.player.hp[3] >> 2)) {
            int healSlot = -1;
            if(this.playerData[14] > 0) {
               healSlot = 14;
            } else if(this.playerData[13] > 0) {
               healSlot = 13;
            } else if(this.playerData[12] > 0) {
               healSlot = 12;
            }

            this.vars[69] = (short)healSlot;
            if(this.vars[61] == 0 && this.vars[69] >= 0 && this.vars[69] >= 0) {
               GameView.slotTimers[4] = 1;
               GameView.slotTimers[5] = 0;
               this.pushInput(this.player, 0, 0);
               this.drawEntry(this.player, this.player.timers[5], 85, this.player.posX, this.player.posY + 20, 1, 26, 1, 1, 0, 1);
               this.vars[61] = 1;
            }
         }

         if(this.player.hp[0] > 0 && (this.player.energy[0] <= this.player.energy[1] >> 1 && this.player.energy[1] - this.player.energy[0] > 200 || this.player.energy[0] <= this.player.energy[1] >> 2)) {
            int energySlot = -1;
            if(this.playerData[16] > 0) {
               energySlot = 16;
            } else if(this.playerData[15] > 0) {
               energySlot = 15;
            }

            this.vars[75] = (short)energySlot;
            if(this.vars[76] == 0 && this.vars[75] >= 0 && this.vars[75] >= 0) {
               GameView.slotTimers[6] = 1;
               GameView.slotTimers[7] = 0;
               this.pushInput(this.player, 0, 0);
               this.drawEntry(this.player, this.player.timers[5], 86, this.player.posX, this.player.posY + 20, 1, 26, 1, 1, 0, 1);
               this.vars[76] = 1;
            }
         }

         if(this.player.animStates[this.player.formIndex][0][0] == 1) {
            if(this.player.energy[0] < 0) {
               this.player.energy[0] = 0;
            }

            int energy = this.player.energy[0];
            byte costIndex = this.tierRules[this.player.formIndex][12];
            int[] minEnergy = new int[]{0, 0, 0, 1, 3, 5, 2, 6, 10};
            if(energy < minEnergy[costIndex]) {
               this.player.animStates[this.player.formIndex][0][0] = 1;
               --this.player.counts[this.player.formIndex];
               if(this.tierRules[this.player.formIndex][4] == 2) {
                  this.updateAnimState((ActorState)this.player, (int)this.entryTable[0][this.player.commands[0]][this.player.ticket + 1], (int)this.entryTable[0][this.player.commands[0]][this.player.ticket + 2]);
                  this.player.ticket += 3;
               }

               this.setValue(55, 0);
               this.setValue(57, 0);
            }
         } else if(--delays[0] <= 0) {
            // slowly regenerate energy up to its maximum
            delays[0] = delays[1];
            this.player.energy[0] += 3;
            if(this.player.energy[0] >= this.player.energy[1] + this.player.energy[3]) {
               this.player.energy[0] = this.player.energy[1] + this.player.energy[3];
            }
         }
      }

      try {
         if(this.player.rank > 0 && timers.length > this.player.rank) {
            this.player.attackStats[1] = this.player.attackStats[0] + timers[this.player.rank] + this.player.baseStats[0];
         } else {
            this.player.attackStats[1] = this.player.attackStats[0] + this.player.baseStats[0];
         }
      } catch (Exception ex) {
         Exception cause = ex;
         ex.printStackTrace();
      }

      for(int i = 0; i < this.bufferB.length; ++i) {
         this.player.toggles[13] = false;
         this.vars[5] = 1;
         if(this.resolveAttack(this.player, this.player, this.bufferB[i].posX, this.bufferB[i].posY + 20, 20, 20, 10, 1, 100, -1) == 1000 && this.player.timers[0] == 0 && this.player.hp[0] > 0 && (this.player.animStates[this.player.formIndex][0][0] != 1 || this.tierRules[this.player.formIndex][4] != 1)) {
            if(this.player.animStates[this.player.formIndex][0][0] == 1 && this.tierRules[this.player.formIndex][4] == 2) {
               this.player.animStates[this.player.formIndex][0][0] = 0;
               --this.player.counts[this.player.formIndex];
               this.updateAnimState((ActorState)this.player, (int)this.entryTable[0][this.player.commands[0]][this.player.ticket + 1], (int)this.entryTable[0][this.player.commands[0]][this.player.ticket + 2]);
               this.player.ticket += 3;
               this.setValue(55, 0);
               this.setValue(57, 0);
            }

            this.pushInput(this.player, 4, 0);
            this.player.airborne = true;
            this.player.flagsA &= 3;
            this.player.flagsB &= 3;
            this.player.flagsA |= this.player.kind != 1?8:4;
            this.player.toggles[9] = true;
            this.player.toggles[4] = true;
            this.player.toggles[5] = false;
            this.player.applyMove(moveTable, this.vars[90], 3, 0);
         }
      }

      if(this.subState2[0] == 0 && this.vars[71] == 1) {
         this.vars[71] = 0;
         this.initSprites();
         this.initCursor();
         this.busy = true;
         GameUtils.pushByte(this.subState2, 25);
      }

      if(this.vars[55] > 0) {
         --this.vars[55];
      }

   }
}
