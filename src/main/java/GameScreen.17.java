import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {

    private static ObjectList flagList = new ObjectList();
    private static boolean blink = false;
    private GameView renderer;
    protected Image spriteImages[][];
    private ActorState cursorSprite;
    public int modeIndex = 0;

    public SceneState player;
    private ActorState onscreenDisplay;
    private int hitRect[];
    private int hitCenter[];

    private Image loadingBar;
    private int divineRewardCount;
    private int moneyRewardCount;
    private int bonusCount;
    private int reviveCount;

    public int activeIndex;
    public byte[] actionState;
    TreeNode[] monsters;
    private int hitCount;
    private int fleeCount;
    private int rowD;
    private int levelUnlockCount;

    public static int activeIndex2 = 0;

    private static int screenWidth2 = 240;
    private static boolean alternateMode = false;

    private static boolean dialogDone = false;
    private static int dialogStep = 0;
    private static int coinCount = 0;
    private static boolean flashOn;
    private static int flashTimer;
    private String questTexts[][];

    private void resolveAttack(int dmgType, Actor player, Actor monster) {
        short[][][] bounds;
        int directionType = 0;
        int playerFrame = player.tileRow;
        int monsterFrame = monster.tileRow;

        if (dmgType == 0) {
            bounds = attackBoxes;
            directionType = 0;
        } else if (dmgType == 1) {
            bounds = hitBoxes;
            directionType = 1;
        } else if (dmgType == 2) {
            bounds = hitBoxes;
            directionType = 2;
        } else if (dmgType == 3 || dmgType == 4) {
            bounds = hitBoxes;
        } else if (dmgType == 5) {
            bounds = hitBoxes;
            directionType = 3;
        } else {
            bounds = hitBoxes;
        }
        switch (dmgType) {
            case 0:
            case 1:
            case 5: {
                // attacker's own body box against the target
                int w1 = bounds[playerFrame][player.frameIndices[0]][2] - bounds[playerFrame][player.frameIndices[0]][0];
                int h1 = bounds[playerFrame][player.frameIndices[0]][3] - bounds[playerFrame][player.frameIndices[0]][1];
                int x1 = bounds[playerFrame][player.frameIndices[0]][0];
                if (player.direction != 1) {
                    x1 = -bounds[playerFrame][player.frameIndices[0]][2];
                }
                x1 += player.posX;
                int y1 = player.posY - bounds[playerFrame][player.frameIndices[0]][1];
                if (checkCollision(player, monster, playerFrame, monsterFrame, x1, y1, w1, h1, directionType) == 1000
                        && playerFrame == 0 && this.player.comboLevel < 4) {
                    counters[this.player.stageIndex]++;
                    return;
                }
                break;
            }
            case 2:
                // attacker's projectiles against the target
                for (int i3 = 0; i3 < player.animations.length; i3++) {
                    if (player.animations[i3] != null) {
                        for (int i2 = 0; i2 < player.animations[i3].length; i2++) {
                            short array[];
                            if ((array = player.animations[i3][i2])[0] == 1) {
                                if (player.tileRow > 0 && player.tileRow <= 21 && monsterFrame == 0 && array[15] == 1) {
                                    for (int i1 = 0; i1 < monsters.length; i1++) {
                                        if (monsters[i1] != null) {
                                            resolveAttack(2, player, monsters[i1]);
                                        }
                                    }
                                }

                                short frame = slopeTiles[array[11]][array[7]][array[6]][1];
                                int x1 = array[3];
                                if (array[5] != 1) {
                                    x1 += -hitBoxes[array[11]][frame][2];
                                } else {
                                    x1 += hitBoxes[array[11]][frame][0];
                                }
                                int y1 = array[4] - hitBoxes[array[11]][frame][1];
                                int w1 = hitBoxes[array[11]][frame][2] - hitBoxes[array[11]][frame][0];
                                int h1 = hitBoxes[array[11]][frame][3] - hitBoxes[array[11]][frame][1];
                                if (checkCollision(player, monster, playerFrame, monsterFrame, x1, y1, w1, h1, directionType) == 1000
                                        && player.tileRow == 0
                                        && skillTable[i3][12] / 3 == 0 && array[7] == 34 && array[12] >= 0) {
                                    array[6] = 0;
                                    array[7] = array[13];
                                    slopeTiles[array[11]][array[7]][slopeTiles[array[11]][array[7]].length - 1][0] = array[14];
                                    array[13] = Actor.templates[player.tileCol][array[12]][9];
                                    array[14] = Actor.templates[player.tileCol][array[12]][10];
                                    array[12] = Actor.templates[player.tileCol][array[12]][8];
                                }
                            }
                        }
                    }
                }

                return;
            case 3:
                // attacker's body box against the target's projectiles
                for (int i1 = 0; i1 < monster.animations.length; i1++) {
                    if (monster.animations[i1] != null) {
                        for (int i2 = 0; i2 < monster.animations[i1].length; i2++) {
                            short array[];
                            if ((array = monster.animations[i1][i2])[0] == 1
                                    && (monster.tileCol == 12 && i1 == 0 || monster.tileCol == 14 || monster.tileCol == 15)) {
                                int w1 = bounds[playerFrame][player.frameIndices[0]][2] - bounds[playerFrame][player.frameIndices[0]][0];
                                int h1 = bounds[playerFrame][player.frameIndices[0]][3] - bounds[playerFrame][player.frameIndices[0]][1];
                                int x1 = bounds[playerFrame][player.frameIndices[0]][0];
                                if (player.direction != 1) {
                                    x1 = -bounds[playerFrame][player.frameIndices[0]][2];
                                }
                                x1 += player.posX;
                                int y1 = player.posY - bounds[playerFrame][player.frameIndices[0]][1];

                                short frame = slopeTiles[array[11]][array[7]][array[6]][1];
                                int x2 = array[3];
                                if (array[5] != 1) {
                                    x2 += -hitBoxes[array[11]][frame][2];
                                } else {
                                    x2 += hitBoxes[array[11]][frame][0];
                                }
                                int y2 = array[4] - hitBoxes[array[11]][frame][1];
                                int w2 = hitBoxes[array[11]][frame][2] - hitBoxes[array[11]][frame][0];
                                int h2 = hitBoxes[array[11]][frame][3] - hitBoxes[array[11]][frame][1];
                                if (Geometry.intersect(x1, y1, w1, h1,
                                        x2, y2, w2, h2, 4) < 3000) {
                                    array[0] = 0;
                                    monster.counts[i1]--;
                                    hitRect = intersectRect(x1, y1, w1, h1,
                                            x2, y2, w2, h2);
                                    hitCenter = rectCenter(hitRect);
                                    gameVars[81] = cycleValue(gameVars[81], 1, 0, 1);
                                    drawEntry(monster, gameVars[81], 62, hitCenter[0], hitCenter[1], this.player.direction, 26, 1, 1, 0, 1);
                                }
                            }
                        }
                    }
                }

                return;
            case 4:
                // attacker's active projectiles against the target's projectiles
                for (int i1 = 0; i1 < monster.animations.length; i1++) {
                    if (monster.animations[i1] == null) {
                        continue;
                    }
                    for (int i2 = 0; i2 < monster.animations[i1].length; i2++) {
                        short array[];
                        if ((array = monster.animations[i1][i2])[0] != 1
                                || !(monster.tileCol == 12 && i1 == 0 || monster.tileCol == 15)) {
                            continue;
                        }
                        short frame = slopeTiles[array[11]][array[7]][array[6]][1];
                        for (int i3 = 0; i3 < player.animations[player.lastDir].length; i3++) {
                            short array1[];
                            if ((array1 = player.animations[player.lastDir][i3])[0] == 1) {
                                short frame1 = slopeTiles[array1[11]][array1[7]][array1[6]][1];
                                int w1 = hitBoxes[array1[11]][frame1][2] - hitBoxes[array1[11]][frame1][0];
                                int h1 = hitBoxes[array1[11]][frame1][3] - hitBoxes[array1[11]][frame1][1];
                                int x1 = array1[3];
                                if (array1[5] != 1) {
                                    x1 += -hitBoxes[array1[11]][frame1][2];
                                } else {
                                    x1 += hitBoxes[array1[11]][frame1][0];
                                }
                                int y1 = array1[4] - hitBoxes[array1[11]][frame1][1];
                                int x2 = array[3];
                                if (array[5] != 1) {
                                    x2 += -hitBoxes[array[11]][frame][2];
                                } else {
                                    x2 += hitBoxes[array[11]][frame][0];
                                }
                                int y2 = array[4] - hitBoxes[array[11]][frame][1];
                                int w2 = hitBoxes[array[11]][frame][2] - hitBoxes[array[11]][frame][0];
                                int h2 = hitBoxes[array[11]][frame][3] - hitBoxes[array[11]][frame][1];
                                if (Geometry.intersect(x1, y1, w1, h1,
                                        x2, y2, w2, h2, 4) < 3000) {
                                    array[0] = 0;
                                    monster.counts[i1]--;
                                    hitRect = intersectRect(x1, y1, w1, h1,
                                            x2, y2, w2, h2);
                                    hitCenter = rectCenter(hitRect);
                                    gameVars[81] = cycleValue(gameVars[81], 1, 0, 1);
                                    drawEntry(monster, gameVars[81], 62, hitCenter[0], hitCenter[1], this.player.direction, 26, 1, 1, 0, 1);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                return;
        }
    }

    private short checkCollision(Actor player, Actor monster, int playerFrame, int monsterFrame, int x1, int y1, int w1, int h1, int directionType) {
        short result = 3000;
        int power = player.maxStats[1];
        if (playerFrame >= 0 && playerFrame <= 21 && player.hitFlags[11]) {
            monster.hitFlags[13] = true;
            gameVars[5] = 0;
            if (player.tileRow == 0 || player.tileRow == 24) {
                power = player.maxStats[1] + player.maxStats[3];
            }

            if ((result = applyDamage(monster, player, x1, y1, w1, h1, power, directionType, player.cooldowns[9], playerFrame)) == 1000
                    && (monsterFrame == 0 || monsterFrame > 0 && monsterFrame <= 12)) {
                applyHitResult(player, monster, monsterFrame);
            }
        }
        return result;
    }

    private void applyHitResult(Actor player, Actor monster, int hitType) {
        if (hitType == 0) {
            if (monster.cooldowns[4] > 0 && monster.limits[0] > 0) {
                int ratio = this.player.cooldowns[4] * 100 / this.player.limits[0];
                if ((this.player.animations[this.player.lastDir][0][0] != 1 || skillTable[this.player.lastDir][4] != 1)
                        && ratio > 0) {
                    if (this.player.hitFlags[13]) {
                        this.player.direction = (byte) (player.posX <= this.player.posX ? 2 : 1);
                    }
                    if (this.player.animations[this.player.lastDir][0][0] == 1 && skillTable[this.player.lastDir][4] == 2) {
                        this.player.counts[this.player.lastDir]--;
                        this.player.animations[this.player.lastDir][0][0] = 0;
                        setValue(55, 0);
                        setValue(57, 0);
                    }
                    if (ratio > 0 && ratio < 15) {
                        if (this.player.hitFlags[5]) {
                            this.player.falling = true;
                            setAnimation(this.player, 5, 0);
                            return;
                        }
                        this.player.falling = true;
                        setAnimation(this.player, 6, 0);
                        return;
                    }
                    if (ratio >= 15) {
                        this.player.falling = true;
                        setAnimation(this.player, 4, 0);
                        this.player.speed &= 3;
                        this.player.jumpPower &= 3;
                        if (this.player.direction != 1) {
                            this.player.speed |= 8;
                        } else {
                            this.player.speed |= 4;
                        }
                        this.player.hitFlags[9] = true;
                        this.player.hitFlags[4] = true;
                        this.player.hitFlags[5] = false;
                        this.player.changeAction(scene, gameVars[90], 3, 0);
                    }
                }
                return;
            }
        } else if (hitType > 0 && hitType <= 12) {
            if (monster.hitFlags[1]) {
                switch (hitType) {
                    case 1:
                    case 3:
                    case 4:
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                        Utils.setDelay(monster.frameDelays, 4);
                        break;

                    case 2:
                    case 5:
                    case 6:
                        if (monster.commands[0] == 11 || monster.commands[0] == 12) {
                            Utils.setDelay(monster.frameDelays, 11);
                        } else {
                            Utils.setDelay(monster.frameDelays, 4);
                        }
                        break;

                    case 7:
                    case 9:
                        Utils.setDelay(monster.frameDelays, 11);
                        break;
                }
                return;
            }

            switch (hitType) {
                case 1:
                    Utils.setDelay(monster.frameDelays, 3);
                    break;

                case 2:
                case 5:
                case 6:
                    if (monster.commands[0] != 12) {
                        if (monster.commands[0] == 11 && monster.cooldowns[7] == 0) {
                            Utils.setDelay(monster.frameDelays, 7);
                        } else {
                            int command = player.commands[0];
                            if (command == 20 || command == 21 || command == 24 || command == 25) {
                                Utils.setDelay(monster.frameDelays, 6);
                            } else {
                                Utils.setDelay(monster.frameDelays, 3);
                            }
                        }
                    }
                    break;

                case 3:
                    if (monster.commands[0] != 12) {
                        if (monster.commands[0] == 11 && monster.cooldowns[7] == 0) {
                            Utils.setDelay(monster.frameDelays, 9);
                        } else {
                            int command = player.commands[0];
                            if (command == 20 || command == 21 || command == 24 || command == 25) {
                                Utils.setDelay(monster.frameDelays, 6);
                            } else {
                                Utils.setDelay(monster.frameDelays, 3);
                            }
                        }
                    }
                    break;

                case 4: {
                    int command = player.commands[0];
                    if (command == 20 || command == 21 || command == 24 || command == 25) {
                        Utils.setDelay(monster.frameDelays, 6);
                    } else {
                        Utils.setDelay(monster.frameDelays, 3);
                    }
                    break;
                }

                case 7: {
                    int command = player.commands[0];
                    if (monster.commands[0] == 14
                            && (command == 20 || command == 21
                            || command == 24 || command == 25)) {
                        Utils.setDelay(monster.frameDelays, 6);
                    } else if (monster.commands[0] != 12 && monster.commands[0] != 14
                            && monster.commands[0] != 15) {
                        if (monster.cooldowns[7] == 1) {
                            Utils.setDelay(monster.frameDelays, 3);
                        } else {
                            Utils.setDelay(monster.frameDelays, 7);
                        }
                    }
                    break;
                }

                case 9:
                    if (monster.cooldowns[7] == 1) {
                        Utils.setDelay(monster.frameDelays, 6);
                    } else if (monster.commands[0] != 14) {
                        Utils.setDelay(monster.frameDelays, 3);
                    }
                    break;
            }
            return;
        }
        if (hitType < 13 || hitType > 21) {
            return;
        }
        if (monster.limits[0] == 0) {
            gameVars[62] = 22;
            Utils.setDelay(monster.frameDelays, 4);
            monster.flipped = false;
        }
    }

    private void mergeArrays() {
        mergedFlags = new byte[baseFlags.length + extraFlags.length];
        for (int i = 0; i < mergedFlags.length; i++) {
            if (i < baseFlags.length) {
                mergedFlags[i] = baseFlags[i];
            } else {
                mergedFlags[i] = extraFlags[i - baseFlags.length];
            }
        }
    }

    private int getWeaponType() {
        return weaponSlots[8][0] != 1
                ? weaponSlots[4][0] != 1
                ? (weaponSlots[2][0] != 1 ? weaponSlots[1][0] != 1 ? 6 : 12 : 21) : 25 : 34;
    }

    private static void resetUnit(TreeNode Actor, int vx) {
        Actor.speed = 0;
        Actor.targetIndex = -1;
        Actor.blocked = true;
        Actor.falling = true;
        setAnimation(Actor, vx, 0);
        Actor.stunTicks = 0;
        Utils.setDelay(Actor.frameDelays, 2);
    }

    private void initSprites() {
        updateAnchor();
        for (int i = 0; i <= 8; i++) {
            drawEntry(cursorSprite, i, i, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        }
        drawEntry(cursorSprite, 10, 5, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 11, 52, gameVars[13], gameVars[14], 1, 24, 1, 1, 2, 0);
        drawEntry(cursorSprite, 12, 10, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 13, 11, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 14, 12, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 15, 20, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 16, 19, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 17, 17, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
        drawEntry(cursorSprite, 20, 2, gameVars[13], gameVars[14], 1, 27, 1, 1, 2, 0);
    }

    private void onIdle() {
    }

    private void saveStats() {
        int[] arr = new int[8];
        int byteLength = arr.length << 2;
        byte[] data = new byte[byteLength];
        byte[] tmpRead = new byte[4];
        RecordStoreWrapper store = new RecordStoreWrapper(statsStoreName);
        if (store.getCount() == 0) {
            store.addRecord(data, data.length);
        } else {
            data = store.getRecord();
            if (data.length != byteLength) {
                data = new byte[byteLength];
                store.setRecord(data, data.length);
            }
        }
        int idx = 0;
        for (int i1 = 0; i1 < arr.length; i1++) {
            for (int j1 = 0; j1 < tmpRead.length; j1++) {
                tmpRead[j1] = data[idx++];
            }
            arr[i1] = (int) Utils.bytesToLong(tmpRead);
        }
        arr[0] = hitCount;
        arr[1] = fleeCount;
        arr[2] = divineRewardCount;
        arr[3] = moneyRewardCount;
        arr[4] = bonusCount;
        arr[5] = rowD;
        arr[6] = levelUnlockCount;
        arr[7] = reviveCount;
        idx = 0;
        for (int i1 = 0; i1 < arr.length; i1++) {
            byte[] tmp = Utils.toBytes((long) arr[i1]);
            for (int j1 = 0; j1 < tmp.length; j1++) {
                data[idx++] = tmp[j1];
            }
        }
        if (store.getCount() == 0) {
            store.addRecord(data, data.length);
        } else {
            store.setRecord(data, data.length);
        }
        store.close();
    }

    private void loadStats() {
        int[] arr = new int[levelRecords.length + 1];
        int byteLength = arr.length << 2;
        byte[] data = new byte[byteLength];
        byte[] tmpRead = new byte[4];
        RecordStoreWrapper store = new RecordStoreWrapper(recordsStoreName);
        if (store.getCount() == 0) {
            arr[levelRecords.length] = lastLevel;
            int idx = 0;
            for (int i1 = 0; i1 < arr.length; i1++) {
                tmpRead = Utils.toBytes((long) arr[i1]);
                for (int j1 = 0; j1 < tmpRead.length; j1++) {
                    data[idx++] = tmpRead[j1];
                }
            }
            store.addRecord(data, data.length);
        } else {
            data = store.getRecord();
            if (data.length != byteLength) {
                data = new byte[byteLength];
                arr[levelRecords.length] = lastLevel;
                int idx = 0;
                for (int i1 = 0; i1 < arr.length; i1++) {
                    tmpRead = Utils.toBytes((long) arr[i1]);
                    for (int j1 = 0; j1 < tmpRead.length; j1++) {
                        data[idx++] = tmpRead[j1];
                    }
                }
                store.setRecord(data, data.length);
            }
        }
        int idx = 0;
        for (int i1 = 0; i1 < arr.length; i1++) {
            for (int j1 = 0; j1 < tmpRead.length; j1++) {
                tmpRead[j1] = data[idx++];
            }
            arr[i1] = (int) Utils.bytesToLong(tmpRead);
        }
        idx = 0;
        for (int mi = 0; mi < levelRecords.length; mi++) {
            levelRecords[mi][3] = arr[idx++];
        }
        store.close();
    }

    private Actor[] spawnMonsters(int tag, byte[][][] map) {
        int num_spawned = 1;
        Actor[] o_monsters = null;
        if (map.length > 0) {
            for (int mi = 0; mi < map.length; mi++) {
                if (num_spawned != 0 && map[mi][0][0] == tag) {
                    o_monsters = new Actor[map[mi].length - 1];
                    int o_monster_i = 0;

                    for (int i = 1; i < map[mi].length; i++) {
                        if (map[mi][i][3] == 0) {
                            num_spawned = 0;
                            o_monsters[o_monster_i] = new Actor();
                            o_monsters[o_monster_i].frameData = new int[1][12];
                            o_monsters[o_monster_i].spawnType = map[mi][i][2];
                            o_monsters[o_monster_i].tileRow = 28;
                            layoutSprite((ActorState) o_monsters[o_monster_i], map[mi][i][5], 0);
                            Actor.setPosition(o_monsters[o_monster_i], map[mi][i][0] * tileWidth, map[mi][i][1] * tileHeight);
                            o_monsters[o_monster_i].kind = 1;
                            o_monsters[o_monster_i].changeAction(scene, 0, 4, 0);
                            drawEntry(o_monsters[o_monster_i], 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
                        }
                        o_monster_i++;
                    }
                }
            }
        }
        if (num_spawned != 0) {
            o_monsters = new Actor[0];
        }
        return o_monsters;
    }

    private void updateVisibleFlags() {
        if (unlockFlags[23][0] == 1) {
            unlockFlags[22][0] = 0;
            unlockFlags[21][0] = 0;
            unlockFlags[20][0] = 0;
        } else if (unlockFlags[23][0] == 0 && unlockFlags[22][0] == 1) {
            unlockFlags[21][0] = 0;
            unlockFlags[20][0] = 0;
        } else if (unlockFlags[23][0] == 0 && unlockFlags[22][0] == 0 && unlockFlags[21][0] == 1) {
            unlockFlags[20][0] = 0;
        }
        flagList.clear();
        for (int i = 0; i < unlockFlags.length; i++) {
            if (Inventory.pendingFlags[i] == 1) {
                unlockFlags[i][0] = Inventory.pendingFlags[i];
            }
            if (unlockFlags[i][0] == 1) {
                flagList.add(new Integer(i));
            }
        }
        unlockedIds = new byte[flagList.size()];
        for (int j = 0; j < unlockedIds.length; j++) {
            unlockedIds[j] = (byte) ((Integer) flagList.get(j)).intValue();
        }
        activeIndex2 = 0;

        for (int i = 0; i < Inventory.pendingFlags.length; i++) {
            Inventory.pendingFlags[i] = 0;
        }

        if (GameView.equippedSlots[0] >= 0) {
            Inventory.pendingFlags[GameView.equippedSlots[0]] = 1;
        }

        if (GameView.equippedSlots[1] >= 0) {
            Inventory.pendingFlags[GameView.equippedSlots[1]] = 1;
        }
    }

    private void drawMessage(String msg) {
        Graphics g = GameView.graphics;
        GameView.drawFrame(spriteImages[27], frameTable[27][10], 0, 320, moduleTable[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
        GameView.drawText(g, msg, 16646090, 65, 130, 22, 100, renderer.fonts[0]);
        GameView.drawFrame(spriteImages[27], frameTable[27][16], 0, 320, moduleTable[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
    }

    private void drawPanelSprite(int select, int mov) {
        drawSprite(onscreenDisplay.frameData[select], player.posX + mov, player.posY + 90);
    }

    private static void resetMarquee() {
        screenWidth2 = 240;
        alternateMode = false;
        dialogDone = false;
        dialogStep = 0;
        coinCount = 0;
        flashOn = false;
        flashTimer = 0;
    }

    private static void replaceMarqueeId(int from, int to) {
        if (!alternateMode) {
            return;
        }
        if (dialogStep == from) {
            dialogStep = to;
            screenWidth2 = 240;
        }

    }

    private void drawScrollingText(String msg) {
        if (loadingBar == null) {
            loadingBar = GameView.loadImage("/res/a/b42.dat");
        }

        Graphics g = GameView.graphics;
        g.drawImage(loadingBar, 0, 260, 20);
        g.drawImage(loadingBar, 0, 270, 20);
        g.drawImage(loadingBar, 0, 280, 20);

        int x = screenWidth2;
        g.setClip(0, 0, 240, 320);
        // black outline around the scrolling text
        g.setColor(0);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                g.drawString(msg, x + i, 267 + j, 20);
            }
        }
        g.setColor(16777215);
        g.drawString(msg, x, 267, 20);

        screenWidth2 -= 5;
        if (screenWidth2 <= -renderer.fonts[0].stringWidth(msg)) {
            screenWidth2 = 240;
        }
    }

    private void drawDialog(int id) {
        if (messageDelay > 0) {
            return;
        }

        if (questTexts == null || questTexts.length == 0) {
            questTexts = RecordStoreWrapper.readStringMatrix("/res/f/ss.dat");
        }
        String msg = null;

        switch (id) {
            case 0:
                msg = questTexts[0][0];
                break;
            case 1:
                msg = questTexts[0][1];
                break;
            case 2:
                msg = questTexts[0][2];
                break;
            case 3:
                msg = questTexts[0][3];
                break;
            case 5:
                msg = questTexts[0][5];
                break;
            case 7:
                msg = "\u8bf7\u8df3\u4e0b\u53f0\u9636\u7a7f\u8fc7\u5730\u56fe";
                break;
            case 9:
                msg = questTexts[0][4];
                break;
            case 4:
                msg = "请杀死地图中的怪物";
                break;
            default:
                break;
        }
        String msg2 = msg;
        blink = !blink;
        GameView.drawFrame(spriteImages[27], frameTable[27][49], 0, 320, moduleTable[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
        GameView.drawFrame(spriteImages[27], frameTable[27][65], 0, 320, moduleTable[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
        GameView.drawFrame(spriteImages[27], frameTable[27][66], 0, 320, moduleTable[27], (byte) 1, 0, 0, 0, 1, 240, 320, false);
        GameView.drawText(GameView.graphics, msg2, 16777215, 18, 187, 21, 190, renderer.fonts[0]);
    }
}
