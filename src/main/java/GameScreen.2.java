import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameTips {
    public int pageIndex = 0;
    private GameView renderer;
    private int[] flags2 = new int[6];
    private boolean busy;
    public byte[] actionState;
    public byte currentIndex;
    public byte subState;
    public byte[][][] grid;
    private int[] counters3;
    public Player player;
    TreeNode[] monsters;
    private ActorState cursorSprite;
    private ActorState activeScene;
    private ActorState dialogLayer;
    private int[] anchor;
    protected Image[][] images;
    private int lastKey;
    int[] screenState = {40, 33};
    private int initialScreen;
    public byte[] subState2;
    private int[][] commandTable2;
    private static boolean battleStarted = false;
    // allows the paid revive offer once per death
    private boolean canOfferRevive = true;
    private static boolean countdownActive = false;
    private static int countdown = 280;
    private static String cornerMark = "#";
    private static String hintText = "\u63095\u952e\u7ee7\u7eed";
    private static boolean blinkOn = false;
    private static ObjectList menuItems = new ObjectList();
    private int lastIndex = -1;
    int hitDelay = 0;
    private int[] fireFlags;
    private int hitCount;
    private int divineRewardCount;
    private int bonusLevel;
    private int levelUnlockCount;
    private static String currentText;
    private static boolean dialogPending = false;
    private int failTimer;
    private static int activeSlot = 0;
    private String messageText2;
    // when set, skills cost no mana
    private static boolean skillCostFree = false;
    private static boolean awaitingFire = false;
    private static int dialogStep = 0;
    private static boolean jumpPending;
    private static boolean leftSkillUsed;
    private static boolean rightSkillUsed;
    private Image[] icons;

    public final void update() {
        try {
            preUpdate();
            if (this.player != null && this.player.hp[0] > 0 && !canOfferRevive) {
                canOfferRevive = true;
            }
            // the player died with no revive items left: offer a paid revive
            if (this.player != null && this.screenState[0] == 7 && canOfferRevive && this.player.hp[0] <= 0
                    && itemCounts[8] <= 0) {
                activeSlot = 7;
                stopMusic();
                PaymentStatusListener.status = -1;
                GameUtils.pushInt(this.screenState, 57);
            }
            try {
                if (this.screenState[0] == 29) {
                    if (PaymentStatusListener.status == 0) {
                        GameUtils.pushInt(this.screenState, 55);
                    } else if (PaymentStatusListener.status == 1) {
                        applyReward();
                        GameUtils.pushInt(this.screenState, 54);
                    }
                    if (getValue(-7) == 1) {
                        this.screenState[0] = initialScreen;
                        playMusic(commandTable2[0][0], -1);
                        setValue(-7, 0);
                    }
                } else if (!transitionActive) {
                    if (gameVars[44] > 0) {
                        if (gameVars[47] > 0 && gameVars[68] == 0) {
                            handleActionInput();
                        }
                    } else {
                        screenSwitch:
                        switch (this.screenState[0]) {
                            case 4:
                                updateSelection();
                                switch (subState2[0]) {
                                    case 1:
                                        monsters = null;
                                        releaseResources();
                                        for (int i = 0; i <= 24; i++) {
                                            clearFrames(i);
                                            resetLayer(i);
                                        }
                                        for (int i = 50; i <= 56; i++) {
                                            clearFrames(i);
                                            resetLayer(i);
                                        }
                                        clearFrames(26);
                                        resetLayer(26);
                                        clearFrames(28);
                                        resetLayer(28);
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
                                        if (gameVars[73] == 1) {
                                            if (getValue(-6) != 1 && getValue(-5) != 1 && getValue(53) != 1) {
                                                if (getValue(-7) == 1 || getValue(-11) == 1) {
                                                    clearValues();
                                                    if (subState == 1) {
                                                        subState = 0;
                                                        playMusic(5, -1);
                                                    }
                                                }
                                            } else {
                                                switch (menuActions[grid[currentIndex][actionState[currentIndex]][0]]) {
                                                    case 0:
                                                        if (subState == 0) {
                                                            if (gameVars[34] > 0) {
                                                                subState = 1;
                                                                break;
                                                            }
                                                            hitCount = 0;
                                                            divineRewardCount = 0;
                                                            bonusLevel = 0;
                                                            saveStats();
                                                            menuItems = GameUtils.wrapText(renderer.fonts[0], storyTexts[0], 190);
                                                            GameUtils.pushInt(this.screenState, 51);
                                                            break;
                                                        }
                                                        if (subState == 1 && getValue(-6) == 1) {
                                                            // wipe the saved game by marking its first byte
                                                            RecordStoreWrapper store = new RecordStoreWrapper(recordName);
                                                            byte[] buffer = store.getRecord();
                                                            buffer = new byte[buffer.length];
                                                            buffer[0] = -1;
                                                            store.setRecord(buffer, buffer.length);
                                                            store.close();
                                                            loadSettings();
                                                            hitCount = 0;
                                                            divineRewardCount = 0;
                                                            bonusLevel = 0;
                                                            saveStats();
                                                            gameVars[34] = buffer[0];
                                                            extraVars[10] = (short) GameUtils.randomNonNegative(6);
                                                            dialogLayer = null;
                                                            counters3[2] = 0;
                                                            if (gameVars[34] < 0 && !battleStarted) {
                                                                gameVars[16] = 44;
                                                                battleStarted = true;
                                                                GameUtils.pushInt(this.screenState, 37);
                                                                break;
                                                            }
                                                            GameUtils.pushInt(this.screenState, 32);
                                                        }
                                                        break;
                                                    case 1:
                                                        if (gameVars[34] <= 0 && !battleStarted) {
                                                            extraVars[10] = (short) GameUtils.randomNonNegative(6);
                                                            gameVars[16] = 44;
                                                            battleStarted = true;
                                                            GameUtils.pushInt(this.screenState, 37);
                                                            counters3[2] = 0;
                                                            break;
                                                        }
                                                        extraVars[10] = (short) GameUtils.randomNonNegative(6);
                                                        dialogLayer = null;
                                                        GameUtils.pushInt(this.screenState, 32);
                                                        counters3[2] = 0;
                                                        break;
                                                    case 2:
                                                        stopMusic();
                                                        gameVars[66] = 0;
                                                        gameVars[67] = 2;
                                                        initSprites();
                                                        GameUtils.pushInt(this.screenState, 4);
                                                        GameUtils.pushByte(subState2, 4);
                                                        break;
                                                    case 3:
                                                        stopMusic();
                                                        GameUtils.pushInt(this.screenState, 4);
                                                        GameUtils.pushByte(subState2, 5);
                                                        break;
                                                    case 5:
                                                        stopMusic();
                                                        break;
                                                    case 6:
                                                        stopMusic();
                                                        GameUtils.pushInt(this.screenState, 4);
                                                        GameUtils.pushByte(subState2, 3);
                                                        break;
                                                    case 7:
                                                        {
                                                            ((MIDlet) GameMIDlet.instance).platformRequest("http://games.example");
                                                            renderer.exitRequested = true;
                                                            renderer.stopped = true;
                                                            break;
                                                        }
                                                    case 8:
                                                        {
                                                            stopMusic();
                                                            ((MIDlet) GameMIDlet.instance).platformRequest("http://games.example");
                                                            break;
                                                        }
                                                    case 9:
                                                        {
                                                            stopMusic();
                                                            ((MIDlet) GameMIDlet.instance).platformRequest("http://games.example");
                                                            break;
                                                        }
                                                    default:
                                                        break;
                                                }
                                                stopMusic();
                                                setValue(-6, 0);
                                                setValue(-5, 0);
                                                setValue(53, 0);
                                            }
                                        }
                                        break;
                                    case 3:
                                        if (getValue(-3) != 1 && getValue(52) != 1) {
                                            if (getValue(-4) == 1 || getValue(54) == 1) {
                                                MusicManager.setSoundEnabled(true);
                                                MusicManager.saveRecord();
                                                clearValues();
                                            }
                                        } else {
                                            MusicManager.setSoundEnabled(false);
                                            MusicManager.saveRecord();
                                            clearValues();
                                        }
                                        if (getValue(-7) != 1 && getValue(-11) != 1) {
                                            break;
                                        }
                                        clearValues();
                                        GameUtils.pushInt(this.screenState, this.screenState[1]);
                                        GameUtils.pushByte(subState2, subState2[1]);
                                        if (subState2[0] == 1) {
                                            playMusic(commandTable2[0][0], -1);
                                        }
                                        break;
                                    case 4:
                                        if (getValue(52) != 1 && getValue(-3) != 1) {
                                            if (getValue(-4) == 1 || getValue(54) == 1) {
                                                clearValues();
                                                gameVars[66]++;
                                                if (gameVars[66] > gameVars[67] - 1) {
                                                    gameVars[66] = 0;
                                                }
                                            }
                                        } else {
                                            clearValues();
                                            gameVars[66]--;
                                            if (gameVars[66] < 0) {
                                                gameVars[66] = (short) (gameVars[67] - 1);
                                            }
                                        }
                                        if (getValue(-7) != 1 && getValue(-11) != 1) {
                                            break;
                                        }
                                        clearValues();
                                        GameUtils.pushInt(this.screenState, this.screenState[1]);
                                        GameUtils.pushByte(subState2, subState2[1]);
                                        if (subState2[0] == 1) {
                                            playMusic(commandTable2[0][0], -1);
                                        }
                                        break;
                                    case 5:
                                        {
                                            switch (lastKey) {
                                                case -7:
                                                    clearValues();
                                                    GameUtils.pushInt(this.screenState, this.screenState[1]);
                                                    GameUtils.pushByte(subState2, subState2[1]);
                                                    if (subState2[0] == 1) {
                                                        playMusic(commandTable2[0][0], -1);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 11:
                                        if (menuTypes[currentIndex] == 22 && actionState[currentIndex] == 0
                                                && grid[currentIndex][0][0] != gameVars[46]) {
                                            gameVars[46] = grid[currentIndex][0][0];
                                            for (int i = 0; i < paletteSlots.length; i++) {
                                                images[0][paletteSlots[i]] = images[0][paletteTable[roleData[partyOrder[gameVars[46]]][1]][i]];
                                            }
                                            spawnEffect(cursorSprite, 11, 52, gameVars[13], gameVars[14], 1, 24, 1, 1, 2, 0);
                                        }
                                        if (getValue(-6) == 1 || getValue(-5) == 1 || getValue(53) == 1) {
                                            clearValues();
                                            switch (menuTypes[currentIndex]) {
                                                case 22:
                                                    switch (actionState[currentIndex]) {
                                                        case 0:
                                                            if (roleData[partyOrder[grid[currentIndex][0][0]]][0] > 0) {
                                                                if (roleLockFlags[grid[currentIndex][0][0]] == 0) {
                                                                    switchRole(partyOrder[grid[currentIndex][0][0]]);
                                                                    actionState[currentIndex] = 3;
                                                                    subState = 0;
                                                                    byte temp = partyOrder[0];
                                                                    if (grid[currentIndex][0][0] < partyOrder.length) {
                                                                        partyOrder[0] = partyOrder[grid[currentIndex][0][0]];
                                                                        partyOrder[grid[currentIndex][0][0]] = temp;
                                                                    }
                                                                    grid[1] = new byte[][]{new byte[3], new byte[3],
                                                                            new byte[3]};
                                                                } else {
                                                                    actionState[currentIndex] = 3;
                                                                    subState = 1;
                                                                }
                                                            }
                                                            break;
                                                        case 3:
                                                            actionState[currentIndex] = 0;
                                                            subState = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 23:
                                                    switch (actionState[currentIndex]) {
                                                        case 0:
                                                            if (itemIds[grid[currentIndex][0][0]] < 12 && itemIds[grid[currentIndex][0][0]] != 2
                                                                    || itemIds[grid[currentIndex][0][0]] > 17
                                                                    || itemCounts[itemIds[grid[currentIndex][0][0]]] <= 0) {
                                                                break;
                                                            }
                                                            if (itemIds[grid[currentIndex][0][0]] >= 12 && itemIds[grid[currentIndex][0][0]] <= 14
                                                                    || itemIds[grid[currentIndex][0][0]] == 2) {
                                                                if (this.player.hp[0] < this.player.hp[1] + this.player.hp[3]) {
                                                                    actionState[currentIndex] = 2;
                                                                    break;
                                                                }
                                                                actionState[currentIndex] = 3;
                                                                subState = 1;
                                                                break;
                                                            }
                                                            if (itemIds[grid[currentIndex][0][0]] == 15) {
                                                                if (this.player.mp[0] < this.player.mp[1]) {
                                                                    actionState[currentIndex] = 2;
                                                                    break;
                                                                }
                                                                actionState[currentIndex] = 3;
                                                                subState = 1;
                                                                break;
                                                            }
                                                            if (itemIds[grid[currentIndex][0][0]] == 16) {
                                                                actionState[currentIndex] = 2;
                                                                break;
                                                            }
                                                            if (itemIds[grid[currentIndex][0][0]] == 17) {
                                                                if (chapter != 0 && chapter != 1) {
                                                                    actionState[currentIndex] = 2;
                                                                } else {
                                                                    actionState[currentIndex] = 3;
                                                                    subState = 1;
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            useItem(itemIds[grid[currentIndex][0][0]]);
                                                            if (itemIds[grid[currentIndex][0][0]] == 17) {
                                                                actionState[currentIndex] = 0;
                                                                subState = 0;
                                                                GameUtils.pushInt(this.screenState, 7);
                                                                GameUtils.pushByte(subState2, 0);
                                                                busy = false;
                                                                transitionActive = true;
                                                                if (gameVars[90] == 1) {
                                                                    spriteFrames[0] = spriteFrames[24];
                                                                    spriteAnims[0] = spriteAnims[24];
                                                                    spriteRects[0] = spriteRects[24];
                                                                    spriteModules[0] = spriteModules[24];
                                                                    spriteTimings[0] = spriteTimings[24];
                                                                    this.player.posX -= GameUtils.clampToUnit(50);
                                                                    gameVars[90] = 0;
                                                                    this.player.attackTable[19][1] = 80;
                                                                }
                                                                changeScene(2, 16, 2);
                                                                sceneTransition = 1;
                                                                break;
                                                            }
                                                            actionState[currentIndex] = 3;
                                                            subState = 0;
                                                            break;
                                                        case 3:
                                                            actionState[currentIndex] = 0;
                                                            subState = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 24:
                                                    {
                                                        byte artifact;
                                                        GameView.frameCount = artifact = artifactIds[grid[currentIndex][actionState[currentIndex]][0]];
                                                        if (dialogPending) {
                                                            // confirming the unequip question
                                                            if (currentText.equals("装备栏已满，无法装备,是否卸载?")
                                                                    || currentText.equals("已经装备，是否卸载?")) {
                                                                if (GameView.frameCount == GameView.equippedSlots[0]) {
                                                                    GameView.slotReady[0] = 0;
                                                                    if (GameView.equippedSlots[0] >= 0) {
                                                                        GameDataTables.slotAssigned[GameView.equippedSlots[0]] = -1;
                                                                    }
                                                                    GameView.equippedSlots[0] = -1;
                                                                } else if (GameView.frameCount == GameView.equippedSlots[1]) {
                                                                    GameView.slotReady[1] = 0;
                                                                    if (GameView.equippedSlots[1] >= 0) {
                                                                        GameDataTables.slotAssigned[GameView.equippedSlots[1]] = -1;
                                                                    }
                                                                    GameView.equippedSlots[1] = -1;
                                                                }
                                                                GameDataTables.isEquipped[GameView.frameCount] = 0;
                                                            }
                                                            applyEquipmentBonus();
                                                            dialogPending = false;
                                                            return;
                                                        }
                                                        if (artifactUnlocked[artifact][0] == 1) {
                                                            if (GameView.equippedSlots[0] != -1 && GameView.equippedSlots[1] != -1) {
                                                                currentText = "装备栏已满，无法装备,是否卸载?";
                                                                dialogPending = true;
                                                                return;
                                                            }
                                                            if (GameDataTables.isEquipped[artifact] == 0) {
                                                                if (GameView.slotReady[0] == 0) {
                                                                    GameView.slotReady[0] = 1;
                                                                } else if (GameView.slotReady[1] == 0) {
                                                                    GameView.slotReady[1] = 1;
                                                                }
                                                                GameView.frameCount = artifact;
                                                                if (GameView.equippedSlots[0] == -1) {
                                                                    GameView.equippedSlots[0] = (byte) GameView.frameCount;
                                                                    GameDataTables.slotAssigned[GameView.frameCount] = 1;
                                                                } else if (GameView.equippedSlots[1] == -1) {
                                                                    GameView.equippedSlots[1] = (byte) GameView.frameCount;
                                                                    GameDataTables.slotAssigned[GameView.frameCount] = 1;
                                                                }
                                                                applyEquipmentBonus();
                                                                GameDataTables.isEquipped[artifact] = 1;
                                                                currentText = "成功装备该神器";
                                                            } else if (GameDataTables.isEquipped[artifact] == 1) {
                                                                currentText = "已经装备，是否卸载?";
                                                            }
                                                        } else {
                                                            currentText = "装备尚未开启，无法装备";
                                                        }
                                                        dialogPending = true;
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        if (getValue(-7) != 1 && getValue(-11) != 1) {
                                            break;
                                        }
                                        setValue(-7, 0);
                                        setValue(-11, 0);
                                        switch (actionState[currentIndex]) {
                                            case 0:
                                                if (dialogPending) {
                                                    if (!currentText.equals("装备栏已满，无法装备,是否卸载?")
                                                            && !currentText.equals("已经装备，是否卸载?")) {
                                                        return;
                                                    }
                                                    dialogPending = false;
                                                    return;
                                                }
                                                GameUtils.pushInt(this.screenState, 7);
                                                GameUtils.pushByte(subState2, 0);
                                                playMusic(commandTable2[0][0], -1);
                                                busy = false;
                                                for (int i = 0; i < paletteSlots.length; i++) {
                                                    images[0][paletteSlots[i]] = images[0][paletteTable[this.player.roleId][i]];
                                                }
                                                break;
                                            case 1:
                                                actionState[currentIndex] = 0;
                                                break;
                                            case 2:
                                                if (menuTypes[currentIndex] == 22) {
                                                    actionState[currentIndex] = 1;
                                                }
                                                if (menuTypes[currentIndex] == 23) {
                                                    actionState[currentIndex] = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 12:
                                        handleSkillMenu();
                                        break;
                                    case 13:
                                        handleKeys();
                                        break;
                                    case 21:
                                        if (getValue(48) == 1) {
                                            setValue(48, 0);
                                            GameUtils.pushInt(this.screenState, 4);
                                            GameUtils.pushByte(subState2, 30);
                                            gameVars[39] = 40;
                                        }
                                        break;
                                    case 28:
                                        handleUpgradeInput();
                                        break;
                                    case 30:
                                        if (gameVars[39] == 0 && getValue(48) == 1) {
                                            setValue(48, 0);
                                            busy = false;
                                            GameUtils.pushInt(this.screenState, 7);
                                            GameUtils.pushByte(subState2, 0);
                                            playStageMusic();
                                        }
                                        break;
                                    case 31:
                                        onIdle();
                                        break;
                                    case 32:
                                        if (actionState[currentIndex] == 1) {
                                            if (getValue(52) != 1 && getValue(-3) != 1) {
                                                if (getValue(-4) == 1 || getValue(54) == 1) {
                                                    clearValues();
                                                    gameVars[66]++;
                                                    if (gameVars[66] > gameVars[67] - 1) {
                                                        gameVars[66] = 0;
                                                    }
                                                }
                                            } else {
                                                clearValues();
                                                gameVars[66]--;
                                                if (gameVars[66] < 0) {
                                                    gameVars[66] = (short) (gameVars[67] - 1);
                                                }
                                            }
                                        }
                                        if (getValue(-6) != 1 && getValue(-5) != 1 && getValue(53) != 1) {
                                            if (getValue(-7) != 1 && getValue(-11) != 1) {
                                                break;
                                            }
                                            clearValues();
                                            if (actionState[currentIndex] == 0) {
                                                GameUtils.pushInt(this.screenState, 7);
                                                GameUtils.pushByte(subState2, 0);
                                                playMusic(commandTable2[0][0], -1);
                                                busy = false;
                                                helpPages = null;
                                                break;
                                            }
                                            if (actionState[currentIndex] == 1) {
                                                actionState[currentIndex] = 0;
                                            }
                                            break;
                                        }
                                        clearValues();
                                        if (actionState[currentIndex] == 0) {
                                            actionState[currentIndex] = 1;
                                            gameVars[66] = 0;
                                            gameVars[67] = (short) ((helpPages[pageIndexMap[grid[currentIndex][0][0]]].length + linesPerPage - 1) / linesPerPage);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 7:
                                switch (subState2[0]) {
                                    case 0:
                                        if (getValue(53) == 1 || getValue(-5) == 1) {
                                            fireFlags[0] = 1;
                                            fireFlags[1] = 1;
                                        }
                                        if (awaitingFire) {
                                            if (getValue(53) != 1 && getValue(-5) != 1) {
                                                return;
                                            }
                                            awaitingFire = false;
                                            setValue(53, 0);
                                            setValue(-5, 0);
                                            return;
                                        }
                                        if (gameVars[58] == 0) {
                                            if (getValue(-6) == 1) {
                                                setValue(-6, 0);
                                                savePauseState();
                                                busy = true;
                                                GameUtils.pushByte(subState2, 2);
                                                initSprites();
                                                resetCursor();
                                                stopMusic();
                                                grid[0][0][0] = 0;
                                            }
                                            if (getValue(48) == 1) {
                                                setValue(48, 0);
                                                initSprites();
                                                gameVars[17] = (short) (anchor[0] / 240 + stageOffsets[chapter][(sceneIndex << 2) + 1]);
                                                gameVars[18] = (short) (anchor[1] / 320 + stageOffsets[chapter][(sceneIndex << 2) + 2]);
                                                savePauseState();
                                                busy = true;
                                                GameUtils.pushInt(this.screenState, 7);
                                                GameUtils.pushByte(subState2, 13);
                                            }
                                            if (getValue(-7) == 1) {
                                                setValue(-7, 0);
                                                savePauseState();
                                                stopMusic();
                                                resetCursor();
                                                initSprites();
                                                busy = true;
                                                GameUtils.pushInt(this.screenState, 4);
                                                GameUtils.pushByte(subState2, 11);
                                                flags2[0] = 0;
                                            }
                                            if (itemCounts[0] == 1 && getValue(42) == 1) {
                                                setValue(42, 0);
                                                useQuickItem();
                                            }
                                            if (getValue(35) == 1) {
                                                setValue(35, 0);
                                                PaymentStatusListener.status = -1;
                                                GameUtils.pushInt(this.screenState, 52);
                                            }
                                            if (!busy && !this.player.flags[9]) {
                                                // first artifact skill
                                                if (getValue(55) == 1 && (this.player.motion[0] == 1 || this.player.motion[0] == 0
                                                        || this.player.motion[0] == 2 || this.player.motion[0] == 3
                                                        || this.player.motion[0] == 7 || this.player.motion[0] == 17
                                                        || this.player.motion[0] == 10 || this.player.motion[0] == 12
                                                        || this.player.motion[0] == 19) && (gameVars[6] > 0
                                                        || gameVars[6] == 0 && GameView.equippedSlots[0] != -1 && this.player.mp[0] >= skillCost())) {
                                                    if (getValue(55) == 1) {
                                                        GameView.skillPressed[0] = 1;
                                                        GameView.skillPressed[1] = 0;
                                                        leftSkillUsed = true;
                                                        rightSkillUsed = false;
                                                    }
                                                    if (!skillCostFree) {
                                                        if (GameView.equippedSlots[0] == -1) {
                                                            return;
                                                        }
                                                        changeAction(this.player, 13, 0);
                                                        this.player.mp[0] -= skillCost();
                                                        if (this.player.mp[0] < 0) {
                                                            this.player.mp[0] = 0;
                                                        }
                                                    } else {
                                                        changeAction(this.player, 13, 0);
                                                        advanceTutorial(25, 26);
                                                    }
                                                    setValue(55, 0);
                                                }
                                                // second artifact skill
                                                if (getValue(57) == 1 && (this.player.motion[0] == 1 || this.player.motion[0] == 0
                                                        || this.player.motion[0] == 2 || this.player.motion[0] == 3
                                                        || this.player.motion[0] == 7 || this.player.motion[0] == 17
                                                        || this.player.motion[0] == 10 || this.player.motion[0] == 12
                                                        || this.player.motion[0] == 19) && (gameVars[6] > 0
                                                        || gameVars[6] == 0 && GameView.equippedSlots[1] != -1 && this.player.mp[0] >= skillCost())) {
                                                    if (GameView.equippedSlots[1] == -1) {
                                                        return;
                                                    }
                                                    if (getValue(57) == 1) {
                                                        GameView.skillPressed[2] = 1;
                                                        GameView.skillPressed[3] = 0;
                                                        leftSkillUsed = false;
                                                        rightSkillUsed = true;
                                                    }
                                                    if (!skillCostFree) {
                                                        changeAction(this.player, 13, 0);
                                                        this.player.mp[0] -= skillCost();
                                                    } else {
                                                        changeAction(this.player, 13, 0);
                                                    }
                                                    if (this.player.mp[0] < 0) {
                                                        this.player.mp[0] = 0;
                                                    }
                                                    setValue(57, 0);
                                                }
                                                if (this.player.motion[0] == 12 || this.player.motion[0] == 19) {
                                                    if (getValue(53) != 1 && getValue(-5) != 1) {
                                                        gameVars[56] = 0;
                                                    } else {
                                                        gameVars[56] = 1;
                                                    }
                                                }
                                                if (getValue(53) != 1 && getValue(-5) != 1) {
                                                    gameVars[57] = 0;
                                                } else {
                                                    gameVars[57] = 1;
                                                }
                                                if (getValue(52) != 1 && getValue(-3) != 1) {
                                                    gameVars[110] = 0;
                                                } else {
                                                    gameVars[57] = 1;
                                                }
                                                if (getValue(54) != 1 && getValue(-4) != 1) {
                                                    gameVars[111] = 0;
                                                } else {
                                                    gameVars[57] = 1;
                                                }
                                                if (gameVars[36] == 1) {
                                                    if (getValue(53) == 1 || getValue(-5) == 1) {
                                                        setValue(53, 0);
                                                        setValue(-5, 0);
                                                        showTip(24);
                                                    }
                                                } else if (gameVars[28] == 1) {
                                                    if (getValue(53) == 1 || getValue(-5) == 1) {
                                                        setValue(53, 0);
                                                        setValue(-5, 0);
                                                        showTip(25);
                                                    }
                                                } else if (gameVars[49] == 1) {
                                                    if (getValue(53) == 1 || getValue(-5) == 1) {
                                                        setValue(53, 0);
                                                        setValue(-5, 0);
                                                        if (chapter == 1 && areaIndex[0] == 3 && levelUnlockCount <= 0) {
                                                            activeSlot = 6;
                                                            PaymentStatusListener.status = -1;
                                                            subState = 0;
                                                            GameUtils.pushInt(this.screenState, 56);
                                                        } else if (stageProgress[areaIndex[0]][0] == 0) {
                                                            if (stageProgress[areaIndex[0]][1] == 0) {
                                                                if (areaIndex[0] == 2) {
                                                                    showTip(50);
                                                                } else {
                                                                    showTip(44 + areaIndex[0]);
                                                                }
                                                            }
                                                        } else {
                                                            if (areaIndex[0] == 2 && gameVars[97] == 1) {
                                                                gameVars[97] = 0;
                                                            }
                                                            if (areaIndex[0] == 1) {
                                                                int[][] stageTips = new int[][]{{-1, -1, 3, 4, 5, 6, 7, 8, -1},
                                                                        {-1, -1, -1, 81, 82, 83, 84, 85, -1}};
                                                                if (stageTips[0][chapter] >= 0 && stageTips[1][chapter] >= 0
                                                                        && stageProgress[stageTips[0][chapter]][1] == 0
                                                                        && sceneIndex == stageLevels[1][chapter][stageLevels[1][chapter].length - 1]
                                                                        && (chapter != 7 || chapter == 7 && sceneIndex == 34)) {
                                                                    showTip(stageTips[1][chapter]);
                                                                }
                                                                showTip(64);
                                                            } else {
                                                                showTip(65);
                                                            }
                                                        }
                                                    }
                                                } else if ((getValue(53) == 1 || getValue(-5) == 1) && gameVars[57] == 1) {
                                                    if (this.player.motion[0] != 1 && this.player.motion[0] != 0 && this.player.motion[0] != 2
                                                            && this.player.motion[0] != 3 && this.player.motion[0] != 7
                                                            && this.player.motion[0] != 17 && this.player.motion[0] != 8
                                                            && this.player.motion[0] != 14 && this.player.motion[0] != 9
                                                            && this.player.motion[0] != 10) {
                                                        if (this.player.motion[0] == 12) {
                                                            advanceTutorial(5, 6);
                                                            if (this.player.flags[5]) {
                                                                changeAction(this.player, 18, 0);
                                                            }
                                                        } else if (this.player.motion[0] == 19 && this.player.flags[5]) {
                                                            advanceTutorial(5, 6);
                                                            changeAction(this.player, 20, 0);
                                                        }
                                                    } else {
                                                        setValue(52, 0);
                                                        setValue(-3, 0);
                                                        setValue(54, 0);
                                                        setValue(-4, 0);
                                                        if (jumpPending) {
                                                            jumpPending = false;
                                                            advanceTutorial(13, 14);
                                                        }
                                                        advanceTutorial(4, 5);
                                                        if (this.player.flags[5]) {
                                                            changeAction(this.player, 11, 0);
                                                        } else {
                                                            changeAction(this.player, 16, 0);
                                                        }
                                                        this.player.dirty = true;
                                                        advanceTutorial(14, 15);
                                                    }
                                                }
                                                if (getValue(50) == 1 || getValue(-1) == 1) {
                                                    setValue(50, 0);
                                                    setValue(-1, 0);
                                                    if (this.player.flags[4] && !this.player.flags[6]) {
                                                        if (this.player.motion[0] == 8 || this.player.motion[0] == 9
                                                                || this.player.motion[0] == 14) {
                                                            if (this.player.flags[14]) {
                                                                this.player.flags[14] = false;
                                                            }
                                                            this.player.flags[6] = true;
                                                            this.player.updateBounds(mapData, gameVars[90], 0, 0);
                                                            this.player.direction |= 1;
                                                            this.player.dirty = true;
                                                            playEffect((ActorState) this.player, 14, 0);
                                                            changeAction(this.player, 14, 0);
                                                        }
                                                    } else if (this.player.flags[5] && !this.player.flags[9] && !this.player.flags[4]
                                                            && (this.player.motion[0] == 0 || this.player.motion[0] == 1
                                                            || this.player.motion[0] == 3 || this.player.motion[0] == 10
                                                            || this.player.motion[0] == 12 || this.player.motion[0] == 19
                                                            || this.player.motion[0] == 15 || this.player.motion[0] == 7
                                                            || this.player.motion[0] == 17 || this.player.motion[0] == 2
                                                            || this.player.motion[0] == 11 || this.player.motion[0] == 18
                                                            || this.player.motion[0] == 13)) {
                                                        this.player.direction |= 1;
                                                        this.player.flags[4] = true;
                                                        this.player.flags[5] = false;
                                                        this.player.updateBounds(mapData, gameVars[90], 0, 0);
                                                        this.player.dirty = true;
                                                        changeAction(this.player, 8, 0);
                                                        playEffect((ActorState) this.player, 9, 1);
                                                    }
                                                    advanceTutorial(10, 11);
                                                    if (dialogStep == 13) {
                                                        jumpPending = true;
                                                    }
                                                }
                                                if (getValue(49) == 1 || getValue(51) == 1) {
                                                    if (this.player.flags[4] && !this.player.flags[6]
                                                            && (this.player.motion[0] == 8 || this.player.motion[0] == 9)) {
                                                        this.player.flags[14] = true;
                                                        this.player.flags[6] = true;
                                                        this.player.updateBounds(mapData, gameVars[90], 0, 0);
                                                        changeAction(this.player, 14, 0);
                                                        playEffect((ActorState) this.player, 14, 0);
                                                        this.player.dirty = true;
                                                    }
                                                    if (this.player.flags[5] && !this.player.flags[9] && !this.player.flags[4] && (this.player.motion[0]
                                                            == 0 || this.player.motion[0] == 1 || this.player.motion[0] == 3
                                                            || this.player.motion[0] == 17 || this.player.motion[0] == 10
                                                            || this.player.motion[0] == 15 || this.player.motion[0] == 2)) {
                                                        this.player.direction |= 1;
                                                        this.player.flags[4] = true;
                                                        this.player.flags[5] = false;
                                                        this.player.flags[14] = true;
                                                        this.player.updateBounds(mapData, gameVars[90], 0, 0);
                                                        changeAction(this.player, 8, 0);
                                                        playEffect((ActorState) this.player, 9, 1);
                                                        this.player.dirty = true;
                                                    }
                                                    if (getValue(49) == 1) {
                                                        advanceTutorial(11, 12);
                                                        this.player.inputDir &= 3;
                                                        this.player.inputDir |= 4;
                                                    }
                                                    if (getValue(51) == 1) {
                                                        advanceTutorial(12, 13);
                                                        this.player.inputDir &= 3;
                                                        this.player.inputDir |= 8;
                                                    }
                                                    setValue(49, 0);
                                                    setValue(51, 0);
                                                }
                                                if (getValue(-2) == 1 || getValue(56) == 1) {
                                                    advanceTutorial(21, 22);
                                                    advanceTutorial(20, 21);
                                                    this.player.flags[16] = true;
                                                    setValue(-2, 0);
                                                    setValue(56, 0);
                                                }
                                                if (this.player.motion[0] != 15 || this.player.motion[0] == 15 && !this.player.flags[5]) {
                                                    if (getValue(52) != 1 && getValue(-3) != 1) {
                                                        if (getValue(54) != 1 && getValue(-4) != 1) {
                                                            break screenSwitch;
                                                        }
                                                        if (dialogStep != 20 && dialogStep != 21) {
                                                            this.player.direction &= 3;
                                                            this.player.direction |= 8;
                                                            if (this.player.flags[14]) {
                                                                this.player.flags[14] = false;
                                                            }
                                                            advanceTutorial(0, 1);
                                                            break screenSwitch;
                                                        }
                                                        setValue(54, 0);
                                                        setValue(-4, 0);
                                                        return;
                                                    }
                                                    if (dialogStep == 20 || dialogStep == 21) {
                                                        setValue(52, 0);
                                                        setValue(-3, 0);
                                                        return;
                                                    }
                                                    this.player.direction &= 3;
                                                    this.player.direction |= 4;
                                                    if (this.player.flags[14]) {
                                                        this.player.flags[14] = false;
                                                    }
                                                    advanceTutorial(1, 2);
                                                }
                                            }
                                        }
                                        break screenSwitch;
                                    case 2:
                                        stopMusic();
                                        updateSelection();
                                        if (getValue(-6) == 1 || getValue(-5) == 1 || getValue(53) == 1) {
                                            switch (pauseMenuActions[grid[currentIndex][actionState[currentIndex]][0]]) {
                                                case 2:
                                                    stopMusic();
                                                    gameVars[66] = 0;
                                                    gameVars[67] = 2;
                                                    initSprites();
                                                    GameUtils.pushInt(this.screenState, 4);
                                                    GameUtils.pushByte(subState2, 4);
                                                    break;
                                                case 6:
                                                    stopMusic();
                                                    GameUtils.pushInt(this.screenState, 4);
                                                    GameUtils.pushByte(subState2, 3);
                                                    break;
                                                case 20:
                                                    stopMusic();
                                                    saveGame();
                                                    resumeGame();
                                                    break;
                                                case 26:
                                                    GameUtils.pushByte(subState2, 0);
                                                    playMusic(commandTable2[0][0], -1);
                                                    busy = false;
                                                    break;
                                                case 30:
                                                    playMusic(commandTable2[0][0], -1);
                                                    busy = true;
                                                    GameUtils.pushInt(this.screenState, 7);
                                                    GameUtils.pushByte(subState2, 13);
                                                    initSprites();
                                                    gameVars[17] = (short) (anchor[0] / 240 + stageOffsets[chapter][(sceneIndex << 2) + 1]);
                                                    gameVars[18] = (short) (anchor[1] / 320 + stageOffsets[chapter][(sceneIndex << 2) + 2]);
                                                    break;
                                                case 31:
                                                    stopMusic();
                                                    GameUtils.pushInt(this.screenState, 4);
                                                    GameUtils.pushByte(subState2, 32);
                                                    break;
                                                case 33:
                                                    stopMusic();
                                                    PaymentStatusListener.status = -1;
                                                    GameUtils.pushInt(this.screenState, 52);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            clearValues();
                                        }
                                        if (getValue(-7) != 1 && getValue(-11) != 1) {
                                            break screenSwitch;
                                        }
                                        pageIndex = 0;
                                        GameUtils.pushByte(subState2, 0);
                                        playMusic(commandTable2[0][0], -1);
                                        busy = false;
                                        clearValues();
                                        break screenSwitch;
                                    case 13:
                                        handleKeys();
                                        break screenSwitch;
                                    case 19:
                                        break;
                                    case 23:
                                        if (getValue(53) != 1 && getValue(-5) != 1 && getValue(-6) != 1 && getValue(-7) != 1) {
                                            break screenSwitch;
                                        }
                                        clearValues();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subState2, 0);
                                        counters2[0] = 0;
                                        break screenSwitch;
                                    case 24:
                                        if (getValue(53) != 1 && getValue(-5) != 1 && getValue(-6) != 1 && getValue(-7) != 1) {
                                            break screenSwitch;
                                        }
                                        clearValues();
                                        resetCursor();
                                        initSprites();
                                        renderer.refresh();
                                        actionState[currentIndex] = 1;
                                        subState = 0;
                                        if (this.player.rewardType == 2) {
                                            roleData[this.player.roleIndex][3] = 0;
                                            grid[0][0][0] = 0;
                                            grid[0][0][1] = 0;
                                            grid[0][0][2] = 0;
                                        } else if (this.player.rewardType == 3) {
                                            roleData[this.player.roleIndex][5] = 0;
                                            grid[0][0][0] = 1;
                                            grid[0][0][1] = 1;
                                            grid[0][0][2] = 0;
                                        } else if (this.player.rewardType == 4) {
                                            roleData[this.player.roleIndex][7] = 0;
                                            grid[0][0][0] = 2;
                                            grid[0][0][1] = 2;
                                            grid[0][0][2] = 0;
                                        }
                                        gameVars[32] = 0;
                                        stopMusic();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subState2, 0);
                                        break screenSwitch;
                                    case 25:
                                        if (getValue(53) != 1 && getValue(-5) != 1 && getValue(-6) != 1 && getValue(-7) != 1) {
                                            break screenSwitch;
                                        }
                                        clearValues();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subState2, 0);
                                        counters2[0] = 0;
                                        if (monsters != null && (monsters[0].typeId == 13 && stageProgress[3][1] == 0
                                                || monsters[0].typeId == 14 && stageProgress[4][1] == 0
                                                || monsters[0].typeId == 15 && stageProgress[5][1] == 0
                                                || monsters[0].typeId == 16 && stageProgress[6][1] == 0
                                                || monsters[0].typeId == 17 && stageProgress[7][1] == 0
                                                || monsters[0].typeId == 18 && stageProgress[7][1] == 0
                                                || monsters[0].typeId == 19 && stageProgress[8][1] == 0)) {
                                            break screenSwitch;
                                        }
                                        break;
                                    default:
                                        break screenSwitch;
                                }
                                if (subState == 0) {
                                    if (getValue(-6) == 1 || getValue(-5) == 1 || getValue(53) == 1) {
                                        clearValues();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 32);
                                        counters3[2] = 0;
                                        stopMusic();
                                    }
                                    if (getValue(-7) == 1) {
                                        clearValues();
                                        resumeGame();
                                    }
                                    break;
                                }
                                if (subState == 1) {
                                    // revive with a revive item
                                    if (getValue(-6) == 1 || getValue(-5) == 1 || getValue(53) == 1) {
                                        clearValues();
                                        itemCounts[8]--;
                                        this.player.hp[0] = this.player.hp[1] + this.player.hp[3];
                                        this.player.mp[0] = this.player.mp[1] + this.player.mp[3];
                                        this.player.flags[1] = false;
                                        this.player.dirty = true;
                                        changeAction(this.player, 0, 0);
                                        effectTimers[0] = 10;
                                        spawnEffect(this.player, 19, 64, 0, 0, this.player.facing, 26, 1, 1, 1, 0);
                                        this.player.counters[0] = 2;
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subState2, 0);
                                        playMusic(commandTable2[1][0], -1);
                                        if (itemCounts[8] == 0) {
                                            quickItems = removeItem(quickItems, 8, 0, 0);
                                        }
                                    }
                                    if (getValue(-7) == 1) {
                                        subState = 0;
                                        setValue(-7, 0);
                                    }
                                }
                                break;
                            case 27:
                                if (activeScene.typeId == 49 && getValue(48) == 1) {
                                    setValue(48, 0);
                                    resumeGame();
                                    counters2[0] = 0;
                                }
                                break;
                            case 32:
                            case 33:
                            case 41:
                                if (icons != null && icons.length > 0) {
                                    for (int i = 0; i < icons.length; i++) {
                                        icons[i] = null;
                                    }
                                }
                                break;
                            case 42:
                                if (getValue(-6) == 1 || getValue(-5) == 1 || getValue(53) == 1) {
                                    clearValues();
                                    MusicManager.restoreVolume();
                                    MusicManager.saveRecord();
                                    counters3[0] = counters3[1];
                                    resetLayer(27);
                                    clearFrames(27);
                                    playMusic(5, -1);
                                    GameUtils.pushInt(this.screenState, 27);
                                    GameUtils.pushByte(subState2, 0);
                                    busy = false;
                                    if (gameVars[34] < 0) {
                                        gameVars[74] = 1000;
                                    } else {
                                        gameVars[74] = 25;
                                    }
                                }
                                if (getValue(-7) == 1) {
                                    clearValues();
                                    MusicManager.resetVolume();
                                    MusicManager.saveRecord();
                                    counters3[0] = counters3[1];
                                    resetLayer(27);
                                    clearFrames(27);
                                    playMusic(5, -1);
                                    GameUtils.pushInt(this.screenState, 27);
                                    GameUtils.pushByte(subState2, 0);
                                    busy = false;
                                    if (gameVars[34] < 0) {
                                        gameVars[74] = 1000;
                                        break;
                                    }
                                    gameVars[74] = 25;
                                }
                                break;
                            case 51:
                                if (!battleStarted && (getValue(-6) == 1 || getValue(-5) == 1 || getValue(53) == 1)) {
                                    if (!countdownActive) {
                                        countdown -= 5;
                                        break;
                                    }
                                    countdownActive = false;
                                    countdown = 280;
                                    extraVars[10] = (short) GameUtils.randomNonNegative(6);
                                    gameVars[16] = 44;
                                    GameUtils.pushInt(this.screenState, 37);
                                    counters3[2] = 0;
                                    break;
                                }
                                if (!battleStarted && (getValue(35) == 1 || getValue(48) == 1)) {
                                    extraVars[10] = (short) GameUtils.randomNonNegative(6);
                                    gameVars[16] = 44;
                                    GameUtils.pushInt(this.screenState, 37);
                                    counters3[2] = 0;
                                    break;
                                }
                                if (battleStarted) {
                                    extraVars[10] = (short) GameUtils.randomNonNegative(6);
                                    if (dialogLayer != null) {
                                        dialogLayer = null;
                                    }
                                    GameUtils.pushInt(this.screenState, 32);
                                    counters3[2] = 0;
                                }
                                break;
                            case 52:
                                if (activeSlot < 0 || activeSlot > 5) {
                                    activeSlot = 0;
                                }
                                stopMusic();
                                if (getValue(-2) != 1 && getValue(56) != 1) {
                                    if (getValue(-1) != 1 && getValue(50) != 1) {
                                        if (getValue(-6) == 1) {
                                            if (activeSlot == 0 && hitCount > 0 || activeSlot == 2 && divineRewardCount > 0
                                                    || activeSlot == 4 && bonusLevel > 0) {
                                                lastIndex = 1;
                                            } else if (levelUnlockCount <= 0 && (activeSlot == 1 || activeSlot == 3 || activeSlot == 5)) {
                                                lastIndex = 2;
                                            } else {
                                                lastIndex = -1;
                                                PaymentStatusListener.status = -1;
                                                GameUtils.pushInt(this.screenState, 53);
                                            }
                                        } else if (getValue(-7) == 1) {
                                            busy = false;
                                            lastIndex = -1;
                                            GameUtils.pushInt(this.screenState, 7);
                                            GameUtils.pushByte(subState2, 0);
                                            activeSlot = 0;
                                            playMusic(commandTable2[0][0], -1);
                                        }
                                    } else {
                                        activeSlot = --activeSlot < 0 ? 5 : activeSlot;
                                        lastIndex = -1;
                                    }
                                } else {
                                    lastIndex = -1;
                                    activeSlot = ++activeSlot > 5 ? 0 : activeSlot;
                                }
                                clearValues();
                                break;
                            case 53:
                                stopMusic();
                                if (getValue(-6) == 1 && PaymentStatusListener.status != 1) {
                                    openTaskDialog();
                                } else if (getValue(-7) == 1) {
                                    lastIndex = 3;
                                    PaymentStatusListener.status = -1;
                                    GameUtils.pushInt(this.screenState, 52);
                                }
                                clearValues();
                                break;
                            case 54:
                                stopMusic();
                                if (getValue(-7) == 1) {
                                    busy = false;
                                    if (activeSlot != 6 && activeSlot != 7) {
                                        if (activeSlot == 5) {
                                            showTip(115);
                                        }
                                        PaymentStatusListener.status = -1;
                                        GameUtils.pushInt(this.screenState, 52);
                                    } else {
                                        if (activeSlot == 7) {
                                            hitDelay = 375;
                                        }
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subState2, 0);
                                        canOfferRevive = false;
                                        playMusic(commandTable2[0][0], -1);
                                    }
                                }
                                clearValues();
                                break;
                            case 55:
                                stopMusic();
                                messageText2 = "短信发送失败";
                                if (failTimer > 20) {
                                    if (activeSlot != 6 && activeSlot != 7) {
                                        PaymentStatusListener.status = -1;
                                        GameUtils.pushInt(this.screenState, 52);
                                    } else {
                                        if (activeSlot == 6) {
                                            messageText2 = "关卡开启失败！";
                                        } else {
                                            messageText2 = "主角复活失败！";
                                        }
                                        busy = false;
                                        canOfferRevive = false;
                                        PaymentStatusListener.status = -1;
                                        playMusic(commandTable2[0][0], -1);
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subState2, 0);
                                    }
                                    failTimer = 0;
                                }
                                break;
                            case 56:
                                stopMusic();
                                if (getValue(-6) == 1 && PaymentStatusListener.status != 1) {
                                    openTaskDialog();
                                } else if (getValue(-7) == 1) {
                                    busy = false;
                                    GameUtils.pushInt(this.screenState, 7);
                                    GameUtils.pushByte(subState2, 0);
                                    playMusic(commandTable2[0][0], -1);
                                }
                                clearValues();
                                break;
                            case 57:
                                stopMusic();
                                if (getValue(-6) == 1 && PaymentStatusListener.status != 1) {
                                    openTaskDialog();
                                } else if (getValue(-7) == 1) {
                                    canOfferRevive = false;
                                    busy = false;
                                    playMusic(commandTable2[0][0], -1);
                                    GameUtils.pushInt(this.screenState, 7);
                                    GameUtils.pushByte(subState2, 0);
                                }
                                clearValues();
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (gameVars[3] > 0) {
                    gameVars[3]--;
                } else {
                    updateWorld();
                }
                gameVars[29]--;
                if (gameVars[29] <= 0) {
                    idleTimeout = 80;
                }
                // play time counter
                if (playTime[0] >= playTime[2]) {
                    return;
                }
                playTime[1]++;
                if (playTime[1] < 45000) {
                    return;
                }
                playTime[0]++;
                playTime[1] = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawStoryText(int left, int top) {
        GameView.fillRectColor(0, 0, 240, 320, 0);
        GameView.graphics.setFont(renderer.fonts[0]);
        GameView.graphics.setColor(16777215);

        for (int i = 0; i < menuItems.size(); i++) {
            GameView.graphics.drawString((String) menuItems.get(i), 27, top + (i * renderer.fonts[0].getHeight() + 2), 20);
        }

        blinkOn = !blinkOn;
        if (blinkOn && !countdownActive) {
            GameView.graphics.drawString(cornerMark, 240, 320, 40);
        }

        if (countdownActive && blinkOn) {
            GameView.graphics.drawString(hintText, 120 - renderer.fonts[0].stringWidth(hintText) / 2, 300, 20);
        }
    }
}
