public final class GameScreen extends GameTips {

    public int activeIndex;

    private boolean busy;


    public SceneState player;



    private short[][][] mapData;

    private int[] bounds;

    private void updateState(TreeNode unit) {
        if (unit.frameTimer == 0) {
            stepAnimation((ActorState) unit);
        }

        if (unit.tileRow > 0 && unit.tileRow <= 12) {
            TreeNode unit1 = unit;
            int stage = unit.tileRow;

            if (unit1.alive) {
                switch (unit1.frameDelays[0]) {
                    case 0 :
                        unit1.hitFlags[11] = true;
                        if (countHits(player, unit1, unit1.maxBounds) > 0) {
                            GameUtils.pushInt(unit1.frameDelays, 1 );
                        } else {
                            setUnitAction(unit1, 7, 0);
                            GameUtils.pushInt(unit1.frameDelays, 2
);
                        }

                        break;
                    case 1 :
                        GameUtils.pushInt(unit1.frameDelays, 2 );
                        setUnitAction(unit1, pickWeighted(attackWeights[stage]), 0);
                        break;
                    case 2 :
                        if (unit1.commands[0] == 7 && unit1.tileRow > 0 && unit1.tileRow <= 12) {
                            if (countHits(player, unit1, unit1.maxBounds) > 0) {
                                GameUtils.pushInt(unit1.frameDelays, 1
);
                            } else {
                                updateUnitStep(unit1, player);
                                if (unit1.actionStep == -1) {
                                    GameUtils.pushInt(unit1.frameDelays, 0 );
                                }
                            }
                        } else if (unit1.frameDelays[1] != 4
 && unit1.frameDelays[1] != 11) {
                            if (unit1.frameDelays[1] != 3 && unit1.frameDelays[1] != 6
) {
                                updateUnitStep(unit1, player);
                                if (unit1.actionStep == -1 || unit1.blocked) {
                                    GameUtils.pushInt(unit1.frameDelays, 0 );
                                }
                            } else {
                                updateUnitStep(unit1, player);
                                if (unit1.actionStep == -1 || unit1.blocked) {
                                    unit1.hitFlags[11] = true;
                                    if (countHits(player, unit1, unit1.maxBounds) > 0) {
                                        GameUtils.pushInt(unit1.frameDelays, 1 );
                                    } else {
                                        setUnitAction(unit1, 7, 0);
                                        GameUtils.pushInt(unit1.frameDelays, 2 );
                                    }
                                }
                            }
                        } else {
                            updateUnitStep(unit1, player);
                            if (unit1.actionStep == -1 || unit1.commands[0] == -1) {
                                unit1.alive = false;
                            }
                        }

                        break;
                    case 3 :
                        resetUnit(unit1, 8 );
                        break;
                    case 4 :
                        resetUnit(unit1, 9 );
                        break;
                    case 5 :
                        if (!unit1.flipped && countHits(player, unit1, unit1.stepSizes) > 0) {
                            unit1.flipped = true;
                            GameUtils.pushInt(unit1.frameDelays, 0 );
                        }
                        break;
                    case 6 :
                        resetUnit(unit1, 11);
                        break;
                    case 7 :
                        resetUnit(unit1, 12);
                        break;
                    case 8 :
                        resetUnit(unit1, 13);
                        break;
                    case 9 :
                        resetUnit(unit1, 14);
                        break;
                    case 10 :
                        resetUnit(unit1, 15);
                        break;
                    case 11 :
                        resetUnit(unit1, 16);
                        break;
                    default:
                        break;
                }
            } else if (gameVars[53] < 30 && unit1.hitFlags[1] && gameVars[4] == 1
 && unit1.tileRow > 0 && unit1.tileRow <= 12 && gameVars[22] >= 0) {
                unit1.cooldowns[6]++;
                if (unit1.cooldowns[6] >= 80) {
                    gameVars[53]++;
                    layoutSprite(unit1, unit1.tileRow, unit1.level * this.stepX, unit1.index * stepY);
                    updateAnimState((ActorState) unit1, 0, 0);
                    unit1.cooldowns[6] = 0;
                    unit1.hitFlags[1] = false;
                    unit1.maxStats[0] = unit1.maxStats[1];
                    GameUtils.pushInt(unit1.frameDelays, 1);
                    unit1.flipped = true;
                    setUnitAction(unit1, 7, 0);
                    bounds = computeBounds((ActorState) unit1);
                    drawEntry(unit1, 0, 63, unit1.posX, 60, 1, 26, 1, 1, 0, 1);
                    unit1.alive = false;
                }
            }

        } else if (unit.tileRow >= 13 && unit.tileRow <= 21) {
            TreeNode unit1 = unit;
            int stage = unit.tileRow;

            if (unit1.alive) {
                switch (unit1.frameDelays[0]) {
                    case 0 :
                        unit1.hitFlags[11] = true;
                        GameUtils.pushInt(unit1.frameDelays, 1 );
                        gameVars[72] = 0;
                        break;
                    case 1 :

                        byte[][][] table = new byte[][][]{new byte[][]{{100}, {40, 60}, {25, 40, 35}, {25, 25, 25, 25}, {15, 20, 25, 25, 15}, {10, 15, 15, 20, 20, 20}, {10, 10, 15, 15, 15, 15, 20}, {5, 10, 15, 15, 20, 15, 10, 10}, {5, 10, 10, 15, 15, 15, 10, 10, 10}, {5, 5, 10, 10, 10, 10, 15, 15, 10, 10}}};
                        int _n;
                        // Lost health in tenths picks the weight row; reaching a new row forces its last action
                        if ((_n = (unit1.maxStats[1] - unit1.maxStats[0]) * 100 / unit1.maxStats[1] / 10) > gameVars[24] && _n < 10) {
                            gameVars[24] = (short) _n;
                            _n = table[0][gameVars[24]].length - 1;
                        } else {
                            _n = pickWeighted(table[0][gameVars[24]]);
                        }


                        gameVars[72] = 0;
                        setUnitAction(unit1, _n, 0);
                        GameUtils.pushInt(unit1.frameDelays, 2 );
                        if (unit1.commands[0] != -1) {}

                        break;
                    case 2 :


                        if (unit1.frameDelays[1] == 4 ) {
                            updateUnitStep(unit1, player);
                            if (unit1.actionStep == -1) {
                                unit1.alive = false;
                            }
                        }

                        if (unit1.frameDelays[1] == 6 ) {
                            updateUnitStep(unit1, player);
                            if (unit1.actionStep == -1) {
                                GameUtils.pushInt(unit1.frameDelays, 0 );
                            }
                        } else {
                            updateUnitStep(unit1, player);
                            if (unit1.actionStep == -1) {
                                GameUtils.pushInt(unit1.frameDelays, 1 );
                            }
                        }

                        break;
                    case 4 :
                        unit1.speed = 0;
                        unit1.targetId2 = -1;
                        unit1.blocked = true;

                        if (gameVars[22] >= 0 && stageFlags[this.offsetY][gameVars[22]][1][5] == 0 ) {
                            if (stageFlags[this.offsetY][gameVars[22]][1][8] == 1 ) {
                                unit1.direction = 1;
                            } else {
                                unit1.direction = 2;
                            }

                            setUnitAction(unit1, 10, 0);
                            queueUnitAction(unit1, 1);
                        } else {
                            setUnitAction(unit1, 10, 0);
                        }

                        unit1.falling = true;
                        unit1.stunTicks = 0;

                        if (gameVars[90] == 1) {
                            wallTiles[0] = wallTiles[24];
                            ladderTiles[0] = ladderTiles[24];
                            spriteBounds[0] = spriteBounds[24];
                            slopeTiles[0] = slopeTiles[24];
                            hitBoxes[0] = hitBoxes[24];
                            player.posY -= GameUtils.clampToUnit(50);
                            gameVars[90] = 0;
                            player.gridLinks[19][1] = 80;
                        }

                        if (unit1.animations != null && unit1.animations.length > 0) {
                            for (int row = 0; row < unit1.animations.length; row++) {
                                for (int col = 0; col < unit1.animations[row].length; col++) {
                                    unit1.animations[row][col][0] = 0;
                                    unit1.animCounts[row]--;
                                }
                            }
                        }
                        unit1.gridLinks = new int[26][12];
                        unit1.children = null;

                        GameUtils.pushInt(unit1.frameDelays, 2);
                        playStageMusic();
                        gameVars[4] = 0;
                        if (this.activeIndex > 0 && gameVars[22] >= 0) {
                            awardBossKill(this.activeIndex, unit1);
                            int _activeIndex = this.activeIndex;
                            this.activeIndex = 0;
                        }

                        if (gameVars[22] >= 0 && stageFlags[this.offsetY][gameVars[22]][1][0] == 0 ) {
                            stageFlags[this.offsetY][gameVars[22]][1][0] = 1 ;


                            switch (stage) {
                                case 13:
                                    triggerEvent(31);
                                    if (stageFlags[this.offsetY][gameVars[22]][1][5] == 1) {
                                        triggerEvent(81);
                                    }
                                    break;
                                case 14:
                                    triggerEvent(34);
                                    if (stageFlags[this.offsetY][gameVars[22]][1][5] == 1) {
                                        triggerEvent(82);
                                        triggerEvent(35);
                                    }
                                    break;
                                case 15:
                                    triggerEvent(38);
                                    if (stageFlags[this.offsetY][gameVars[22]][1][5] == 1) {
                                        triggerEvent(83);
                                    }
                                    break;
                                case 16:
                                    triggerEvent(44);
                                    if (stageFlags[this.offsetY][gameVars[22]][1][5] == 1) {
                                        triggerEvent(84);
                                    }
                                    break;
                                case 18:
                                    triggerEvent(88);
                                    triggerEvent(85);
                                    break;
                                default:
                                    break;
                            }

                        }

                        if (gameVars[22] >= 0 && stageFlags[this.offsetY][gameVars[22]][1][6] == 0 ) {

                            stageFlags[this.offsetY][gameVars[22]][1][6] = 1 ;
                        }

                        if (this.activeIndex > 0 && gameVars[22] >= 0) {
                            awardBossKill(this.activeIndex, unit1);
                            this.activeIndex = 0;
                        }
                        break;
                    case 5 :
                        if (!unit1.flipped && countHits(player, unit1, unit1.stepSizes) > 0) {
                            if (gameVars[22] >= 0 && stageFlags[this.offsetY][gameVars[22]][1][0] == 0) {
                                switch (stage) {
                                    case 13:
                                        triggerEvent(30);
                                        break;
                                    case 14:
                                        triggerEvent(33);
                                        break;
                                    case 15:
                                        triggerEvent(37);
                                        break;
                                    case 16:
                                        triggerEvent(43);
                                        break;
                                    case 17:
                                        triggerEvent(46);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (stage == 15 || stage == 18 || stage == 19) {
                                playMusic(6, -1);
                            } else {
                                playMusic(5, -1);
                            }
                            unit1.flipped = true;
                            GameUtils.pushInt(unit1.frameDelays, 0 );
                        }

                        break;
                    default:
                        break;
                }
            }
            if (unit1.flipped && !unit1.hitFlags[1] && unit1.tileRow > 12 && unit1.tileRow < 20) {
                this.activeIndex++;
            }
        }


        // Move toward the target point, then clamp to the unit's allowed area
        if (unit.hitSize[0] > 0 && unit.targetId2 == 0) {
            TreeNode unit1 = unit;
            int _x = unit1.posX, _y = unit1.posY
                    , bx = unit1.minBounds[2], by = unit1.minBounds[3]
            ;
            int[] nextPos = new int[3];
            nextPos[0] = 0;
            nextPos[1] = 0;
            nextPos[2] = 0;

            int[] step = scaleVector((long) (bx - _x), (long) (by - _y), (long) unit1.hitSize[0]);

            int dx = unit1.velocityX - bx, dy = unit1.velocityZ - by, _stage = 0;
            if (unit1.tileRow == 15 || unit1.tileRow == 19 || unit1.tileRow <= 12) {
                _stage = 1;
            }

            if ((dx * dx) + (dy * dy) <= unit1.hitSize[0] * unit1.hitSize[0]) {
                step[2] = 1;
                unit1.velocityX = bx;
                if (_stage != 0) {
                    unit1.velocityZ = by;
                } else {
                    unit1.velocityZ = 0x3C;
                }
            } else {
                unit1.velocityX += step[0];
                if (_stage != 0) {
                    unit1.velocityZ += step[1];
                } else {
                    unit1.velocityZ = 0x3C;
                }
            }

            unit1.posX = unit1.velocityX;
            unit1.posY = unit1.velocityZ;

            if (step[2] != 1) {
                if (unit1.velocityX < unit1.spanSizes[0]) {
                    unit1.velocityX = unit1.spanSizes[0];
                    step[2] = 1;
                } else if (unit1.velocityX > unit1.spanSizes[0] + unit1.spanSizes[2]) {
                    unit1.velocityX = unit1.spanSizes[0] + unit1.spanSizes[2];
                    step[2] = 1;
                } else if (unit1.velocityZ < (unit1.spanSizes[1] - unit1.spanSizes[3])) {
                    unit1.velocityZ = unit1.spanSizes[1] - unit1.spanSizes[3];
                    step[2] = 1;
                } else if (unit1.velocityZ > unit1.spanSizes[1]) {
                    unit1.velocityZ = unit1.spanSizes[1];
                    step[2] = 1;
                }
            }

            if (step[2] == 1) {
                unit1.posX = unit1.velocityX;
                unit1.posY = unit1.velocityZ;
                unit1.speed = 0;
                unit1.targetId2 = -1;
            }




        }

        updateParallaxUnit(unit);

        spawnSkills(unit);

        processHits(unit);

        if (unit != null && unit.grid != null) {
            for (int row = 0; row < unit.grid.length; row++) {
                if (unit.grid[row] != null) {
                    for (int col = 0; col < unit.grid[row].length; col++) {
                        if (unit.grid[row][col] != null) {
                            if (unit.grid[row][col].frameTimer == 0) {
                                stepAnimation((ActorState) unit.grid[row][col]);
                            }

                            if (busy) continue;

                            stepHorizontal(unit.grid[row][col]);
                            settleVertical(unit.grid[row][col]);

                            if (unit.grid[row][col].posX < unit.grid[row][col].spanSizes[0]) {
                                unit.grid[row][col].posX = unit.grid[row][col].spanSizes[0];
                            } else if (unit.grid[row][col].posX > unit.grid[row][col].spanSizes[0] + unit.grid[row][col].spanSizes[2]) {
                                unit.grid[row][col].posX = unit.grid[row][col].spanSizes[0] + unit.grid[row][col].spanSizes[2];
                            }
                        }
                    }
                }
            }
        }

        // Pick up nearby items, or flag the ones that cannot be taken
        if (unit.grid != null) {
            for (int i = 0; i < unit.grid.length; i++) {
                if (unit.grid[i] != null) {
                    for (int j = 0; j < unit.grid[i].length; j++) {
                        if (unit.grid[i][j] != null) {
                            int k;
                            int dist;

                            if ((dist = checkContact((ActorState) player, (ActorState) unit.grid[i][j], 2)) < 3000) {
                                if (unit.grid[i][j].lastAnim < 18 || unit.grid[i][j].lastAnim > 27 || inventory.length < inventoryCapacity) {
                                    k = itemCounts[unit.grid[i][j].lastAnim];
                                    int baseCount = itemCounts[2];

                                    if (k < 999) {
                                        useSkill(unit.grid[i][j].lastAnim);
                                        player.cooldowns[5] = drawIconSlot(player.cooldowns[5], 1, 1, 3);
                                        drawEntry(player, player.cooldowns[5], 64, unit.grid[i][j].posX, unit.grid[i][j].posY, player.direction, 26, 1, 1, 0, 1);
                                        unit.grid[i][j] = null;
                                    } else if (!unit.grid[i][j].hitFlags[17]) {
                                        unit.grid[i][j].hitFlags[17] = true;
                                        bounds = computeBounds((ActorState) player);
                                        drawIcon(player, 18, bounds[0] + (bounds[2] >> 1), bounds[1] + 10);
                                    }
                                } else {
                                    unit.grid[i][j].hitFlags[17] = true;
                                }
                            } else if (unit.grid[i][j].hitFlags[17]) {
                                unit.grid[i][j].hitFlags[17] = false;
                            }
                        }
                    }
                }
            }
        }

        if (unit.children != null) {
            for (int i = 0; i < unit.children.length; i++) {
                if (unit.children[i].alive) {
                    updateState(unit.children[i]);
                }
            }
        }
    }

    private void updatePlayerState() {
        if (player.hitFlags[5]) {
            switch (player.commands[0]) {
                case 1:
                case 2:
                    if ((player.speed & 12) == 0) {
                        setUnitAction(player, 3, 0);
                        player.falling = true;
                    } else if (player.commands[0] != 1) {
                        if ((player.direction == 2 && (player.speed & 12) == 8)
                                || (player.direction == 1 && (player.speed & 12) == 4)) {
                            setUnitAction(player, 1, 0);
                            player.falling = true;
                        } else {
                            setUnitAction(player, 2, 0);
                        }

                        if ((player.speed & 12) == 4) {
                            player.direction = 2;
                        } else if ((player.speed & 12) == 8) {
                            player.direction = 1;
                        }
                    }

                    break;
                default:
                    break;
            }
        } else {
            player.speed |= 2;

            switch (player.commands[0]) {
                case 0:
                case 2:
                case 7:
                case 15:
                case 17:
                    setUnitAction(player, 9, 0);
                    player.falling = true;
                    player.addEffect(effectSource, gameVars[90], 1, 0);
                    break;
                case 9:
                    setUnitAction(player, 9, 0);
                    player.falling = true;
                    break;
                default:
                    break;
            }
        }

        if (!player.hitFlags[9] && ((player.speed & 12) == 4 || (player.speed & 12) == 8)) {
            if (player.hitFlags[5] && player.commands[0] != 15 && (((player.speed & 12) == 4 && player.direction == 1) || ((player.speed & 12) == 8 && player.direction == 2))
                    && (player.commands[0] == 11 || player.commands[0] == 12 || player.commands[0] == 18 || player.commands[0] == 19 || player.commands[0] == 20 || player.commands[0] == 13 || player.commands[0] == 22)) {
                replaceMarqueeId(6, 7);
                setUnitAction(player, 15, 0);
                player.falling = true;
                gameVars[0] = 0;
            } else if ((player.commands[0] == 0 || player.commands[0] == 2 || player.commands[0] == 3 || player.commands[0] == 7 || player.commands[0] == 17 || player.commands[0] == 8 || player.commands[0] == 9 || player.commands[0] == 10) || ((player.commands[0] == 12 || player.commands[0] == 19) && player.hitFlags[5] && (player.speed & 12) != 0)) {
                switch (player.commands[0]) {
                    case 0:
                    case 2:
                    case 3:
                    case 7:
                    case 12:
                    case 17:
                    case 19:
                        player.animations[0][0][0] = 1;
                        if ((player.direction == 2 && (player.speed & 12) == 8)
                                || (player.direction == 1 && (player.speed & 12) == 4)) {
                            setUnitAction(player, 1, 0);
                            player.falling = true;
                        } else {
                            setUnitAction(player, 2, 0);
                            if (player.dataBytes[0] != 1) {
                                player.dataBytes[0] = 1;
                                player.stateTimer = 0;
                            }
                        }

                        break;
                    default:
                        break;
                }

                if ((player.speed & 12) == 4) {
                    player.direction = 2;
                } else if ((player.speed & 12) == 8) {
                    player.direction = 1;
                }
            }
        }

        if (player.hitFlags[14]) {
            if ((player.jumpPower & 12) == 4) {
                player.speed &= 3;
                player.speed |= 4;
                player.direction = 2;
            } else if ((player.jumpPower & 12) == 8) {
                player.speed &= 3;
                player.speed |= 8;
                player.direction = 1;
            }
        }

        if (player.hitFlags[16]) {
            if (player.commands[0] == 17) {
                Actor.setPosition(player, player.posX, player.posY - 2);
            } else if (player.commands[0] == 0 || player.commands[0] == 3 || player.commands[0] == 10 || player.commands[0] == 12 || player.commands[0] == 11 || player.commands[0] == 19 || player.commands[0] == 18 || player.commands[0] == 20 || player.commands[0] == 13 || player.commands[0] == 22) {
                setUnitAction(player, 17, 0);
                updateAnimState((ActorState) player, 7, 1);
                player.falling = true;
            }
        }
    }

    private void resetMap() {
        if (this.mapData != null) {
            for (int i = 0; i < this.mapData.length; i++) {
                for (int j = 0; j < this.mapData[i].length; j++) {
                    for (int m = 0; m < this.mapData[i][j].length; m++) {
                        this.mapData[i][j][m] = -1;
                    }
                }
            }
        } else {
            new Throwable("\"mapReset();\"map is NULL!").printStackTrace();
        }
    }

}
