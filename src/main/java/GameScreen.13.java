public final class GameScreen extends GameTips {

    public int activeIndex;
    public byte subState;
    public SceneState player;
    TreeNode[] monsters;

    private ActorState actor;
    private ActorState bufferTertiary;

    private int[] anchor;
    private int[] hitBox;
    private byte[] stepSizes = {10, 15, 20, 25};
    public byte[] subState2;

    private int[] drawPos;
    private int[] bounds;

    int hitDelay = 0;
    private int[] baseStats;

    private int[] capTable;
    private int[] levelThresholds;
    private int bonusLevel;
    private static boolean altMode;
    private static boolean hasRightInput;

    /**
     * 结算一次攻击命中：计算伤害、播放命中动画、扣减生命，击杀时发放经验。
     *
     * @param attacker    受到伤害结算的单位
     * @param defender    发起攻击的单位（按其种类判断等级惩罚）
     * @param x           攻击区域 x
     * @param y           攻击区域 y
     * @param width       攻击区域宽
     * @param height      攻击区域高
     * @param damage      基础伤害值
     * @param attackSlot  攻击槽位
     * @param elemDamage  技能伤害倍率（右移 7 位）
     * @param skillId     技能编号
     * @return 攻击区域与单位的矩形关系结果，3000 表示未结算
     */
    private short resolveAttack(Actor attacker, Actor defender, int x, int y, int width, int height, int damage, int attackSlot, int elemDamage, int skillId) {
        short returnedRate = 3000;
        boolean canHit = false;

        // 单位仍有生命且存活时才生效
        if (attacker.hp[0] == 0 || !attacker.alive) {
            return returnedRate;
        }

        // 计时达到阈值且仍有生命时可被命中
        if (attacker.stats[0] >= attacker.stats[1] && attacker.hp[0] > 0) {
            canHit = true;
        }

        // 计算攻击区域与单位的矩形关系
        if (canHit && attacker.enabled) {
            bounds = computeCameraTarget((ActorState) attacker);
            returnedRate = (short) MoveResolver
                    .rectRelation(x, y, width, height, bounds[0], bounds[1], bounds[2], bounds[3], 4);
        }

        // ===== 命中时结算 =====
        if (returnedRate == 1000 && attacker.enabled) {
            hitBox = intersectRect(x, y, width, height, bounds[0], bounds[1], bounds[2], bounds[3]);

            short[] hitStats = null;
            int kind;
            if ((kind = attacker.kind) == 0) {
                hitStats = ((SceneState) attacker).stats;
            } else if (kind > 0) {
                hitStats = ((TreeNode) attacker).stats;
            }
            int finalDamage = 0;

            attacker.statusFlags[12] = false;
            drawPos = anchorOf(hitBox);
            values[80] = wrapInRange(values[80], 1, 0, 1);

            // ===== 回合制战斗处理 =====
            if (values[5] == 0) {

                // --- 玩家角色受到攻击 ---
                if (attacker.kind == 0) {

                    // 按玩家属性缩放基础伤害
                    int base = damage * 100 / (attacker.attack[0] + attacker.attack[3]);

                    if (attackSlot == 0) {
                        attacker.stats[7] = 0;
                        base = base * 6 >> 3;   // 0.75× 倍率
                    } else if (attackSlot == 3) {
                        attacker.stats[7] = 2;
                    } else {
                        if (attackSlot == 2) {
                            attacker.stats[7] = 1;
                        } else {
                            attacker.stats[7] = 0;
                        }
                        // 技能攻击按倍率缩放
                        if (skillId >= 12 && skillId <= 21) {
                            base = base * elemDamage >> 7;
                        }
                    }

                    // 随机浮动
                    finalDamage = base * (100 + GameUtils.randomSigned(11)) >> 7;
                    if (finalDamage <= 0) {
                        finalDamage = 0;
                    }

                    // 玩家等级低于阈值时伤害加倍
                    if (defender.kind > 12 && values[22] >= 0 && player.levels[0] < levelThresholds[defender.kind - 13]) {
                        finalDamage <<= 1;
                    }

                    // 伤害封顶
                    if (finalDamage > 2000) {
                        finalDamage = 1999 + GameUtils.randomSigned(30);
                    }

                    // 按伤害占当前生命的比例播放命中动画
                    int hitVsEvade = finalDamage * 100 / attacker.hp[0];
                    if (hitVsEvade <= 0) {
                        drawEntry(bufferTertiary, values[80], 61, drawPos[0], drawPos[1], attacker.direction, 26, 1, 1, 0, 1);
                    } else if (hitVsEvade > 0) {
                        drawEntry(bufferTertiary, values[80], 61, drawPos[0], drawPos[1], attacker.direction, 26, 1, 1, 0, 1);
                    }

                    // --- 敌人受到攻击 ---
                } else if (attacker.kind > 0 && attacker.kind <= 21 && attacker.enabled) {

                    // 按基础属性比例缩放伤害
                    int base = baseStats[0] * 10 / baseStats[1];
                    int baseDamage = damage * base / 10;

                    // 暴击判定
                    int critRoll = GameUtils.randomNonNegative(100);
                    int critValue = baseDamage * 40 / attacker.attack[1];

                    int damageResult;
                    if (attackSlot == 2) {
                        // --- 槽 2 ---
                        attacker.stats[7] = 1;
                        if (critRoll < upgradeStats[player.classId][1]) {
                            // 暴击
                            damageResult = critValue * upgradeStats[player.classId][2] * attack[groupRules[player.classId][12]] * (100 + bonuses[1]) >> 20;
                            attacker.statusFlags[12] = true;
                            if (values[55] == 0) {
                                values[1] = 1;
                                values[55] = 12;
                            }
                        } else {
                            damageResult = critValue * attack[groupRules[player.classId][12]] * (100 + bonuses[1]) >> 13;
                        }
                        // 敌人种类系数
                        damageResult = damageResult * cachedRows[attacker.kind][2 + groupRules[player.classId][4]] >> 7;

                    } else if (attackSlot == 3) {
                        // --- 槽 3 ---
                        attacker.stats[7] = 2;
                        if (attacker.kind > 0 && attacker.kind <= 11) {
                            damageResult = critValue << 3;
                        } else {
                            damageResult = critValue << 1;
                        }
                    } else {
                        // --- 其他槽位 ---
                        attacker.stats[7] = 0;
                        if (critRoll < upgradeStats[player.classId][1]) {
                            // 暴击
                            damageResult = critValue * upgradeStats[player.classId][2] * (100 + bonuses[0]) >> 13;
                            attacker.statusFlags[12] = true;
                            if (values[55] == 0) {
                                values[1] = 1;
                                values[55] = 12;
                            }
                        } else {
                            damageResult = critValue * (100 + bonuses[0]) >> 7;
                        }
                        // 玩家等级系数 + 敌人种类系数
                        damageResult = damageResult * levelCaps[player.subState[0]] * cachedRows[attacker.kind][1] >> 13;
                        values[3] = 1;
                        values[29] = 1;
                        limit = 20;
                        setMoveState(1, 1);
                    }

                    // 随机浮动
                    finalDamage = damageResult * (100 + GameUtils.randomSigned(11)) / 100;

                    // 伤害保底 1 点
                    if (finalDamage <= 0) {
                        finalDamage = 1;
                    } else if (finalDamage > 1999L) {
                        finalDamage = 1999 + GameUtils.randomSigned(30);
                    }

                    // 玩家等级低于阈值时伤害减半
                    if (values[22] >= 0 && attacker.kind > 12 && player.levels[0] < levelThresholds[attacker.kind - 13]) {
                        finalDamage >>= 1;
                    }

                    // 按敌人种类封顶伤害
                    if (base > 10 && finalDamage > 130) {
                        if (attacker.kind == 13) {
                            finalDamage = finalDamage > 200 ? 200 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (attacker.kind == 14) {
                            finalDamage = finalDamage > 190 ? 190 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (attacker.kind == 15) {
                            finalDamage = finalDamage > 180 ? 180 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (attacker.kind == 16) {
                            finalDamage = finalDamage > 170 ? 170 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (attacker.kind == 17) {
                            finalDamage = finalDamage > 160 ? 160 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (attacker.kind == 18) {
                            finalDamage = finalDamage > 150 ? 150 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (attacker.kind == 19) {
                            finalDamage = finalDamage > 140 ? 140 + GameUtils.randomSigned(30) : finalDamage;
                        }
                    }

                    // 种类 13 及以上的敌人在基础比例为 10 时伤害减半并封顶
                    if (attacker.kind >= 13 && base == 10) {
                        finalDamage >>= 1;
                        if (finalDamage > 900) {
                            finalDamage = 900 + GameUtils.randomSigned(30);
                        }
                    }

                    // 命中动画：暴击与普通命中使用不同动画
                    if (attacker.statusFlags[12]) {
                        drawEntry(bufferTertiary, values[80], 61, drawPos[0], drawPos[1], player.posX <= attacker.posX ? 1 : 2, 26, 1, 1, 0, 1);
                    } else {
                        drawEntry(bufferTertiary, values[80], 66, drawPos[0], drawPos[1], player.posX <= attacker.posX ? 1 : 2, 26, 1, 1, 0, 1);
                    }
                }
                // ===== 动作模式处理 =====
            } else if (values[5] == 1) {
                // 直接使用传入的伤害值
                if (values[22] >= 0) {
                    drawEntry(bufferTertiary, values[80], 63, drawPos[0], 60, attacker.direction, 26, 1, 1, 0, 1);
                    finalDamage = damage;
                } else {
                    finalDamage = 0;
                }
            }

            // 敌人以槽 1 受击时，玩家恢复生命与法力
            if (attacker.kind > 0 && attacker.kind <= 21 && attackSlot == 1) {
                player.hp[0] += bonuses[3] >> 3;
                if (player.hp[0] > player.hp[1] + player.hp[3]) {
                    player.hp[0] = player.hp[1] + player.hp[3];
                }
                player.mp[0] += bonuses[3] >> 3;
                if (player.mp[0] > player.mp[1] + player.mp[3]) {
                    player.mp[0] = player.mp[1] + player.mp[3];
                }
            }

            // 特定状态下伤害强制为 0
            if ((hintCounts[0] > 0 && values[44] > 0) || noDamage) {
                finalDamage = 0;
            }

            // 零伤害时显示落空动画
            if (finalDamage == 0) {
                drawEntry(bufferTertiary, values[80], 84, drawPos[0], 60, attacker.direction, 26, 1, 1, 0, 1);
            }

            // 记录本次伤害值到状态数组
            attacker.stats[4] = (short) finalDamage;

            // --- 扣减 HP ---
            if (attacker.hp[0] > 0) {
                if (hitDelay == 0 && attacker.kind == 0 || attacker.kind > 0) {
                    attacker.hp[0] -= attacker.stats[4];
                }
                // 首个世界中 stage 为 0 的单位至少保留 1 点生命
                if (attacker.stage == 0 && worldIndex == 0 && attacker.hp[0] <= 0) {
                    attacker.hp[0] = 1;
                }
                if (attacker.hp[0] <= 0) {
                    attacker.hp[0] = 0;
                    attacker.statusFlags[1] = true;
                    // 种类 13~19 的单位死亡时触发额外处理
                    if (attacker.kind >= 13 && attacker.kind <= 19) {
                        applyHitResult(player, attacker, attacker.kind);
                    }
                }
            }

            // --- 绘制伤害数字和命中动画 ---
            hitStats[0] = 0;
            byte[] damageDisplayCandidates = {66, 87, 88};
            if (attacker.kind > 0 && attacker.kind <= 21 && attacker.statusFlags[12]) {
                int elementVal = Math.abs(GameUtils.randomSigned(3));
                // 暴击时：显示伤害数字 + 暴击动画
                drawNumber(1, finalDamage, drawPos[0], drawPos[1], attacker.kind);
                if (elementVal == 2) {
                    drawEntry(bufferTertiary, values[80], 88, 120 + anchor[0], 160 + anchor[1], player.posX <= attacker.posX ? 1 : 2, 26, 1, 1, 0, 1);
                } else {
                    drawEntry(bufferTertiary, values[80], damageDisplayCandidates[elementVal], drawPos[0], drawPos[1], player.posX <= attacker.posX ? 1 : 2, 26, 1, 1, 0, 1);
                }
            } else {
                // 普通命中：命中动画 + 伤害数字
                drawEntry(bufferTertiary, values[80], 71, drawPos[0], drawPos[1], player.posX <= attacker.posX ? 1 : 2, 26, 1, 1, 0, 1);
                drawNumber(0, finalDamage, drawPos[0], drawPos[1], attacker.kind);
            }

            // --- 击杀敌人时获得经验值 ---
            if (kind == 0) {
                hitStats[1] = 15;
            } else if (attacker.hp[0] == 0) {
                // 根据敌人基础经验与经验加成计算经验值
                int col = attacker.progress[1];
                int expGain = col * (100 + bonuses[4]) >> 7;

                // 加成等级生效时经验翻倍
                if (bonusLevel > 0 && expGain < 4000) {
                    expGain <<= 1;
                }

                // 经验上限
                expGain = expGain > capTable[attacker.stage] ? capTable[attacker.stage] : expGain;
                expGain <<= 1;

                // stage 13~20 的敌人按玩家等级计算经验
                if (attacker.stage > 12 && attacker.stage <= 20 && values[22] >= 0) {
                    expGain = experienceForLevel(player.levels[0]);
                } else if (attacker.stage > 12 && attacker.stage <= 20 && (expGain = experienceForLevel(player.levels[0]) >> 2) < 800) {
                    expGain = 800 + GameUtils.randomNonNegative(30);
                }

                // 世界 2 中经验翻倍并封顶
                if (worldIndex == 2 && (expGain <<= 1) > 400) {
                    expGain = 380 + GameUtils.randomNonNegative(30);
                }

                // 累加玩家的额外经验
                if (player.progress[2] > 0) {
                    expGain += player.progress[2];
                }

                addExperience(player, expGain);

                // 击杀后累加计数器
                if (rewardCounts[0] < rewardCounts[1] && worldIndex > 1) {
                    rewardCounts[0]++;
                }
            }

            // 敌方单位设置标志位 10
            if (attacker.kind > 0 && attacker.kind <= 21) {
                attacker.statusFlags[10] = true;
            }
        }
        return returnedRate;
    }

    private static short wrapInRange(short value, int delta, int min, int max) {
        short wrapped;
        if (value >= min && value <= max) {
            wrapped = (short) (value + delta);
            if (wrapped > max) {
                wrapped = (short) min;
            }
        } else {
            wrapped = (short) min;
        }
        return wrapped;
    }

    private void drawNumber(int mode, int number, int x, int y, int kind) {
        values[81] = wrapInRange(values[81], 6, 0x2, 0x15);
        drawEntry(bufferTertiary, values[81], 84, x, y, 1, 26, 1, 1, 0, 1);
        for (int i = 1; i < 6; i++) {
            drawEntry(bufferTertiary, values[81] + i, 71, x, y, 1, 26, 1, 0, 0, 1);
        }
        int digits = GameUtils.digitCount(number);
        if (mode == 0 && number > 0) {
            int startX = x - digits;
            if (kind == 0) {
                drawEntry(bufferTertiary, values[81], 82, startX - 0xA, y, 1, 26, 1, 1, 0, 1);
                for (int i = 0; i < digits; i++) {
                    int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
                    drawEntry(bufferTertiary, values[81] + i + 1, digit + 72, startX + i * 0xA, y, 1, 26, 1, 1, 0, 1);
                }
            } else {
                drawEntry(bufferTertiary, values[81], 83, startX - 0xA, y, 1, 26, 1, 1, 0, 1);
                for (int i = 0; i < digits; i++) {
                    int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
                    drawEntry(bufferTertiary, values[81] + i + 1, digit + 0xA, startX + i * 0xA, y, 1, 26, 1, 1, 0, 1);
                }
            }
        }
        if (mode == 1 && number > 0) {
            int startX = x - (digits * 3);
            for (int i = 0; i < digits; i++) {
                int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
                drawEntry(bufferTertiary, values[81] + i, digit, startX + (i << 4), y, 1, 26, 1, 1, 0, 1);
            }
        }
    }

    private void drawBadge(Actor target, int kind, int number, int x, int y) {
        target.stats[6] = wrapInRange(target.stats[6], 5, 4, 18);
        int baseTag = 0x15;
        if (kind == 0) {
            baseTag = 0x14;
        } else if (kind == 1) {
            baseTag = 0x1F;
        }
        for (int i = 0; i < 5; i++) {
            drawEntry(target, target.stats[6] + i, baseTag, x, y, 1, 26, 1, 0, 0, 1);
        }
        if (number < 0) {
            drawEntry(target, target.stats[6] + 4, 45, x, y, 1, 26, 1, 1, 0, 1);
            return;
        }
        int digits = GameUtils.digitCount(number);
        int startX = x - (digits << 3 >> 1);
        drawEntry(target, target.stats[6] + 4, baseTag, startX, y, 1, 26, 1, 1, 0, 1);
        for (int i = 0; i < digits; i++) {
            int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
            drawEntry(target, target.stats[6] + i, baseTag + 1 + digit, startX + 20 + (i << 3), y, 1, 26, 1, 1, 0, 1);
        }
    }

    private void drawIcon(Actor target, int icon, int x, int y) {
        byte[] iconValues = {-1, -1, -1, -1, 48, 49, 46, 47, 73, -1, -1, -1, 77, 78, 80, 81, 98, 82, 44};
        byte[] levels = {-1, -1, -1, -1, 26, 26, 26, 26, 28, -1, -1, -1, 28, 28, 28, 28, 28, 28, 26};
        if (iconValues[icon] > 0) {
            target.stats[6] = wrapInRange(target.stats[6], 5, 4, 18);
            for (int i = 0; i < 5; i++) {
                drawEntry(target, target.stats[6] + i, iconValues[icon], x, y, 1, levels[icon], 1, 0, 0, 1);
            }
            drawEntry(target, target.stats[6], iconValues[icon], x, y, 1, levels[icon], 1, 1, 0, 1);
        }
    }

    private void addExperience(SceneState state, int amount) {
        boolean reachedMax = false;
        int needed = experienceForLevel(state.levels[0]);
        state.progress[1] = needed;
        if (state.levels[0] < state.levels[1] && amount > 0) {
            if (amount > 99999) {
                amount = 99999;
            }
            bounds = computeCameraTarget((ActorState) state);
            drawBadge(state, 1, amount, bounds[0] + (bounds[2] >> 1) + GameUtils.randomSigned(4) * 12, bounds[1] + 10 + GameUtils.randomSigned(4) * 6);
            state.progress[0] += amount;
            if (state.progress[0] >= needed) {
                state.levels[2] = state.levels[0];
                state.hp[2] = state.hp[1];
                state.mp[2] = state.mp[1];
                state.attack[2] = state.attack[0];
                state.defense[2] = state.defense[0];
            }
            while (state.progress[0] >= needed) {
                state.progress[0] -= needed;
                if (state.levels[0] < state.levels[1]) {
                    state.levels[0]++;
                    state.progress[1] = experienceForLevel(state.levels[0]);
                    reachedMax = true;
                    needed = experienceForLevel(state.levels[0]);
                    state.hp[1] += 20;
                    state.mp[1] += 10;
                    state.attack[0] += 3 + (state.levels[0] / 12);
                    state.defense[0] += 2 + (state.levels[0] / 6);
                    if (subState2[0] == 0) {
                        triggerEvent(56);
                    }
                }
            }
        }
        if (reachedMax) {
            drawEntry(player, 0, 64, 0, 0, player.direction, 26, 1, 1, 1, 1);
            state.hp[0] = state.hp[1] + player.hp[3];
            state.mp[0] = state.mp[1] + player.mp[3];
            // 每行：所需等级，随后是该等级解锁的技能
            byte[][] levelSkills = {{0xA, 8, 0x14}, {0xF, 13}, {0x14, 0, 6, 7}, {0x19, 16, 0x16}, {0x1E, 4, 5, 3}, {0x23, 1, 14}};
            for (int i = 0; i < levelSkills.length; i++) {
                if (player.levels[0] >= levelSkills[i][0]) {
                    for (int j = 1; j < levelSkills[i].length; j++) {
                        if (GameUtils.indexOfInt(levelSkills[i][j], learnedSkills) < 0) {
                            learnedSkills = wrapInsert(learnedSkills, levelSkills[i][j], 1, 0);
                            flags[23] = 1;
                        }
                    }
                }
            }
        }
    }

    private static int experienceForLevel(int level) {
        return level + 250 + level * level * 12 >> 2;
    }

    private int computeTimerBonus() {
        int[] times = {60};
        int bonus;
        if (GameView.equippedSlots[0] >= 0 && altMode) {
            bonus = times[0] * stepSizes[bitIndex(GameView.equippedSlots[0] / 4)] / 10;
        } else if (GameView.equippedSlots[1] >= 0 && hasRightInput) {
            bonus = times[0] * stepSizes[bitIndex(GameView.equippedSlots[1] / 4)] / 10;
        } else {
            bonus = 0;
        }
        return bonus;
    }

    private void loadHudLayout() {
        if (spriteData == null) {
            spriteData = GameUtils.readBytes4D("/res/c/a.dat");
        }
        int[] keys = {57, 58, 60, 59};
        if (flags[35] == 0) {
            spriteData[7][3] = new byte[][]{{3, 9, 0}};
        } else {
            spriteData[7][3] = new byte[][]{{3, 9, 2}};
        }
        for (int i = 0; i < 3; i++) {
            if (i < spriteData[worldIndex][stageIndex].length) {
                drawEntry(actor, i, keys[spriteData[worldIndex][stageIndex][i][2]], spriteData[worldIndex][stageIndex][i][0] * 20, spriteData[worldIndex][stageIndex][i][1] * 20, 1, 26, 1, 1, 0, 0);
                continue;
            }
            drawEntry(actor, i, 0, 0, 0, 1, 26, 1, 0, 0, 0);
        }
        if (mapTiles[7][0][1][0] == 1 && mapTiles[7][1][1][0] == 0) {
            drawEntry(actor, 1, 59, 190, 19, 1, 26, 1, 0, 0, 0);
        }
        spriteData = null;
    }

    private void spawnRoom(int count, int col, int row, int level) {
        if (monsters.length > 0 && levelFlags[worldIndex][stageIndex] == 0 && count < monsters.length) {
            if (levelTiles[level] != null && levelTiles[level].length != 0) {
                if (level >= 13 && values[22] < 0) {
                    levelTiles[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + (level + 7) + ".dat");
                } else if (level >= 13 && values[22] >= 0) {
                    levelTiles[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + level + ".dat");
                }
            } else if (level >= 13 && (level < 13 || values[22] < 0)) {
                if (level >= 13 && values[22] < 0) {
                    levelTiles[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + (level + 7) + ".dat");
                }
            } else {
                levelTiles[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + level + ".dat");
            }
            loadTileData(level);
            loadImages(level);
            monsters[count] = (TreeNode) createUnit(level, (byte) ((player.posX < col * tileWidth) ? 2 : 1), col * tileWidth, row * tileHeight);
            monsters[count].level = col;
            monsters[count].index = row;
            if (level >= 13 && levelFlags[worldIndex][stageIndex] == 0) {
                monsters[count].hp[0] = monsters[count].hp[1];
                values[4] = 1;
                values[53] = 0;
            }
        }
    }
}
