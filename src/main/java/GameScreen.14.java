public final class GameScreen extends GameTips {
   private boolean menuOpen;
   public byte[] actionState;
   public byte currentIndex;
   public byte subState;
   public byte[][][] grid;
   public Player player;
   int[] screenState = new int[]{40, 33};
   public byte[] subState2;
   private int[] bounds;
   private int[][] commandTable2;
   private boolean loaded;
   private byte[][] multiplierTable;
   private byte[] expTable;
   private int bonusLevel;
   private static int activeSlot = 0;

   private void handleInput() {
      // Quantity selection while buying
      if(this.menuTypes[this.currentIndex] == 27 && this.actionState[this.currentIndex] == 1 && subState == 0) {
         if(this.getValue(-3) != 1 && this.getValue(52) != 1) {
            if(this.getValue(-4) != 1 && this.getValue(54) != 1) {
               if(this.getValue(-1) != 1 && this.getValue(50) != 1) {
                  if(this.getValue(-2) == 1 || this.getValue(56) == 1) {
                     this.clearValues();
                     if(this.vars[8] > 1) {
                        this.vars[8] -= 10;
                        if(this.vars[8] <= 0) {
                           this.vars[8] = 1;
                        }
                     }
                  }
               } else {
                  this.clearValues();
                  byte item = this.shopItems[grid[this.currentIndex][0][0]];
                  if(this.itemCounts[item] + this.vars[8] < 999 && this.vars[8] < 99) {
                     int step = 10;
                     int countRoom = 10;
                     int quantityRoom = 10;
                     if(this.itemCounts[item] + this.vars[8] < 999 && this.itemCounts[item] + this.vars[8] + 10 > (this.itemCounts[2] != 1 ? 10 : 999)) {
                        countRoom = 999 - (this.itemCounts[item] + this.vars[8]);
                     }

                     if(this.vars[8] < 99 && this.vars[8] + 10 > 99) {
                        quantityRoom = 99 - this.vars[8];
                     }

                     if(10 > countRoom) {
                        step = countRoom;
                     }

                     if(step > quantityRoom) {
                        step = quantityRoom;
                     }

                     this.vars[8] += step;
                  }
               }
            } else {
               this.clearValues();
               byte item = this.shopItems[grid[this.currentIndex][0][0]];
               if(this.itemCounts[item] + this.vars[8] < 999 && this.vars[8] < 99) {
                  this.vars[8]++;
               }
            }
         } else {
            this.clearValues();
            if(this.vars[8] > 1) {
               this.vars[8]--;
            }
         }
      }

      // Quantity selection while selling
      if(this.menuTypes[this.currentIndex] == 28 && this.actionState[this.currentIndex] == 1 && subState == 0) {
         if(this.getValue(-3) != 1 && this.getValue(52) != 1) {
            if(this.getValue(-4) != 1 && this.getValue(54) != 1) {
               if(this.getValue(-1) != 1 && this.getValue(50) != 1) {
                  if(this.getValue(-2) == 1 || this.getValue(56) == 1) {
                     this.clearValues();
                     if(this.vars[8] > 10) {
                        this.vars[8] -= 10;
                     } else {
                        this.vars[8] = 1;
                     }
                  }
               } else {
                  this.clearValues();
                  byte item = this.inventoryItems[grid[this.currentIndex][0][0]];
                  if(this.vars[8] < this.itemCounts[item] - 10) {
                     this.vars[8] += 10;
                  } else {
                     this.vars[8] = (short)this.itemCounts[item];
                  }
               }
            } else {
               this.clearValues();
               byte item = this.inventoryItems[grid[this.currentIndex][0][0]];
               if(this.vars[8] < this.itemCounts[item]) {
                  this.vars[8]++;
               }
            }
         } else {
            this.clearValues();
            if(this.vars[8] > 1) {
               this.vars[8]--;
            }
         }
      }

      if(this.getValue(-6) != 1 && this.getValue(-5) != 1 && this.getValue(53) != 1) {
         if(this.getValue(-7) == 1 || this.getValue(-11) == 1) {
            this.setValue(-7, 0);
            this.setValue(-11, 0);
            switch(this.actionState[this.currentIndex]) {
            case 0:
               if(subState == 0) {
                  common.pushInt(this.screenState, 7);
                  common.pushByte(this.subState2, 0);
                  this.playMusic(this.commandTable2[0][0], -1);
                  this.menuOpen = false;
                  break;
               }

               subState = 0;
               this.actionState[this.currentIndex] = 0;
               break;
            case 1:
               subState = 0;
               this.actionState[this.currentIndex] = 0;
               break;
            case 2:
               subState = 0;
               this.actionState[this.currentIndex] = 0;
               break;
            default:
               break;
            }
         }
      } else {
         this.clearValues();
         switch(this.menuTypes[this.currentIndex]) {
         case 27:
            switch(this.actionState[this.currentIndex]) {
            case 0:
               if(subState == 0) {
                  if(this.equipped != null && this.equipped.length > 27) {
                     this.actionState[this.currentIndex] = 4;
                     subState = 0;
                     return;
                  }

                  this.vars[8] = 1;
                  if(this.shopItems[grid[this.currentIndex][0][0]] >= 0 && this.shopItems[grid[this.currentIndex][0][0]] < 2 && this.itemCounts[this.shopItems[grid[this.currentIndex][0][0]]] > 0) {
                     this.actionState[this.currentIndex] = 3;
                     subState = 4;
                     break;
                  }

                  if(this.player.scores[0] >= this.calcDamage(this.shopItems[grid[this.currentIndex][0][0]], this.vars[8])) {
                     if(this.shopItems[grid[this.currentIndex][0][0]] > 17 || this.itemCounts[this.shopItems[grid[this.currentIndex][0][0]]] < 999) {
                        if(this.shopItems[grid[this.currentIndex][0][0]] < 18 || this.equipped.length < 30) {
                           if(this.shopItems[grid[this.currentIndex][0][0]] >= 8 && this.shopItems[grid[this.currentIndex][0][0]] <= 17) {
                              this.actionState[this.currentIndex] = 1;
                              subState = 0;
                              break;
                           }

                           this.player.scores[1] = this.calcDamage(this.shopItems[grid[this.currentIndex][0][0]], this.vars[8]);
                           this.actionState[this.currentIndex] = 2;
                           subState = 0;
                           break;
                        }
                     }

                     this.actionState[this.currentIndex] = 3;
                     subState = 2;
                     break;
                  }

                  this.actionState[this.currentIndex] = 3;
                  subState = 1;
                  this.loaded = true;
                  break;
               }

               if(subState != 1 && subState != 2) {
                  break;
               }

               this.vars[8] = 1;
               this.actionState[this.currentIndex] = 2;
               subState = 0;
               break;
            case 1:
               if(subState == 0) {
                  this.player.scores[1] = this.calcDamage(this.shopItems[grid[this.currentIndex][0][0]], this.vars[8]);
                  this.actionState[this.currentIndex] = 2;
                  subState = 0;
               }
               break;
            case 2:
               if(this.player.scores[0] < this.calcDamage(this.shopItems[grid[this.currentIndex][0][0]], this.vars[8])) {
                  this.actionState[this.currentIndex] = 3;
                  subState = 1;
                  this.loaded = true;
                  break;
               }

               this.player.scores[0] -= this.player.scores[1];
               if(this.shopItems[grid[this.currentIndex][0][0]] >= 3 && this.shopItems[grid[this.currentIndex][0][0]] <= 7) {
                  this.purchaseCounts[11 + (this.shopItems[grid[this.currentIndex][0][0]] - 3)]++;
                  this.actionState[this.currentIndex] = 3;
                  subState = 3;
               } else {
                  this.actionState[this.currentIndex] = 3;
                  subState = 0;
               }

               this.applyItemEffect(this.shopItems[grid[this.currentIndex][0][0]], this.vars[8]);
               if(this.shopItems[grid[this.currentIndex][0][0]] >= 18 && this.shopItems[grid[this.currentIndex][0][0]] <= 27) {
                  this.slotFrames[this.vars[12]] = this.itemFrames[this.slotData[this.vars[12]][1]][0];
               }
               break;
            case 3:
            case 4:
               subState = 0;
               this.actionState[this.currentIndex] = 0;
               if(this.loaded) {
                  this.loaded = false;
                  Globals.selection = -1;
                  activeSlot = 1;
                  common.pushInt(this.screenState, 53);
               }
               break;
            default:
               break;
            }
            break;
         case 28:
            switch(this.actionState[this.currentIndex]) {
            case 0:
               this.vars[8] = 1;
               if(grid[this.currentIndex][0][0] < this.unlocked.length) {
                  if(this.itemCounts[this.unlocked[grid[this.currentIndex][0][0]]] == 1) {
                     this.player.scores[1] = this.calcHealAmount(this.inventoryItems[grid[this.currentIndex][0][0]], this.vars[8]);
                     this.actionState[this.currentIndex] = 2;
                     subState = 0;
                     break;
                  }

                  this.actionState[this.currentIndex] = 1;
                  subState = 0;
                  break;
               }

               if(this.slotStates[grid[this.currentIndex][0][0] - this.unlocked.length] == 0) {
                  int removedIndex = grid[this.currentIndex][0][0] - this.unlocked.length;
                  byte[] source = copyUntilNegative(this.slotStates);
                  byte[] remaining = new byte[source.length - 1];
                  int count = 0;

                  for(int i = 0; i < source.length; i++) {
                     if(i != removedIndex) {
                        remaining[count] = source[i];
                        count++;
                     }
                  }

                  for(int i = 0; i < remaining.length; i++) {
                     this.slotStates[i] = remaining[i];
                  }

                  this.player.scores[1] = this.calcHealAmount((byte)(this.inventoryItems[grid[this.currentIndex][0][0]] + 18), this.vars[8]);
                  this.actionState[this.currentIndex] = 2;
                  subState = 0;
                  break;
               }

               this.actionState[this.currentIndex] = 3;
               subState = 1;
               break;
            case 1:
               if(subState == 0) {
                  this.player.scores[1] = this.calcHealAmount(this.inventoryItems[grid[this.currentIndex][0][0]], this.vars[8]);
                  this.actionState[this.currentIndex] = 2;
               }
               break;
            case 2:
               this.player.scores[0] += this.player.scores[1];
               if(grid[this.currentIndex][0][0] >= this.unlocked.length) {
                  this.equipped = this.updateSlotList(this.equipped, this.slotData, 0, this.inventoryItems[grid[this.currentIndex][0][0]]);
                  int removedIndex = grid[this.currentIndex][0][0] - this.unlocked.length;
                  byte[] source;
                  byte[] remaining;
                  if((source = copyUntilNegative(this.slotStates)).length > 0) {
                     remaining = new byte[source.length - 1];
                  } else {
                     remaining = new byte[]{1};
                  }

                  int count = 0;

                  for(int i = 0; i < remaining.length; i++) {
                     if(i != removedIndex) {
                        remaining[count] = this.slotStates[i];
                        count++;
                     }
                  }

                  this.slotStates = new byte[]{1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

                  for(int i = 0; i < remaining.length; i++) {
                     this.slotStates[i] = remaining[i];
                  }

                  for(int i = 18; i <= 27; i++) {
                     this.itemCounts[i] = 0;
                  }

                  for(int i = 0; i < this.equipped.length; i++) {
                     this.itemCounts[18 + this.slotData[this.equipped[i]][1]]++;
                  }
               } else {
                  this.itemCounts[this.inventoryItems[grid[this.currentIndex][0][0]]] -= this.vars[8];
                  if(this.itemCounts[this.inventoryItems[grid[this.currentIndex][0][0]]] == 0) {
                     this.unlocked = this.addOrRemoveByte(this.unlocked, this.inventoryItems[grid[this.currentIndex][0][0]], 0, 0);
                  }
               }

               this.mergeArrays();
               if(grid[this.currentIndex][0][0] >= this.inventoryItems.length) {
                  grid[this.currentIndex][0][0] = 0;
                  grid[this.currentIndex][0][1] = 0;
                  grid[this.currentIndex][0][2] = 0;
               }

               this.actionState[this.currentIndex] = 3;
               subState = 0;
               break;
            case 3:
               subState = 0;
               this.actionState[this.currentIndex] = 0;
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
      }

      if(this.getValue(48) == 1) {
         this.setValue(48, 0);
      }

   }

   public final int calcDamage(byte itemId, int quantity) {
      int price;
      if(itemId >= 3 && itemId <= 7) {
         int[] growthCosts = new int[]{200, 200, 200, 200, 200};
         price = this.prices[itemId] + this.purchaseCounts[itemId + 11 - 3] * growthCosts[itemId - 3];
      } else {
         price = this.prices[itemId] * quantity;
      }

      if(this.itemCounts[1] == 1) {
         price /= 2;
      }

      return price;
   }

   public final int calcHealAmount(byte itemId, int quantity) {
      int amount = this.prices[itemId] * quantity >> 2;
      return amount;
   }

   private void clearSlot(int slot) {
      this.slotData[slot][0] = 0;
      this.slotData[slot][1] = 0;
      this.slotData[slot][2] = 1;
      this.slotData[slot][3] = -1;
      this.slotData[slot][4] = -1;
      this.slotData[slot][5] = -1;
      this.slotData[slot][6] = -1;
      this.slotData[slot][7] = -1;
      this.slotData[slot][8] = -1;
      this.counters[slot] = 0;
   }

   private byte[] updateSlotList(byte[] list, byte[][] slots, int mode, int slot) {
      byte[] result = null;
      if(mode == 0) {
         result = new byte[list.length - 1];
         int count = 0;

         for(int i = 0; i < list.length; i++) {
            if(i != this.grid[this.currentIndex][0][0] - this.unlocked.length) {
               result[count] = list[i];
               count++;
            }
         }

         this.clearSlot(slot);
         return result;
      } else if(mode == 1) {
         if(list.length >= this.maxSlots) {
            this.vars[78] = -1;
            return list;
         } else {
            for(int i = 0; i < slots.length; i++) {
               if(slots[i][0] == 0) {
                  this.vars[12] = (short)slot;
                  break;
               }
            }

            result = new byte[list.length + 1];

            for(int i = 0; i < list.length; i++) {
               result[i] = list[i];
            }

            result[list.length] = (byte)slot;
            this.clearSlot(this.vars[12]);
            slots[this.vars[12]][0] = 1;
            slots[this.vars[12]][1] = (byte)slot;
            this.vars[78] = this.vars[12];
            return result;
         }
      } else {
         return result;
      }
   }

   private byte[] addOrRemoveByte(byte[] list, int value, int mode, int table) {
      int position = list.length;
      int oldLength = list.length;
      byte[] result;
      if(mode == 0) {
         result = new byte[list.length - 1];

         for(int i = 0; i < list.length; i++) {
            if(list[i] == value) {
               position = i;
               break;
            }
         }

         if(position == list.length) {
            return list;
         } else {
            for(int i = 0; i < position; i++) {
               result[i] = list[i];
            }

            for(int i = position; i < result.length; i++) {
               result[i] = list[i + 1];
            }

            return result;
         }
      } else {
         result = new byte[list.length + 1];

         // Find the sorted insertion point
         for(int i = 0; i < list.length; i++) {
            if(value == list[i]) {
               return list;
            }

            if(this.lookupIndex(value, 0) < this.lookupIndex(list[i], 0)) {
               position = i;
               break;
            }

            if(i == list.length - 1 && this.lookupIndex(value, 0) > this.lookupIndex(list[i], 0)) {
               position = i + 1;
               break;
            }

            if(this.lookupIndex(value, 0) > this.lookupIndex(list[i], 0) && this.lookupIndex(value, 0) < this.lookupIndex(list[i + 1], 0)) {
               position = i + 1;
               break;
            }
         }

         for(int i = 0; i < position; i++) {
            result[i] = list[i];
         }

         for(int i = oldLength; i > position; i--) {
            result[i] = list[i - 1];
         }

         result[position] = (byte)value;
         return result;
      }
   }

   private int[] addOrRemoveInt(int[] list, int value, int mode, int table) {
      int position = list.length;
      int oldLength = list.length;
      int[] result;
      if(mode == 0) {
         result = new int[list.length - 1];

         for(int i = 0; i < list.length; i++) {
            if(list[i] == value) {
               position = i;
               break;
            }
         }

         if(position == list.length) {
            return list;
         } else {
            for(int i = 0; i < position; i++) {
               result[i] = list[i];
            }

            for(int i = position; i < result.length; i++) {
               result[i] = list[i + 1];
            }

            return result;
         }
      } else {
         result = new int[list.length + 1];

         // Find the sorted insertion point
         for(int i = 0; i < list.length; i++) {
            if(value == list[i]) {
               return list;
            }

            if(this.lookupIndex(value, table) < this.lookupIndex(list[i], table)) {
               position = i;
               break;
            }

            if(i == list.length - 1 && this.lookupIndex(value, table) > this.lookupIndex(list[i], table)) {
               position = i + 1;
               break;
            }

            if(this.lookupIndex(value, table) > this.lookupIndex(list[i], table) && this.lookupIndex(value, table) < this.lookupIndex(list[i + 1], table)) {
               position = i + 1;
               break;
            }
         }

         for(int i = 0; i < position; i++) {
            result[i] = list[i];
         }

         for(int i = oldLength; i > position; i--) {
            result[i] = list[i - 1];
         }

         result[position] = value;
         return result;
      }
   }

   private void applyItemEffect(int itemId, int quantity) {
      int bonusType = -1;
      int[] bonusEvents = null;
      boolean allDefeated = false;
      if(itemId == 3) {
         byte[] bonusItems = new byte[]{4, 5, 6, 7, 3, 11, 8, 15, 16, 17};
         bonusEvents = new int[]{15, 16, 17, 18, 93, 94, 95, 96, 97, 98};
         bonusType = common.randomNonNegative(10);
      }

      if(itemId >= 0 && itemId <= 2) {
         this.pending = this.addOrRemoveInt(this.pending, itemId, 1, 0);
         this.itemCounts[itemId] += quantity;
      }

      if(itemId >= 12 && itemId <= 17 || itemId == 8) {
         this.pending = this.addOrRemoveInt(this.pending, itemId, 1, 0);
         this.unlocked = this.addOrRemoveByte(this.unlocked, itemId, 1, 0);
         this.mergeArrays();
         this.itemCounts[itemId] += quantity;
         if(this.itemCounts[itemId] > 999) {
            this.itemCounts[itemId] = 999;
         }
      }

      if(itemId >= 18 && itemId <= 23) {
         this.equipped = this.updateSlotList(this.equipped, this.slotData, 1, itemId - 18);
         byte[] states = this.slotStates;
         if(states.length < 29) {
            for(int i = 0; i < states.length; i++) {
               if(states[i] < 0) {
                  states[i] = 0;
                  break;
               }
            }
         }

         this.slotStates = states;

         for(int i = 18; i <= 27; i++) {
            this.itemCounts[i] = 0;
         }

         for(int i = 0; i < this.equipped.length; i++) {
            this.itemCounts[18 + this.slotData[this.equipped[i]][1]]++;
         }

         if(this.unlockFlags[this.slotData[this.vars[12]][1]] == 0) {
            this.unlockFlags[this.slotData[this.vars[12]][1]] = 1;
         }

         this.mergeArrays();
         this.triggerEvent(itemId + 89);
      }

      if(itemId == 4) {
         this.player.strength[0] += 5;
         this.triggerEvent(15);
      } else if(itemId == 5) {
         this.triggerEvent(16);
         this.player.agility[0] += 5;
      } else if(itemId == 6) {
         this.triggerEvent(17);
         this.player.vitality[1] += 20;
      } else if(itemId == 7) {
         this.triggerEvent(18);
         this.player.luck[1] += 10;
      } else if(itemId == 3) {
         switch(bonusType) {
         case 0:
            this.player.strength[0] += 5;
            break;
         case 1:
            this.player.agility[0] += 5;
            break;
         case 2:
            this.player.vitality[1] += 20;
            break;
         case 3:
            this.player.luck[1] += 10;
            break;
         case 4:
            this.triggerEvent(bonusEvents[bonusType]);
            break;
         case 5:
            if(!(allDefeated = this.checkAllDefeated())) {
               if(this.tipTexts[0][0] == null || this.tipTexts[0][0].length == 0) {
                  this.tipTexts[0][0] = ResourceLoader.readStringMatrix("/res/f/tp_0_0.dat");
               }

               this.player.scores[1] = 200 + Math.abs(common.randomSigned(1000) << (this.bonusLevel > 1 ? 1 : this.bonusLevel));
               this.tipTexts[0][0][20][0] = (new StringBuffer()).append("获得#1 ").append(this.player.scores[1]).append(" 金钱#0，已装入背包。").toString();
               if(this.player.scores[1] > 9999) {
                  this.player.scores[1] = 9999;
               }

               this.player.scores[0] += this.player.scores[1];
            }
            break;
         default:
            break;
         }

         if(bonusType != 4 && !allDefeated) {
            this.triggerEvent(bonusEvents[bonusType]);
         }
      } else if(itemId >= 9 && itemId <= 11) {
         int[][] rewardRates = new int[][]{{2, 8, 18}, {2, 12, 25}};
         int base;
         if(this.player.levels[0] >= 100) {
            base = 40;
         } else {
            base = this.expTable[this.player.levels[0] / 10] * 3;
         }

         if(base > 40) {
            base = 40;
         }

         int scaled = base * (100 + this.player.scores[2]) / 100 * (1 + this.bonusLevel);
         this.player.scores[1] = rewardRates[1][itemId - 9] * this.multiplierTable[1][this.rateIndex] * scaled / 100;
         if(this.player.scores[1] > 9999) {
            this.player.scores[1] = 9999;
         }

         this.player.scores[0] += this.player.scores[1];
         this.bounds = this.computeBounds((Actor)this.player);
         this.showFloatingNumber(this.player, 0, this.player.scores[1], this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + 10);
      }

      if(itemId >= 4 && itemId <= 17 || bonusType >= 0) {
         this.bounds = this.computeBounds((Actor)this.player);
         if(bonusType >= 0) {
            this.showItemEffect(this.player, bonusType, this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + 10);
            return;
         }

         this.showItemEffect(this.player, itemId, this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + 10);
      }

   }

   private int lookupIndex(int value, int table) {
      int index = -1;
      int[] order;
      switch(table) {
      case 0:
         order = new int[]{0, 1, 2, 28, 3, 4, 5, 6, 7, 8, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
         index = common.indexOfInt(value, order);
         break;
      case 1:
         order = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60};
         index = common.indexOfInt(this.fallbackRows[value][3], order);
         break;
      case 3:
         order = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
         index = common.indexOfInt(value, order);
         break;
      default:
         break;
      }

      return index;
   }
}
