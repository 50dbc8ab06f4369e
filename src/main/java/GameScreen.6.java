import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
    public int screenMode = 0;
    private GameView renderer;
    private Image[] bgImages;
    public int activeIndex;
    private int[] flags2 = new int[6];
    private boolean busy;
    public byte[] actionState;
    public byte currentIndex;
    public byte selectedIndex;
    public byte[][][] grid;
    private int[] counters3;
    public SceneState player;
    EnemyGroup[] monsters;
    private ActorState[] npcs;
    private ActorState cursorSprite;
    private ActorState[] activeSprites;
    private ActorState activeScene;
    private ActorState actor;
    private Actor[] monsters2;
    private Actor[] chests;
    private ActorState bufferTertiary;
    private Actor[] dropItems;
    private ActorState dialogLayer;
    private int[] anchor;
    private Object[] musicTracks;
    private static int[] cameraOffset = new int[2];
    protected Image[][] images;
    int[] screenState = {40, 33};
    public byte[] subState2;
    private int[] bounds;
    private int offsetY2;
    private static boolean countdownActive = false;
    private static boolean thresholdClamped = false;
    private static int threshold = 280;
    private boolean needsRedraw = false;
    private ActorState overlay;
    private static boolean alternateMode = false;
    private static boolean dialogDone = false;
    private static int dialogStep = 0;

    private void updateScreen() {
        try {
            if (screenState[0] == 4 && subState2[0] == 1 && dialogLayer != null) {
                for (int i = dialogLayer.gridLinks.length - 1; i >= 0; i--) {
                    stepEvent(dialogLayer.gridLinks[i], dialogLayer);
                }
            }

            if (cursorSprite != null && images[27] != null && images[27][0] != null) {
                for (int i = 0; i < cursorSprite.gridLinks.length; i++) {
                    stepEvent(cursorSprite.gridLinks[i], cursorSprite);
                }
            }
            if (actor != null && images[26] != null && images[26][0] != null) {
                for (int i = 0; i < actor.gridLinks.length; i++) {
                    stepEvent(actor.gridLinks[i], actor);
                }
            }
            if (overlay != null && images[32] != null && images[32][0] != null) {
                for (int i = 0; i < overlay.gridLinks.length; i++) {
                    stepEvent(overlay.gridLinks[i], overlay);
                }
            }

            if (bufferTertiary != null) {
                for (int i = 0; i < bufferTertiary.gridLinks.length; i++) {
                    stepEvent(bufferTertiary.gridLinks[i], bufferTertiary);
                }
            }

            if (activeSprites != null) {
                for (int i = 0; i < activeSprites.length; i++) {
                    if (activeSprites[i] != null && activeSprites[i].enabled) {
                        for (int j = 0; j < activeSprites[i].gridLinks.length; j++) {
                            stepEvent(activeSprites[i].gridLinks[j], activeSprites[i]);
                        }
                    }
                }
            }

            if (npcs != null) {
                for (int i = 0; i < npcs.length; i++) {
                    for (int j = 0; j < npcs[i].gridLinks.length; j++) {
                        stepEvent(npcs[i].gridLinks[j], npcs[i]);
                    }
                }
            }
            switch (screenState[0]) {
                case 4:
                    switch (subState2[0]) {
                        case 11:
                            updateWorld();
                            break;
                        case 21:
                            if (decodedTips[2][0] == null || decodedTips[2][0].length == 0) {
                                decodedTips[2][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_2_0.dat");
                            }

                            stats[42]--;
                            int comp = stats[42] + stats[41] * stats[43];
                            if (comp <= 80) {
                                stats[65] = 220;
                                stats[41] = (short) ((decodedTips[2][0][1][0].length() + 1) / (stats[65] / GameUtils.characterWidth(GameUtils.fonts[0])));
                                stats[42] = 295;
                                stats[43] = 25;
                            }
                            break;

                        case 30:
                            stats[39] = stats[39] > 0 ? --stats[39] : 0;
                            break;
                    }
                    break;

                case 7:
                    if (!busy) {
                        if (stats[9] == 1) {
                            stats[9] = stats[19] = stats[20] = 0;
                        }
                        if (stats[21] > 0) {
                            stats[21]--;
                            if (stats[21] == 0) {
                                stats[19] = stats[20] = 0;
                            }
                            stats[20] = (short) ((stats[21] % 2 == 1) ? -1 : 1);
                        }
                        if (player != null && images[player.layerId] != null) {
                            for (int i = 0; i < player.gridLinks.length; i++) {
                                stepEvent(player.gridLinks[i], player);
                            }
                        }
                        if (monsters != null && monsters.length > 0) {
                            for (int i = 0; i < monsters.length; i++) {
                                if (monsters[i] != null) {
                                    if (monsters[i].gridLinks != null) {
                                        for (int j = 0; j < monsters[i].gridLinks.length; j++) {
                                            stepEvent(monsters[i].gridLinks[j], monsters[i]);
                                        }
                                    }
                                    if (monsters[i].children != null) {
                                        for (int j = 0; j < monsters[i].children.length; j++) {
                                            if (monsters[i].children[j].onGround && monsters[i].children[j].gridLinks != null) {
                                                for (int k = 0; k < monsters[i].children[j].gridLinks.length; k++) {
                                                    stepEvent(monsters[i].children[j].gridLinks[k], monsters[i].children[j]);
                                                }
                                            }
                                        }
                                    }
                                    if (monsters[i].unitGrid != null) {
                                        for (int j = 0; j < monsters[i].unitGrid.length; j++) {
                                            if (monsters[i].unitGrid[j] != null) {
                                                for (int k = 0; k < monsters[i].unitGrid[j].length; k++) {
                                                    if (monsters[i].unitGrid[j][k] != null && monsters[i].unitGrid[j][k].gridLinks != null && monsters[i].unitGrid[j][k].gridLinks.length > 0) {
                                                        stepEvent(monsters[i].unitGrid[j][k].gridLinks[0], monsters[i].unitGrid[j][k]);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        stepAnimation((ActorState) player);

                        drawUnits(monsters2);
                        drawUnits(chests);

                        drawUnits(dropItems);

                        byte[][][] items = stageData[stageIndex];

                        try {
                            if (dropItems[0] != null && dropItems.length > 0) {
                                if (checkContact(player, dropItems[0], 2) < 3000) {
                                    if (stats[84] == 0) {
                                        for (int i = 0; i < items.length; i++) {
                                            if (items[i][0][0] == subIndex && items[i][1][3] == 0) {
                                                stageData[stageIndex][i][1][3] = 1;
                                                applyItemEffect(items[i][1][2], 1);
                                                queue[stats[78]][2] = 4;
                                                queue[stats[78]][3] = 1;
                                                queue[stats[78]][4] = items[i][1][7];
                                                queue[stats[78]][5] = 1;
                                                queue[stats[78]][6] = items[i][1][8];
                                                queue[stats[78]][7] = 1;
                                                queue[stats[78]][8] = items[i][1][9];
                                                counters[stats[78]] = 0;
                                                timers[stats[78]] = items[i][1][6] * upgradeStats[queue[stats[78]][1]][0] / 100;
                                                dropItems[0] = null;
                                            }
                                        }
                                    }
                                } else {
                                    stats[84] = 0;
                                }
                            }
                        } catch (Exception ex) {
                        }

                        if (monsters2 != null) {
                            for (int i = 0; i < monsters2.length; i++) {
                                if (monsters2[i] != null) {
                                    if (checkContact(player, monsters2[i], 2) < 3000) {
                                        int loopA = lookup[monsters2[i].itemType];
                                        if (loopA < 999) {
                                            useSkill(monsters2[i].itemType);
                                            unitFlags[stageIndex][subIndex][i] = 1;
                                            player.cooldowns[5] = calcDamage(player.cooldowns[5], 1, 1, 3);
                                            drawEntry(player, player.cooldowns[5], 64, monsters2[i].posX, monsters2[i].posY, player.direction, 26, 1, 1, 0, 1);
                                            monsters2[i] = null;
                                        } else {
                                            if (!monsters2[i].hitFlags[17]) {
                                                monsters2[i].hitFlags[17] = true;
                                                bounds = computeBounds((ActorState) player);
                                                drawIcon(player, 18, (bounds[0] + (bounds[2] >> 1)), (bounds[1] + 10));
                                            }
                                        }
                                    } else {
                                        if (monsters2[i].hitFlags[17]) {
                                            monsters2[i].hitFlags[17] = false;
                                        }
                                    }
                                }
                            }
                        }
                        if (chests != null) {
                            for (int i = 0; i < chests.length; i++) {
                                if (chests[i] != null) {
                                    if (checkContact(player, chests[i], 2) < 3000) {
                                        if (!chests[i].hitFlags[17]) {
                                            chests[i].hitFlags[17] = true;
                                            int[] keystones = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 79};
                                            int key = keystones[chests[i].itemType - 29];

                                            if (keystones[chests[i].itemType - 29] == 79) {
                                                cycle[10]++;
                                                cycle[10] = cycle[10] < getWeaponType() ? cycle[10] : 0;
                                            }
                                            triggerEvent(key);
                                            chests[i] = null;
                                        }
                                    } else if (chests[i].hitFlags[17]) {
                                        chests[i].hitFlags[17] = false;
                                    }
                                }
                            }
                        }
                        if (stats[93] == 0) {
                            moveCamera(player, stats[94], stats[95]);
                        } else if (!moveCamera(player, stats[94], stats[95])) {
                            switch (stats[93]) {
                                case 2:
                                    resetState(false, 0, 0, 0);
                                    break;
                                case 4:
                                    for (int i = 0; i < npcs.length; i++) {
                                        if (npcs[i].npcId == 2) {
                                            stats[48] = (short) i;
                                            break;
                                        }
                                    }
                                    updateAnimState(npcs[stats[48]], 2, 1);
                                    break;
                            }
                        }
                        updatePlayerState();
                        updatePlayerMotion(player);

                        executeStep(player, player);

                        if (rewards[player.dataBytes[0]].length > 0 && player.stateTimer >= 0) {
                            player.speed &= 3;
                            if (rewards[player.dataBytes[0]].length > player.stateTimer && rewards[player.dataBytes[0]][player.stateTimer] > 0) {
                                player.speed |= (player.direction != 1 ? 4 : 8);
                            } else if (rewards[player.dataBytes[0]].length > player.stateTimer && rewards[player.dataBytes[0]][player.stateTimer] < 0) {
                                player.speed |= (player.direction != 1 ? 8 : 4);
                            }
                            if (rewards[player.dataBytes[0]].length > player.stateTimer) {
                                player.hitSize[0] = Math.abs(rewards[player.dataBytes[0]][player.stateTimer]);
                            }
                        }
                        settleVertical(player);
                        advanceAnimation(player);

                        spawnSkills(player);

                        if (!player.hitFlags[1]) {
                            processHits(player);
                            updateWorld();
                        }
                        if (monsters != null) {
                            for (int i = 0; i < monsters.length; i++) {
                                if (monsters[i] != null) {
                                    updateState(monsters[i]);
                                }
                            }
                        }
                        updateActiveSprites();

                        if (npcs != null) {
                            for (int i = 0; i < npcs.length; i++) {
                                if (npcs[i] != null && npcs[i].kind == 0) {
                                    stepAnimation(npcs[i]);
                                }
                            }
                            for (int i = 0; i < npcs.length; i++) {
                                if (npcs[i] != null) {
                                    int[] boxA = computeBounds(npcs[i]);
                                    int[] boxB = computeBounds((ActorState) player);
                                    if (stats[49] == 0) {
                                        if (MoveResolver.rectRelation(boxA[0], boxA[1], boxA[2], boxA[3], boxB[0], boxB[1], boxB[2], boxB[3], 4) < 3000) {
                                            if (stageIndex == 1) {
                                                stats[33] = npcs[i].npcId;
                                                stats[87] = 3;
                                                stats[88] = 0;
                                            }
                                            lastNpc[0] = npcs[i].npcId;
                                            stats[49] = 1;
                                            stats[48] = (short) i;
                                            drawEntry(npcs[i], 0, 4, player.posX, player.posY + offsetY2, 1, 32, 1, 1, 1, 0);
                                            break;
                                        }
                                    } else if (lastNpc[0] == npcs[i].npcId && MoveResolver.rectRelation(boxA[0], boxA[1], boxA[2], boxA[3], boxB[0], boxB[1], boxB[2], boxB[3], 4) >= 3000) {
                                        stats[33] = -1;
                                        stats[49] = 0;
                                        drawEntry(npcs[i], 0, 4, player.posX, player.posY + offsetY2, 1, 32, 1, 0, 1, 0);
                                    }
                                }
                            }
                        }

                        updateMovingSprites();

                        if (stats[22] < 0 || (stats[22] >= 0 && (monsters == null || (monsters != null && (monsters.length == 0 || (monsters.length > 0 && !monsters[0].onGround)))))) {
                            if (stats[22] >= 0) {
                                if (stats[62] > 0) {
                                    stats[62]--;
                                } else {
                                    handleTileEvent(subIndex);
                                }
                            } else if (stats[4] == 0) {
                                if (alternateMode) {
                                    if (subIndex == 0) {
                                        if (dialogStep == 3) {
                                            handleTileEvent(subIndex);
                                        }
                                    } else if (subIndex == 1) {
                                        // set once no monster is left on the ground
                                        int i = 0;
                                        for (int j = 0; j < monsters.length; j++) {
                                            if (monsters[j].onGround) {
                                                i = 0;
                                                break;
                                            } else {
                                                i = 1;
                                            }
                                        }
                                        if (i != 0) {
                                        replaceMarqueeId(7, 8);
                                        if (dialogStep == 9) {
                                            handleTileEvent(subIndex);
                                        }
                                        }
                                    } else if (subIndex == 2) {
                                        if (dialogStep == 16) {
                                            handleTileEvent(subIndex);
                                        }
                                    } else if (subIndex == 4) {
                                        int i = 0;
                                        for (int j = 0; j < monsters.length; j++) {
                                            if (monsters[j].onGround) {
                                                i = 0;
                                                break;
                                            } else {
                                                i = 1;
                                            }
                                        }
                                        if (i != 0) {
                                        replaceMarqueeId(17, 18);
                                        if (dialogStep == 19) {
                                            handleTileEvent(subIndex);
                                        }
                                        }
                                    } else if (subIndex == 5) {
                                        if (dialogStep == 23) {
                                            handleTileEvent(subIndex);
                                        }
                                    } else if (subIndex == 7) {
                                        if (dialogStep == 24) {
                                            handleTileEvent(subIndex);
                                        }
                                    } else if (subIndex == 9) {
                                        if (dialogStep == 27) {
                                            handleTileEvent(subIndex);
                                        }
                                    }
                                } else {
                                    handleTileEvent(subIndex);
                                }
                            }
                        }

                        onIdle();

                        if (!player.hitFlags[9]) {
                            if (player.commands[0] != 15) {
                                player.speed &= 3;
                            }
                            player.hitFlags[16] = false;
                        }
                    }

                    if (stats[58] == 0 && flags2[0] > 0 && updateFade() && flags2[5] == 2) {
                        stageIndex = lastSub;
                        subIndex = 0;
                        if (records[stageIndex].length > 0) {
                            for (int i = 0; i < records[stageIndex].length; i++) {
                                records[stageIndex][i][1][6] = 0;
                            }
                        }
                        GameUtils.pushInt(screenState, 35);
                        counters3[2] = 0;
                    }
                    updateParallax();
                    if (subState2[0] == 0 && !exitRequested) {
                        updateBattle();
                    }
                    break;
                case 27:
                    if (stats[44] > 0 && stats[47] > 0 && stats[68] == 0) {
                        handleActionInput();
                    }
                    updateFade();
                    if (activeScene != null && activeEvent[0] > 0) {
                        if (eventTable[activeEvent[0]][3] == 1) {
                            for (int i = activeScene.gridLinks.length - 1; i >= 0; i--) {
                                stepEvent(activeScene.gridLinks[i], activeScene);
                                if (activeScene == null) {
                                    break;
                                }
                            }
                        }
                    }
                    updateBattle();

                    break;
                case 32:
                    // staged loading, one step per frame
                    counters3[3] = 50;
                    if (++counters3[2] == 2) {
                        loadImages(0);

                        clearFrames(44);
                        resetLayer(44);
                        clearFrames(45);
                        resetLayer(45);
                        clearFrames(46);
                        resetLayer(46);
                        clearFrames(47);
                        resetLayer(47);
                        clearFrames(48);
                        resetLayer(48);
                        clearFrames(49);
                        resetLayer(49);
                        clearFrames(33);
                        resetLayer(33);
                        clearFrames(39);
                        resetLayer(39);
                        for (int i = 1; i <= 21; i++) {
                            clearFrames(i);
                            resetLayer(i);
                        }
                        clearFrames(29);
                        resetLayer(29);
                        clearFrames(30);
                        resetLayer(30);
                        clearFrames(37);
                        resetLayer(37);
                        clearFrames(41);
                        resetLayer(41);
                        clearFrames(42);
                        resetLayer(42);
                        resetLayer(25);
                        loadTileData(27);
                        loadImages(27);
                        loadTileData(26);
                        loadImages(26);
                        loadTileData(24);
                        layerA[0] = layerA[24];
                        layerC[0] = layerC[24];
                        layerD[0] = layerD[24];

                        layerB[0] = layerB[24];
                        layerE[0] = layerE[24];

                    } else if (counters3[2] == 12) {
                        loadTileData(31);
                        loadImages(31);

                    } else if (counters3[2] == 16) {
                        loadTileData(28);
                        loadTileData(29);
                        loadTileData(30);
                        loadTileData(32);
                        loadTileData(37);
                    } else if (counters3[2] == 18) {
                        if (images[0] != null && images[0].length > 0) {
                            images[24] = images[0];
                        } else {
                            loadImages(24);
                        }

                    } else if (counters3[2] == 20) {
                        stageTiles = GameUtils.readBytes2D("/res/c/i.dat");
                        statTable = GameUtils.readBytes3D("/res/c/j.dat");
                        lastStage = stageIndex;
                        visitedFlags = new byte[stageTiles.length][];
                        for (int i = 0; i < stageTiles.length; i++) {
                            visitedFlags[i] = new byte[stageTiles[i].length / 4];
                        }
                        stats = new short[stats.length];
                        pendingIds = new int[0];

                        if (stats[34] < 0) {
                            initGame();
                        } else {
                            loadGameState();
                            loadSettings();
                            if (stats[34] < 0) {
                                initGame();
                            }
                        }
                        player.animFrame = 0;
                        player.animMode = 2;
                        player.animStep = 0;

                        loadStats();
                    } else if (counters3[2] == 28) {

                        stats[35] = stats[86] = 0;
                        if (stats[34] >= 0) {
                            stats[35] = 0;
                            stats[86] = 1;
                            if (activeSprites != null) {
                                for (int i = 0; i < activeSprites.length; i++) {
                                    if (activeSprites[i] != null && activeSprites[i].layerId == 29) {
                                        updateAnimState(activeSprites[i], 0, 0);
                                    }
                                }
                            }
                        }
                        mapCode = stageTiles[stageIndex][subIndex << 2];
                        mapIndex = mapIndexFor(stageIndex);

                        mapData[mapSlot] = null;

                        mapSlot = toDirection(mapIndex);

                        mapData[mapSlot] = GameUtils.readShorts2D(GameUtils.openResource(new StringBuffer().append("/res/c/m_").append(mapSlot).append(".dat").toString()));
                        if (visitedFlags[stageIndex][subIndex] != 1) {
                            needsRedraw = true;
                            visitedFlags[stageIndex][subIndex] = 1;
                        } else {
                            needsRedraw = false;
                        }

                        loadItemImage(mapIndex);

                        loadTileData(28);
                        loadTileData(29);
                        loadTileData(30);
                        loadTileData(32);
                        loadTileData(37);
                        loadImages(28);
                        loadImages(29);
                        loadImages(30);
                        loadImages(32);
                        createOverlay(32);

                        loadImages(37);
                        if (mapSlot == 4) {
                            updateAnimState(player, 15, 0);
                        } else {
                            updateAnimState(player, 0, 0);
                        }

                        stats[90] = 0;
                        int count = 0;
                        for (int i = 0; i < visitedFlags[stageIndex].length; i++) {
                            if (visitedFlags[stageIndex][i] == 1) {
                                count++;
                            }
                        }
                        progress[stageIndex] = (byte) (count * 100 / visitedFlags[stageIndex].length);

                        actor = new ActorState();
                        actor.gridLinks = new int[12][12];

                        bufferTertiary = new ActorState();
                        bufferTertiary.gridLinks = new int[30][12];
                        stats[4] = 0;

                        loadLevel(mapCode);
                        updateWaypointsAll();

                        loadHudLayout();
                        setCameraBounds(viewWidth, viewHeight);

                        stats[87] = 0;
                        stats[88] = 0;

                        anchor = actorBounds(player);
                    } else if (counters3[2] == 32) {

                        loadStage();
                        prepareStage();

                        buildItems();
                        mergeArrays();
                        lastStage = stageIndex;

                    } else if (counters3[2] == 36) {

                        chests = chestSpecs(subIndex, chestTable[stageIndex]);

                        stats[24] = 0;
                        dropItems = buildDrops(subIndex, stageData[stageIndex]);

                        rewardFlags[0] = 0;

                        drawEntry(player, 19, 64, 0, 0, player.direction, 26, 1, 0, 1, 0);
                    }
                    else if (counters3[2] == 37) {
                        if (stageIndex == 0) {
                            alternateMode = true;
                            dialogDone = true;

                        }
                    }

                    if (counters3[2] > counters3[3]) {
                        counters3[2] = 0;
                        GameUtils.pushInt(screenState, 7);

                        GameUtils.pushByte(subState2, 0);

                        busy = false;
                        playStageMusic();
                        exitRequested = false;
                    }
                    break;
                case 33:
                    counters3[2]++;
                    counters3[3] = 20;
                    if (counters3[2] == 6) {
                        RecordStoreWrapper store = new RecordStoreWrapper(saveStoreName);
                        byte[] buffer = {-1};
                        if (store.getCount() == 0) {
                            buffer[0] = -1;
                        } else {
                            buffer = store.getRecord();
                        }
                        stats[34] = buffer[0];

                        store.close();
                    } else if (counters3[2] == 8) {

                        for (int i = 0; i < 8; i++) {
                            stats[i + 100] = 0;
                        }
                    } else if (counters3[2] == 10) {
                        musicTracks[5] = MusicManager.createPlayer("/res/c/s5.mid");
                        MusicManager.restoreVolume();
                    } else if (counters3[2] == 12) {
                        createBackground(49);

                    }
                    if (counters3[2] >= counters3[3]) {
                        counters3[2] = 0;
                        counters3[3] = 50;

                        cycle[10]++;
                        cycle[10] = cycle[10] < getWeaponType() ? cycle[10] : 0;

                        GameUtils.pushInt(screenState, 42);
                    }
                    break;
                case 34:
                    counters3[3] = 10;
                    counters3[2]++;
                    if (counters3[2] == 1) {
                        if (alternateMode) {
                            dialogDone = true;

                            replaceMarqueeId(24, 25);
                            replaceMarqueeId(23, 24);
                            replaceMarqueeId(19, 20);
                            replaceMarqueeId(16, 17);
                            replaceMarqueeId(9, 10);
                            replaceMarqueeId(3, 4);
                        }
                    } else if (counters3[2] == 2) {

                        for (int i = 1; i <= 21; i++) {
                            clearFrames(i);
                            resetLayer(i);
                        }
                        monsters = null;
                        activeScene = null;
                        for (int i = 44; i <= 48; i++) {
                            clearFrames(i);
                            resetLayer(i);
                        }
                        clearFrames(29);
                        resetLayer(29);
                        clearFrames(30);
                        resetLayer(30);
                        clearFrames(37);
                        resetLayer(37);
                        clearFrames(41);
                        resetLayer(41);
                        clearFrames(42);
                        resetLayer(42);
                        resetLayer(25);
                        resetLayer(33);
                        clearFrames(33);
                        resetLayer(39);
                        clearFrames(39);
                        System.gc();

                        refreshScene();
                    } else if (counters3[2] == 5) {
                        stats[17] = (short) ((anchor[0] / 240) + stageTiles[stageIndex][(subIndex << 2) + 1]);
                        stats[18] = (short) ((anchor[1] / 320) + stageTiles[stageIndex][(subIndex << 2) + 2]);
                        subIndex = nextSub;

                        mapCode = stageTiles[stageIndex][subIndex << 2];
                        mapIndex = mapIndexFor(stageIndex);

                        mapData[mapSlot] = null;

                        mapSlot = toDirection(mapIndex);

                        mapData[mapSlot] = GameUtils.readShorts2D(GameUtils.openResource(new StringBuffer().append("/res/c/m_").append(mapSlot).append(".dat").toString()));
                        if (visitedFlags[stageIndex][subIndex] != 1) {
                            needsRedraw = true;
                            visitedFlags[stageIndex][subIndex] = 1;
                        } else {
                            needsRedraw = false;
                        }

                        int count = 0;
                        for (int i = 0; i < visitedFlags[stageIndex].length; i++) {
                            if (visitedFlags[stageIndex][i] == 1) {
                                count++;
                            }
                        }
                        progress[stageIndex] = (byte) (count * 100 / visitedFlags[stageIndex].length);

                        actor = new ActorState();
                        actor.gridLinks = new int[12][12];

                        bufferTertiary = new ActorState();
                        bufferTertiary.gridLinks = new int[30][12];
                        stats[4] = 0;

                        loadLevel(mapCode);
                        updateWaypointsAll();

                        player.gridLinks = new int[46][12];
                        if (groupRules[player.groupIndex][4] == 1 && player.groupSlots[player.groupIndex][0][0] == 1) {
                        } else {
                            player.groupSlots = new short[6][][];
                            for (int i = 0; i < player.groupSlots.length; i++) {
                                player.groupSlots[i] = new short[Actor.templates[player.templateIndex][groupRules[i][1]][6]][16];
                            }
                            player.groupCounts = new byte[6];
                        }

                        loadHudLayout();
                        refreshScene();

                        setCameraBounds(viewWidth, viewHeight);

                        if (alternateMode) {
                            Actor.setPosition(player, (cameraOffset[0] + 50), cameraOffset[1]);
                        } else {
                            Actor.setPosition(player, cameraOffset[0], cameraOffset[1]);
                        }

                    } else if (counters3[2] == 6) {

                        anchor = actorBounds(player);
                        prepareStage();
                        loadStage();
                        buildItems();
                        setMoveState(0, 0);
                        stats[35] = 0;
                        stats[1] = 0;
                        stats[55] = 0;
                        stats[24] = 0;
                        stats[61] = 0;

                        stats[76] = 0;
                        stats[49] = 0;
                        stats[33] = -1;
                        stats[93] = 0;
                        stats[96] = 0;
                        stats[62] = 5;
                        stats[15] = 0;
                        activeIndex = 0;

                        chests = chestSpecs(subIndex, chestTable[stageIndex]);
                        dropItems = buildDrops(subIndex, stageData[stageIndex]);

                        if (lastStage != stageIndex) {
                            lastStage = stageIndex;

                            stats[87] = 0;
                            stats[88] = 0;

                        } else {
                            stats[87] = 3;
                            stats[88] = 0;
                        }

                    } else if (counters3[2] == 7) {
                        System.gc();
                    }
                    if (counters3[2] >= counters3[3]) {
                        counters3[2] = 0;
                        stats[17] = (short) ((anchor[0] / 240) + stageTiles[stageIndex][(subIndex << 2) + 1]);
                        stats[18] = (short) ((anchor[1] / 320) + stageTiles[stageIndex][(subIndex << 2) + 2]);
                        busy = false;
                        GameUtils.pushInt(screenState, 7);

                    }
                    break;
                case 35:
                    counters3[3] = 2;
                    counters3[2]++;
                    if (counters3[2] == 1) {

                        initLevel();
                    }
                    if (counters3[2] >= counters3[3]) {
                        counters3[2] = 0;

                        playStageMusic();
                        busy = false;
                        GameUtils.pushInt(screenState, 7);
                        GameUtils.pushByte(subState2, 0);
                        loadTileData(39);
                        loadImages(39);
                        openTaskDialog();
                        drawEntry(actor, 9, 0, stats[13], stats[14], 1, 39, 1, 1, 2, 1);
                    }
                    break;
                case 36:
                    counters3[3] = 10;
                    counters3[2]++;
                    if (counters3[2] == 2) {
                        if (activeScene.layerId == 45) {
                            initLevel();
                        }
                        System.gc();
                    }
                    if (counters3[2] >= counters3[3]) {
                        counters3[2] = 0;

                        if (activeScene.layerId == 45) {
                            startFade(1, 16, 0);
                        } else {
                            stopFade();
                        }
                        activeScene = null;
                        GameUtils.pushInt(screenState, 7);
                        GameUtils.pushByte(subState2, 0);
                        busy = false;
                        exitRequested = false;
                    }
                    break;
                case 37:
                    counters3[3] = 10;
                    counters3[2]++;
                    if (counters3[2] == 2) {
                        if (stats[16] == 44) {
                            countdownActive = true;
                            resetLayer(39);
                            clearFrames(39);
                        }
                        loadTileData(31);
                        loadImages(31);
                    } else if (counters3[2] == 8) {

                        createBackground(stats[16]);
                    }
                    if (counters3[2] >= counters3[3]) {
                        counters3[2] = 0;
                        if (stats[16] == 46) {
                            for (int i = 1; i < 20; i++) {
                                if (i != 17 && i != 8) {
                                    clearFrames(i);
                                    resetLayer(i);
                                }
                            }
                        }
                        GameUtils.pushInt(screenState, 27);
                        GameUtils.pushByte(subState2, 0);
                        playMusic(6, -1);

                        busy = false;
                        exitRequested = true;

                    }
                    break;
                case 40:

                    if (++counters3[0] >= (counters3[1] = 41)) {
                        counters3[0] = 0;
                        for (int i = 0; i < bgImages.length; i++) {
                            bgImages[i] = null;
                        }
                        GameUtils.pushInt(screenState, 41);

                    }
                    break;
                case 41:

                    if (++counters3[0] >= (counters3[1] = 12)) {
                        counters3[0] = 0;
                        for (int i = 0; i < bgImages.length; i++) {
                            bgImages[i] = null;
                        }
                        counters3[2] = 0;
                        counters3[3] = 50;
                        images[34] = new Image[1];
                        images[34][0] = GameUtils.loadPngFrame(40, (byte) 0);

                        cycle[10] = (short) GameUtils.randomNonNegative(6);
                        screenState[0] = 33;
                    }
                    break;
                case 38:
                    counters3[3] = 10;
                    counters3[2]++;
                    if (counters3[2] == 2) {
                        activeScene = null;
                        clearFrames(49);
                        resetLayer(49);
                    } else if (counters3[2] == 4) {
                        dialogLayer = new ActorState();
                        dialogLayer.gridLinks = new int[4][12];
                        dialogLayer.layerId = 39;
                        resetLayer(26);
                        clearFrames(26);
                        resetLayer(24);
                        clearFrames(24);
                        resetLayer(0);
                        clearFrames(0);
                        resetLayer(31);
                        clearFrames(31);
                        resetLayer(37);
                        clearFrames(37);
                        loadTileData(33);
                        loadImages(33);
                        loadTileData(39);
                        loadImages(39);
                        loadTileData(27);
                        loadImages(27);
                        System.gc();
                    } else if (counters3[2] == 8) {

                        openTaskDialog();

                        drawEntry(dialogLayer, 0, 0, stats[13], stats[14], 1, 33, 1, 1, 2, 1);
                        drawEntry(dialogLayer, 1, 1, stats[13], stats[14], 1, 33, 1, 0, 2, 0);
                        drawEntry(dialogLayer, 2, 0, stats[13], stats[14], 1, 39, 1, 0, 2, 1);
                        drawEntry(dialogLayer, 3, 2, stats[13], stats[14], 1, 33, 1, 1, 2, 0);

                        applyEquipmentBonus();
                        if (stats[34] > 0) {
                            grid[currentIndex][actionState[currentIndex]][0] = 1;
                        }
                        stats[73] = 0;
                        playMusic(5, -1);
                    }
                    if (counters3[2] >= counters3[3]) {
                        playMusic(5, -1);
                        GameUtils.pushInt(screenState, 4);
                        GameUtils.pushByte(subState2, 1);
                    }
                    break;
                case 51:
                    if (threshold < 50) {
                        thresholdClamped = true;
                        threshold = 50;
                    }
                    resetLayer(33);
                    clearFrames(33);
                    resetLayer(0);
                    clearFrames(0);
                    resetLayer(24);
                    clearFrames(24);
                    resetLayer(25);
                    clearFrames(25);
                    resetLayer(26);
                    clearFrames(26);
                    resetLayer(28);
                    clearFrames(28);
                    clearFrames(49);
                    resetLayer(49);
                    clearFrames(29);
                    resetLayer(29);
                    clearFrames(30);
                    resetLayer(30);
                    clearFrames(32);
                    resetLayer(32);
                    clearFrames(50);
                    resetLayer(50);
                    clearFrames(51);
                    resetLayer(51);
                    clearFrames(52);
                    resetLayer(52);
                    clearFrames(53);
                    resetLayer(53);
                    clearFrames(54);
                    resetLayer(54);
                    clearFrames(55);
                    resetLayer(55);
                    clearFrames(56);
                    resetLayer(56);
                    System.gc();
                    break;
            }
            if (stats[47] == 1 && stats[68] > 0) {
                stats[68]--;
            }
            if (stats[74] > 0) {
                stats[74]--;
            }
            renderer.tileIds = counters3;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

}
