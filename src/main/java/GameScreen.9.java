public final class GameScreen extends BaseScreen {
    public Player player;
    private static boolean altMode;
    private static boolean hasRightInput;

    // Runs the actor's script from its current position until it waits, changes state or ends.
    // Negative values below -2 are commands; a value >= 0 starts a state, the next value being its parameter.
    private boolean executeStep(Actor actor, Actor target) {
        int targetAlive = 1;
        if (actor.tileRow >= 13 && actor.tileRow <= 18 && actor.tileRow != 15) {
            targetAlive = 0;
        }
        int i = actor.tileCol;
        try {
            final int step = actor.dataBytes[0];
            int stepLen = animFrames[actor.tileRow][step].length;
            if (actor.stunTicks - 1 >= 0) {
                actor.stunTicks--;
                return true;
            }
            if (!actor.beingLifted && !actor.blocked && animFrames[actor.tileRow][step][stepLen - 1][0] > 0) {
                return true;
            }
            if (actor.commands[0] >= 0) {
                if (actor.health < 0 || actor.health > scripts[i][actor.commands[0]].length) {
                    return true;
                }
                do {
                    if (scripts[i][actor.commands[0]][actor.health] == -2) {
                        actor.health = -1;
                        break;
                    }
                    // Keep these actors inside the horizontal bounds of the stage.
                    if (actor.tileRow >= 13 && actor.tileRow <= 19 && actor.posX < 60) {
                        actor.posX = 60;
                    } else if (actor.tileRow >= 13 && actor.tileRow <= 19 && actor.posX > stageWidth - 60) {
                        actor.posX = stageWidth - 60;
                    }
                    if (scripts[i][actor.commands[0]][actor.health] != -12) {
                        if (scripts[i][actor.commands[0]][actor.health] == -3) {
                            // Face the target.
                            if (actor.direction != (byte) ((target.posX > actor.posX) ? 1 : 2)) {
                                actor.direction = (byte) ((target.posX > actor.posX) ? 1 : 2);
                            }
                            actor.health++;
                        } else if (scripts[i][actor.commands[0]][actor.health] == -5) {
                            actor.direction = (byte) ((target.direction != 2) ? 2 : 1);
                            actor.health++;
                        } else if (scripts[i][actor.commands[0]][actor.health] == -58) {
                            // Turn the sprite to face the center of the stage.
                            actor.direction = (byte) ((actor.posX <= vars[30]) ? 1 : 2);
                            actor.health++;
                        } else if (scripts[i][actor.commands[0]][actor.health] == -23) {
                            actor.health += 2;
                        } else if (scripts[i][actor.commands[0]][actor.health] == -16) {
                            actor.health++;
                        } else if (scripts[i][actor.commands[0]][actor.health] == -18) {
                            if (!actor.hitFlags[5]) {
                                break;
                            }
                            if (actor.hitFlags[15]) {
                                actor.hitFlags[15] = false;
                                actor.health += 3;
                            } else if (actor.speed != 0) {
                                actor.health += 5;
                            } else {
                                actor.health++;
                            }
                        } else {
                            if (scripts[i][actor.commands[0]][actor.health] == -10) {
                                // Wait for the given number of ticks.
                                actor.stunTicks = scripts[i][actor.commands[0]][++actor.health];
                                actor.health++;
                                break;
                            }
                            if (scripts[i][actor.commands[0]][actor.health] == -13) {
                                if (scripts[i][actor.commands[0]][actor.health + 1] >= 0) {
                                    actor.afterImageId[0] = (byte) scripts[i][actor.commands[0]][actor.health + 1];
                                    if (actor.afterImageId[0] > 2) {
                                        actor.afterImageId[0] = Util.randomByte(actor.afterImageId[0]);
                                    }
                                } else {
                                    actor.afterImageId[0] = (byte) scriptValue;
                                }
                                actor.health += 2;
                            } else if (scripts[i][actor.commands[0]][actor.health] == -14) {
                                actor.afterImageId[0] = getPlayerSpeed();
                                actor.health++;
                            } else if (scripts[i][actor.commands[0]][actor.health] == -15) {
                                if (battleMode != 4) {
                                    actor.health += 5;
                                } else {
                                    actor.health++;
                                }
                            } else if (scripts[i][actor.commands[0]][actor.health] == -53) {
                                // Pick a random value in the given range.
                                final int rangeStart = scripts[i][actor.commands[0]][actor.health + 1];
                                final int rangeEnd = scripts[i][actor.commands[0]][actor.health + 2];
                                final int diff = rangeEnd - rangeStart + 1;
                                scriptValue = Util.random(diff) + rangeStart;
                                actor.health += 3;
                            } else if (scripts[i][actor.commands[0]][actor.health] == -54) {
                                actor.targetId = ((scripts[i][actor.commands[0]][actor.health + 1] >= 0) ? ((int) scripts[i][actor.commands[0]][actor.health + 1]) : ((Util.random(2) != 0) ? ((int) (byte) scriptValue) : 1));
                                actor.health += 2;
                            } else if (scripts[i][actor.commands[0]][actor.health] == -56) {
                                scriptValue = scripts[i][actor.commands[0]][actor.health + 1] + (scripts[i][actor.commands[0]][actor.health + 2]) * (vars[24] + 1);
                                actor.health += 3;
                            } else if (scripts[i][actor.commands[0]][actor.health] == -9) {
                                long deltaX = target.posX - actor.posX;
                                long deltaY = target.posY + Util.randomByte(20) - actor.posY;
                                actor.velocityX = actor.posX;
                                actor.velocityY = actor.posY;
                                long moveSpeed = scripts[i][actor.commands[0]][actor.health + 2];
                                int moveX = 0;
                                int moveY = 0;
                                // Which kind of move?
                                //  1=towards target 2=x-axis 3=y-axis 4=x towards target 5=y towards target
                                //  6=x-axis in stored direction 7=towards stored point 8=towards target top
                                switch (scripts[i][actor.commands[0]][actor.health + 1]) {
                                    case 1: {
                                        int[] move = scaleToSpeed(deltaX, deltaY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 2:
                                        moveX = scripts[i][actor.commands[0]][actor.health + 2];
                                        moveY = 0;
                                        break;
                                    case 3:
                                        moveX = 0;
                                        moveY = scripts[i][actor.commands[0]][actor.health + 2];
                                        break;
                                    case 4: {
                                        int[] move = scaleToSpeed(deltaX, 0L, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 5: {
                                        int[] move = scaleToSpeed(0L, deltaY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 6:
                                        moveX = (vars[25] != 1) ? -scripts[i][actor.commands[0]][actor.health + 2] : (int) scripts[i][actor.commands[0]][actor.health + 2];
                                        moveY = 0;
                                        break;
                                    case 7: {
                                        long centerDX = vars[30] - actor.posX;
                                        long centerDY = vars[31] + Util.randomByte(60) - actor.posY;
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        int[] move = scaleToSpeed(centerDX, centerDY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 8: {
                                        int[] move = scaleToSpeed(target.posX - actor.posX, target.posY + Util.randomByte(110) - actor.posY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                if ((scripts[i][actor.commands[0]][actor.health + 1] == 1 || scripts[i][actor.commands[0]][actor.health + 1] == 2
                                        || scripts[i][actor.commands[0]][actor.health + 1] == 4 || scripts[i][actor.commands[0]][actor.health + 1] == 6) && moveX == 0) {
                                    moveX = Util.random(30);
                                }
                                if ((scripts[i][actor.commands[0]][actor.health + 1] == 1 || scripts[i][actor.commands[0]][actor.health + 1] == 3
                                        || scripts[i][actor.commands[0]][actor.health + 1] == 5) && moveY != 0) {
                                    moveY = Util.random(40);
                                }
                                Actor.fillQuad(actor.minBounds, actor.posX, actor.posY, actor.posX + moveX, actor.posY + moveY);
                                actor.health += 3;
                            } else if (scripts[i][actor.commands[0]][actor.health] == -6) {
                                actor.targetId2 = (byte) scripts[i][actor.commands[0]][actor.health + 1];
                                actor.health += 2;
                            } else {
                                if (scripts[i][actor.commands[0]][actor.health] == -24) {
                                    int stateId = -1;
                                    switch (actor.commands[0]) {
                                        case 11:
                                            switch (animationTypes[player.curAnimationIdx][0]) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                    stateId = 17;
                                                    break;
                                                case 11:
                                                    stateId = 18;
                                                    break;
                                                case 12:
                                                    stateId = 19;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 12:
                                            stateId = 20;
                                            break;
                                        case 16:
                                            stateId = 31;
                                            break;
                                        case 18:
                                            switch (animationTypes[player.curAnimationIdx][0]) {
                                                case 0:
                                                    stateId = 21;
                                                    break;
                                                case 1:
                                                    stateId = 22;
                                                    break;
                                                case 2:
                                                    stateId = 23;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 19:
                                            stateId = 24;
                                            break;
                                        case 20:
                                            switch (animationTypes[player.curAnimationIdx][0]) {
                                                case 0:
                                                    stateId = 25;
                                                    break;
                                                case 1:
                                                    stateId = 26;
                                                    break;
                                                case 2:
                                                    stateId = 27;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 21:
                                            stateId = 28;
                                            break;
                                        default:
                                            break;
                                    }
                                    setState((Combatant) actor, stateId, 1);
                                    actor.health++;
                                    break;
                                }
                                if (scripts[i][actor.commands[0]][actor.health] != -27) {
                                    if (scripts[i][actor.commands[0]][actor.health] == -28) {
                                        if (actor.tileRow == 0 && scripts[i][actor.commands[0]][actor.health + 1] == 25) {
                                            player.applyEffect(stage, vars[90], 6, 0);
                                            player.speed |= 1;
                                            player.hitFlags[4] = true;
                                            player.hitFlags[5] = false;
                                        }
                                        pushInput(actor, scripts[i][actor.commands[0]][actor.health + 1], 0);
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -30) {
                                        if (actor.commands[0] != 12 && actor.commands[0] != 19 || vars[56] != 1) {
                                            actor.health++;
                                            if (actor.hitFlags[5]) {
                                                actor.health++;
                                            }
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health], 0);
                                        } else {
                                            vars[56] = 0;
                                            pushInput(actor, 11, 0);
                                            actor.beingLifted = true;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -25) {
                                        if (vars[0] == 0 && ((keyState(52) == 1 || keyState(-3) == 1) && player.direction == 1
                                                || (keyState(54) == 1 || keyState(-4) == 1) && player.direction == 2)) {
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health + 1], 0);
                                            actor.beingLifted = true;
                                            vars[0]++;
                                        } else {
                                            vars[0] = 0;
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health + 2], 0);
                                            actor.beingLifted = true;
                                            actor.beingLifted = true;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -26) {
                                        if (keyState(53) != 1 && keyState(-5) != 1) {
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health + 2], 0);
                                            actor.beingLifted = true;
                                        } else {
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health + 1], 0);
                                            actor.beingLifted = true;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -52) {
                                        if (keyState(57) != 1 && keyState(55) != 1 || vars[6] <= 0 && (vars[6] != 0 || player.defenseStats[0] - computeTimerBonus() < 0)) {
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health + 2], 0);
                                            actor.beingLifted = true;
                                        } else {
                                            if (keyState(55) == 1) {
                                                KeyState.flags[0] = 1;
                                                KeyState.flags[1] = 0;
                                                altMode = true;
                                                hasRightInput = false;
                                            } else if (keyState(57) == 1) {
                                                KeyState.flags[2] = 1;
                                                KeyState.flags[3] = 0;
                                                altMode = false;
                                                hasRightInput = true;
                                            }
                                            if (vars[6] == 0 && levelIndex != 0) {
                                                player.defenseStats[0] -= computeTimerBonus();
                                            }
                                            if (player.defenseStats[0] < 0) {
                                                player.defenseStats[0] = 0;
                                            }
                                            pushInput(actor, scripts[i][actor.commands[0]][actor.health + 1], 0);
                                            actor.beingLifted = true;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -4) {
                                        if (keyState(57) == 1 || keyState(55) == 1) {
                                            break;
                                        }
                                        if (player.animations[player.curAnimationIdx][0][0] > 0) {
                                            player.pathData[player.curAnimationIdx]--;
                                            player.animations[player.curAnimationIdx][0][0] = 1;
                                            setState((Combatant) player, (int) scripts[i][actor.commands[0]][actor.health + 1],
                                                    (int) scripts[i][actor.commands[0]][actor.health + 2]);
                                            actor.health += 3;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -31) {
                                        actor.health++;
                                        if ((player.speed & 0xC) != 8 && (player.speed & 0xC) != 4) {
                                            actor.health++;
                                        }
                                        pushInput(actor, scripts[i][actor.commands[0]][actor.health], 0);
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -32) {
                                        vars[21] = scripts[i][actor.commands[0]][actor.health + 1];
                                        actor.health += 2;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -35) {
                                        actor.direction = (byte) scripts[i][actor.commands[0]][actor.health + 1];
                                        actor.health += 2;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -36) {
                                        actor.health++;
                                        if (actor.speed != 0 || actor.targetId2 != -1) {
                                            break;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -19) {
                                        actor.beingLifted = true;
                                        actor.health++;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -38) {
                                        if (actor.hitFlags[9]) {
                                            break;
                                        }
                                        if (!actor.hitFlags[5]) {
                                            actor.health += 3;
                                        } else {
                                            actor.health++;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -39) {
                                        int hipX = 0;
                                        int hipY = 0;
                                        final int offsetX = Util.randomByte(scripts[i][actor.commands[0]][actor.health + 2]);
                                        final int offsetY = Util.randomByte(scripts[i][actor.commands[0]][actor.health + 3]);
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        int angleId;
                                        if (scripts[i][actor.commands[0]][actor.health + 1] >= 0) {
                                            angleId = scripts[i][actor.commands[0]][actor.health + 1];
                                        } else {
                                            angleId = scriptValue;
                                        }
                                        // Where around the target or the actor to move to.
                                        switch (angleId) {
                                            case 0:
                                                hipX = (player.direction != 1) ? (target.posX - offsetX) : (target.posX + offsetX);
                                                hipY = target.posY;
                                                break;
                                            case 1:
                                                hipX = (player.direction != 1) ? (target.posX + offsetX) : (target.posX - offsetX);
                                                hipY = target.posY;
                                                break;
                                            case 2:
                                                hipX = (player.direction != 1) ? (target.posX - offsetX) : (target.posX + offsetX);
                                                hipY = target.posY + offsetY;
                                                break;
                                            case 3:
                                                hipX = (player.direction != 1) ? (target.posX + offsetX) : (target.posX - offsetX);
                                                hipY = target.posY + offsetY;
                                                break;
                                            case 4:
                                                hipX = (player.direction != 1) ? (target.posX - offsetX) : (target.posX + offsetX);
                                                hipY = actor.posY;
                                                break;
                                            case 5:
                                                hipX = (player.direction != 1) ? (target.posX + offsetX) : (target.posX - offsetX);
                                                hipY = actor.posY;
                                                break;
                                            case 6:
                                                hipX = actor.posX;
                                                hipY = target.posY;
                                                break;
                                            case 7:
                                                hipX = (actor.posX >= target.posX) ? (actor.posX - offsetX) : (actor.posX + offsetX);
                                                hipY = actor.posY;
                                                break;
                                            case 8:
                                                hipX = actor.posX;
                                                hipY = actor.posY - offsetY;
                                                break;
                                            case 9:
                                                hipX = target.posX - offsetX;
                                                hipY = target.posY + offsetY;
                                                break;
                                            case 10:
                                                hipX = target.posX + offsetX;
                                                hipY = target.posY + offsetY;
                                                break;
                                            case 11:
                                                hipX = target.posX - offsetX;
                                                hipY = target.posY;
                                                break;
                                            case 12:
                                                hipX = target.posX + offsetX;
                                                hipY = target.posY;
                                                break;
                                            case 13:
                                                hipX = target.posX - offsetX * 3 / 2;
                                                hipY = target.posY;
                                                break;
                                            case 14:
                                                hipX = target.posX + offsetX * 3 / 2;
                                                hipY = target.posY;
                                                break;
                                            default:
                                                break;
                                        }
                                        actor.direction = (byte) ((actor.posX >= hipX) ? 2 : 1);
                                        Actor.fillQuad(actor.minBounds, actor.posX, actor.posY, hipX, hipY);
                                        actor.health += 4;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -55) {
                                        short deltaWidth = scripts[i][actor.commands[0]][actor.health + 1];
                                        short deltaHeight = scripts[i][actor.commands[0]][actor.health + 2];
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        int endX = (target.posX <= actor.posX) ? (actor.posX + deltaWidth) : (actor.posX - deltaWidth);
                                        int endY = (target.posY <= actor.posY) ? (actor.posY + deltaHeight) : (actor.posY - deltaHeight);
                                        Actor.fillQuad(actor.minBounds, actor.posX, actor.posY, endX, endY);
                                        actor.health += 3;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -40) {
                                        actor.dataBytes[0] = 0;
                                        actor.frameIndex = 0;
                                        if (vars[22] >= 0) {
                                            actor.stunTicks = levelParams[levelIndex][vars[22]][1][2] - vars[24] * levelParams[levelIndex][vars[22]][1][3];
                                        } else {
                                            actor.stunTicks = 3;
                                        }
                                        actor.health++;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -41) {
                                        actor.health++;
                                        if (actor.stunTicks > 0) {
                                            break;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -42) {
                                        // Remember the target's position.
                                        vars[30] = (short) target.posX;
                                        vars[31] = (short) target.posY;
                                        actor.health++;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -43) {
                                        if (scripts[i][actor.commands[0]][actor.health + 1] >= 0) {
                                            int spread = Util.randomByte(80);
                                            switch (scripts[i][actor.commands[0]][actor.health + 1]) {
                                                case 0:
                                                    actor.posX = vars[30] + Util.randomOffset(100);
                                                    actor.posY = targetAlive != 0 ? vars[31] + Util.random(60) : 60;
                                                    break;
                                                case 1:
                                                    actor.posX = vars[30] - spread;
                                                    actor.posY = targetAlive != 0 ? (int) vars[31] : 60;
                                                    break;
                                                case 2:
                                                    actor.posX = vars[30] + spread;
                                                    actor.posY = targetAlive != 0 ? (int) vars[31] : 60;
                                                    break;
                                                case 3:
                                                    actor.posX = vars[30];
                                                    actor.posY = targetAlive != 0 ? vars[31] + spread : 60;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            switch (scriptValue) {
                                                case 1:
                                                    actor.posX = vars[30] + Util.directionSign[vars[26]] * scripts[i][actor.commands[0]][actor.health + 2];
                                                    actor.posY = targetAlive != 0 ? (int) vars[31] : 60;
                                                    break;
                                                case 2:
                                                    actor.posX = vars[30] - Util.directionSign[vars[26]] * scripts[i][actor.commands[0]][actor.health + 2];
                                                    actor.posY = targetAlive != 0 ? (int) vars[31] : 60;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        actor.health += 2;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -44) {
                                        int destX = 0;
                                        int destY = actor.posY;
                                        short offsetX = scripts[i][actor.commands[0]][actor.health + 2];
                                        short offsetY = scripts[i][actor.commands[0]][actor.health + 3];
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        switch (scripts[i][actor.commands[0]][actor.health + 1]) {
                                            case 0:
                                                destX = actor.direction != 1 ? target.posX + offsetX : target.posX - offsetX;
                                                destY = targetAlive != 0 ? target.posY : 60;
                                                break;
                                            case 2:
                                                destX = actor.direction != 1 ? actor.posX - offsetX : actor.posX + offsetX;
                                                destY = targetAlive != 0 ? actor.posY + offsetY : 60;
                                                break;
                                            case 3:
                                                destX = actor.direction != 1 ? actor.posX + offsetX : actor.posX - offsetX;
                                                destY = targetAlive != 0 ? actor.posY + offsetY : 60;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (actor.tileRow >= 13 && actor.tileRow <= 19) {
                                            if (actor.posX > 400) {
                                                actor.posX = 400;
                                            } else if (actor.posX < 60) {
                                                actor.posX = 60;
                                            }
                                        }
                                        Actor.fillQuad(actor.minBounds, actor.posX > 80 ? actor.posX : 60, actor.posY, destX, destY);
                                        actor.health += 4;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -45) {
                                        vars[25] = actor.direction;
                                        actor.health++;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -57) {
                                        vars[26] = target.direction;
                                        actor.health++;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -46) {
                                        if (player.hitFlags[16]) {
                                            pushInput(actor, 17, 6);
                                        } else {
                                            actor.health++;
                                        }
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -47) {
                                        int destX = 0;
                                        int destY = 0;
                                        int distance;
                                        if (vars[22] >= 0) {
                                            distance = actor.afterImageId[0] * (levelParams[levelIndex][vars[22]][1][2] - vars[24] * levelParams[levelIndex][vars[22]][1][3]);
                                        } else {
                                            distance = 5;
                                        }
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        switch (scripts[i][actor.commands[0]][actor.health + 1]) {
                                            case 0:
                                                destX = actor.direction != 1 ? actor.posX - distance : actor.posX + distance;
                                                destY = actor.posY;
                                                break;
                                            case 1:
                                                destX = actor.direction != 1 ? actor.posX + distance : actor.posX - distance;
                                                destY = actor.posY;
                                                break;
                                            default:
                                                break;
                                        }
                                        Actor.fillQuad(actor.minBounds, actor.posX, actor.posY, destX, destY);
                                        actor.health += 2;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -49) {
                                        if (stepParams[i - 12][actor.commands[0]].length > vars[72]) {
                                            actor.params[9] = stepParams[i - 12][actor.commands[0]][vars[72]];
                                        } else if (stepParams[i - 12][actor.commands[0]].length == 1) {
                                            actor.params[9] = stepParams[i - 12][actor.commands[0]][0];
                                        } else {
                                            actor.params[9] = 50;
                                        }
                                        vars[72]++;
                                        actor.health++;
                                    } else if (scripts[i][actor.commands[0]][actor.health] == -50) {
                                        // Turn around.
                                        actor.direction = (byte) (actor.direction != 1 ? 1 : 2);
                                        if (actor.tileRow >= 13 && actor.tileRow <= 19) {
                                            if (actor.posX > 400) {
                                                actor.posX = 400;
                                            } else if (actor.posX < 60) {
                                                actor.posX = 60;
                                            }
                                        }
                                        actor.health++;
                                    }
                                } else {
                                    actor.health++;
                                }
                            }
                        }
                    } else {
                        actor.health++;
                    }
                    if (scripts[i][actor.commands[0]][actor.health] >= 0) {
                        setState((Combatant) actor, (int) scripts[i][actor.commands[0]][actor.health], (int) scripts[i][actor.commands[0]][actor.health + 1]);
                        actor.health += 2;
                        break;
                    }
                    if (scripts[i][actor.commands[0]][actor.health] == -2) {
                        actor.health = -1;
                        break;
                    }
                } while (scripts[i][actor.commands[0]][actor.health] < -2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        actor.beingLifted = false;
        return true;
    }
}
