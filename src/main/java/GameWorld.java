import javax.microedition.lcdui.Image;

public final class GameWorld extends GameTips {

    public static int activeIndex2 = 0;
    private static boolean dialogPending = false;
    private static boolean alternateMode = false;
    private boolean busy;
    public byte[] actionState;
    public byte currentIndex;
    public byte subState;
    public byte[][][] grid;
    private int frameTick;
    int[] screenState = {40, 33};
    public int cursor = 0;
    private int[] counters3;
    public byte[] subState2;
    private GameCanvas renderer;
    public int selectedValue;
    public Player player;
    TreeNode[] monsters;
    private ActorState[] spawnScenes;
    private ActorState cursorSprite;
    private ActorState[] bullets;
    private ActorState[] enemies;
    private ActorState activeScene;
    private int[] anchor;
    private short[][] mapData;
    protected Image[][] images;
    private int[] drawPos;
    private int[] bounds7;
    private boolean bossSpawned;
    private ActorState cloud;

    private void loadStage() {
        if (this.stage == 1 && levels[7][0][1][0] == 1) {
            clearFrames(8);
            resetLayer(8);
            clearFrames(17);
            resetLayer(17);
        }
        this.values[22] = -1;
        if (levels[this.stage].length > 0) {
            for (int i = 0; i < levels[this.stage].length; ++i) {
                if (stageKey != levels[this.stage][i][0][0]) continue;
                this.values[22] = (short) i;
                break;
            }
            if (this.values[22] >= 0 && levels[this.stage][this.values[22]][1][6] == 0) {
                this.values[71] = 1;
                this.values[45] = 0;
                this.values[54] = 0;
                this.monsters = new TreeNode[levels[this.stage][this.values[22]].length - 1];
                this.bounds7 = getFrameBounds(stageKey);
                for (int i = 0; i < this.monsters.length; ++i) {
                    byte b = levels[this.stage][this.values[22]][i + 1][1];
                    if (tileData[b] != null && tileData[b].length != 0) {
                        if (this.values[22] < 0 && b >= 13) {
                            tileData[b] = ResourceLoader.readShortMatrix(new StringBuffer("/res/f/rm_").append(b + 7).append(".dat").toString());
                        } else if (b >= 13 && this.values[22] >= 0) {
                            tileData[b] = ResourceLoader.readShortMatrix(new StringBuffer("/res/f/rm_").append(b).append(".dat").toString());
                        }
                    } else if (b >= 13 && (b < 13 || this.values[22] < 0)) {
                        if (this.values[22] < 0 && b >= 13) {
                            tileData[b] = ResourceLoader.readShortMatrix(new StringBuffer("/res/f/rm_").append(b + 7).append(".dat").toString());
                        }
                    } else {
                        tileData[b] = ResourceLoader.readShortMatrix(new StringBuffer("/res/f/rm_").append(b).append(".dat").toString());
                    }
                    loadTileData(b);
                    loadImages(b);
                    this.monsters[i] = (TreeNode) createUnit(b, (player.posX < levels[this.stage][this.values[22]][i + 1][13] * this.stepX ? (byte) 2 : 1), levels[this.stage][this.values[22]][i + 1][13] * this.stepX, levels[this.stage][this.values[22]][i + 1][14] * this.stepY);
                    if (levels[this.stage][this.values[22]][i + 1][10] != 1) continue;
                    loadTileData(levels[this.stage][this.values[22]][i + 1][11]);
                    loadImages(levels[this.stage][this.values[22]][i + 1][11]);
                    this.monsters[i].children = new TreeNode[levels[this.stage][this.values[22]][i + 1][12]];
                    for (int k = 0; k < this.monsters[i].children.length; ++k) {
                        this.monsters[i].children[k] = (TreeNode) createUnit(levels[this.stage][this.values[22]][i + 1][11], (player.posX < 0 * this.stepX ? (byte) 2 : 1), (GameUtils.randomSigned(10) + 9) * this.stepX, 60);
                        this.monsters[i].children[k].done = false;
                    }
                }
                this.values[4] = 1;
            } else {
                this.values[22] = -1;
            }
        }
        this.bossSpawned = false;
    }

    private void setMoveState(int kind, int amount) {
        if (amount == 0) {
            this.values[21] = 0;
            this.values[9] = 0;
            this.values[19] = 0;
            this.values[20] = 0;
        } else if (kind == 0) {
            this.values[21] = (short) amount;
            this.values[19] = 0;
            this.values[20] = (short) (this.values[21] % 2 != 1 ? 2 : -2);
        } else if (kind == 1 && this.values[21] == 0) {
            this.values[9] = 1;
            this.values[19] = 0;
            this.values[20] = 1;
        }
    }

    private void createOverlay(int layerId) {
        this.cloud = new ActorState();
        this.cloud.tileRow = 32;
        this.cloud.gridLinks = new int[10][12];
        for (int i = 0; i < this.cloud.gridLinks.length; ++i) {
            addGridState(this.cloud, i, i, this.values[13], this.values[14], 1, 32, 1, 1, 2, 0);
        }
    }

    private void createBackground(int layerId) {
        loadTileData(layerId);
        loadImages(layerId);
        this.activeScene = new ActorState();
        this.activeScene.tileRow = layerId;
        this.activeScene.gridLinks = new int[10][12];
        this.updateAnchor();
        addGridState(this.activeScene, 0, 0, this.values[13], this.values[14], 1, layerId, 1, 1, 2, 0);
        addGridState(this.activeScene, 1, 1, this.values[13], this.values[14], 1, layerId, 1, 1, 2, 0);
        if (layerId == 49) {
            this.values[10] = 35;
            this.values[11] = 35;
        } else {
            this.values[10] = 0;
            this.values[11] = 35;
        }
        this.values[99] = 0;
        this.triggerEvent(86);
    }

    private void loadSprites(TreeNode treeNode) {
        this.values[24] = 4;
        for (int i = 0; i < this.values[24] + 2; ++i) {
            if (tileData[treeNode.children[i].tileRow] == null || tileData[treeNode.children[i].tileRow].length == 0) {
                tileData[treeNode.children[i].tileRow] = ResourceLoader.readShortMatrix(new StringBuffer("/res/f/rm_").append(treeNode.children[i].tileRow).append(".dat").toString());
            }
            if (treeNode.children != null && !treeNode.children[i].done) {
                if (treeNode.tileCol > 13) {
                    int offset = GameUtils.clampToUnit(40);
                    this.bounds7[0] = offset;
                    this.bounds7[1] = 60;
                    this.bounds7[2] += offset << 1;
                    this.bounds7[3] += offset << 1;
                    this.drawPos = jitterPosition(this.bounds7);
                } else if (treeNode.tileCol == 13) {
                    this.bounds7[0] = 80 + i * 30;
                    this.bounds7[1] = 60;
                    this.bounds7[2] = 1;
                    this.bounds7[3] = 1;
                    this.drawPos = jitterPosition(this.bounds7);
                }
                layoutSprite(treeNode.children[i], treeNode.children[i].tileRow, this.drawPos[0], this.drawPos[1]);
                updateAnimState((ActorState) treeNode.children[i], 0, 0);
                treeNode.children[i].moved[1] = false;
                treeNode.children[i].lastAnim[0] = treeNode.children[i].lastAnim[1];
                GameUtils.pushInt(treeNode.children[i].frameDelays, 1);
                treeNode.children[i].flipped = true;
                pushInput(treeNode.children[i], 7, 0);
                this.bounds7 = computeCameraTarget((ActorState) treeNode.children[i]);
                if (this.values[22] >= 0) {
                    addGridState(treeNode.children[i], 0, 63, treeNode.children[i].posX, 60, 1, 26, 1, 1, 0, 1);
                } else {
                    addGridState(treeNode.children[i], 0, 71, treeNode.children[i].posX, 60, 1, 26, 1, 1, 0, 1);
                }
                treeNode.children[i].done = true;
            }
        }
    }

    private void buildWaypoints() {
        // Each waypoint takes three entries; x and y are scaled by 20.
        this.spawnScenes = new ActorState[this.mapData[0].length / 3];
        for (int i = 0; i < this.spawnScenes.length; ++i) {
            this.spawnScenes[i] = new ActorState();
            this.spawnScenes[i].posX = this.mapData[0][i * 3] * 20;
            this.spawnScenes[i].posY = this.mapData[0][i * 3 + 1] * 20;
        }
    }

    private void buildItems() {
        if (prevStage != stage) {
            this.bullets = new ActorState[0];
            this.enemies = new ActorState[0];
            for (int i = 0; i < indices.length; ++i) {
                if (indices[i] < 0) continue;
                resetLayer(indices[i]);
                clearFrames(indices[i]);
            }
        }
        if (indices[stateIndex] >= 0) {
            loadTileData(indices[stateIndex]);
            loadImages(indices[stateIndex]);
            if (mode == 1) {
                this.bullets = new ActorState[5];
                for (int i = 0; i < this.bullets.length; ++i) {
                    this.bullets[i] = createState(indices[stateIndex], anchor[0] + GameUtils.randomNonNegative(240), anchor[1] + GameUtils.randomNonNegative(260), GameUtils.randomNonNegative(slopeTiles[indices[stateIndex]].length), 0, 0);
                    this.bullets[i].stateTimer = GameUtils.randomNonNegative(slopeTiles[indices[stateIndex]][0].length - 1);
                    this.bullets[i].hitSize[0] = GameUtils.randomSigned(3) + 10;
                }
                this.enemies = new ActorState[0];
            } else if (mode == 0 || mode == 3 || mode == 4 || mode == 6 || mode == 7 || mode == 8 || mode == 9) {
                int count = 0;
                switch (mode) {
                    case 0: {
                        count = 3;
                        break;
                    }
                    case 3: 
                    case 4: 
                    case 6: {
                        count = 10;
                        break;
                    }
                    case 7: 
                    case 8: {
                        count = 6;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.bullets = new ActorState[count];
                for (int i = 0; i < this.bullets.length; ++i) {
                    this.bullets[i] = createState(indices[stateIndex], anchor[0] + GameUtils.randomNonNegative(240), anchor[1] + GameUtils.randomNonNegative(260), 0, 0, 0);
                    this.bullets[i].stateTimer = GameUtils.randomNonNegative(slopeTiles[indices[stateIndex]][0].length - 1);
                    this.bullets[i].hitSize[0] = GameUtils.randomSigned(3);
                }
                this.enemies = new ActorState[0];
            } else if (mode == 2) {
                this.bullets = new ActorState[5];
                for (int i = 0; i < this.bullets.length; ++i) {
                    this.bullets[i] = createState(indices[stateIndex], anchor[0] + GameUtils.randomNonNegative(240), anchor[1] + GameUtils.randomNonNegative(260), GameUtils.randomNonNegative(4), 0, 0);
                    this.bullets[i].stateTimer = GameUtils.randomNonNegative(slopeTiles[indices[stateIndex]][0].length - 1);
                    this.bullets[i].hitSize[0] = GameUtils.randomSigned(3);
                    this.bullets[i].hitSize[1] = GameUtils.randomNonNegative(5) + 4;
                }
            }
        }
    }

    private void resetState() {
        this.enabled = true;
        this.busy = false;
        GameUtils.pushInt(screenState, 7);
        GameUtils.pushByte(subState2, 0);
        startFade(2, 16, 2);
        this.frameIndex = versionBytes[0];
    }

    private void initCursor() {
        this.actionState = new byte[4];
        this.currentIndex = 0;
        this.grid = new byte[4][4][3];
        this.subState = 0;
    }

    private void initGame() {
        this.updateVisibleFlags();
        prevStage = stage;
        stage = 0;
        stageKey = 0;
        if (tileData[0] == null || tileData[0].length == 0) {
            tileData[0] = ResourceLoader.readShortMatrix("/res/f/rm_0.dat");
        }
        this.player = alternateMode ? (Player) createUnit(0, (byte) 1, this.stepX * 3 + 50, this.stepY * 3) : (Player) createUnit(0, (byte) 1, this.stepX * 3, this.stepY * 3);
        this.player.dataBytes[0] = 0;
        this.player.dataBytes[1] = experienceForLevel(this.player.level[0]);
        this.player.lastAnim[1] = 200;
        this.player.lastAnim[0] = this.player.lastAnim[1] + this.player.lastAnim[3];
        this.player.minX[0] = 50;
        this.player.minY[0] = 50;
        this.player.maxX[1] = 150;
        this.player.maxX[0] = this.player.maxX[1] + this.player.maxX[3];
        this.player.level[0] = 1;
        this.player.points[0] = 0;
        this.player.direction = 1;
        for (int i = 0; i < cachedBytes.length; ++i) {
            clearSlot(i);
        }
        cachedBytes[0][0] = 1;
        cachedBytes[0][1] = 0;
        cachedBytes[0][2] = 4;
        cachedBytes[0][3] = 1;
        cachedBytes[0][4] = 10;
        cachedBytes[0][5] = 1;
        cachedBytes[0][6] = 7;
        cachedBytes[0][7] = 1;
        cachedBytes[0][8] = 16;
        counters[0] = 0;
        this.player.lastDir = 0;
        setHeroForm(0);
        extras = new byte[1];
        for (int i = 0; i < timers.length; ++i) {
            timers[i] = 0;
        }
        timers[0] = upgradeStats[cachedBytes[0][1]][0];
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i].length <= 0) continue;
            for (int k = 0; k < levels[i].length; ++k) {
                for (int l = 1; l < levels[i][k].length; ++l) {
                    levels[i][k][l][0] = 0;
                    levels[i][k][l][6] = 0;
                }
            }
        }
        for (int i = 0; i < counters.length; ++i) {
            counters[i] = 1;
        }
        for (int i = 0; i < history.length; ++i) {
            history[i] = 0;
        }
        int[] table = new int[300];
        readTable(table, 0, tipBuffers);
        readSlots(table, 0, extraTables);
        for (int i = 0; i < tipBytes.length; ++i) {
            for (int k = 0; k < tipBytes[i].length; ++k) {
                tipBytes[i][k] = 0;
            }
        }
        rewardCodes = new byte[]{2, 12, 13, 14, 15, 16, 17};
        for (int i = 0; i < rewardCodes.length; ++i) {
            history[rewardCodes[i]] = 0;
        }
        skillLevels = new byte[]{2, 4, 5, 6, 7, 8, 12, 13, 14, 15, 17};
        mapCodes = new byte[]{12, 13, 14, 15};
        mergeArrays();
        for (int i = 0; i < scores.length; ++i) {
            scores[i] = i > 0 && i <= 9 ? 22500 : 0;
        }
        for (int i = 0; i < fallbackRows.length; ++i) {
            fallbackRows[i][0] = i >= 70 && i <= 87 || i >= 94 && i <= 115 ? (byte) 1 : -1;
        }
        limitValues = new int[3];
        limitValues[2] = 1000;
        maxValues = new int[2];
        maxValues[1] = 100000;
        for (int i = 0; i < bonusRows.length; ++i) {
            for (int k = 0; k < bonusRows[i].length; ++k) {
                bonusRows[i][k] = i >= 0 && i <= 1 || i == 3 ? (byte) 1 : 0;
            }
        }
        for (int i = 0; i < statusBytes.length; ++i) {
            statusBytes[i] = 0;
        }
        for (int i = 0; i < stepBytes.length; ++i) {
            stepBytes[i] = (byte) (i == 0 ? 1 : 0);
        }
        for (int i = 0; i < layers.length; ++i) {
            if (layers[i].length <= 0) continue;
            for (int k = 0; k < layers[i].length; ++k) {
                if (layers[i][k].length <= 0) continue;
                for (int l = 1; l < layers[i][k].length; ++l) {
                    if (layers[i][k][l][2] < 18) continue;
                    layers[i][k][l][3] = 0;
                }
            }
        }
    }

    private void updateSelection() {
        if (this.frameTick == 0) {
            byte[] items = null;
            byte[] groups = null;
            byte[] codeList = null;
            int listType = -1;
            int pageSize = 0;
            switch (this.subState2[0]) {
                case 28: {
                    if (this.actionState[this.currentIndex] == 0 && this.subState == 0) {
                        items = itemTypes;
                        listType = 0;
                        pageSize = 3;
                    }
                    if (this.actionState[this.currentIndex] != 1) break;
                    items = itemTypes;
                    listType = 10;
                    pageSize = 3;
                    break;
                }
                case 11: {
                    switch (slots[this.currentIndex]) {
                        case 21: {
                            groups = slots;
                            listType = 1;
                            break;
                        }
                        case 22: {
                            if (this.actionState[this.currentIndex] != 0) break;
                            items = extras;
                            groups = slots;
                            pageSize = 1;
                            listType = 2;
                            break;
                        }
                        case 23: {
                            if (this.actionState[this.currentIndex] != 0) break;
                            items = rewardCodes;
                            groups = slots;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                        case 24: {
                            this.prepareItemList();
                            items = itemTypes;
                            groups = slots;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                        case 25: {
                            items = itemCounts;
                            groups = slots;
                            pageSize = 3;
                            listType = 2;
                        }
                    }
                    break;
                }
                case 12: {
                    switch (skillIds[this.currentIndex]) {
                        case 27: {
                            if (this.actionState[this.currentIndex] != 0 || this.subState != 0) break;
                            items = skillLevels;
                            groups = skillIds;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                        case 28: {
                            if (this.actionState[this.currentIndex] != 0 || this.subState != 0) break;
                            items = tagIds;
                            groups = skillIds;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    items = kinds;
                    listType = 0;
                    break;
                }
                case 32: {
                    if (this.actionState[this.currentIndex] != 0) break;
                    items = optionIds;
                    listType = 0;
                    break;
                }
                case 1: {
                    if (this.subState == 0 && this.values[73] == 1) {
                        codeList = codes;
                        listType = 3;
                    }
                }
            }
            if ((listType == 0 || listType == 2) && items.length > 0) {
                int visibleRows = pageSize;
                byte[] list = items;
                if (this.getValue(-1) == 1 || this.getValue(50) == 1) {
                    dialogPending = false;
                    if (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] > 0) {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0]--;
                        if (this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] > 0) {
                            this.grid[this.currentIndex][this.actionState[this.currentIndex]][1]--;
                        } else {
                            this.grid[this.currentIndex][this.actionState[this.currentIndex]][2]--;
                        }
                    } else {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] = (byte) (list.length - 1);
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][2] = (byte) (list.length >= visibleRows ? list.length - visibleRows : 0);
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] = (byte) (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] - this.grid[this.currentIndex][this.actionState[this.currentIndex]][2]);
                    }
                    this.renderer.refresh();
                    activeIndex2 = this.grid[this.currentIndex][this.actionState[this.currentIndex]][0];
                }
                if (this.getValue(-2) == 1 || this.getValue(56) == 1) {
                    dialogPending = false;
                    if (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] < list.length - 1) {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0]++;
                        if (this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] < visibleRows - 1) {
                            this.grid[this.currentIndex][this.actionState[this.currentIndex]][1]++;
                        } else {
                            this.grid[this.currentIndex][this.actionState[this.currentIndex]][2]++;
                        }
                    } else {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] = 0;
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] = 0;
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][2] = 0;
                    }
                    this.renderer.refresh();
                    activeIndex2 = this.grid[this.currentIndex][this.actionState[this.currentIndex]][0];
                }
            }
            if ((listType == 1 || listType == 2) && groups.length > 0) {
                int visibleRows = pageSize;
                byte[] groupList = groups;
                if (this.getValue(-3) == 1 || this.getValue(52) == 1) {
                    if (this.currentIndex > 0) {
                        this.currentIndex--;
                    } else {
                        this.currentIndex = (byte) (groupList.length - 1);
                    }
                    if (this.subState2[0] == 11 && slots[this.currentIndex] == 22) {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] = (byte) GameUtils.indexOfByte(this.player.index, extras);
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][2] = (byte) (extras.length >= visibleRows ? (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] < extras.length - visibleRows ? (int) this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] : extras.length - visibleRows) : 0);
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] = (byte) (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] - this.grid[this.currentIndex][this.actionState[this.currentIndex]][2]);
                        this.values[46] = this.grid[this.currentIndex][0][0];
                        for (int k = 0; k < rangeBounds.length; ++k) {
                            this.images[0][rangeBounds[k]] = this.images[0][tierRanges[cachedBytes[extras[this.values[46]]][1]][k]];
                        }
                        addGridState(this.cursorSprite, 11, 52, this.values[13], this.values[14], 1, 24, 1, 1, 2, 0);
                    }
                    this.renderer.refresh();
                }
                if (this.getValue(-4) == 1 || this.getValue(54) == 1) {
                    if (this.currentIndex < groupList.length - 1) {
                        this.currentIndex++;
                    } else {
                        this.currentIndex = 0;
                    }
                    if (this.subState2[0] == 11 && slots[this.currentIndex] == 22) {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] = (byte) GameUtils.indexOfByte(this.player.index, extras);
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][2] = (byte) (extras.length >= visibleRows ? (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] < extras.length - visibleRows ? (int) this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] : extras.length - visibleRows) : 0);
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] = (byte) (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] - this.grid[this.currentIndex][this.actionState[this.currentIndex]][2]);
                        this.values[46] = this.grid[this.currentIndex][0][0];
                        for (int k = 0; k < rangeBounds.length; ++k) {
                            this.images[0][rangeBounds[k]] = this.images[0][tierRanges[cachedBytes[extras[this.values[46]]][1]][k]];
                        }
                        addGridState(this.cursorSprite, 11, 52, this.values[13], this.values[14], 1, 24, 1, 1, 2, 0);
                    }
                    this.renderer.refresh();
                }
            }
            if (listType == 3 && codeList.length > 0) {
                byte[] codeItems = codeList;
                if (this.getValue(-1) == 1 || this.getValue(50) == 1 || this.getValue(-3) == 1 || this.getValue(52) == 1) {
                    if (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] > 0) {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0]--;
                    } else {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] = (byte) (codeItems.length - 1);
                    }
                }
                if (this.getValue(-2) == 1 || this.getValue(56) == 1 || this.getValue(-4) == 1 || this.getValue(54) == 1) {
                    if (this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] < codeItems.length - 1) {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0]++;
                    } else {
                        this.grid[this.currentIndex][this.actionState[this.currentIndex]][0] = 0;
                    }
                }
                this.grid[this.currentIndex][this.actionState[this.currentIndex]][2] = this.grid[this.currentIndex][this.actionState[this.currentIndex]][1];
                this.grid[this.currentIndex][this.actionState[this.currentIndex]][1] = codeItems[this.grid[this.currentIndex][this.actionState[this.currentIndex]][0]];
            }
        }
        if (++this.frameTick >= 4) {
            this.frameTick = 0;
        }
    }

    private void cycleFrame() {
        scores[10]++;
        scores[10] = scores[10] < this.getWeaponType() ? scores[10] : 0;
        GameUtils.pushInt(screenState, 38);
        this.stopMusic();
        counters3[2] = 0;
    }

    private void handleKeys() {
        if (this.getValue(50) != 1 && this.getValue(-1) != 1) {
            if (this.getValue(56) != 1 && this.getValue(-2) != 1) {
                if (this.getValue(52) != 1 && this.getValue(-3) != 1) {
                    if ((this.getValue(54) == 1 || this.getValue(-4) == 1) && this.values[17] < pairTable[stage][1]) {
                        ++this.values[17];
                    }
                } else if (this.values[17] > 0) {
                    --this.values[17];
                }
            } else if (this.values[18] > 0) {
                --this.values[18];
            }
        } else if (this.values[18] < pairTable[stage][0]) {
            ++this.values[18];
        }
        if (this.getValue(-7) == 1 || this.getValue(48) == 1 || this.getValue(-11) == 1) {
            if (this.subState2[1] == 2) {
                GameUtils.pushByte(this.subState2, 2);
            } else {
                GameUtils.pushByte(this.subState2, 0);
            }
            GameUtils.pushInt(screenState, 7);
            this.busy = false;
            this.clearValues();
        }
    }

}
