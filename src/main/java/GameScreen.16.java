public final class GameScreen extends GameTips{
    private GameView renderer;
    public int activeIndex;
    private int[] flags2 = new int[6];
    private boolean busy;
    public byte[] actionState;
    public byte currentIndex;
    public byte subState;
    public byte[][][] grid;
    private int[] counters3;
    public SceneState player;
    private ActorState[] npcs;
    private ActorState cursorSprite;
    private ActorState[] activeSprites;
    private ActorState[] bullets;
    private ActorState[] enemies;
    private ActorState actor;
    private int[] anchor;
    int[] screenState = new int[]{40, 33};
    public byte[] subState2;
    private int offsetY2;
    private int[][] commandTable2;
    private boolean loaded;
    public static int activeIndex2 = 0;
    public static String[] labels2 = new String[2];
    private static int activeSlot = 0;

    private void updateActiveSprites() {
        if (this.activeSprites != null) {

            //update active sprites
            for (int idx = 0; idx < this.activeSprites.length; idx++) {

                if (this.activeSprites[idx] != null && this.activeSprites[idx].onGround) {

                    // 动画
                    if (this.activeSprites[idx].kind == 0) {
                        this.stepAnimation(this.activeSprites[idx]);
                    }

                    int[] bounds = this.getBounds(this.activeSprites[idx]);
                    int[] targetBounds = this.getBounds((ActorState) this.player);
                    int distance = MoveResolver.rectRelation(bounds[0], bounds[1], bounds[2], bounds[3], targetBounds[0], targetBounds[1], targetBounds[2], targetBounds[3], 4);
                    if (this.activeSprites[idx] != null && this.activeSprites[idx].tileRow == 29) {
                        if (valueFlags[35] == 0) {
                            if (distance >= 3000) {
                                //没碰上触发点
                                valueFlags[86] = 0;
                            } else if (valueFlags[86] == 0) {
                                this.initSprites();
                                this.initCursor();
                                this.resetToIdle();
                                this.busy = true;
                                valueFlags[35] = 1;
                                GameUtils.pushByte(this.subState2, 14);
                                valueFlags[86] = 1;
                                this.subState = 0;
                                this.counters3[2] = 0;
                            }
                        }
                    } else if (this.activeSprites[idx].tileRow == 30) {
                        if (distance < 3000) {
                            if (stepFlags[16] == 0) {
                                stepFlags[16] = 1;
                                valueFlags[36] = 1;
                                this.updateAnimState(this.activeSprites[idx], 1, 0);
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(29);
                            } else if (stepFlags[24] == 0 && stageStates[3][0][1][0] == 1) {
                                stepFlags[24] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(32);
                                this.player.speed &= 3;
                            } else if (stepFlags[32] == 0 && stageStates[4][0][1][0] == 1) {
                                stepFlags[32] = 1;
                                valueFlags[27] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(36);
                                this.player.speed &= 3;
                            } else if (stepFlags[23] == 1) {
                                stepFlags[23] = 0;
                                valueFlags[36] = 1;
                                this.updateAnimState(this.activeSprites[idx], 1, 0);
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(24);
                            } else if (valueFlags[36] == 0) {
                                valueFlags[36] = 1;
                                this.updateAnimState(this.activeSprites[idx], 1, 0);
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                            }
                        } else {

                            valueFlags[36] = 0;
                            this.updateAnimState(this.activeSprites[idx], 0, 0);
                            this.drawEntry(this.activeSprites[idx], 0, 10, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 0, 1, 0);
                        }
                    } else if (this.activeSprites[idx].tileRow == 42) {
                        if (distance < 3000) {
                            if (stepFlags[19] == 0) {
                                stepFlags[19] = 1;
                                valueFlags[27] = 1;
                                valueFlags[28] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(22);
                                this.player.speed &= 3;
                            } else if (stepFlags[33] == 0 && stageStates[5][0][1][0] == 1 && stepFlags[39] == 0) {
                                stepFlags[33] = 1;
                                valueFlags[28] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(39);
                                this.player.speed &= 3;
                            } else if (stepFlags[34] == 0 && stageStates[5][0][1][0] == 1 && stepFlags[39] == 1) {
                                stepFlags[34] = 1;
                                valueFlags[28] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(41);
                                this.player.speed &= 3;
                                this.triggerEvent(42);
                            } else if (stepFlags[25] == 0 && stageStates[6][0][1][0] == 1) {
                                stepFlags[25] = 1;
                                valueFlags[27] = 1;
                                valueFlags[28] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(45);
                                this.player.speed &= 3;
                            } else if (stepFlags[35] == 0 && stageStates[7][0][1][0] == 1) {
                                stepFlags[35] = 1;
                                valueFlags[28] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(87);
                                this.player.speed &= 3;
                            } else {
                                if (stepFlags[35] == 1 && stepFlags[42] == 0) {
                                    this.triggerEvent(106);
                                    GameDataTables.bitMask[4] = 1;
                                    stepFlags[42] = 1;
                                }
                                if (valueFlags[27] == 0) {
                                    valueFlags[27] = 1;
                                    valueFlags[28] = 1;
                                    this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                }
                            }
                        } else {


                            // 没碰上触发点
                            valueFlags[27] = 0;
                            valueFlags[28] = 0;
                            this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 0, 1, 0);
                        }
                    } else if (this.activeSprites[idx].tileRow == 41) {
                        if (distance < 3000) {
                            if (stepFlags[38] == 0 && stageStates[8][0][1][0] == 0 && stageStates[7][0][1][0] == 1 && this.phase == 8) {
                                stepFlags[38] = 1;
                                valueFlags[27] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(90);
                                this.triggerEvent(91);
                            } else if (stepFlags[39] == 0 && stageStates[5][0][1][0] == 1 && stageStates[6][0][1][0] == 0 && this.phase == 1 && stepFlags[33] == 1) {
                                stepFlags[39] = 1;
                                valueFlags[27] = 1;
                                this.drawEntry(this.activeSprites[idx], 0, 4, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(40);
                                this.triggerEvent(40);
                            }
                        } else {
                            // 没碰上触发点
                            valueFlags[27] = 0;
                            this.drawEntry(this.activeSprites[idx], 0, 10, this.player.posX, this.player.posY + this.offsetY2, 1, 32, 1, 1, 1, 0);
                        }
                    }
                }
            }

        }
    }

    private void updateMovingSprites() {
        // update enemies
        if (this.enemies != null && this.enemies.length > 0) {
            if (scrollMode == 1) {
                for (int idx = 0; idx < this.enemies.length; idx++) {
                    if (this.enemies[idx].posX >= this.anchor[0] && this.enemies[idx].posX <= this.anchor[0] + 240) {
                        this.stepAnimation(this.enemies[idx]);
                    }
                }
            } else if (scrollMode == 2) {
                for (int idx = 0; idx < this.enemies.length; idx++) {
                    this.moveSpriteWithin(this.enemies[idx], this.enemies[idx].hitSize[0], 0, 40, 15);
                }
            }
        }
        // update bullets
        if (this.bullets != null && this.bullets.length > 0) {
            if (scrollMode == 0) {
                for (int idx = 0; idx < this.bullets.length; idx++) {
                    this.moveSpriteWithin(this.bullets[idx], 1, 0, 1, 0);
                }
            } else {
                for (int idx = 0; idx < this.bullets.length; idx++) {
                    this.moveSpriteWithin(this.bullets[idx], this.bullets[idx].hitSize[0], -5, 10, 10);
                }
            }
        }
    }

    private void moveSpriteWithin(ActorState sprite, int dx, int dy, int marginX, int marginY) {
        if (scrollMode == 0) {
            sprite.posY = sprite.posY > 230 ? sprite.posY : 230;
            sprite.posX += dx;
            if (sprite.posX > 240) {
                sprite.posX = 0;
            }
        }

        // wrap around the visible area
        if (sprite.kind == 0 && scrollMode != 0) {
            sprite.posX += dx;
            sprite.posY += dy;
            if (sprite.posX <= this.anchor[0] - marginX) {
                sprite.posX = this.anchor[0] + 240 + marginX;
            } else if (sprite.posX >= this.anchor[0] + 240 + marginX) {
                sprite.posX = this.anchor[0] - marginX;
            } else if (sprite.posY >= this.anchor[1] + 260 + marginY) {
                sprite.posY = this.anchor[1] - marginY;
            } else if (sprite.posY <= this.anchor[1] - marginY) {
                sprite.posY = this.anchor[1] + 260 + marginY;
            }
            this.stepAnimation(sprite);
        }
    }

    private void handleUpgradeInput() {

        int gold;
        if (this.loaded && this.actionState[this.currentIndex] == 0 && this.subState == 0) {
            this.loaded = false;
            activeSlot = 1;
            PaymentStatusListener.status = -1;
            GameUtils.pushInt(this.screenState, 53);
        }

        if (this.getValue(53) == 1 || this.getValue(-6) == 1 || this.getValue(-5) == 1) {
            this.setValue(53, 0);
            this.setValue(-6, 0);
            this.setValue(-5, 0);
            switch (actionState[currentIndex]) {
                case 0:
                    actionState[currentIndex] = 1;
                    return;
                case 1: {
                    gold = 0;
                    // upgrade tier of the selected item, -1 when already at the top
                    switch (equipLevels[activeIndex2]) {
                        case 0:
                        case 4:
                        case 8:
                        case 12:
                        case 16:
                        case 20:
                        case 24:
                        case 28:
                        case 32:
                            gold = 0;
                            break;
                        case 1:
                        case 5:
                        case 9:
                        case 13:
                        case 17:
                        case 21:
                        case 25:
                        case 29:
                        case 33:
                            gold = 1;
                            break;
                        case 2:
                        case 6:
                        case 10:
                        case 14:
                        case 18:
                        case 22:
                        case 26:
                        case 30:
                        case 34:
                            gold = 2;
                            break;
                        case 3:
                        case 7:
                        case 11:
                        case 15:
                        case 19:
                        case 23:
                        case 27:
                        case 31:
                        case 35:
                            gold = -1;
                            break;
                        default:
                            break;
                    }
                    if (gold == -1) {
                        labels2 = null;
                        labels2 = new String[2];
                        labels2[0] = "\u7B49\u7EA7\u5DF2\u662F\u6700\u9AD8";
                        labels2[1] = "\u5347\u7EA7\u5931\u8D25";
                    } else if (player.scores[0] >= prices[gold][1] && player.counter >= prices[gold][0]) {
                        labels2 = null;
                        labels2 = new String[3];
                        labels2[0] = "\u795E\u5668\u5347\u7EA7\u6210\u529F";
                        labels2[1] = new StringBuffer().append("\u6D88\u8017").append(prices[gold][0]).append("\u5143\u795E").toString();
                        labels2[2] = new StringBuffer().append("\u6D88\u8017").append(prices[gold][1]).append("\u91D1\u5E01").toString();
                        player.scores[0] -= prices[gold][1];
                        player.counter -= prices[gold][0];

                        if (equipLevels[activeIndex2] == GameView.equippedSlots[0]) {
                            ++GameView.equippedSlots[0];
                        } else if (equipLevels[activeIndex2] == GameView.equippedSlots[1]) {
                            ++GameView.equippedSlots[1];
                        }
                        tierFlags[equipLevels[activeIndex2]][0] = 0;
                        tierFlags[equipLevels[activeIndex2] + 1][0] = 1;

                        GameDataTables.signMask[equipLevels[activeIndex2]] = 0;
                        GameDataTables.signMask[equipLevels[activeIndex2] + 1] = 1;
                        GameDataTables.bitMask[equipLevels[activeIndex2] + 1] = 1;
                        GameDataTables.bitMask[equipLevels[activeIndex2]] = 0;

                        equipLevels[activeIndex2]++;

                        applyEquipmentBonus();

                    } else if (player.scores[0] >= prices[gold][1] && player.counter < prices[gold][0]) {
                        labels2 = null;
                        labels2 = new String[2];
                        labels2[0] = "\u795E\u5668\u5347\u7EA7\u5931\u8D25";
                        labels2[1] = "\u5143\u795E\u4E0D\u8DB3";
                    } else if (player.scores[0] < prices[gold][1] && player.counter >= prices[gold][0]) {
                        labels2 = null;
                        labels2 = new String[2];
                        labels2[0] = "\u795E\u5668\u5347\u7EA7\u5931\u8D25";
                        labels2[1] = "\u91D1\u5E01\u4E0D\u8DB3";
                        this.loaded = true;
                    } else if (player.scores[0] < prices[gold][1] && player.counter < prices[gold][0]) {
                        labels2 = null;
                        labels2 = new String[3];
                        labels2[0] = "\u795E\u5668\u5347\u7EA7\u5931\u8D25";
                        labels2[1] = "\u5143\u795E\u4E0D\u8DB3";
                        labels2[2] = "\u91D1\u5E01\u4E0D\u8DB3";
                        this.loaded = true;
                    }
                    actionState[currentIndex] = 2;
                    return;
                }
                case 2:
                    actionState[currentIndex] = 0;
                    return;
                case 3:
                    if (this.subState == 0) {
                        if (valueFlags[32] == 0) {
                            this.busy = false;
                            GameUtils.pushInt(this.screenState, 7);
                            GameUtils.pushByte(this.subState2, 0);
                            this.playMusic(this.commandTable2[0][0], -1);
                            stageId[0] = 0;
                        } else if (valueFlags[32] == 1) {
                            this.actionState[this.currentIndex] = 0;
                            this.subState = 0;
                        }
                    } else {
                        if (valueFlags[32] == 0) {
                            this.actionState[this.currentIndex] = 1;
                            this.subState = 0;
                        } else if (valueFlags[32] == 1) {
                            this.actionState[this.currentIndex] = 0;
                            this.subState = 0;
                        }
                    }
            }
        } else if (this.getValue(-7) == 1 || this.getValue(-11) == 1) {
            this.setValue(-7, 0);
            this.setValue(-11, 0);
            switch (this.actionState[this.currentIndex]) {
                case 0:
                    if (this.subState == 0) {
                        this.busy = false;
                        activeIndex2 = 0;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                        this.playMusic(this.commandTable2[0][0], -1);
                        stageId[0] = 0;
                    } else if (this.subState == 1) {
                        this.actionState[this.currentIndex] = 1;
                        this.subState = 1;
                    }
                    break;
                case 1:
                    if (this.subState == 0) {
                        if (valueFlags[32] == 0) {
                            this.actionState[this.currentIndex] = 1;
                            this.subState = 1;
                        } else if (valueFlags[32] == 1) {
                            this.actionState[this.currentIndex] = 0;
                            this.subState = 0;
                        }
                    }
                    break;
                case 2:
                    if (this.subState == 0) {
                        this.actionState[this.currentIndex] = 0;
                        this.subState = 0;
                    } else if (this.subState == 1) {
                        this.actionState[this.currentIndex] = 0;
                        this.subState = 0;
                    }
            }
        } else {
            if (this.getValue(48) == 1) {
                this.setValue(48, 0);
                switch (actionState[currentIndex]) {
                    case 0:
                        if (this.subState == 0) {
                            this.actionState[this.currentIndex] = 2;
                            this.subState = 1;
                        }
                }

            }
        }
    }

    private void handleActionInput() {
        if (this.getValue(53) == 1 || this.getValue(-5) == 1 || this.getValue(-6) == 1 || this.getValue(-7) == 1) {

            if (stageId[0] == 93) {
                int needExp = experienceForLevel(this.player.exp[0]);
                while (needExp > 0) {
                    if (needExp <= 9999) {
                        addExperience(this.player, needExp);
                    } else {
                        addExperience(this.player, 9999);
                    }
                    needExp -= 9999;
                }
            }
            if (stageRows[stageId[0]][1] != 9) {
                this.setValue(53, 0);
                this.setValue(-5, 0);
                this.setValue(-6, 0);
                this.setValue(-7, 0);
            }
            int storeType;
            switch (stageRows[stageId[0]][1]) {
                case 1:

                    valueFlags[43]++;

                    if (this.stageData[2][stageRows[stageId[0]][2]] == null || this.stageData[2][stageRows[stageId[0]][2]].length == 0) {
                        this.stageData[2][stageRows[stageId[0]][2]] = RecordStoreWrapper.readStringMatrix(new StringBuffer().append("/res/f/tp_2_").append(stageRows[stageId[0]][2]).append(".dat").toString());
                    }

                    if (valueFlags[43] < this.stageData[2][stageRows[stageId[0]][2]].length) {
                        valueFlags[47] = 0;
                        this.initSprites();
                        this.drawEntry(this.cursorSprite, 9, 9, valueFlags[13], valueFlags[14], 1, 27, 1, 1, 2, 1);
                    } else if (stageId[0] == 29 || stageId[0] == 32 || stageId[0] == 24 || stageId[0] == 36) {

                        if (stepFlags[16] == 0) {
                            stepFlags[16] = 1;
                        }
                        stageId[0] = 0;
                        valueFlags[43] = 0;
                        valueFlags[44] = 0;
                        this.enterStage();
                    } else if (stageId[0] == 25) {
                        stageId[0] = 0;
                        valueFlags[43] = 0;
                        valueFlags[44] = 0;
                        this.initCursor();
                        this.initSprites();
                        this.stopMusic();
                        this.initCursor();
                        this.initSprites();
                        this.renderer.reset();
                        valueFlags[32] = 1;
                        this.busy = true;
                        this.updateVisibleFlags();
                        GameUtils.pushInt(this.screenState, 4);
                        GameUtils.pushByte(this.subState2, 28);
                    } else {
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                        stageId[0] = 0;
                        valueFlags[43] = 0;
                        valueFlags[44] = 0;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    valueFlags[43]++;
                    if (this.stageData[storeType = stageRows[stageId[0]][1] + 2][stageRows[stageId[0]][2]] == null || this.stageData[storeType][stageRows[stageId[0]][2]].length == 0) {
                        this.stageData[storeType][stageRows[stageId[0]][2]] = RecordStoreWrapper.readStringMatrix(new StringBuffer().append("/res/f/tp_").append(storeType).append("_").append(stageRows[stageId[0]][2]).append(".dat").toString());
                    }
                    if (valueFlags[43] < this.stageData[storeType][stageRows[stageId[0]][2]].length) {
                        valueFlags[47] = 0;
                        this.initSprites();
                        this.drawEntry(this.cursorSprite, 9, 9, valueFlags[13], valueFlags[14], 1, 27, 1, 1, 2, 1);
                    } else {
                        stageId[0] = 0;
                        valueFlags[43] = 0;
                        valueFlags[44] = 0;
                    }
                    break;
                case 8:
                    valueFlags[43]++;
                    if (this.stageData[0][0] == null || this.stageData[0][0].length == 0) {
                        this.stageData[0][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_0_0.dat");
                    }
                    if (valueFlags[43] < this.stageData[0][0][stageRows[stageId[0]][2]].length) {
                        stageId[0] = 0;
                        valueFlags[43] = 0;
                        valueFlags[44] = 0;
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                    } else {
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                        stageId[0] = 0;
                        valueFlags[43] = 0;
                        valueFlags[44] = 0;
                    }
                    break;
                case 15:
                    valueFlags[43]++;
                    if (this.stageData[3][stageRows[stageId[0]][2]] == null || this.stageData[3][stageRows[stageId[0]][2]].length == 0) {
                        this.stageData[3][stageRows[stageId[0]][2]] = RecordStoreWrapper.readStringMatrix(new StringBuffer().append("/res/f/tp_3_").append(stageRows[stageId[0]][2]).append(".dat").toString());
                    }
                    if (valueFlags[43] < this.stageData[3][stageRows[stageId[0]][2]].length) {
                        valueFlags[47] = 0;
                        this.initSprites();
                        this.drawEntry(this.cursorSprite, 9, 9, valueFlags[13], valueFlags[14], 1, 27, 1, 1, 2, 1);
                    } else {
                        valueFlags[44] = 0;
                        valueFlags[47] = 0;
                        stageId[0] = 0;
                        this.busy = false;

                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                    }
                    break;
                case 16:
                    if (stageId[0] == 79) {
                        valueFlags[44] = 0;
                        valueFlags[47] = 0;
                        stageId[0] = 0;
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                    }
                    break;
            }
        }

        if (this.getValue(-6) == 1 || this.getValue(-5) == 1 || this.getValue(53) == 1) {

            if (stageRows[stageId[0]][1] == 9) {
                this.setValue(-6, 0);
                this.setValue(-5, 0);
                this.setValue(53, 0);
            }
            switch (stageRows[stageId[0]][1]) {
                case 9:
                    if (stageId[0] == 64 || stageId[0] == 65) {

                        valueFlags[47] = 0;
                        valueFlags[44] = 0;
                        stageId[0] = 0;

                        this.resetState();
                        return;
                    } else if (stageId[0] >= 58 && stageId[0] <= 63) {

                        this.setHeroForm(valueFlags[12]);
                        valueFlags[44] = 0;
                        valueFlags[47] = 0;
                        stageId[0] = 0;
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subState2, 0);
                        return;
                    }
            }
        }
        if (this.getValue(-7) == 1) {
            this.setValue(-7, 0);

            if (stageRows[stageId[0]][1] == 9) {
                valueFlags[44] = 0;
                valueFlags[47] = 0;
                stageId[0] = 0;
                this.busy = false;
                GameUtils.pushInt(this.screenState, 7);
                GameUtils.pushByte(this.subState2, 0);
            }
        }
    }

    private void enterStage() {
        this.busy = true;
        GameUtils.pushInt(this.screenState, 4);
        GameUtils.pushByte(this.subState2, 12);
        this.flags2[0] = 0;
        this.mergeArrays();
        this.initCursor();
        this.initSprites();
        this.stopMusic();

        // recount items per type
        for (int idx = 18; idx <= 27; ++idx) {
            this.typeCounts[idx] = 0;
        }
        for (int idx = 0; idx < this.itemIds.length; ++idx) {
            this.typeCounts[18 + itemInfo[this.itemIds[idx]][1]]++;
        }
    }

    private void triggerEvent(int id) {
        if (stageRows[id][0] != 0) {
            if (id >= 80 && id <= 85) {
                if (bonusRows.length > id - 80 + 3 && id >= 80 && id <= 85) {
                    if (bonusRows[id - 80 + 3][1] == 0) {
                        bonusRows[id - 80 + 3][1] = 1;
                        bonusRows[id - 80 + 3][0] = 1;
                        if (id == 82) {
                            bonusRows[2][0] = 1;
                            bonusRows[2][1] = 1;
                        }

                        unlocks = this.addOrRemoveInt(unlocks, id, 1, 1);
                        if (this.npcs != null && this.npcs.length > 0) {
                            for (int idx = 0; idx < this.npcs.length; idx++) {
                                if (this.npcs[idx].subKind == id - 80 + 3 && this.npcs[idx].kind2[0] == 0) {
                                    this.updateAnimState(this.npcs[idx], 1, 0);
                                }
                            }
                        }
                    }
                }
            } else {
                unlocks = this.addOrRemoveInt(unlocks, id, 1, 1);
            }
        }
    }

    private void resetToIdle() {
        if (stageId[0] > 0 && (stageRows[stageId[0]][1] == 0 || stageRows[stageId[0]][1] == 7)) {
            stageId[0] = 0;
            valueFlags[38] = 0;
            this.drawEntry(this.actor, 5, 0, this.player.posX, this.player.posY, 1, 32, 1, 0, 1, 0);
        }
    }
}
