import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
    private Random jitterRandom;
    public int commandPanelIntroTicks = 0;

    private GameView renderer;
    private Image[] splashScreenImages;
    public int bossFightTicks;
    private int[] fadeState = new int[6];
    private boolean busy;


    public byte[] tabSteps;
    public byte tabIndex;
    public byte subState;


    public byte[][][] listCursors;

    private int[] stepTimers;
    public SceneState player;
    TreeNode[] monsters;
    private ActorState[] npcs;
    private ActorState[] hazards;
    private ActorState uiSprites;
    private ActorState[] mapProps;
    private ActorState[] ambientSprites;
    private ActorState[] enemies;
    private ActorState activeScene;
    private ActorState actor;
    private Actor[] pickups;
    private Actor[] chests;
    private ActorState effectSprites;
    private Actor[] dropItems;
    private ActorState titleSprite;
    private MusicManager musicManager;
    private int[] cameraPos;
    private Object[] musicTracks;
    private short[][][] mapData;
    private short[][] backgroundTiles;
    private short[][] backLayer;
    private short[][] frontLayer;
    private int[][] parallaxOffsets;
    private short[][] hazardLayer;
    private static int[] cameraOffset = new int[2];
    private static int[] cameraBounds = new int[4];
    private Image[][] animations;
    protected Image[][] images;
    private int lastKey;
    private int[] hitBox;
    private int keyRepeatTick;
    int[] screenState = new int[]{40, 33};
    private int initialScreen;


    public byte[] subScreenState;
    private int[] drawPos;
    private int[] bounds;


    private boolean bossSpawned;
    private int promptOffsetY;
    private int[] keyStates;
    private int[][] musicState;
    private int currentMusic;
    private static boolean battleStarted = false;
    private boolean active = true;
    private static boolean storyScrollDone = false;
    private static int storyScrollY = 280;
    private static String skipHint = "#";
    private static String hintText = "按5键继续";
    private static boolean blinkOn = false;
    private static ObjectList storyLines = new ObjectList();
    private int lastIndex = -1;

    private byte[] artifactCostFactors = new byte[]{10, 15, 20, 25};
    private Image background = null;

    private boolean needsRedraw = false;
    int invincibleTimer = 0;
    private byte[][] imageFileIds = new byte[][]{
            {88, 1, 2, 3, 4, 5, 6, 7, 8, 9, 71, 72, 93, 89, 90, 91, 92},
            {59}, {34}, {43}, {60}, {15}, {67}, {68}, {69},
            {70}, {57}, {57}, {10}, {11, 76}, {12, 82, 78},
            {56, 71, 78}, {11, 77}, {51, 82}, {14, 80, 73},
            {55, 81, 79}, {11}, {11}, {31}, {31},
            {88, 1, 2, 3, 4, 5, 6, 7, 8, 9, 71, 72, 93, 89, 90, 91, 92},
            {88, 1, 2, 3, 4, 5, 6, 7, 8, 9, 71, 72, 93, 89, 90, 91, 92},
            {17, 22, 23, 24, 25, 26, 18, 19, 20, 21, 83, 84, 85, 87, 86},
            {27, 13, 16, 95}, {29, 30, 31, 32, 74}, {33}, {35}, {36}, {37},
            {38, 39, 94}, {39}, {31}, {31}, {41}, {31}, {42}, {44},
            {45}, {46}, {44}, new byte[]{0, 1, 73, 71, 72, 75, 54, 7, 56, 53, 52, 11,
            17, 23, 58, 49, 57, 59, 14, 12, 19, 20}, new byte[]{0, 1, 73, 71, 55, 53, 52,
            49, 14, 19}, new byte[]{0, 1, 51, 73, 75, 54, 53, 52, 14, 45, 47},
            new byte[]{0, 1, 51, 73, 75, 54, 53, 52, 14, 45, 47},
            new byte[]{0, 1, 51, 73, 75, 54, 53, 52, 14, 45, 47}, new byte[]{0, 1, 73, 71, 72, 75, 54, 7,
            56, 53, 52, 70, 17, 23, 58, 50, 48, 47, 49, 14, 12, 19, 20},
            {61}, {61}, {62}, {63}, {64}, {65}, {66}
    };

    private ObjectList heroImages = new ObjectList();
    private int frameTimer;
    private int[] baseStats = new int[]{1, 1};

    private int[] levelThresholds = new int[]{0, 300, 300, 300, 300, 300, 300, 300, 400, 400, 400, 400, 400, 2000, 3000, 5000, 6000, 8000, 12000, 15000};
    private int[] stepSizes5 = new int[]{10, 20, 30, 40, 50, 60, 70};
    private ActorState overlaySprite;
    private boolean loaded = false;
    private byte[][] multiplierTable = new byte[][]{
            {10, 11, 11, 12, 15, 16, 17, 18, 20},
            {10, 12, 14, 16, 17, 18, 19, 20, 21}
    };
    private byte[] expTable = new byte[]{10, 12, 13, 15, 17, 20, 21, 23, 25, 30};
    private static boolean sessionFlag = false;

    private int hitCount = 0;
    private int fleeCount = 0;
    private int divineRewardCount = 0;
    private int moneyRewardCount = 0;
    private int bonusLevel = 0;
    private int rowD = 0;
    private int levelUnlockCount = 0;
    private int reviveCount = 0;
    private static ObjectList sharedQueue = new ObjectList();

    private boolean hasHealPotion14 = false;
    private boolean hasHealPotion13 = false;
    private boolean hasHealPotion12 = false;
    private boolean hasEnergyPotion15 = false;
    private boolean hasEnergyPotion16 = false;

    public static int selectedArtifact = 0;
    public static String[] upgradeResultLines = new String[2];
    private static String currentText;
    private static boolean dialogPending = false;
    static String equippedMark = "E";
    static int[][] equippedMarkPos = new int[][]{
            {139, 152}, {66, 172}, {66, 174}
    };

    private Image loadingBar;

    private static boolean blink = false;

    private String phoneNumber;
    private String messageText;
    private String carrierCode;
    private String channelCode;
    private int priority;
    private String actionName;

    private String imagePath;
    private String sendStatus;
    private int failTimer = 0;
    private static int activeSlot = 0;
    private static String[][] shopItems = new String[][]{
            {"181", "001", "03", "108", "2", "010-55501234-000", "终极武器指天剑"},
            {"181", "001", "01", "108", "2", "010-55501234-000", "30000金钱"},
            {"181", "001", "03", "108", "2", "010-55501234-000", "终级神器大禹鼎"},
            {"181", "001", "01", "108", "2", "010-55501234-000", "99粒大还丹"},
            {"181", "001", "03", "108", "2", "010-55501234-000", "指双倍金钱和双倍经验"},
            {"181", "001", "01", "108", "2", "010-55501234-000", "天山雪莲连升5级"},
            {"181", "001", "03", "108", "4", "010-55501234-000", "正版验证开通全部关卡"},
            {"181", "001", "06", "108", "2", "010-55501234-000", "原地满血复活"}};


    private String[] bundleData = null;
    private String purchaseSuccessText = "发送成功";
    private String purchaseFailText = "短信发送失败！";
    private String[][] titleData = new String[0][];
    private String[][] tutorialTexts = null;

    private static int tipIndex;
    private static int marqueeX = 240;
    private static boolean tutorialMode = false;

    private static boolean dialogDone = false;
    private static int dialogStep = 0;
    private static int coinCount = 0;
    private static boolean flashOn;
    private static int flashTimer;
    private static boolean firstSkillActive;

    private static boolean awaitingInput;

    private Image[] icons = new Image[0];

    private static boolean secondSkillActive;
    // help / BOSS-guide lines shown per page (drawDialogPage)
    int linesPerPage = 12;

    public GameScreen(GameView renderer) {
        capTable = new int[]{0, 32, 44, 55, 43, 33, 46, 50, 48, 64, 48, 48, 58, 220, 480, 648, 874, 1008, 1320, 1580};
        new ObjectList();
        jitterRandom = new Random();
        splashScreenImages = new Image[10];
        bossFightTicks = 0;
        busy = false;
        tabSteps = new byte[5];
        tabIndex = 0;
        subState = 0;
        listCursors = new byte[5][5][3];
        stepTimers = new int[4];
        monsters = new TreeNode[0];
        npcs = new ActorState[0];
        hazards = new ActorState[0];
        uiSprites = new ActorState();
        mapProps = new ActorState[0];
        ambientSprites = new ActorState[0];
        enemies = new ActorState[0];
        actor = new ActorState();
        pickups = new Actor[0];
        chests = new Actor[0];
        effectSprites = new ActorState();
        dropItems = new Actor[0];
        titleSprite = null;
        cameraPos = new int[2];
        animations = new Image[19][];
        images = new Image[57][];
        lastKey = 0;
        musicManager = new MusicManager();
        musicTracks = new Object[10];
        hitBox = new int[4];
        keyRepeatTick = 0;
        initialScreen = 0;
        subScreenState = new byte[2];
        drawPos = new int[2];
        bounds = new int[4];
        bossSpawned = false;
        promptOffsetY = 80;
        keyStates = new int[21];
        musicState = new int[2][3];
        currentMusic = -1;
        this.renderer = renderer;
        uiSprites.gridLinks = new int[21][12];
        actor.gridLinks = new int[12][12];
        effectSprites.gridLinks = new int[30][12];
    }

    // Loads the data tables the current screen needs and drops the ones it no longer uses.
    private void loadScreenData() {
        switch (screenState[0]) {
            case 4:
                if (this.titleData == null || this.titleData.length == 0) {
                    this.titleData = RecordStoreWrapper.readStringMatrix("/res/f/tl.dat");
                }

                if (controlsHelpLines == null || controlsHelpLines.length == 0) {
                    controlsHelpLines = RecordStoreWrapper.readStringArray("/res/f/hp.dat");
                }

                if (storyTexts == null || storyTexts.length == 0) {
                    storyTexts = RecordStoreWrapper.readStringArray("/res/f/st.dat");
                }

                if (bossGuidePages == null || bossGuidePages.length == 0) {
                    bossGuidePages = RecordStoreWrapper.readStringMatrix("/res/f/gi.dat");
                }

                if (this.subScreenState[0] == 1) {
                    int[] counts = new int[]{2, 1, 39, 6, 2, 4, 2};

                    for (int i = 0; i < gameTexts.length; ++i) {
                        gameTexts[i] = new String[counts[i]][][];
                    }

                    for (int i = 1; i < monsterTemplates.length; ++i) {
                        monsterTemplates[i] = new short[0][];
                    }

                    roomExits = new byte[9][][];
                    this.bundleData = null;
                    artifactNames = null;
                }
                break;
            case 7:
                if (this.bundleData == null || this.bundleData.length == 0) {
                    this.bundleData = RecordStoreWrapper.readStringArray("/res/f/cb.dat");
                }

                if (offsetY > 0 && this.tutorialTexts != null) {
                    this.tutorialTexts = null;
                }

                if (this.titleData != null) {
                    this.titleData = null;
                }

                if (controlsHelpLines != null) {
                    controlsHelpLines = null;
                }

                if (storyTexts != null) {
                    storyTexts = null;
                }

                if (bossGuidePages != null) {
                    bossGuidePages = null;
                }
                break;
            case 33:
                if (placedItems == null || placedItems.length == 0) {
                    placedItems = RecordStoreWrapper.readByteMatrix4D("/res/f/sa.dat");
                }

                if (weaponRecords == null || weaponRecords.length == 0) {
                    weaponRecords = RecordStoreWrapper.readByteMatrix("/res/f/ap.dat");
                }

                if (monsterTemplates[0] == null || monsterTemplates[0].length == 0) {
                    monsterTemplates[0] = RecordStoreWrapper.readShortMatrix("/res/f/rm_0.dat");
                }

                if (shortTable == null || shortTable.length == 0) {
                    shortTable = RecordStoreWrapper.readShortMatrix("/res/f/nl.dat");
                }

                if (monsterStateWeights == null || monsterStateWeights.length == 0) {
                    monsterStateWeights = RecordStoreWrapper.readByteMatrix("/res/f/eb.dat");
                }

                if (dropTables == null || dropTables.length == 0) {
                    dropTables = RecordStoreWrapper.readByteMatrix3D("/res/f/na.dat");
                }

                if (actorScripts == null || actorScripts.length == 0) {
                    actorScripts = RecordStoreWrapper.readShort3DArray("/res/f/bp.dat");
                }

                if (jumpCurves == null || jumpCurves.length == 0) {
                    jumpCurves = RecordStoreWrapper.readByteMatrix3D("/res/f/ra.dat");
                }

                if (eventTable == null || eventTable.length == 0) {
                    eventTable = RecordStoreWrapper.readByteMatrix("/res/f/ts.dat");
                }

                if (this.tutorialTexts == null || this.tutorialTexts.length == 0) {
                    this.tutorialTexts = RecordStoreWrapper.readStringMatrix("/res/f/ss.dat");
                }
                break;
            case 51:
                if (storyTexts == null || storyTexts.length == 0) {
                    storyTexts = RecordStoreWrapper.readStringArray("/res/f/st.dat");
                }
        }

    }

    public int pageIndex = 0;
    // allows the paid revive offer once per death
    private boolean canOfferRevive = true;
    private int[] fireFlags = new int[2];
    // when set, skills cost no mana
    private static boolean skillCostFree = false;
    // set on the revive, read nowhere
    private int[] effectTimers = new int[1];
    // set when register 29 runs out, read nowhere
    private int idleTimeout;

    public final void update() {
        try {
            preUpdate();
            if (this.player != null && this.player.hpStats[0] > 0 && !canOfferRevive) {
                canOfferRevive = true;
            }
            // the player died with no revive items left: offer a paid revive
            if (this.player != null && this.screenState[0] == 7 && canOfferRevive && this.player.hpStats[0] <= 0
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
                    if (getKeyState(-7) == 1) {
                        this.screenState[0] = initialScreen;
                        playMusic(musicState[0][0], -1);
                        setKeyState(-7, 0);
                    }
                } else if (!enabled) {
                    if (shortRegisters[44] > 0) {
                        if (shortRegisters[47] > 0 && shortRegisters[68] == 0) {
                            handleActionInput();
                        }
                    } else {
                        screenSwitch:
                        switch (this.screenState[0]) {
                            case 4:
                                updateSelection();
                                switch (subScreenState[0]) {
                                    case 1:
                                        monsters = null;
                                        releaseResources();
                                        for (int i = 0; i <= 24; i++) {
                                            clearFrames(i);
                                            unloadSpriteData(i);
                                        }
                                        for (int i = 50; i <= 56; i++) {
                                            clearFrames(i);
                                            unloadSpriteData(i);
                                        }
                                        clearFrames(26);
                                        unloadSpriteData(26);
                                        clearFrames(28);
                                        unloadSpriteData(28);
                                        clearFrames(29);
                                        unloadSpriteData(29);
                                        clearFrames(30);
                                        unloadSpriteData(30);
                                        clearFrames(37);
                                        unloadSpriteData(37);
                                        clearFrames(41);
                                        unloadSpriteData(41);
                                        clearFrames(42);
                                        unloadSpriteData(42);
                                        if (shortRegisters[73] == 1) {
                                            if (getKeyState(-6) != 1 && getKeyState(-5) != 1 && getKeyState(Canvas.KEY_NUM5) != 1) {
                                                if (getKeyState(-7) == 1 || getKeyState(-11) == 1) {
                                                    clearKeyStates();
                                                    if (subState == 1) {
                                                        subState = 0;
                                                        playMusic(5, -1);
                                                    }
                                                }
                                            } else {
                                                switch (titleMenuOptions[listCursors[tabIndex][tabSteps[tabIndex]][0]]) {
                                                    case 0:
                                                        if (subState == 0) {
                                                            if (shortRegisters[34] > 0) {
                                                                subState = 1;
                                                                break;
                                                            }
                                                            hitCount = 0;
                                                            divineRewardCount = 0;
                                                            bonusLevel = 0;
                                                            saveStats();
                                                            storyLines = GameUtils.wrapText(renderer.fonts[0], storyTexts[0], 190);
                                                            GameUtils.pushInt(this.screenState, 51);
                                                            break;
                                                        }
                                                        if (subState == 1 && getKeyState(-6) == 1) {
                                                            // wipe the saved game by marking its first byte
                                                            RecordStoreWrapper store = new RecordStoreWrapper(rmsName);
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
                                                            shortRegisters[34] = buffer[0];
                                                            intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                                                            titleSprite = null;
                                                            stepTimers[2] = 0;
                                                            if (shortRegisters[34] < 0 && !battleStarted) {
                                                                shortRegisters[16] = 44;
                                                                battleStarted = true;
                                                                GameUtils.pushInt(this.screenState, 37);
                                                                break;
                                                            }
                                                            GameUtils.pushInt(this.screenState, 32);
                                                        }
                                                        break;
                                                    case 1:
                                                        if (shortRegisters[34] <= 0 && !battleStarted) {
                                                            intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                                                            shortRegisters[16] = 44;
                                                            battleStarted = true;
                                                            GameUtils.pushInt(this.screenState, 37);
                                                            stepTimers[2] = 0;
                                                            break;
                                                        }
                                                        intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                                                        titleSprite = null;
                                                        GameUtils.pushInt(this.screenState, 32);
                                                        stepTimers[2] = 0;
                                                        break;
                                                    case 2:
                                                        stopMusic();
                                                        shortRegisters[66] = 0;
                                                        shortRegisters[67] = 2;
                                                        initSprites();
                                                        GameUtils.pushInt(this.screenState, 4);
                                                        GameUtils.pushByte(subScreenState, 4);
                                                        break;
                                                    case 3:
                                                        stopMusic();
                                                        GameUtils.pushInt(this.screenState, 4);
                                                        GameUtils.pushByte(subScreenState, 5);
                                                        break;
                                                    case 5:
                                                        stopMusic();
                                                        break;
                                                    case 6:
                                                        stopMusic();
                                                        GameUtils.pushInt(this.screenState, 4);
                                                        GameUtils.pushByte(subScreenState, 3);
                                                        break;
                                                    case 7:
                                                        {
                                                            GameMIDlet.instance.platformRequest("http://games.example");
                                                            renderer.exiting = true;
                                                            renderer.paused = true;
                                                            break;
                                                        }
                                                    case 8:
                                                        {
                                                            stopMusic();
                                                            GameMIDlet.instance.platformRequest("http://games.example");
                                                            break;
                                                        }
                                                    case 9:
                                                        {
                                                            stopMusic();
                                                            GameMIDlet.instance.platformRequest("http://games.example");
                                                            break;
                                                        }
                                                    default:
                                                        break;
                                                }
                                                stopMusic();
                                                setKeyState(-6, 0);
                                                setKeyState(-5, 0);
                                                setKeyState(Canvas.KEY_NUM5, 0);
                                            }
                                        }
                                        break;
                                    case 3:
                                        if (getKeyState(-3) != 1 && getKeyState(Canvas.KEY_NUM4) != 1) {
                                            if (getKeyState(-4) == 1 || getKeyState(Canvas.KEY_NUM6) == 1) {
                                                MusicManager.adjustVolume(true);
                                                MusicManager.saveRecord();
                                                clearKeyStates();
                                            }
                                        } else {
                                            MusicManager.adjustVolume(false);
                                            MusicManager.saveRecord();
                                            clearKeyStates();
                                        }
                                        if (getKeyState(-7) != 1 && getKeyState(-11) != 1) {
                                            break;
                                        }
                                        clearKeyStates();
                                        GameUtils.pushInt(this.screenState, this.screenState[1]);
                                        GameUtils.pushByte(subScreenState, subScreenState[1]);
                                        if (subScreenState[0] == 1) {
                                            playMusic(musicState[0][0], -1);
                                        }
                                        break;
                                    case 4:
                                        if (getKeyState(Canvas.KEY_NUM4) != 1 && getKeyState(-3) != 1) {
                                            if (getKeyState(-4) == 1 || getKeyState(Canvas.KEY_NUM6) == 1) {
                                                clearKeyStates();
                                                shortRegisters[66]++;
                                                if (shortRegisters[66] > shortRegisters[67] - 1) {
                                                    shortRegisters[66] = 0;
                                                }
                                            }
                                        } else {
                                            clearKeyStates();
                                            shortRegisters[66]--;
                                            if (shortRegisters[66] < 0) {
                                                shortRegisters[66] = (short) (shortRegisters[67] - 1);
                                            }
                                        }
                                        if (getKeyState(-7) != 1 && getKeyState(-11) != 1) {
                                            break;
                                        }
                                        clearKeyStates();
                                        GameUtils.pushInt(this.screenState, this.screenState[1]);
                                        GameUtils.pushByte(subScreenState, subScreenState[1]);
                                        if (subScreenState[0] == 1) {
                                            playMusic(musicState[0][0], -1);
                                        }
                                        break;
                                    case 5:
                                        {
                                            switch (lastKey) {
                                                case -7:
                                                    clearKeyStates();
                                                    GameUtils.pushInt(this.screenState, this.screenState[1]);
                                                    GameUtils.pushByte(subScreenState, subScreenState[1]);
                                                    if (subScreenState[0] == 1) {
                                                        playMusic(musicState[0][0], -1);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 11:
                                        if (statusTabIds[tabIndex] == 22 && tabSteps[tabIndex] == 0
                                                && listCursors[tabIndex][0][0] != shortRegisters[46]) {
                                            shortRegisters[46] = listCursors[tabIndex][0][0];
                                            for (int i = 0; i < weaponImageSlots.length; i++) {
                                                images[0][weaponImageSlots[i]] = images[0][weaponImageSources[weaponRecords[ownedWeapons[shortRegisters[46]]][1]][i]];
                                            }
                                            setSpriteSlot(uiSprites, 11, 52, shortRegisters[13], shortRegisters[14], 1, 24, 1, 1, 2, 0);
                                        }
                                        if (getKeyState(-6) == 1 || getKeyState(-5) == 1 || getKeyState(Canvas.KEY_NUM5) == 1) {
                                            clearKeyStates();
                                            switch (statusTabIds[tabIndex]) {
                                                case 22:
                                                    switch (tabSteps[tabIndex]) {
                                                        case 0:
                                                            if (weaponRecords[ownedWeapons[listCursors[tabIndex][0][0]]][0] > 0) {
                                                                if (weaponEquipFlags[listCursors[tabIndex][0][0]] == 0) {
                                                                    setHeroForm(ownedWeapons[listCursors[tabIndex][0][0]]);
                                                                    tabSteps[tabIndex] = 3;
                                                                    subState = 0;
                                                                    byte temp = ownedWeapons[0];
                                                                    if (listCursors[tabIndex][0][0] < ownedWeapons.length) {
                                                                        ownedWeapons[0] = ownedWeapons[listCursors[tabIndex][0][0]];
                                                                        ownedWeapons[listCursors[tabIndex][0][0]] = temp;
                                                                    }
                                                                    listCursors[1] = new byte[][]{new byte[3], new byte[3],
                                                                            new byte[3]};
                                                                } else {
                                                                    tabSteps[tabIndex] = 3;
                                                                    subState = 1;
                                                                }
                                                            }
                                                            break;
                                                        case 3:
                                                            tabSteps[tabIndex] = 0;
                                                            subState = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 23:
                                                    switch (tabSteps[tabIndex]) {
                                                        case 0:
                                                            if (ownedItems[listCursors[tabIndex][0][0]] < 12 && ownedItems[listCursors[tabIndex][0][0]] != 2
                                                                    || ownedItems[listCursors[tabIndex][0][0]] > 17
                                                                    || itemCounts[ownedItems[listCursors[tabIndex][0][0]]] <= 0) {
                                                                break;
                                                            }
                                                            if (ownedItems[listCursors[tabIndex][0][0]] >= 12 && ownedItems[listCursors[tabIndex][0][0]] <= 14
                                                                    || ownedItems[listCursors[tabIndex][0][0]] == 2) {
                                                                if (this.player.hpStats[0] < this.player.hpStats[1] + this.player.hpStats[3]) {
                                                                    tabSteps[tabIndex] = 2;
                                                                    break;
                                                                }
                                                                tabSteps[tabIndex] = 3;
                                                                subState = 1;
                                                                break;
                                                            }
                                                            if (ownedItems[listCursors[tabIndex][0][0]] == 15) {
                                                                if (this.player.mpStats[0] < this.player.mpStats[1]) {
                                                                    tabSteps[tabIndex] = 2;
                                                                    break;
                                                                }
                                                                tabSteps[tabIndex] = 3;
                                                                subState = 1;
                                                                break;
                                                            }
                                                            if (ownedItems[listCursors[tabIndex][0][0]] == 16) {
                                                                tabSteps[tabIndex] = 2;
                                                                break;
                                                            }
                                                            if (ownedItems[listCursors[tabIndex][0][0]] == 17) {
                                                                if (offsetY != 0 && offsetY != 1) {
                                                                    tabSteps[tabIndex] = 2;
                                                                } else {
                                                                    tabSteps[tabIndex] = 3;
                                                                    subState = 1;
                                                                }
                                                            }
                                                            break;
                                                        case 2:
                                                            tryUseItem(ownedItems[listCursors[tabIndex][0][0]]);
                                                            if (ownedItems[listCursors[tabIndex][0][0]] == 17) {
                                                                tabSteps[tabIndex] = 0;
                                                                subState = 0;
                                                                GameUtils.pushInt(this.screenState, 7);
                                                                GameUtils.pushByte(subScreenState, 0);
                                                                busy = false;
                                                                enabled = true;
                                                                if (shortRegisters[90] == 1) {
                                                                    spriteClips[0] = spriteClips[24];
                                                                    spriteFrames[0] = spriteFrames[24];
                                                                    spriteBounds[0] = spriteBounds[24];
                                                                    spriteAnims[0] = spriteAnims[24];
                                                                    hitBoxes[0] = hitBoxes[24];
                                                                    this.player.posX -= GameUtils.identity(50);
                                                                    shortRegisters[90] = 0;
                                                                    this.player.gridLinks[19][1] = 80;
                                                                }
                                                                startFade(2, 16, 2);
                                                                nextStage = 1;
                                                                break;
                                                            }
                                                            tabSteps[tabIndex] = 3;
                                                            subState = 0;
                                                            break;
                                                        case 3:
                                                            tabSteps[tabIndex] = 0;
                                                            subState = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 24:
                                                    {
                                                        byte artifact;
                                                        GameView.artifactToEquip = artifact = ownedArtifacts[listCursors[tabIndex][tabSteps[tabIndex]][0]];
                                                        if (dialogPending) {
                                                            // confirming the unequip question
                                                            if (currentText.equals("装备栏已满，无法装备,是否卸载?")
                                                                    || currentText.equals("已经装备，是否卸载?")) {
                                                                if (GameView.artifactToEquip == GameView.slotBinding[0]) {
                                                                    GameView.slotReady[0] = 0;
                                                                    if (GameView.slotBinding[0] >= 0) {
                                                                        GameDataTables.artifactEquipFlags[GameView.slotBinding[0]] = -1;
                                                                    }
                                                                    GameView.slotBinding[0] = -1;
                                                                } else if (GameView.artifactToEquip == GameView.slotBinding[1]) {
                                                                    GameView.slotReady[1] = 0;
                                                                    if (GameView.slotBinding[1] >= 0) {
                                                                        GameDataTables.artifactEquipFlags[GameView.slotBinding[1]] = -1;
                                                                    }
                                                                    GameView.slotBinding[1] = -1;
                                                                }
                                                                GameDataTables.bitMask[GameView.artifactToEquip] = 0;
                                                            }
                                                            applyEquipmentBonus();
                                                            dialogPending = false;
                                                            return;
                                                        }
                                                        if (artifactStats[artifact][0] == 1) {
                                                            if (GameView.slotBinding[0] != -1 && GameView.slotBinding[1] != -1) {
                                                                currentText = "装备栏已满，无法装备,是否卸载?";
                                                                dialogPending = true;
                                                                return;
                                                            }
                                                            if (GameDataTables.bitMask[artifact] == 0) {
                                                                if (GameView.slotReady[0] == 0) {
                                                                    GameView.slotReady[0] = 1;
                                                                } else if (GameView.slotReady[1] == 0) {
                                                                    GameView.slotReady[1] = 1;
                                                                }
                                                                GameView.artifactToEquip = artifact;
                                                                if (GameView.slotBinding[0] == -1) {
                                                                    GameView.slotBinding[0] = (byte) GameView.artifactToEquip;
                                                                    GameDataTables.artifactEquipFlags[GameView.artifactToEquip] = 1;
                                                                } else if (GameView.slotBinding[1] == -1) {
                                                                    GameView.slotBinding[1] = (byte) GameView.artifactToEquip;
                                                                    GameDataTables.artifactEquipFlags[GameView.artifactToEquip] = 1;
                                                                }
                                                                applyEquipmentBonus();
                                                                GameDataTables.bitMask[artifact] = 1;
                                                                currentText = "成功装备该神器";
                                                            } else if (GameDataTables.bitMask[artifact] == 1) {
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
                                        if (getKeyState(-7) != 1 && getKeyState(-11) != 1) {
                                            break;
                                        }
                                        setKeyState(-7, 0);
                                        setKeyState(-11, 0);
                                        switch (tabSteps[tabIndex]) {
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
                                                GameUtils.pushByte(subScreenState, 0);
                                                playMusic(musicState[0][0], -1);
                                                busy = false;
                                                for (int i = 0; i < weaponImageSlots.length; i++) {
                                                    images[0][weaponImageSlots[i]] = images[0][weaponImageSources[this.player.lastDir][i]];
                                                }
                                                break;
                                            case 1:
                                                tabSteps[tabIndex] = 0;
                                                break;
                                            case 2:
                                                if (statusTabIds[tabIndex] == 22) {
                                                    tabSteps[tabIndex] = 1;
                                                }
                                                if (statusTabIds[tabIndex] == 23) {
                                                    tabSteps[tabIndex] = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 12:
                                        handleShopInput();
                                        break;
                                    case 13:
                                        handleMapInput();
                                        break;
                                    case 21:
                                        if (getKeyState(Canvas.KEY_NUM0) == 1) {
                                            setKeyState(Canvas.KEY_NUM0, 0);
                                            GameUtils.pushInt(this.screenState, 4);
                                            GameUtils.pushByte(subScreenState, 30);
                                            shortRegisters[39] = 40;
                                        }
                                        break;
                                    case 28:
                                        handleUpgradeInput();
                                        break;
                                    case 30:
                                        if (shortRegisters[39] == 0 && getKeyState(Canvas.KEY_NUM0) == 1) {
                                            setKeyState(Canvas.KEY_NUM0, 0);
                                            busy = false;
                                            GameUtils.pushInt(this.screenState, 7);
                                            GameUtils.pushByte(subScreenState, 0);
                                            playStageMusic();
                                        }
                                        break;
                                    case 31:
                                        onIdle();
                                        break;
                                    case 32:
                                        if (tabSteps[tabIndex] == 1) {
                                            if (getKeyState(Canvas.KEY_NUM4) != 1 && getKeyState(-3) != 1) {
                                                if (getKeyState(-4) == 1 || getKeyState(Canvas.KEY_NUM6) == 1) {
                                                    clearKeyStates();
                                                    shortRegisters[66]++;
                                                    if (shortRegisters[66] > shortRegisters[67] - 1) {
                                                        shortRegisters[66] = 0;
                                                    }
                                                }
                                            } else {
                                                clearKeyStates();
                                                shortRegisters[66]--;
                                                if (shortRegisters[66] < 0) {
                                                    shortRegisters[66] = (short) (shortRegisters[67] - 1);
                                                }
                                            }
                                        }
                                        if (getKeyState(-6) != 1 && getKeyState(-5) != 1 && getKeyState(Canvas.KEY_NUM5) != 1) {
                                            if (getKeyState(-7) != 1 && getKeyState(-11) != 1) {
                                                break;
                                            }
                                            clearKeyStates();
                                            if (tabSteps[tabIndex] == 0) {
                                                GameUtils.pushInt(this.screenState, 7);
                                                GameUtils.pushByte(subScreenState, 0);
                                                playMusic(musicState[0][0], -1);
                                                busy = false;
                                                bossGuidePages = null;
                                                break;
                                            }
                                            if (tabSteps[tabIndex] == 1) {
                                                tabSteps[tabIndex] = 0;
                                            }
                                            break;
                                        }
                                        clearKeyStates();
                                        if (tabSteps[tabIndex] == 0) {
                                            tabSteps[tabIndex] = 1;
                                            shortRegisters[66] = 0;
                                            shortRegisters[67] = (short) ((bossGuidePages[bossGuideIds[listCursors[tabIndex][0][0]]].length + linesPerPage - 1) / linesPerPage);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 7:
                                switch (subScreenState[0]) {
                                    case 0:
                                        if (getKeyState(Canvas.KEY_NUM5) == 1 || getKeyState(-5) == 1) {
                                            fireFlags[0] = 1;
                                            fireFlags[1] = 1;
                                        }
                                        if (dialogDone) {
                                            if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1) {
                                                return;
                                            }
                                            dialogDone = false;
                                            setKeyState(Canvas.KEY_NUM5, 0);
                                            setKeyState(-5, 0);
                                            return;
                                        }
                                        if (shortRegisters[58] == 0) {
                                            if (getKeyState(-6) == 1) {
                                                setKeyState(-6, 0);
                                                savePauseState();
                                                busy = true;
                                                GameUtils.pushByte(subScreenState, 2);
                                                initSprites();
                                                initCursor();
                                                stopMusic();
                                                listCursors[0][0][0] = 0;
                                            }
                                            if (getKeyState(Canvas.KEY_NUM0) == 1) {
                                                setKeyState(Canvas.KEY_NUM0, 0);
                                                initSprites();
                                                shortRegisters[17] = (short) (cameraPos[0] / 240 + stageRooms[offsetY][(roomIndex << 2) + 1]);
                                                shortRegisters[18] = (short) (cameraPos[1] / 320 + stageRooms[offsetY][(roomIndex << 2) + 2]);
                                                savePauseState();
                                                busy = true;
                                                GameUtils.pushInt(this.screenState, 7);
                                                GameUtils.pushByte(subScreenState, 13);
                                            }
                                            if (getKeyState(-7) == 1) {
                                                setKeyState(-7, 0);
                                                savePauseState();
                                                stopMusic();
                                                initCursor();
                                                initSprites();
                                                busy = true;
                                                GameUtils.pushInt(this.screenState, 4);
                                                GameUtils.pushByte(subScreenState, 11);
                                                fadeState[0] = 0;
                                            }
                                            if (itemCounts[0] == 1 && getKeyState(Canvas.KEY_STAR) == 1) {
                                                setKeyState(Canvas.KEY_STAR, 0);
                                                openShop();
                                            }
                                            if (getKeyState(Canvas.KEY_POUND) == 1) {
                                                setKeyState(Canvas.KEY_POUND, 0);
                                                PaymentStatusListener.status = -1;
                                                GameUtils.pushInt(this.screenState, 52);
                                            }
                                            if (!busy && !this.player.statusFlags[9]) {
                                                // first artifact skill
                                                if (getKeyState(Canvas.KEY_NUM7) == 1 && (this.player.commands[0] == 1 || this.player.commands[0] == 0
                                                        || this.player.commands[0] == 2 || this.player.commands[0] == 3
                                                        || this.player.commands[0] == 7 || this.player.commands[0] == 17
                                                        || this.player.commands[0] == 10 || this.player.commands[0] == 12
                                                        || this.player.commands[0] == 19) && (shortRegisters[6] > 0
                                                        || shortRegisters[6] == 0 && GameView.slotBinding[0] != -1 && this.player.mpStats[0] >= getArtifactSkillCost())) {
                                                    if (getKeyState(Canvas.KEY_NUM7) == 1) {
                                                        GameView.slotTimers[0] = 1;
                                                        GameView.slotTimers[1] = 0;
                                                        firstSkillActive = true;
                                                        secondSkillActive = false;
                                                    }
                                                    if (!tutorialMode) {
                                                        if (GameView.slotBinding[0] == -1) {
                                                            return;
                                                        }
                                                        setActorState(this.player, 13, 0);
                                                        this.player.mpStats[0] -= getArtifactSkillCost();
                                                        if (this.player.mpStats[0] < 0) {
                                                            this.player.mpStats[0] = 0;
                                                        }
                                                    } else {
                                                        setActorState(this.player, 13, 0);
                                                        replaceMarqueeId(25, 26);
                                                    }
                                                    setKeyState(Canvas.KEY_NUM7, 0);
                                                }
                                                // second artifact skill
                                                if (getKeyState(Canvas.KEY_NUM9) == 1 && (this.player.commands[0] == 1 || this.player.commands[0] == 0
                                                        || this.player.commands[0] == 2 || this.player.commands[0] == 3
                                                        || this.player.commands[0] == 7 || this.player.commands[0] == 17
                                                        || this.player.commands[0] == 10 || this.player.commands[0] == 12
                                                        || this.player.commands[0] == 19) && (shortRegisters[6] > 0
                                                        || shortRegisters[6] == 0 && GameView.slotBinding[1] != -1 && this.player.mpStats[0] >= getArtifactSkillCost())) {
                                                    if (GameView.slotBinding[1] == -1) {
                                                        return;
                                                    }
                                                    if (getKeyState(Canvas.KEY_NUM9) == 1) {
                                                        GameView.slotTimers[2] = 1;
                                                        GameView.slotTimers[3] = 0;
                                                        firstSkillActive = false;
                                                        secondSkillActive = true;
                                                    }
                                                    if (!tutorialMode) {
                                                        setActorState(this.player, 13, 0);
                                                        this.player.mpStats[0] -= getArtifactSkillCost();
                                                    } else {
                                                        setActorState(this.player, 13, 0);
                                                    }
                                                    if (this.player.mpStats[0] < 0) {
                                                        this.player.mpStats[0] = 0;
                                                    }
                                                    setKeyState(Canvas.KEY_NUM9, 0);
                                                }
                                                if (this.player.commands[0] == 12 || this.player.commands[0] == 19) {
                                                    if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1) {
                                                        shortRegisters[56] = 0;
                                                    } else {
                                                        shortRegisters[56] = 1;
                                                    }
                                                }
                                                if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1) {
                                                    shortRegisters[57] = 0;
                                                } else {
                                                    shortRegisters[57] = 1;
                                                }
                                                if (getKeyState(Canvas.KEY_NUM4) != 1 && getKeyState(-3) != 1) {
                                                    shortRegisters[110] = 0;
                                                } else {
                                                    shortRegisters[57] = 1;
                                                }
                                                if (getKeyState(Canvas.KEY_NUM6) != 1 && getKeyState(-4) != 1) {
                                                    shortRegisters[111] = 0;
                                                } else {
                                                    shortRegisters[57] = 1;
                                                }
                                                if (shortRegisters[36] == 1) {
                                                    if (getKeyState(Canvas.KEY_NUM5) == 1 || getKeyState(-5) == 1) {
                                                        setKeyState(Canvas.KEY_NUM5, 0);
                                                        setKeyState(-5, 0);
                                                        triggerEvent(24);
                                                    }
                                                } else if (shortRegisters[28] == 1) {
                                                    if (getKeyState(Canvas.KEY_NUM5) == 1 || getKeyState(-5) == 1) {
                                                        setKeyState(Canvas.KEY_NUM5, 0);
                                                        setKeyState(-5, 0);
                                                        triggerEvent(25);
                                                    }
                                                } else if (shortRegisters[49] == 1) {
                                                    if (getKeyState(Canvas.KEY_NUM5) == 1 || getKeyState(-5) == 1) {
                                                        setKeyState(Canvas.KEY_NUM5, 0);
                                                        setKeyState(-5, 0);
                                                        if (offsetY == 1 && lastNpc[0] == 3 && levelUnlockCount <= 0) {
                                                            activeSlot = 6;
                                                            PaymentStatusListener.status = -1;
                                                            subState = 0;
                                                            GameUtils.pushInt(this.screenState, 56);
                                                        } else if (bonusRows[lastNpc[0]][0] == 0) {
                                                            if (bonusRows[lastNpc[0]][1] == 0) {
                                                                if (lastNpc[0] == 2) {
                                                                    triggerEvent(50);
                                                                } else {
                                                                    triggerEvent(44 + lastNpc[0]);
                                                                }
                                                            }
                                                        } else {
                                                            destinationStage[0] = (byte) lastNpc[0]; // NPC k's teleport leads to stage k
                                                            if (lastNpc[0] == 2 && shortRegisters[97] == 1) {
                                                                shortRegisters[97] = 0;
                                                            }
                                                            if (lastNpc[0] == 1) {
                                                                int[][] stageEventTable = new int[][]{{-1, -1, 3, 4, 5, 6, 7, 8, -1},
                                                                        {-1, -1, -1, 81, 82, 83, 84, 85, -1}};
                                                                if (stageEventTable[0][offsetY] >= 0 && stageEventTable[1][offsetY] >= 0
                                                                        && bonusRows[stageEventTable[0][offsetY]][1] == 0
                                                                        && roomIndex == specialRooms[1][offsetY][specialRooms[1][offsetY].length - 1]
                                                                        && (offsetY != 7 || offsetY == 7 && roomIndex == 34)) {
                                                                    triggerEvent(stageEventTable[1][offsetY]);
                                                                }
                                                                triggerEvent(64);
                                                            } else {
                                                                triggerEvent(65);
                                                            }
                                                        }
                                                    }
                                                } else if ((getKeyState(Canvas.KEY_NUM5) == 1 || getKeyState(-5) == 1) && shortRegisters[57] == 1) {
                                                    if (this.player.commands[0] != 1 && this.player.commands[0] != 0 && this.player.commands[0] != 2
                                                            && this.player.commands[0] != 3 && this.player.commands[0] != 7
                                                            && this.player.commands[0] != 17 && this.player.commands[0] != 8
                                                            && this.player.commands[0] != 14 && this.player.commands[0] != 9
                                                            && this.player.commands[0] != 10) {
                                                        if (this.player.commands[0] == 12) {
                                                            replaceMarqueeId(5, 6);
                                                            if (this.player.statusFlags[5]) {
                                                                setActorState(this.player, 18, 0);
                                                            }
                                                        } else if (this.player.commands[0] == 19 && this.player.statusFlags[5]) {
                                                            replaceMarqueeId(5, 6);
                                                            setActorState(this.player, 20, 0);
                                                        }
                                                    } else {
                                                        setKeyState(Canvas.KEY_NUM4, 0);
                                                        setKeyState(-3, 0);
                                                        setKeyState(Canvas.KEY_NUM6, 0);
                                                        setKeyState(-4, 0);
                                                        if (flashOn) {
                                                            flashOn = false;
                                                            replaceMarqueeId(13, 14);
                                                        }
                                                        replaceMarqueeId(4, 5);
                                                        if (this.player.statusFlags[5]) {
                                                            setActorState(this.player, 11, 0);
                                                        } else {
                                                            setActorState(this.player, 16, 0);
                                                        }
                                                        this.player.falling = true;
                                                        replaceMarqueeId(14, 15);
                                                    }
                                                }
                                                if (getKeyState(Canvas.KEY_NUM2) == 1 || getKeyState(-1) == 1) {
                                                    setKeyState(Canvas.KEY_NUM2, 0);
                                                    setKeyState(-1, 0);
                                                    if (this.player.statusFlags[4] && !this.player.statusFlags[6]) {
                                                        if (this.player.commands[0] == 8 || this.player.commands[0] == 9
                                                                || this.player.commands[0] == 14) {
                                                            if (this.player.statusFlags[14]) {
                                                                this.player.statusFlags[14] = false;
                                                            }
                                                            this.player.statusFlags[6] = true;
                                                            this.player.setFrame(jumpCurves, shortRegisters[90], 0, 0);
                                                            this.player.moveDirs |= 1;
                                                            this.player.falling = true;
                                                            setAnimation(this.player, 14, 0);
                                                            setActorState(this.player, 14, 0);
                                                        }
                                                    } else if (this.player.statusFlags[5] && !this.player.statusFlags[9] && !this.player.statusFlags[4]
                                                            && (this.player.commands[0] == 0 || this.player.commands[0] == 1
                                                            || this.player.commands[0] == 3 || this.player.commands[0] == 10
                                                            || this.player.commands[0] == 12 || this.player.commands[0] == 19
                                                            || this.player.commands[0] == 15 || this.player.commands[0] == 7
                                                            || this.player.commands[0] == 17 || this.player.commands[0] == 2
                                                            || this.player.commands[0] == 11 || this.player.commands[0] == 18
                                                            || this.player.commands[0] == 13)) {
                                                        this.player.moveDirs |= 1;
                                                        this.player.statusFlags[4] = true;
                                                        this.player.statusFlags[5] = false;
                                                        this.player.setFrame(jumpCurves, shortRegisters[90], 0, 0);
                                                        this.player.falling = true;
                                                        setActorState(this.player, 8, 0);
                                                        setAnimation(this.player, 9, 1);
                                                    }
                                                    replaceMarqueeId(10, 11);
                                                    if (dialogStep == 13) {
                                                        flashOn = true;
                                                    }
                                                }
                                                if (getKeyState(Canvas.KEY_NUM1) == 1 || getKeyState(Canvas.KEY_NUM3) == 1) {
                                                    if (this.player.statusFlags[4] && !this.player.statusFlags[6]
                                                            && (this.player.commands[0] == 8 || this.player.commands[0] == 9)) {
                                                        this.player.statusFlags[14] = true;
                                                        this.player.statusFlags[6] = true;
                                                        this.player.setFrame(jumpCurves, shortRegisters[90], 0, 0);
                                                        setActorState(this.player, 14, 0);
                                                        setAnimation(this.player, 14, 0);
                                                        this.player.falling = true;
                                                    }
                                                    if (this.player.statusFlags[5] && !this.player.statusFlags[9] && !this.player.statusFlags[4] && (this.player.commands[0]
                                                            == 0 || this.player.commands[0] == 1 || this.player.commands[0] == 3
                                                            || this.player.commands[0] == 17 || this.player.commands[0] == 10
                                                            || this.player.commands[0] == 15 || this.player.commands[0] == 2)) {
                                                        this.player.moveDirs |= 1;
                                                        this.player.statusFlags[4] = true;
                                                        this.player.statusFlags[5] = false;
                                                        this.player.statusFlags[14] = true;
                                                        this.player.setFrame(jumpCurves, shortRegisters[90], 0, 0);
                                                        setActorState(this.player, 8, 0);
                                                        setAnimation(this.player, 9, 1);
                                                        this.player.falling = true;
                                                    }
                                                    if (getKeyState(Canvas.KEY_NUM1) == 1) {
                                                        replaceMarqueeId(11, 12);
                                                        this.player.jumpDirs &= 3;
                                                        this.player.jumpDirs |= 4;
                                                    }
                                                    if (getKeyState(Canvas.KEY_NUM3) == 1) {
                                                        replaceMarqueeId(12, 13);
                                                        this.player.jumpDirs &= 3;
                                                        this.player.jumpDirs |= 8;
                                                    }
                                                    setKeyState(Canvas.KEY_NUM1, 0);
                                                    setKeyState(Canvas.KEY_NUM3, 0);
                                                }
                                                if (getKeyState(-2) == 1 || getKeyState(Canvas.KEY_NUM8) == 1) {
                                                    replaceMarqueeId(21, 22);
                                                    replaceMarqueeId(20, 21);
                                                    this.player.statusFlags[16] = true;
                                                    setKeyState(-2, 0);
                                                    setKeyState(Canvas.KEY_NUM8, 0);
                                                }
                                                if (this.player.commands[0] != 15 || this.player.commands[0] == 15 && !this.player.statusFlags[5]) {
                                                    if (getKeyState(Canvas.KEY_NUM4) != 1 && getKeyState(-3) != 1) {
                                                        if (getKeyState(Canvas.KEY_NUM6) != 1 && getKeyState(-4) != 1) {
                                                            break screenSwitch;
                                                        }
                                                        if (dialogStep != 20 && dialogStep != 21) {
                                                            this.player.moveDirs &= 3;
                                                            this.player.moveDirs |= 8;
                                                            if (this.player.statusFlags[14]) {
                                                                this.player.statusFlags[14] = false;
                                                            }
                                                            replaceMarqueeId(0, 1);
                                                            break screenSwitch;
                                                        }
                                                        setKeyState(Canvas.KEY_NUM6, 0);
                                                        setKeyState(-4, 0);
                                                        return;
                                                    }
                                                    if (dialogStep == 20 || dialogStep == 21) {
                                                        setKeyState(Canvas.KEY_NUM4, 0);
                                                        setKeyState(-3, 0);
                                                        return;
                                                    }
                                                    this.player.moveDirs &= 3;
                                                    this.player.moveDirs |= 4;
                                                    if (this.player.statusFlags[14]) {
                                                        this.player.statusFlags[14] = false;
                                                    }
                                                    replaceMarqueeId(1, 2);
                                                }
                                            }
                                        }
                                        break screenSwitch;
                                    case 2:
                                        stopMusic();
                                        updateSelection();
                                        if (getKeyState(-6) == 1 || getKeyState(-5) == 1 || getKeyState(Canvas.KEY_NUM5) == 1) {
                                            switch (pauseMenuOptions[listCursors[tabIndex][tabSteps[tabIndex]][0]]) {
                                                case 2:
                                                    stopMusic();
                                                    shortRegisters[66] = 0;
                                                    shortRegisters[67] = 2;
                                                    initSprites();
                                                    GameUtils.pushInt(this.screenState, 4);
                                                    GameUtils.pushByte(subScreenState, 4);
                                                    break;
                                                case 6:
                                                    stopMusic();
                                                    GameUtils.pushInt(this.screenState, 4);
                                                    GameUtils.pushByte(subScreenState, 3);
                                                    break;
                                                case 20:
                                                    stopMusic();
                                                    saveGame();
                                                    returnToTitle();
                                                    break;
                                                case 26:
                                                    GameUtils.pushByte(subScreenState, 0);
                                                    playMusic(musicState[0][0], -1);
                                                    busy = false;
                                                    break;
                                                case 30:
                                                    playMusic(musicState[0][0], -1);
                                                    busy = true;
                                                    GameUtils.pushInt(this.screenState, 7);
                                                    GameUtils.pushByte(subScreenState, 13);
                                                    initSprites();
                                                    shortRegisters[17] = (short) (cameraPos[0] / 240 + stageRooms[offsetY][(roomIndex << 2) + 1]);
                                                    shortRegisters[18] = (short) (cameraPos[1] / 320 + stageRooms[offsetY][(roomIndex << 2) + 2]);
                                                    break;
                                                case 31:
                                                    stopMusic();
                                                    GameUtils.pushInt(this.screenState, 4);
                                                    GameUtils.pushByte(subScreenState, 32);
                                                    break;
                                                case 33:
                                                    stopMusic();
                                                    PaymentStatusListener.status = -1;
                                                    GameUtils.pushInt(this.screenState, 52);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            clearKeyStates();
                                        }
                                        if (getKeyState(-7) != 1 && getKeyState(-11) != 1) {
                                            break screenSwitch;
                                        }
                                        pageIndex = 0;
                                        GameUtils.pushByte(subScreenState, 0);
                                        playMusic(musicState[0][0], -1);
                                        busy = false;
                                        clearKeyStates();
                                        break screenSwitch;
                                    case 13:
                                        handleMapInput();
                                        break screenSwitch;
                                    case 19:
                                        break;
                                    case 23:
                                        if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1 && getKeyState(-6) != 1 && getKeyState(-7) != 1) {
                                            break screenSwitch;
                                        }
                                        clearKeyStates();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subScreenState, 0);
                                        activeEvent[0] = 0;
                                        break screenSwitch;
                                    case 24:
                                        if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1 && getKeyState(-6) != 1 && getKeyState(-7) != 1) {
                                            break screenSwitch;
                                        }
                                        clearKeyStates();
                                        initCursor();
                                        initSprites();
                                        renderer.updateScroll();
                                        tabSteps[tabIndex] = 1;
                                        subState = 0;
                                        if (this.player.weaponLevel == 2) {
                                            weaponRecords[this.player.weaponId][3] = 0;
                                            listCursors[0][0][0] = 0;
                                            listCursors[0][0][1] = 0;
                                            listCursors[0][0][2] = 0;
                                        } else if (this.player.weaponLevel == 3) {
                                            weaponRecords[this.player.weaponId][5] = 0;
                                            listCursors[0][0][0] = 1;
                                            listCursors[0][0][1] = 1;
                                            listCursors[0][0][2] = 0;
                                        } else if (this.player.weaponLevel == 4) {
                                            weaponRecords[this.player.weaponId][7] = 0;
                                            listCursors[0][0][0] = 2;
                                            listCursors[0][0][1] = 2;
                                            listCursors[0][0][2] = 0;
                                        }
                                        shortRegisters[32] = 0;
                                        stopMusic();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subScreenState, 0);
                                        break screenSwitch;
                                    case 25:
                                        if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1 && getKeyState(-6) != 1 && getKeyState(-7) != 1) {
                                            break screenSwitch;
                                        }
                                        clearKeyStates();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subScreenState, 0);
                                        activeEvent[0] = 0;
                                        if (monsters != null && (monsters[0].spriteSet == 13 && bonusRows[3][1] == 0
                                                || monsters[0].spriteSet == 14 && bonusRows[4][1] == 0
                                                || monsters[0].spriteSet == 15 && bonusRows[5][1] == 0
                                                || monsters[0].spriteSet == 16 && bonusRows[6][1] == 0
                                                || monsters[0].spriteSet == 17 && bonusRows[7][1] == 0
                                                || monsters[0].spriteSet == 18 && bonusRows[7][1] == 0
                                                || monsters[0].spriteSet == 19 && bonusRows[8][1] == 0)) {
                                            break screenSwitch;
                                        }
                                        break;
                                    default:
                                        break screenSwitch;
                                }
                                if (subState == 0) {
                                    if (getKeyState(-6) == 1 || getKeyState(-5) == 1 || getKeyState(Canvas.KEY_NUM5) == 1) {
                                        clearKeyStates();
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 32);
                                        stepTimers[2] = 0;
                                        stopMusic();
                                    }
                                    if (getKeyState(-7) == 1) {
                                        clearKeyStates();
                                        returnToTitle();
                                    }
                                    break;
                                }
                                if (subState == 1) {
                                    // revive with a revive item
                                    if (getKeyState(-6) == 1 || getKeyState(-5) == 1 || getKeyState(Canvas.KEY_NUM5) == 1) {
                                        clearKeyStates();
                                        itemCounts[8]--;
                                        this.player.hpStats[0] = this.player.hpStats[1] + this.player.hpStats[3];
                                        this.player.mpStats[0] = this.player.mpStats[1] + this.player.mpStats[3];
                                        this.player.statusFlags[1] = false;
                                        this.player.falling = true;
                                        setActorState(this.player, 0, 0);
                                        effectTimers[0] = 10;
                                        setSpriteSlot(this.player, 19, 64, 0, 0, this.player.weaponId, 26, 1, 1, 1, 0);
                                        this.player.counters[0] = 2;
                                        busy = false;
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subScreenState, 0);
                                        playMusic(musicState[1][0], -1);
                                        if (itemCounts[8] == 0) {
                                            ownedItems = addOrRemoveByte(ownedItems, 8, 0, 0);
                                        }
                                    }
                                    if (getKeyState(-7) == 1) {
                                        subState = 0;
                                        setKeyState(-7, 0);
                                    }
                                }
                                break;
                            case 27:
                                if (activeScene.spriteSet == 49 && getKeyState(Canvas.KEY_NUM0) == 1) {
                                    setKeyState(Canvas.KEY_NUM0, 0);
                                    returnToTitle();
                                    activeEvent[0] = 0;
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
                                if (getKeyState(-6) == 1 || getKeyState(-5) == 1 || getKeyState(Canvas.KEY_NUM5) == 1) {
                                    clearKeyStates();
                                    MusicManager.restoreVolume();
                                    MusicManager.saveRecord();
                                    stepTimers[0] = stepTimers[1];
                                    unloadSpriteData(27);
                                    clearFrames(27);
                                    playMusic(5, -1);
                                    GameUtils.pushInt(this.screenState, 27);
                                    GameUtils.pushByte(subScreenState, 0);
                                    busy = false;
                                    if (shortRegisters[34] < 0) {
                                        shortRegisters[74] = 1000;
                                    } else {
                                        shortRegisters[74] = 25;
                                    }
                                }
                                if (getKeyState(-7) == 1) {
                                    clearKeyStates();
                                    MusicManager.muteVolume();
                                    MusicManager.saveRecord();
                                    stepTimers[0] = stepTimers[1];
                                    unloadSpriteData(27);
                                    clearFrames(27);
                                    playMusic(5, -1);
                                    GameUtils.pushInt(this.screenState, 27);
                                    GameUtils.pushByte(subScreenState, 0);
                                    busy = false;
                                    if (shortRegisters[34] < 0) {
                                        shortRegisters[74] = 1000;
                                        break;
                                    }
                                    shortRegisters[74] = 25;
                                }
                                break;
                            case 51:
                                if (!battleStarted && (getKeyState(-6) == 1 || getKeyState(-5) == 1 || getKeyState(Canvas.KEY_NUM5) == 1)) {
                                    if (!storyScrollDone) {
                                        storyScrollY -= 5;
                                        break;
                                    }
                                    storyScrollDone = false;
                                    storyScrollY = 280;
                                    intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                                    shortRegisters[16] = 44;
                                    GameUtils.pushInt(this.screenState, 37);
                                    stepTimers[2] = 0;
                                    break;
                                }
                                if (!battleStarted && (getKeyState(Canvas.KEY_POUND) == 1 || getKeyState(Canvas.KEY_NUM0) == 1)) {
                                    intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                                    shortRegisters[16] = 44;
                                    GameUtils.pushInt(this.screenState, 37);
                                    stepTimers[2] = 0;
                                    break;
                                }
                                if (battleStarted) {
                                    intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                                    if (titleSprite != null) {
                                        titleSprite = null;
                                    }
                                    GameUtils.pushInt(this.screenState, 32);
                                    stepTimers[2] = 0;
                                }
                                break;
                            case 52:
                                if (activeSlot < 0 || activeSlot > 5) {
                                    activeSlot = 0;
                                }
                                stopMusic();
                                if (getKeyState(-2) != 1 && getKeyState(Canvas.KEY_NUM8) != 1) {
                                    if (getKeyState(-1) != 1 && getKeyState(Canvas.KEY_NUM2) != 1) {
                                        if (getKeyState(-6) == 1) {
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
                                        } else if (getKeyState(-7) == 1) {
                                            busy = false;
                                            lastIndex = -1;
                                            GameUtils.pushInt(this.screenState, 7);
                                            GameUtils.pushByte(subScreenState, 0);
                                            activeSlot = 0;
                                            playMusic(musicState[0][0], -1);
                                        }
                                    } else {
                                        activeSlot = --activeSlot < 0 ? 5 : activeSlot;
                                        lastIndex = -1;
                                    }
                                } else {
                                    lastIndex = -1;
                                    activeSlot = ++activeSlot > 5 ? 0 : activeSlot;
                                }
                                clearKeyStates();
                                break;
                            case 53:
                                stopMusic();
                                if (getKeyState(-6) == 1 && PaymentStatusListener.status != 1) {
                                    openTaskDialog();
                                } else if (getKeyState(-7) == 1) {
                                    lastIndex = 3;
                                    PaymentStatusListener.status = -1;
                                    GameUtils.pushInt(this.screenState, 52);
                                }
                                clearKeyStates();
                                break;
                            case 54:
                                stopMusic();
                                if (getKeyState(-7) == 1) {
                                    busy = false;
                                    if (activeSlot != 6 && activeSlot != 7) {
                                        if (activeSlot == 5) {
                                            triggerEvent(115);
                                        }
                                        PaymentStatusListener.status = -1;
                                        GameUtils.pushInt(this.screenState, 52);
                                    } else {
                                        if (activeSlot == 7) {
                                            invincibleTimer = 375;
                                        }
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subScreenState, 0);
                                        canOfferRevive = false;
                                        playMusic(musicState[0][0], -1);
                                    }
                                }
                                clearKeyStates();
                                break;
                            case 55:
                                stopMusic();
                                purchaseFailText = "短信发送失败";
                                if (failTimer > 20) {
                                    if (activeSlot != 6 && activeSlot != 7) {
                                        PaymentStatusListener.status = -1;
                                        GameUtils.pushInt(this.screenState, 52);
                                    } else {
                                        if (activeSlot == 6) {
                                            purchaseFailText = "关卡开启失败！";
                                        } else {
                                            purchaseFailText = "主角复活失败！";
                                        }
                                        busy = false;
                                        canOfferRevive = false;
                                        PaymentStatusListener.status = -1;
                                        playMusic(musicState[0][0], -1);
                                        GameUtils.pushInt(this.screenState, 7);
                                        GameUtils.pushByte(subScreenState, 0);
                                    }
                                    failTimer = 0;
                                }
                                break;
                            case 56:
                                stopMusic();
                                if (getKeyState(-6) == 1 && PaymentStatusListener.status != 1) {
                                    openTaskDialog();
                                } else if (getKeyState(-7) == 1) {
                                    busy = false;
                                    GameUtils.pushInt(this.screenState, 7);
                                    GameUtils.pushByte(subScreenState, 0);
                                    playMusic(musicState[0][0], -1);
                                }
                                clearKeyStates();
                                break;
                            case 57:
                                stopMusic();
                                if (getKeyState(-6) == 1 && PaymentStatusListener.status != 1) {
                                    openTaskDialog();
                                } else if (getKeyState(-7) == 1) {
                                    canOfferRevive = false;
                                    busy = false;
                                    playMusic(musicState[0][0], -1);
                                    GameUtils.pushInt(this.screenState, 7);
                                    GameUtils.pushByte(subScreenState, 0);
                                }
                                clearKeyStates();
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (shortRegisters[3] > 0) {
                    shortRegisters[3]--;
                } else if (this.player != null) {
                    updateWorld();
                }
                shortRegisters[29]--;
                if (shortRegisters[29] <= 0) {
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

        for (int i = 0; i < storyLines.size(); i++) {
            GameView.graphics.drawString((String) storyLines.get(i), 27, top + (i * renderer.fonts[0].getHeight() + 2), 20);
        }

        blinkOn = !blinkOn;
        if (blinkOn && !storyScrollDone) {
            GameView.graphics.drawString(skipHint, 240, 320, 40);
        }

        if (storyScrollDone && blinkOn) {
            GameView.graphics.drawString(hintText, 120 - renderer.fonts[0].stringWidth(hintText) / 2, 300, 20);
        }
    }

    // Per-frame work before the input switch: load/drop the current screen's tables, then step the world and screens;
    // in play, the save-point and timed sub-screens and the hero's death sequence.
    private void preUpdate() {
        loadScreenData();
        updateScreen();
        if (screenState[0] == 7 && player != null) {
            updateMode();
            updateDeathSequence();
        }
    }

    // Called before the pause, map and status menus open; nothing in the code says what it stored.
    private void savePauseState() {
    }

    public int actionDirection;
    // Status panel value drawn as [0] + 50 below defence; nothing writes it.
    private int[] statSlots = new int[1];

    public final void renderScreen() {
        if (screenState[0] >= 52 && screenState[0] <= 57) {
            draw();
        }

        if (screenState[0] >= 52 && screenState[0] <= 57) {
            if (screenState[0] == 55) {
                GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            } else {
                GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                drawSprite(uiSprites.gridLinks[16], 0, 0);
            }

            GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            if (PaymentStatusListener.status != 1 || screenState[0] != 53) {
                GameView.drawSpriteList(images[27], spriteFrames[27][16], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            }
            if (screenState[0] != 55) {
                GameView.drawSpriteList(images[27], spriteFrames[27][48], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            }
        }
        switch (screenState[0]) {
            case 4:
                switch (subScreenState[0]) {
                    case 1: {
                        ActorState titleLayer = this.titleSprite;
                        byte state = this.subState;
                        byte[][] cell = listCursors[tabIndex];
                        this.renderer.engine.drawSprite(titleLayer.gridLinks[3], 120, -160);
                        if (renderer.engine.shortRegisters[73] == 1) {
                            renderer.engine.drawSprite(titleLayer.gridLinks[1], 120, -160);
                            int[] frames = {24, 25, 42, 29, 30, 31, 32};
                            GameView.drawSpriteList(images[33], spriteFrames[33][frames[cell[0][0]]], 120, 160, spriteClips[33], (byte) 1, 0, 0, 0, 0, 240, 320,
                                    false);
                            // 新游戏确认框
                            if (state == 1) {
                                GameView.fillRectColor(0, 244, 240, 76, 0);
                                GameView.drawBottomFrame(0, 244, 239, 75, 16646090);
                                String[] lines = {"新游戏会清除旧存档", "是否确定?"};
                                for (int i = 0; i < lines.length; i++) {
                                    GameView.drawText(lines[i], 120, 254 + i * 22, 17, 16646090, renderer.fonts[0]);
                                }
                                GameView.drawText("是", 5, 320 - renderer.lineHeight, 20, 16646090, renderer.fonts[0]);
                                GameView.drawText("否", 240 - renderer.charWidth - 5, 320 - renderer.lineHeight, 20, 16646090,
                                        renderer.fonts[0]);
                            }
                        } else {
                            renderer.engine.drawSprite(titleLayer.gridLinks[0], 120, -160);
                        }
                        renderer.engine.drawSprite(titleLayer.gridLinks[2], 120, -160);
                        break;
                    }
                    case 3:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        this.renderer.drawSettings(images, spriteClips, spriteFrames);
                        break;
                    case 4:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        if (controlsHelpLines == null || controlsHelpLines.length == 0) {
                            controlsHelpLines = RecordStoreWrapper.readStringArray("/res/f/hp.dat");
                        }
                        if (storyTexts == null || storyTexts.length == 0) {
                            storyTexts = RecordStoreWrapper.readStringArray("/res/f/st.dat");
                        }
                        this.renderer.drawStoryPage(images, uiSprites, shortRegisters[66], shortRegisters[67], spriteClips, spriteFrames);
                        break;
                    case 5:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        this.renderer.drawCredits(images, spriteClips, spriteFrames);
                        break;
                    case 11:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);

                        switch (statusTabIds[tabIndex]) {
                            case 21:
                            case 25: {
                                SceneState playerState = this.player;
                                drawSprite(uiSprites.gridLinks[16], 0, 0);
                                GameView.drawSpriteList(images[27], spriteFrames[27][1], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                                GameView.drawSpriteList(images[31], spriteFrames[31][12], 30, 320, spriteClips[31], (byte) 1, 0, 0, 0, 76, 240, 320, false);
                                drawSprite(uiSprites.gridLinks[17], 39, -38);

                                GameView.setTextStyle(16646090, renderer.fonts[0]);
                                GameView.graphics.drawString(playerState.hpStats[0] + "/" + (playerState.hpStats[1] + playerState.hpStats[3]), 140, 117, 20);
                                GameView.graphics.drawString(playerState.levelStats[0] + "级", 140, 97, 20);
                                GameView.graphics.drawString(playerState.mpStats[0] + "/" + (playerState.mpStats[1] + playerState.mpStats[3]), 140, 136, 20);
                                if (player.attackStats[3] > 0) {
                                    GameView.graphics.drawString(playerState.attackStats[0] + "+" + player.attackStats[3] + "+" +
                                            renderer.engine.weaponAttack[playerState.weaponId] * renderer.engine.baseValues[playerState.weaponLevel] / 100, 102, 158, 20);
                                } else {
                                    GameView.graphics.drawString(playerState.attackStats[0] + "+" +
                                            renderer.engine.weaponAttack[playerState.weaponId] * renderer.engine.baseValues[playerState.weaponLevel] / 100, 102, 158, 20);
                                }

                                if (playerState.defenseStats[3] > 0) {
                                    GameView.graphics.drawString(playerState.defenseStats[0] + "+" + playerState.defenseStats[3], 102, 176, 20);
                                } else {
                                    GameView.graphics.drawString(playerState.defenseStats[0] + "", 102, 176, 20);
                                }
                                GameView.graphics.drawString((this.statSlots[0] + 50) + "", 102, 194, 20);
                                GameView.graphics.drawString(playerState.spiritPoints + "", 102, 212, 20);
                                GameView.graphics.drawString(player.moneyStats[0] + "", 102, 230, 20);
                                break;
                            }
                            case 22: {
                                if (gameTexts[1][0] == null || gameTexts[1][0].length == 0) {
                                    gameTexts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }

                                byte[] indexes = copyUntilNegative(weaponEquipFlags);
                                this.renderer.drawWeaponPanel(images, tabSteps[tabIndex], subState, uiSprites, weaponRecords, ownedWeapons,
                                        listCursors[tabIndex], spriteClips, spriteFrames, indexes);
                                break;
                            }
                            case 23:
                                if (gameTexts[1][0] == null || gameTexts[1][0].length == 0) {
                                    gameTexts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }
                                drawSprite(uiSprites.gridLinks[16], 0, 0);
                                this.renderer.drawItemPanel(images, tabSteps[tabIndex], uiSprites, ownedItems, listCursors[tabIndex],
                                        itemCounts, gameTexts[1][0], spriteClips, spriteFrames);
                                break;
                            case 24:
                                updateVisibleFlags();
                                drawSprite(uiSprites.gridLinks[16], 0, 0);
                                this.renderer.drawArtifactPanel(images, uiSprites, indexSequence, artifactStats, listCursors[tabIndex], gameTexts[1][0],
                                        spriteClips, spriteFrames, ownedArtifacts);
                                if (dialogPending) {
                                    drawMessage(currentText);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 12:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        switch (shopTabIds[tabIndex]) {
                            case 27:
                                if (gameTexts[1][0] == null || gameTexts[1][0].length == 0) {
                                    gameTexts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }
                                this.renderer.drawBuyDialog(images, uiSprites, subState, itemCounts, shopItemIds, tabSteps[tabIndex],
                                        listCursors[tabIndex], player, gameTexts[1][0], spriteClips, spriteFrames);
                                break;
                            case 28:
                                if (gameTexts[1][0] == null || gameTexts[1][0].length == 0) {
                                    gameTexts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }
                                this.renderer.drawSellDialog(images, uiSprites, subState, itemCounts, ownedItems, inventoryItems, weaponRecords,
                                        tabSteps[tabIndex], listCursors[tabIndex], player, gameTexts[1][0], spriteClips, spriteFrames);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21: {
                        if (intRegisters[41] == 1) {
                            GameView.graphics.setColor(0);
                            GameView.graphics.fillRect(0, 0, 240, 320);
                        } else {
                            if (screenState[1] != 4) {
                                draw();
                            } else {
                                GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            }
                            GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            drawSprite(uiSprites.gridLinks[16], 0, 0);
                        }

                        short textWidth = shortRegisters[65];
                        short lineSpacing = shortRegisters[43];
                        short top = shortRegisters[42];
                        String scrollText = storyTexts[0];
                        GameView.graphics.setColor(13673568);
                        GameView.graphics.setFont(renderer.fonts[0]);
                        GameView.graphics.setClip(0, 0, 240, 295);
                        GameView.drawWrappedText(GameView.graphics, scrollText, 13673568, 240 - textWidth >> 1, top, lineSpacing, textWidth, renderer.fonts[0]);
                        GameView.fillRectColor(0, 290, 240, 30, 0);
                        GameView.drawText("按“0”键跳过", 120, 295, 17, 16777215, renderer.fonts[0]);
                        break;
                    }
                    case 28:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        this.renderer.drawUpgradePanel(images, uiSprites, ownedArtifacts, artifactStats, listCursors[tabIndex], gameTexts[1][0],
                                spriteClips, spriteFrames, tabSteps[tabIndex]);
                        break;
                    case 30:
                        GameView.graphics.setColor(0);
                        GameView.graphics.fillRect(0, 0, 240, 320);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        this.renderer.drawEnding(shortRegisters[39]);
                        break;
                    case 31:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][144], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        break;
                    case 32:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        if (bossGuidePages == null || bossGuidePages.length == 0) {
                            bossGuidePages = RecordStoreWrapper.readStringMatrix("/res/f/gi.dat");
                        }
                        GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        bossGuidePages = bossGuidePages;
                        this.renderer.drawDialogPage(images, uiSprites, tabSteps[tabIndex], listCursors[tabIndex], bossGuidePages,
                                shortRegisters[66], shortRegisters[67], linesPerPage, spriteClips, spriteFrames);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                draw();
                battleStarted = true;

                if (tutorialMode) {
                    if (dialogDone) {
                        drawDialog(roomIndex);
                        return;
                    }

                    if (dialogStep == 0) {
                        drawPanelSprite(5, 0);
                        drawScrollingText(tutorialTexts[1][1]);
                    } else if (dialogStep == 1) {
                        drawPanelSprite(3, 0);
                        drawScrollingText(tutorialTexts[1][0]);
                    } else {
                        if (dialogStep == 2) {
                            coinCount++;
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (coinCount > 10) {
                                coinCount = 0;
                                replaceMarqueeId(2, 3);
                            }
                        } else if (dialogStep == 4) {
                            drawPanelSprite(4, 0);
                            drawScrollingText(tutorialTexts[1][2]);
                        } else if (dialogStep == 5) {
                            drawPanelSprite(4, 0);
                            drawPanelSprite(4, 20);
                            drawPanelSprite(4, 40);
                            drawScrollingText(tutorialTexts[1][3]);
                        } else if (dialogStep == 6) {
                            drawPanelSprite(4, 0);
                            drawPanelSprite(3, 20);
                            drawScrollingText(tutorialTexts[1][4]);
                        } else if (dialogStep == 7) {
                            drawScrollingText("杀死地图上所有怪物");
                        } else if (dialogStep == 8) {
                            coinCount++;
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (coinCount > 10) {
                                coinCount = 0;
                                replaceMarqueeId(8, 9);
                            }
                        } else if (dialogStep == 10) {
                            drawPanelSprite(1, 0);
                            drawScrollingText(tutorialTexts[1][5]);
                        } else if (dialogStep == 11) {
                            drawPanelSprite(0, 0);
                            drawScrollingText(tutorialTexts[1][7]);
                        } else if (dialogStep == 12) {
                            drawPanelSprite(2, 0);
                            drawScrollingText(tutorialTexts[1][6]);
                        } else if (dialogStep == 13) {
                            drawPanelSprite(1, 0);
                            drawPanelSprite(4, 20);
                            drawScrollingText(tutorialTexts[1][8]);
                            if (flashOn) {
                                flashTimer++;
                            }
                            if (flashTimer > 15) {
                                flashTimer = 0;
                                flashOn = false;
                            }
                        } else if (dialogStep == 15) {
                            coinCount++;
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (coinCount > 10) {
                                coinCount = 0;
                                replaceMarqueeId(15, 16);
                            }
                        } else if (dialogStep == 18) {
                            coinCount++;
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (coinCount > 10) {
                                coinCount = 0;
                                replaceMarqueeId(18, 19);
                            }
                        } else if (dialogStep == 20) {
                            drawPanelSprite(7, 0);
                            drawScrollingText(tutorialTexts[1][9]);
                        } else if (dialogStep == 21) {
                            drawPanelSprite(7, 0);
                            drawPanelSprite(7, 20);
                            drawScrollingText(tutorialTexts[1][10]);
                        } else if (dialogStep == 22) {
                            coinCount++;
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (coinCount > 10) {
                                coinCount = 0;
                                replaceMarqueeId(22, 23);
                            }
                        } else if (dialogStep == 25) {
                            drawPanelSprite(6, 0);
                            drawScrollingText(tutorialTexts[1][12]);
                        } else if (dialogStep == 26) {
                            coinCount++;
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (coinCount > 10) {
                                coinCount = 0;
                                replaceMarqueeId(26, 27);
                            }
                        }
                    }
                }

                switch (subScreenState[0]) {
                    case 2:
                        this.renderer.drawCommandPanel(images, uiSprites, listCursors[tabIndex][tabSteps[tabIndex]], spriteClips, spriteFrames);
                        break;
                    case 13:
                        drawSprite(uiSprites.gridLinks[16], 0, 0);
                        if (roomExits[offsetY] == null || roomExits[offsetY].length == 0) {
                            roomExits[offsetY] = RecordStoreWrapper.readByteMatrix("/res/f/mp_" + offsetY + ".dat");
                        }
                        this.renderer.drawMapScreen(images, 0, uiSprites, specialRooms, stageRooms[offsetY], roomExits[offsetY],
                                visitedRooms[offsetY], mapCodeSizes, player.posX + stageRooms[offsetY][(roomIndex << 2) + 1] * 240,
                                player.posY + stageRooms[offsetY][(roomIndex << 2) + 2] * 320, shortRegisters[17], shortRegisters[18], spriteClips,
                                spriteFrames);
                        break;
                    // 存档提示
                    case 14: {
                        byte state = this.subState;
                        if (state == 0) {
                            GameView.drawSpriteList(images[27], spriteFrames[27][20], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawOutlinedText("存储中……", 120, 158, 17, GameView.graphics, this.renderer.fonts[0], 16646090, 0);
                            break;
                        }
                        if (state == 1) {
                            GameView.drawSpriteList(images[27], spriteFrames[27][20], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawOutlinedText("存储成功", 120, 158 - (this.renderer.lineHeight + 4) / 2, 17, GameView.graphics,
                                    this.renderer.fonts[0], 16646090, 0);
                            GameView.drawOutlinedText("生命灵力全满", 120, 158 + (this.renderer.lineHeight + 4) / 2, 17, GameView.graphics,
                                    this.renderer.fonts[0], 16646090, 0);
                        }
                        break;
                    }
                    case 19:
                        this.renderer.drawGameOver(images, subState, spriteClips, spriteFrames);
                        break;
                    // 角色升级
                    case 23: {
                        Actor hero = this.player;
                        GameView.drawSpriteList(images[27], spriteFrames[27][12], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        this.renderer.engine.drawSprite(this.uiSprites.gridLinks[4], 0, 0);
                        GameView.drawOutlinedText("角色等级提升！", 120, 90, 17, GameView.graphics, this.renderer.fonts[0], 16646090, 0);

                        String levelUpText = new StringBuffer("等级:").append(hero.levelStats[2]).append("-->#2")
                                .append(hero.levelStats[0]).append("#n#0生命:").append(hero.hpStats[2]).append("-->#2")
                                .append(hero.hpStats[0]).append("#n#0灵力:").append(hero.mpStats[2]).append("-->#2")
                                .append(hero.mpStats[0]).append("#n#0攻击:").append(hero.attackStats[2]).append("-->#2")
                                .append(hero.attackStats[0]).append("#n#0防御:").append(hero.defenseStats[2]).append("-->#2")
                                .append(hero.defenseStats[0]).toString();
                        GameView.drawWrappedText(GameView.graphics, levelUpText, 16646090, 50, 114, 24, 340, this.renderer.fonts[0]);
                        break;
                    }
                    // 武器升级：文本只拼接，不绘制
                    case 24: {
                        Actor hero = this.player;
                        short oldWeaponLevel = shortRegisters[23];
                        GameView.drawSpriteList(images[27], spriteFrames[27][12], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        this.renderer.engine.drawSprite(this.uiSprites.gridLinks[4], 0, 0);
                        GameView.drawOutlinedText("武器等级提升！", 120, 90, 17, GameView.graphics, this.renderer.fonts[0], 16646090, 0);
                        new StringBuffer("等级:").append(oldWeaponLevel).append("-->#2").append(hero.weaponLevel)
                                .append(hero.weaponLevel < 4 ? "" : "#1(满级)").append("#n#0攻击:")
                                .append(this.renderer.engine.weaponAttack[hero.weaponId] * this.renderer.engine.baseValues[oldWeaponLevel] / 100).append("-->#2")
                                .append(this.renderer.engine.weaponAttack[hero.weaponId] * this.renderer.engine.baseValues[hero.weaponLevel] / 100).toString();
                        break;
                    }
                    case 25:
                        this.renderer.drawBossInfo(images, uiSprites, bossRooms[offsetY][shortRegisters[22]][1][1],
                                dropTables[bossRooms[offsetY][shortRegisters[22]][1][1]][0][0] - 18, spriteClips, spriteFrames);
                        break;
                    default:
                        break;
                }

                break;
            case 27:
                if (activeScene != null) {
                    GameView.fillRectColor(0, 0, 240, 320, 0);
                    drawSprite(activeScene.gridLinks[1], 120, -160);
                    drawSprite(activeScene.gridLinks[0], 120, -160);
                    for (int i = 2; i < activeScene.gridLinks.length; i++) {
                        if (activeScene.gridLinks[i][11] == 0) {
                            drawSprite(activeScene.gridLinks[i], 0, 0);
                        }
                    }
                }
                if (shortRegisters[1] == 1) {
                    GameView.fillRectColor(0, 0, 240, 320, 16777215);
                    shortRegisters[1] = 0;
                }
                if (shortRegisters[10] < shortRegisters[11]) {
                    shortRegisters[10] += 2;
                    if (shortRegisters[10] > shortRegisters[11]) {
                        shortRegisters[10] = shortRegisters[11];
                    }
                }
                this.renderer.drawEventDialog(actor, uiSprites, shortRegisters[47],
                        shortRegisters[68], activeEvent[0], eventTable, gameTexts, images, spriteClips, spriteFrames);
                if (activeScene.spriteSet == 49 && shortRegisters[74] == 0) {
                    GameView.drawText("按0键跳过", 120, 320 - this.renderer.lineHeight, 17, 16777215, this.renderer.fonts[0]);
                }
                break;
            // 暂停界面
            case 29:
                if (images[27] != null && images[27].length > 0) {
                    GameView.drawSpriteList(images[27], spriteFrames[27][0], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                    GameView.graphics.setClip(0, 0, 240, 320);
                    GameView.graphics.setFont(renderer.fonts[0]);
                    GameView.graphics.setColor(16646090);
                    GameView.graphics.drawString("暂停", 120, 140, 17);
                    GameView.drawSpriteList(images[27], spriteFrames[27][120], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                    GameView.drawSpriteList(images[27], spriteFrames[27][48], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                    break;
                }
                GameView.graphics.setClip(0, 0, 240, 320);
                GameView.graphics.setColor(0);
                GameView.graphics.drawString("暂停", 120, 140, 17);
                GameView.graphics.drawString("返回", 240 - (renderer.charWidth << 1) - 2, 320 - renderer.lineHeight, 20);
                break;
            case 32:
            case 33:
            case 36:
            case 37:
            case 38: {
                GameView.fillRectColor(0, 0, 240, 320, 0);
                GameView.drawProgressBar(images, stepTimers[2], stepTimers[3]);
                int page = intRegisters[10];
                if (this.tipText != null) {
                    GameView.setTextStyle(16777215, this.renderer.fonts[0]);
                    for (int i = 0; i < this.tipText[page].length; i++) {
                        GameView.drawText(this.tipText[page][i], 23, 100 + i * 20, 20, 16777215, this.renderer.fonts[0]);
                    }
                }
                break;
            }
            case 34:
                GameView.graphics.setColor(0);
                GameView.graphics.fillRect(0, 0, 240, 320);
                GameView.drawProgressBar(images, stepTimers[2], stepTimers[3]);
                for (int i = 0; i < this.tipText[tipIndex].length; i++) {
                    GameView.drawText(this.tipText[tipIndex][i], 23, 100 + i * 20, 20, 16777215, this.renderer.fonts[0]);
                }
                break;
            case 35:
                GameView.fillRectColor(0, 0, 240, 320, 0);
                GameView.drawProgressBar(images, stepTimers[2], stepTimers[3]);
                break;
            // 闪屏图片
            case 40: {
                if (this.splashScreenImages[0] == null) {
                    this.splashScreenImages[0] = GameUtils.loadImage("/res/e/1.png");
                    this.splashScreenImages[1] = GameUtils.loadImage("/res/e/2.png");
                }
                Image[] splashImages = this.splashScreenImages;
                if (stepTimers[0] < 20) {
                    GameView.graphics.setColor(16777215);
                    GameView.graphics.fillRect(0, 0, 240, 320);
                    GameView.graphics.drawImage(splashImages[0], 120 - splashImages[0].getWidth() / 2, 160 - splashImages[0].getHeight() / 2, 20);
                    break;
                }
                if (stepTimers[0] < 40) {
                    GameView.graphics.setColor(16777215);
                    GameView.graphics.fillRect(0, 0, 240, 320);
                    GameView.graphics.drawImage(splashImages[1], 120 - splashImages[1].getWidth() / 2, 160 - splashImages[1].getHeight() / 2, 20);
                }
                break;
            }
            // 是否开启声音
            case 42:
                GameView.fillRectColor(0, 0, 240, 320, 1118481);
                drawSprite(uiSprites.gridLinks[16], 0, 0);
                GameView.drawText("是否开启声音?", 120, 150, 17, 13620170, renderer.fonts[0]);
                GameView.drawText("是", 5, 320 - renderer.lineHeight, 20, 13489098, renderer.fonts[0]);
                GameView.drawText("否", 240 - renderer.charWidth - 5, 320 - renderer.lineHeight, 20, 13620170, renderer.fonts[0]);
                break;
            case 51:
                if (!storyScrollDone) {
                    storyScrollY -= 2;
                }
                drawStoryText(27, storyScrollY);
                break;
            // 购买界面
            case 52: {
                GameView.graphics.setColor(16777215);
                if (GameView.shopSelectedImage == null) {
                    GameView.shopSelectedImage = GameView.loadImage("/3.png");
                }
                int selected = -1;
                for (int i = 0; i < 6; i++) {
                    if (GameView.shopItemImage == null) {
                        GameView.shopItemImage = GameView.loadImage("/4.png");
                    }
                    if (i == activeSlot) {
                        selected = i;
                        GameView.drawClippedImage(GameView.graphics, GameView.shopSelectedImage, GameView.shopItemRegions, i, 90, 90 + i * 25, 0);
                        if (activeSlot == 0 && hitCount > 0 || activeSlot == 2 && divineRewardCount > 0
                                || activeSlot == 4 && bonusLevel > 0) {
                            GameView.graphics.setClip(142, 90 + i * 25 - 2, 40, 30);
                            GameView.graphics.setColor(16711680);
                            GameView.drawWrappedText(GameView.graphics, "已购买", 16580608, 142, 90 + i * 25 - 2, 15, 80, renderer.fonts[0]);
                            lastIndex = 1;
                        }
                    } else {
                        GameView.drawClippedImage(GameView.graphics, GameView.shopItemImage, GameView.shopItemRegions, i, 90, 90 + i * 25, 0);
                    }
                    if (levelUnlockCount <= 0 && (activeSlot == 1 || activeSlot == 3 || activeSlot == 5)) {
                        lastIndex = 2;
                    }
                }
                if (lastIndex == 1 && selected == activeSlot
                        && (activeSlot == 0 && hitCount > 0 || activeSlot == 2 && divineRewardCount > 0 || activeSlot == 4 && bonusLevel > 0)
                        || lastIndex == 2 && selected == activeSlot || lastIndex == 3) {
                    String text = "";
                    GameView.graphics.setClip(10, 240, 220, 30);
                    GameView.graphics.setColor(0);
                    GameView.graphics.fillRect(10, 240, 220, 30);
                    GameView.graphics.setColor(16777215);
                    if (lastIndex == 1) {
                        text = "已购买,无需再购买";
                    } else if (lastIndex == 2) {
                        text = "试玩阶段，暂时无需购买！";
                    } else if (lastIndex == 3) {
                        text = "短信发送已取消！";
                    }
                    GameView.drawText(text, 120, 244, 17, 16646090, this.renderer.fonts[0]);
                }
                break;
            }
            case 53:
                GameView.graphics.setColor(16777215);
                GameView.drawWrappedText(GameView.graphics, bundleData[activeSlot], 16646090, 30, 60, 21, 190, renderer.fonts[0]);
                break;
            case 54:
                GameView.drawWrappedText(GameView.graphics, purchaseSuccessText, 16646090, 30, 60, 21, 180, renderer.fonts[0]);
                break;
            case 55:
                failTimer++;
                if (purchaseFailText.length() > 1 && failTimer < 20) {
                    GameView.graphics.setColor(16777215);
                    GameView.drawText(purchaseFailText, 120, 150, 17, 16646090, this.renderer.fonts[0]);
                }
                break;
            case 56:
                GameView.drawWrappedText(GameView.graphics, bundleData[6], 16646090, 30, 60, 21, 190, renderer.fonts[0]);
                break;
            case 57:
                GameView.drawWrappedText(GameView.graphics, bundleData[7], 16646090, 30, 60, 21, 190, renderer.fonts[0]);
                break;
            default:
                break;
        }

        if (screenState[0] != 29) {
            if (screenState[0] != 27 && screenState[0] != 14) {
                this.renderer.drawEventDialog(actor, uiSprites, shortRegisters[47],
                        shortRegisters[68], activeEvent[0], eventTable, gameTexts, images, spriteClips, spriteFrames);
            }
            if (screenState[0] != 27) {
                drawFade();
            }
        }
    }


	// Attack percent of the weapon base value per weapon level 0..4 (level 4 = x3, the "满级" value).
	private short[] baseValues = new short[]{100, 150, 200, 250, 300};

	// Creates a new ActorState with optional link rows, its type, its position and its starting animation.
	private ActorState createState(int tileRow, int posX, int posY, int animation, int extra, int linkCount) {
		ActorState state = new ActorState();
		if (linkCount > 0) {
			state.gridLinks = new int[linkCount][12];
		}
		state.spriteSet = tileRow;
		state.onGround = true;
		state.posX = posX;
		state.posY = posY;
		state.tileCol = state.spriteSet;
		setAnimation(state, animation, 0);
		return state;
	}
	
	// Sets the bounds and the starting position of a unit node for the given kind.
	private void layoutSprite(TreeNode node, int kind, int centerX, int centerY) {
		switch (kind) {
			case 1:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -75, 150, 150, 300);
				bounds = getRoomBounds(roomIndex);
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3] - 100);
				bounds[0] = centerX - 20;
				bounds[1] = centerY + 20;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, 80, drawPos[1] + 23);
				break;
			case 2:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -80, 40, 160, 80);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 17, drawPos[1]);
				break;
			case 3:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -70, 40, 140, 80);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 10;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 17, drawPos[1]);
				break;
			case 4:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -150, 150, 300, 350);
				bounds = getRoomBounds(roomIndex);
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1] - 40, bounds[2], bounds[3] - 80);
				bounds[0] = centerX - 20;
				bounds[1] = centerY + 20;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 11, drawPos[1] + 28);
				break;
			case 5:
				node.spriteSet = kind;
				node.animFrame = 0;
				node.moveDirs = 0;
				node.targetId = -1;
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -35, 40, 70, 100);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 26, drawPos[1]);
				break;
			case 6:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -40, 40, 80, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 10, drawPos[1]);
				break;
			case 7:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -50, 40, 100, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 10, drawPos[1]);
				break;
			case 8:
			case 10:
			case 11:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -40, 40, 80, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 12, drawPos[1]);
				break;
			case 9:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -40, 40, 80, 130);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 20, drawPos[1]);
				break;
			case 12:
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -100, 40, 200, 100);
				bounds[0] = centerX - 100;
				bounds[1] = centerY;
				bounds[2] = 200;
				bounds[3] = 0;
				Actor.fillQuad(node.roamBounds, bounds[0], bounds[1], bounds[2], bounds[3]);
				bounds[0] = centerX - 20;
				bounds[1] = centerY;
				bounds[2] = 40;
				bounds[3] = 0;
				drawPos = jitterPosition(bounds);
				Actor.setPosition(node, drawPos[0] + 17, drawPos[1]);
				break;
		}
	}
	
	// Creates the unit for the given kind: builds the object, sets its boxes and position,
	// its per-template animation buffers and its starting stats.
	private Actor createUnit(int kind, byte direction, int x, int y) {
		TreeNode node = null;
		Actor actor = null;
		switch (kind) {
			case 0:
				SceneState scene = new SceneState();
				scene.gridLinks = new int[30][12];
				scene.spriteSet = 0;
				scene.tileCol = scene.spriteSet;
				Actor.resetCommands(scene);
				scene.direction = direction;
				scene.animFrame = 0;
				scene.moveDirs = 0;
				scene.verticalStep = 0;
				scene.inputKeys[1] = 0;
				scene.statusFlags[6] = false;
				scene.statusFlags[5] = false;
				scene.statusFlags[4] = false;
				scene.statusFlags[5] = true;
				scene.statusFlags[10] = false;
				if (Actor.templates[scene.tileCol].length > 0) {
					scene.effectSlots = new short[6][][];
					for (int i = 0; i < scene.effectSlots.length; i++) {
						scene.effectSlots[i] = new short[Actor.templates[scene.tileCol][groupRules[i][1]][6]][16];
					}
				}
				scene.effectCounts = new byte[6];
				scene.cooldowns[1] = 6;
				scene.awakened = true;
				scene.statusFlags[11] = true;
				Actor.setPosition(scene, x, y);
				actor = scene;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				node = new TreeNode();
				layoutSprite(node, kind, x, y);
				Actor.resetDataBytes(node, (byte)0);
				actor = node;
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
				node = new TreeNode();
				node.alive = true;
				Actor.fillQuad(node.attackBounds, -180, 150, 360, 300);
				Actor.resetDataBytes(node, (byte)0);
				bounds = getRoomBounds(roomIndex);
				Actor.fillQuad(node.roamBounds, bounds[0] + 20, bounds[1] - 40, bounds[2] - 20, bounds[3] - 20);
				Actor.setPosition(node, x + 20, y);
				actor = node;
				break;
		}
		shortRegisters[22] = -1;
		for (int i = 0; i < bossRooms[offsetY].length; i++) {
			if (roomIndex == bossRooms[offsetY][i][0][0]) {
				shortRegisters[22] = (short)i;
				break;
			}
		}
		if (kind <= 0 || kind > 21) {
			actor.direction = direction;
			if (actor.spriteSet <= 0 || actor.spriteSet > 12) {
				if (actor.spriteSet >= 13 && actor.spriteSet <= 21) {
					Actor.fillQuad(((TreeNode)actor).wakeBounds, -200, 200, 400, 400);
				}
			} else {
				Actor.fillQuad(((TreeNode)actor).wakeBounds, -200, 200, 400, 450);
			}
			return actor;
		}
		actor.spriteSet = kind;
		actor.blocked = true;
		actor.animFrame = 0;
		actor.moveDirs = 0;
		actor.targetId = -1;
		actor.tileCol = indexSequence[actor.spriteSet];
		if (Actor.templates[actor.tileCol].length > 0) {
			actor.effectSlots = new short[Actor.templates[actor.tileCol].length][][];
			for (int i = 0; i < actor.effectSlots.length; i++) {
				actor.effectSlots[i] = new short[Actor.templates[actor.tileCol][i][6]][16];
			}
		}
		actor.effectCounts = new byte[Actor.templates[actor.tileCol].length];
		actor.lastDir = 0;
		if (kind < 13 || kind > 21 || shortRegisters[22] < 0) {
			int[] stageLevels = new int[]{
				1,
				4,
				5,
				5,
				12,
				20,
				35,
				47,
				60
			};
			for (int i = 8; i > 0; i--) {
				if (bonusRows[i][0] == 1) {
					if (player.levelStats[0] > 10) {
						stageLevels[2] = player.levelStats[0] - 10;
						stageLevels[2] = stageLevels[2] > 70 ? 70 : stageLevels[2];
					} else {
						stageLevels[2] = player.levelStats[0];
					}
					break;
				}
			}
			if (player != null) {
				player.attackTotal = player.attackStats[0] + player.attackStats[3] + weaponAttack[player.weaponId] * baseValues[player.weaponLevel] / 100;
			}
			if (actor.spriteSet < 13) {
				actor.levelStats[0] = stageLevels[offsetY];
			} else if (offsetY == 2) {
				actor.levelStats[0] = player.levelStats[0];
			} else if (offsetY == 8) {
				actor.levelStats[0] = 60;
			} else if (offsetY == 9) {
				actor.levelStats[0] = 70;
			} else {
				actor.levelStats[0] = stageLevels[offsetY];
			}
			if (actor.spriteSet < 13) {
				actor.hpStats[1] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][0], levelParameters[cachedRows[actor.spriteSet][0]][1], levelParameters[cachedRows[actor.spriteSet][0]][2], actor.levelStats[0]);
			}
			if (actor.spriteSet == 1) {
				actor.hpStats[1] = (actor.hpStats[1] >> 1) + player.attackTotal * 3 / 8;
			} else if (actor.spriteSet > 1 && actor.spriteSet < 13) {
				actor.hpStats[1] = (actor.hpStats[1] << 1) + player.attackTotal * 3 / 2;
			} else if (actor.spriteSet >= 13) {
				actor.hpStats[1] = bossHp[actor.spriteSet - 12];
			}
			actor.hpStats[0] = actor.hpStats[1];
			if (actor.spriteSet == 1) {
				actor.attackStats[0] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][3], levelParameters[cachedRows[actor.spriteSet][0]][4], levelParameters[cachedRows[actor.spriteSet][0]][5], actor.levelStats[0]) >> 1;
			} else {
				actor.attackStats[0] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][3], levelParameters[cachedRows[actor.spriteSet][0]][4], levelParameters[cachedRows[actor.spriteSet][0]][5], actor.levelStats[0]);
			}
			actor.attackStats[1] = actor.attackStats[0];
			int defenseShift = 0;
			if (actor.spriteSet == 9 && offsetY > 6) {
				defenseShift = 1;
			}
			actor.defenseStats[1] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][6], levelParameters[cachedRows[actor.spriteSet][0]][7], levelParameters[cachedRows[actor.spriteSet][0]][8], actor.levelStats[0]);
			actor.defenseStats[1] = actor.defenseStats[1] >> defenseShift;
			actor.expStats[1] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][9], levelParameters[cachedRows[actor.spriteSet][0]][10], levelParameters[cachedRows[actor.spriteSet][0]][11], actor.levelStats[0] >> 1) + actor.hpStats[1] / 100;
			actor.gridLinks = new int[1][12];
			if (actor.tileCol < 13) {
				actor.grid = new Actor[1][];
			} else {
				actor.grid = new Actor[10][];
			}
		} else {
			actor.levelStats[0] = bossRooms[offsetY][shortRegisters[22]][1][15];
			actor.attackStats[0] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][3], levelParameters[cachedRows[actor.spriteSet][0]][4], levelParameters[cachedRows[actor.spriteSet][0]][5], actor.levelStats[0]);
			if (kind == 18 || kind == 19) {
				actor.attackStats[0] = actor.attackStats[0] << 1;
			}
			actor.attackStats[0] = actor.attackStats[0] > 10000 ? 10000 + GameUtils.randomNonNegative(30) : actor.attackStats[0];
			actor.attackStats[1] = actor.attackStats[0];
			actor.defenseStats[1] = scaleStat(levelParameters[cachedRows[actor.spriteSet][0]][6], levelParameters[cachedRows[actor.spriteSet][0]][7], levelParameters[cachedRows[actor.spriteSet][0]][8], actor.levelStats[0]);
			actor.hpStats[1] = bossRoomHp[actor.spriteSet - 12];
			actor.hpStats[0] = actor.hpStats[1];
			actor.expStats[1] = 10 + actor.levelStats[0] * 10 << 1 + actor.levelStats[0] * actor.levelStats[0] * 10 << 1 + actor.hpStats[1] / 100;
			actor.gridLinks = new int[4][12];
			actor.grid = new Actor[10][];
		}
		actor.direction = direction;
		if (actor.spriteSet <= 0 || actor.spriteSet > 12) {
			if (actor.spriteSet >= 13 && actor.spriteSet <= 21) {
				Actor.fillQuad(((TreeNode)actor).wakeBounds, -200, 200, 400, 400);
			}
		} else {
			Actor.fillQuad(((TreeNode)actor).wakeBounds, -200, 200, 400, 450);
		}
		return actor;
	}
	
	// Growth formula: base + level * perLevel + level * level / divisor.
	private static int scaleStat(int base, int perLevel, int divisor, int level) {
		return base + level * perLevel + level * level / divisor;
	}

	// Returns the highest of the four flags (3 down to 0) that is set for the slot, or -1.
	private static byte getArtifactLevel(int slot) {
		if (slot >= 0 && slot <= 8) {
			if (GameDataTables.bitMask[(slot << 2) + 3] == 1) {
				return 3;
			}
			if (GameDataTables.bitMask[(slot << 2) + 3] != 1 && GameDataTables.bitMask[(slot << 2) + 2] == 1) {
				return 2;
			}
			if (GameDataTables.bitMask[(slot << 2) + 3] != 1 && GameDataTables.bitMask[(slot << 2) + 2] != 1 && GameDataTables.bitMask[(slot << 2) + 1] == 1) {
				return 1;
			}
			return GameDataTables.bitMask[(slot << 2) + 3] != 1 && GameDataTables.bitMask[(slot << 2) + 2] != 1 && GameDataTables.bitMask[(slot << 2) + 1] != 1 && GameDataTables.bitMask[slot << 2] == 1 ? (byte)0 : -1;
		}
		return -1;
	}

	public int mode = 0;
	// fadeState holds the fade: [0] steps left, [1] current alpha, [2] target alpha, [3] colour, [4] alpha step, [5] extra value
	// set by resetState, never read
	private boolean locked;
	private Image secondaryImage;

	private void draw() {
		if (offsetY == 7) {
			if (roomExits[offsetY] == null
					|| roomExits[offsetY].length == 0) {
				roomExits[offsetY] = RecordStoreWrapper
						.readByteMatrix((new StringBuffer())
								.append("/res/f/mp_").append(offsetY)
								.append(".dat").toString());
			}
			if (intRegisters[35] == 0 && offsetY == 7) {
				roomExits[offsetY][3] = (new byte[] {
						0, 0, 4, 0, 0, 8
				});
			} else {
				roomExits[offsetY][3] = (new byte[] {
						0, 0, 4, 0, 0, 8, 0, 1, 4
				});
			}
		}
		if (shortRegisters[1] == 1) {
			GameView
					.fillRectColor(0, 30, 240, 260, 0xffffff);
		} else {
			GameView.fillRectColor(0, 0, 240, 320,
					backgroundColors[stageKey]);
			// row offset of the wrapped layers; only the vertically tiled mode updates it
			int wrapRow = 0;
			if (frontLayer == null) {
				return;
			}
			for (int i = 0; i < 2; i++) {
				if (frontLayer[i] == null) {
					continue;
				}
				switch (bankIndex) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						if (i == 0 || i == 1) {
							if (bankIndex == 4) {
								if (background == null) {
									background = GameUtils.loadPngFrame(0x1c,
											(byte) 0);
								}
								GameView.drawTopImage(background, 0, 30);
							}
							int wrapCol = parallaxOffsets[i][0] / 240;
							GameView.drawTileLayer(frontLayer[i],
									animations[stageKey], parallaxOffsets[i][0]
											- wrapCol
											* 240
											+ shortRegisters[19], parallaxOffsets[i][1]
											- wrapRow * 260 + shortRegisters[20],
									banks[bankIndex]);
							GameView.drawTileLayer(frontLayer[i],
									animations[stageKey], parallaxOffsets[i][0]
											- (wrapCol + 1) * 240 + shortRegisters[19],
									parallaxOffsets[i][1] - wrapRow * 260 + shortRegisters[20],
									banks[bankIndex]);
						}
						break;

					case 2:
						if (i == 0 || i == 1) {
							int wrapCol = parallaxOffsets[i][0] / 240;
							wrapRow = parallaxOffsets[i][1] / 260;
							GameView.drawTileLayer(frontLayer[i],
									animations[stageKey], parallaxOffsets[i][0]
											- wrapCol
											* 240
											+ shortRegisters[19], parallaxOffsets[i][1]
											- wrapRow * 260 + shortRegisters[20],
									banks[bankIndex]);
							GameView.drawTileLayer(frontLayer[i],
									animations[stageKey], parallaxOffsets[i][0]
											- (wrapCol + 1) * 240 + shortRegisters[19],
									parallaxOffsets[i][1] - wrapRow * 260 + shortRegisters[20],
									banks[bankIndex]);
							GameView.drawTileLayer(frontLayer[i],
									animations[stageKey], parallaxOffsets[i][0]
											- wrapCol
											* 240
											+ shortRegisters[19], parallaxOffsets[i][1]
											- (wrapRow + 1) * 260 + shortRegisters[20], banks[bankIndex]);
							GameView.drawTileLayer(frontLayer[i],
									animations[stageKey], parallaxOffsets[i][0]
											- (wrapCol + 1) * 240 + shortRegisters[19],
									parallaxOffsets[i][1] - (wrapRow + 1) * 260 + shortRegisters[20],
									banks[bankIndex]);
						}
						break;

					default:
						break;
				}
			}

			for (int i = 0; i < backLayer.length; i++) {
				GameView.drawTileLayer(backLayer[i],
						animations[stageKey], cameraPos[0]
								+ shortRegisters[19], cameraPos[1] + shortRegisters[20],
						banks[bankIndex]);
			}
			if (actor != null) {
				for (int m = 0; m < 5; m++) {
					if (actor.gridLinks[m] != null
							&& actor.gridLinks[m][11]
							== 0 && (m > 3 || shortRegisters[4]
							!= 1)) {
						drawSprite(actor.gridLinks[m], 0, 0);
					}
				}

			}
			if (monsters != null) {
				for (int i1 = 0; i1 < monsters.length; i1++) {
					if (monsters[i1] == null) {
						continue;
					}
					if (monsters[i1].alive) {
						try {
							renderer.drawActorState(monsters[i1],
									images, spriteClips,
									spriteFrames, spriteAnims,
									cameraPos[0] + shortRegisters[19],
									cameraPos[1] + shortRegisters[20]);
						} catch (Exception ex) {
						}
					}
					drawSkillEffects(monsters[i1]);
					if (monsters[i1].grid != null) {
						for (int k = 0; k < monsters[i1].grid.length; k++) {
							if (monsters[i1].grid[k] == null) {
								continue;
							}
							for (int k1 = 0; k1 < monsters[i1].grid[k].length; k1++) {
								if (monsters[i1].grid[k][k1] == null) {
									continue;
								}
								drawSprite(monsters[i1].grid[k][k1].gridLinks[0],
										monsters[i1].grid[k][k1].posX,
										monsters[i1].grid[k][k1].posY);
								renderer.drawActorState(
										monsters[i1].grid[k][k1], images,
										spriteClips, spriteFrames,
										spriteAnims, cameraPos[0]
												+ shortRegisters[19],
										cameraPos[1] + shortRegisters[20]);
							}

						}
					}
				}
			}
			if (pickups != null) {
				for (int i1 = 0; i1 < pickups.length; i1++) {
					if (pickups[i1] == null) {
						continue;
					}
					drawSprite(pickups[i1].gridLinks[0], pickups[i1].posX,
							pickups[i1].posY);
					renderer.drawActorState(pickups[i1], images, spriteClips, spriteFrames,
							spriteAnims, cameraPos[0] + shortRegisters[19], cameraPos[1]
									+ shortRegisters[20]);
				}
			}
			if (chests != null) {
				for (int i1 = 0; i1 < chests.length; i1++) {
					if (chests[i1] == null) {
						continue;
					}
					drawSprite(chests[i1].gridLinks[0], chests[i1].posX,
							chests[i1].posY);
					renderer.drawActorState(chests[i1], images, spriteClips, spriteFrames,
							spriteAnims, cameraPos[0] + shortRegisters[19], cameraPos[1]
									+ shortRegisters[20]);
				}
			}
			if (dropItems != null) {
				for (int i1 = 0; i1 < dropItems.length; i1++) {
					if (dropItems[i1] == null) {
						continue;
					}
					drawSprite(dropItems[i1].gridLinks[0], dropItems[i1].posX,
							dropItems[i1].posY);
					renderer.drawActorState(dropItems[i1], images, spriteClips,
							spriteFrames, spriteAnims, cameraPos[0]
									+ shortRegisters[19], cameraPos[1]
									+ shortRegisters[20]);
				}
			}
			if (mapProps != null) {
				for (int i1 = 0; i1 < mapProps.length; i1++) {
					if (mapProps[i1] != null
							&& mapProps[i1].onGround) {
						renderer.drawActorState(mapProps[i1],
								images, spriteClips,
								spriteFrames, spriteAnims,
								cameraPos[0] + shortRegisters[19],
								cameraPos[1] + shortRegisters[20]);
						for (int i2 = 0; i2 < mapProps[i1].gridLinks.length; i2++) {
							if (mapProps[i1].gridLinks[i2][11] == 0) {
								drawSprite(mapProps[i1].gridLinks[i2],
										0, 0);
								continue;
							}
							if (i2 == 0) {
								if (!busy) {
									drawSprite(mapProps[i1].gridLinks[i2],
											player.posX, player.posY
													+ promptOffsetY);
								}
								continue;
							}
							drawSprite(mapProps[i1].gridLinks[i2],
									mapProps[i1].gridLinks[i2][5],
									mapProps[i1].gridLinks[i2][6]);
						}

					}
				}

			}
			if (npcs != null) {
				for (int i1 = 0; i1 < npcs.length; i1++) {
					if (npcs[i1] == null) {
						continue;
					}
					renderer.drawActorState(npcs[i1],
							images, spriteClips, spriteFrames,
							spriteAnims, cameraPos[0] + shortRegisters[19],
							cameraPos[1] + shortRegisters[20]);
					for (int i2 = 0; i2 < npcs[i1].gridLinks.length; i2++) {
						if (npcs[i1].gridLinks[i2][11] == 0) {
							drawSprite(npcs[i1].gridLinks[i2],
									0, 0);
							continue;
						}
						if (i2 == 0) {
							if (!busy) {
								drawSprite(npcs[i1].gridLinks[i2],
										player.posX, player.posY
												+ promptOffsetY);
							}
							continue;
						}
						drawSprite(npcs[i1].gridLinks[i2],
								npcs[i1].gridLinks[i2][5],
								npcs[i1].gridLinks[i2][6]);
					}

				}
			}

		}
		if (shortRegisters[1] == 0 && monsters != null) {
			for (int i1 = 0; i1 < monsters.length; i1++) {
				if (monsters[i1] == null || !monsters[i1].visible
						|| monsters[i1].spriteSet < 12
						|| monsters[i1].spriteSet > 21) {
					continue;
				}
				if (monsters[i1].alive) {
					renderer.drawActorState(monsters[i1],
							images, spriteClips, spriteFrames,
							spriteAnims, cameraPos[0] + shortRegisters[19],
							cameraPos[1] + shortRegisters[20]);
					if (monsters[i1].children != null) {
						for (int i2 = 0; i2 < monsters[i1].children.length; i2++) {
							if (monsters[i1].children[i2].alive) {
								renderer.drawActorState(
										monsters[i1].children[i2],
										images, spriteClips,
										spriteFrames, spriteAnims,
										cameraPos[0] + shortRegisters[19],
										cameraPos[1] + shortRegisters[20]);
							}
						}
					}
				}
				drawSkillEffects(monsters[i1]);
				if (monsters[i1].grid != null) {
					for (int j1 = 0; j1 < monsters[i1].grid.length; j1++) {
						if (monsters[i1].grid[j1] == null) {
							continue;
						}
						for (int k1 = 0; k1 < monsters[i1].grid[j1].length; k1++) {
							if (monsters[i1].grid[j1][k1] == null) {
								continue;
							}
							drawSprite(monsters[i1].grid[j1][k1].gridLinks[0],
									monsters[i1].grid[j1][k1].posX,
									monsters[i1].grid[j1][k1].posY);
							renderer.drawActorState(
									monsters[i1].grid[j1][k1],
									images, spriteClips, spriteFrames,
									spriteAnims, cameraPos[0] + shortRegisters[19],
									cameraPos[1] + shortRegisters[20]);
						}

					}
				}
			}

		}
		if (player != null
				&& images[player.spriteSet] != null) {
			if (player.visible) {
				renderer.drawActorState(player,
						images, spriteClips, spriteFrames,
						spriteAnims, cameraPos[0] + shortRegisters[19],
						cameraPos[1] + shortRegisters[20]);
			}
			drawSkillEffects(player);
		}

		if (cameraPos[0] + shortRegisters[19] < 20) {
			drawSprite(actor.gridLinks[10], 0, 0);
		}
		if (cameraPos[0] + shortRegisters[19] + 240 > screenWidth
				* mapCodeSizes[2 * mapCode] - 20) {
			drawSprite(actor.gridLinks[11], 0, 0);
		}
		if (player != null
				&& images[player.spriteSet] != null) {
			for (int i = 0; i < player.gridLinks.length; i++) {
				if (player.gridLinks[i][11] == 0) {
					drawSprite(player.gridLinks[i],
							0, 0);
				} else {
					drawSprite(player.gridLinks[i],
							player.posX, player.posY);
				}
			}
		}
		if (shortRegisters[1] == 0) {
			GameView.drawTileLayer(backgroundTiles[0],
					animations[stageKey], cameraPos[0]
							+ shortRegisters[19], cameraPos[1] + shortRegisters[20],
					banks[bankIndex]);
			if (monsters != null) {
				for (int i1 = 0; i1 < monsters.length; i1++) {
					if (monsters[i1] == null) {
						continue;
					}
					if (monsters[i1].gridLinks != null) {
						for (int linkIdx = 0; linkIdx < monsters[i1].gridLinks.length; linkIdx++) {
							if (monsters[i1].gridLinks[linkIdx][11] == 0) {
								drawSprite(monsters[i1].gridLinks[linkIdx], 0,
										0);
							} else {
								drawSprite(monsters[i1].gridLinks[linkIdx],
										monsters[i1].gridLinks[linkIdx][5],
										monsters[i1].gridLinks[linkIdx][6]);
							}
						}

					}
					if (monsters[i1].children != null) {
						for (int i2 = 0; i2 < monsters[i1].children.length; i2++) {
							if (!monsters[i1].children[i2].alive
									|| monsters[i1].children[i2].gridLinks == null) {
								continue;
							}
							drawSprite(monsters[i1].children[i2].gridLinks[0],
									0, 0);
						}

					}
				}

			}
			if (effectSprites != null) {
				for (int i1 = 0; i1 < effectSprites.gridLinks.length; i1++) {
					if (effectSprites.gridLinks[i1][11] == 0) {
						drawSprite(effectSprites.gridLinks[i1],
								0, 0);
					}
				}

			}
			if (enemies != null && enemies.length > 0) {
				for (int i1 = 0; i1 < enemies.length; i1++) {
					if (enemies[i1] != null
							&& !enemies[i1].blocked) {
						renderer.drawActorState(enemies[i1],
								images, spriteClips, spriteFrames,
								spriteAnims, cameraPos[0] + shortRegisters[19],
								cameraPos[1] + shortRegisters[20]);
					}
				}

			}
			if (ambientSprites != null && ambientSprites.length > 0) {
				for (int i1 = 0; i1 < ambientSprites.length; i1++) {
					if (ambientSprites[i1] != null
							&& !ambientSprites[i1].blocked) {
						renderer.drawActorState(ambientSprites[i1],
								images, spriteClips, spriteFrames,
								spriteAnims, cameraPos[0] + shortRegisters[19],
								cameraPos[1] + shortRegisters[20]);
					}
				}

			}
			if (subScreenState[0] == 0) {
				int i1 = offsetY;
				if (renderer.engine
						.shortRegisters[87] >= 0
						&& renderer.engine.shortRegisters[87] <= 2) {

					GameView.setTextStyle(0xffffff,
							renderer.fonts[0]);
					String shopHint = "#\u952E\u8FDB\u795E\u79D8\u5546\u5E97\u4E70\u9053\u5177" + (new StringBuilder())
							.append("\u91D1\u94B1")
							.toString();
					if (itemCounts[0] > 0 && offsetY % 2
							== 0) {
						shopHint = (new StringBuilder()).append(
								"\u968F\u8EAB\u5546\u5E97" + (new StringBuilder())
										.append("\u5DF2\u5F00\u542F")
										.append("*\u952E\u8FDB\u5165")
										.toString()).toString();
					}
					if (secondaryImage == null) {
						secondaryImage =
								GameView.loadImage("/res/a/b42.dat");
					}
					GameView.graphics.drawImage(secondaryImage, 0, 260,
							20);
					GameView.graphics.drawImage(secondaryImage, 0, 270,
							20);
					GameView.drawText(shopHint, 120,
							262, 17, 0xffffff, renderer.fonts[0]);
					int j1 = renderer.charWidth;
					int k1 = 240 - j1 >> 1;
					int bannerStartY = 0x80 + renderer.lineHeight + 3;
					switch (renderer.engine.shortRegisters[87]) {
						case 0:
							if (renderer.engine.shortRegisters[88]
									<= j1) {
								GameView.graphics.fillRect(k1, bannerStartY,
										renderer.engine.shortRegisters[88], 1);
								renderer.engine.shortRegisters[88]
										+= 15;
								if (renderer.engine.shortRegisters[88]
										> j1) {
									renderer.engine.shortRegisters[87]
											= 1;
									renderer.engine.shortRegisters[88]
											= 0;
								}
							}
							break;

						case 1:
							if (bannerStartY - renderer.engine.shortRegisters[88]
									>= 0x80) {
								if (GameView.nameImage == null) {
									GameView.nameImage = GameView.loadImage(
											"/image/2.png");
								}
								GameView.drawClippedImage(
										GameView.graphics, GameView.nameImage,
										GameView.nameRegions, i1, 84,
										bannerStartY - (renderer.engine.shortRegisters[88] + 1), 0);
								GameView.drawClippedImage(GameView.graphics,
										GameView.nameImage, GameView.nameRegions, i1,
										84 + (renderer.engine.jitterRandom.nextInt()
												& 0x7fffffff) % 3 - 1,
										(bannerStartY - (renderer.engine.shortRegisters[88] + 1)) + (renderer.engine.jitterRandom.nextInt()
												& 0x7fffffff) % 3 - 1, 0);
								renderer.engine.shortRegisters[88]++;
								if (bannerStartY - renderer.engine.shortRegisters[88]
										< 0x80) {
									renderer.engine.shortRegisters[87]
											= 2;
									renderer.engine.shortRegisters[88]
											= 0;
								}
							}
							break;

						case 2:
							if (renderer.engine.shortRegisters[88]
									<= 30) {
								GameView.drawClippedImage(
										GameView.graphics, GameView.nameImage,
										GameView.nameRegions, i1, 84, 0x80, 0);
								GameView.drawClippedImage(GameView.graphics,
										GameView.nameImage, GameView.nameRegions, i1,
										84 + (renderer.engine.jitterRandom.nextInt()
												& 0x7fffffff) % 2,
										0x80 + (renderer.engine.jitterRandom.nextInt()
												& 0x7fffffff) % 2, 0);
								renderer.engine.shortRegisters[88]++;
								if (renderer.engine.shortRegisters[88]
										>= 30) {
									renderer.engine.shortRegisters[87]
											= 3;
									renderer.engine.shortRegisters[88]
											= 0;
								}
							}
							break;

						default:
							break;
					}
				}
			}
			if (shortRegisters[33] > 0) {
				short npcId = shortRegisters[33];
				GameView.setTextStyle(0xffffff,
						renderer.fonts[0]);
				GameView.drawClippedImage(GameView.graphics, GameView.nameImage,
						GameView.nameRegions, npcId, 84, 0x80, 0);
			}
		}
		renderer.drawHud(images, player,
				shortRegisters[22], spriteClips, spriteFrames);
		if (shortRegisters[1] == 0 && actor != null) {
			drawSprite(actor.gridLinks[6], cameraPos[0] + 28 + shortRegisters[19],
					240 + 80 - (cameraPos[1] + 72 + shortRegisters[20]));
			drawSprite(actor.gridLinks[7], cameraPos[0] + 28 + shortRegisters[19],
					240 + 80 - (cameraPos[1] + 72 + shortRegisters[20]));
			drawSprite(actor.gridLinks[8], cameraPos[0] + 28 + shortRegisters[19],
					240 + 80 - (cameraPos[1] + 72 + shortRegisters[20]));
			if (images[39] != null && images[39][0] != null
					&& spriteAnims[39].length > 0) {
				drawSprite(actor.gridLinks[9], 120, -160);
			}
		}
		if (shortRegisters[1] == 1) {
			shortRegisters[1] = 0;
		}
		if (intRegisters[30] == 0 && offsetY == 0 && roomIndex == 0) {
			intRegisters[30] = 1;
			triggerEvent(20);
		}
		if (intRegisters[31] == 0 && offsetY == 0 && roomIndex == 10) {
			intRegisters[31] = 1;
			triggerEvent(21);
		}
		if (intRegisters[36] == 0 && offsetY == 2 && roomIndex == 25) {
			intRegisters[36] = 1;
			triggerEvent(80);
		}
		if (intRegisters[37] == 0 && offsetY == 8 && roomIndex == 0) {
			intRegisters[37] = 1;
			triggerEvent(89);
		}
	}

	private void startFade(int type, int steps, int extra) {
		if (steps > 0) {
			fadeState[0] = (short) (steps + 1);
			switch (type) {
				case 0:
					fadeState[1] = 0;
					fadeState[2] = 255;
					fadeState[3] = 0;
					break;
				case 1:
					fadeState[1] = 255;
					fadeState[2] = 0;
					fadeState[3] = 0;
					break;
				case 2:
					fadeState[1] = 0;
					fadeState[2] = 255;
					fadeState[3] = 16777215;
					break;
				case 3:
					fadeState[1] = 255;
					fadeState[2] = 0;
					fadeState[3] = 16777215;
					break;
				case 4:
					fadeState[1] = 255;
					fadeState[2] = 255;
					fadeState[3] = 0;
					break;
				default:
					break;
			}
			fadeState[4] = (short) ((fadeState[2] - fadeState[1]) / fadeState[0]);
			fadeState[5] = (short) extra;
		}
	}

	private void clearFade() {
		fadeState[0] = 0;
	}

	// advances the fade by one step; true once it has finished
	private boolean updateFade() {
		if (fadeState[0] > 0) {
			fadeState[1] += fadeState[4];
			fadeState[0]--;
		}
		if (fadeState[0] <= 0) {
			return true;
		}
		return false;
	}

	private void drawFade() {
		if (fadeState[0] > 0) {
			GameView.fillScreenAlpha(fadeState[1], fadeState[3]);
		}
	}

	private static byte hitTest(Actor actor, TreeNode node, int box[]) {
		int hit = 0;
		if (actor.posX < node.posX + box[0] + box[2] && actor.posX > node.posX + box[0]) {
			if (actor.posY > node.posY + box[1] - box[3]
					&& actor.posY < node.posY + box[1]) {
				hit = 1;
			}
		}
		return (byte) (hit);
	}

	public final void recordKeyPress(int keyCode) {
		lastKey = keyCode;
		keyRepeatTick = 0;
	}

	public final void clearLastKey() {
		lastKey = 0;
	}

	private int getPlayerSpeed() {
		return groupRules[player.lastDir][13];
	}

	private boolean moveCamera(Actor target, int x, int y) {
		boolean movedX = false;
		boolean movedY = false;
		int cameraX = 0;
		int cameraY;
		if (shortRegisters[96] == 0) {
			if (target != null) {
				cameraY = target.posY
						- 80;
				switch (target.direction) {
					default:
						break;

					case 1:
						cameraX = target.posX
								- 96;
						break;

					case 2:
						cameraX = target.posX
								- 144;
						break;
				}
			} else {
				cameraY = y;
				cameraX = x;
			}
		} else {
			cameraY = y;
			cameraX = x;
		}
		int dx = getPlayerSpeed()
				* 3 / 2;
		int dy = 0;
		if (target != null) {
			dy = target.verticalStep <= 0 ? 40
					: 13;
		}
		if (cameraPos[1] > cameraY) {
			dy = 40;
		} else if (cameraPos[1] < cameraY) {
			dy = 10;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraX < cameraBounds[0]) {
			cameraX = cameraBounds[0];
		} else if (cameraX > cameraBounds[1]
				- 240) {
			cameraX = cameraBounds[1]
					- 240;
		}
		if (cameraPos[0] < cameraX) {
			if (cameraPos[0] < cameraBounds[1]
					- 240) {
				cameraPos[0] += dx;
				movedX = true;
				if (cameraPos[0] >= cameraX) {
					cameraPos[0] = cameraX;
				}
				updateParallax();
			}
		} else if (cameraPos[0] > cameraX
				&& cameraPos[0] > cameraBounds[0]) {
			cameraPos[0] -= dx;
			movedX = true;
			if (cameraPos[0] <= cameraX) {
				cameraPos[0] = cameraX;
			}
			updateParallax();
		}
		if (cameraPos[0] <= cameraBounds[0]) {
			if (cameraBounds[0] - cameraPos[0] < dx) {
				cameraPos[0] = cameraBounds[0];
			}
			if (cameraPos[0] == cameraBounds[0]) {
				movedX = false;
			}
		} else if (cameraPos[0] >= cameraBounds[1]
				- 240) {
			if (cameraPos[0] - (cameraBounds[1] - 240)
					< dx) {
				cameraPos[0] = cameraBounds[1]
						- 240;
			}
			if (cameraPos[0] == cameraBounds[1]
					- 240) {
				movedX = false;
			}
		}
		if (cameraPos[1] > cameraY) {
			if (cameraPos[1] > cameraBounds[3]) {
				cameraPos[1] -= dy;
				movedY = true;
				if (cameraPos[1] <= cameraY) {
					cameraPos[1] = cameraY;
				}
				updateParallax();
			}
		} else if (cameraPos[1] < cameraY) {
			if (cameraPos[1] < cameraBounds[2] - 260) {
				cameraPos[1] += dy;
				movedY = true;
				if (cameraPos[1] >= cameraY) {
					cameraPos[1] = cameraY;
				}
				updateParallax();
			}
		}
		if (cameraPos[1] >= cameraBounds[2] - 260) {
			if ((cameraPos[1] + 260) - cameraBounds[2] < dy) {
				cameraPos[1] = cameraBounds[2] - 260;
			}
			if (cameraPos[1] == cameraBounds[2] - 260) {
				movedY = false;
			}
		} else if (cameraPos[1] <= cameraBounds[3]) {
			if (cameraBounds[3] - cameraPos[1] < dy) {
				cameraPos[1] = cameraBounds[3];
			}
			if (cameraPos[1] == cameraBounds[3]) {
				movedY = false;
			}
		}
		return movedX | movedY;
	}

	private void resetState(boolean flag, int i, int j, int k) {
		shortRegisters[94] = 0;
		shortRegisters[95] = 0;
		shortRegisters[93] = 0;
		locked = false;
		shortRegisters[96] = 0;
	}

	private static int[] computeCameraTarget(Actor target) {
		int targetPos[] = new int[2];
		int cameraY;
		if ((cameraY = target.posY - 80) < 0) {
			cameraY = 0;
		}
		switch (target.direction) {
			default:
				break;

			case 1:
				targetPos[0] = target.posX
						- 96;
				break;

			case 2:
				targetPos[0] = target.posX
						- 144;
				break;
		}
		if (targetPos[0] < cameraBounds[0]) {
			targetPos[0] = cameraBounds[0];
		} else if (targetPos[0] > cameraBounds[1] - 240) {
			targetPos[0] = cameraBounds[1]
					- 240;
		}
		targetPos[1] = cameraY;
		if (targetPos[1] > cameraBounds[2]
				- 260) {
			targetPos[1] = cameraBounds[2]
					- 260;
		} else if (targetPos[1] < cameraBounds[3]) {
			targetPos[1] = cameraBounds[3];
		}
		return targetPos;
	}

	private void updateParallax() {
		switch (bankIndex) {
			default:
				parallaxOffsets[0][0]
						= cameraPos[0] / 2;
				parallaxOffsets[1][0]
						= cameraPos[0] / 2;
				parallaxOffsets[0][1]
						= cameraPos[1] / 2;
				parallaxOffsets[1][1]
						= cameraPos[1] / 2;
				return;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				parallaxOffsets[0][0]
						= cameraPos[0] / 4;
				parallaxOffsets[0][1]
						= cameraPos[1];
				parallaxOffsets[1][0]
						= cameraPos[0] / 2;
				parallaxOffsets[1][1]
						= cameraPos[1];
				break;
		}
	}

    public int screenMode = 0;
    public byte selectedIndex;
    // set when a cutscene screen starts; keeps handleEvents off screen 7 until the next load
    private boolean exitRequested;
    // id of the npc the player last touched
    private int[] lastNpc = new int[1];
    // cleared on load, never read
    private int[] rewardFlags = new int[1];
    // map code of the current room, stageRooms[offsetY][roomIndex << 2]
    private int mapCode;

    private void updateScreen() {
        try {
            if (screenState[0] == 4 && subScreenState[0] == 1 && titleSprite != null) {
                for (int i = titleSprite.gridLinks.length - 1; i >= 0; i--) {
                    stepEvent(titleSprite.gridLinks[i], titleSprite);
                }
            }

            if (uiSprites != null && images[27] != null && images[27][0] != null) {
                for (int i = 0; i < uiSprites.gridLinks.length; i++) {
                    stepEvent(uiSprites.gridLinks[i], uiSprites);
                }
            }
            if (actor != null && images[26] != null && images[26][0] != null) {
                for (int i = 0; i < actor.gridLinks.length; i++) {
                    stepEvent(actor.gridLinks[i], actor);
                }
            }
            if (overlaySprite != null && images[32] != null && images[32][0] != null) {
                for (int i = 0; i < overlaySprite.gridLinks.length; i++) {
                    stepEvent(overlaySprite.gridLinks[i], overlaySprite);
                }
            }

            if (effectSprites != null) {
                for (int i = 0; i < effectSprites.gridLinks.length; i++) {
                    stepEvent(effectSprites.gridLinks[i], effectSprites);
                }
            }

            if (mapProps != null) {
                for (int i = 0; i < mapProps.length; i++) {
                    if (mapProps[i] != null && mapProps[i].onGround) {
                        for (int j = 0; j < mapProps[i].gridLinks.length; j++) {
                            stepEvent(mapProps[i].gridLinks[j], mapProps[i]);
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
                    switch (subScreenState[0]) {
                        case 11:
                            updateWorld();
                            break;
                        case 21:
                            if (gameTexts[2][0] == null || gameTexts[2][0].length == 0) {
                                gameTexts[2][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_2_0.dat");
                            }

                            shortRegisters[42]--;
                            int textBottom = shortRegisters[42] + shortRegisters[41] * shortRegisters[43];
                            if (textBottom <= 80) {
                                shortRegisters[65] = 220;
                                shortRegisters[41] = (short) ((gameTexts[2][0][1][0].length() + 1) / (shortRegisters[65] / GameUtils.characterWidth(GameUtils.fonts[0])));
                                shortRegisters[42] = 295;
                                shortRegisters[43] = 25;
                            }
                            break;

                        case 30:
                            shortRegisters[39] = shortRegisters[39] > 0 ? --shortRegisters[39] : 0;
                            break;
                    }
                    break;

                case 7:
                    if (!busy) {
                        if (shortRegisters[9] == 1) {
                            shortRegisters[9] = shortRegisters[19] = shortRegisters[20] = 0;
                        }
                        if (shortRegisters[21] > 0) {
                            shortRegisters[21]--;
                            if (shortRegisters[21] == 0) {
                                shortRegisters[19] = shortRegisters[20] = 0;
                            }
                            shortRegisters[20] = (short) ((shortRegisters[21] % 2 == 1) ? -1 : 1);
                        }
                        if (player != null && images[player.spriteSet] != null) {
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
                                            if (monsters[i].children[j].alive && monsters[i].children[j].gridLinks != null) {
                                                for (int k = 0; k < monsters[i].children[j].gridLinks.length; k++) {
                                                    stepEvent(monsters[i].children[j].gridLinks[k], monsters[i].children[j]);
                                                }
                                            }
                                        }
                                    }
                                    if (monsters[i].grid != null) {
                                        for (int j = 0; j < monsters[i].grid.length; j++) {
                                            if (monsters[i].grid[j] != null) {
                                                for (int k = 0; k < monsters[i].grid[j].length; k++) {
                                                    if (monsters[i].grid[j][k] != null && monsters[i].grid[j][k].gridLinks != null && monsters[i].grid[j][k].gridLinks.length > 0) {
                                                        stepEvent(monsters[i].grid[j][k].gridLinks[0], monsters[i].grid[j][k]);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        stepAnimation(player);

                        updateUnits(pickups);
                        updateUnits(chests);

                        updateUnits(dropItems);

                        byte[][][] items = placedItems[offsetY];

                        try {
                            if (dropItems[0] != null && dropItems.length > 0) {
                                if (checkContact(player, dropItems[0], 2) < 3000) {
                                    if (shortRegisters[84] == 0) {
                                        for (int i = 0; i < items.length; i++) {
                                            if (items[i][0][0] == roomIndex && items[i][1][3] == 0) {
                                                placedItems[offsetY][i][1][3] = 1;
                                                applyItemEffect(items[i][1][2], 1);
                                                weaponRecords[shortRegisters[78]][2] = 4;
                                                weaponRecords[shortRegisters[78]][3] = 1;
                                                weaponRecords[shortRegisters[78]][4] = items[i][1][7];
                                                weaponRecords[shortRegisters[78]][5] = 1;
                                                weaponRecords[shortRegisters[78]][6] = items[i][1][8];
                                                weaponRecords[shortRegisters[78]][7] = 1;
                                                weaponRecords[shortRegisters[78]][8] = items[i][1][9];
                                                weaponHits[shortRegisters[78]] = 0;
                                                weaponAttack[shortRegisters[78]] = items[i][1][6] * tierSettings[weaponRecords[shortRegisters[78]][1]][0] / 100;
                                                dropItems[0] = null;
                                            }
                                        }
                                    }
                                } else {
                                    shortRegisters[84] = 0;
                                }
                            }
                        } catch (Exception ex) {
                        }

                        if (pickups != null) {
                            for (int i = 0; i < pickups.length; i++) {
                                if (pickups[i] != null) {
                                    if (checkContact(player, pickups[i], 2) < 3000) {
                                        int heldCount = itemCounts[pickups[i].lastAnim];
                                        if (heldCount < 999) {
                                            pickUpItem(pickups[i].lastAnim);
                                            pickupsTaken[offsetY][roomIndex][i] = 1;
                                            player.cooldowns[5] = wrapInRange(player.cooldowns[5], 1, 1, 3);
                                            setSpriteSlot(player, player.cooldowns[5], 64, pickups[i].posX, pickups[i].posY, player.direction, 26, 1, 1, 0, 1);
                                            pickups[i] = null;
                                        } else {
                                            if (!pickups[i].statusFlags[17]) {
                                                pickups[i].statusFlags[17] = true;
                                                bounds = getActorBounds(player);
                                                drawIcon(player, 18, (bounds[0] + (bounds[2] >> 1)), (bounds[1] + 10));
                                            }
                                        }
                                    } else {
                                        if (pickups[i].statusFlags[17]) {
                                            pickups[i].statusFlags[17] = false;
                                        }
                                    }
                                }
                            }
                        }
                        if (chests != null) {
                            for (int i = 0; i < chests.length; i++) {
                                if (chests[i] != null) {
                                    if (checkContact(player, chests[i], 2) < 3000) {
                                        if (!chests[i].statusFlags[17]) {
                                            chests[i].statusFlags[17] = true;
                                            int[] chestEventIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 79};
                                            int eventId = chestEventIds[chests[i].lastAnim - 29];

                                            if (chestEventIds[chests[i].lastAnim - 29] == 79) {
                                                intRegisters[10]++;
                                                intRegisters[10] = intRegisters[10] < getTipCount() ? intRegisters[10] : 0;
                                            }
                                            triggerEvent(eventId);
                                            chests[i] = null;
                                        }
                                    } else if (chests[i].statusFlags[17]) {
                                        chests[i].statusFlags[17] = false;
                                    }
                                }
                            }
                        }
                        if (shortRegisters[93] == 0) {
                            moveCamera(player, shortRegisters[94], shortRegisters[95]);
                        } else if (!moveCamera(player, shortRegisters[94], shortRegisters[95])) {
                            switch (shortRegisters[93]) {
                                case 2:
                                    resetState(false, 0, 0, 0);
                                    break;
                                case 4:
                                    for (int i = 0; i < npcs.length; i++) {
                                        if (npcs[i].facing == 2) {
                                            shortRegisters[48] = (short) i;
                                            break;
                                        }
                                    }
                                    setAnimation(npcs[shortRegisters[48]], 2, 1);
                                    break;
                            }
                        }
                        updatePlayerState();
                        moveVertically(player);

                        executeStep(player, player);

                        if (frameSteps[player.animIds[0]].length > 0 && player.animFrame >= 0) {
                            player.moveDirs &= 3;
                            if (frameSteps[player.animIds[0]].length > player.animFrame && frameSteps[player.animIds[0]][player.animFrame] > 0) {
                                player.moveDirs |= (player.direction != 1 ? 4 : 8);
                            } else if (frameSteps[player.animIds[0]].length > player.animFrame && frameSteps[player.animIds[0]][player.animFrame] < 0) {
                                player.moveDirs |= (player.direction != 1 ? 8 : 4);
                            }
                            if (frameSteps[player.animIds[0]].length > player.animFrame) {
                                player.moveSteps[0] = Math.abs(frameSteps[player.animIds[0]][player.animFrame]);
                            }
                        }
                        moveHorizontally(player);
                        advanceAnimation(player);

                        spawnSkills(player);

                        if (!player.statusFlags[1]) {
                            processHits(player);
                            updateWorld();
                        }
                        if (monsters != null) {
                            for (int i = 0; i < monsters.length; i++) {
                                if (monsters[i] != null) {
                                    updateMonster(monsters[i]);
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
                                    int[] npcBox = getActorBounds(npcs[i]);
                                    int[] playerBox = getActorBounds(player);
                                    if (shortRegisters[49] == 0) {
                                        if (MoveResolver.rectRelation(npcBox[0], npcBox[1], npcBox[2], npcBox[3], playerBox[0], playerBox[1], playerBox[2], playerBox[3], 4) < 3000) {
                                            if (offsetY == 1) {
                                                shortRegisters[33] = npcs[i].facing;
                                                shortRegisters[87] = 3;
                                                shortRegisters[88] = 0;
                                            }
                                            lastNpc[0] = npcs[i].facing;
                                            shortRegisters[49] = 1;
                                            shortRegisters[48] = (short) i;
                                            setSpriteSlot(npcs[i], 0, 4, player.posX, player.posY + promptOffsetY, 1, 32, 1, 1, 1, 0);
                                            break;
                                        }
                                    } else if (lastNpc[0] == npcs[i].facing && MoveResolver.rectRelation(npcBox[0], npcBox[1], npcBox[2], npcBox[3], playerBox[0], playerBox[1], playerBox[2], playerBox[3], 4) >= 3000) {
                                        shortRegisters[33] = -1;
                                        shortRegisters[49] = 0;
                                        setSpriteSlot(npcs[i], 0, 4, player.posX, player.posY + promptOffsetY, 1, 32, 1, 0, 1, 0);
                                    }
                                }
                            }
                        }

                        updateMovingSprites();

                        if (shortRegisters[22] < 0 || (shortRegisters[22] >= 0 && (monsters == null || (monsters != null && (monsters.length == 0 || (monsters.length > 0 && !monsters[0].alive)))))) {
                            if (shortRegisters[22] >= 0) {
                                if (shortRegisters[62] > 0) {
                                    shortRegisters[62]--;
                                } else {
                                    checkRoomExit(roomIndex);
                                }
                            } else if (shortRegisters[4] == 0) {
                                if (tutorialMode) {
                                    if (roomIndex == 0) {
                                        if (dialogStep == 3) {
                                            checkRoomExit(roomIndex);
                                        }
                                    } else if (roomIndex == 1) {
                                        // set once no monster is left on the ground
                                        int i = 0;
                                        for (int j = 0; j < monsters.length; j++) {
                                            if (monsters[j].alive) {
                                                i = 0;
                                                break;
                                            } else {
                                                i = 1;
                                            }
                                        }
                                        if (i != 0) {
                                        replaceMarqueeId(7, 8);
                                        if (dialogStep == 9) {
                                            checkRoomExit(roomIndex);
                                        }
                                        }
                                    } else if (roomIndex == 2) {
                                        if (dialogStep == 16) {
                                            checkRoomExit(roomIndex);
                                        }
                                    } else if (roomIndex == 4) {
                                        int i = 0;
                                        for (int j = 0; j < monsters.length; j++) {
                                            if (monsters[j].alive) {
                                                i = 0;
                                                break;
                                            } else {
                                                i = 1;
                                            }
                                        }
                                        if (i != 0) {
                                        replaceMarqueeId(17, 18);
                                        if (dialogStep == 19) {
                                            checkRoomExit(roomIndex);
                                        }
                                        }
                                    } else if (roomIndex == 5) {
                                        if (dialogStep == 23) {
                                            checkRoomExit(roomIndex);
                                        }
                                    } else if (roomIndex == 7) {
                                        if (dialogStep == 24) {
                                            checkRoomExit(roomIndex);
                                        }
                                    } else if (roomIndex == 9) {
                                        if (dialogStep == 27) {
                                            checkRoomExit(roomIndex);
                                        }
                                    }
                                } else {
                                    checkRoomExit(roomIndex);
                                }
                            }
                        }

                        onIdle();

                        if (!player.statusFlags[9]) {
                            if (player.commands[0] != 15) {
                                player.moveDirs &= 3;
                            }
                            player.statusFlags[16] = false;
                        }
                    }

                    if (shortRegisters[58] == 0 && fadeState[0] > 0 && updateFade() && fadeState[5] == 2) {
                        offsetY = nextStage;
                        roomIndex = 0;
                        if (bossRooms[offsetY].length > 0) {
                            for (int i = 0; i < bossRooms[offsetY].length; i++) {
                                bossRooms[offsetY][i][1][6] = 0;
                            }
                        }
                        GameUtils.pushInt(screenState, 35);
                        stepTimers[2] = 0;
                    }
                    updateParallax();
                    if (subScreenState[0] == 0 && !exitRequested) {
                        handleEvents();
                    }
                    break;
                case 27:
                    if (shortRegisters[44] > 0 && shortRegisters[47] > 0 && shortRegisters[68] == 0) {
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
                    handleEvents();

                    break;
                case 32:
                    // staged loading, one step per frame
                    stepTimers[3] = 50;
                    if (++stepTimers[2] == 2) {
                        loadImages(0);

                        clearFrames(44);
                        unloadSpriteData(44);
                        clearFrames(45);
                        unloadSpriteData(45);
                        clearFrames(46);
                        unloadSpriteData(46);
                        clearFrames(47);
                        unloadSpriteData(47);
                        clearFrames(48);
                        unloadSpriteData(48);
                        clearFrames(49);
                        unloadSpriteData(49);
                        clearFrames(33);
                        unloadSpriteData(33);
                        clearFrames(39);
                        unloadSpriteData(39);
                        for (int i = 1; i <= 21; i++) {
                            clearFrames(i);
                            unloadSpriteData(i);
                        }
                        clearFrames(29);
                        unloadSpriteData(29);
                        clearFrames(30);
                        unloadSpriteData(30);
                        clearFrames(37);
                        unloadSpriteData(37);
                        clearFrames(41);
                        unloadSpriteData(41);
                        clearFrames(42);
                        unloadSpriteData(42);
                        unloadSpriteData(25);
                        loadSpriteData(27);
                        loadImages(27);
                        loadSpriteData(26);
                        loadImages(26);
                        loadSpriteData(24);
                        spriteClips[0] = spriteClips[24];
                        spriteFrames[0] = spriteFrames[24];
                        spriteBounds[0] = spriteBounds[24];

                        spriteAnims[0] = spriteAnims[24];
                        hitBoxes[0] = hitBoxes[24];

                    } else if (stepTimers[2] == 12) {
                        loadSpriteData(31);
                        loadImages(31);

                    } else if (stepTimers[2] == 16) {
                        loadSpriteData(28);
                        loadSpriteData(29);
                        loadSpriteData(30);
                        loadSpriteData(32);
                        loadSpriteData(37);
                    } else if (stepTimers[2] == 18) {
                        if (images[0] != null && images[0].length > 0) {
                            images[24] = images[0];
                        } else {
                            loadImages(24);
                        }

                    } else if (stepTimers[2] == 20) {
                        stageRooms = GameUtils.readBytes2D("/res/c/i.dat");
                        specialRooms = GameUtils.readBytes3D("/res/c/j.dat");
                        prevStage = offsetY;
                        visitedRooms = new byte[stageRooms.length][];
                        for (int i = 0; i < stageRooms.length; i++) {
                            visitedRooms[i] = new byte[stageRooms[i].length / 4];
                        }
                        shortRegisters = new short[shortRegisters.length];
                        eventQueue = new int[0];

                        if (shortRegisters[34] < 0) {
                            initGame();
                        } else {
                            loadGameState();
                            loadSettings();
                            if (shortRegisters[34] < 0) {
                                initGame();
                            }
                        }
                        player.animFrame = 0;
                        player.kind = 2;
                        player.stepCounter = 0;

                        loadStats();
                    } else if (stepTimers[2] == 28) {

                        shortRegisters[35] = shortRegisters[86] = 0;
                        if (shortRegisters[34] >= 0) {
                            shortRegisters[35] = 0;
                            shortRegisters[86] = 1;
                            if (mapProps != null) {
                                for (int i = 0; i < mapProps.length; i++) {
                                    if (mapProps[i] != null && mapProps[i].spriteSet == 29) {
                                        setAnimation(mapProps[i], 0, 0);
                                    }
                                }
                            }
                        }
                        mapCode = stageRooms[offsetY][roomIndex << 2];
                        stageKey = tilesetForWorld(offsetY);

                        banks[bankIndex] = null;

                        bankIndex = clipBankForTileset(stageKey);

                        banks[bankIndex] = GameUtils.readShorts2D(GameUtils.openResource(new StringBuffer().append("/res/c/m_").append(bankIndex).append(".dat").toString()));
                        if (visitedRooms[offsetY][roomIndex] != 1) {
                            needsRedraw = true;
                            visitedRooms[offsetY][roomIndex] = 1;
                        } else {
                            needsRedraw = false;
                        }

                        loadItemImage(stageKey);

                        loadSpriteData(28);
                        loadSpriteData(29);
                        loadSpriteData(30);
                        loadSpriteData(32);
                        loadSpriteData(37);
                        loadImages(28);
                        loadImages(29);
                        loadImages(30);
                        loadImages(32);
                        createOverlay(32);

                        loadImages(37);
                        if (bankIndex == 4) {
                            setAnimation(player, 15, 0);
                        } else {
                            setAnimation(player, 0, 0);
                        }

                        shortRegisters[90] = 0;
                        int count = 0;
                        for (int i = 0; i < visitedRooms[offsetY].length; i++) {
                            if (visitedRooms[offsetY][i] == 1) {
                                count++;
                            }
                        }
                        explorePercents[offsetY] = (byte) (count * 100 / visitedRooms[offsetY].length);

                        actor = new ActorState();
                        actor.gridLinks = new int[12][12];

                        effectSprites = new ActorState();
                        effectSprites.gridLinks = new int[30][12];
                        shortRegisters[4] = 0;

                        loadLevel(mapCode);
                        buildWaypoints();

                        placeRoomMarkers();
                        setCameraBounds(mapWidth, mapHeight);

                        shortRegisters[87] = 0;
                        shortRegisters[88] = 0;

                        cameraPos = computeCameraTarget(player);
                    } else if (stepTimers[2] == 32) {

                        loadStage();
                        updateParallax();

                        spawnAmbientSprites();
                        mergeArrays();
                        prevStage = offsetY;

                    } else if (stepTimers[2] == 36) {

                        chests = spawnChests(roomIndex, chestLayouts[offsetY]);

                        shortRegisters[24] = 0;
                        dropItems = spawnDropItems(roomIndex, placedItems[offsetY]);

                        rewardFlags[0] = 0;

                        setSpriteSlot(player, 19, 64, 0, 0, player.direction, 26, 1, 0, 1, 0);
                    }
                    else if (stepTimers[2] == 37) {
                        if (offsetY == 0) {
                            tutorialMode = true;
                            dialogDone = true;

                        }
                    }

                    if (stepTimers[2] > stepTimers[3]) {
                        stepTimers[2] = 0;
                        GameUtils.pushInt(screenState, 7);

                        GameUtils.pushByte(subScreenState, 0);

                        busy = false;
                        playStageMusic();
                        exitRequested = false;
                    }
                    break;
                case 33:
                    stepTimers[2]++;
                    stepTimers[3] = 20;
                    if (stepTimers[2] == 6) {
                        RecordStoreWrapper store = new RecordStoreWrapper(rmsName);
                        byte[] buffer = {-1};
                        if (store.getCount() == 0) {
                            buffer[0] = -1;
                        } else {
                            buffer = store.getRecord();
                        }
                        shortRegisters[34] = buffer[0];

                        store.close();
                    } else if (stepTimers[2] == 8) {

                        for (int i = 0; i < 8; i++) {
                            shortRegisters[i + 100] = 0;
                        }
                    } else if (stepTimers[2] == 10) {
                        musicTracks[5] = MusicManager.createPlayer("/res/c/s5.mid");
                        MusicManager.restoreVolume();
                    } else if (stepTimers[2] == 12) {
                        createBackground(49);

                    }
                    if (stepTimers[2] >= stepTimers[3]) {
                        stepTimers[2] = 0;
                        stepTimers[3] = 50;

                        intRegisters[10]++;
                        intRegisters[10] = intRegisters[10] < getTipCount() ? intRegisters[10] : 0;

                        GameUtils.pushInt(screenState, 42);
                    }
                    break;
                case 34:
                    stepTimers[3] = 10;
                    stepTimers[2]++;
                    if (stepTimers[2] == 1) {
                        if (tutorialMode) {
                            dialogDone = true;

                            replaceMarqueeId(24, 25);
                            replaceMarqueeId(23, 24);
                            replaceMarqueeId(19, 20);
                            replaceMarqueeId(16, 17);
                            replaceMarqueeId(9, 10);
                            replaceMarqueeId(3, 4);
                        }
                    } else if (stepTimers[2] == 2) {

                        for (int i = 1; i <= 21; i++) {
                            clearFrames(i);
                            unloadSpriteData(i);
                        }
                        monsters = null;
                        activeScene = null;
                        for (int i = 44; i <= 48; i++) {
                            clearFrames(i);
                            unloadSpriteData(i);
                        }
                        clearFrames(29);
                        unloadSpriteData(29);
                        clearFrames(30);
                        unloadSpriteData(30);
                        clearFrames(37);
                        unloadSpriteData(37);
                        clearFrames(41);
                        unloadSpriteData(41);
                        clearFrames(42);
                        unloadSpriteData(42);
                        unloadSpriteData(25);
                        unloadSpriteData(33);
                        clearFrames(33);
                        unloadSpriteData(39);
                        clearFrames(39);
                        System.gc();

                        loadScreenData();
                    } else if (stepTimers[2] == 5) {
                        shortRegisters[17] = (short) ((cameraPos[0] / 240) + stageRooms[offsetY][(roomIndex << 2) + 1]);
                        shortRegisters[18] = (short) ((cameraPos[1] / 320) + stageRooms[offsetY][(roomIndex << 2) + 2]);
                        roomIndex = nextRoom;

                        mapCode = stageRooms[offsetY][roomIndex << 2];
                        stageKey = tilesetForWorld(offsetY);

                        banks[bankIndex] = null;

                        bankIndex = clipBankForTileset(stageKey);

                        banks[bankIndex] = GameUtils.readShorts2D(GameUtils.openResource(new StringBuffer().append("/res/c/m_").append(bankIndex).append(".dat").toString()));
                        if (visitedRooms[offsetY][roomIndex] != 1) {
                            needsRedraw = true;
                            visitedRooms[offsetY][roomIndex] = 1;
                        } else {
                            needsRedraw = false;
                        }

                        int count = 0;
                        for (int i = 0; i < visitedRooms[offsetY].length; i++) {
                            if (visitedRooms[offsetY][i] == 1) {
                                count++;
                            }
                        }
                        explorePercents[offsetY] = (byte) (count * 100 / visitedRooms[offsetY].length);

                        actor = new ActorState();
                        actor.gridLinks = new int[12][12];

                        effectSprites = new ActorState();
                        effectSprites.gridLinks = new int[30][12];
                        shortRegisters[4] = 0;

                        loadLevel(mapCode);
                        buildWaypoints();

                        player.gridLinks = new int[46][12];
                        if (groupRules[player.lastDir][4] == 1 && player.effectSlots[player.lastDir][0][0] == 1) {
                        } else {
                            player.effectSlots = new short[6][][];
                            for (int i = 0; i < player.effectSlots.length; i++) {
                                player.effectSlots[i] = new short[Actor.templates[player.tileCol][groupRules[i][1]][6]][16];
                            }
                            player.effectCounts = new byte[6];
                        }

                        placeRoomMarkers();
                        loadScreenData();

                        setCameraBounds(mapWidth, mapHeight);

                        if (tutorialMode) {
                            Actor.setPosition(player, (cameraOffset[0] + 50), cameraOffset[1]);
                        } else {
                            Actor.setPosition(player, cameraOffset[0], cameraOffset[1]);
                        }

                    } else if (stepTimers[2] == 6) {

                        cameraPos = computeCameraTarget(player);
                        updateParallax();
                        loadStage();
                        spawnAmbientSprites();
                        shakeScreen(0, 0);
                        shortRegisters[35] = 0;
                        shortRegisters[1] = 0;
                        shortRegisters[55] = 0;
                        shortRegisters[24] = 0;
                        shortRegisters[61] = 0;

                        shortRegisters[76] = 0;
                        shortRegisters[49] = 0;
                        shortRegisters[33] = -1;
                        shortRegisters[93] = 0;
                        shortRegisters[96] = 0;
                        shortRegisters[62] = 5;
                        shortRegisters[15] = 0;
                        bossFightTicks = 0;

                        chests = spawnChests(roomIndex, chestLayouts[offsetY]);
                        dropItems = spawnDropItems(roomIndex, placedItems[offsetY]);

                        if (prevStage != offsetY) {
                            prevStage = offsetY;

                            shortRegisters[87] = 0;
                            shortRegisters[88] = 0;

                        } else {
                            shortRegisters[87] = 3;
                            shortRegisters[88] = 0;
                        }

                    } else if (stepTimers[2] == 7) {
                        System.gc();
                    }
                    if (stepTimers[2] >= stepTimers[3]) {
                        stepTimers[2] = 0;
                        shortRegisters[17] = (short) ((cameraPos[0] / 240) + stageRooms[offsetY][(roomIndex << 2) + 1]);
                        shortRegisters[18] = (short) ((cameraPos[1] / 320) + stageRooms[offsetY][(roomIndex << 2) + 2]);
                        busy = false;
                        GameUtils.pushInt(screenState, 7);

                    }
                    break;
                case 35:
                    stepTimers[3] = 2;
                    stepTimers[2]++;
                    if (stepTimers[2] == 1) {

                        initLevel();
                    }
                    if (stepTimers[2] >= stepTimers[3]) {
                        stepTimers[2] = 0;

                        playStageMusic();
                        busy = false;
                        GameUtils.pushInt(screenState, 7);
                        GameUtils.pushByte(subScreenState, 0);
                        loadSpriteData(39);
                        loadImages(39);
                        updateAnchor();
                        setSpriteSlot(actor, 9, 0, shortRegisters[13], shortRegisters[14], 1, 39, 1, 1, 2, 1);
                    }
                    break;
                case 36:
                    stepTimers[3] = 10;
                    stepTimers[2]++;
                    if (stepTimers[2] == 2) {
                        if (activeScene.spriteSet == 45) {
                            initLevel();
                        }
                        System.gc();
                    }
                    if (stepTimers[2] >= stepTimers[3]) {
                        stepTimers[2] = 0;

                        if (activeScene.spriteSet == 45) {
                            startFade(1, 16, 0);
                        } else {
                            clearFade();
                        }
                        activeScene = null;
                        GameUtils.pushInt(screenState, 7);
                        GameUtils.pushByte(subScreenState, 0);
                        busy = false;
                        exitRequested = false;
                    }
                    break;
                case 37:
                    stepTimers[3] = 10;
                    stepTimers[2]++;
                    if (stepTimers[2] == 2) {
                        if (shortRegisters[16] == 44) {
                            storyScrollDone = true;
                            unloadSpriteData(39);
                            clearFrames(39);
                        }
                        loadSpriteData(31);
                        loadImages(31);
                    } else if (stepTimers[2] == 8) {

                        createBackground(shortRegisters[16]);
                    }
                    if (stepTimers[2] >= stepTimers[3]) {
                        stepTimers[2] = 0;
                        if (shortRegisters[16] == 46) {
                            for (int i = 1; i < 20; i++) {
                                if (i != 17 && i != 8) {
                                    clearFrames(i);
                                    unloadSpriteData(i);
                                }
                            }
                        }
                        GameUtils.pushInt(screenState, 27);
                        GameUtils.pushByte(subScreenState, 0);
                        playMusic(6, -1);

                        busy = false;
                        exitRequested = true;

                    }
                    break;
                case 40:

                    if (++stepTimers[0] >= (stepTimers[1] = 41)) {
                        stepTimers[0] = 0;
                        for (int i = 0; i < splashScreenImages.length; i++) {
                            splashScreenImages[i] = null;
                        }
                        GameUtils.pushInt(screenState, 41);

                    }
                    break;
                case 41:

                    if (++stepTimers[0] >= (stepTimers[1] = 12)) {
                        stepTimers[0] = 0;
                        for (int i = 0; i < splashScreenImages.length; i++) {
                            splashScreenImages[i] = null;
                        }
                        stepTimers[2] = 0;
                        stepTimers[3] = 50;
                        images[34] = new Image[1];
                        images[34][0] = GameUtils.loadPngFrame(40, (byte) 0);

                        intRegisters[10] = (short) GameUtils.randomNonNegative(6);
                        screenState[0] = 33;
                    }
                    break;
                case 38:
                    stepTimers[3] = 10;
                    stepTimers[2]++;
                    if (stepTimers[2] == 2) {
                        activeScene = null;
                        clearFrames(49);
                        unloadSpriteData(49);
                    } else if (stepTimers[2] == 4) {
                        titleSprite = new ActorState();
                        titleSprite.gridLinks = new int[4][12];
                        titleSprite.spriteSet = 39;
                        unloadSpriteData(26);
                        clearFrames(26);
                        unloadSpriteData(24);
                        clearFrames(24);
                        unloadSpriteData(0);
                        clearFrames(0);
                        unloadSpriteData(31);
                        clearFrames(31);
                        unloadSpriteData(37);
                        clearFrames(37);
                        loadSpriteData(33);
                        loadImages(33);
                        loadSpriteData(39);
                        loadImages(39);
                        loadSpriteData(27);
                        loadImages(27);
                        System.gc();
                    } else if (stepTimers[2] == 8) {

                        updateAnchor();

                        setSpriteSlot(titleSprite, 0, 0, shortRegisters[13], shortRegisters[14], 1, 33, 1, 1, 2, 1);
                        setSpriteSlot(titleSprite, 1, 1, shortRegisters[13], shortRegisters[14], 1, 33, 1, 0, 2, 0);
                        setSpriteSlot(titleSprite, 2, 0, shortRegisters[13], shortRegisters[14], 1, 39, 1, 0, 2, 1);
                        setSpriteSlot(titleSprite, 3, 2, shortRegisters[13], shortRegisters[14], 1, 33, 1, 1, 2, 0);

                        if (player != null) {
                            applyEquipmentBonus();
                        }
                        if (shortRegisters[34] > 0) {
                            listCursors[tabIndex][tabSteps[tabIndex]][0] = 1;
                        }
                        shortRegisters[73] = 0;
                        playMusic(5, -1);
                    }
                    if (stepTimers[2] >= stepTimers[3]) {
                        playMusic(5, -1);
                        GameUtils.pushInt(screenState, 4);
                        GameUtils.pushByte(subScreenState, 1);
                    }
                    break;
                case 51:
                    if (storyScrollY < 50) {
                        storyScrollDone = true;
                        storyScrollY = 50;
                    }
                    unloadSpriteData(33);
                    clearFrames(33);
                    unloadSpriteData(0);
                    clearFrames(0);
                    unloadSpriteData(24);
                    clearFrames(24);
                    unloadSpriteData(25);
                    clearFrames(25);
                    unloadSpriteData(26);
                    clearFrames(26);
                    unloadSpriteData(28);
                    clearFrames(28);
                    clearFrames(49);
                    unloadSpriteData(49);
                    clearFrames(29);
                    unloadSpriteData(29);
                    clearFrames(30);
                    unloadSpriteData(30);
                    clearFrames(32);
                    unloadSpriteData(32);
                    clearFrames(50);
                    unloadSpriteData(50);
                    clearFrames(51);
                    unloadSpriteData(51);
                    clearFrames(52);
                    unloadSpriteData(52);
                    clearFrames(53);
                    unloadSpriteData(53);
                    clearFrames(54);
                    unloadSpriteData(54);
                    clearFrames(55);
                    unloadSpriteData(55);
                    clearFrames(56);
                    unloadSpriteData(56);
                    System.gc();
                    break;
            }
            if (shortRegisters[47] == 1 && shortRegisters[68] > 0) {
                shortRegisters[68]--;
            }
            if (shortRegisters[74] > 0) {
                shortRegisters[74]--;
            }
            renderer.engineTimers = stepTimers;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

   // tileset image bank of the current world (tilesetForWorld(world))
   private int stageKey;
   // index of the loaded tileset clip table (clipBankForTileset(stageKey))
   private int bankIndex;
   // tileset clip tables /res/c/m_K.dat, K = 0..4
   private short[][][] banks = new short[5][][];
   // set on death, never read
   private int fadeTimer;
   // [0] ticks until effect 19 is hidden; never set
   private int[] countdowns = new int[1];

   private void initLevel() {
      int spriteSet;
      for(spriteSet = 1; spriteSet <= 21; ++spriteSet) {
         this.unloadSpriteData(spriteSet);
      }

      this.monsters = null;

      for(spriteSet = 44; spriteSet <= 48; ++spriteSet) {
         this.clearFrames(spriteSet);
         this.unloadSpriteData(spriteSet);
      }

      this.unloadSpriteData(29);
      this.unloadSpriteData(30);
      this.unloadSpriteData(37);
      this.unloadSpriteData(41);
      this.unloadSpriteData(42);
      System.gc();
      this.mapCode = stageRooms[this.offsetY][this.roomIndex << 2];
      this.stageKey = tilesetForWorld(this.offsetY);
      banks[bankIndex] = null;
      this.bankIndex = clipBankForTileset(this.stageKey);
      banks[this.bankIndex] = GameUtils.readShorts2D(GameUtils.openResource("/res/c/m_" + bankIndex + ".dat"));
      if(visitedRooms[this.offsetY][this.roomIndex] != 1) {
         this.needsRedraw = true;
         visitedRooms[this.offsetY][this.roomIndex] = 1;
      } else {
         this.needsRedraw = false;
      }

      if(this.bankIndex == 4) {
         this.setAnimation(this.player, 15, 0);
      } else {
         this.setAnimation(this.player, 0, 0);
      }

      shortRegisters[90] = 0;
      int visited = 0;

      for(int level = 0; level < visitedRooms[this.offsetY].length; ++level) {
         if(visitedRooms[this.offsetY][level] == 1) {
            ++visited;
         }
      }

      // percentage of visited levels in this world
      explorePercents[this.offsetY] = (byte)(visited * 100 / visitedRooms[this.offsetY].length);
      this.actor = new ActorState();
      this.actor.gridLinks = new int[12][12];
      this.effectSprites = new ActorState();
      this.effectSprites.gridLinks = new int[30][12];
      shortRegisters[4] = 0;
      this.loadLevel(this.mapCode);
      this.buildWaypoints();
      this.loadStage();
      if(tilesetForWorld(this.prevStage) != this.stageKey) {
         this.clearImageRow(tilesetForWorld(this.prevStage));
         this.loadItemImage(this.stageKey);
      }

      this.player.gridLinks = new int[46][12];
      if(groupRules[this.player.lastDir][4] != 1 || this.player.effectSlots[this.player.lastDir][0][0] != 1) {
         this.player.effectSlots = new short[6][][];

         for(int form = 0; form < this.player.effectSlots.length; ++form) {
            this.player.effectSlots[form] = new short[Actor.templates[this.player.tileCol][groupRules[form][1]][6]][16];
         }

         this.player.effectCounts = new byte[6];
      }

      this.setCameraBounds(mapWidth, mapHeight);
      if(this.offsetY == 1) {
         Actor.setPosition(this.player, this.tileWidth << 1, this.tileHeight * 3);
      } else {
         Actor.setPosition(this.player, this.tileWidth * 6, this.tileHeight * 5);
      }

      this.player.direction = 1;
      this.cameraPos = this.computeCameraTarget(this.player);
      this.updateParallax();
      this.placeRoomMarkers();
      this.spawnAmbientSprites();

      for(int row = 0; row < pickupsTaken[this.offsetY].length; ++row) {
         for(int col = 0; col < pickupsTaken[this.offsetY][row].length; ++col) {
            pickupsTaken[this.offsetY][row][col] = 0;
         }
      }

      for(int i = 0; i < tipBytes[this.offsetY].length; ++i) {
         tipBytes[this.offsetY][i] = 0;
      }

      this.chests = this.spawnChests(this.roomIndex, chestLayouts[this.offsetY]);
      this.dropItems = this.spawnDropItems(this.roomIndex, placedItems[this.offsetY]);
      this.shakeScreen(0, 0);
      shortRegisters[35] = 0;
      shortRegisters[86] = 0;
      shortRegisters[1] = 0;
      shortRegisters[55] = 0;
      shortRegisters[24] = 0;
      shortRegisters[49] = 0;
      shortRegisters[33] = -1;
      shortRegisters[93] = 0;
      shortRegisters[96] = 0;
      shortRegisters[15] = 0;
      if(this.prevStage != this.offsetY) {
         this.prevStage = this.offsetY;
         shortRegisters[87] = 0;
         shortRegisters[88] = 0;
      } else {
         shortRegisters[87] = 3;
         shortRegisters[88] = 0;
      }

   }

   private void saveGame() {
      this.resetToIdle();
      this.player.hpStats[0] = this.player.hpStats[1] + this.player.hpStats[3];
      this.player.mpStats[0] = this.player.mpStats[1] + this.player.mpStats[3];
      int pos = 2;
      // the game state is packed into ints, then written out as bytes after a leading version byte
      int[] values = new int[1650];
      byte[] data = new byte[(values.length << 2) + 1];
      data[0] = 1;
      this.shortRegisters[34] = data[0];
      values[0] = this.offsetY;
      values[1] = this.roomIndex;
      pos = this.writeField(values, pos, bossRooms, 0);
      pos = this.writeField(values, pos, bossRooms, 6);
      byte[][] rows = weaponRecords;

      int i;
      int k;
      for(i = 0; i < rows.length; ++i) {
         for(k = 0; k < rows[i].length; ++k) {
            values[pos++] = rows[i][k];
         }
      }

      for(i = 0; i < this.weaponHits.length; ++i) {
         values[pos++] = this.weaponHits[i];
      }

      for(i = 0; i < this.weaponAttack.length; ++i) {
         values[pos++] = this.weaponAttack[i];
      }

      for(i = 0; i < intRegisters.length; ++i) {
         values[pos++] = intRegisters[i];
      }

      pos = this.writeBytes(values, pos, maxOwnedWeapons, ownedWeapons);
      pos = this.writeBytes(values, pos, maxOwnedItems, ownedItems);
      pos = this.writeBytes(values, pos, rowCount, selectionBytes);
      pos = this.writeBytes(values, pos, maxOwnedArtifacts, ownedArtifacts);

      for(i = 0; i < this.itemCounts.length; ++i) {
         values[pos++] = this.itemCounts[i];
      }

      values[pos++] = this.player.posX;
      values[pos++] = this.player.posY;
      values[pos++] = this.player.levelStats[0];
      values[pos++] = this.player.attackStats[0];
      values[pos++] = this.player.defenseStats[0];
      values[pos++] = this.player.weaponId;
      values[pos++] = this.player.weaponLevel;
      values[pos++] = this.player.lastDir;
      values[pos++] = this.player.hpStats[1];
      values[pos++] = this.player.mpStats[1];
      values[pos++] = this.player.expStats[0];
      values[pos++] = this.player.moneyStats[0];
      values[pos++] = this.cameraPos[0];
      values[pos++] = this.cameraPos[1];
      values[pos++] = this.player.direction;
      byte[][][] anims = this.dropTables;

      for(i = 12; i <= 19; ++i) {
         values[pos++] = anims[i][1][0];
      }


      int m;
      for(i = 0; i < this.pickupsTaken.length; ++i) {
         if(this.pickupsTaken[i].length > 0) {
            for(k = 0; k < this.pickupsTaken[i].length; ++k) {
               if(this.pickupsTaken[i][k].length > 0) {
                  for(m = 0; m < this.pickupsTaken[i][k].length; ++m) {
                     values[pos++] = this.pickupsTaken[i][k][m];
                  }
               }
            }
         }
      }


      for(i = 0; i < this.tipBytes.length; ++i) {
         if(this.tipBytes[i].length > 0) {
            for(k = 0; k < this.tipBytes[i].length; ++k) {
               values[pos++] = this.tipBytes[i][k];
            }
         }
      }

      for(i = 0; i < visitedRooms.length; ++i) {
         for(k = 0; k < visitedRooms[i].length; ++k) {
            values[pos++] = visitedRooms[i][k];
         }
      }

      for(i = 80; i <= 85; ++i) {
         values[pos++] = eventTable[i][0];
      }

      for(i = 0; i < artifactStats.length; ++i) {
         values[pos++] = artifactStats[i][0];
      }

      for(i = 0; i < playTime.length; ++i) {
         values[pos++] = playTime[i];
      }

      for(i = 0; i < maxValues.length; ++i) {
         values[pos++] = maxValues[i];
      }

      for(i = 0; i < bonusRows.length; ++i) {
         for(k = 0; k < bonusRows[i].length; ++k) {
            values[pos++] = bonusRows[i][k];
         }
      }

      for(i = 0; i < explorePercents.length; ++i) {
         values[pos++] = explorePercents[i];
      }

      for(i = 0; i < weaponTypesFound.length; ++i) {
         values[pos++] = weaponTypesFound[i];
      }

      byte[][][][] layouts = placedItems;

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

      for(i = 0; i < this.weaponEquipFlags.length; ++i) {
         values[pos++] = this.weaponEquipFlags[i];
      }

      for(i = 0; i < GameDataTables.artifactEquipFlags.length; ++i) {
         values[pos++] = GameDataTables.artifactEquipFlags[i];
      }

      for(i = 0; i < GameDataTables.bitMask.length; ++i) {
         values[pos++] = GameDataTables.bitMask[i];
      }

      for(i = 0; i < GameView.slotReady.length; ++i) {
         values[pos++] = GameView.slotReady[i];
      }

      for(i = 0; i < GameView.slotBinding.length; ++i) {
         values[pos++] = GameView.slotBinding[i];
      }

      values[pos] = this.player.spiritPoints;
      pos = 1;
      data[0] = 1;

      for(i = 0; i < values.length; ++i) {
         byte[] bytes = GameUtils.toBytes(values[i]);

         for(m = 0; m < bytes.length; ++m) {
            data[pos++] = bytes[m];
         }
      }

      RecordStoreWrapper store = new RecordStoreWrapper(rmsName);
      if(store.getCount() == 0) {
         store.addRecord(data, data.length);
      } else {
         store.setRecord(data, data.length);
      }

      store.close();
   }

   private void updateMode() {
      switch(this.subScreenState[0]) {
      case 14:
         if(this.subState == 0) {
            ++this.stepTimers[2];
            this.stepTimers[3] = 2;
            switch(this.stepTimers[2]) {
            case 2:
               this.saveGame();
               this.player.hpStats[0] = this.player.hpStats[1] + this.player.hpStats[3];
               this.player.mpStats[0] = this.player.mpStats[1] + this.player.mpStats[3];
            default:
               if(this.stepTimers[2] >= this.stepTimers[3]) {
                  this.stepTimers[2] = 0;
                  this.subState = 1;
               }

               return;
            }
         } else if(this.subState == 1 && ++this.stepTimers[2] >= 8) {
            this.stepTimers[2] = 0;
            shortRegisters[35] = 1;
            if(this.mapProps != null) {
               for(int i = 0; i < this.mapProps.length; ++i) {
                  if(this.mapProps[i] != null && this.mapProps[i].spriteSet == 29) {
                     this.setAnimation(this.mapProps[i], 1, 1);
                  }
               }
            }

            this.busy = false;
            GameUtils.pushInt(this.screenState, 7);
            GameUtils.pushByte(this.subScreenState, 0);
         }
         break;
      case 22:
         shortRegisters[64]--;
         if(shortRegisters[64] <= 0) {
            activeEvent[0] = 0;
            this.busy = false;
            GameUtils.pushInt(this.screenState, 7);
            GameUtils.pushByte(this.subScreenState, 0);
         }
      }

   }

   private void updateDeathSequence() {
      if(this.player.statusFlags[1]) {
         this.player.statusFlags[1] = false;
         this.player.hpStats[0] = 0;
         shortRegisters[58] = 1;
         shortRegisters[59] = 3;
         this.fadeTimer = 300;
         this.clearKeyStates();
      }

      if(shortRegisters[58] != 0) {
         if(shortRegisters[58] == 1) {
            if(shortRegisters[59] <= 0) {
               shortRegisters[58] = 2;
               this.startFade(0, 4, 1);
            } else {
               --shortRegisters[59];
            }
         } else if(shortRegisters[58] == 2) {
            if(this.updateFade() && this.fadeState[5] == 1) {
               shortRegisters[58] = 3;
               this.fadeTimer = 80;
               this.startFade(4, 5, 1);
            }
         } else if(shortRegisters[58] == 3 && this.updateFade() && this.fadeState[5] == 1) {
            this.clearKeyStates();
            shortRegisters[58] = 0;
            shortRegisters[61] = 0;
            shortRegisters[76] = 0;
            this.fadeTimer = 80;
            GameUtils.pushInt(this.screenState, 7);
            if(this.player.hpStats[0] > 0) {
               this.setAnimation(this.player, 0, 0);
               this.player.scriptStep = -1;
               this.busy = false;
               GameUtils.pushInt(this.screenState, 7);
               GameUtils.pushByte(this.subScreenState, 0);
               return;
            }

            GameUtils.pushByte(this.subScreenState, 19);
            this.busy = true;
            if(this.itemCounts[8] > 0) {
               this.subState = 1;
            } else {
               this.subState = 0;
            }
         }
      }

      if(shortRegisters[58] > 0) {
         this.player.animIds[0] = 5;
         this.player.animFrame = 0;
      }

   }

   private void updateWorld() {
      if(this.player.weaponLevel < 4) {
         int points = this.weaponHits[this.player.weaponId];
         byte form = this.player.lastDir;
         byte level = this.player.weaponLevel;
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

         switch(this.groupRules[form][0]) {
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
         if(points >= (level + colorBonus) * rate / 2) {
            this.shortRegisters[23] = this.player.weaponLevel;
            weaponRecords[this.player.weaponId][2]++;
            this.player.weaponLevel = weaponRecords[this.player.weaponId][2];
            this.weaponHits[this.player.weaponId] = 0;
            this.setSpriteSlot(this.player, 0, 64, 0, 0, this.player.direction, 26, 1, 1, 1, 1);
         }
      }

      for(int i = 0; i < weaponBonuses.length; ++i) {
         weaponBonuses[i] = 0;
      }

      for(int i = 0; i < 3; ++i) {
         if(weaponRecords[this.player.weaponId][3 + (i << 1)] > 0) {
            weaponBonuses[weaponRecords[this.player.weaponId][3 + (i << 1) + 1] / 3] += artifactStats[weaponRecords[this.player.weaponId][3 + (i << 1) + 1]][1];
         }
      }

      if((activeEvent[0] == 0 || activeEvent[0] > 0 && eventTable[activeEvent[0]][3] >= 57) && !this.busy) {
         if(this.shortRegisters[6] > 0) {
            --this.shortRegisters[6];
         }

         if(this.invincibleTimer > 0) {
            --this.invincibleTimer;
         }

         if(countdowns[0] > 0) {
            --countdowns[0];
            if(countdowns[0] == 0) {
               SceneState target = this.player;
               this.setSpriteSlot(target, 19, 64, 0, 0, this.player.direction, 26, 1, 0, 1, 0);
            }
         } else if(this.player.cooldowns[0] < this.player.cooldowns[1]) {
            ++this.player.cooldowns[0];
         }

         if(this.player.hpStats[0] > 0 && (this.player.hpStats[0] <= this.player.hpStats[1] + this.player.hpStats[3] >> 1 && this.player.hpStats[1] + this.player.hpStats[3] - this.player.hpStats[0] > 300 || this.player.hpStats[0] <= this.player.hpStats[1] + this.player.hpStats[3] >> 2)) {
            int healSlot = -1;
            if(this.itemCounts[14] > 0) {
               healSlot = 14;
            } else if(this.itemCounts[13] > 0) {
               healSlot = 13;
            } else if(this.itemCounts[12] > 0) {
               healSlot = 12;
            }

            this.shortRegisters[69] = (short)healSlot;
            if(this.shortRegisters[61] == 0 && this.shortRegisters[69] >= 0 && this.shortRegisters[69] >= 0) {
               GameView.slotTimers[4] = 1;
               GameView.slotTimers[5] = 0;
               this.setActorState(this.player, 0, 0);
               this.setSpriteSlot(this.player, this.player.cooldowns[5], 85, this.player.posX, this.player.posY + 20, 1, 26, 1, 1, 0, 1);
               this.shortRegisters[61] = 1;
            }
         }

         if(this.player.hpStats[0] > 0 && (this.player.mpStats[0] <= this.player.mpStats[1] >> 1 && this.player.mpStats[1] - this.player.mpStats[0] > 200 || this.player.mpStats[0] <= this.player.mpStats[1] >> 2)) {
            int energySlot = -1;
            if(this.itemCounts[16] > 0) {
               energySlot = 16;
            } else if(this.itemCounts[15] > 0) {
               energySlot = 15;
            }

            this.shortRegisters[75] = (short)energySlot;
            if(this.shortRegisters[76] == 0 && this.shortRegisters[75] >= 0 && this.shortRegisters[75] >= 0) {
               GameView.slotTimers[6] = 1;
               GameView.slotTimers[7] = 0;
               this.setActorState(this.player, 0, 0);
               this.setSpriteSlot(this.player, this.player.cooldowns[5], 86, this.player.posX, this.player.posY + 20, 1, 26, 1, 1, 0, 1);
               this.shortRegisters[76] = 1;
            }
         }

         if(this.player.effectSlots[this.player.lastDir][0][0] == 1) {
            if(this.player.mpStats[0] < 0) {
               this.player.mpStats[0] = 0;
            }

            int energy = this.player.mpStats[0];
            byte costIndex = this.groupRules[this.player.lastDir][12];
            int[] minEnergy = new int[]{0, 0, 0, 1, 3, 5, 2, 6, 10};
            if(energy < minEnergy[costIndex]) {
               this.player.effectSlots[this.player.lastDir][0][0] = 1;
               --this.player.effectCounts[this.player.lastDir];
               if(this.groupRules[this.player.lastDir][4] == 2) {
                  this.setAnimation(this.player, this.actorScripts[0][this.player.commands[0]][this.player.scriptStep + 1], this.actorScripts[0][this.player.commands[0]][this.player.scriptStep + 2]);
                  this.player.scriptStep += 3;
               }

               this.setKeyState(Canvas.KEY_NUM7, 0);
               this.setKeyState(Canvas.KEY_NUM9, 0);
            }
         } else if(--mpRegenTimer[0] <= 0) {
            // slowly regenerate energy up to its maximum
            mpRegenTimer[0] = mpRegenTimer[1];
            this.player.mpStats[0] += 3;
            if(this.player.mpStats[0] >= this.player.mpStats[1] + this.player.mpStats[3]) {
               this.player.mpStats[0] = this.player.mpStats[1] + this.player.mpStats[3];
            }
         }
      }

      try {
         if(this.player.weaponId > 0 && weaponAttack.length > this.player.weaponId) {
            this.player.attackStats[1] = this.player.attackStats[0] + weaponAttack[this.player.weaponId] + this.player.indices[0];
         } else {
            this.player.attackStats[1] = this.player.attackStats[0] + this.player.indices[0];
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      for(int i = 0; i < this.hazards.length; ++i) {
         this.player.statusFlags[13] = false;
         this.shortRegisters[5] = 1;
         if(this.resolveAttack(this.player, this.player, this.hazards[i].posX, this.hazards[i].posY + 20, 20, 20, 10, 1, 100, -1) == 1000 && this.player.cooldowns[0] == 0 && this.player.hpStats[0] > 0 && (this.player.effectSlots[this.player.lastDir][0][0] != 1 || this.groupRules[this.player.lastDir][4] != 1)) {
            if(this.player.effectSlots[this.player.lastDir][0][0] == 1 && this.groupRules[this.player.lastDir][4] == 2) {
               this.player.effectSlots[this.player.lastDir][0][0] = 0;
               --this.player.effectCounts[this.player.lastDir];
               this.setAnimation(this.player, this.actorScripts[0][this.player.commands[0]][this.player.scriptStep + 1], this.actorScripts[0][this.player.commands[0]][this.player.scriptStep + 2]);
               this.player.scriptStep += 3;
               this.setKeyState(Canvas.KEY_NUM7, 0);
               this.setKeyState(Canvas.KEY_NUM9, 0);
            }

            this.setActorState(this.player, 4, 0);
            this.player.falling = true;
            this.player.moveDirs &= 3;
            this.player.jumpDirs &= 3;
            this.player.moveDirs |= this.player.direction != 1?8:4;
            this.player.statusFlags[9] = true;
            this.player.statusFlags[4] = true;
            this.player.statusFlags[5] = false;
            this.player.setFrame(jumpCurves, this.shortRegisters[90], 3, 0);
         }
      }

      if(this.subScreenState[0] == 0 && this.shortRegisters[71] == 1) {
         this.shortRegisters[71] = 0;
         this.initSprites();
         this.initCursor();
         this.busy = true;
         GameUtils.pushByte(this.subScreenState, 25);
      }

      if(this.shortRegisters[55] > 0) {
         --this.shortRegisters[55];
      }

   }










    private void updateMonster(TreeNode unit) {
        if (unit.kind == 0) {
            stepAnimation(unit);
        }

        if (unit.spriteSet > 0 && unit.spriteSet <= 12) {
            int monsterType = unit.spriteSet;

            if (unit.alive) {
                switch (unit.aiStates[0]) {
                    case 0 :
                        unit.statusFlags[11] = true;
                        if (hitTest(player, unit, unit.attackBounds) > 0) {
                            GameUtils.pushByte(unit.aiStates, 1 );
                        } else {
                            setActorState(unit, 7, 0);
                            GameUtils.pushByte(unit.aiStates, 2
);
                        }

                        break;
                    case 1 :
                        GameUtils.pushByte(unit.aiStates, 2 );
                        setActorState(unit, pickWeighted(monsterStateWeights[monsterType]), 0);
                        break;
                    case 2 :
                        if (unit.commands[0] == 7 && unit.spriteSet > 0 && unit.spriteSet <= 12) {
                            if (hitTest(player, unit, unit.attackBounds) > 0) {
                                GameUtils.pushByte(unit.aiStates, 1
);
                            } else {
                                executeStep(unit, player);
                                if (unit.scriptStep == -1) {
                                    GameUtils.pushByte(unit.aiStates, 0 );
                                }
                            }
                        } else if (unit.aiStates[1] != 4
 && unit.aiStates[1] != 11) {
                            if (unit.aiStates[1] != 3 && unit.aiStates[1] != 6
) {
                                executeStep(unit, player);
                                if (unit.scriptStep == -1 || unit.blocked) {
                                    GameUtils.pushByte(unit.aiStates, 0 );
                                }
                            } else {
                                executeStep(unit, player);
                                if (unit.scriptStep == -1 || unit.blocked) {
                                    unit.statusFlags[11] = true;
                                    if (hitTest(player, unit, unit.attackBounds) > 0) {
                                        GameUtils.pushByte(unit.aiStates, 1 );
                                    } else {
                                        setActorState(unit, 7, 0);
                                        GameUtils.pushByte(unit.aiStates, 2 );
                                    }
                                }
                            }
                        } else {
                            executeStep(unit, player);
                            if (unit.scriptStep == -1 || unit.commands[0] == -1) {
                                unit.alive = false;
                            }
                        }

                        break;
                    case 3 :
                        resetUnit(unit, 8 );
                        break;
                    case 4 :
                        resetUnit(unit, 9 );
                        break;
                    case 5 :
                        if (!unit.awakened && hitTest(player, unit, unit.wakeBounds) > 0) {
                            unit.awakened = true;
                            GameUtils.pushByte(unit.aiStates, 0 );
                        }
                        break;
                    case 6 :
                        resetUnit(unit, 11);
                        break;
                    case 7 :
                        resetUnit(unit, 12);
                        break;
                    case 8 :
                        resetUnit(unit, 13);
                        break;
                    case 9 :
                        resetUnit(unit, 14);
                        break;
                    case 10 :
                        resetUnit(unit, 15);
                        break;
                    case 11 :
                        resetUnit(unit, 16);
                        break;
                    default:
                        break;
                }
            } else if (shortRegisters[53] < 30 && unit.statusFlags[1] && shortRegisters[4] == 1
 && unit.spriteSet > 0 && unit.spriteSet <= 12 && shortRegisters[22] >= 0) {
                unit.cooldowns[6]++;
                if (unit.cooldowns[6] >= 80) {
                    shortRegisters[53]++;
                    layoutSprite(unit, unit.spriteSet, unit.spawnCol * this.tileWidth, unit.spawnRow * tileHeight);
                    setAnimation(unit, 0, 0);
                    unit.cooldowns[6] = 0;
                    unit.statusFlags[1] = false;
                    unit.hpStats[0] = unit.hpStats[1];
                    GameUtils.pushByte(unit.aiStates, 1);
                    unit.awakened = true;
                    setActorState(unit, 7, 0);
                    bounds = getActorBounds(unit);
                    setSpriteSlot(unit, 0, 63, unit.posX, 60, 1, 26, 1, 1, 0, 1);
                    unit.alive = false;
                }
            }

        } else if (unit.spriteSet >= 13 && unit.spriteSet <= 21) {
            int monsterType = unit.spriteSet;

            if (unit.alive) {
                switch (unit.aiStates[0]) {
                    case 0 :
                        unit.statusFlags[11] = true;
                        GameUtils.pushByte(unit.aiStates, 1 );
                        shortRegisters[72] = 0;
                        break;
                    case 1 :

                        byte[][][] actionWeights = new byte[][][]{new byte[][]{{100}, {40, 60}, {25, 40, 35}, {25, 25, 25, 25}, {15, 20, 25, 25, 15}, {10, 15, 15, 20, 20, 20}, {10, 10, 15, 15, 15, 15, 20}, {5, 10, 15, 15, 20, 15, 10, 10}, {5, 10, 10, 15, 15, 15, 10, 10, 10}, {5, 5, 10, 10, 10, 10, 15, 15, 10, 10}}};
                        int choice;
                        // Lost health in tenths picks the weight row; reaching a new row forces its last action
                        if ((choice = (unit.hpStats[1] - unit.hpStats[0]) * 100 / unit.hpStats[1] / 10) > shortRegisters[24] && choice < 10) {
                            shortRegisters[24] = (short) choice;
                            choice = actionWeights[0][shortRegisters[24]].length - 1;
                        } else {
                            choice = pickWeighted(actionWeights[0][shortRegisters[24]]);
                        }


                        shortRegisters[72] = 0;
                        setActorState(unit, choice, 0);
                        GameUtils.pushByte(unit.aiStates, 2 );
                        if (unit.commands[0] != -1) {}

                        break;
                    case 2 :


                        if (unit.aiStates[1] == 4 ) {
                            executeStep(unit, player);
                            if (unit.scriptStep == -1) {
                                unit.alive = false;
                            }
                        }

                        if (unit.aiStates[1] == 6 ) {
                            executeStep(unit, player);
                            if (unit.scriptStep == -1) {
                                GameUtils.pushByte(unit.aiStates, 0 );
                            }
                        } else {
                            executeStep(unit, player);
                            if (unit.scriptStep == -1) {
                                GameUtils.pushByte(unit.aiStates, 1 );
                            }
                        }

                        break;
                    case 4 :
                        unit.moveDirs = 0;
                        unit.targetId = -1;
                        unit.blocked = true;

                        if (shortRegisters[22] >= 0 && bossRooms[this.offsetY][shortRegisters[22]][1][5] == 0 ) {
                            if (bossRooms[this.offsetY][shortRegisters[22]][1][8] == 1 ) {
                                unit.direction = 1;
                            } else {
                                unit.direction = 2;
                            }

                            setActorState(unit, 10, 0);
                            resetUnit(unit, 1);
                        } else {
                            setActorState(unit, 10, 0);
                        }

                        unit.falling = true;
                        unit.stunTicks = 0;

                        if (shortRegisters[90] == 1) {
                            spriteClips[0] = spriteClips[24];
                            spriteFrames[0] = spriteFrames[24];
                            spriteBounds[0] = spriteBounds[24];
                            spriteAnims[0] = spriteAnims[24];
                            hitBoxes[0] = hitBoxes[24];
                            player.posY -= GameUtils.identity(50);
                            shortRegisters[90] = 0;
                            player.gridLinks[19][1] = 80;
                        }

                        if (unit.effectSlots != null && unit.effectSlots.length > 0) {
                            for (int row = 0; row < unit.effectSlots.length; row++) {
                                for (int col = 0; col < unit.effectSlots[row].length; col++) {
                                    unit.effectSlots[row][col][0] = 0;
                                    unit.effectCounts[row]--;
                                }
                            }
                        }
                        unit.gridLinks = new int[26][12];
                        unit.children = null;

                        GameUtils.pushByte(unit.aiStates, 2);
                        playStageMusic();
                        shortRegisters[4] = 0;
                        if (this.bossFightTicks > 0 && shortRegisters[22] >= 0) {
                            awardBossKill(this.bossFightTicks, unit);
                            this.bossFightTicks = 0;
                        }

                        if (shortRegisters[22] >= 0 && bossRooms[this.offsetY][shortRegisters[22]][1][0] == 0 ) {
                            bossRooms[this.offsetY][shortRegisters[22]][1][0] = 1 ;


                            switch (monsterType) {
                                case 13:
                                    triggerEvent(31);
                                    if (bossRooms[this.offsetY][shortRegisters[22]][1][5] == 1) {
                                        triggerEvent(81);
                                    }
                                    break;
                                case 14:
                                    triggerEvent(34);
                                    if (bossRooms[this.offsetY][shortRegisters[22]][1][5] == 1) {
                                        triggerEvent(82);
                                        triggerEvent(35);
                                    }
                                    break;
                                case 15:
                                    triggerEvent(38);
                                    if (bossRooms[this.offsetY][shortRegisters[22]][1][5] == 1) {
                                        triggerEvent(83);
                                    }
                                    break;
                                case 16:
                                    triggerEvent(44);
                                    if (bossRooms[this.offsetY][shortRegisters[22]][1][5] == 1) {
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

                        if (shortRegisters[22] >= 0 && bossRooms[this.offsetY][shortRegisters[22]][1][6] == 0 ) {

                            bossRooms[this.offsetY][shortRegisters[22]][1][6] = 1 ;
                        }

                        if (this.bossFightTicks > 0 && shortRegisters[22] >= 0) {
                            awardBossKill(this.bossFightTicks, unit);
                            this.bossFightTicks = 0;
                        }
                        break;
                    case 5 :
                        if (!unit.awakened && hitTest(player, unit, unit.wakeBounds) > 0) {
                            if (shortRegisters[22] >= 0 && bossRooms[this.offsetY][shortRegisters[22]][1][0] == 0) {
                                switch (monsterType) {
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
                            if (monsterType == 15 || monsterType == 18 || monsterType == 19) {
                                playMusic(6, -1);
                            } else {
                                playMusic(5, -1);
                            }
                            unit.awakened = true;
                            GameUtils.pushByte(unit.aiStates, 0 );
                        }

                        break;
                    default:
                        break;
                }
            }
            if (unit.awakened && !unit.statusFlags[1] && unit.spriteSet > 12 && unit.spriteSet < 20) {
                this.bossFightTicks++;
            }
        }


        // Move toward the target point, then clamp to the unit's allowed area
        if (unit.moveSteps[0] > 0 && unit.targetId == 0) {
            int fromX = unit.posX, fromY = unit.posY
                    , destX = unit.moveSegment[2], destY = unit.moveSegment[3]
            ;
            int[] nextPos = new int[3];
            nextPos[0] = 0;
            nextPos[1] = 0;
            nextPos[2] = 0;

            int[] step = scaleVector(destX - fromX, destY - fromY, unit.moveSteps[0]);

            int dx = unit.velocityX - destX, dy = unit.velocityY - destY, movesVertically = 0;
            if (unit.spriteSet == 15 || unit.spriteSet == 19 || unit.spriteSet <= 12) {
                movesVertically = 1;
            }

            if ((dx * dx) + (dy * dy) <= unit.moveSteps[0] * unit.moveSteps[0]) {
                step[2] = 1;
                unit.velocityX = destX;
                if (movesVertically != 0) {
                    unit.velocityY = destY;
                } else {
                    unit.velocityY = 0x3C;
                }
            } else {
                unit.velocityX += step[0];
                if (movesVertically != 0) {
                    unit.velocityY += step[1];
                } else {
                    unit.velocityY = 0x3C;
                }
            }

            unit.posX = unit.velocityX;
            unit.posY = unit.velocityY;

            if (step[2] != 1) {
                if (unit.velocityX < unit.roamBounds[0]) {
                    unit.velocityX = unit.roamBounds[0];
                    step[2] = 1;
                } else if (unit.velocityX > unit.roamBounds[0] + unit.roamBounds[2]) {
                    unit.velocityX = unit.roamBounds[0] + unit.roamBounds[2];
                    step[2] = 1;
                } else if (unit.velocityY < (unit.roamBounds[1] - unit.roamBounds[3])) {
                    unit.velocityY = unit.roamBounds[1] - unit.roamBounds[3];
                    step[2] = 1;
                } else if (unit.velocityY > unit.roamBounds[1]) {
                    unit.velocityY = unit.roamBounds[1];
                    step[2] = 1;
                }
            }

            if (step[2] == 1) {
                unit.posX = unit.velocityX;
                unit.posY = unit.velocityY;
                unit.moveDirs = 0;
                unit.targetId = -1;
            }




        }

        advanceAnimation(unit);

        spawnSkills(unit);

        processHits(unit);

        if (unit != null && unit.grid != null) {
            for (int row = 0; row < unit.grid.length; row++) {
                if (unit.grid[row] != null) {
                    for (int col = 0; col < unit.grid[row].length; col++) {
                        if (unit.grid[row][col] != null) {
                            if (unit.grid[row][col].kind == 0) {
                                stepAnimation(unit.grid[row][col]);
                            }

                            if (busy) continue;

                            moveVertically(unit.grid[row][col]);
                            moveHorizontally(unit.grid[row][col]);

                            if (unit.grid[row][col].posX < unit.grid[row][col].roamBounds[0]) {
                                unit.grid[row][col].posX = unit.grid[row][col].roamBounds[0];
                            } else if (unit.grid[row][col].posX > unit.grid[row][col].roamBounds[0] + unit.grid[row][col].roamBounds[2]) {
                                unit.grid[row][col].posX = unit.grid[row][col].roamBounds[0] + unit.grid[row][col].roamBounds[2];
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
                            int heldCount;

                            if (checkContact(player, unit.grid[i][j], 2) < 3000) {
                                if (unit.grid[i][j].lastAnim < 18 || unit.grid[i][j].lastAnim > 27 || ownedWeapons.length < maxOwnedWeapons) {
                                    heldCount = itemCounts[unit.grid[i][j].lastAnim];

                                    if (heldCount < 999) {
                                        pickUpItem(unit.grid[i][j].lastAnim);
                                        player.cooldowns[5] = wrapInRange(player.cooldowns[5], 1, 1, 3);
                                        setSpriteSlot(player, player.cooldowns[5], 64, unit.grid[i][j].posX, unit.grid[i][j].posY, player.direction, 26, 1, 1, 0, 1);
                                        unit.grid[i][j] = null;
                                    } else if (!unit.grid[i][j].statusFlags[17]) {
                                        unit.grid[i][j].statusFlags[17] = true;
                                        bounds = getActorBounds(player);
                                        drawIcon(player, 18, bounds[0] + (bounds[2] >> 1), bounds[1] + 10);
                                    }
                                } else {
                                    unit.grid[i][j].statusFlags[17] = true;
                                }
                            } else if (unit.grid[i][j].statusFlags[17]) {
                                unit.grid[i][j].statusFlags[17] = false;
                            }
                        }
                    }
                }
            }
        }

        if (unit.children != null) {
            for (int i = 0; i < unit.children.length; i++) {
                if (unit.children[i].alive) {
                    updateMonster(unit.children[i]);
                }
            }
        }
    }

    private void updatePlayerState() {
        if (player.statusFlags[5]) {
            switch (player.commands[0]) {
                case 1:
                case 2:
                    if ((player.moveDirs & 12) == 0) {
                        setActorState(player, 3, 0);
                        player.falling = true;
                    } else if (player.commands[0] != 1) {
                        if ((player.direction == 2 && (player.moveDirs & 12) == 8)
                                || (player.direction == 1 && (player.moveDirs & 12) == 4)) {
                            setActorState(player, 1, 0);
                            player.falling = true;
                        } else {
                            setActorState(player, 2, 0);
                        }

                        if ((player.moveDirs & 12) == 4) {
                            player.direction = 2;
                        } else if ((player.moveDirs & 12) == 8) {
                            player.direction = 1;
                        }
                    }

                    break;
                default:
                    break;
            }
        } else {
            player.moveDirs |= 2;

            switch (player.commands[0]) {
                case 0:
                case 2:
                case 7:
                case 15:
                case 17:
                    setActorState(player, 9, 0);
                    player.falling = true;
                    player.setFrame(jumpCurves, shortRegisters[90], 1, 0);
                    break;
                case 9:
                    setActorState(player, 9, 0);
                    player.falling = true;
                    break;
                default:
                    break;
            }
        }

        if (!player.statusFlags[9] && ((player.moveDirs & 12) == 4 || (player.moveDirs & 12) == 8)) {
            if (player.statusFlags[5] && player.commands[0] != 15 && (((player.moveDirs & 12) == 4 && player.direction == 1) || ((player.moveDirs & 12) == 8 && player.direction == 2))
                    && (player.commands[0] == 11 || player.commands[0] == 12 || player.commands[0] == 18 || player.commands[0] == 19 || player.commands[0] == 20 || player.commands[0] == 13 || player.commands[0] == 22)) {
                replaceMarqueeId(6, 7);
                setActorState(player, 15, 0);
                player.falling = true;
                shortRegisters[0] = 0;
            } else if ((player.commands[0] == 0 || player.commands[0] == 2 || player.commands[0] == 3 || player.commands[0] == 7 || player.commands[0] == 17 || player.commands[0] == 8 || player.commands[0] == 9 || player.commands[0] == 10) || ((player.commands[0] == 12 || player.commands[0] == 19) && player.statusFlags[5] && (player.moveDirs & 12) != 0)) {
                switch (player.commands[0]) {
                    case 0:
                    case 2:
                    case 3:
                    case 7:
                    case 12:
                    case 17:
                    case 19:
                        player.effectSlots[0][0][0] = 1;
                        if ((player.direction == 2 && (player.moveDirs & 12) == 8)
                                || (player.direction == 1 && (player.moveDirs & 12) == 4)) {
                            setActorState(player, 1, 0);
                            player.falling = true;
                        } else {
                            setActorState(player, 2, 0);
                            if (player.animIds[0] != 1) {
                                player.animIds[0] = 1;
                                player.animFrame = 0;
                            }
                        }

                        break;
                    default:
                        break;
                }

                if ((player.moveDirs & 12) == 4) {
                    player.direction = 2;
                } else if ((player.moveDirs & 12) == 8) {
                    player.direction = 1;
                }
            }
        }

        if (player.statusFlags[14]) {
            if ((player.jumpDirs & 12) == 4) {
                player.moveDirs &= 3;
                player.moveDirs |= 4;
                player.direction = 2;
            } else if ((player.jumpDirs & 12) == 8) {
                player.moveDirs &= 3;
                player.moveDirs |= 8;
                player.direction = 1;
            }
        }

        if (player.statusFlags[16]) {
            if (player.commands[0] == 17) {
                Actor.setPosition(player, player.posX, player.posY - 2);
            } else if (player.commands[0] == 0 || player.commands[0] == 3 || player.commands[0] == 10 || player.commands[0] == 12 || player.commands[0] == 11 || player.commands[0] == 19 || player.commands[0] == 18 || player.commands[0] == 20 || player.commands[0] == 13 || player.commands[0] == 22) {
                setActorState(player, 17, 0);
                setAnimation(player, 7, 1);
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


    // value picked or computed by one script opcode and read by later ones
    private int scriptValue;

    // Runs the actor's script from its current position until it waits, changes state or ends.
    // Negative values below -2 are commands; a value >= 0 starts a state, the next value being its parameter.
    private boolean executeStep(Actor actor, Actor target) {
        int movesVertically = 1;
        if (actor.spriteSet >= 13 && actor.spriteSet <= 18 && actor.spriteSet != 15) {
            movesVertically = 0;
        }
        int actorType = actor.tileCol;
        try {
            final int animId = actor.animIds[0];
            int frameCount = spriteAnims[actor.spriteSet][animId].length;
            if (actor.stunTicks - 1 >= 0) {
                actor.stunTicks--;
                return true;
            }
            if (!actor.scriptSwitched && !actor.blocked && spriteAnims[actor.spriteSet][animId][frameCount - 1][0] > 0) {
                return true;
            }
            if (actor.commands[0] >= 0) {
                if (actor.scriptStep < 0 || actor.scriptStep > actorScripts[actorType][actor.commands[0]].length) {
                    return true;
                }
                do {
                    if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -2) {
                        actor.scriptStep = -1;
                        break;
                    }
                    // Keep these actors inside the horizontal bounds of the stage.
                    if (actor.spriteSet >= 13 && actor.spriteSet <= 19 && actor.posX < 60) {
                        actor.posX = 60;
                    } else if (actor.spriteSet >= 13 && actor.spriteSet <= 19 && actor.posX > mapWidth - 60) {
                        actor.posX = mapWidth - 60;
                    }
                    if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] != -12) {
                        if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -3) {
                            // Face the target.
                            if (actor.direction != (byte) ((target.posX > actor.posX) ? 1 : 2)) {
                                actor.direction = (byte) ((target.posX > actor.posX) ? 1 : 2);
                            }
                            actor.scriptStep++;
                        } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -5) {
                            actor.direction = (byte) ((target.direction != 2) ? 2 : 1);
                            actor.scriptStep++;
                        } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -58) {
                            // Turn the sprite to face the center of the stage.
                            actor.direction = (byte) ((actor.posX <= shortRegisters[30]) ? 1 : 2);
                            actor.scriptStep++;
                        } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -23) {
                            actor.scriptStep += 2;
                        } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -16) {
                            actor.scriptStep++;
                        } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -18) {
                            if (!actor.statusFlags[5]) {
                                break;
                            }
                            if (actor.statusFlags[15]) {
                                actor.statusFlags[15] = false;
                                actor.scriptStep += 3;
                            } else if (actor.moveDirs != 0) {
                                actor.scriptStep += 5;
                            } else {
                                actor.scriptStep++;
                            }
                        } else {
                            if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -10) {
                                // Wait for the given number of ticks.
                                actor.stunTicks = actorScripts[actorType][actor.commands[0]][++actor.scriptStep];
                                actor.scriptStep++;
                                break;
                            }
                            if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -13) {
                                if (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] >= 0) {
                                    actor.afterImageId[0] = (byte) actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                    if (actor.afterImageId[0] > 2) {
                                        actor.afterImageId[0] = (byte) GameUtils.randomSigned(actor.afterImageId[0]);
                                    }
                                } else {
                                    actor.afterImageId[0] = (byte) scriptValue;
                                }
                                actor.scriptStep += 2;
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -14) {
                                actor.afterImageId[0] = (byte) getPlayerSpeed();
                                actor.scriptStep++;
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -15) {
                                if (shortRegisters[22] != 4) {
                                    actor.scriptStep += 5;
                                } else {
                                    actor.scriptStep++;
                                }
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -53) {
                                // Pick a random value in the given range.
                                final int rangeStart = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                final int rangeEnd = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                final int diff = rangeEnd - rangeStart + 1;
                                scriptValue = GameUtils.randomNonNegative(diff) + rangeStart;
                                actor.scriptStep += 3;
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -54) {
                                ((ActorState) actor).targetId = ((actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] >= 0) ? ((int) actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1]) : ((GameUtils.randomNonNegative(2) != 0) ? ((int) (byte) scriptValue) : 1));
                                actor.scriptStep += 2;
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -56) {
                                scriptValue = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] + (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2]) * (shortRegisters[24] + 1);
                                actor.scriptStep += 3;
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -9) {
                                long deltaX = target.posX - actor.posX;
                                long deltaY = target.posY + GameUtils.randomSigned(20) - actor.posY;
                                actor.velocityX = actor.posX;
                                actor.velocityY = actor.posY;
                                long moveSpeed = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                int moveX = 0;
                                int moveY = 0;
                                // Which kind of move?
                                //  1=towards target 2=x-axis 3=y-axis 4=x towards target 5=y towards target
                                //  6=x-axis in stored direction 7=towards stored point 8=towards target top
                                switch (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1]) {
                                    case 1: {
                                        int[] move = scaleVector(deltaX, deltaY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 2:
                                        moveX = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                        moveY = 0;
                                        break;
                                    case 3:
                                        moveX = 0;
                                        moveY = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                        break;
                                    case 4: {
                                        int[] move = scaleVector(deltaX, 0L, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 5: {
                                        int[] move = scaleVector(0L, deltaY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 6:
                                        moveX = (shortRegisters[25] != 1) ? -actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2] : actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                        moveY = 0;
                                        break;
                                    case 7: {
                                        long centerDX = shortRegisters[30] - actor.posX;
                                        long centerDY = shortRegisters[31] + GameUtils.randomSigned(60) - actor.posY;
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        int[] move = scaleVector(centerDX, centerDY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    case 8: {
                                        int[] move = scaleVector(target.posX - actor.posX, target.posY + GameUtils.randomSigned(110) - actor.posY, moveSpeed);
                                        moveX = move[0];
                                        moveY = move[1];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                if ((actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 1 || actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 2
                                        || actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 4 || actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 6) && moveX == 0) {
                                    moveX = GameUtils.randomNonNegative(30);
                                }
                                if ((actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 1 || actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 3
                                        || actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 5) && moveY != 0) {
                                    moveY = GameUtils.randomNonNegative(40);
                                }
                                Actor.fillQuad(actor.moveSegment, actor.posX, actor.posY, actor.posX + moveX, actor.posY + moveY);
                                actor.scriptStep += 3;
                            } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -6) {
                                actor.targetId = (byte) actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                actor.scriptStep += 2;
                            } else {
                                if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -24) {
                                    int stateId = -1;
                                    switch (actor.commands[0]) {
                                        case 11:
                                            switch (groupRules[player.lastDir][0]) {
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
                                            switch (groupRules[player.lastDir][0]) {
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
                                            switch (groupRules[player.lastDir][0]) {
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
                                    setAnimation(actor, stateId, 1);
                                    actor.scriptStep++;
                                    break;
                                }
                                if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] != -27) {
                                    if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -28) {
                                        if (actor.spriteSet == 0 && actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] == 25) {
                                            player.setFrame(jumpCurves, shortRegisters[90], 6, 0);
                                            player.moveDirs |= 1;
                                            player.statusFlags[4] = true;
                                            player.statusFlags[5] = false;
                                        }
                                        setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1], 0);
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -30) {
                                        if (actor.commands[0] != 12 && actor.commands[0] != 19 || shortRegisters[56] != 1) {
                                            actor.scriptStep++;
                                            if (actor.statusFlags[5]) {
                                                actor.scriptStep++;
                                            }
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep], 0);
                                        } else {
                                            shortRegisters[56] = 0;
                                            setActorState(actor, 11, 0);
                                            actor.scriptSwitched = true;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -25) {
                                        if (shortRegisters[0] == 0 && ((getKeyState(Canvas.KEY_NUM4) == 1 || getKeyState(-3) == 1) && player.direction == 1
                                                || (getKeyState(Canvas.KEY_NUM6) == 1 || getKeyState(-4) == 1) && player.direction == 2)) {
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1], 0);
                                            actor.scriptSwitched = true;
                                            shortRegisters[0]++;
                                        } else {
                                            shortRegisters[0] = 0;
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2], 0);
                                            actor.scriptSwitched = true;
                                            actor.scriptSwitched = true;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -26) {
                                        if (getKeyState(Canvas.KEY_NUM5) != 1 && getKeyState(-5) != 1) {
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2], 0);
                                            actor.scriptSwitched = true;
                                        } else {
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1], 0);
                                            actor.scriptSwitched = true;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -52) {
                                        if (getKeyState(Canvas.KEY_NUM9) != 1 && getKeyState(Canvas.KEY_NUM7) != 1 || shortRegisters[6] <= 0 && (shortRegisters[6] != 0 || player.defenseStats[0] - getArtifactSkillCost() < 0)) {
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2], 0);
                                            actor.scriptSwitched = true;
                                        } else {
                                            if (getKeyState(Canvas.KEY_NUM7) == 1) {
                                                GameView.slotTimers[0] = 1;
                                                GameView.slotTimers[1] = 0;
                                                firstSkillActive = true;
                                                secondSkillActive = false;
                                            } else if (getKeyState(Canvas.KEY_NUM9) == 1) {
                                                GameView.slotTimers[2] = 1;
                                                GameView.slotTimers[3] = 0;
                                                firstSkillActive = false;
                                                secondSkillActive = true;
                                            }
                                            if (shortRegisters[6] == 0 && offsetY != 0) {
                                                player.defenseStats[0] -= getArtifactSkillCost();
                                            }
                                            if (player.defenseStats[0] < 0) {
                                                player.defenseStats[0] = 0;
                                            }
                                            setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1], 0);
                                            actor.scriptSwitched = true;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -4) {
                                        if (getKeyState(Canvas.KEY_NUM9) == 1 || getKeyState(Canvas.KEY_NUM7) == 1) {
                                            break;
                                        }
                                        if (player.effectSlots[player.lastDir][0][0] > 0) {
                                            player.effectCounts[player.lastDir]--;
                                            player.effectSlots[player.lastDir][0][0] = 1;
                                            setAnimation(player, actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1],
                                                    actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2]);
                                            actor.scriptStep += 3;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -31) {
                                        actor.scriptStep++;
                                        if ((player.moveDirs & 0xC) != 8 && (player.moveDirs & 0xC) != 4) {
                                            actor.scriptStep++;
                                        }
                                        setActorState(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep], 0);
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -32) {
                                        shortRegisters[21] = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                        actor.scriptStep += 2;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -35) {
                                        actor.direction = (byte) actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                        actor.scriptStep += 2;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -36) {
                                        actor.scriptStep++;
                                        if (actor.moveDirs != 0 || actor.targetId != -1) {
                                            break;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -19) {
                                        actor.scriptSwitched = true;
                                        actor.scriptStep++;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -38) {
                                        if (actor.statusFlags[9]) {
                                            break;
                                        }
                                        if (!actor.statusFlags[5]) {
                                            actor.scriptStep += 3;
                                        } else {
                                            actor.scriptStep++;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -39) {
                                        int goalX = 0;
                                        int goalY = 0;
                                        final int offsetX = GameUtils.randomSigned(actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2]);
                                        final int offsetY = GameUtils.randomSigned(actorScripts[actorType][actor.commands[0]][actor.scriptStep + 3]);
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        int angleId;
                                        if (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] >= 0) {
                                            angleId = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                        } else {
                                            angleId = scriptValue;
                                        }
                                        // Where around the target or the actor to move to.
                                        switch (angleId) {
                                            case 0:
                                                goalX = (player.direction != 1) ? (target.posX - offsetX) : (target.posX + offsetX);
                                                goalY = target.posY;
                                                break;
                                            case 1:
                                                goalX = (player.direction != 1) ? (target.posX + offsetX) : (target.posX - offsetX);
                                                goalY = target.posY;
                                                break;
                                            case 2:
                                                goalX = (player.direction != 1) ? (target.posX - offsetX) : (target.posX + offsetX);
                                                goalY = target.posY + offsetY;
                                                break;
                                            case 3:
                                                goalX = (player.direction != 1) ? (target.posX + offsetX) : (target.posX - offsetX);
                                                goalY = target.posY + offsetY;
                                                break;
                                            case 4:
                                                goalX = (player.direction != 1) ? (target.posX - offsetX) : (target.posX + offsetX);
                                                goalY = actor.posY;
                                                break;
                                            case 5:
                                                goalX = (player.direction != 1) ? (target.posX + offsetX) : (target.posX - offsetX);
                                                goalY = actor.posY;
                                                break;
                                            case 6:
                                                goalX = actor.posX;
                                                goalY = target.posY;
                                                break;
                                            case 7:
                                                goalX = (actor.posX >= target.posX) ? (actor.posX - offsetX) : (actor.posX + offsetX);
                                                goalY = actor.posY;
                                                break;
                                            case 8:
                                                goalX = actor.posX;
                                                goalY = actor.posY - offsetY;
                                                break;
                                            case 9:
                                                goalX = target.posX - offsetX;
                                                goalY = target.posY + offsetY;
                                                break;
                                            case 10:
                                                goalX = target.posX + offsetX;
                                                goalY = target.posY + offsetY;
                                                break;
                                            case 11:
                                                goalX = target.posX - offsetX;
                                                goalY = target.posY;
                                                break;
                                            case 12:
                                                goalX = target.posX + offsetX;
                                                goalY = target.posY;
                                                break;
                                            case 13:
                                                goalX = target.posX - offsetX * 3 / 2;
                                                goalY = target.posY;
                                                break;
                                            case 14:
                                                goalX = target.posX + offsetX * 3 / 2;
                                                goalY = target.posY;
                                                break;
                                            default:
                                                break;
                                        }
                                        actor.direction = (byte) ((actor.posX >= goalX) ? 2 : 1);
                                        Actor.fillQuad(actor.moveSegment, actor.posX, actor.posY, goalX, goalY);
                                        actor.scriptStep += 4;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -55) {
                                        short deltaWidth = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1];
                                        short deltaHeight = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        int endX = (target.posX <= actor.posX) ? (actor.posX + deltaWidth) : (actor.posX - deltaWidth);
                                        int endY = (target.posY <= actor.posY) ? (actor.posY + deltaHeight) : (actor.posY - deltaHeight);
                                        Actor.fillQuad(actor.moveSegment, actor.posX, actor.posY, endX, endY);
                                        actor.scriptStep += 3;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -40) {
                                        actor.animIds[0] = 0;
                                        actor.verticalStep = 0;
                                        if (shortRegisters[22] >= 0) {
                                            actor.stunTicks = bossRooms[offsetY][shortRegisters[22]][1][2] - shortRegisters[24] * bossRooms[offsetY][shortRegisters[22]][1][3];
                                        } else {
                                            actor.stunTicks = 3;
                                        }
                                        actor.scriptStep++;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -41) {
                                        actor.scriptStep++;
                                        if (actor.stunTicks > 0) {
                                            break;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -42) {
                                        // Remember the target's position.
                                        shortRegisters[30] = (short) target.posX;
                                        shortRegisters[31] = (short) target.posY;
                                        actor.scriptStep++;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -43) {
                                        if (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1] >= 0) {
                                            int spread = GameUtils.randomSigned(80);
                                            switch (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1]) {
                                                case 0:
                                                    actor.posX = shortRegisters[30] + GameUtils.randomSigned(100);
                                                    actor.posY = movesVertically != 0 ? shortRegisters[31] + GameUtils.randomNonNegative(60) : 60;
                                                    break;
                                                case 1:
                                                    actor.posX = shortRegisters[30] - spread;
                                                    actor.posY = movesVertically != 0 ? shortRegisters[31] : 60;
                                                    break;
                                                case 2:
                                                    actor.posX = shortRegisters[30] + spread;
                                                    actor.posY = movesVertically != 0 ? shortRegisters[31] : 60;
                                                    break;
                                                case 3:
                                                    actor.posX = shortRegisters[30];
                                                    actor.posY = movesVertically != 0 ? shortRegisters[31] + spread : 60;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            switch (scriptValue) {
                                                case 1:
                                                    actor.posX = shortRegisters[30] + GameUtils.stepDeltas[shortRegisters[26]] * actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                                    actor.posY = movesVertically != 0 ? shortRegisters[31] : 60;
                                                    break;
                                                case 2:
                                                    actor.posX = shortRegisters[30] - GameUtils.stepDeltas[shortRegisters[26]] * actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                                    actor.posY = movesVertically != 0 ? shortRegisters[31] : 60;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        actor.scriptStep += 2;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -44) {
                                        int destX = 0;
                                        int destY = actor.posY;
                                        short offsetX = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 2];
                                        short offsetY = actorScripts[actorType][actor.commands[0]][actor.scriptStep + 3];
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        switch (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1]) {
                                            case 0:
                                                destX = actor.direction != 1 ? target.posX + offsetX : target.posX - offsetX;
                                                destY = movesVertically != 0 ? target.posY : 60;
                                                break;
                                            case 2:
                                                destX = actor.direction != 1 ? actor.posX - offsetX : actor.posX + offsetX;
                                                destY = movesVertically != 0 ? actor.posY + offsetY : 60;
                                                break;
                                            case 3:
                                                destX = actor.direction != 1 ? actor.posX + offsetX : actor.posX - offsetX;
                                                destY = movesVertically != 0 ? actor.posY + offsetY : 60;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (actor.spriteSet >= 13 && actor.spriteSet <= 19) {
                                            if (actor.posX > 400) {
                                                actor.posX = 400;
                                            } else if (actor.posX < 60) {
                                                actor.posX = 60;
                                            }
                                        }
                                        Actor.fillQuad(actor.moveSegment, actor.posX > 80 ? actor.posX : 60, actor.posY, destX, destY);
                                        actor.scriptStep += 4;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -45) {
                                        shortRegisters[25] = actor.direction;
                                        actor.scriptStep++;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -57) {
                                        shortRegisters[26] = target.direction;
                                        actor.scriptStep++;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -46) {
                                        if (player.statusFlags[16]) {
                                            setActorState(actor, 17, 6);
                                        } else {
                                            actor.scriptStep++;
                                        }
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -47) {
                                        int destX = 0;
                                        int destY = 0;
                                        int distance;
                                        if (shortRegisters[22] >= 0) {
                                            distance = actor.afterImageId[0] * (bossRooms[offsetY][shortRegisters[22]][1][2] - shortRegisters[24] * bossRooms[offsetY][shortRegisters[22]][1][3]);
                                        } else {
                                            distance = 5;
                                        }
                                        actor.velocityX = actor.posX;
                                        actor.velocityY = actor.posY;
                                        switch (actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1]) {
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
                                        Actor.fillQuad(actor.moveSegment, actor.posX, actor.posY, destX, destY);
                                        actor.scriptStep += 2;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -49) {
                                        if (dropTables[actorType - 12][actor.commands[0]].length > shortRegisters[72]) {
                                            actor.params[9] = dropTables[actorType - 12][actor.commands[0]][shortRegisters[72]];
                                        } else if (dropTables[actorType - 12][actor.commands[0]].length == 1) {
                                            actor.params[9] = dropTables[actorType - 12][actor.commands[0]][0];
                                        } else {
                                            actor.params[9] = 50;
                                        }
                                        shortRegisters[72]++;
                                        actor.scriptStep++;
                                    } else if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -50) {
                                        // Turn around.
                                        actor.direction = (byte) (actor.direction != 1 ? 1 : 2);
                                        if (actor.spriteSet >= 13 && actor.spriteSet <= 19) {
                                            if (actor.posX > 400) {
                                                actor.posX = 400;
                                            } else if (actor.posX < 60) {
                                                actor.posX = 60;
                                            }
                                        }
                                        actor.scriptStep++;
                                    }
                                } else {
                                    actor.scriptStep++;
                                }
                            }
                        }
                    } else {
                        actor.scriptStep++;
                    }
                    if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] >= 0) {
                        setAnimation(actor, actorScripts[actorType][actor.commands[0]][actor.scriptStep], actorScripts[actorType][actor.commands[0]][actor.scriptStep + 1]);
                        actor.scriptStep += 2;
                        break;
                    }
                    if (actorScripts[actorType][actor.commands[0]][actor.scriptStep] == -2) {
                        actor.scriptStep = -1;
                        break;
                    }
                } while (actorScripts[actorType][actor.commands[0]][actor.scriptStep] < -2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        actor.scriptSwitched = false;
        return true;
    }


  private int collideWithMap(Actor actor, int direction) {
    int[] bounds = getActorBounds(actor);
    int left = bounds[0];
    int top = bounds[1];
    int width = bounds[2];
    int height = bounds[3];
    if (direction > 0) {
      return collideWithTiles(actor, left, top, width, height, this.mapData[0], direction, true);
    } else {
      return 3000;
    }
  }

  private static void setActorState(Actor actor, int stateId, int startStep) {
    if(actor == null) {
      return;
    }

    actor.commands[1] = actor.commands[0];
    actor.commands[0] = (byte) stateId;
    actor.scriptStep = startStep;
  }

  private void setAnimation(ActorState actor, int animId, int loopCount) {
    try {
      actor.animIds[1] = actor.animIds[0];
      actor.animIds[0] = (byte) animId;
      if (actor.animIds[1] != actor.animIds[0] || actor.falling) {
        actor.blocked = false;
        actor.animFrame = 0;
        actor.animTick = 0;
        actor.stepCounter = 0;
        actor.falling = false;
      }

      int actorType = actor.spriteSet;
      int length = spriteAnims[actorType][animId].length;
      if (loopCount >= 0) {
        spriteAnims[actorType][animId][length - 1][0] = (short) loopCount;
      }

      actor.frameIndices[0] = spriteAnims[actorType][actor.animIds[0]][actor.animFrame][1];
      updateFrameHeight(actor);
      if(actor.spriteSet == 0 && actor.animIds[0] == 32) {
        actor.active = true;
      }
    } catch (Exception ex) {
      return;
    }
  }

  private void stepAnimation(ActorState state) {
    if (state == null) {
      return;
    }

    try {
      int actorType = state.spriteSet;
      int maxFrames = spriteAnims[actorType][state.animIds[0]].length - 2;
      // Delay counter
      if (state.inputKeys[0] < state.inputKeys[1]) {
        state.inputKeys[0]++;
      }

      if (state.inputKeys[0] >= state.inputKeys[1]) {
        state.inputKeys[0] = 0;
        // Increment the time elapsed on the current frame
        state.stepCounter++;
        if (state.stepCounter >= spriteAnims[actorType][state.animIds[0]][state.animFrame][0]) {

          // Load next frame
          if (state.animFrame < maxFrames) {
            state.animFrame++;
            state.stepCounter = 0;
          }

          if (state.animFrame >= maxFrames && state.stepCounter >= spriteAnims[actorType][state.animIds[0]][state.animFrame][0]) {
            state.stepCounter = 0;
            if ((spriteAnims[actorType][state.animIds[0]][maxFrames + 1][0] != 0)) {
              if (state.animTick < spriteAnims[actorType][state.animIds[0]][maxFrames + 1][0]) {
                state.animTick++;
              }

              if (state.animTick >= spriteAnims[actorType][state.animIds[0]][maxFrames + 1][0]) {
                // Repeat limit reached, the animation stops
                state.animTick = spriteAnims[actorType][state.animIds[0]][maxFrames + 1][0];
                state.blocked = true;
              } else {
                // Restart the animation
                state.animFrame = 0;
              }
            } else {
              // Restart the animation
              state.animFrame = 0;
            }
          }
        }
      }

      // Frame with zero duration
      if (spriteAnims[state.spriteSet][state.animIds[0]][state.animFrame][0] == 0) {

        // Player specific
        if (state.spriteSet == 0) {
          if (state.commands[0] == 13) {
            state.active = true;
          }
        } else if (state.spriteSet >= 13 && state.spriteSet <= 19) {
          if (state.commands[0] == 10) {
            if (shortRegisters[55] == 0) {
              shortRegisters[1] = 1;
              shortRegisters[55] = 25;
            }

            shakeScreen(0, 4);
            dropLoot((Actor) state, 0);
            ((Actor) state).active = true;
          } else if (state.tileCol == 13 && shortRegisters[22] >= 0) {
            if (state.animIds[0] == 13 && shortRegisters[22] >= 0) {
              spawnChildren((TreeNode) state);
            }
          } else if (state.tileCol == 14 && shortRegisters[22] >= 0) {
            if (state.animIds[0] == 8) {
              spawnChildren((TreeNode) state);
            }
          } else if (state.tileCol == 15 && shortRegisters[22] >= 0) {
            if (state.animIds[0] == 5) {
              spawnChildren((TreeNode) state);
            }
          } else if (state.tileCol != 16 && state.tileCol != 17 || shortRegisters[22] < 0) {
            if (state.tileCol == 18 && shortRegisters[22] >= 0) {
              if (state.animIds[0] == 6) {
                spawnChildren((TreeNode) state);
              }
            } else if (state.tileCol == 19 && shortRegisters[22] >= 0 && state.animIds[0] == 2) {
              spawnChildren((TreeNode) state);
            }
          } else if (state.animIds[0] == 7) {
            spawnChildren((TreeNode) state);
          }
        } else if (state.spriteSet == 37) {
          shortRegisters[1] = 1;
        } else if (state.spriteSet == 29 && state.animIds[0] == 1) {
          setAnimation(state, 0, 0);
          shortRegisters[35] = 0;
        }
      } else if (spriteAnims[state.spriteSet][state.animIds[0]][state.animFrame][0] == -1) {
        // Frame with duration -1
        if(state.spriteSet == 37) {
          setAnimation(state, 3, 0);
          bonusRows[state.facing][0] = 1;
          enabled = false;
          if(screenMode == 0) {
            resetState();
          } else if(state.facing == 1) {
            triggerEvent(64);
          } else {
            triggerEvent(65);
          }
        } else if (state.spriteSet >= 12 && state.spriteSet <= 19 && state.commands[0] == 10) {
          if(shortRegisters[54] == 1) {
            dropTables[state.spriteSet][1][0] = 0;
            shortRegisters[54] = 0;
          } else {
            dropTables[state.spriteSet][1][0]++;
            if(dropTables[state.spriteSet][1][0] > 5) {
              dropTables[state.spriteSet][1][0] = 5;
            }
          }
        }
      }

      // Switching states
      if ((state.spriteSet == 1 || state.spriteSet == 10 || state.spriteSet == 11 || state.spriteSet == 12) && state.commands[0] == 9) {
        dropLoot((Actor) state, 0);
        ((Actor) state).active = true;
      } else if (state.spriteSet > 1 && state.spriteSet <= 12) {
        if (state.commands[0] == 9 && state.targetId >= 0 && state.animFrame >= state.targetId || state.commands[0] == 16) {
          state.blocked = true;
          state.falling = true;
          setActorState((Actor) state, 10, 0);

          state.stunTicks = 0;
          dropLoot((Actor) state, 0);
        }
      }

      state.frameIndices[0] = spriteAnims[actorType][state.animIds[0]][state.animFrame][1];
      updateFrameHeight(state);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void updateFrameHeight(ActorState actor) {
    // Row, state, frame
    int actorType = actor.spriteSet;
    int animState = actor.animIds[0];
    int frame = spriteAnims[actorType][animState][actor.animFrame][1];
    int previous = actor.timers[0];
    actor.timers[0] = spriteBounds[actorType][frame][3] - spriteBounds[actorType][frame][1];
    if (previous != 0) {
      actor.timers[1] = previous;
    } else {
      actor.timers[1] = actor.timers[0];
    }
  }

  private int moveVertically(Actor actor) {
    actor.velocityY = actor.posY;
    int result = 3000;
    actor.verticalStep = jumpCurves[actor.row][actor.column][actor.tick];
    actor.velocityY = actor.velocityY + actor.verticalStep;

    if (actor.spriteSet == 0 && actor.statusFlags[9] && actor.tick == jumpCurves[shortRegisters[90]][actor.column].length - 1) {
      actor.statusFlags[9] = false;
    }

    if (actor.tick < jumpCurves[actor.row][actor.column].length - 1) {
      ++actor.tick;
    }

    if (shortRegisters[90] != 1) {
      if (actor.verticalStep <= 0) {
        while (result == 3000 && actor.posY > actor.velocityY - 20) {
          if (actor.spriteSet == 28 && (actor.posX < 40 || actor.posX > mapWidth - 40)) {
            if (actor.posX < 43) {
              actor.posX = 43;
            }

            if (actor.posX > mapWidth - 43) {
              actor.posX = mapWidth - 43;
            }
          }

          actor.posY -= 2;
          result = this.collideWithMap(actor, 2);
          actor.moveDirs &= 12;
        }
      } else if (actor.verticalStep > 0) {
        while (result == 3000 && actor.posY < actor.velocityY) {
          if (actor.spriteSet == 28 && (actor.posX < 40 || actor.posX > mapWidth - 40)) {
            if (actor.posX < 43) {
              actor.posX = 43;
            }

            if (actor.posX > mapWidth - 43) {
              actor.posX = mapWidth - 43;
            }
          }

          actor.posY += 2;
          result = this.collideWithMap(actor, 1);
          actor.moveDirs &= 12;
        }
      }
    } else if (shortRegisters[90] == 1) {
      if (actor.verticalStep >= 0) {
        while (result == 3000 && actor.posY < actor.velocityY + 10) {
          actor.posY += 2;
          result = this.collideWithMap(actor, 1);
          actor.moveDirs &= 12;
        }
      } else if (actor.verticalStep < 0) {
        while (result == 3000 && actor.posY > actor.velocityY && actor.posY >= 62) {
          actor.posY -= 2;
          result = this.collideWithMap(actor, 2);
          actor.moveDirs &= 12;
        }
      }
    }

    if (actor.spriteSet == 0) {
      if (result >= 1000 && result < 3000) {
        if (actor.statusFlags[4] && shortRegisters[90] != 1 && actor.verticalStep <= 0 || shortRegisters[90] == 1 && actor.verticalStep >= 0) {
          actor.statusFlags[4] = false;
          actor.statusFlags[6] = false;
          actor.statusFlags[14] = false;
          actor.statusFlags[5] = true;
          actor.moveDirs &= 12;

          if (shortRegisters[90] != 1 && -this.player.verticalStep >= jumpCurves[shortRegisters[90]][0][0] * 10 / 7 || shortRegisters[90] == 1 && -this.player.verticalStep <= jumpCurves[shortRegisters[90]][0][0] * 10 / 7 || actor.commands[0] == 4) {
            this.player.statusFlags[15] = true;
            actor.moveDirs &= 3;
            this.player.falling = true;
            setActorState(this.player, 10, 0);
          } else if (actor.commands[0] == 16) {
            this.player.falling = true;
            setActorState(this.player, 3, 0);
          } else if (actor.commands[0] == 9) {
            this.player.falling = true;
            if ((actor.moveDirs & 12) == 0) {
              setActorState(this.player, 3, 0);
            } else {
              setActorState(this.player, 2, 0);
            }
          }

          this.player.setFrame(jumpCurves, shortRegisters[90], 2, 0);
        } else if (actor.statusFlags[4]) {
          this.player.falling = true;
          setActorState(this.player, 9, 0);
          this.player.setFrame(jumpCurves, shortRegisters[90], 1, 0);
        } else {
          this.player.setFrame(jumpCurves, shortRegisters[90], 2, 0);
        }

        if (actor.statusFlags[9]) {
          actor.statusFlags[9] = false;
        }

        actor.velocityY = actor.posY;
        return result;

      }

      actor.posY = actor.velocityY;
      if (actor.statusFlags[5]) {
        this.player.falling = true;
        setActorState(this.player, 9, 0);
        this.player.setFrame(jumpCurves, shortRegisters[90], 1, 0);
        this.player.moveDirs |= 2;
        actor.statusFlags[5] = false;
        actor.statusFlags[4] = true;
        if (groupRules[this.player.lastDir][4] == 2 && this.player.effectSlots[this.player.lastDir][0][0] > 0) {
          this.player.effectCounts[this.player.lastDir]--;
          this.player.effectSlots[this.player.lastDir][0][0] = 0;
          this.setKeyState(Canvas.KEY_NUM7, 0);
          this.setKeyState(Canvas.KEY_NUM9, 0);
        }

        return result;
      }

      return result;
    } else {
      if (actor.spriteSet == 28) {
        if (result >= 1000 && result < 3000) {
          if (actor.statusFlags[4] && (shortRegisters[90] != 1 && actor.verticalStep < 0 || shortRegisters[90] == 1 && actor.verticalStep > 0)) {
            actor.statusFlags[4] = false;
            actor.statusFlags[6] = false;
            actor.statusFlags[14] = false;
            actor.statusFlags[5] = true;
            actor.moveDirs &= 12;
            if (actor.spriteSet == 28) {
              actor.kind = 1;
            }
          }

          if ((actor.moveDirs & 3) == 0 && !actor.statusFlags[4]) {
            actor.statusFlags[5] = true;
            actor.statusFlags[4] = false;
            actor.verticalStep = 60;
            actor.moveSteps[0] = 0;
            if (actor.spriteSet == 28 && actor.kind == 1) {
              actor.kind = 0;
            }

            return result;
          }

          return result;
        }

        return result;
      } else {
        return result;
      }
    }
  }

  private int moveHorizontally(Actor actor) {
    if (actor.spriteSet > 0) {
      computeTargetX(actor, 6, mapWidth - 6);
    } else {
      computeTargetX(actor, cameraBounds[0] + 6, cameraBounds[1] - 6);
    }

    int result;
    for (result = 3000; result == 3000 && actor.posX != actor.velocityX; result = this.collideWithMap(actor, actor.moveDirs & 12)) {
      if (actor.posX < actor.velocityX) {
        actor.posX += 10;
        if (actor.posX > actor.velocityX) {
          actor.posX = actor.velocityX;
        }
      } else if (actor.posX > actor.velocityX) {
        actor.posX -= 10;
        if (actor.posX < actor.velocityX) {
          actor.posX = actor.velocityX;
        }
      }
    }

    actor.velocityX = actor.posX;

    actor.velocityX = actor.posX;
    return result;
  }

  private void setCameraBounds(int width, int height) {
    cameraBounds[0] = 0;
    cameraBounds[1] = width >= mapWidth - 32 ? width : width + 16;
    cameraBounds[2] = height >= mapHeight - 32 ? height : height + 16;
    cameraBounds[3] = 0;
  }

  private static void computeTargetX(Actor actor, int min, int max) {
    actor.velocityX = actor.posX;
    if ((actor.moveDirs & 12) == 4) {
      actor.velocityX -= actor.moveSteps[0];
    } else if ((actor.moveDirs & 12) == 8) {
      actor.velocityX += actor.moveSteps[0];
    }

    if (actor.velocityX <= min) {
      actor.velocityX = min;
    }

    if (actor.velocityX >= max) {
      actor.velocityX = max;
    }
  }

  public final void pauseGame() {
    this.clearKeyStates();
    if (this.currentMusic >= 0) {
      this.releaseMusic();
    }

    switch (this.screenState[0]) {
      case 4:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
        break;
      default:
        if (this.screenState[0] != 29 && this.subScreenState[0] != 31 && this.screenState[0] != 4 && this.screenState[0] != 59 && this.screenState[0] != 60) {
          this.stopMusic();
          this.initialScreen = this.screenState[0];
          this.screenState[0] = 29;
          renderer.repaint();
          renderer.serviceRepaints();
        }
        break;
    }

    if (this.screenState[0] == 4) {
      this.stopMusic();
    }

    this.renderer.paused = true;
  }

  public final void resumeGame() {
    if (this.screenState[0] == 4) {
      this.playMusic(this.musicState[0][0], -1);
    }

    this.renderer.paused = false;
    System.gc();
  }

  // Maps a key code to its slot in the value table, -1 if unknown
  private static int keyIndex(int key) {
    return GameUtils.indexOfInt(key,
        new int[]{-1982, Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, -1, -2, -3, -4, -6, -7, -5, Canvas.KEY_POUND, Canvas.KEY_STAR, -11});
  }

  public final void setKeyState(int key, int value) {
    int index;
    if ((index = keyIndex(key)) >= 0) {
      this.keyStates[index] = value;
    }
  }

  private void clearKeyStates() {
    this.keyStates = new int[this.keyStates.length];
  }

  protected final int getKeyState(int key) {
    int index = keyIndex(key);
    return this.keyStates[index];
  }

  private void loadImages(int type) {

    byte[] imageCounts = {17, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 3, 2, 2, 3, 3, 1, 1, 1, 1, 17, 17, 15, 4, 5, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 22, 10, 11, 11, 11, 23, 1, 1, 1, 1, 1, 1, 1};
    if (this.images[type] == null) {
      this.images[type] = new Image[imageCounts[type]];
    }

    if (this.images[type][0] == null && imageCounts[type] > 0) {
      if (type != 40 && type != 43 && type != 50 && type != 51 && type != 52 && type != 53 && type != 54 && type != 55 && type != 56) {
        for (int i = 0; i < this.images[type].length; ++i) {
          if (this.images[type][i] == null) {
            this.images[type][i] = GameUtils.loadPngFrame(this.imageFileIds[type][i], (byte) 0);
          }

          if (type == 0) {
            this.heroImages.add(this.images[type][i]);
          }
        }
      } else if (this.images[type][0] == null) {
        this.images[type][0] = GameUtils.loadImage("/res/a/b" + this.imageFileIds[type][0] + ".dat");
      }
    }
  }

  private void loadItemImage(int index) {
    if (this.animations[index] == null) {
      this.animations[index] = new Image[1];
    }

    if (this.animations[index][0] == null) {
      Image image = GameUtils.loadPngFrame(index, (byte) 1);
      this.animations[index][0] = image;
    }
  }



	private void loadLevel(int levelRef) {
		byte[][] entryData = (byte[][]) null;
		byte[] buffer = new byte[4];
		byte backgroundIdx = -1;
		byte backIdx = -1;
		byte frontIdx = -1;
		byte hazardIdx = -1;
		
		try {
		byte zoneRef = (byte) ((levelRef - 1) % 10);
		
        // From the fourth zone of an area on, enemies come from the area's enemy tables
        if(offsetY != 1 && zoneRef >= 3) {
        	if(offsetY == 2) {
        		if(player.levelStats[0] < 20) {
        			if(enemyTables[enemyTableIds[offsetY][0]] == null || enemyTables[enemyTableIds[offsetY][0]].length==0) {
	        			enemyTables[enemyTableIds[offsetY][0]] = RecordStoreWrapper.readByteMatrix3D(
		            			new StringBuffer().append("/res/f/em_").append(enemyTableIds[offsetY][0]).append(".dat").toString());
        			}
    				entryData = enemyTables[enemyTableIds[offsetY][0]][zoneRef -3];
    			}else if(player.levelStats[0] >= 20 && player.levelStats[0] < 40) {
    				if(enemyTables[enemyTableIds[offsetY][1]] == null || enemyTables[enemyTableIds[offsetY][1]].length==0) {            				
	        			enemyTables[enemyTableIds[offsetY][1]] = RecordStoreWrapper.readByteMatrix3D(
	        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[offsetY][1]).append(".dat").toString());
    				}
    				entryData = enemyTables[enemyTableIds[offsetY][1]][zoneRef -3];
    			}else {
    				if(enemyTables[enemyTableIds[offsetY][2]] == null || enemyTables[enemyTableIds[offsetY][2]].length==0) {            				
	        			enemyTables[enemyTableIds[offsetY][2]] = RecordStoreWrapper.readByteMatrix3D(
	        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[offsetY][2]).append(".dat").toString());        				
    				}
    				entryData = enemyTables[enemyTableIds[offsetY][2]][zoneRef -3];
    			}
    		}else if(offsetY == 7) {
        		if(roomIndex < 32) {
        			if(enemyTables[enemyTableIds[offsetY][0]] == null || enemyTables[enemyTableIds[offsetY][0]].length==0) {
	        			enemyTables[enemyTableIds[offsetY][0]] = RecordStoreWrapper.readByteMatrix3D(
		            			new StringBuffer().append("/res/f/em_").append(enemyTableIds[offsetY][0]).append(".dat").toString());
        			}
        			entryData = enemyTables[enemyTableIds[offsetY][0]][zoneRef -3];
        		}else {
        			if(enemyTables[enemyTableIds[offsetY][1]] == null || enemyTables[enemyTableIds[offsetY][1]].length==0) {
	        			enemyTables[enemyTableIds[offsetY][1]] = RecordStoreWrapper.readByteMatrix3D(
	        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[offsetY][1]).append(".dat").toString()
	        					);
        			}
        			entryData = enemyTables[enemyTableIds[offsetY][1]][zoneRef -3];
        		}
    		}else if(offsetY == 8 && roomIndex == 61 && intRegisters[39]==0 && bossRooms[5][0][1][0]==1 && bossRooms[6][0][1][0]==0) {
    		}else {
    			if(enemyTables[enemyTableIds[offsetY][0]] == null || enemyTables[enemyTableIds[offsetY][0]].length==0) {
        			enemyTables[enemyTableIds[offsetY][0]] = RecordStoreWrapper.readByteMatrix3D(
        					new StringBuffer().append("/res/f/em_").append(enemyTableIds[offsetY][0]).append(".dat").toString()
        					);
    			}
    			entryData = enemyTables[enemyTableIds[offsetY][0]][zoneRef -3];
    		}
    	}
	
	String name = new StringBuffer().append("/res/d/m").append(
			levelRef).append(".dat").toString();
	InputStream in = "".getClass().getResourceAsStream(name);
	DataInputStream dataIn = new DataInputStream(in);

	dataIn.skip(6L);

	// The header gives the byte width of the counts and positions that follow
	byte[] valueBuffer = new byte[dataIn.readByte()];
	dataIn.read(valueBuffer);
	byte layerCount = (byte) (int) GameUtils.bytesToInt(valueBuffer);
	dataIn.read(valueBuffer);
	int mapCols = (int) GameUtils.bytesToInt(valueBuffer);
	dataIn.read(valueBuffer);
	int mapRows = (int) GameUtils.bytesToInt(valueBuffer);
	mapWidth = mapCols * this.tileWidth;
	mapHeight = mapRows * tileHeight;
	
	this.frontLayer = new short[2][];
	this.parallaxOffsets = new int[2][2];
	this.mapData = new short[1][mapCols][mapRows];
	this.backgroundTiles = new short[1][]; 
	this.backLayer = new short[3][];
	this.hazardLayer = new short[1][];
        
        resetMap();
        in.read(valueBuffer);
        short col = (short) (int) GameUtils.bytesToInt(valueBuffer);
        for (int layer = 0; layer < layerCount; layer++) {
            if (col < -1) {
                byte layerType = dataIn.readByte();
                short count = 0;
                in.read(buffer);
                int size = (int) GameUtils.bytesToInt(buffer);
                in.read(valueBuffer);
                col = (short) (int) GameUtils.bytesToInt(valueBuffer);
                switch (layerType) {
                    case 0:
                        this.frontLayer[++frontIdx] = new short[size * 3];
                        break;
                    case 1:
                        this.backLayer[++backIdx] = new short[size * 3];
                        break;
                    case 3:
                        this.backgroundTiles[++backgroundIdx] = new short[size * 3];
                        break;
                    case 4:
                        this.hazardLayer[++hazardIdx] = new short[size * 3];
                        break;
                    case 5:
                        this.pickups = new Actor[size];
                        break;
                    case 6:
                        this.mapProps = new ActorState[size];
                        break;
                    case 7:
                        if(stageRooms[offsetY][(roomIndex << 2) +3] == 0) {
                        	this.monsters = new TreeNode[size];  
                        }
                        break;
                    case 8:
                        if(stageRooms[offsetY][(roomIndex << 2) +3] == 1) {
                        	this.monsters = new TreeNode[size];  
                        }
                        break;
                    case 9:
                        if(stageRooms[offsetY][(roomIndex << 2) +3] == 2) {
                        	this.monsters = new TreeNode[size];  
                        }
                        break;
                    case 10: 
                    	this.npcs = new ActorState[size];
                        break;
                    default:
                        break;
                }

                // Each entry is a cell position and its value; a negative column ends the layer
                for (; col >= 0; col = (short) (int) GameUtils.bytesToInt(valueBuffer)) {
                    in.read(valueBuffer);
                    short row = (short) (int) GameUtils.bytesToInt(valueBuffer);
                    switch (layerType) {
                        case 0:
                            this.frontLayer[frontIdx][count++] = col;
                            this.frontLayer[frontIdx][count++] = row;
                            in.read(buffer);
                            this.frontLayer[frontIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 1:
                            this.backLayer[backIdx][count++] = col;
                            this.backLayer[backIdx][count++] = row;
                            in.read(buffer);
                            this.backLayer[backIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 2:
                            in.read(buffer);
                            this.mapData[0][col][row] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 3:
                            in.read(buffer);
                            this.backgroundTiles[backgroundIdx][count++] = col;
                            this.backgroundTiles[backgroundIdx][count++] = row;
                            this.backgroundTiles[backgroundIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 4:
                            in.read(buffer);
                            this.hazardLayer[hazardIdx][count++] = col;
                            this.hazardLayer[hazardIdx][count++] = row;
                            this.hazardLayer[hazardIdx][count++] = (short) (int) GameUtils.bytesToInt(buffer);
                            break;
                        case 5:
                        	in.read(buffer);
                        	if(pickupsTaken[offsetY][roomIndex][count] == 0) {
        						this.pickups[count] = new Actor();
        						this.pickups[count].gridLinks = new int[1][12];               
        						int poolIdx = ((int) GameUtils.bytesToInt(buffer) >> 3) - 9;
        						this.pickups[count].lastAnim = this.pickupPools[poolIdx][0][pickWeighted(this.pickupPools[poolIdx][1])];
        						this.pickups[count].spriteSet = 28;
        						this.setAnimation(this.pickups[count], this.itemIconIds[this.pickups[count].lastAnim], 0);
        						Actor.setPosition(this.pickups[count], col * this.tileWidth, row * tileHeight);  
        						this.pickups[count].kind = 1;
        						this.pickups[count].frameIndices[0] = this.spriteAnims[this.pickups[count].spriteSet][this.pickups[count].animIds[0]][this.pickups[count].verticalStep][1];
        						this.setSpriteSlot(this.pickups[count], 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
        						this.pickups[count].setFrame(jumpCurves, 0, 4, 0);
                        	}                                
							count++;
                            break;
                        case 6:	
                        	in.read(buffer);

                        	count++;
                        	int propIdx = ((int) GameUtils.bytesToInt(buffer) >> 3) - 13;
                        	short propY = row;
							short propX = col;
							short propSlot = count;
	                        if (this.mapProps.length > 0) {
	    					    final int[] types = new int[] { 30,29,42,42,41};
	    						this.loadSpriteData(types[propIdx]);
	    						this.loadImages(types[propIdx]);
	                        	
	                        	if(types[propIdx] == 42 && intRegisters[21]==1) {
		                        	this.mapProps[propSlot - 1] = this.createState(types[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 1, 0, 1);
		                        	
	                        	}else if(types[propIdx] == 41 && bossRooms[5][0][1][0]==1 && bossRooms[6][0][1][0]==0 && intRegisters[38]==0) {
		                        	this.mapProps[propSlot - 1] = this.createState(types[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 0, 0, 1);
		                        	
	                        	}else if(types[propIdx] == 41  && roomIndex == 61 && offsetY == 8 && intRegisters[38]==0) {
		                        	this.mapProps[propSlot - 1] = this.createState(types[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 0, 0, 1);
		                        	
	                        	}else if(types[propIdx] != 41 ){
		                        	this.mapProps[propSlot - 1] = this.createState(types[propIdx], 
		                        			propX * this.tileWidth,  propY * tileHeight, 0, 0, 1);

	                        	}
	                        }
                            break;
                        case 7:
                        	if(entryData != null && entryData.length != 0) {
                        		break;
                        	}
                        	in.read(buffer);
                        	if(stageRooms[offsetY][(roomIndex << 2) +3] == 0) {
								this.spawnMonster(count++, col, row, ((int) GameUtils.bytesToInt(buffer) >> 3) - 18 + 1);
                        	}
                            break;
                        case 8:
                        	in.read(buffer);
                        	if(stageRooms[offsetY][(roomIndex << 2) +3] == 1) {
								this.spawnMonster(count++, col, row, ((int) GameUtils.bytesToInt(buffer) >> 3) - 18 + 1);
                        	}
                            break;
                        case 9:
                        	in.read(buffer);
                        	if(stageRooms[offsetY][(roomIndex << 2) +3] == 2) {
								this.spawnMonster(count++, col, row, ((int) GameUtils.bytesToInt(buffer) >> 3) - 18 + 1);
                        	}
                            break;
                        case 10:
                        	in.read(buffer);
                        	count++;
                        	
                        	int npcIdx = ((int) GameUtils.bytesToInt(buffer) >> 3) - 29 + 1;
                        	short npcY = row;
							short npcX = col;
							short npcSlot = count;
	                        if (this.npcs.length > 0) {
								this.loadSpriteData(37);
	    						this.loadImages(37);
	    						int walkIdx;
	    						if(bonusRows[npcIdx][0]==1) {
		    						walkIdx=3;
	    						}else if(bonusRows[npcIdx][1]==1){
		    						walkIdx=1;
	    						}else {
		    						walkIdx=0;
	    						}
	                        	this.npcs[npcSlot - 1] = this.createState(37, 
	                        			npcX * this.tileWidth,  npcY * tileHeight, walkIdx, 0, 1);
	                        	this.npcs[npcSlot - 1].facing = (byte) npcIdx;
	                        }    
                        	break;
                        default:
                        	in.read(buffer);
                            break;
                    }

                    in.read(valueBuffer);
                }
            }
        }
    
	in.close();
	
    if ((entryData != null) && (entryData.length > 0)) {
		this.monsters = new TreeNode[entryData.length];

		for (int ms = 0; ms < entryData.length; ms++) {
			byte spawnRow = 3;
			int typeField = 1;
			if (entryData[ms][typeField] == 4 || entryData[ms][typeField] == 17 || entryData[ms][typeField] == 1) {
				if ((levelRef - 1) % 10 >= 8) {
					spawnRow = (byte) ((byte) GameUtils.randomNonNegative(24) % 17 + 3);
				} else {
					spawnRow = (byte) ((byte) GameUtils.randomNonNegative(12) % 6 + 3);
				}			
			}
			
			if(needsRedraw && offsetY > 1) {
				int[] types = new int[] { 1};

				// Cases from 10 and from 13 on fall through, so the last choice of each group wins
				switch (entryData[ms][typeField]) {
				case 1:
				case 4:
					final int[] scorpions = new int[] { 1, 4};
					types = scorpions;
					break;
				case 2:
				case 3:
				case 5:
				case 8:
					final int[] stingers  = new int[] { 2,3,5,8};
					types = stingers;
					break;
				case 6:
					final int[] stingerKings = new int[] { 6,9};
					types = stingerKings;
					break;
				case 7:
				case 9:
					final int[] furyScorpions = new int[] { 7, 9,12};
					types = furyScorpions;
					break;
				case 10:
				case 11:
					final int[] tombScorpions = new int[] { 10,11,12};
					types = tombScorpions;
				case 12:
					final int[] catSons = offsetY < 6 ? new int[] { 3, 5,12} : new int[] { 10,11,12};
					types = catSons;
					break;
				case 13:
					final int[] crowns = offsetY < 6 ? new int[] { 13, 8} : new int[] { 13, 14,15};
					types = crowns;
				case 14:
					final int[]wizards = offsetY < 6 ? new int[] { 14, 12} : new int[] { 13, 14,15};
					types = wizards;
				case 15:
					final int[]archers  = offsetY < 6 ? new int[] { 15, 8} : new int[] { 13, 14,15};
					types = archers;
				case 16:
					final int[]darks  = offsetY < 6 ? new int[] { 16, 8} : new int[] { 13, 14,15,16};
					types = darks;
					break;
				default:
					break;
				}
				int newType = types[Math.abs(GameUtils.randomNonNegative(types.length))];
				
				entryData[ms][typeField] = (byte)newType;
				if(offsetY == 1 || zoneRef < 3) {
				}else if(offsetY == 2) {
	        		if(player.levelStats[0] < 20) {
	        			enemyTables[enemyTableIds[offsetY][0]][zoneRef -3][ms][typeField] = (byte)newType;
	    			}else if(player.levelStats[0] >= 20 && player.levelStats[0] < 40) {
	        			enemyTables[enemyTableIds[offsetY][1]][zoneRef -3][ms][typeField] = (byte)newType;
	    			}else {
	        			enemyTables[enemyTableIds[offsetY][2]][zoneRef -3][ms][typeField] = (byte)newType;
	    			}
	    		}else if(offsetY == 7) {
	        		if(roomIndex < 32) {
	        			enemyTables[enemyTableIds[offsetY][0]][zoneRef -3][ms][typeField] = (byte)newType;
	        		}else {
	        			enemyTables[enemyTableIds[offsetY][1]][zoneRef -3][ms][typeField] = (byte)newType;
	        		}
	    		}else if(offsetY == 8 && roomIndex == 61 && intRegisters[39]==0 && bossRooms[5][0][1][0]==1 && bossRooms[6][0][1][0]==0) {
	    		}else {
	    			enemyTables[enemyTableIds[offsetY][0]][zoneRef -3][ms][typeField] = (byte)newType;
	    		}
			}
			
			this.spawnMonster(ms, entryData[ms][0],  spawnRow,  entryData[ms][typeField]);
			
		}
	}

   }catch(Exception exc){
	exc.printStackTrace();
	}
 }

   // Loads the tables of a sprite set unless they are already loaded
   private void loadSpriteData(int spriteSet) {
	   if (spriteClips[spriteSet].length > 0 && spriteFrames[spriteSet].length > 0 && spriteBounds[spriteSet].length > 0 && hitBoxes[spriteSet].length > 0 && spriteAnims[spriteSet].length > 0) {
		   return;
	   }
	int file = 0;
   	file = spriteFileIds[spriteSet];
    String path = new StringBuffer().append("/res/b/a").append(file).append(".dat").toString();
	InputStream in = GameUtils.openResource(path);

	spriteClips[spriteSet] = GameUtils.readShorts2D(in);
	spriteFrames[spriteSet] = GameUtils.readShorts3D(in);
	spriteBounds[spriteSet]= GameUtils.readShorts2D(in);
	hitBoxes[spriteSet] = GameUtils.readShorts2D(in);
	spriteAnims[spriteSet]= GameUtils.readShorts3D(in);

	try {
		in.close();
	} catch (IOException e) {
	}
    }
    
    public final void drawSprite(int[] slot, int camX, int camY) {
    	
	if (slot[8] > 0) {
	    int ox = this.cameraPos[1] + shortRegisters[20];
	    int oy = this.cameraPos[0] + shortRegisters[19];
	    byte rot = (byte) slot[7];
	    
	    if (slot[8] == 1 && this.spriteAnims[slot[0]][slot[1]].length > 1) {
	    	int spriteId = slot[0];
	    	boolean hFlip = false;
	    	if(spriteId == 0) {
	    		hFlip = true;
	    	}
	    	int anim = slot[1];
	    	int frame = slot[2];
	    	short frameId = this.spriteAnims[spriteId][anim][frame][1];
	    		
	    	int clipX = 0;
	    	int clipY = 0;
	    	int viewTop = 0;
	    	int viewHeight = 320;
	    	if(slot[11]==1) {
	    		clipX = camX;
	    		clipY = camY;
	    		viewTop = 30;
	    		viewHeight = 260;
	    	}else if(slot[11]==0) {
		    	clipX = camX + slot[5];
		    	clipY = camY + slot[6];
		    	viewTop = 30;
		    	viewHeight = 260;
	    	}else if(slot[11]==2) {
		    	clipX = camX + slot[5];
		    	clipY = camY + slot[6];
	    	}
	    	GameView.drawSpriteList(this.images[spriteId], this.spriteFrames[spriteId][frameId], clipX, clipY, this.spriteClips[spriteId], rot, oy, ox, 0, viewTop, 240, viewHeight, hFlip);
	    }
	}
	
    }

    private void setSpriteSlot(ActorState spr, int entryIdx, int anim, int x, int y, int rot, int spriteId, int tag, int visible, int viewMode, int loopFrames) {
    	if(this.spriteAnims[spriteId].length > 0) {
        	this.setSpriteData(spr.gridLinks[entryIdx], anim, x, y, rot, spriteId, tag, visible, -1, viewMode, loopFrames);
    	}
	}
    
    // Slot layout: 0 sprite, 1 animation, 2 frame, 5/6 position, 7 rotation, 8 visibility, 9 tag, 11 view mode
    private void setSpriteData(int[] slot, int anim, int x, int y, int rot, int spriteId, int tag, int visible, int spare, int viewMode, int loopFrames) {
	int length = this.spriteAnims[spriteId][anim].length;
    
    slot[0] = spriteId;
    slot[1] = anim;
    slot[2] = 0;
    slot[3] = 0;
    slot[4] = 0;
    slot[5] = x;
    slot[6] = y;
    slot[7] = rot;
    slot[8] = visible;
    slot[9] = tag;
    slot[10] = -1;
    slot[11] = viewMode;
    
    if(loopFrames >= 0) {
    	this.spriteAnims[spriteId][anim][length-1][0] = (short) loopFrames;
    }
    }
    
    private void advanceAnimation(Actor actor) {
	boolean tracking = false;

	if (actor.effectSlots == null) {
	    return;
	}

	try {
	    for (int n = 0; n < actor.effectSlots.length; n++) {
	    	if(actor.effectSlots[n] == null) {
	    		continue;
	    	}
	    	for (int i = 0; i < actor.effectSlots[n].length; i++) {
		    short[] effect = actor.effectSlots[n][i];
		
		    if(actor.spriteSet == 0) {
				if(firstSkillActive) {
					if(GameView.slotBinding[0] == -1) {
						return;
					}
				}else if(secondSkillActive && GameView.slotBinding[1] == -1) {
					return;
				}
		    
			    if (effect[0] > 0 && groupRules[n][4] == 0) {
				    frameTimer++;
				    
				    if (frameTimer > this.spriteAnims[effect[11]][effect[7]].length-1) {

				    	if(effect[12] >= 0) {
				    		effect[6] = 0;
				    		effect[7] = effect[13];
							this.spriteAnims[effect[11]][effect[7]][this.spriteAnims[effect[11]][effect[7]].length - 1][0] =  effect[14];

				    		effect[13] = Actor.templates[actor.tileCol][effect[12]][9];
				    		effect[14] = Actor.templates[actor.tileCol][effect[12]][10];
				    		effect[12] = Actor.templates[actor.tileCol][effect[12]][8];
				    		
				    	}else {
					    	effect[0] = 0;	
					    	frameTimer = 0;	
					    	actor.effectCounts[n]--;
				    	}
				    }
			    }
		    }
		    
		    if(effect[0] == 1) {
			    switch (actor.tileCol) {
				case 0:
				    tracking = true;
				    switch (groupRules[n][1]) {
				    case 3:
				    case 4:
				    case 5:
				    	effect[3] = (short) actor.posX;
				    	effect[4] = (short) actor.posY;
				    	break;
				    case 6:
				    case 7:
				    case 8:
				    	effect[3] = (short) actor.posX;
				    	effect[4] = (short) actor.posY;
				    	break;
				    default:
				    	break;
				    }
				    break;
				default:
				    break;
			    }
	
			    if (tracking && effect[0] == 1) {
				int maxFrame = 0;
				
				try {
				    maxFrame =  this.spriteAnims[effect[11]][effect[7]].length - 2;
				} catch (Exception e) {
				}

				if (effect[8] < this.spriteAnims[effect[11]][effect[7]][effect[6]][0]-1) {
					effect[8]++;
				} else {
					effect[8] = 0;
				}				
				
				if (effect[6] < maxFrame) {
				    effect[6]++;

				} else if (this.spriteAnims[effect[11]][effect[7]][maxFrame + 1][0] == 0) {
				    	effect[6] = 0;
				    	
				} else if (effect[12] >= 0) {
				    effect[6] = 0;
				    effect[7] = effect[13];
					this.spriteAnims[effect[11]][effect[7]][this.spriteAnims[effect[11]][effect[7]].length - 1][0] =  effect[14];

				    effect[13] = Actor.templates[actor.tileCol][effect[12]][9];
				    effect[14] = Actor.templates[actor.tileCol][effect[12]][10];
				    effect[12] = Actor.templates[actor.tileCol][effect[12]][8];
				} else {
				    effect[0] = 0;
					actor.effectCounts[n]--;
				}
			    }
			}
	    	}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }


	private void processHits(Actor actor) {
		if (actor.spriteSet != 0 && actor.effectSlots != null && actor.blocked) {
			resolveAttack(4, player, actor);
			resolveAttack(3, player, actor);
		}

		if (actor.spriteSet == 0) {
			if (monsters != null) {
				for (int i = 0; i < monsters.length; ++i) {
					if (monsters[i] != null
							&& ((monsters[i].spriteSet > 0 && monsters[i].spriteSet <= 12
									&& monsters[i].commands[0] != 9)
									|| (monsters[i].spriteSet >= 13 && monsters[i].spriteSet <= 21
											&& monsters[i].commands[0] != 10))) {
						resolveAttack(2, actor, monsters[i]);
						resolveAttack(1, actor, monsters[i]);
					}

					if (monsters[i] != null && monsters[i].children != null) {
						for (int j = 0; j < monsters[i].children.length; ++j) {
							if (monsters[i].children[j].alive && ((monsters[i].children[j].spriteSet > 0
									&& monsters[i].children[j].spriteSet <= 11
									&& monsters[i].children[j].commands[0] != 9)
									|| (monsters[i].children[j].spriteSet >= 12
											&& monsters[i].children[j].spriteSet <= 21
											&& monsters[i].children[j].commands[0] != 10))) {
								resolveAttack(2, actor, monsters[i].children[j]);
								resolveAttack(1, actor, monsters[i].children[j]);
							}
						}
					}
				}
			}
		} else if (actor.spriteSet == 1 && actor.commands[0] == 9) {
			if (player.commands[0] != 15 && player.commands[0] != 24 && player.commands[0] != 25) {
				resolveAttack(5, actor, player);
			}

			if (monsters != null) {
				for (int i = 0; i < monsters.length; ++i) {
					if (monsters[i] != null
							&& ((monsters[i].spriteSet > 0 && monsters[i].spriteSet <= 12
									&& monsters[i].commands[0] != 9) || (monsters[i].spriteSet >= 13
											&& monsters[i].spriteSet <= 21 && monsters[i].commands[0] != 10 && monsters[i].commands[0] != 11))) {
						resolveAttack(5, actor, monsters[i]);
					}
				}
			}
		} else if (actor.spriteSet > 0 && actor.spriteSet <= 21 && player.commands[0] != 15
				&& player.commands[0] != 24 && player.commands[0] != 25
				&& ((actor.spriteSet > 0 && actor.spriteSet <= 12 && actor.commands[0] != 9)
						|| (actor.spriteSet >= 13 && actor.spriteSet <= 21 && actor.commands[0] != 10 && actor.commands[0] != 11))) {
			if (actor.effectSlots != null) {
				resolveAttack(2, actor, player);
			}

			resolveAttack(1, actor, player);
		}

	}

	private void drawSkillEffects(Actor actor) {
		if (actor.effectSlots != null) {
			boolean isPlayer = false;
			if (actor.spriteSet == 0) {
				isPlayer = true;
			}

			if (actor.effectSlots.length > 0) {
				for (int i = 0; i < actor.effectSlots.length; ++i) {
					for (int j = 0; j < actor.effectSlots[i].length; ++j) {
						short[] slot;
						if ((slot = actor.effectSlots[i][j])[0] == 1
								&& ((actor.spriteSet != 0 && actor.spriteSet != 24) || slot[7] != 0)) {
							this.renderer.drawSpriteList(this.images[slot[11]],
									spriteFrames[slot[11]][spriteAnims[slot[11]][slot[7]][slot[6]][1]], slot[3], slot[4] - 30,
									spriteClips[slot[11]], (byte) slot[5],
									shortRegisters[19] + this.cameraPos[0], shortRegisters[20] + this.cameraPos[1] - 30, 0, 30, 240, 260, isPlayer);
						}
					}
				}

			}
		}
	}

	private void spawnSkills(Actor actor) {
		if (actor == null) {
			return;
		}
		int[] rect = new int[4];
		int actorType = actor.spriteSet;
		int count = 0;
		if (actor.active) {
			short[] slot;
			if (actor.spriteSet == 0) {
				if (actor.effectCounts[2] < Actor.templates
						[actor.tileCol][groupRules[2][1]][6] && actor.effectSlots[2] != null) {
					for (int i = 0; i < actor.effectSlots[2].length; ++i) {
						if ((slot = actor.effectSlots[2][i])[0] == 0
								&& count < Actor.templates
										[actor.tileCol][groupRules[2][1]][0]) {
							++count;
							++actor.effectCounts[2];
							slot[0] = 1;
							slot[5] = player.direction;
							slot[6] = 0;
							slot[11] = 0;
							slot[10] = 0;
							slot[7] = 0;
							if (firstSkillActive) {
								slot[7] = artifactSkills[GameView.slotBinding[0]][0];
							} else {
								slot[7] = artifactSkills[GameView.slotBinding[1]][0];
							}

							slot[12] = (Actor.templates
									[actor.tileCol][groupRules[actor.lastDir][1]][8]);
							int mult;
							if (actor.lastDir == 1) {
								mult = 2;
							} else {
								mult = 1;
							}
							switch (slot[7]) {
								case 33:
									this.baseStats[0] = 2 * mult;
									this.baseStats[1] = 1;
									break;
								case 34:
									this.baseStats[0] = 4 * mult;
									this.baseStats[1] = 1;
									break;
								case 35:
									this.baseStats[0] = 6 * mult;
									this.baseStats[1] = 1;
									break;
								case 36:
									this.baseStats[0] = 3 * mult;
									this.baseStats[1] = 2;
									break;
								case 37:
									this.baseStats[0] = 2 * mult;
									this.baseStats[1] = 1;
									break;
								case 38:
									this.baseStats[0] = 5 * mult;
									this.baseStats[1] = 2;
									break;
								case 39:
									this.baseStats[0] = 3 * mult;
									this.baseStats[1] = 1;
									break;
								case 40:
								case 41:
								case 42:
								case 44:
								case 45:
								case 47:
								case 48:
								default:
									break;
								case 43:
									this.baseStats[0] = 3 * mult;
									this.baseStats[1] = 1;
									break;
								case 46:
									this.baseStats[0] = 7 * mult;
									this.baseStats[1] = 2;
									break;
								case 49:
									this.baseStats[0] = 4 * mult;
									this.baseStats[1] = 1;
							}

							slot[13] = (Actor.templates
									[actor.tileCol][groupRules[actor.lastDir][1]][9]);
							slot[14] = (Actor.templates
									[actor.tileCol][groupRules[actor.lastDir][1]][10]);
							slot[15] = 0;
							switch (firstSkillActive
									? artifactSkills[GameView.slotBinding[0]][1]
									: artifactSkills[GameView.slotBinding[1]][1]) {
							case 0:
								int rx;
								int ry;
								if (slot[5] == 1) {
									slot[1] = (short) (actor.posX + 5);
									slot[2] = (short) actor.posY;
								} else {
									rx = GameUtils.randomNonNegative(25);
									ry = GameUtils.randomNonNegative(10);
									slot[1] = (short) (actor.posX - rx);
									slot[2] = (short) (actor.posY + ry);
								}

								spriteAnims[slot[11]][slot[7]][spriteAnims[slot[11]][slot[7]].length - 1][0] = 0;
								break;
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							default:
								slot[1] = (short) actor.posX;
								slot[2] = (short) actor.posY;
								spriteAnims[slot[11]][slot[7]][spriteAnims[slot[11]][slot[7]].length - 1][0] = 0;
								// falls through
							case 10:
								if (shortRegisters[90] != 1) {
									if (slot[5] == 1) {
										slot[9] = 3;
									} else if (slot[5] == 2) {
										slot[9] = 9;
									}
								} else if (shortRegisters[90] == 1) {
									if (slot[5] == 1) {
										slot[9] = 21;
									} else if (slot[5] == 2) {
										slot[9] = 15;
									}
								}

								this.bounds = this.getActorBounds(this.player);
								rect[0] = this.bounds[0] + (this.bounds[2] >> 1) - 30;
								rect[1] = this.bounds[1] - (this.bounds[3] >> 1) + 30;
								rect[2] = 60;
								rect[3] = 60;
								this.drawPos = this.jitterPosition(rect);
								slot[1] = (short) this.drawPos[0];
								slot[2] = (short) this.drawPos[1];
								spriteAnims[slot[11]][slot[7]][spriteAnims[slot[11]][slot[7]].length - 1][0] = 1;
							}

							slot[3] = slot[1];
							slot[4] = slot[2];
						}
					}
				}
			} else {
				if (actorType > 0 && actorType <= 21
						&& Actor.templates[actor.tileCol].length > 0) {
					byte lastDir = actor.lastDir;
					if (actor.effectCounts[lastDir] < Actor.templates
							[actor.tileCol][lastDir][6] && actor.effectSlots[lastDir] != null) {
						for (int i = 0; i < actor.effectSlots[lastDir].length; ++i) {
							if ((slot = actor.effectSlots[lastDir][i])[0] == 0
									&& count < Actor.templates
											[actor.tileCol][lastDir][0]) {
								++count;
								++actor.effectCounts[lastDir];
								slot[3] = slot[1];
								slot[4] = slot[2];
								slot[15] = 0;
							}
						}
					}
				}
			}

			this.frameTimer = 0;
			actor.active = false;
		}
	}

	private void checkRoomExit(int currentRoom) {
		int cellX = this.player.posX / screenWidth;
		int cellY = this.player.posY / screenHeight;
		int rx = 0;
		int ry = 0;
		int rw = 0;
		int rh = 0;
		if (roomExits[offsetY] == null || roomExits[offsetY].length == 0) {
			roomExits[offsetY] = RecordStoreWrapper
					.readByteMatrix("/res/f/mp_" + offsetY + ".dat");
		}

		for (int k = 0; k < roomExits[offsetY][currentRoom].length; k += 3) {
			if (roomExits[offsetY] == null
					|| roomExits[offsetY].length == 0) {
				roomExits[offsetY] = RecordStoreWrapper
						.readByteMatrix("/res/f/mp_" + offsetY + ".dat");
			}

			if (roomExits[offsetY][currentRoom][k] == cellX
					&& roomExits[offsetY][currentRoom][k + 1] == cellY) {
				// each of the four low bits marks one exit side of the cell
				for (int bit = 0; bit < 4; ++bit) {
					int flag;
					switch (flag = roomExits[offsetY][currentRoom][k + 2] & 1 << bit) {
					case 1:
						rx = cellX * screenWidth + tileWidth;
						ry = (cellY + 1) * screenHeight + tileHeight;
						rw = screenWidth - (tileWidth << 1);
						rh = 4;
						break;
					case 2:
						rx = cellX * screenWidth + tileWidth;
						ry = cellY * screenHeight - tileHeight;
						rw = screenWidth - (tileWidth << 1);
						rh = 24;
						break;
					case 4:
						rx = cellX * screenWidth;
						ry = (cellY + 1) * screenHeight - tileHeight;
						rw = 4;
						rh = screenHeight - tileHeight;
						break;
					case 8:
						rx = (cellX + 1) * screenWidth - 4;
						ry = (cellY + 1) * screenHeight - tileHeight;
						rw = 4;
						rh = screenHeight - tileHeight;
						break;
					default:
					}

					int[] playerBox = this.getActorBounds(this.player);
					int tx = this.stageRooms[offsetY][(currentRoom << 2) + 1] + cellX;
					int ty = this.stageRooms[offsetY][(currentRoom << 2) + 2] + cellY;
					if (MoveResolver.rectRelation(rx, ry, rw, rh,
							playerBox[0], playerBox[1], playerBox[2], playerBox[3], flag) < 3000) {
						switch (flag) {
						case 1:
							++ty;
							break;
						case 2:
							--ty;
							break;
						case 4:
							--tx;
							break;
						case 8:
							++tx;
						}

						if (this.player.posY < 60) {
							this.player.posY = 60;
						}

						int idx = 0;

						// find the room containing the target cell and place the camera at its entry side
						while (idx < this.stageRooms[offsetY].length) {
							if (tx >= this.stageRooms[offsetY][idx + 1]
									&& tx < this.stageRooms[offsetY][idx + 1]
											+ mapCodeSizes[this.stageRooms[offsetY][idx] << 1]
									&& ty >= this.stageRooms[offsetY][idx + 2] && ty < this.stageRooms[offsetY][idx + 2]
											+ mapCodeSizes[(this.stageRooms[offsetY][idx] << 1) + 1]) {
								switch (flag) {
								case 1:
									cameraOffset[0] = this.player.posX / screenWidth * screenWidth + screenWidth / 2
											- (this.stageRooms[offsetY][idx + 1]
													- this.stageRooms[offsetY][(currentRoom << 2) + 1]) * screenWidth;
									cameraOffset[1] = 20;
									break;
								case 2:
									cameraOffset[0] = this.player.posX / screenWidth * screenWidth + screenWidth / 2
											- (this.stageRooms[offsetY][idx + 1]
													- this.stageRooms[offsetY][(currentRoom << 2) + 1]) * screenWidth;
									cameraOffset[1] = mapCodeSizes[(this.stageRooms[offsetY][idx] << 1) + 1] * screenHeight
											- 25;
									break;
								case 4:
									cameraOffset[0] = mapCodeSizes[this.stageRooms[offsetY][idx] << 1] * screenWidth - 20;
									cameraOffset[1] = this.player.posY
											- (this.stageRooms[offsetY][idx + 2]
													- this.stageRooms[offsetY][(currentRoom << 2) + 2]) * screenHeight;
									break;
								case 8:
									cameraOffset[0] = 14;
									cameraOffset[1] = this.player.posY
											- (this.stageRooms[offsetY][idx + 2]
													- this.stageRooms[offsetY][(currentRoom << 2) + 2]) * screenHeight;
								default:
								}

								this.nextRoom = idx / 4;
								break;
							}

							idx += 4;
						}

						boolean canStart = false;
						if (flag == 1 || flag == 2) {
							canStart = true;
						} else if (flag == 4 && this.player.direction == 2
								|| flag == 8 && this.player.direction == 1) {
							if (this.player.commands[0] == 1 || this.player.commands[0] == 2
									|| this.player.commands[0] == 8) {
								canStart = true;
							}
						}

						if (canStart && this.nextRoom >= 0) {
							boolean permitted = false;
							// in this mode only the listed room transitions are allowed
							if (tutorialMode) {
								if (currentRoom == 0 && this.nextRoom == 1) {
									permitted = true;
								} else if (currentRoom == 1 && this.nextRoom == 2) {
									permitted = true;
								} else if (currentRoom == 2 && this.nextRoom == 4) {
									permitted = true;
								} else if (currentRoom == 4 && this.nextRoom == 5) {
									permitted = true;
								} else if (currentRoom == 5 && this.nextRoom == 7) {
									permitted = true;
								} else if (currentRoom == 7 && this.nextRoom == 9) {
									permitted = true;
								} else if (currentRoom == 9 && this.nextRoom == 10) {
									tutorialMode = false;
									permitted = true;
								}
							}

							if (permitted || !tutorialMode) {
								this.busy = true;
								shortRegisters[17] = (short) (this.stageRooms[offsetY][(currentRoom << 2) + 1]
										+ this.cameraPos[0] / 240);
								shortRegisters[18] = (short) (this.stageRooms[offsetY][(currentRoom << 2) + 2]
										+ this.cameraPos[1] / 320);
								tipIndex = GameUtils.randomNonNegative(tipText.length);
								GameUtils.pushInt(this.screenState, 34);
							}

							return;
						}
					}
				}
			}
		}

	}

	private static int tilesetForWorld(int index) {
		int[] table = new int[9];
		table[1] = 8;
		table[2] = 3;
		table[4] = 1;
		table[5] = 5;
		table[6] = 4;
		table[7] = 6;
		table[8] = 2;
		return table[index];
	}

	private static int clipBankForTileset(int code) {
		int result;
		result = -1;
		switch (code) {
		case 0:
		case 4:
			result = 0;
			break;
		case 1:
		case 5:
			result = 1;
			break;
		case 2:
			result = 3;
			break;
		case 3:
		case 6:
			result = 2;
			break;
		case 8:
			result = 4;
			break;
		default:
		}
		return result;
	}


	private static int pickWeighted(byte[] weights) {
		int result = -1;
		int roll = GameUtils.randomNonNegative(100);
		int low = 0;
		for (int i = 0; i < weights.length; ++i) {
			if (roll >= low && roll < low + weights[i]) {
				result = i;
				break;
			}
			low += weights[i];
		}

		return result;
	}

	private static int[] scaleVector(long x, long y, long len) {
		int[] result = new int[3];
		long sq = x * x + y * y;
		int root = 0;
		int bit = 1048576;

		// integer square root of the squared length
		int trial;
		for (; bit != 0; bit >>= 2) {
			trial = bit + root;
			root >>= 1;
			if (trial <= sq) {
				sq -= trial;
				root += bit;
			}
		}

		if (root == 0) {
			result[2] = 1;
			return result;
		}
		if (y != 0L) {
			result[0] = (int) (len * x / root);
		}
		if (x != 0L) {
			result[1] = (int) (len * y / root);
		}
		if (x == 0L) {
			result[0] = 0;
			result[1] = (int) (len + (len << 1) * ((y & ~(long) Integer.MAX_VALUE) >> 31));
		}
		if (y == 0L) {
			result[1] = 0;
			result[0] = (int) (len + (len << 1) * ((x & ~(long) Integer.MAX_VALUE) >> 31));
		}
		return result;
	}







    private int[] capTable;

    // equipment bonus percentages: [0] attack, [1] skill attack, [3] hp/mp gain on hit, [4] exp (0 = none)
    private int[] bonuses = new int[5];
    // damage factor per unit type (/128): [1] plain hit (with levelCaps, >>13), [2] skill hit; placeholder values
    private byte[][] cachedRows = {
            {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127},
            {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127},
            {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127},
            {0, 64, 127}, {0, 64, 127}, {0, 64, 127}, {0, 64, 127}};
    // damage factor per player level (128 with cachedRows[.][1] = 64 gives x1); placeholder values
    private int[] levelCaps = {
            128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128,
            128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128,
            128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128,
            128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128,
            128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128};
    // set on a plain hit, not read
    private int limit;
    // [0] > 0 together with shortRegisters[44] > 0 forces zero damage
    private int[] hintCounts = new int[1];
    // forces zero damage
    private boolean noDamage;
    // kill counter [0], counted up to [1]
    private int[] rewardCounts = new int[2];
    // skill ids learned on level-up
    private int[] learnedSkills = new int[0];
    // per-room marker sprites from /res/c/a.dat, loaded and dropped in placeRoomMarkers
    private byte[][][][] roomMarkers;

    /**
     * 结算一次攻击命中：计算伤害、播放命中动画、扣减生命，击杀时发放经验。
     *
     * @param victim      受到伤害结算的单位
     * @param striker     发起攻击的单位（按其种类判断等级惩罚）
     * @param x           攻击区域 x
     * @param y           攻击区域 y
     * @param width       攻击区域宽
     * @param height      攻击区域高
     * @param damage      基础伤害值
     * @param attackSlot  攻击槽位
     * @param damageRate  技能伤害倍率（右移 7 位）
     * @param strikerType 攻击单位的种类
     * @return 攻击区域与单位的矩形关系结果，3000 表示未结算
     */
    private short resolveAttack(Actor victim, Actor striker, int x, int y, int width, int height, int damage, int attackSlot, int damageRate, int strikerType) {
        short relation = 3000;
        boolean canHit = false;

        // 单位仍有生命且存活时才生效
        if (victim.hpStats[0] == 0 || !victim.alive) {
            return relation;
        }

        // 计时达到阈值且仍有生命时可被命中
        if (victim.cooldowns[0] >= victim.cooldowns[1] && victim.hpStats[0] > 0) {
            canHit = true;
        }

        // 计算攻击区域与单位的矩形关系
        if (canHit && victim.visible) {
            bounds = getActorBounds(victim);
            relation = (short) MoveResolver
                    .rectRelation(x, y, width, height, bounds[0], bounds[1], bounds[2], bounds[3], 4);
        }

        // ===== 命中时结算 =====
        if (relation == 1000 && victim.visible) {
            hitBox = intersectRect(x, y, width, height, bounds[0], bounds[1], bounds[2], bounds[3]);

            short[] hitStats = null;
            int kind;
            if ((kind = victim.spriteSet) == 0) {
                hitStats = ((SceneState) victim).cooldowns;
            } else if (kind > 0) {
                hitStats = ((TreeNode) victim).cooldowns;
            }
            int finalDamage = 0;

            victim.statusFlags[12] = false;
            drawPos = jitterPosition(hitBox);
            shortRegisters[80] = wrapInRange(shortRegisters[80], 1, 0, 1);

            // ===== 回合制战斗处理 =====
            if (shortRegisters[5] == 0) {

                // --- 玩家角色受到攻击 ---
                if (victim.spriteSet == 0) {

                    // 按玩家属性缩放基础伤害
                    int base = damage * 100 / (victim.attackStats[0] + victim.attackStats[3]);

                    if (attackSlot == 0) {
                        victim.cooldowns[7] = 0;
                        base = base * 6 >> 3;   // 0.75× 倍率
                    } else if (attackSlot == 3) {
                        victim.cooldowns[7] = 2;
                    } else {
                        if (attackSlot == 2) {
                            victim.cooldowns[7] = 1;
                        } else {
                            victim.cooldowns[7] = 0;
                        }
                        // 技能攻击按倍率缩放
                        if (strikerType >= 12 && strikerType <= 21) {
                            base = base * damageRate >> 7;
                        }
                    }

                    // 随机浮动
                    finalDamage = base * (100 + GameUtils.randomSigned(11)) >> 7;
                    if (finalDamage <= 0) {
                        finalDamage = 0;
                    }

                    // 玩家等级低于阈值时伤害加倍
                    if (striker.spriteSet > 12 && shortRegisters[22] >= 0 && player.levelStats[0] < levelThresholds[striker.spriteSet - 13]) {
                        finalDamage <<= 1;
                    }

                    // 伤害封顶
                    if (finalDamage > 2000) {
                        finalDamage = 1999 + GameUtils.randomSigned(30);
                    }

                    // 按伤害占当前生命的比例播放命中动画
                    int damagePercent = finalDamage * 100 / victim.hpStats[0];
                    if (damagePercent <= 0) {
                        setSpriteSlot(effectSprites, shortRegisters[80], 61, drawPos[0], drawPos[1], victim.direction, 26, 1, 1, 0, 1);
                    } else if (damagePercent > 0) {
                        setSpriteSlot(effectSprites, shortRegisters[80], 61, drawPos[0], drawPos[1], victim.direction, 26, 1, 1, 0, 1);
                    }

                    // --- 敌人受到攻击 ---
                } else if (victim.spriteSet > 0 && victim.spriteSet <= 21 && victim.visible) {

                    // 按基础属性比例缩放伤害
                    int base = baseStats[0] * 10 / baseStats[1];
                    int baseDamage = damage * base / 10;

                    // 暴击判定
                    int critRoll = GameUtils.randomNonNegative(100);
                    int scaledDamage = baseDamage * 40 / victim.attackStats[1];

                    int damageResult;
                    if (attackSlot == 2) {
                        // --- 槽 2 ---
                        victim.cooldowns[7] = 1;
                        if (critRoll < tierSettings[player.lastDir][1]) {
                            // 暴击
                            damageResult = scaledDamage * tierSettings[player.lastDir][2] * skillDamagePercents[groupRules[player.lastDir][12]] * (100 + bonuses[1]) >> 20;
                            victim.statusFlags[12] = true;
                            if (shortRegisters[55] == 0) {
                                shortRegisters[1] = 1;
                                shortRegisters[55] = 12;
                            }
                        } else {
                            damageResult = scaledDamage * skillDamagePercents[groupRules[player.lastDir][12]] * (100 + bonuses[1]) >> 13;
                        }
                        // 敌人种类系数
                        damageResult = damageResult * cachedRows[victim.spriteSet][2 + groupRules[player.lastDir][4]] >> 7;

                    } else if (attackSlot == 3) {
                        // --- 槽 3 ---
                        victim.cooldowns[7] = 2;
                        if (victim.spriteSet > 0 && victim.spriteSet <= 11) {
                            damageResult = scaledDamage << 3;
                        } else {
                            damageResult = scaledDamage << 1;
                        }
                    } else {
                        // --- 其他槽位 ---
                        victim.cooldowns[7] = 0;
                        if (critRoll < tierSettings[player.lastDir][1]) {
                            // 暴击
                            damageResult = scaledDamage * tierSettings[player.lastDir][2] * (100 + bonuses[0]) >> 13;
                            victim.statusFlags[12] = true;
                            if (shortRegisters[55] == 0) {
                                shortRegisters[1] = 1;
                                shortRegisters[55] = 12;
                            }
                        } else {
                            damageResult = scaledDamage * (100 + bonuses[0]) >> 7;
                        }
                        // 玩家等级系数 + 敌人种类系数
                        damageResult = damageResult * levelCaps[player.levelStats[0]] * cachedRows[victim.spriteSet][1] >> 13;
                        shortRegisters[3] = 1;
                        shortRegisters[29] = 1;
                        limit = 20;
                        shakeScreen(1, 1);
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
                    if (shortRegisters[22] >= 0 && victim.spriteSet > 12 && player.levelStats[0] < levelThresholds[victim.spriteSet - 13]) {
                        finalDamage >>= 1;
                    }

                    // 按敌人种类封顶伤害
                    if (base > 10 && finalDamage > 130) {
                        if (victim.spriteSet == 13) {
                            finalDamage = finalDamage > 200 ? 200 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (victim.spriteSet == 14) {
                            finalDamage = finalDamage > 190 ? 190 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (victim.spriteSet == 15) {
                            finalDamage = finalDamage > 180 ? 180 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (victim.spriteSet == 16) {
                            finalDamage = finalDamage > 170 ? 170 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (victim.spriteSet == 17) {
                            finalDamage = finalDamage > 160 ? 160 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (victim.spriteSet == 18) {
                            finalDamage = finalDamage > 150 ? 150 + GameUtils.randomSigned(30) : finalDamage;
                        } else if (victim.spriteSet == 19) {
                            finalDamage = finalDamage > 140 ? 140 + GameUtils.randomSigned(30) : finalDamage;
                        }
                    }

                    // 种类 13 及以上的敌人在基础比例为 10 时伤害减半并封顶
                    if (victim.spriteSet >= 13 && base == 10) {
                        finalDamage >>= 1;
                        if (finalDamage > 900) {
                            finalDamage = 900 + GameUtils.randomSigned(30);
                        }
                    }

                    // 命中动画：暴击与普通命中使用不同动画
                    if (victim.statusFlags[12]) {
                        setSpriteSlot(effectSprites, shortRegisters[80], 61, drawPos[0], drawPos[1], player.posX <= victim.posX ? 1 : 2, 26, 1, 1, 0, 1);
                    } else {
                        setSpriteSlot(effectSprites, shortRegisters[80], 66, drawPos[0], drawPos[1], player.posX <= victim.posX ? 1 : 2, 26, 1, 1, 0, 1);
                    }
                }
                // ===== 动作模式处理 =====
            } else if (shortRegisters[5] == 1) {
                // 直接使用传入的伤害值
                if (shortRegisters[22] >= 0) {
                    setSpriteSlot(effectSprites, shortRegisters[80], 63, drawPos[0], 60, victim.direction, 26, 1, 1, 0, 1);
                    finalDamage = damage;
                } else {
                    finalDamage = 0;
                }
            }

            // 敌人以槽 1 受击时，玩家恢复生命与法力
            if (victim.spriteSet > 0 && victim.spriteSet <= 21 && attackSlot == 1) {
                player.hpStats[0] += bonuses[3] >> 3;
                if (player.hpStats[0] > player.hpStats[1] + player.hpStats[3]) {
                    player.hpStats[0] = player.hpStats[1] + player.hpStats[3];
                }
                player.mpStats[0] += bonuses[3] >> 3;
                if (player.mpStats[0] > player.mpStats[1] + player.mpStats[3]) {
                    player.mpStats[0] = player.mpStats[1] + player.mpStats[3];
                }
            }

            // 特定状态下伤害强制为 0
            if ((hintCounts[0] > 0 && shortRegisters[44] > 0) || noDamage) {
                finalDamage = 0;
            }

            // 零伤害时显示落空动画
            if (finalDamage == 0) {
                setSpriteSlot(effectSprites, shortRegisters[80], 84, drawPos[0], 60, victim.direction, 26, 1, 1, 0, 1);
            }

            // 记录本次伤害值到状态数组
            victim.cooldowns[4] = (short) finalDamage;

            // --- 扣减 HP ---
            if (victim.hpStats[0] > 0) {
                if (invincibleTimer == 0 && victim.spriteSet == 0 || victim.spriteSet > 0) {
                    victim.hpStats[0] -= victim.cooldowns[4];
                }
                // 首个世界中 stage 为 0 的单位至少保留 1 点生命
                if (victim.tileCol == 0 && offsetY == 0 && victim.hpStats[0] <= 0) {
                    victim.hpStats[0] = 1;
                }
                if (victim.hpStats[0] <= 0) {
                    victim.hpStats[0] = 0;
                    victim.statusFlags[1] = true;
                    // 种类 13~19 的单位死亡时触发额外处理
                    if (victim.spriteSet >= 13 && victim.spriteSet <= 19) {
                        applyHitResult(player, victim, victim.spriteSet);
                    }
                }
            }

            // --- 绘制伤害数字和命中动画 ---
            hitStats[0] = 0;
            byte[] damageDisplayCandidates = {66, 87, 88};
            if (victim.spriteSet > 0 && victim.spriteSet <= 21 && victim.statusFlags[12]) {
                int critAnimIdx = Math.abs(GameUtils.randomSigned(3));
                // 暴击时：显示伤害数字 + 暴击动画
                drawNumber(1, finalDamage, drawPos[0], drawPos[1], victim.spriteSet);
                if (critAnimIdx == 2) {
                    setSpriteSlot(effectSprites, shortRegisters[80], 88, 120 + cameraPos[0], 160 + cameraPos[1], player.posX <= victim.posX ? 1 : 2, 26, 1, 1, 0, 1);
                } else {
                    setSpriteSlot(effectSprites, shortRegisters[80], damageDisplayCandidates[critAnimIdx], drawPos[0], drawPos[1], player.posX <= victim.posX ? 1 : 2, 26, 1, 1, 0, 1);
                }
            } else {
                // 普通命中：命中动画 + 伤害数字
                setSpriteSlot(effectSprites, shortRegisters[80], 71, drawPos[0], drawPos[1], player.posX <= victim.posX ? 1 : 2, 26, 1, 1, 0, 1);
                drawNumber(0, finalDamage, drawPos[0], drawPos[1], victim.spriteSet);
            }

            // --- 击杀敌人时获得经验值 ---
            if (kind == 0) {
                hitStats[1] = 15;
            } else if (victim.hpStats[0] == 0) {
                // 根据敌人基础经验与经验加成计算经验值
                int baseExp = victim.expStats[1];
                int expGain = baseExp * (100 + bonuses[4]) >> 7;

                // 加成等级生效时经验翻倍
                if (bonusLevel > 0 && expGain < 4000) {
                    expGain <<= 1;
                }

                // 经验上限
                expGain = expGain > capTable[victim.tileCol] ? capTable[victim.tileCol] : expGain;
                expGain <<= 1;

                // stage 13~20 的敌人按玩家等级计算经验
                if (victim.tileCol > 12 && victim.tileCol <= 20 && shortRegisters[22] >= 0) {
                    expGain = experienceForLevel(player.levelStats[0]);
                } else if (victim.tileCol > 12 && victim.tileCol <= 20 && (expGain = experienceForLevel(player.levelStats[0]) >> 2) < 800) {
                    expGain = 800 + GameUtils.randomNonNegative(30);
                }

                // 世界 2 中经验翻倍并封顶
                if (offsetY == 2 && (expGain <<= 1) > 400) {
                    expGain = 380 + GameUtils.randomNonNegative(30);
                }

                // 累加玩家的额外经验
                if (player.expStats[2] > 0) {
                    expGain += player.expStats[2];
                }

                addExperience(player, expGain);

                // 击杀后累加计数器
                if (rewardCounts[0] < rewardCounts[1] && offsetY > 1) {
                    rewardCounts[0]++;
                }
            }

            // 敌方单位设置标志位 10
            if (victim.spriteSet > 0 && victim.spriteSet <= 21) {
                victim.statusFlags[10] = true;
            }
        }
        return relation;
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
        shortRegisters[81] = wrapInRange(shortRegisters[81], 6, 0x2, 0x15);
        setSpriteSlot(effectSprites, shortRegisters[81], 84, x, y, 1, 26, 1, 1, 0, 1);
        for (int i = 1; i < 6; i++) {
            setSpriteSlot(effectSprites, shortRegisters[81] + i, 71, x, y, 1, 26, 1, 0, 0, 1);
        }
        int digits = GameUtils.digitCount(number);
        if (mode == 0 && number > 0) {
            int startX = x - digits;
            if (kind == 0) {
                setSpriteSlot(effectSprites, shortRegisters[81], 82, startX - 0xA, y, 1, 26, 1, 1, 0, 1);
                for (int i = 0; i < digits; i++) {
                    int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
                    setSpriteSlot(effectSprites, shortRegisters[81] + i + 1, digit + 72, startX + i * 0xA, y, 1, 26, 1, 1, 0, 1);
                }
            } else {
                setSpriteSlot(effectSprites, shortRegisters[81], 83, startX - 0xA, y, 1, 26, 1, 1, 0, 1);
                for (int i = 0; i < digits; i++) {
                    int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
                    setSpriteSlot(effectSprites, shortRegisters[81] + i + 1, digit + 0xA, startX + i * 0xA, y, 1, 26, 1, 1, 0, 1);
                }
            }
        }
        if (mode == 1 && number > 0) {
            int startX = x - (digits * 3);
            for (int i = 0; i < digits; i++) {
                int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
                setSpriteSlot(effectSprites, shortRegisters[81] + i, digit, startX + (i << 4), y, 1, 26, 1, 1, 0, 1);
            }
        }
    }

    private void drawBadge(Actor target, int kind, int number, int x, int y) {
        target.cooldowns[6] = wrapInRange(target.cooldowns[6], 5, 4, 18);
        int baseTag = 0x15;
        if (kind == 0) {
            baseTag = 0x14;
        } else if (kind == 1) {
            baseTag = 0x1F;
        }
        for (int i = 0; i < 5; i++) {
            setSpriteSlot(target, target.cooldowns[6] + i, baseTag, x, y, 1, 26, 1, 0, 0, 1);
        }
        if (number < 0) {
            setSpriteSlot(target, target.cooldowns[6] + 4, 45, x, y, 1, 26, 1, 1, 0, 1);
            return;
        }
        int digits = GameUtils.digitCount(number);
        int startX = x - (digits << 3 >> 1);
        setSpriteSlot(target, target.cooldowns[6] + 4, baseTag, startX, y, 1, 26, 1, 1, 0, 1);
        for (int i = 0; i < digits; i++) {
            int digit = number % GameUtils.powerOfTen(digits + 1 - i) / GameUtils.powerOfTen(digits - i);
            setSpriteSlot(target, target.cooldowns[6] + i, baseTag + 1 + digit, startX + 20 + (i << 3), y, 1, 26, 1, 1, 0, 1);
        }
    }

    private void drawIcon(Actor target, int icon, int x, int y) {
        byte[] iconAnims = {-1, -1, -1, -1, 48, 49, 46, 47, 73, -1, -1, -1, 77, 78, 80, 81, 98, 82, 44};
        byte[] spriteIds = {-1, -1, -1, -1, 26, 26, 26, 26, 28, -1, -1, -1, 28, 28, 28, 28, 28, 28, 26};
        if (iconAnims[icon] > 0) {
            target.cooldowns[6] = wrapInRange(target.cooldowns[6], 5, 4, 18);
            for (int i = 0; i < 5; i++) {
                setSpriteSlot(target, target.cooldowns[6] + i, iconAnims[icon], x, y, 1, spriteIds[icon], 1, 0, 0, 1);
            }
            setSpriteSlot(target, target.cooldowns[6], iconAnims[icon], x, y, 1, spriteIds[icon], 1, 1, 0, 1);
        }
    }

    private void addExperience(SceneState state, int amount) {
        boolean leveledUp = false;
        int needed = experienceForLevel(state.levelStats[0]);
        state.expStats[1] = needed;
        if (state.levelStats[0] < state.levelStats[1] && amount > 0) {
            if (amount > 99999) {
                amount = 99999;
            }
            bounds = getActorBounds(state);
            drawBadge(state, 1, amount, bounds[0] + (bounds[2] >> 1) + GameUtils.randomSigned(4) * 12, bounds[1] + 10 + GameUtils.randomSigned(4) * 6);
            state.expStats[0] += amount;
            if (state.expStats[0] >= needed) {
                state.levelStats[2] = state.levelStats[0];
                state.hpStats[2] = state.hpStats[1];
                state.mpStats[2] = state.mpStats[1];
                state.attackStats[2] = state.attackStats[0];
                state.defenseStats[2] = state.defenseStats[0];
            }
            while (state.expStats[0] >= needed) {
                state.expStats[0] -= needed;
                if (state.levelStats[0] < state.levelStats[1]) {
                    state.levelStats[0]++;
                    state.expStats[1] = experienceForLevel(state.levelStats[0]);
                    leveledUp = true;
                    needed = experienceForLevel(state.levelStats[0]);
                    state.hpStats[1] += 20;
                    state.mpStats[1] += 10;
                    state.attackStats[0] += 3 + (state.levelStats[0] / 12);
                    state.defenseStats[0] += 2 + (state.levelStats[0] / 6);
                    if (subScreenState[0] == 0) {
                        triggerEvent(56);
                    }
                }
            }
        }
        if (leveledUp) {
            setSpriteSlot(player, 0, 64, 0, 0, player.direction, 26, 1, 1, 1, 1);
            state.hpStats[0] = state.hpStats[1] + player.hpStats[3];
            state.mpStats[0] = state.mpStats[1] + player.mpStats[3];
            // 每行：所需等级，随后是该等级解锁的技能
            byte[][] levelSkills = {{0xA, 8, 0x14}, {0xF, 13}, {0x14, 0, 6, 7}, {0x19, 16, 0x16}, {0x1E, 4, 5, 3}, {0x23, 1, 14}};
            for (int i = 0; i < levelSkills.length; i++) {
                if (player.levelStats[0] >= levelSkills[i][0]) {
                    for (int j = 1; j < levelSkills[i].length; j++) {
                        if (GameUtils.indexOfInt(levelSkills[i][j], learnedSkills) < 0) {
                            learnedSkills = addOrRemoveInt(learnedSkills, levelSkills[i][j], 1, 0);
                            intRegisters[23] = 1;
                        }
                    }
                }
            }
        }
    }

    private static int experienceForLevel(int level) {
        return level + 250 + level * level * 12 >> 2;
    }

    private int getArtifactSkillCost() {
        int[] baseCost = {60};
        int cost;
        if (GameView.slotBinding[0] >= 0 && firstSkillActive) {
            cost = baseCost[0] * artifactCostFactors[getArtifactLevel(GameView.slotBinding[0] / 4)] / 10;
        } else if (GameView.slotBinding[1] >= 0 && secondSkillActive) {
            cost = baseCost[0] * artifactCostFactors[getArtifactLevel(GameView.slotBinding[1] / 4)] / 10;
        } else {
            cost = 0;
        }
        return cost;
    }

    private void placeRoomMarkers() {
        if (roomMarkers == null) {
            roomMarkers = GameUtils.readBytes4D("/res/c/a.dat");
        }
        int[] keys = {57, 58, 60, 59};
        if (intRegisters[35] == 0) {
            roomMarkers[7][3] = new byte[][]{{3, 9, 0}};
        } else {
            roomMarkers[7][3] = new byte[][]{{3, 9, 2}};
        }
        for (int i = 0; i < 3; i++) {
            if (i < roomMarkers[offsetY][roomIndex].length) {
                setSpriteSlot(actor, i, keys[roomMarkers[offsetY][roomIndex][i][2]], roomMarkers[offsetY][roomIndex][i][0] * 20, roomMarkers[offsetY][roomIndex][i][1] * 20, 1, 26, 1, 1, 0, 0);
                continue;
            }
            setSpriteSlot(actor, i, 0, 0, 0, 1, 26, 1, 0, 0, 0);
        }
        if (bossRooms[7][0][1][0] == 1 && bossRooms[7][1][1][0] == 0) {
            setSpriteSlot(actor, 1, 59, 190, 19, 1, 26, 1, 0, 0, 0);
        }
        roomMarkers = null;
    }

    private void spawnMonster(int count, int col, int row, int level) {
        if (monsters.length > 0 && count < monsters.length) {
            if (monsterTemplates[level] != null && monsterTemplates[level].length != 0) {
                if (level >= 13 && shortRegisters[22] < 0) {
                    monsterTemplates[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + (level + 7) + ".dat");
                } else if (level >= 13 && shortRegisters[22] >= 0) {
                    monsterTemplates[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + level + ".dat");
                }
            } else if (level >= 13 && (level < 13 || shortRegisters[22] < 0)) {
                if (level >= 13 && shortRegisters[22] < 0) {
                    monsterTemplates[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + (level + 7) + ".dat");
                }
            } else {
                monsterTemplates[level] = RecordStoreWrapper.readShortMatrix("/res/f/rm_" + level + ".dat");
            }
            loadSpriteData(level);
            loadImages(level);
            monsters[count] = (TreeNode) createUnit(level, (byte) ((player.posX < col * tileWidth) ? 2 : 1), col * tileWidth, row * tileHeight);
            monsters[count].spawnCol = col;
            monsters[count].spawnRow = row;
            if (level >= 13) {
                monsters[count].hpStats[0] = monsters[count].hpStats[1];
                shortRegisters[4] = 1;
                shortRegisters[53] = 0;
            }
        }
    }

   // Item ids offered in the shop buy list (not saved: a continued game keeps this one)
   private byte[] shopItemIds = {2, 4, 5, 6, 7, 8, 12, 13, 14, 15, 17};
   // Shop sell list: owned consumables, then owned weapon slots (built by mergeArrays)
   private byte[] inventoryItems;
   // Item ids acquired, kept in item order
   private int[] pendingItems = new int[0];

   private void handleShopInput() {
      // Quantity selection while buying
      if(this.shopTabIds[this.tabIndex] == 27 && this.tabSteps[this.tabIndex] == 1 && subState == 0) {
         if(this.getKeyState(-3) != 1 && this.getKeyState(Canvas.KEY_NUM4) != 1) {
            if(this.getKeyState(-4) != 1 && this.getKeyState(Canvas.KEY_NUM6) != 1) {
               if(this.getKeyState(-1) != 1 && this.getKeyState(Canvas.KEY_NUM2) != 1) {
                  if(this.getKeyState(-2) == 1 || this.getKeyState(Canvas.KEY_NUM8) == 1) {
                     this.clearKeyStates();
                     if(this.shortRegisters[8] > 1) {
                        this.shortRegisters[8] -= 10;
                        if(this.shortRegisters[8] <= 0) {
                           this.shortRegisters[8] = 1;
                        }
                     }
                  }
               } else {
                  this.clearKeyStates();
                  byte item = this.shopItemIds[listCursors[this.tabIndex][0][0]];
                  if(this.itemCounts[item] + this.shortRegisters[8] < 999 && this.shortRegisters[8] < 99) {
                     int step = 10;
                     int countRoom = 10;
                     int quantityRoom = 10;
                     if(this.itemCounts[item] + this.shortRegisters[8] < 999 && this.itemCounts[item] + this.shortRegisters[8] + 10 > (this.itemCounts[2] != 1 ? 10 : 999)) {
                        countRoom = 999 - (this.itemCounts[item] + this.shortRegisters[8]);
                     }

                     if(this.shortRegisters[8] < 99 && this.shortRegisters[8] + 10 > 99) {
                        quantityRoom = 99 - this.shortRegisters[8];
                     }

                     if(10 > countRoom) {
                        step = countRoom;
                     }

                     if(step > quantityRoom) {
                        step = quantityRoom;
                     }

                     this.shortRegisters[8] += step;
                  }
               }
            } else {
               this.clearKeyStates();
               byte item = this.shopItemIds[listCursors[this.tabIndex][0][0]];
               if(this.itemCounts[item] + this.shortRegisters[8] < 999 && this.shortRegisters[8] < 99) {
                  this.shortRegisters[8]++;
               }
            }
         } else {
            this.clearKeyStates();
            if(this.shortRegisters[8] > 1) {
               this.shortRegisters[8]--;
            }
         }
      }

      // Quantity selection while selling
      if(this.shopTabIds[this.tabIndex] == 28 && this.tabSteps[this.tabIndex] == 1 && subState == 0) {
         if(this.getKeyState(-3) != 1 && this.getKeyState(Canvas.KEY_NUM4) != 1) {
            if(this.getKeyState(-4) != 1 && this.getKeyState(Canvas.KEY_NUM6) != 1) {
               if(this.getKeyState(-1) != 1 && this.getKeyState(Canvas.KEY_NUM2) != 1) {
                  if(this.getKeyState(-2) == 1 || this.getKeyState(Canvas.KEY_NUM8) == 1) {
                     this.clearKeyStates();
                     if(this.shortRegisters[8] > 10) {
                        this.shortRegisters[8] -= 10;
                     } else {
                        this.shortRegisters[8] = 1;
                     }
                  }
               } else {
                  this.clearKeyStates();
                  byte item = this.inventoryItems[listCursors[this.tabIndex][0][0]];
                  if(this.shortRegisters[8] < this.itemCounts[item] - 10) {
                     this.shortRegisters[8] += 10;
                  } else {
                     this.shortRegisters[8] = (short)this.itemCounts[item];
                  }
               }
            } else {
               this.clearKeyStates();
               byte item = this.inventoryItems[listCursors[this.tabIndex][0][0]];
               if(this.shortRegisters[8] < this.itemCounts[item]) {
                  this.shortRegisters[8]++;
               }
            }
         } else {
            this.clearKeyStates();
            if(this.shortRegisters[8] > 1) {
               this.shortRegisters[8]--;
            }
         }
      }

      if(this.getKeyState(-6) != 1 && this.getKeyState(-5) != 1 && this.getKeyState(Canvas.KEY_NUM5) != 1) {
         if(this.getKeyState(-7) == 1 || this.getKeyState(-11) == 1) {
            this.setKeyState(-7, 0);
            this.setKeyState(-11, 0);
            switch(this.tabSteps[this.tabIndex]) {
            case 0:
               if(subState == 0) {
                  GameUtils.pushInt(this.screenState, 7);
                  GameUtils.pushByte(this.subScreenState, 0);
                  this.playMusic(this.musicState[0][0], -1);
                  this.busy = false;
                  break;
               }

               subState = 0;
               this.tabSteps[this.tabIndex] = 0;
               break;
            case 1:
               subState = 0;
               this.tabSteps[this.tabIndex] = 0;
               break;
            case 2:
               subState = 0;
               this.tabSteps[this.tabIndex] = 0;
               break;
            default:
               break;
            }
         }
      } else {
         this.clearKeyStates();
         switch(this.shopTabIds[this.tabIndex]) {
         case 27:
            switch(this.tabSteps[this.tabIndex]) {
            case 0:
               if(subState == 0) {
                  if(this.ownedWeapons != null && this.ownedWeapons.length > 27) {
                     this.tabSteps[this.tabIndex] = 4;
                     subState = 0;
                     return;
                  }

                  this.shortRegisters[8] = 1;
                  if(this.shopItemIds[listCursors[this.tabIndex][0][0]] >= 0 && this.shopItemIds[listCursors[this.tabIndex][0][0]] < 2 && this.itemCounts[this.shopItemIds[listCursors[this.tabIndex][0][0]]] > 0) {
                     this.tabSteps[this.tabIndex] = 3;
                     subState = 4;
                     break;
                  }

                  if(this.player.moneyStats[0] >= this.getBuyPrice(this.shopItemIds[listCursors[this.tabIndex][0][0]], this.shortRegisters[8])) {
                     if(this.shopItemIds[listCursors[this.tabIndex][0][0]] > 17 || this.itemCounts[this.shopItemIds[listCursors[this.tabIndex][0][0]]] < 999) {
                        if(this.shopItemIds[listCursors[this.tabIndex][0][0]] < 18 || this.ownedWeapons.length < 30) {
                           if(this.shopItemIds[listCursors[this.tabIndex][0][0]] >= 8 && this.shopItemIds[listCursors[this.tabIndex][0][0]] <= 17) {
                              this.tabSteps[this.tabIndex] = 1;
                              subState = 0;
                              break;
                           }

                           this.player.moneyStats[1] = this.getBuyPrice(this.shopItemIds[listCursors[this.tabIndex][0][0]], this.shortRegisters[8]);
                           this.tabSteps[this.tabIndex] = 2;
                           subState = 0;
                           break;
                        }
                     }

                     this.tabSteps[this.tabIndex] = 3;
                     subState = 2;
                     break;
                  }

                  this.tabSteps[this.tabIndex] = 3;
                  subState = 1;
                  this.loaded = true;
                  break;
               }

               if(subState != 1 && subState != 2) {
                  break;
               }

               this.shortRegisters[8] = 1;
               this.tabSteps[this.tabIndex] = 2;
               subState = 0;
               break;
            case 1:
               if(subState == 0) {
                  this.player.moneyStats[1] = this.getBuyPrice(this.shopItemIds[listCursors[this.tabIndex][0][0]], this.shortRegisters[8]);
                  this.tabSteps[this.tabIndex] = 2;
                  subState = 0;
               }
               break;
            case 2:
               if(this.player.moneyStats[0] < this.getBuyPrice(this.shopItemIds[listCursors[this.tabIndex][0][0]], this.shortRegisters[8])) {
                  this.tabSteps[this.tabIndex] = 3;
                  subState = 1;
                  this.loaded = true;
                  break;
               }

               this.player.moneyStats[0] -= this.player.moneyStats[1];
               if(this.shopItemIds[listCursors[this.tabIndex][0][0]] >= 3 && this.shopItemIds[listCursors[this.tabIndex][0][0]] <= 7) {
                  this.intRegisters[11 + (this.shopItemIds[listCursors[this.tabIndex][0][0]] - 3)]++;
                  this.tabSteps[this.tabIndex] = 3;
                  subState = 3;
               } else {
                  this.tabSteps[this.tabIndex] = 3;
                  subState = 0;
               }

               this.applyItemEffect(this.shopItemIds[listCursors[this.tabIndex][0][0]], this.shortRegisters[8]);
               if(this.shopItemIds[listCursors[this.tabIndex][0][0]] >= 18 && this.shopItemIds[listCursors[this.tabIndex][0][0]] <= 27) {
                  this.weaponAttack[this.shortRegisters[12]] = this.tierSettings[this.weaponRecords[this.shortRegisters[12]][1]][0];
               }
               break;
            case 3:
            case 4:
               subState = 0;
               this.tabSteps[this.tabIndex] = 0;
               if(this.loaded) {
                  this.loaded = false;
                  PaymentStatusListener.status = -1;
                  activeSlot = 1;
                  GameUtils.pushInt(this.screenState, 53);
               }
               break;
            default:
               break;
            }
            break;
         case 28:
            switch(this.tabSteps[this.tabIndex]) {
            case 0:
               this.shortRegisters[8] = 1;
               if(listCursors[this.tabIndex][0][0] < this.ownedItems.length) {
                  if(this.itemCounts[this.ownedItems[listCursors[this.tabIndex][0][0]]] == 1) {
                     this.player.moneyStats[1] = this.getSellPrice(this.inventoryItems[listCursors[this.tabIndex][0][0]], this.shortRegisters[8]);
                     this.tabSteps[this.tabIndex] = 2;
                     subState = 0;
                     break;
                  }

                  this.tabSteps[this.tabIndex] = 1;
                  subState = 0;
                  break;
               }

               if(this.weaponEquipFlags[listCursors[this.tabIndex][0][0] - this.ownedItems.length] == 0) {
                  int removedIndex = listCursors[this.tabIndex][0][0] - this.ownedItems.length;
                  byte[] source = copyUntilNegative(this.weaponEquipFlags);
                  byte[] remaining = new byte[source.length - 1];
                  int count = 0;

                  for(int i = 0; i < source.length; i++) {
                     if(i != removedIndex) {
                        remaining[count] = source[i];
                        count++;
                     }
                  }

                  for(int i = 0; i < remaining.length; i++) {
                     this.weaponEquipFlags[i] = remaining[i];
                  }

                  this.player.moneyStats[1] = this.getSellPrice((byte)(this.inventoryItems[listCursors[this.tabIndex][0][0]] + 18), this.shortRegisters[8]);
                  this.tabSteps[this.tabIndex] = 2;
                  subState = 0;
                  break;
               }

               this.tabSteps[this.tabIndex] = 3;
               subState = 1;
               break;
            case 1:
               if(subState == 0) {
                  this.player.moneyStats[1] = this.getSellPrice(this.inventoryItems[listCursors[this.tabIndex][0][0]], this.shortRegisters[8]);
                  this.tabSteps[this.tabIndex] = 2;
               }
               break;
            case 2:
               this.player.moneyStats[0] += this.player.moneyStats[1];
               if(listCursors[this.tabIndex][0][0] >= this.ownedItems.length) {
                  this.ownedWeapons = this.updateSlotList(this.ownedWeapons, this.weaponRecords, 0, this.inventoryItems[listCursors[this.tabIndex][0][0]]);
                  int removedIndex = listCursors[this.tabIndex][0][0] - this.ownedItems.length;
                  byte[] source;
                  byte[] remaining;
                  if((source = copyUntilNegative(this.weaponEquipFlags)).length > 0) {
                     remaining = new byte[source.length - 1];
                  } else {
                     remaining = new byte[]{1};
                  }

                  int count = 0;

                  for(int i = 0; i < remaining.length; i++) {
                     if(i != removedIndex) {
                        remaining[count] = this.weaponEquipFlags[i];
                        count++;
                     }
                  }

                  this.weaponEquipFlags = new byte[]{1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

                  for(int i = 0; i < remaining.length; i++) {
                     this.weaponEquipFlags[i] = remaining[i];
                  }

                  for(int i = 18; i <= 27; i++) {
                     this.itemCounts[i] = 0;
                  }

                  for(int i = 0; i < this.ownedWeapons.length; i++) {
                     this.itemCounts[18 + this.weaponRecords[this.ownedWeapons[i]][1]]++;
                  }
               } else {
                  this.itemCounts[this.inventoryItems[listCursors[this.tabIndex][0][0]]] -= this.shortRegisters[8];
                  if(this.itemCounts[this.inventoryItems[listCursors[this.tabIndex][0][0]]] == 0) {
                     this.ownedItems = this.addOrRemoveByte(this.ownedItems, this.inventoryItems[listCursors[this.tabIndex][0][0]], 0, 0);
                  }
               }

               this.mergeArrays();
               if(listCursors[this.tabIndex][0][0] >= this.inventoryItems.length) {
                  listCursors[this.tabIndex][0][0] = 0;
                  listCursors[this.tabIndex][0][1] = 0;
                  listCursors[this.tabIndex][0][2] = 0;
               }

               this.tabSteps[this.tabIndex] = 3;
               subState = 0;
               break;
            case 3:
               subState = 0;
               this.tabSteps[this.tabIndex] = 0;
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
      }

      if(this.getKeyState(Canvas.KEY_NUM0) == 1) {
         this.setKeyState(Canvas.KEY_NUM0, 0);
      }

   }

   public final int getBuyPrice(byte itemId, int quantity) {
      int price;
      if(itemId >= 3 && itemId <= 7) {
         int[] growthCosts = new int[]{200, 200, 200, 200, 200};
         price = this.priceList[itemId] + this.intRegisters[itemId + 11 - 3] * growthCosts[itemId - 3];
      } else {
         price = this.priceList[itemId] * quantity;
      }

      if(this.itemCounts[1] == 1) {
         price /= 2;
      }

      return price;
   }

   public final int getSellPrice(byte itemId, int quantity) {
      return this.priceList[itemId] * quantity >> 2;
   }

   private void clearSlot(int slot) {
      this.weaponRecords[slot][0] = 0;
      this.weaponRecords[slot][1] = 0;
      this.weaponRecords[slot][2] = 1;
      this.weaponRecords[slot][3] = -1;
      this.weaponRecords[slot][4] = -1;
      this.weaponRecords[slot][5] = -1;
      this.weaponRecords[slot][6] = -1;
      this.weaponRecords[slot][7] = -1;
      this.weaponRecords[slot][8] = -1;
      this.weaponHits[slot] = 0;
   }

   private byte[] updateSlotList(byte[] list, byte[][] slots, int mode, int slot) {
      byte[] result = null;
      if(mode == 0) {
         result = new byte[list.length - 1];
         int count = 0;

         for(int i = 0; i < list.length; i++) {
            if(i != this.listCursors[this.tabIndex][0][0] - this.ownedItems.length) {
               result[count] = list[i];
               count++;
            }
         }

         this.clearSlot(slot);
         return result;
      } else if(mode == 1) {
         if(list.length >= this.maxOwnedWeapons) {
            this.shortRegisters[78] = -1;
            return list;
         } else {
            for(int i = 0; i < slots.length; i++) {
               if(slots[i][0] == 0) {
                  this.shortRegisters[12] = (short)slot;
                  break;
               }
            }

            result = new byte[list.length + 1];

            for(int i = 0; i < list.length; i++) {
               result[i] = list[i];
            }

            result[list.length] = (byte)slot;
            this.clearSlot(this.shortRegisters[12]);
            slots[this.shortRegisters[12]][0] = 1;
            slots[this.shortRegisters[12]][1] = (byte)slot;
            this.shortRegisters[78] = this.shortRegisters[12];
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
         bonusEvents = new int[]{15, 16, 17, 18, 93, 94, 95, 96, 97, 98};
         bonusType = GameUtils.randomNonNegative(10);
      }

      if(itemId >= 0 && itemId <= 2) {
         this.pendingItems = this.addOrRemoveInt(this.pendingItems, itemId, 1, 0);
         this.itemCounts[itemId] += quantity;
      }

      if(itemId >= 12 && itemId <= 17 || itemId == 8) {
         this.pendingItems = this.addOrRemoveInt(this.pendingItems, itemId, 1, 0);
         this.ownedItems = this.addOrRemoveByte(this.ownedItems, itemId, 1, 0);
         this.mergeArrays();
         this.itemCounts[itemId] += quantity;
         if(this.itemCounts[itemId] > 999) {
            this.itemCounts[itemId] = 999;
         }
      }

      if(itemId >= 18 && itemId <= 23) {
         this.ownedWeapons = this.updateSlotList(this.ownedWeapons, this.weaponRecords, 1, itemId - 18);
         byte[] states = this.weaponEquipFlags;
         if(states.length < 29) {
            for(int i = 0; i < states.length; i++) {
               if(states[i] < 0) {
                  states[i] = 0;
                  break;
               }
            }
         }

         this.weaponEquipFlags = states;

         for(int i = 18; i <= 27; i++) {
            this.itemCounts[i] = 0;
         }

         for(int i = 0; i < this.ownedWeapons.length; i++) {
            this.itemCounts[18 + this.weaponRecords[this.ownedWeapons[i]][1]]++;
         }

         if(this.weaponTypesFound[this.weaponRecords[this.shortRegisters[12]][1]] == 0) {
            this.weaponTypesFound[this.weaponRecords[this.shortRegisters[12]][1]] = 1;
         }

         this.mergeArrays();
         this.triggerEvent(itemId + 89);
      }

      if(itemId == 4) {
         this.player.attackStats[0] += 5;
         this.triggerEvent(15);
      } else if(itemId == 5) {
         this.triggerEvent(16);
         this.player.defenseStats[0] += 5;
      } else if(itemId == 6) {
         this.triggerEvent(17);
         this.player.hpStats[1] += 20;
      } else if(itemId == 7) {
         this.triggerEvent(18);
         this.player.mpStats[1] += 10;
      } else if(itemId == 3) {
         switch(bonusType) {
         case 0:
            this.player.attackStats[0] += 5;
            break;
         case 1:
            this.player.defenseStats[0] += 5;
            break;
         case 2:
            this.player.hpStats[1] += 20;
            break;
         case 3:
            this.player.mpStats[1] += 10;
            break;
         case 4:
            this.triggerEvent(bonusEvents[bonusType]);
            break;
         case 5:
            if(!(allDefeated = this.checkAllDefeated())) {
               if(this.gameTexts[0][0] == null || this.gameTexts[0][0].length == 0) {
                  this.gameTexts[0][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_0_0.dat");
               }

               this.player.moneyStats[1] = 200 + Math.abs(GameUtils.randomSigned(1000) << (this.bonusLevel > 1 ? 1 : this.bonusLevel));
               this.gameTexts[0][0][20][0] = (new StringBuffer()).append("获得#1 ").append(this.player.moneyStats[1]).append(" 金钱#0，已装入背包。").toString();
               if(this.player.moneyStats[1] > 9999) {
                  this.player.moneyStats[1] = 9999;
               }

               this.player.moneyStats[0] += this.player.moneyStats[1];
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
         if(this.player.levelStats[0] >= 100) {
            base = 40;
         } else {
            base = this.expTable[this.player.levelStats[0] / 10] * 3;
         }

         if(base > 40) {
            base = 40;
         }

         int scaled = base * (100 + this.player.moneyStats[2]) / 100 * (1 + this.bonusLevel);
         this.player.moneyStats[1] = rewardRates[1][itemId - 9] * this.multiplierTable[1][this.offsetY] * scaled / 100;
         if(this.player.moneyStats[1] > 9999) {
            this.player.moneyStats[1] = 9999;
         }

         this.player.moneyStats[0] += this.player.moneyStats[1];
         this.bounds = this.getActorBounds(this.player);
         this.drawBadge(this.player, 0, this.player.moneyStats[1], this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + 10);
      }

      if(itemId >= 4 && itemId <= 17 || bonusType >= 0) {
         this.bounds = this.getActorBounds(this.player);
         if(bonusType >= 0) {
            this.drawIcon(this.player, bonusType, this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + 10);
            return;
         }

         this.drawIcon(this.player, itemId, this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + 10);
      }

   }

   private int lookupIndex(int value, int table) {
      int index = -1;
      int[] order;
      switch(table) {
      case 0:
         order = new int[]{0, 1, 2, 28, 3, 4, 5, 6, 7, 8, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
         index = GameUtils.indexOfInt(value, order);
         break;
      case 1:
         order = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60};
         index = GameUtils.indexOfInt(this.eventTable[value][3], order);
         break;
      case 3:
         order = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
         index = GameUtils.indexOfInt(value, order);
         break;
      default:
         break;
      }

      return index;
   }


	  

	public byte[][][] stageTables;











	
	private void tryUseItem(int itemType) {
		if(itemType < 0) return;
		// 恢复 道具
		if(this.itemCounts[itemType] <= 0) return;
		
		switch (itemType) {
		case 0x02: 
			player.hpStats[0] = player.hpStats[1] + player.hpStats[3]; 
			player.mpStats[0] = player.mpStats[1] + player.mpStats[3]; 
			player.attackStats[0] += 5; 
			// 继续执行 0x0c 的效果
		case 0x0c: 
			player.hpStats[0] += 100; 
			itemCounts[itemType]--;
			break;
		case 0x0d: 
			player.hpStats[0] += 300; 
			itemCounts[itemType]--;
			break;
		case 0x0e: 
			player.hpStats[0] = player.hpStats[1] + player.hpStats[3]; 
			itemCounts[itemType]--;
			break;
		case 0x0f: 
			player.mpStats[0] += 200; 
			itemCounts[itemType]--;
			break;
		case 0x10: 
			player.mpStats[0] = player.mpStats[1] + player.mpStats[3]; //MP全恢复
			shortRegisters[6] = 0x175;
			itemCounts[itemType]--;
			break;
		case 0x11: 
			itemCounts[itemType]--;
			break;
		default:
			break;
		}
		// 不超过上限
		if(player.hpStats[0] > player.hpStats[1] + player.hpStats[3]) player.hpStats[0] = player.hpStats[1] + player.hpStats[3];
		if(player.mpStats[0] > player.mpStats[1] + player.mpStats[3]) player.mpStats[0] = player.mpStats[1] + player.mpStats[3];
		if(itemCounts[itemType] == 0) {
			selectionBytes = addOrRemoveByte(selectionBytes, itemType, 0, 0);
		}
		
	} 
	
	private void updateAnchor() {
		shortRegisters[0x0d] = (short)(cameraPos[0] + shortRegisters[0x13]);
		shortRegisters[0x0e] = (short)(cameraPos[1] + shortRegisters[0x14] + 320);
	}
	
	private void stepEvent(int[] scriptState, ActorState actor) {
		if(scriptState[0] == 26) {
			if(subScreenState[0] != 19 && shortRegisters[58] == 0 && scriptState[1] == 85) {
				if(shortRegisters[61] == 1 && shortRegisters[69] >= 0) { 
					tryUseItem(shortRegisters[69]);
					shortRegisters[79] = shortRegisters[69];
					shortRegisters[61] = 0;
				}
			} else if(subScreenState[0] != 19 && shortRegisters[58] == 0 && scriptState[1] == 86) {
				if(shortRegisters[76] == 1 && shortRegisters[75] >= 0) {
					tryUseItem(shortRegisters[75]);
					shortRegisters[79] = shortRegisters[75];
					shortRegisters[76] = 0;
				}
			}
		}
		if(scriptState[8] > 0) {
			if(spriteAnims[scriptState[0]].length > 0 && spriteAnims[scriptState[0]][scriptState[1]].length > 0) {
				int lastIndex = spriteAnims[scriptState[0]][scriptState[1]].length - 1;
				// 推进 帧 计时
				if(++scriptState[3] >= spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0]){
					if(++scriptState[2] > lastIndex - 1) {
						if(spriteAnims[scriptState[0]][scriptState[1]][lastIndex][0] > 0) {
							if(++scriptState[4] >= spriteAnims[scriptState[0]][scriptState[1]][lastIndex][0]) {
								scriptState[4] = 0;
								scriptState[8] = 0;
								if(scriptState[10] >= 0) {
									setSpriteData(scriptState, scriptState[10],  
											scriptState[5], scriptState[6],  
											scriptState[7], scriptState[0], 1, 1, -1, 0, 0);
								}
							}
						} else {
							// 重复动画
							scriptState[2] = 0;
						}
					}
					scriptState[3] = 0;
				}
				if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == 0) {
					if(scriptState[0] == 26) {
						if(scriptState[1] == 63) {
							((TreeNode)actor).alive = true;
						}
					} else if(scriptState[0] == 27) {
						if(scriptState[1] == 9) {
							shortRegisters[47] = 1;
							shortRegisters[68] = 5;
							initSprites();
						}
					} else if(scriptState[0] == 39) {
						if(scriptState[1] == 0 && screenState[0] == 7) {
							enabled = false; exitRequested = false;
							GameUtils.pushInt(screenState, 7);
							GameUtils.pushByte(subScreenState, 0);
							clearFrames(39);
							unloadSpriteData(39);
							updateAnchor();
							setSpriteSlot(actor, 9, 0, shortRegisters[0x0d], shortRegisters[0x0e], 1, 39, 1, 0, 2, 0);
						}
					} else if(scriptState[0] == 33) {
						setSpriteSlot(titleSprite, 2, 0, shortRegisters[0x0d], shortRegisters[0x0e], 1, 39, 1, 1, 2, 1);
					}
				} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -1) {
					if(scriptState[0] == 33) {
						shortRegisters[73] = 1;
						setSpriteSlot(titleSprite, 0, 0, shortRegisters[0x0d], shortRegisters[0x0e], 1, 33, 1, 0, 2, 1);
						setSpriteSlot(titleSprite, 1, 1, shortRegisters[0x0d], shortRegisters[0x0e], 1, 33, 1, 1, 2, 0);
					}
				} 
				if(scriptState[0] >= 44 && scriptState[0] <= 49)
				{ 
					if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == 0) {
						shortRegisters[1] = 1;
					}
					else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -1) {
						if(scriptState[0] == 44) {
							setSpriteSlot(activeScene, 1, 1, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} 
					}
					else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -2) {
						if(scriptState[0] == 44) {
							setSpriteSlot(activeScene, 1, 2, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} 
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -3) {
						startFade(0, 8, 0);
					}  else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -4) {
						startFade(1, 8, 0);
					}  else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -5) {
						startFade(3, 4, 0);
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -6) {
						if(scriptState[0] == 44) {
							fadeState[0] = 0;
							intRegisters[10] = (short)GameUtils.randomNonNegative(6); 
							GameUtils.pushInt(screenState, 32);
							stepTimers[2] = 0;
						} else if(scriptState[0] == 46) {
							bossRooms[7][0][1][0] = 1;
							destinationStage[0] = 1;
							resetState();
						} else if(scriptState[0] == 45) {
							offsetY = 8;
							roomIndex = 63;
							fadeState[0] = 0;
							intRegisters[10]++;
							intRegisters[10] = intRegisters[10] < getTipCount() ? intRegisters[10] : 0;
							
							GameUtils.pushInt(screenState, 36);
							stepTimers[2] = 0;
						} else if(scriptState[0] == 49) {
							returnToTitle();
						}
						activeEvent[0] = 0;
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -7) { 
						shortRegisters[99] = 1;
						if(scriptState[0] == 46) {
							setSpriteSlot(activeScene, 1, 2, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							setSpriteSlot(activeScene, 1, 2, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -8) { 
						shortRegisters[99] = 2;
						if(scriptState[0] == 46) {
							setSpriteSlot(activeScene, 1, 3, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							setSpriteSlot(activeScene, 1, 3, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -9) { 
						shortRegisters[99] = 3;
						if(scriptState[0] == 46) {
							setSpriteSlot(activeScene, 1, 4, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 48) {
							setSpriteSlot(activeScene, 1, 1, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							setSpriteSlot(activeScene, 1, 4, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -10) { 
						shortRegisters[99] = 4;
						if(scriptState[0] == 46) {
							setSpriteSlot(activeScene, 1, 1, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						} else if(scriptState[0] == 49) {
							setSpriteSlot(activeScene, 1, 5, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -11) { 
						shortRegisters[99] = 0;
						if(scriptState[0] == 49) {
							setSpriteSlot(activeScene, 1, 1, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -12) {
						shortRegisters[99] = 5;
						if(scriptState[0] == 49) {
							setSpriteSlot(activeScene, 1, 6, shortRegisters[0x0d], shortRegisters[0x0e], 1, scriptState[0], 1, 1, 2, 0);
						}
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] == -13) { 
						shortRegisters[70] = wrapInRange(shortRegisters[70], 2, 2, 9);
						int x = 120 + hitBoxes[scriptState[0]][spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][1]][0];
						int y = -160 - hitBoxes[scriptState[0]][spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][1]][1];
						updateAnchor();
						int[] ids = new int[]{61, 62, 65, 66};
						setSpriteSlot(activeScene, shortRegisters[70], 
								ids[GameUtils.randomNonNegative(3)], 
								shortRegisters[0x0d] + x, shortRegisters[0x0e] + y, 1, 
								26, 1, 1, 0, 1);
						setSpriteSlot(activeScene, shortRegisters[70] + 1, 
								ids[GameUtils.randomNonNegative(3)], 
								shortRegisters[0x0d] + x, shortRegisters[0x0e] + y, 1, 
								26, 1, 1, 0, 1);
					} else if(spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0] <= -40) {
						activeEvent[0] = 0;
						if(scriptState[0] == 44) {
							triggerEvent(68 + (-40-spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0]));
						} else if(scriptState[0] == 45) {
							triggerEvent(73 + (-40-spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0]));
						} else if(scriptState[0] == 46) {
							int[] ids = new int[]{
									70, 71, 72, 99
							};
							int eventOffset = -40-spriteAnims[scriptState[0]][scriptState[1]][scriptState[2]][0];
							if(eventOffset >=0 && eventOffset <=3 && eventOffset != 1) {
								triggerEvent(ids[eventOffset]); 
							}
						} 
						triggerEvent(86); 
					} 
				}
			}
		}
	}
	
	private static int[] jitterPosition(int[] rect) {
		int[] point = new int[2];
		if(rect[2] > 0) {
			point[0] = rect[0] + GameUtils.randomNonNegative(rect[2]);
		} else {
			point[0] = rect[0];
		}
		if(rect[3] > 0) {
			point[1] = rect[1] - GameUtils.randomNonNegative(rect[3]);
		} else {
			point[1] = rect[1];
		} 
		return point; 
	}
	
	private int[] getRoomBounds(int room) { 
		int[] rect = new int[4]; // x y w h
		rect[2] = mapCodeSizes[(stageRooms[offsetY][room << 2] << 1)] * screenWidth;
		rect[3] = mapCodeSizes[(stageRooms[offsetY][room << 2] << 1) + 1] * screenHeight;
		rect[0] = 0;
		rect[1] = rect[3];
		return rect;
	}
	
	private void loadSettings() { 
		RecordStoreWrapper recordStore = null; 
		byte[] savedRecord;
		int[] configInts = new int[8];
		byte[] recordBuffer = new byte[4 * configInts.length]; 
		byte[] bufferSlice = new byte[4];
		  
		if((recordStore = new RecordStoreWrapper(this.feeStoreName)).getCount() == 0) {
			int recordLength = recordBuffer.length;
			recordStore.addRecord(recordBuffer, recordLength); 
		} else {
			if((savedRecord = recordStore.getRecord()).length != recordBuffer.length) { 
				savedRecord = new byte[recordBuffer.length];
				recordStore.setRecord(savedRecord, savedRecord.length);
			}
			recordBuffer = savedRecord;
		}	  
		for(int i = 0, k = 0; i < configInts.length; i++) {
			for(int j = 0; j < bufferSlice.length; j++) {
				bufferSlice[j] = recordBuffer[k++];
			}
			// 4 字节 转 int
			configInts[i] = (int)GameUtils.bytesToLong(bufferSlice);
		}
		this.hitCount = configInts[0];
		this.fleeCount = configInts[1];
		this.divineRewardCount = configInts[2];
		this.moneyRewardCount = configInts[3];
		this.bonusLevel = configInts[4];
		this.rowD = configInts[5];
		this.levelUnlockCount = configInts[6];
		this.reviveCount = configInts[7];
		recordStore.close();
	}
	
	private void loadGameState() { 
		RecordStoreWrapper recordStore = null; 
		byte recordBuffer[] = null; 
		byte[] bufferSlice = new byte[4];
		int[] recordInts = new int[ 1650];
		int cursor = 0;
		player = null;
		  
		boolean isNewStore = false;
		// 首字节 + 每个 int 4 字节
		recordBuffer = new byte[1 + 4 * recordInts.length];
		{
			if((recordStore = new RecordStoreWrapper(this.rmsName)).getCount() == 0) {
				recordBuffer[0] = -1;
				recordStore.addRecord(recordBuffer, recordBuffer.length);
				isNewStore = true;
			} else if((recordBuffer = recordStore.getRecord()).length != 1 + 4 * recordInts.length) {
				recordBuffer = new byte[1 + 4 * recordInts.length];
				{
					recordBuffer[0] = -1;
					recordStore.setRecord(recordBuffer, recordBuffer.length);
				}
				isNewStore = true; 
			} 
			  
			shortRegisters[34] = recordBuffer[0];
			// -1 表示 没有存档
			if(shortRegisters[34] == -1) {
				isNewStore = true;
			}
			recordStore.close();
		}	
		
		for(int i = 0, k = 1; i < recordInts.length; i++) {
			for(int j = 0; j < bufferSlice.length; j++) {
				bufferSlice[j] = recordBuffer[k++];
			}
			recordInts[i] = (int)GameUtils.bytesToLong(bufferSlice);
		}
		offsetY = recordInts[cursor++];
		roomIndex = recordInts[cursor++];
		cursor = readField(recordInts, cursor, bossRooms, 0);
		cursor = readField(recordInts, cursor, bossRooms, 6);
		byte[][] slotRows = this.weaponRecords;
		for(int i = 0; i < slotRows.length; i++) {
			for(int j = 0; j < slotRows[i].length; j++) { 
				slotRows[i][j] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < weaponHits.length; i++) {
			weaponHits[i] = recordInts[cursor++];
		}
		
		for(int i = 0; i < weaponAttack.length; i++) {
			weaponAttack[i] = recordInts[cursor++];
		}
		
		for(int i = 0; i < intRegisters.length; i++) {
			intRegisters[i] = recordInts[cursor++];
		}
		  
		this.ownedWeapons = readBytes(recordInts, cursor, maxOwnedWeapons);
		{ 
			cursor += maxOwnedWeapons;
		}
		this.ownedItems = readBytes(recordInts, cursor, maxOwnedItems); 
		{ 
			cursor += maxOwnedItems;
		}
		this.selectionBytes = readBytes(recordInts, cursor, rowCount);
		{ 
			cursor += rowCount;
		}
		this.ownedArtifacts = readBytes(recordInts, cursor, maxOwnedArtifacts);
		{ 
			cursor += maxOwnedArtifacts;
		}
		for(int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = recordInts[cursor++];
		}
		cameraOffset[0] = recordInts[cursor++];
		cameraOffset[1] = recordInts[cursor++];
		int savedX = cameraOffset[0], savedY = cameraOffset[1];
		player = (SceneState)this.createUnit(0,  (byte)1, savedX, savedY);
		Actor.setPosition(player, cameraOffset[0], cameraOffset[1]);
		player.levelStats[0] = recordInts[cursor++];
		player.attackStats[0] = recordInts[cursor++];
		player.defenseStats[0] = recordInts[cursor++];
		player.weaponId = (byte)recordInts[cursor++];
		player.weaponLevel = (byte)recordInts[cursor++];
		player.lastDir = (byte)recordInts[cursor++];
		player.hpStats[1] = recordInts[cursor++];
		player.mpStats[1] = recordInts[cursor++];
		player.expStats[0] = recordInts[cursor++];
		player.moneyStats[0] = recordInts[cursor++];
		cameraPos[0] = recordInts[cursor++];
		cameraPos[1] = recordInts[cursor++];
		player.direction = (byte)recordInts[cursor++];
		cursor = this.readSlots(recordInts, cursor, dropTables);
		cursor = readTable(recordInts, cursor, this.pickupsTaken);
		for(int i = 0; i < this.tipBytes.length; i++) {
			if(this.tipBytes[i].length > 0) {
				for(int j = 0; j < this.tipBytes[i].length; j++) {
					this.tipBytes[i][j] = (byte)recordInts[cursor++];
				}
			}
		}
		for(int i = 0; i < visitedRooms.length; i++) {
			for(int j = 0; j < visitedRooms[i].length; j++) { 
				visitedRooms[i][j] = (byte)recordInts[cursor++];
			}
		}
		
		for(int i = 80; i <= 85; i++) { 
			eventTable[i][0] = (byte)recordInts[cursor++];
		}
		  
		for(int i = 0; i < artifactStats.length; i++) {
			artifactStats[i][0] = (byte)recordInts[cursor++];
		}
		  
		for(int i = 0; i < playTime.length; i++) {
			playTime[i] = recordInts[cursor++];
		}
		for(int i = 0; i < maxValues.length; i++) {
			maxValues[i] = recordInts[cursor++];
		}
		for(int i = 0; i < bonusRows.length; i++) {
			for(int j = 0; j < bonusRows[i].length; j++) {
				bonusRows[i][j] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < explorePercents.length; i++) {
			explorePercents[i] = (byte)recordInts[cursor++];
		}
		for(int i = 0; i < weaponTypesFound.length; i++) {
			weaponTypesFound[i] = (byte)recordInts[cursor++];
		}
		byte[][][][] grids = placedItems; 
		{
			for(int i = 0; i < grids.length; i++) { 
				if(grids[i].length > 0) {
					for(int j = 0; j < grids[i].length; j++) {
						if(grids[i][j].length > 0) {
							for(int k = 1; k < grids[i][j].length; k++) {
								grids[i][j][k][3] = (byte)recordInts[cursor++];
							}
						}
					}
				}
			} 
		}
		// 新存档 使用 默认值
		byte[] defaultSlotStates = null;
		if(isNewStore) {
			defaultSlotStates = new byte[]{ 
					1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1
			};
		}
		for(int i = 0; i < weaponEquipFlags.length; i++) { 
			if(isNewStore) {
				weaponEquipFlags[i] = defaultSlotStates[i];
				cursor++;
			} else {
				weaponEquipFlags[i] = (byte)recordInts[cursor++];
			}
		}
		
		byte[] defaultSignMask = null;
		byte[] defaultBitMask = null;
		byte[] defaultSlotBinding = null;
		if(isNewStore) {
			defaultBitMask = new byte[36]; 
			defaultBitMask[0] = 1;
			defaultBitMask[8] = 1;
			defaultSignMask = new byte[]{ 
					1, -1, -1,
					-1, -1, -1,
					-1, -1, 1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1,
					-1, -1, -1
			};
			defaultSlotBinding = new byte[]{0, 8};
		}
		for(int i = 0; i < GameDataTables.artifactEquipFlags.length; i++) {
			if(isNewStore) {
				GameDataTables.artifactEquipFlags[i] = defaultSignMask[i];
				cursor++;
			} else {
				GameDataTables.artifactEquipFlags[i] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < GameDataTables.bitMask.length; i++) {
			if(isNewStore) {
				cursor++;
				GameDataTables.bitMask[i] = defaultBitMask[i];
			} else {
				GameDataTables.bitMask[i] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < GameView.slotReady.length; i++) {
			if(isNewStore) {
				cursor++;
				GameView.slotReady[i] = 1;
			} else {
				GameView.slotReady[i] = (byte)recordInts[cursor++];
			}
		}
		for(int i = 0; i < GameView.slotBinding.length; i++) {
			if(isNewStore) {
				GameView.slotBinding[i] = defaultSlotBinding[i];
				cursor++;
			} else {
				GameView.slotBinding[i] = (byte)recordInts[cursor++];
			}
		} 
		
		player.spiritPoints = recordInts[cursor];
		player.hpStats[0] = player.hpStats[1] + player.hpStats[3];
		player.mpStats[0] = player.mpStats[1] + player.mpStats[3];
		for(int i = 0; i < weaponImageSlots.length; i++) { 
			images[0][weaponImageSlots[i]] = images[0][
			        weaponImageSources[player.lastDir][i]
					];
		}
		player.expStats[1] = experienceForLevel(this.player.levelStats[0]);
		applyEquipmentBonus();
	}
	
	// 读到 负值 为止
	private static byte[] readBytes(int[] values, int start, int len) {
		byte[] trimmed = new byte[len];
		byte[] buffer = new byte[len];
		for(int i = 0; i < buffer.length; i++) { 
			buffer[i] = (byte)values[start++];
			if(buffer[i] < 0) {
				trimmed = new byte[i]; break;
			}
		}
		for(int i = 0; i < trimmed.length; i++) {
			trimmed[i] = buffer[i];
		}
		return trimmed;
	}

	// 不足 len 的部分 填 -1
	private static int writeBytes(int[] values, int start, int len
			, byte[] bytes) {
		for(int i = 0; i < len; i++) {
			if(i < bytes.length) {
				values[start++] = bytes[i];
			} else {
				values[start++] = -1;
			}
		}
		return start;
	}

	private static int writeField(int[] values, int start
			, byte[][][][] grids, int offset) {
		for(int i = 0; i < grids.length; i++) {
			for(int j = 0; j < grids[i].length; j++) {
				for(int k = 1; k < grids[i][j].length; k++) { 
					values[start++] = grids[i][j][k][offset];
				}
			}
		}
		return start;
	}
	  
	private static int readField(int[] values, int start
			, byte[][][][] layers, int offset) {
		for(int i = 0; i < layers.length; i++) {
			if(layers[i].length > 0) {
				for(int j = 0; j < layers[i].length; j++) {
					for(int k = 1; k < layers[i][j].length; k++) { 
						layers[i][j][k][offset] = (byte)values[start++];
					}
				}
			} 
		}
		return start;
	}
	
	private static int readSlots(int[] values, int start, byte[][][] dropTables) {
		for(int i = 12; i <= 19; i++) {
			dropTables[i][1][0] = (byte)values[start++];
		}
		return start;
	}
	
	private static int readTable(int[] recordInts, int start, byte[][][] tables) { 
		for(int i = 0; i < tables.length; i++) {
			for(int j = 0; j < tables[i].length; j++) {
				for(int k = 0; k < tables[i][j].length; k++) {
					tables[i][j][k] = (byte)recordInts[start++];
				}
			}
		}
		return start;
	}


    private void updateActiveSprites() {
        if (this.mapProps != null) {

            //update active sprites
            for (int idx = 0; idx < this.mapProps.length; idx++) {

                if (this.mapProps[idx] != null && this.mapProps[idx].onGround) {

                    // 动画
                    if (this.mapProps[idx].kind == 0) {
                        this.stepAnimation(this.mapProps[idx]);
                    }

                    int[] bounds = this.getActorBounds(this.mapProps[idx]);
                    int[] targetBounds = this.getActorBounds(this.player);
                    int relation = MoveResolver.rectRelation(bounds[0], bounds[1], bounds[2], bounds[3], targetBounds[0], targetBounds[1], targetBounds[2], targetBounds[3], 4);
                    if (this.mapProps[idx] != null && this.mapProps[idx].spriteSet == 29) {
                        if (shortRegisters[35] == 0) {
                            if (relation >= 3000) {
                                //没碰上触发点
                                shortRegisters[86] = 0;
                            } else if (shortRegisters[86] == 0) {
                                this.initSprites();
                                this.initCursor();
                                this.resetToIdle();
                                this.busy = true;
                                shortRegisters[35] = 1;
                                GameUtils.pushByte(this.subScreenState, 14);
                                shortRegisters[86] = 1;
                                this.subState = 0;
                                this.stepTimers[2] = 0;
                            }
                        }
                    } else if (this.mapProps[idx].spriteSet == 30) {
                        if (relation < 3000) {
                            if (intRegisters[16] == 0) {
                                intRegisters[16] = 1;
                                shortRegisters[36] = 1;
                                this.setAnimation(this.mapProps[idx], 1, 0);
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(29);
                            } else if (intRegisters[24] == 0 && bossRooms[3][0][1][0] == 1) {
                                intRegisters[24] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(32);
                                this.player.moveDirs &= 3;
                            } else if (intRegisters[32] == 0 && bossRooms[4][0][1][0] == 1) {
                                intRegisters[32] = 1;
                                shortRegisters[27] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(36);
                                this.player.moveDirs &= 3;
                            } else if (intRegisters[23] == 1) {
                                intRegisters[23] = 0;
                                shortRegisters[36] = 1;
                                this.setAnimation(this.mapProps[idx], 1, 0);
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(24);
                            } else if (shortRegisters[36] == 0) {
                                shortRegisters[36] = 1;
                                this.setAnimation(this.mapProps[idx], 1, 0);
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                            }
                        } else {

                            shortRegisters[36] = 0;
                            this.setAnimation(this.mapProps[idx], 0, 0);
                            this.setSpriteSlot(this.mapProps[idx], 0, 10, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 0, 1, 0);
                        }
                    } else if (this.mapProps[idx].spriteSet == 42) {
                        if (relation < 3000) {
                            if (intRegisters[19] == 0) {
                                intRegisters[19] = 1;
                                shortRegisters[27] = 1;
                                shortRegisters[28] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(22);
                                this.player.moveDirs &= 3;
                            } else if (intRegisters[33] == 0 && bossRooms[5][0][1][0] == 1 && intRegisters[39] == 0) {
                                intRegisters[33] = 1;
                                shortRegisters[28] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(39);
                                this.player.moveDirs &= 3;
                            } else if (intRegisters[34] == 0 && bossRooms[5][0][1][0] == 1 && intRegisters[39] == 1) {
                                intRegisters[34] = 1;
                                shortRegisters[28] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(41);
                                this.player.moveDirs &= 3;
                                this.triggerEvent(42);
                            } else if (intRegisters[25] == 0 && bossRooms[6][0][1][0] == 1) {
                                intRegisters[25] = 1;
                                shortRegisters[27] = 1;
                                shortRegisters[28] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(45);
                                this.player.moveDirs &= 3;
                            } else if (intRegisters[35] == 0 && bossRooms[7][0][1][0] == 1) {
                                intRegisters[35] = 1;
                                shortRegisters[28] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(87);
                                this.player.moveDirs &= 3;
                            } else {
                                if (intRegisters[35] == 1 && intRegisters[42] == 0) {
                                    this.triggerEvent(106);
                                    GameDataTables.bitMask[4] = 1;
                                    intRegisters[42] = 1;
                                }
                                if (shortRegisters[27] == 0) {
                                    shortRegisters[27] = 1;
                                    shortRegisters[28] = 1;
                                    this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                }
                            }
                        } else {


                            // 没碰上触发点
                            shortRegisters[27] = 0;
                            shortRegisters[28] = 0;
                            this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 0, 1, 0);
                        }
                    } else if (this.mapProps[idx].spriteSet == 41) {
                        if (relation < 3000) {
                            if (intRegisters[38] == 0 && bossRooms[8][0][1][0] == 0 && bossRooms[7][0][1][0] == 1 && this.offsetY == 8) {
                                intRegisters[38] = 1;
                                shortRegisters[27] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(90);
                                this.triggerEvent(91);
                            } else if (intRegisters[39] == 0 && bossRooms[5][0][1][0] == 1 && bossRooms[6][0][1][0] == 0 && this.offsetY == 1 && intRegisters[33] == 1) {
                                intRegisters[39] = 1;
                                shortRegisters[27] = 1;
                                this.setSpriteSlot(this.mapProps[idx], 0, 4, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                                this.triggerEvent(40);
                                this.triggerEvent(40);
                            }
                        } else {
                            // 没碰上触发点
                            shortRegisters[27] = 0;
                            this.setSpriteSlot(this.mapProps[idx], 0, 10, this.player.posX, this.player.posY + this.promptOffsetY, 1, 32, 1, 1, 1, 0);
                        }
                    }
                }
            }

        }
    }

    private void updateMovingSprites() {
        // update enemies
        if (this.enemies != null && this.enemies.length > 0) {
            if (mode == 1) {
                for (int idx = 0; idx < this.enemies.length; idx++) {
                    if (this.enemies[idx].posX >= this.cameraPos[0] && this.enemies[idx].posX <= this.cameraPos[0] + 240) {
                        this.stepAnimation(this.enemies[idx]);
                    }
                }
            } else if (mode == 2) {
                for (int idx = 0; idx < this.enemies.length; idx++) {
                    this.moveSpriteWithin(this.enemies[idx], this.enemies[idx].moveSteps[0], 0, 40, 15);
                }
            }
        }
        // update ambient sprites
        if (this.ambientSprites != null && this.ambientSprites.length > 0) {
            if (mode == 0) {
                for (int idx = 0; idx < this.ambientSprites.length; idx++) {
                    this.moveSpriteWithin(this.ambientSprites[idx], 1, 0, 1, 0);
                }
            } else {
                for (int idx = 0; idx < this.ambientSprites.length; idx++) {
                    this.moveSpriteWithin(this.ambientSprites[idx], this.ambientSprites[idx].moveSteps[0], -5, 10, 10);
                }
            }
        }
    }

    private void moveSpriteWithin(ActorState sprite, int dx, int dy, int marginX, int marginY) {
        if (mode == 0) {
            sprite.posY = sprite.posY > 230 ? sprite.posY : 230;
            sprite.posX += dx;
            if (sprite.posX > 240) {
                sprite.posX = 0;
            }
        }

        // wrap around the visible area
        if (sprite.kind == 0 && mode != 0) {
            sprite.posX += dx;
            sprite.posY += dy;
            if (sprite.posX <= this.cameraPos[0] - marginX) {
                sprite.posX = this.cameraPos[0] + 240 + marginX;
            } else if (sprite.posX >= this.cameraPos[0] + 240 + marginX) {
                sprite.posX = this.cameraPos[0] - marginX;
            } else if (sprite.posY >= this.cameraPos[1] + 260 + marginY) {
                sprite.posY = this.cameraPos[1] - marginY;
            } else if (sprite.posY <= this.cameraPos[1] - marginY) {
                sprite.posY = this.cameraPos[1] + 260 + marginY;
            }
            this.stepAnimation(sprite);
        }
    }

    private void handleUpgradeInput() {

        int grade;
        if (this.loaded && this.tabSteps[this.tabIndex] == 0 && this.subState == 0) {
            this.loaded = false;
            activeSlot = 1;
            PaymentStatusListener.status = -1;
            GameUtils.pushInt(this.screenState, 53);
        }

        if (this.getKeyState(Canvas.KEY_NUM5) == 1 || this.getKeyState(-6) == 1 || this.getKeyState(-5) == 1) {
            this.setKeyState(Canvas.KEY_NUM5, 0);
            this.setKeyState(-6, 0);
            this.setKeyState(-5, 0);
            switch (tabSteps[tabIndex]) {
                case 0:
                    tabSteps[tabIndex] = 1;
                    return;
                case 1: {
                    grade = 0;
                    // upgrade tier of the selected item, -1 when already at the top
                    switch (ownedArtifacts[selectedArtifact]) {
                        case 0:
                        case 4:
                        case 8:
                        case 12:
                        case 16:
                        case 20:
                        case 24:
                        case 28:
                        case 32:
                            grade = 0;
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
                            grade = 1;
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
                            grade = 2;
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
                            grade = -1;
                            break;
                        default:
                            break;
                    }
                    if (grade == -1) {
                        upgradeResultLines = null;
                        upgradeResultLines = new String[2];
                        upgradeResultLines[0] = "\u7B49\u7EA7\u5DF2\u662F\u6700\u9AD8";
                        upgradeResultLines[1] = "\u5347\u7EA7\u5931\u8D25";
                    } else if (player.moneyStats[0] >= upgradeCosts[grade][1] && player.spiritPoints >= upgradeCosts[grade][0]) {
                        upgradeResultLines = null;
                        upgradeResultLines = new String[3];
                        upgradeResultLines[0] = "\u795E\u5668\u5347\u7EA7\u6210\u529F";
                        upgradeResultLines[1] = new StringBuffer().append("\u6D88\u8017").append(upgradeCosts[grade][0]).append("\u5143\u795E").toString();
                        upgradeResultLines[2] = new StringBuffer().append("\u6D88\u8017").append(upgradeCosts[grade][1]).append("\u91D1\u5E01").toString();
                        player.moneyStats[0] -= upgradeCosts[grade][1];
                        player.spiritPoints -= upgradeCosts[grade][0];

                        if (ownedArtifacts[selectedArtifact] == GameView.slotBinding[0]) {
                            ++GameView.slotBinding[0];
                        } else if (ownedArtifacts[selectedArtifact] == GameView.slotBinding[1]) {
                            ++GameView.slotBinding[1];
                        }
                        artifactStats[ownedArtifacts[selectedArtifact]][0] = 0;
                        artifactStats[ownedArtifacts[selectedArtifact] + 1][0] = 1;

                        GameDataTables.artifactEquipFlags[ownedArtifacts[selectedArtifact]] = 0;
                        GameDataTables.artifactEquipFlags[ownedArtifacts[selectedArtifact] + 1] = 1;
                        GameDataTables.bitMask[ownedArtifacts[selectedArtifact] + 1] = 1;
                        GameDataTables.bitMask[ownedArtifacts[selectedArtifact]] = 0;

                        ownedArtifacts[selectedArtifact]++;

                        applyEquipmentBonus();

                    } else if (player.moneyStats[0] >= upgradeCosts[grade][1] && player.spiritPoints < upgradeCosts[grade][0]) {
                        upgradeResultLines = null;
                        upgradeResultLines = new String[2];
                        upgradeResultLines[0] = "\u795E\u5668\u5347\u7EA7\u5931\u8D25";
                        upgradeResultLines[1] = "\u5143\u795E\u4E0D\u8DB3";
                    } else if (player.moneyStats[0] < upgradeCosts[grade][1] && player.spiritPoints >= upgradeCosts[grade][0]) {
                        upgradeResultLines = null;
                        upgradeResultLines = new String[2];
                        upgradeResultLines[0] = "\u795E\u5668\u5347\u7EA7\u5931\u8D25";
                        upgradeResultLines[1] = "\u91D1\u5E01\u4E0D\u8DB3";
                        this.loaded = true;
                    } else if (player.moneyStats[0] < upgradeCosts[grade][1] && player.spiritPoints < upgradeCosts[grade][0]) {
                        upgradeResultLines = null;
                        upgradeResultLines = new String[3];
                        upgradeResultLines[0] = "\u795E\u5668\u5347\u7EA7\u5931\u8D25";
                        upgradeResultLines[1] = "\u5143\u795E\u4E0D\u8DB3";
                        upgradeResultLines[2] = "\u91D1\u5E01\u4E0D\u8DB3";
                        this.loaded = true;
                    }
                    tabSteps[tabIndex] = 2;
                    return;
                }
                case 2:
                    tabSteps[tabIndex] = 0;
                    return;
                case 3:
                    if (this.subState == 0) {
                        if (shortRegisters[32] == 0) {
                            this.busy = false;
                            GameUtils.pushInt(this.screenState, 7);
                            GameUtils.pushByte(this.subScreenState, 0);
                            this.playMusic(this.musicState[0][0], -1);
                            activeEvent[0] = 0;
                        } else if (shortRegisters[32] == 1) {
                            this.tabSteps[this.tabIndex] = 0;
                            this.subState = 0;
                        }
                    } else {
                        if (shortRegisters[32] == 0) {
                            this.tabSteps[this.tabIndex] = 1;
                            this.subState = 0;
                        } else if (shortRegisters[32] == 1) {
                            this.tabSteps[this.tabIndex] = 0;
                            this.subState = 0;
                        }
                    }
            }
        } else if (this.getKeyState(-7) == 1 || this.getKeyState(-11) == 1) {
            this.setKeyState(-7, 0);
            this.setKeyState(-11, 0);
            switch (this.tabSteps[this.tabIndex]) {
                case 0:
                    if (this.subState == 0) {
                        this.busy = false;
                        selectedArtifact = 0;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                        this.playMusic(this.musicState[0][0], -1);
                        activeEvent[0] = 0;
                    } else if (this.subState == 1) {
                        this.tabSteps[this.tabIndex] = 1;
                        this.subState = 1;
                    }
                    break;
                case 1:
                    if (this.subState == 0) {
                        if (shortRegisters[32] == 0) {
                            this.tabSteps[this.tabIndex] = 1;
                            this.subState = 1;
                        } else if (shortRegisters[32] == 1) {
                            this.tabSteps[this.tabIndex] = 0;
                            this.subState = 0;
                        }
                    }
                    break;
                case 2:
                    if (this.subState == 0) {
                        this.tabSteps[this.tabIndex] = 0;
                        this.subState = 0;
                    } else if (this.subState == 1) {
                        this.tabSteps[this.tabIndex] = 0;
                        this.subState = 0;
                    }
            }
        } else {
            if (this.getKeyState(Canvas.KEY_NUM0) == 1) {
                this.setKeyState(Canvas.KEY_NUM0, 0);
                switch (tabSteps[tabIndex]) {
                    case 0:
                        if (this.subState == 0) {
                            this.tabSteps[this.tabIndex] = 2;
                            this.subState = 1;
                        }
                }

            }
        }
    }

    private void handleActionInput() {
        if (this.getKeyState(Canvas.KEY_NUM5) == 1 || this.getKeyState(-5) == 1 || this.getKeyState(-6) == 1 || this.getKeyState(-7) == 1) {

            if (activeEvent[0] == 93) {
                int needExp = experienceForLevel(this.player.expStats[0]);
                while (needExp > 0) {
                    if (needExp <= 9999) {
                        addExperience(this.player, needExp);
                    } else {
                        addExperience(this.player, 9999);
                    }
                    needExp -= 9999;
                }
            }
            if (eventTable[activeEvent[0]][1] != 9) {
                this.setKeyState(Canvas.KEY_NUM5, 0);
                this.setKeyState(-5, 0);
                this.setKeyState(-6, 0);
                this.setKeyState(-7, 0);
            }
            int tipTable;
            switch (eventTable[activeEvent[0]][1]) {
                case 1:

                    shortRegisters[43]++;

                    if (this.gameTexts[2][eventTable[activeEvent[0]][2]] == null || this.gameTexts[2][eventTable[activeEvent[0]][2]].length == 0) {
                        this.gameTexts[2][eventTable[activeEvent[0]][2]] = RecordStoreWrapper.readStringMatrix(new StringBuffer().append("/res/f/tp_2_").append(eventTable[activeEvent[0]][2]).append(".dat").toString());
                    }

                    if (shortRegisters[43] < this.gameTexts[2][eventTable[activeEvent[0]][2]].length) {
                        shortRegisters[47] = 0;
                        this.initSprites();
                        this.setSpriteSlot(this.uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
                    } else if (activeEvent[0] == 29 || activeEvent[0] == 32 || activeEvent[0] == 24 || activeEvent[0] == 36) {

                        if (intRegisters[16] == 0) {
                            intRegisters[16] = 1;
                        }
                        activeEvent[0] = 0;
                        shortRegisters[43] = 0;
                        shortRegisters[44] = 0;
                        this.openShop();
                    } else if (activeEvent[0] == 25) {
                        activeEvent[0] = 0;
                        shortRegisters[43] = 0;
                        shortRegisters[44] = 0;
                        this.initCursor();
                        this.initSprites();
                        this.stopMusic();
                        this.initCursor();
                        this.initSprites();
                        this.renderer.updateScroll();
                        shortRegisters[32] = 1;
                        this.busy = true;
                        this.updateVisibleFlags();
                        GameUtils.pushInt(this.screenState, 4);
                        GameUtils.pushByte(this.subScreenState, 28);
                    } else {
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                        activeEvent[0] = 0;
                        shortRegisters[43] = 0;
                        shortRegisters[44] = 0;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    shortRegisters[43]++;
                    if (this.gameTexts[tipTable = eventTable[activeEvent[0]][1] + 2][eventTable[activeEvent[0]][2]] == null || this.gameTexts[tipTable][eventTable[activeEvent[0]][2]].length == 0) {
                        this.gameTexts[tipTable][eventTable[activeEvent[0]][2]] = RecordStoreWrapper.readStringMatrix(new StringBuffer().append("/res/f/tp_").append(tipTable).append("_").append(eventTable[activeEvent[0]][2]).append(".dat").toString());
                    }
                    if (shortRegisters[43] < this.gameTexts[tipTable][eventTable[activeEvent[0]][2]].length) {
                        shortRegisters[47] = 0;
                        this.initSprites();
                        this.setSpriteSlot(this.uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
                    } else {
                        activeEvent[0] = 0;
                        shortRegisters[43] = 0;
                        shortRegisters[44] = 0;
                    }
                    break;
                case 8:
                    shortRegisters[43]++;
                    if (this.gameTexts[0][0] == null || this.gameTexts[0][0].length == 0) {
                        this.gameTexts[0][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_0_0.dat");
                    }
                    if (shortRegisters[43] < this.gameTexts[0][0][eventTable[activeEvent[0]][2]].length) {
                        activeEvent[0] = 0;
                        shortRegisters[43] = 0;
                        shortRegisters[44] = 0;
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                    } else {
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                        activeEvent[0] = 0;
                        shortRegisters[43] = 0;
                        shortRegisters[44] = 0;
                    }
                    break;
                case 15:
                    shortRegisters[43]++;
                    if (this.gameTexts[3][eventTable[activeEvent[0]][2]] == null || this.gameTexts[3][eventTable[activeEvent[0]][2]].length == 0) {
                        this.gameTexts[3][eventTable[activeEvent[0]][2]] = RecordStoreWrapper.readStringMatrix(new StringBuffer().append("/res/f/tp_3_").append(eventTable[activeEvent[0]][2]).append(".dat").toString());
                    }
                    if (shortRegisters[43] < this.gameTexts[3][eventTable[activeEvent[0]][2]].length) {
                        shortRegisters[47] = 0;
                        this.initSprites();
                        this.setSpriteSlot(this.uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
                    } else {
                        shortRegisters[44] = 0;
                        shortRegisters[47] = 0;
                        activeEvent[0] = 0;
                        this.busy = false;

                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                    }
                    break;
                case 16:
                    if (activeEvent[0] == 79) {
                        shortRegisters[44] = 0;
                        shortRegisters[47] = 0;
                        activeEvent[0] = 0;
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                    }
                    break;
            }
        }

        if (this.getKeyState(-6) == 1 || this.getKeyState(-5) == 1 || this.getKeyState(Canvas.KEY_NUM5) == 1) {

            if (eventTable[activeEvent[0]][1] == 9) {
                this.setKeyState(-6, 0);
                this.setKeyState(-5, 0);
                this.setKeyState(Canvas.KEY_NUM5, 0);
            }
            switch (eventTable[activeEvent[0]][1]) {
                case 9:
                    if (activeEvent[0] == 64 || activeEvent[0] == 65) {

                        shortRegisters[47] = 0;
                        shortRegisters[44] = 0;
                        activeEvent[0] = 0;

                        this.resetState();
                        return;
                    } else if (activeEvent[0] >= 58 && activeEvent[0] <= 63) {

                        this.setHeroForm(shortRegisters[12]);
                        shortRegisters[44] = 0;
                        shortRegisters[47] = 0;
                        activeEvent[0] = 0;
                        this.busy = false;
                        GameUtils.pushInt(this.screenState, 7);
                        GameUtils.pushByte(this.subScreenState, 0);
                        return;
                    }
            }
        }
        if (this.getKeyState(-7) == 1) {
            this.setKeyState(-7, 0);

            if (eventTable[activeEvent[0]][1] == 9) {
                shortRegisters[44] = 0;
                shortRegisters[47] = 0;
                activeEvent[0] = 0;
                this.busy = false;
                GameUtils.pushInt(this.screenState, 7);
                GameUtils.pushByte(this.subScreenState, 0);
            }
        }
    }

    private void openShop() {
        this.busy = true;
        GameUtils.pushInt(this.screenState, 4);
        GameUtils.pushByte(this.subScreenState, 12);
        this.fadeState[0] = 0;
        this.mergeArrays();
        this.initCursor();
        this.initSprites();
        this.stopMusic();

        // recount items per type
        for (int idx = 18; idx <= 27; ++idx) {
            this.itemCounts[idx] = 0;
        }
        for (int idx = 0; idx < this.ownedWeapons.length; ++idx) {
            this.itemCounts[18 + weaponRecords[this.ownedWeapons[idx]][1]]++;
        }
    }

    private void triggerEvent(int id) {
        if (eventTable[id][0] != 0) {
            if (id >= 80 && id <= 85) {
                if (bonusRows.length > id - 80 + 3 && id >= 80 && id <= 85) {
                    if (bonusRows[id - 80 + 3][1] == 0) {
                        bonusRows[id - 80 + 3][1] = 1;
                        bonusRows[id - 80 + 3][0] = 1;
                        if (id == 82) {
                            bonusRows[2][0] = 1;
                            bonusRows[2][1] = 1;
                        }

                        eventQueue = this.addOrRemoveInt(eventQueue, id, 1, 1);
                        if (this.npcs != null && this.npcs.length > 0) {
                            for (int idx = 0; idx < this.npcs.length; idx++) {
                                if (this.npcs[idx].facing == id - 80 + 3 && this.npcs[idx].animIds[0] == 0) {
                                    this.setAnimation(this.npcs[idx], 1, 0);
                                }
                            }
                        }
                    }
                }
            } else {
                eventQueue = this.addOrRemoveInt(eventQueue, id, 1, 1);
            }
        }
    }

    private void resetToIdle() {
        if (activeEvent[0] > 0 && (eventTable[activeEvent[0]][1] == 0 || eventTable[activeEvent[0]][1] == 7)) {
            activeEvent[0] = 0;
            shortRegisters[38] = 0;
            this.setSpriteSlot(this.actor, 5, 0, this.player.posX, this.player.posY, 1, 32, 1, 0, 1, 0);
        }
    }


    private static ObjectList flagList = new ObjectList();
    public int modeIndex = 0;

    private int hitRect[];
    private int hitCenter[];

    // ms per frame of the game loop (GameView.run); the HUD battle timer counts 80 ms per tick
    int frameDelay = 80;
    // entries of menu tab 25 (GameView.updateScroll)
    byte[] spriteKinds;
    // value kept in the extra slot of a fresh level record (loadStats)
    private int lastLevel;
    // drawDialog shows nothing while this is above 0
    private int messageDelay;





    private void resolveAttack(int dmgType, Actor sourceUnit, Actor targetUnit) {
        short[][][] bounds;
        int directionType = 0;
        int sourceKind = sourceUnit.spriteSet;
        int targetKind = targetUnit.spriteSet;

        if (dmgType == 0) {
            bounds = spriteBounds;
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
                int w1 = bounds[sourceKind][sourceUnit.frameIndices[0]][2] - bounds[sourceKind][sourceUnit.frameIndices[0]][0];
                int h1 = bounds[sourceKind][sourceUnit.frameIndices[0]][3] - bounds[sourceKind][sourceUnit.frameIndices[0]][1];
                int x1 = bounds[sourceKind][sourceUnit.frameIndices[0]][0];
                if (sourceUnit.direction != 1) {
                    x1 = -bounds[sourceKind][sourceUnit.frameIndices[0]][2];
                }
                x1 += sourceUnit.posX;
                int y1 = sourceUnit.posY - bounds[sourceKind][sourceUnit.frameIndices[0]][1];
                if (checkCollision(sourceUnit, targetUnit, sourceKind, targetKind, x1, y1, w1, h1, directionType) == 1000
                        && sourceKind == 0 && this.player.weaponLevel < 4) {
                    weaponHits[this.player.weaponId]++;
                    return;
                }
                break;
            }
            case 2:
                // attacker's projectiles against the target
                for (int i3 = 0; i3 < sourceUnit.effectSlots.length; i3++) {
                    if (sourceUnit.effectSlots[i3] != null) {
                        for (int i2 = 0; i2 < sourceUnit.effectSlots[i3].length; i2++) {
                            short effect[];
                            if ((effect = sourceUnit.effectSlots[i3][i2])[0] == 1) {
                                if (sourceUnit.spriteSet > 0 && sourceUnit.spriteSet <= 21 && targetKind == 0 && effect[15] == 1) {
                                    for (int i1 = 0; i1 < monsters.length; i1++) {
                                        if (monsters[i1] != null) {
                                            resolveAttack(2, sourceUnit, monsters[i1]);
                                        }
                                    }
                                }

                                short frame = spriteAnims[effect[11]][effect[7]][effect[6]][1];
                                int x1 = effect[3];
                                if (effect[5] != 1) {
                                    x1 += -hitBoxes[effect[11]][frame][2];
                                } else {
                                    x1 += hitBoxes[effect[11]][frame][0];
                                }
                                int y1 = effect[4] - hitBoxes[effect[11]][frame][1];
                                int w1 = hitBoxes[effect[11]][frame][2] - hitBoxes[effect[11]][frame][0];
                                int h1 = hitBoxes[effect[11]][frame][3] - hitBoxes[effect[11]][frame][1];
                                if (checkCollision(sourceUnit, targetUnit, sourceKind, targetKind, x1, y1, w1, h1, directionType) == 1000
                                        && sourceUnit.spriteSet == 0
                                        && groupRules[i3][12] / 3 == 0 && effect[7] == 34 && effect[12] >= 0) {
                                    effect[6] = 0;
                                    effect[7] = effect[13];
                                    spriteAnims[effect[11]][effect[7]][spriteAnims[effect[11]][effect[7]].length - 1][0] = effect[14];
                                    effect[13] = Actor.templates[sourceUnit.tileCol][effect[12]][9];
                                    effect[14] = Actor.templates[sourceUnit.tileCol][effect[12]][10];
                                    effect[12] = Actor.templates[sourceUnit.tileCol][effect[12]][8];
                                }
                            }
                        }
                    }
                }

                return;
            case 3:
                // attacker's body box against the target's projectiles
                for (int i1 = 0; i1 < targetUnit.effectSlots.length; i1++) {
                    if (targetUnit.effectSlots[i1] != null) {
                        for (int i2 = 0; i2 < targetUnit.effectSlots[i1].length; i2++) {
                            short effect[];
                            if ((effect = targetUnit.effectSlots[i1][i2])[0] == 1
                                    && (targetUnit.tileCol == 12 && i1 == 0 || targetUnit.tileCol == 14 || targetUnit.tileCol == 15)) {
                                int w1 = bounds[sourceKind][sourceUnit.frameIndices[0]][2] - bounds[sourceKind][sourceUnit.frameIndices[0]][0];
                                int h1 = bounds[sourceKind][sourceUnit.frameIndices[0]][3] - bounds[sourceKind][sourceUnit.frameIndices[0]][1];
                                int x1 = bounds[sourceKind][sourceUnit.frameIndices[0]][0];
                                if (sourceUnit.direction != 1) {
                                    x1 = -bounds[sourceKind][sourceUnit.frameIndices[0]][2];
                                }
                                x1 += sourceUnit.posX;
                                int y1 = sourceUnit.posY - bounds[sourceKind][sourceUnit.frameIndices[0]][1];

                                short frame = spriteAnims[effect[11]][effect[7]][effect[6]][1];
                                int x2 = effect[3];
                                if (effect[5] != 1) {
                                    x2 += -hitBoxes[effect[11]][frame][2];
                                } else {
                                    x2 += hitBoxes[effect[11]][frame][0];
                                }
                                int y2 = effect[4] - hitBoxes[effect[11]][frame][1];
                                int w2 = hitBoxes[effect[11]][frame][2] - hitBoxes[effect[11]][frame][0];
                                int h2 = hitBoxes[effect[11]][frame][3] - hitBoxes[effect[11]][frame][1];
                                if (MoveResolver.rectRelation(x1, y1, w1, h1,
                                        x2, y2, w2, h2, 4) < 3000) {
                                    effect[0] = 0;
                                    targetUnit.effectCounts[i1]--;
                                    hitRect = intersectRect(x1, y1, w1, h1,
                                            x2, y2, w2, h2);
                                    hitCenter = jitterPosition(hitRect);
                                    shortRegisters[81] = wrapInRange(shortRegisters[81], 1, 0, 1);
                                    setSpriteSlot(targetUnit, shortRegisters[81], 62, hitCenter[0], hitCenter[1], this.player.direction, 26, 1, 1, 0, 1);
                                }
                            }
                        }
                    }
                }

                return;
            case 4:
                // attacker's active projectiles against the target's projectiles
                for (int i1 = 0; i1 < targetUnit.effectSlots.length; i1++) {
                    if (targetUnit.effectSlots[i1] == null) {
                        continue;
                    }
                    for (int i2 = 0; i2 < targetUnit.effectSlots[i1].length; i2++) {
                        short effect[];
                        if ((effect = targetUnit.effectSlots[i1][i2])[0] != 1
                                || !(targetUnit.tileCol == 12 && i1 == 0 || targetUnit.tileCol == 15)) {
                            continue;
                        }
                        short frame = spriteAnims[effect[11]][effect[7]][effect[6]][1];
                        for (int i3 = 0; i3 < sourceUnit.effectSlots[sourceUnit.lastDir].length; i3++) {
                            short sourceEffect[];
                            if ((sourceEffect = sourceUnit.effectSlots[sourceUnit.lastDir][i3])[0] == 1) {
                                short sourceFrame = spriteAnims[sourceEffect[11]][sourceEffect[7]][sourceEffect[6]][1];
                                int w1 = hitBoxes[sourceEffect[11]][sourceFrame][2] - hitBoxes[sourceEffect[11]][sourceFrame][0];
                                int h1 = hitBoxes[sourceEffect[11]][sourceFrame][3] - hitBoxes[sourceEffect[11]][sourceFrame][1];
                                int x1 = sourceEffect[3];
                                if (sourceEffect[5] != 1) {
                                    x1 += -hitBoxes[sourceEffect[11]][sourceFrame][2];
                                } else {
                                    x1 += hitBoxes[sourceEffect[11]][sourceFrame][0];
                                }
                                int y1 = sourceEffect[4] - hitBoxes[sourceEffect[11]][sourceFrame][1];
                                int x2 = effect[3];
                                if (effect[5] != 1) {
                                    x2 += -hitBoxes[effect[11]][frame][2];
                                } else {
                                    x2 += hitBoxes[effect[11]][frame][0];
                                }
                                int y2 = effect[4] - hitBoxes[effect[11]][frame][1];
                                int w2 = hitBoxes[effect[11]][frame][2] - hitBoxes[effect[11]][frame][0];
                                int h2 = hitBoxes[effect[11]][frame][3] - hitBoxes[effect[11]][frame][1];
                                if (MoveResolver.rectRelation(x1, y1, w1, h1,
                                        x2, y2, w2, h2, 4) < 3000) {
                                    effect[0] = 0;
                                    targetUnit.effectCounts[i1]--;
                                    hitRect = intersectRect(x1, y1, w1, h1,
                                            x2, y2, w2, h2);
                                    hitCenter = jitterPosition(hitRect);
                                    shortRegisters[81] = wrapInRange(shortRegisters[81], 1, 0, 1);
                                    setSpriteSlot(targetUnit, shortRegisters[81], 62, hitCenter[0], hitCenter[1], this.player.direction, 26, 1, 1, 0, 1);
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

    private short checkCollision(Actor sourceUnit, Actor targetUnit, int sourceKind, int targetKind, int x1, int y1, int w1, int h1, int directionType) {
        short result = 3000;
        int power = sourceUnit.attackStats[1];
        if (sourceKind >= 0 && sourceKind <= 21 && sourceUnit.statusFlags[11]) {
            targetUnit.statusFlags[13] = true;
            shortRegisters[5] = 0;
            if (sourceUnit.spriteSet == 0 || sourceUnit.spriteSet == 24) {
                power = sourceUnit.attackStats[1] + sourceUnit.attackStats[3];
            }

            if ((result = resolveAttack(targetUnit, sourceUnit, x1, y1, w1, h1, power, directionType, sourceUnit.cooldowns[9], sourceKind)) == 1000
                    && (targetKind == 0 || targetKind > 0 && targetKind <= 12)) {
                applyHitResult(sourceUnit, targetUnit, targetKind);
            }
        }
        return result;
    }

    private void applyHitResult(Actor sourceUnit, Actor targetUnit, int targetKind) {
        if (targetKind == 0) {
            if (targetUnit.cooldowns[4] > 0 && targetUnit.hpStats[0] > 0) {
                int ratio = this.player.cooldowns[4] * 100 / this.player.hpStats[0];
                if ((this.player.effectSlots[this.player.lastDir][0][0] != 1 || groupRules[this.player.lastDir][4] != 1)
                        && ratio > 0) {
                    if (this.player.statusFlags[13]) {
                        this.player.direction = (byte) (sourceUnit.posX <= this.player.posX ? 2 : 1);
                    }
                    if (this.player.effectSlots[this.player.lastDir][0][0] == 1 && groupRules[this.player.lastDir][4] == 2) {
                        this.player.effectCounts[this.player.lastDir]--;
                        this.player.effectSlots[this.player.lastDir][0][0] = 0;
                        setKeyState(Canvas.KEY_NUM7, 0);
                        setKeyState(Canvas.KEY_NUM9, 0);
                    }
                    if (ratio > 0 && ratio < 15) {
                        if (this.player.statusFlags[5]) {
                            this.player.falling = true;
                            setActorState(this.player, 5, 0);
                            return;
                        }
                        this.player.falling = true;
                        setActorState(this.player, 6, 0);
                        return;
                    }
                    if (ratio >= 15) {
                        this.player.falling = true;
                        setActorState(this.player, 4, 0);
                        this.player.moveDirs &= 3;
                        this.player.jumpDirs &= 3;
                        if (this.player.direction != 1) {
                            this.player.moveDirs |= 8;
                        } else {
                            this.player.moveDirs |= 4;
                        }
                        this.player.statusFlags[9] = true;
                        this.player.statusFlags[4] = true;
                        this.player.statusFlags[5] = false;
                        this.player.setFrame(jumpCurves, shortRegisters[90], 3, 0);
                    }
                }
                return;
            }
        } else if (targetKind > 0 && targetKind <= 12) {
            if (targetUnit.statusFlags[1]) {
                switch (targetKind) {
                    case 1:
                    case 3:
                    case 4:
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                        GameUtils.pushByte(targetUnit.aiStates, 4);
                        break;

                    case 2:
                    case 5:
                    case 6:
                        if (targetUnit.commands[0] == 11 || targetUnit.commands[0] == 12) {
                            GameUtils.pushByte(targetUnit.aiStates, 11);
                        } else {
                            GameUtils.pushByte(targetUnit.aiStates, 4);
                        }
                        break;

                    case 7:
                    case 9:
                        GameUtils.pushByte(targetUnit.aiStates, 11);
                        break;
                }
                return;
            }

            switch (targetKind) {
                case 1:
                    GameUtils.pushByte(targetUnit.aiStates, 3);
                    break;

                case 2:
                case 5:
                case 6:
                    if (targetUnit.commands[0] != 12) {
                        if (targetUnit.commands[0] == 11 && targetUnit.cooldowns[7] == 0) {
                            GameUtils.pushByte(targetUnit.aiStates, 7);
                        } else {
                            int command = sourceUnit.commands[0];
                            if (command == 20 || command == 21 || command == 24 || command == 25) {
                                GameUtils.pushByte(targetUnit.aiStates, 6);
                            } else {
                                GameUtils.pushByte(targetUnit.aiStates, 3);
                            }
                        }
                    }
                    break;

                case 3:
                    if (targetUnit.commands[0] != 12) {
                        if (targetUnit.commands[0] == 11 && targetUnit.cooldowns[7] == 0) {
                            GameUtils.pushByte(targetUnit.aiStates, 9);
                        } else {
                            int command = sourceUnit.commands[0];
                            if (command == 20 || command == 21 || command == 24 || command == 25) {
                                GameUtils.pushByte(targetUnit.aiStates, 6);
                            } else {
                                GameUtils.pushByte(targetUnit.aiStates, 3);
                            }
                        }
                    }
                    break;

                case 4: {
                    int command = sourceUnit.commands[0];
                    if (command == 20 || command == 21 || command == 24 || command == 25) {
                        GameUtils.pushByte(targetUnit.aiStates, 6);
                    } else {
                        GameUtils.pushByte(targetUnit.aiStates, 3);
                    }
                    break;
                }

                case 7: {
                    int command = sourceUnit.commands[0];
                    if (targetUnit.commands[0] == 14
                            && (command == 20 || command == 21
                            || command == 24 || command == 25)) {
                        GameUtils.pushByte(targetUnit.aiStates, 6);
                    } else if (targetUnit.commands[0] != 12 && targetUnit.commands[0] != 14
                            && targetUnit.commands[0] != 15) {
                        if (targetUnit.cooldowns[7] == 1) {
                            GameUtils.pushByte(targetUnit.aiStates, 3);
                        } else {
                            GameUtils.pushByte(targetUnit.aiStates, 7);
                        }
                    }
                    break;
                }

                case 9:
                    if (targetUnit.cooldowns[7] == 1) {
                        GameUtils.pushByte(targetUnit.aiStates, 6);
                    } else if (targetUnit.commands[0] != 14) {
                        GameUtils.pushByte(targetUnit.aiStates, 3);
                    }
                    break;
            }
            return;
        }
        if (targetKind < 13 || targetKind > 21) {
            return;
        }
        if (targetUnit.hpStats[0] == 0) {
            shortRegisters[62] = 22;
            GameUtils.pushByte(targetUnit.aiStates, 4);
            targetUnit.awakened = false;
        }
    }

    private void mergeArrays() {
        inventoryItems = new byte[ownedItems.length + weaponEquipFlags.length];
        for (int i = 0; i < inventoryItems.length; i++) {
            if (i < ownedItems.length) {
                inventoryItems[i] = ownedItems[i];
            } else {
                inventoryItems[i] = weaponEquipFlags[i - ownedItems.length];
            }
        }
    }

    private int getTipCount() {
        return bonusRows[8][0] != 1
                ? bonusRows[4][0] != 1
                ? (bonusRows[2][0] != 1 ? bonusRows[1][0] != 1 ? 6 : 12 : 21) : 25 : 34;
    }

    private static void resetUnit(TreeNode unit, int command) {
        unit.moveDirs = 0;
        unit.targetId = -1;
        unit.blocked = true;
        unit.falling = true;
        setActorState(unit, command, 0);
        unit.stunTicks = 0;
        GameUtils.pushByte(unit.aiStates, 2);
    }

    private void initSprites() {
        updateAnchor();
        for (int i = 0; i <= 8; i++) {
            setSpriteSlot(uiSprites, i, i, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        }
        setSpriteSlot(uiSprites, 10, 5, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 11, 52, shortRegisters[13], shortRegisters[14], 1, 24, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 12, 10, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 13, 11, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 14, 12, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 15, 20, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 16, 19, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 17, 17, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
        setSpriteSlot(uiSprites, 20, 2, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 0);
    }

    private void onIdle() {
    }

    private void saveStats() {
        int[] arr = new int[8];
        int byteLength = arr.length << 2;
        byte[] data = new byte[byteLength];
        byte[] tmpRead = new byte[4];
        RecordStoreWrapper store = new RecordStoreWrapper(feeStoreName);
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
            arr[i1] = (int) GameUtils.bytesToLong(tmpRead);
        }
        arr[0] = hitCount;
        arr[1] = fleeCount;
        arr[2] = divineRewardCount;
        arr[3] = moneyRewardCount;
        arr[4] = bonusLevel;
        arr[5] = rowD;
        arr[6] = levelUnlockCount;
        arr[7] = reviveCount;
        idx = 0;
        for (int i1 = 0; i1 < arr.length; i1++) {
            byte[] tmp = GameUtils.toBytes(arr[i1]);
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
        int[] values = new int[costRules.length + 1];
        int byteLength = values.length << 2;
        byte[] data = new byte[byteLength];
        byte[] intBytes = new byte[4];
        RecordStoreWrapper store = new RecordStoreWrapper(backupRmsName);
        if (store.getCount() == 0) {
            values[costRules.length] = lastLevel;
            int idx = 0;
            for (int i1 = 0; i1 < values.length; i1++) {
                intBytes = GameUtils.toBytes(values[i1]);
                for (int j1 = 0; j1 < intBytes.length; j1++) {
                    data[idx++] = intBytes[j1];
                }
            }
            store.addRecord(data, data.length);
        } else {
            data = store.getRecord();
            if (data.length != byteLength) {
                data = new byte[byteLength];
                values[costRules.length] = lastLevel;
                int idx = 0;
                for (int i1 = 0; i1 < values.length; i1++) {
                    intBytes = GameUtils.toBytes(values[i1]);
                    for (int j1 = 0; j1 < intBytes.length; j1++) {
                        data[idx++] = intBytes[j1];
                    }
                }
                store.setRecord(data, data.length);
            }
        }
        int idx = 0;
        for (int i1 = 0; i1 < values.length; i1++) {
            for (int j1 = 0; j1 < intBytes.length; j1++) {
                intBytes[j1] = data[idx++];
            }
            values[i1] = (int) GameUtils.bytesToLong(intBytes);
        }
        idx = 0;
        for (int mi = 0; mi < costRules.length; mi++) {
            costRules[mi][3] = values[idx++];
        }
        store.close();
    }

    private Actor[] spawnDropItems(int roomId, byte[][][] map) {
        int noneSpawned = 1;
        Actor[] drops = null;
        if (map.length > 0) {
            for (int mi = 0; mi < map.length; mi++) {
                if (noneSpawned != 0 && map[mi][0][0] == roomId) {
                    drops = new Actor[map[mi].length - 1];
                    int dropIndex = 0;

                    for (int i = 1; i < map[mi].length; i++) {
                        if (map[mi][i][3] == 0) {
                            noneSpawned = 0;
                            drops[dropIndex] = new Actor();
                            drops[dropIndex].gridLinks = new int[1][12];
                            drops[dropIndex].lastAnim = map[mi][i][2];
                            drops[dropIndex].spriteSet = 28;
                            setAnimation(drops[dropIndex], map[mi][i][5], 0);
                            Actor.setPosition(drops[dropIndex], map[mi][i][0] * tileWidth, map[mi][i][1] * tileHeight);
                            drops[dropIndex].kind = 1;
                            drops[dropIndex].setFrame(jumpCurves, 0, 4, 0);
                            setSpriteSlot(drops[dropIndex], 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
                        }
                        dropIndex++;
                    }
                }
            }
        }
        if (noneSpawned != 0) {
            drops = new Actor[0];
        }
        return drops;
    }

    private void updateVisibleFlags() {
        if (artifactStats[23][0] == 1) {
            artifactStats[22][0] = 0;
            artifactStats[21][0] = 0;
            artifactStats[20][0] = 0;
        } else if (artifactStats[23][0] == 0 && artifactStats[22][0] == 1) {
            artifactStats[21][0] = 0;
            artifactStats[20][0] = 0;
        } else if (artifactStats[23][0] == 0 && artifactStats[22][0] == 0 && artifactStats[21][0] == 1) {
            artifactStats[20][0] = 0;
        }
        flagList.clear();
        for (int i = 0; i < artifactStats.length; i++) {
            if (GameDataTables.bitMask[i] == 1) {
                artifactStats[i][0] = GameDataTables.bitMask[i];
            }
            if (artifactStats[i][0] == 1) {
                flagList.add(new Integer(i));
            }
        }
        ownedArtifacts = new byte[flagList.size()];
        for (int j = 0; j < ownedArtifacts.length; j++) {
            ownedArtifacts[j] = (byte) ((Integer) flagList.get(j)).intValue();
        }
        selectedArtifact = 0;

        for (int i = 0; i < GameDataTables.bitMask.length; i++) {
            GameDataTables.bitMask[i] = 0;
        }

        if (GameView.slotBinding[0] >= 0) {
            GameDataTables.bitMask[GameView.slotBinding[0]] = 1;
        }

        if (GameView.slotBinding[1] >= 0) {
            GameDataTables.bitMask[GameView.slotBinding[1]] = 1;
        }
    }

    private void drawMessage(String msg) {
        Graphics g = GameView.graphics;
        GameView.drawSpriteList(images[27], spriteFrames[27][10], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
        GameView.drawWrappedText(g, msg, 16646090, 65, 130, 22, 100, renderer.fonts[0]);
        GameView.drawSpriteList(images[27], spriteFrames[27][16], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
    }

    private void drawPanelSprite(int slot, int offsetX) {
        drawSprite(uiSprites.gridLinks[slot], player.posX + offsetX, player.posY + 90);
    }

    private static void resetMarquee() {
        marqueeX = 240;
        tutorialMode = false;
        dialogDone = false;
        dialogStep = 0;
        coinCount = 0;
        flashOn = false;
        flashTimer = 0;
    }

    private static void replaceMarqueeId(int from, int to) {
        if (!tutorialMode) {
            return;
        }
        if (dialogStep == from) {
            dialogStep = to;
            marqueeX = 240;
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

        int x = marqueeX;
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

        marqueeX -= 5;
        if (marqueeX <= -renderer.fonts[0].stringWidth(msg)) {
            marqueeX = 240;
        }
    }

    private void drawDialog(int id) {
        if (messageDelay > 0) {
            return;
        }

        if (tutorialTexts == null || tutorialTexts.length == 0) {
            tutorialTexts = RecordStoreWrapper.readStringMatrix("/res/f/ss.dat");
        }
        String msg = null;

        switch (id) {
            case 0:
                msg = tutorialTexts[0][0];
                break;
            case 1:
                msg = tutorialTexts[0][1];
                break;
            case 2:
                msg = tutorialTexts[0][2];
                break;
            case 3:
                msg = tutorialTexts[0][3];
                break;
            case 5:
                msg = tutorialTexts[0][5];
                break;
            case 7:
                msg = "\u8bf7\u8df3\u4e0b\u53f0\u9636\u7a7f\u8fc7\u5730\u56fe";
                break;
            case 9:
                msg = tutorialTexts[0][4];
                break;
            case 4:
                msg = "请杀死地图中的怪物";
                break;
            default:
                break;
        }
        blink = !blink;
        GameView.drawSpriteList(images[27], spriteFrames[27][49], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
        GameView.drawSpriteList(images[27], spriteFrames[27][65], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
        GameView.drawSpriteList(images[27], spriteFrames[27][66], 0, 320, spriteClips[27], (byte) 1, 0, 0, 0, 1, 240, 320, false);
        GameView.drawWrappedText(GameView.graphics, msg, 16777215, 18, 187, 21, 190, renderer.fonts[0]);
    }


	public static int heroFormIcon(int index) {
		switch (index) {
		case 0:
			return 15;
		case 1:
			return 16;
		case 2:
			return 17;
		case 3:
			return 18;
		case 4:
			return 19;
		case 5:
			return 20;
		default:
			return -1;
		}
	}

















	public final int getQuickHpItem() {
		hasHealPotion12 = false;
		hasHealPotion13 = false;
		hasHealPotion14 = false;
		for (int i = 0; i < ownedItems.length; i++) {
			if (ownedItems[i] == 14 && itemCounts[ownedItems[i]] > 0) {
				hasHealPotion14 = true;
			} else if (ownedItems[i] == 13 && itemCounts[ownedItems[i]] > 0) {
				hasHealPotion13 = true;
			} else if (ownedItems[i] == 12 && itemCounts[ownedItems[i]] > 0) {
				hasHealPotion12 = true;
			}
		}
		if (hasHealPotion14 && hasHealPotion12 && hasHealPotion13) {
			return 14;
		}
		if (hasHealPotion12 && hasHealPotion13) {
			return 13;
		}
		if (hasHealPotion13 && hasHealPotion14) {
			return 14;
		}
		if (hasHealPotion12 && hasHealPotion14) {
			return 14;
		}
		if (hasHealPotion12) {
			return 12;
		}
		if (hasHealPotion14) {
			return 14;
		}
		if (hasHealPotion13) {
			return 13;
		}
		return -1;
	}

	public final int getQuickMpItem() {
		hasEnergyPotion16 = false;
		hasEnergyPotion15 = false;
		for (int i = 0; i < ownedItems.length; i++) {
			if (ownedItems[i] == 15 && itemCounts[ownedItems[i]] > 0) {
				hasEnergyPotion15 = true;
			} else if (ownedItems[i] == 16 && itemCounts[ownedItems[i]] > 0) {
				hasEnergyPotion16 = true;
			}
		}
		if (hasEnergyPotion15 && hasEnergyPotion16) {
			return 16;
		}
		if (hasEnergyPotion15) {
			return 15;
		}
		if (hasEnergyPotion16) {
			return 16;
		}
		return -1;
	}

	private void applyReward() {
		switch (activeSlot) {
		case 0:
			hitCount++;
			applyItemEffect(23, 1);
			weaponRecords[shortRegisters[78]][2] = 4;
			weaponRecords[shortRegisters[78]][3] = 1;
			weaponRecords[shortRegisters[78]][4] = 2;
			weaponRecords[shortRegisters[78]][5] = 1;
			weaponRecords[shortRegisters[78]][6] = 2;
			weaponRecords[shortRegisters[78]][7] = 1;
			weaponRecords[shortRegisters[78]][8] = 11;
			weaponHits[shortRegisters[78]] = 0;
			weaponAttack[shortRegisters[78]] = tierSettings[weaponRecords[shortRegisters[78]][1]][0];
			purchaseSuccessText = "短信发送成功，您获得了终极武器“指天剑”!#1已存档#0。";
			break;
		case 1:
			fleeCount++;
			player.moneyStats[0] += 30000;
			purchaseSuccessText = "短信发送成功，您的金钱增加了30000！#1已存档#0。";
			break;
		case 2:
			divineRewardCount++;
			triggerEvent(101);
			GameDataTables.bitMask[19] = 1;
			player.defenseStats[0] += 50;
			purchaseSuccessText = "短信发送成功，获得终极神器“大禹鼎”！防御增加50点。#1已存档#0。";
			break;
		case 3:
			moneyRewardCount++;
			itemCounts[2] += 99;
			purchaseSuccessText = "短信发送成功。大还丹的数量增加#199#0粒！#1已存档#0。";
			break;
		case 4:
			bonusLevel++;
			player.moneyStats[0] += 5000;
			purchaseSuccessText = "短信发送成功，获得#1双倍金钱#0和#1双倍经验#0，并获得#15000金钱#0！";
			break;
		case 5:
			rowD++;

			int sum = 0;
			for (int i = 0; i < 5; i++) {
				sum += experienceForLevel(player.levelStats[0] + i);
			}
			purchaseSuccessText = "短信发送成功，获得天山雪莲。#1等级上升5级#0,攻击额外增加#150#0点！#1已存档#0。";
			player.attackStats[0] += 50;
			addExperience(player, sum);
			break;
		case 6:
			levelUnlockCount++;
			purchaseSuccessText = "关卡已成功开启，赶快开始您的游戏之旅吧！#1激活验证已存档#0";
			break;
		case 7:
			reviveCount++;
			player.hpStats[0] = player.hpStats[1];
			player.mpStats[0] = player.mpStats[1];
			player.alive = true;
			purchaseSuccessText = "短信发送成功，角色原地满血复活！#1已存档#0。";
			break;
		}
		if (PaymentStatusListener.status == 1) {
			saveStats();
			saveGame();
		}
	}

	private void openTaskDialog() {
		if (activeSlot < 0 || activeSlot > 7) {
			return;
		}
		if (bundleData == null || bundleData.length == 0) {
			bundleData = RecordStoreWrapper.readStringArray("/res/f/cb.dat");
		}
		phoneNumber = shopItems[activeSlot][0];
		messageText = shopItems[activeSlot][1];
		carrierCode = shopItems[activeSlot][2];
		channelCode = shopItems[activeSlot][3];
		priority = Integer.parseInt(shopItems[activeSlot][4]);
		actionName = shopItems[activeSlot][6];
		imagePath = bundleData[activeSlot];
		sendStatus = shopItems[activeSlot][5];
		screenState[1] = screenState[0];
		screenState[0] = 29;
		try {
			TaskDialog dialog = new TaskDialog(GameMIDlet.instance, renderer,
					phoneNumber, messageText, carrierCode, channelCode,
					priority, actionName, imagePath, sendStatus);
			dialog.setPaymentListener(new PaymentStatusListener());
			Display.getDisplay(GameMIDlet.instance).setCurrent(dialog);
		} catch (Exception e) {
			// the dialog could not be shown; stay on the current screen
		}
	}

	private void applyEquipmentBonus() {
		short[][] table = { { 0, 0, 0, 0, 0, 50, 0 },
				{ 0, 0, 0, 0, 0, 80, 0 }, { 0, 0, 0, 0, 0, 120, 0 },
				{ 0, 0, 0, 0, 0, 240, 0 }, { 50, 100, 0, 0, 0, 0, 0 },
				{ 80, 200, 0, 0, 0, 0, 0 }, { 120, 300, 0, 0, 0, 0, 0 },
				{ 240, 400, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 80, 0, 0 },
				{ 0, 0, 0, 0, 100, 0, 0 }, { 0, 0, 0, 0, 150, 0, 0 },
				{ 0, 0, 0, 0, 200, 0, 0 }, { 50, 0, 0, 0, 0, 0, 0 },
				{ 80, 0, 0, 0, 0, 0, 0 }, { 120, 0, 0, 0, 0, 0, 0 },
				{ 240, 0, 0, 0, 0, 0, 0 }, { 0, 100, 0, 0, 0, 50, 0 },
				{ 0, 200, 0, 0, 0, 80, 0 }, { 0, 300, 0, 0, 0, 120, 0 },
				{ 0, 400, 0, 0, 0, 240, 0 }, { 0, 0, 0, 20, 0, 0, 0 },
				{ 0, 0, 0, 50, 0, 0, 0 }, { 0, 0, 0, 80, 0, 0, 0 },
				{ 0, 0, 0, 100, 0, 0, 0 }, { 0, 0, 10, 0, 0, 0, 0 },
				{ 0, 0, 30, 0, 0, 0, 0 }, { 0, 0, 50, 0, 0, 0, 0 },
				{ 0, 0, 100, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 50 },
				{ 0, 0, 0, 0, 0, 0, 80 }, { 0, 0, 0, 0, 0, 0, 120 },
				{ 0, 0, 0, 0, 0, 0, 240 }, { 0, 100, 0, 0, 0, 0, 0 },
				{ 0, 200, 0, 0, 0, 0, 0 }, { 0, 300, 0, 0, 0, 0, 0 },
				{ 0, 400, 0, 0, 0, 0, 0 } };

		player.defenseStats[3] = 0;
		player.hpStats[3] = 0;
		player.expStats[2] = 0;
		player.moneyStats[2] = 0;
		player.mpStats[3] = 0;
		player.attackStats[3] = 0;
		player.indices[0] = 0;
		for (int i = 0; i < 2; i++) {
			if (GameView.slotBinding[i] >= 0 && GameView.slotBinding[i] < 36) {
				player.defenseStats[3] += table[GameView.slotBinding[i]][0];
				player.hpStats[3] += table[GameView.slotBinding[i]][1];
				player.expStats[2] += table[GameView.slotBinding[i]][2];
				player.moneyStats[2] += table[GameView.slotBinding[i]][3];
				player.mpStats[3] += table[GameView.slotBinding[i]][4];
				player.attackStats[3] += table[GameView.slotBinding[i]][5];
				player.indices[0] += table[GameView.slotBinding[i]][6];
			}
		}
		if (player.hpStats[0] > player.hpStats[1] + player.hpStats[3]) {
			player.hpStats[0] = player.hpStats[1] + player.hpStats[3];
		}
		if (player.mpStats[0] > player.mpStats[1] + player.mpStats[3]) {
			player.mpStats[0] = player.mpStats[1] + player.mpStats[3];
		}
	}

	private static byte[] copyUntilNegative(byte[] bytes) {
        byte[] result = new byte[0];
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] < 0) {
                result = new byte[i];
                break;
            }
            if (i == bytes.length - 1) {
                result = new byte[bytes.length];
                break;
            }
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes[i];
        }
        return result;
	}


	private void handleEvents() { // polls the pending event and dispatches queued events
		if (activeEvent[0] > 0) {
			switch (eventTable[activeEvent[0]][1]) { // dispatch current event by type
			case 0: // type 0: count down the event timer while on screen 7

				if (screenState[0] != 7) {
					break;
				}

				if (shortRegisters[38] > 0) { // decrement event timer
					--shortRegisters[38];
					if (shortRegisters[38] <= 0) {
						activeEvent[0] = 0; // timer expired, clear event slot
						setSpriteSlot(actor, 5, 0, player.posX, player.posY, 1, 32, 1, 0, 1, 0);
					}
				}
				break;
			default:
				break;
			} // end event type dispatch
		} // end pending[0] check

		if (screenState[0] >= 32 && screenState[0] <= 42) {
			// screens 32-42 skip event processing
		} else if (activeEvent[0] == 0 || (activeEvent[0] > 0 && eventTable[activeEvent[0]][3] >= 57)) {
			// no event pending, or the pending event allows new ones to start
			if (eventQueue == null || eventQueue.length <= 0) {

				if (screenState[0] == 7 && shortRegisters[22] == 0 && bossRooms[offsetY][shortRegisters[22]][1][1] == 17
						&& bossRooms[offsetY][shortRegisters[22]][1][6] == 1
						&& intRegisters[20] == 0) {
					shortRegisters[16] = 46;
					GameUtils.pushInt(screenState, 37);
					intRegisters[20] = 1;

					// enable all type-41 sprites
					if (mapProps != null && mapProps.length > 0) {
						for (int k1 = 0; k1 < mapProps.length; k1++) {
							if (mapProps[k1] != null && mapProps[k1].spriteSet == 41 && !mapProps[k1].onGround) {
								mapProps[k1].onGround = true;
							}
						}
						return;
					}
				} else if (screenState[0] == 7 && shortRegisters[22] == 0 && bossRooms[offsetY][shortRegisters[22]][1][1] == 19
						&& bossRooms[offsetY][shortRegisters[22]][1][6] == 0
						&& intRegisters[40] == 0) {
					shortRegisters[16] = 45;
					GameUtils.pushInt(screenState, 37);
					intRegisters[40] = 1;

					if (mapProps != null && mapProps.length > 0) {
						for (int k1 = 0; k1 < mapProps.length; k1++) {
							if (mapProps[k1] != null && mapProps[k1].spriteSet == 41 && !mapProps[k1].onGround) {
								mapProps[k1].onGround = true;
							}
						}
						return;
					}
				} else if (intRegisters[43] == 0 && bossRooms[3][0][1][0] == 1) {
					intRegisters[43] = 1;
					checkAllDefeated();
				} else if (intRegisters[26] == 0 && bossRooms[4][0][1][0] == 1) {
					triggerEvent(103);
					GameDataTables.bitMask[24] = 1;
					intRegisters[26] = 1;
					checkAllDefeated();
				} else if (intRegisters[28] == 0 && bossRooms[5][0][1][0] == 1) {
					triggerEvent(105);
					GameDataTables.bitMask[32] = 1;
					intRegisters[28] = 1;
					checkAllDefeated();
				} else if (intRegisters[27] == 0 && bossRooms[6][0][1][0] == 1) {
					triggerEvent(100);
					GameDataTables.bitMask[12] = 1;
					intRegisters[27] = 1;
					triggerEvent(104);
					GameDataTables.bitMask[28] = 1;
					checkAllDefeated();
				} else if (screenState[0] == 7 && shortRegisters[22] == 0 && bossRooms[offsetY][shortRegisters[22]][1][1] == 19
						&& bossRooms[offsetY][shortRegisters[22]][1][6] == 0
						&& intRegisters[41] == 0) {
					intRegisters[41] = 1;
					triggerEvent(92);
				} else if (offsetY == 8 && intRegisters[41] == 1 && intRegisters[18] == 0
						&& bossRooms[8][0][1][6] == 1) {
					intRegisters[18] = 1;
					GameUtils.pushInt(screenState, 4);
					GameUtils.pushByte(subScreenState, 21);
					shortRegisters[65] = 220;
					shortRegisters[41] = (short) ((storyTexts[0].length() + 1) / (shortRegisters[65] / GameUtils.fonts[0].stringWidth("\u5b57")));
					shortRegisters[42] = 295;
					shortRegisters[43] = 25;
					playMusic(6, -1);
				}
			} else {

				while (eventQueue.length > 0 && eventTable[eventQueue[0]][0] == 0) {
					eventQueue = addOrRemoveInt(eventQueue, eventQueue[0], 0, 0); // skip zero-counter queue entries
				}

				if (eventQueue.length > 0) {
					if (screenState[0] != 27) {
						fadeState[0] = 0;
					}

					// decrement queue event counter
					if (eventTable[eventQueue[0]][0] > 0) {
						eventTable[eventQueue[0]][0]--;
					}

					// execute queued event by type
					switch (eventTable[eventQueue[0]][1]) {
					case 0: // type 0: start the timed event and spawn its sprite
						shortRegisters[40] = 1;
						shortRegisters[38] = 100;
						setSpriteSlot(actor, 5, eventQueue[0] - 12, player.posX, player.posY, 1, 32, 1, 1, 1, 0);
						break;

					case 1: // type 1: open dialogue from text table 2, lock player input
						busy = true; // disable player input while dialogue open
						GameUtils.pushInt(screenState, 7);
						GameUtils.pushByte(subScreenState, 0);
						shortRegisters[44] = 1; // set dialogue active flag
						shortRegisters[43] = 0; // reset current line cursor
						if (gameTexts[2][eventTable[eventQueue[0]][2]] == null || gameTexts[2][eventTable[eventQueue[0]][2]].length == 0) {
							gameTexts[2][eventTable[eventQueue[0]][2]] = RecordStoreWrapper.readStringMatrix("/res/f/tp_2_" + eventTable[eventQueue[0]][2] + ".dat");
						}
						shortRegisters[40] = (short) ((gameTexts[2][eventTable[eventQueue[0]][2]][shortRegisters[43]][0].length() + 1) / (220 / GameUtils.fonts[0].stringWidth("\u5b57")));
						// calculate wrapped line count from string length
						shortRegisters[47] = 0;
						initSprites();
						setSpriteSlot(uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
						break;

					case 2:
					case 3:
					case 4:
					case 5:
					case 6: // types 2-6: open dialogue from text table (type - 2 + 4)
						shortRegisters[44] = 1; // set dialogue active flag
						shortRegisters[43] = 0; // reset current line cursor
						if (gameTexts[eventTable[eventQueue[0]][1] - 2 + 4][eventTable[eventQueue[0]][2]] == null
								|| gameTexts[eventTable[eventQueue[0]][1] - 2 + 4][eventTable[eventQueue[0]][2]].length == 0) {
							gameTexts[eventTable[eventQueue[0]][1] - 2 + 4][eventTable[eventQueue[0]][2]] =
									RecordStoreWrapper.readStringMatrix("/res/f/tp_" + (eventTable[eventQueue[0]][1] - 2 + 4) + "_" + eventTable[eventQueue[0]][2] + ".dat");
						}
						shortRegisters[40] = (short) ((gameTexts[eventTable[eventQueue[0]][1] - 2 + 4][eventTable[eventQueue[0]][2]][shortRegisters[43]][0].length() + 1) / (220 / GameUtils.fonts[0].stringWidth("\u5b57")));
						shortRegisters[47] = 0;
						initSprites();
						setSpriteSlot(uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
						break;

					case 8: // type 8: open a one-line dialogue, lock input
						busy = true; // disable player input while dialogue open
						GameUtils.pushInt(screenState, 7);
						GameUtils.pushByte(subScreenState, 0);
						shortRegisters[44] = 1;
						shortRegisters[43] = 0;
						shortRegisters[40] = 1;
						shortRegisters[47] = 0;
						initSprites();
						setSpriteSlot(uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
						break;

					case 9: // type 9: switch to screen 7 with flag 47 set, lock input
						busy = true; // disable player input while dialogue open
						GameUtils.pushInt(screenState, 7);
						GameUtils.pushByte(subScreenState, 0);
						shortRegisters[47] = 1;
						shortRegisters[44] = 1;
						break;

					case 12: // type 12: reset sprites and cursor, switch sub-state to 23
						initSprites();
						initCursor();
						busy = true;
						GameUtils.pushByte(subScreenState, 23);
						break;

					case 15: // type 15: open dialogue from text table 3
						busy = true; // disable player input while dialogue open
						GameUtils.pushInt(screenState, 7);
						GameUtils.pushByte(subScreenState, 0);
						shortRegisters[44] = 1;
						shortRegisters[43] = 0;
						if (gameTexts[3][eventTable[eventQueue[0]][2]] == null || gameTexts[3][eventTable[eventQueue[0]][2]].length == 0) {
							gameTexts[3][eventTable[eventQueue[0]][2]] = RecordStoreWrapper.readStringMatrix("/res/f/tp_3_" + eventTable[eventQueue[0]][2] + ".dat");
						}
						shortRegisters[40] = (short) ((gameTexts[3][eventTable[eventQueue[0]][2]][shortRegisters[43]][0].length() + 1) / (220 / GameUtils.fonts[0].stringWidth("\u5b57")));
						shortRegisters[47] = 0;
						initSprites();
						setSpriteSlot(uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
						break;

					case 16: // type 16: open dialogue without loading text
						busy = true; // disable player input while dialogue open
						GameUtils.pushInt(screenState, 7);
						GameUtils.pushByte(subScreenState, 0);
						shortRegisters[44] = 1;
						shortRegisters[43] = 0;
						shortRegisters[47] = 0;
						initSprites();
						setSpriteSlot(uiSprites, 9, 9, shortRegisters[13], shortRegisters[14], 1, 27, 1, 1, 2, 1);
						break;

					default:
						break;
					}

					clearKeyStates();
					activeEvent[0] = eventQueue[0]; // move queue entry to pending slot 0
					eventQueue = addOrRemoveInt(eventQueue, eventQueue[0], 0, 0);
					initSprites();
					return;
				}

			}
		}

		updateVisibleFlags();
	}

	private boolean checkAllDefeated() {
		if (artifactStats[20][0] == 0 && artifactStats[21][0] == 0 && artifactStats[22][0] == 0 && artifactStats[23][0] == 0) {
			triggerEvent(102);
			GameDataTables.bitMask[20] = 1;
			updateVisibleFlags();

			return true;
		}
		return false;
	}

	private void awardBossKill(int fightTicks, Actor bossUnit) { // grants the boss kill reward and shows the kill message
		if (bossFightTicks == 0) {
			return;
		}
		int fightSeconds = 0x50 * fightTicks / 1000;

		int[] baseRewards = { 0x64, 0xc8, 300, 0x190, 0x1f4, 0x258, 700 };
		if (fightSeconds <= 0) {
			fightSeconds = 1;
		}
		int timeBonus = 50;

		if (fightSeconds < 60) {
			timeBonus = 50;
		} else if (fightSeconds >= 60 && fightSeconds < 120) {
			timeBonus = 20;
		} else {
			timeBonus = 10;
		}

		int reward = baseRewards[bossUnit.spriteSet - 13] * (100 + timeBonus) / 100 + 100;

		player.spiritPoints += reward;

		if (gameTexts[0][0] == null || gameTexts[0][0].length == 0) { // lazy-load message table
			gameTexts[0][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_0_0.dat");
		}

		gameTexts[0][0][32][0] = "\u6210\u529f\u51fb\u8d25BOSS,\u83b7\u5f97#1\u5143\u795e#0#1 " + reward + " #0\u70b9"; // "defeated the BOSS, gained N spirit points"
		triggerEvent(107);
	}

	private Actor[] spawnChests(int roomId, byte[][][] chestTable) { // spawn chest sprites for the given room
		Actor[] actors = null;

		if (chestTable != null && chestTable.length > 0) {
			int i;
			for (i = 0; i < chestTable.length; ++i) {
				if (chestTable[i][0][0] == roomId) {

					actors = new Actor[chestTable[i].length - 1]; // row 0 is the map header, skip it

					int count;
					count = 0;

					for (int j = 1; j < chestTable[i].length; ++j) {
						actors[count] = new Actor();
						actors[count].gridLinks = new int[1][12];
						actors[count].lastAnim = chestTable[i][j][2]; // monster sprite/form id

						actors[count].spriteSet = 28;

						setAnimation(actors[count], itemIconIds[actors[count].lastAnim], 0);

						byte[] pos = chestTable[i][j]; // [column, row, form id]

						Actor.setPosition(actors[count], pos[0] * tileWidth, pos[1] * tileHeight);
						// animation wiring
						actors[count].kind = 1;
						actors[count].frameIndices[0] = spriteAnims[actors[count].spriteSet][actors[count].animIds[0]][actors[count].verticalStep][1];
						setSpriteSlot(actors[count], 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
						actors[count].setFrame(jumpCurves, 0, 4, 0);

						++count;
					}

					break;
				}
			}
		}

		return actors;
	}

	private void dropLoot(Actor actor, int dropMode) { // build enemy sub-units from the unitTable attribute table
		if (actor.defeated) {
			return;
		}
		if (dropTables == null || dropTables.length == 0) { // lazy init
			dropTables = RecordStoreWrapper.readByteMatrix3D("/res/f/na.dat");
		}

		bounds = getActorBounds(actor); // actor bounding rect (x, y, w, h)
		if ((actor.spriteSet <= 0 || actor.spriteSet > 12) && (actor.spriteSet < 13 || actor.spriteSet > 19 || shortRegisters[22] < 0)) {
			if (actor.spriteSet >= 13 && actor.spriteSet <= 19 && shortRegisters[22] >= 0) {
				if (dropMode == 0) {
					try {
						byte[] bossWeights;
						(bossWeights = new byte[5])[0] = (byte) (dropTables[actor.spriteSet][2][0] + dropTables[actor.spriteSet][1][0] * 3);
						bossWeights[1] = (byte) (60 - bossWeights[0]);
						bossWeights[2] = dropTables[actor.spriteSet][2][2];
						bossWeights[3] = dropTables[actor.spriteSet][2][3];
						bossWeights[4] = dropTables[actor.spriteSet][2][4];
						for (int r = 0; r < actor.grid.length; r++) {
							if (r == shortRegisters[45]) {
								actor.grid[r] = new Actor[3 + weaponBonuses[5] / 100 + (weaponBonuses[5] % 100 != 0 ? GameUtils.randomNonNegative(2) != 0 ? 1 : 0 : 0)];
								for (int c = 0; c < actor.grid[r].length; c++) {
									actor.grid[r][c] = new Actor();
									int code;
									if ((code = pickWeighted(bossWeights)) < dropTables[actor.spriteSet][0].length && dropTables[actor.spriteSet][0][code] >= 18 && dropTables[actor.spriteSet][0][code] <= 27) {
										if (bossSpawned) {
											code = 1;
										} else {
											bossSpawned = true;
										}
									}
									createUnit(actor.spriteSet, actor.grid[r][c], code, dropMode);
									if (actor.grid[r][c].lastAnim >= 18 && actor.grid[r][c].lastAnim <= 27) {
										shortRegisters[54] = 1;
									}
								}
							}
						}
						shortRegisters[45]++;

						int[] effects = {61,62,65,66};
						shortRegisters[89] = wrapInRange(shortRegisters[89], 2, 22, 28);

						short sx = (short) (bounds[0] + (bounds[2] >> 1));
						short sy;
						short effectY = (sy = (short) (bounds[1] - (bounds[3] >> 1))) < 100 ? (short) 100 : sy;

						setSpriteSlot(effectSprites, shortRegisters[89], effects[GameUtils.randomNonNegative(3)], sx, effectY, 1, 26, 1, 1, 0, 1);
						setSpriteSlot(effectSprites, shortRegisters[89] + 1, effects[GameUtils.randomNonNegative(3)], sx, effectY, 1, 26, 1, 1, 0, 1);

					} catch (Exception e) {
					}
				} else if (dropMode == 1) {
					actor.grid[0] = new Actor[5];
					for (int c = 0; c < actor.grid[0].length; c++) {
						actor.grid[0][c] = new Actor();
						int itemId = GameUtils.randomNonNegative(3) + 9; // item id 9-11
						createUnit(actor.spriteSet, actor.grid[0][c], itemId, dropMode);
					}
				}
			}
		} else if (dropMode == 0) {
			byte type = actor.spriteSet >= 13 && actor.spriteSet <= 19 ? (byte) (actor.spriteSet + 7) : (byte) actor.spriteSet; // types 13-19 use rows 20-26

			byte[] weights;
			(weights = new byte[3])[0] = dropTables[type][1][0] != 0 ? (byte) (dropTables[type][2][0] + dropTables[type][2][1] * offsetY) : dropTables[type][2][0]; // code-0 weight, scaled by map if modifier bit set
			weights[1] = dropTables[type][1][1] != 0 ? (byte) (dropTables[type][2][2] * offsetY) : dropTables[type][2][2]; // code-1 weight, scaled by map if modifier bit set
			weights[2] = (byte) (100 - (weights[0] + weights[1])); // code-2 weight = remainder

			for (int r = 0; r < actor.grid.length; r++) { // one sub-unit per set
				actor.grid[r] = new Actor[1];
				int count = Math.abs(GameUtils.randomNonNegative(actor.grid[r].length) + 1);
				for (int c = 0; c < count; c++) {
					actor.grid[r][c] = new Actor();

					int code;
					if ((code = pickWeighted(weights)) >= 0 && code <= 1) { // pick the drop code from the weighted table
						createUnit(actor.spriteSet, actor.grid[r][c], code, dropMode);
					} else {
						createUnit(actor.spriteSet, actor.grid[r][c], 9, 1); // other codes: fall back to item id 9
					}
				}
			}
			actor.unitsPending = false;

			int[] effects = {61,62,65,66};
			shortRegisters[89] = wrapInRange(shortRegisters[89], 2, 22, 28);

			setSpriteSlot(effectSprites, shortRegisters[89], effects[GameUtils.randomNonNegative(3)], bounds[0] + (bounds[2] >> 1), bounds[1] - (bounds[3] >> 1), 1, 26, 1, 1, 0, 1);

			setSpriteSlot(effectSprites, shortRegisters[89] + 1, effects[GameUtils.randomNonNegative(3)], bounds[0] + (bounds[2] >> 1), bounds[1] - (bounds[3] >> 1), 1, 26, 1, 1, 0, 1);
		}
	}

	private void createUnit(int actorType, Actor target, int code, int dropMode) {
		target.gridLinks = new int[1][12];
		target.spriteSet = 28;
		if (dropMode == 0) {
			target.lastAnim = dropTables[actorType][0][code];
		} else if (dropMode == 1) {
			target.lastAnim = code;
		}

		setAnimation(target, itemIconIds[target.lastAnim], 0);
		short sx = (short) (bounds[0] + (bounds[2] >> 1));
		short sy = (short) (bounds[1] - (bounds[3] >> 1));
		if (target.spriteSet == 28) {
			sy = sy < 60 ? (short) 60 : sy;
		}
		Actor.setPosition(target, sx, sy);
		target.frameIndices[0] = spriteAnims[target.spriteSet][target.animIds[0]][target.verticalStep][1];
		target.kind = 1;
		target.setFrame(jumpCurves, 2, GameUtils.randomNonNegative(jumpCurves[3].length), 0);
		target.moveSteps[0] = GameUtils.randomSigned(0x0b);
		target.moveDirs &= 3;
		target.moveDirs |= 8;
		target.statusFlags[4] = true;
		target.moveDirs &= 0x0c;
		target.moveDirs |= 1;
		target.roamBounds[0] = 10;
		target.roamBounds[2] = screenWidth * mapCodeSizes[stageRooms[offsetY][(roomIndex << 2)] << 1] - 20;
		setSpriteSlot(target, 0, 28, 0, 0, 1, 28, 0, 1, 1, 0);
	}

	private void pickUpItem(int id) {
		applyItemEffect(id, 1);
		if (subScreenState[0] == 0 && id >= 18 && id <= 27) {
			if (shortRegisters[bossRooms[offsetY][shortRegisters[22]][1][16]] > 8) {
				shortRegisters[bossRooms[offsetY][shortRegisters[22]][1][16]] = 8;
			}
			weaponAttack[shortRegisters[12]] = tierSettings[weaponRecords[shortRegisters[12]][1]][0] * (80 + 5 * shortRegisters[bossRooms[offsetY][shortRegisters[22]][1][16]]) / 100;
			shortRegisters[bossRooms[offsetY][shortRegisters[22]][1][16]]++;
			triggerEvent(58 + (id - 18));
		}
	}

	private void updateUnits(Actor[] units) {
		try {
			if (units != null) {
				for (int i = 0; i < units.length; i++) {
					if (units[i] != null) {

						if (units[i].kind == 0) {
							stepAnimation(units[i]);
						}

						stepEvent(units[i].gridLinks[0], units[i]);

						if (!busy) {
							moveUnit(units[i]);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// per-tick motion of a free unit (chest/drop), as the drop loop of GS.8 does inline
	private void moveUnit(Actor unit) {
		moveVertically(unit);
		moveHorizontally(unit);
	}

	// intersection of two rects (x, y, w, h) whose height extends toward smaller y
	private static int[] intersectRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		int[] result;
		(result = new int[4])[0] = x <= x2 ? x2 : x;
		result[1] = y >= y2 ? y2 : y;
		int right = x + w >= x2 + w2 ? x2 + w2 : x + w;
		h = y - h <= y2 - h2 ? y2 - h2 : y - h;
		result[2] = right - result[0];
		result[3] = result[1] - h;
		return result;
	}

	private void setHeroForm(int form) {
		if (player.effectSlots[player.lastDir][0][0] == 1) {
			player.effectSlots[player.lastDir][0][0] = 0;
			player.effectCounts[player.lastDir]--;
			setKeyState(Canvas.KEY_NUM7, 0);
			setKeyState(Canvas.KEY_NUM9, 0);
		}
		player.weaponId = (byte) form;
		if (form == 5) {
			player.lastDir = 5;
		} else if (form == 0) {
			player.lastDir = 0;
		} else if (form == 1) {
			player.lastDir = 1;
		} else if (form == 4) {
			player.lastDir = 4;
		} else if (form == 2) {
			player.lastDir = 2;
		} else if (form == 3) {
			player.lastDir = 3;
		}

		player.weaponLevel = weaponRecords[player.weaponId][2];

		for (int i = 0; i < weaponImageSlots.length; ++i) {
			images[0][weaponImageSlots[i]] = (Image) heroImages.get(weaponImageSources[player.lastDir][i]);
		}
	}

	private void playMusic(int id, int no) {
		stopMusic();

		for (int i = 0; i < musicTracks.length; ++i) { // release all loaded tracks to free sound memory
			musicTracks[i] = null;
		}

		musicTracks[id] = MusicManager.createPlayer("/res/c/s" + id + ".mid"); // load MIDI for track id
		musicState[1][0] = musicState[0][0]; // back up previous track id
		musicState[1][1] = musicState[0][1]; // back up previous second value
		musicState[1][2] = musicState[0][2]; // back up previous play state
		musicState[0][0] = id; // set current track id = requested id
		musicState[0][1] = -1;
		musicState[0][2] = 1; // set track play state = 1 (playing)

		MusicManager.startPlayer(musicTracks[id], -1);

		currentMusic = id;
	}

	private void playStageMusic() { // picks the music track for the current difficulty
		int id = 0;

		switch (stageKey) {
		case 0:
			id = 0;
			break;
		case 1:
			id = 1;
			break;
		case 2:
			id = 2;
			break;
		case 3:
			id = 3;
			break;
		case 4:
			id = 4;
			break;
		case 5:
			id = 4;
			break;
		}

		playMusic(id, -1);
	}

	private void stopMusic() {
		currentMusic = -1;
		releaseMusic();
	}

	private void releaseMusic() { // stops and frees the currently playing track
		if (musicTracks == null) {
			return;
		}

		for (int id = 0; id < musicTracks.length; ++id) {
			if (musicTracks[id] != null && musicState[0][0] == id) {

				MusicManager.closePlayer(musicTracks[id]);

				musicState[1][2] = musicState[0][2];
				musicState[0][2] = 0;

				musicTracks[id] = null;
			}
		}
	}

	private void unloadSpriteData(int index) { // drops the loaded sprite data of one sprite type
		if (spriteClips[index].length != 0) {
			spriteClips[index] = new short[0][];
			spriteFrames[index] = new short[0][][];
			spriteBounds[index] = new short[0][];
			hitBoxes[index] = new short[0][];
			spriteAnims[index] = new short[0][][];
		}
	}

	private void releaseResources() {
		int i;

		for (i = 0; i < animations.length; i++) {
			if (animations[i] != null) {
				for (int col = 0; col < animations[i].length; col++) {
					animations[i][col] = null;
				}
			}
		}

		if (GameView.shopSelectedImage != null) {
			GameView.shopSelectedImage = null;
		}
		if (GameView.shopItemImage != null) {
			GameView.shopItemImage = null;
		}
		if (GameView.nameImage != null) {
			GameView.nameImage = null;
		}
		if (loadingBar != null) {
			loadingBar = null;
		}
		if (splashScreenImages != null) {
			splashScreenImages = null;
		}
		if (player != null) {
			player = null;
		}

		if (mapProps != null) {
			for (i = 0; i < mapProps.length; i++) {
				mapProps[i] = null;
			}
		}

		if (heroImages != null) {
			heroImages = null;
			heroImages = new ObjectList();
		}

		if (frontLayer != null) {
			frontLayer = null;
		}
		if (backgroundTiles != null) {
			backgroundTiles = null;
		}
		if (mapData != null) {
			mapData = null;
		}
		if (parallaxOffsets != null) {
			parallaxOffsets = null;
		}
		if (backLayer != null) {
			backLayer = null;
		}
		if (hazardLayer != null) {
			hazardLayer = null;
		}

	}

	private void clearFrames(int index) {
		if (images[index] != null && images[index].length > 0) {
			int i;
			for (i = 0; i < images[index].length; i++) {
				if (images[index][i] != null) {
					images[index][i] = null;
				}
			}
		}
		if (offsetY != 0) {
			background = null;
		}
	}

	private void clearImageRow(int index) {
		if (animations[index].length > 0) {
			int i;
			for (i = 0; i < animations[index].length; i++) {
				if (animations[index][i] != null) {
					animations[index][i] = null;
				}
			}
		}
	}


    private void loadStage() {
        if (this.offsetY == 1 && bossRooms[7][0][1][0] == 1) {
            clearFrames(8);
            unloadSpriteData(8);
            clearFrames(17);
            unloadSpriteData(17);
        }
        this.shortRegisters[22] = -1;
        if (bossRooms[this.offsetY].length > 0) {
            for (int i = 0; i < bossRooms[this.offsetY].length; ++i) {
                if (roomIndex != bossRooms[this.offsetY][i][0][0]) continue;
                this.shortRegisters[22] = (short) i;
                break;
            }
            if (this.shortRegisters[22] >= 0 && bossRooms[this.offsetY][this.shortRegisters[22]][1][6] == 0) {
                this.shortRegisters[71] = 1;
                this.shortRegisters[45] = 0;
                this.shortRegisters[54] = 0;
                this.monsters = new TreeNode[bossRooms[this.offsetY][this.shortRegisters[22]].length - 1];
                this.bounds = getRoomBounds(roomIndex);
                for (int i = 0; i < this.monsters.length; ++i) {
                    byte kind = bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][1];
                    if (Actor.templates[kind] != null && Actor.templates[kind].length != 0) {
                        if (this.shortRegisters[22] < 0 && kind >= 13) {
                            Actor.templates[kind] = RecordStoreWrapper.readShortMatrix(new StringBuffer("/res/f/rm_").append(kind + 7).append(".dat").toString());
                        } else if (kind >= 13 && this.shortRegisters[22] >= 0) {
                            Actor.templates[kind] = RecordStoreWrapper.readShortMatrix(new StringBuffer("/res/f/rm_").append(kind).append(".dat").toString());
                        }
                    } else if (kind >= 13 && (kind < 13 || this.shortRegisters[22] < 0)) {
                        if (this.shortRegisters[22] < 0 && kind >= 13) {
                            Actor.templates[kind] = RecordStoreWrapper.readShortMatrix(new StringBuffer("/res/f/rm_").append(kind + 7).append(".dat").toString());
                        }
                    } else {
                        Actor.templates[kind] = RecordStoreWrapper.readShortMatrix(new StringBuffer("/res/f/rm_").append(kind).append(".dat").toString());
                    }
                    loadSpriteData(kind);
                    loadImages(kind);
                    this.monsters[i] = (TreeNode) createUnit(kind, (player.posX < bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][13] * this.tileWidth ? (byte) 2 : 1), bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][13] * this.tileWidth, bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][14] * this.tileHeight);
                    if (bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][10] != 1) continue;
                    loadSpriteData(bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][11]);
                    loadImages(bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][11]);
                    this.monsters[i].children = new TreeNode[bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][12]];
                    for (int k = 0; k < this.monsters[i].children.length; ++k) {
                        this.monsters[i].children[k] = (TreeNode) createUnit(bossRooms[this.offsetY][this.shortRegisters[22]][i + 1][11], (player.posX < 0 * this.tileWidth ? (byte) 2 : 1), (GameUtils.randomSigned(10) + 9) * this.tileWidth, 60);
                        this.monsters[i].children[k].alive = false;
                    }
                }
                this.shortRegisters[4] = 1;
            } else {
                this.shortRegisters[22] = -1;
            }
        }
        this.bossSpawned = false;
    }

    private void shakeScreen(int kind, int amount) {
        if (amount == 0) {
            this.shortRegisters[21] = 0;
            this.shortRegisters[9] = 0;
            this.shortRegisters[19] = 0;
            this.shortRegisters[20] = 0;
        } else if (kind == 0) {
            this.shortRegisters[21] = (short) amount;
            this.shortRegisters[19] = 0;
            this.shortRegisters[20] = (short) (this.shortRegisters[21] % 2 != 1 ? 2 : -2);
        } else if (kind == 1 && this.shortRegisters[21] == 0) {
            this.shortRegisters[9] = 1;
            this.shortRegisters[19] = 0;
            this.shortRegisters[20] = 1;
        }
    }

    private void createOverlay(int layerId) {
        this.overlaySprite = new ActorState();
        this.overlaySprite.spriteSet = 32;
        this.overlaySprite.gridLinks = new int[10][12];
        for (int i = 0; i < this.overlaySprite.gridLinks.length; ++i) {
            setSpriteSlot(this.overlaySprite, i, i, this.shortRegisters[13], this.shortRegisters[14], 1, 32, 1, 1, 2, 0);
        }
    }

    private void createBackground(int layerId) {
        loadSpriteData(layerId);
        loadImages(layerId);
        this.activeScene = new ActorState();
        this.activeScene.spriteSet = layerId;
        this.activeScene.gridLinks = new int[10][12];
        this.updateAnchor();
        setSpriteSlot(this.activeScene, 0, 0, this.shortRegisters[13], this.shortRegisters[14], 1, layerId, 1, 1, 2, 0);
        setSpriteSlot(this.activeScene, 1, 1, this.shortRegisters[13], this.shortRegisters[14], 1, layerId, 1, 1, 2, 0);
        if (layerId == 49) {
            this.shortRegisters[10] = 35;
            this.shortRegisters[11] = 35;
        } else {
            this.shortRegisters[10] = 0;
            this.shortRegisters[11] = 35;
        }
        this.shortRegisters[99] = 0;
        this.triggerEvent(86);
    }

    private void spawnChildren(TreeNode parent) {
        this.shortRegisters[24] = 4;
        for (int i = 0; i < this.shortRegisters[24] + 2; ++i) {
            if (Actor.templates[parent.children[i].spriteSet] == null || Actor.templates[parent.children[i].spriteSet].length == 0) {
                Actor.templates[parent.children[i].spriteSet] = RecordStoreWrapper.readShortMatrix(new StringBuffer("/res/f/rm_").append(parent.children[i].spriteSet).append(".dat").toString());
            }
            if (parent.children != null && !parent.children[i].alive) {
                if (parent.tileCol > 13) {
                    int offset = GameUtils.identity(40);
                    this.bounds[0] = offset;
                    this.bounds[1] = 60;
                    this.bounds[2] += offset << 1;
                    this.bounds[3] += offset << 1;
                    this.drawPos = jitterPosition(this.bounds);
                } else if (parent.tileCol == 13) {
                    this.bounds[0] = 80 + i * 30;
                    this.bounds[1] = 60;
                    this.bounds[2] = 1;
                    this.bounds[3] = 1;
                    this.drawPos = jitterPosition(this.bounds);
                }
                layoutSprite(parent.children[i], parent.children[i].spriteSet, this.drawPos[0], this.drawPos[1]);
                setAnimation(parent.children[i], 0, 0);
                parent.children[i].statusFlags[1] = false;
                parent.children[i].hpStats[0] = parent.children[i].hpStats[1];
                GameUtils.pushByte(parent.children[i].aiStates, 1);
                parent.children[i].awakened = true;
                setActorState(parent.children[i], 7, 0);
                this.bounds = getActorBounds(parent.children[i]);
                if (this.shortRegisters[22] >= 0) {
                    setSpriteSlot(parent.children[i], 0, 63, parent.children[i].posX, 60, 1, 26, 1, 1, 0, 1);
                } else {
                    setSpriteSlot(parent.children[i], 0, 71, parent.children[i].posX, 60, 1, 26, 1, 1, 0, 1);
                }
                parent.children[i].alive = true;
            }
        }
    }

    private void buildWaypoints() {
        // Each waypoint takes three entries; x and y are scaled by 20.
        this.hazards = new ActorState[this.hazardLayer[0].length / 3];
        for (int i = 0; i < this.hazards.length; ++i) {
            this.hazards[i] = new ActorState();
            this.hazards[i].posX = this.hazardLayer[0][i * 3] * 20;
            this.hazards[i].posY = this.hazardLayer[0][i * 3 + 1] * 20;
        }
    }

    private void spawnAmbientSprites() {
        if (prevStage != offsetY) {
            this.ambientSprites = new ActorState[0];
            this.enemies = new ActorState[0];
            for (int i = 0; i < ambientSpriteTypes.length; ++i) {
                if (ambientSpriteTypes[i] < 0) continue;
                unloadSpriteData(ambientSpriteTypes[i]);
                clearFrames(ambientSpriteTypes[i]);
            }
        }
        if (ambientSpriteTypes[stageKey] >= 0) {
            loadSpriteData(ambientSpriteTypes[stageKey]);
            loadImages(ambientSpriteTypes[stageKey]);
            if (mode == 1) {
                this.ambientSprites = new ActorState[5];
                for (int i = 0; i < this.ambientSprites.length; ++i) {
                    this.ambientSprites[i] = createState(ambientSpriteTypes[stageKey], cameraPos[0] + GameUtils.randomNonNegative(240), cameraPos[1] + GameUtils.randomNonNegative(260), GameUtils.randomNonNegative(spriteAnims[ambientSpriteTypes[stageKey]].length), 0, 0);
                    this.ambientSprites[i].animFrame = GameUtils.randomNonNegative(spriteAnims[ambientSpriteTypes[stageKey]][0].length - 1);
                    this.ambientSprites[i].moveSteps[0] = GameUtils.randomSigned(3) + 10;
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
                this.ambientSprites = new ActorState[count];
                for (int i = 0; i < this.ambientSprites.length; ++i) {
                    this.ambientSprites[i] = createState(ambientSpriteTypes[stageKey], cameraPos[0] + GameUtils.randomNonNegative(240), cameraPos[1] + GameUtils.randomNonNegative(260), 0, 0, 0);
                    this.ambientSprites[i].animFrame = GameUtils.randomNonNegative(spriteAnims[ambientSpriteTypes[stageKey]][0].length - 1);
                    this.ambientSprites[i].moveSteps[0] = GameUtils.randomSigned(3);
                }
                this.enemies = new ActorState[0];
            } else if (mode == 2) {
                this.ambientSprites = new ActorState[5];
                for (int i = 0; i < this.ambientSprites.length; ++i) {
                    this.ambientSprites[i] = createState(ambientSpriteTypes[stageKey], cameraPos[0] + GameUtils.randomNonNegative(240), cameraPos[1] + GameUtils.randomNonNegative(260), GameUtils.randomNonNegative(4), 0, 0);
                    this.ambientSprites[i].animFrame = GameUtils.randomNonNegative(spriteAnims[ambientSpriteTypes[stageKey]][0].length - 1);
                    this.ambientSprites[i].moveSteps[0] = GameUtils.randomSigned(3);
                    this.ambientSprites[i].moveSteps[1] = GameUtils.randomNonNegative(5) + 4;
                }
            }
        }
    }

    private void resetState() {
        this.enabled = true;
        this.busy = false;
        GameUtils.pushInt(screenState, 7);
        GameUtils.pushByte(subScreenState, 0);
        startFade(2, 16, 2);
        this.nextStage = destinationStage[0];
    }

    private void initCursor() {
        this.tabSteps = new byte[4];
        this.tabIndex = 0;
        this.listCursors = new byte[4][4][3];
        this.subState = 0;
    }

    private void initGame() {
        this.updateVisibleFlags();
        prevStage = offsetY;
        offsetY = 0;
        roomIndex = 0;
        if (Actor.templates[0] == null || Actor.templates[0].length == 0) {
            Actor.templates[0] = RecordStoreWrapper.readShortMatrix("/res/f/rm_0.dat");
        }
        this.player = tutorialMode ? (SceneState) createUnit(0, (byte) 1, this.tileWidth * 3 + 50, this.tileHeight * 3) : (SceneState) createUnit(0, (byte) 1, this.tileWidth * 3, this.tileHeight * 3);
        this.player.expStats[0] = 0;
        this.player.expStats[1] = experienceForLevel(this.player.levelStats[0]);
        this.player.hpStats[1] = 200;
        this.player.hpStats[0] = this.player.hpStats[1] + this.player.hpStats[3];
        this.player.attackStats[0] = 50;
        this.player.defenseStats[0] = 50;
        this.player.mpStats[1] = 150;
        this.player.mpStats[0] = this.player.mpStats[1] + this.player.mpStats[3];
        this.player.levelStats[0] = 1;
        this.player.moneyStats[0] = 0;
        this.player.direction = 1;
        for (int i = 0; i < weaponRecords.length; ++i) {
            clearSlot(i);
        }
        weaponRecords[0][0] = 1;
        weaponRecords[0][1] = 0;
        weaponRecords[0][2] = 4;
        weaponRecords[0][3] = 1;
        weaponRecords[0][4] = 10;
        weaponRecords[0][5] = 1;
        weaponRecords[0][6] = 7;
        weaponRecords[0][7] = 1;
        weaponRecords[0][8] = 16;
        weaponHits[0] = 0;
        this.player.lastDir = 0;
        setHeroForm(0);
        ownedWeapons = new byte[1];
        for (int i = 0; i < weaponAttack.length; ++i) {
            weaponAttack[i] = 0;
        }
        weaponAttack[0] = tierSettings[weaponRecords[0][1]][0];
        for (int i = 0; i < bossRooms.length; ++i) {
            if (bossRooms[i].length <= 0) continue;
            for (int k = 0; k < bossRooms[i].length; ++k) {
                for (int l = 1; l < bossRooms[i][k].length; ++l) {
                    bossRooms[i][k][l][0] = 0;
                    bossRooms[i][k][l][6] = 0;
                }
            }
        }
        for (int i = 0; i < weaponHits.length; ++i) {
            weaponHits[i] = 1;
        }
        for (int i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = 0;
        }
        int[] zeros = new int[300];
        readTable(zeros, 0, pickupsTaken);
        readSlots(zeros, 0, dropTables);
        for (int i = 0; i < tipBytes.length; ++i) {
            for (int k = 0; k < tipBytes[i].length; ++k) {
                tipBytes[i][k] = 0;
            }
        }
        ownedItems = new byte[]{2, 12, 13, 14, 15, 16, 17};
        for (int i = 0; i < ownedItems.length; ++i) {
            itemCounts[ownedItems[i]] = 0;
        }
        shopItemIds = new byte[]{2, 4, 5, 6, 7, 8, 12, 13, 14, 15, 17};
        selectionBytes = new byte[]{12, 13, 14, 15};
        mergeArrays();
        for (int i = 0; i < intRegisters.length; ++i) {
            intRegisters[i] = i > 0 && i <= 9 ? 22500 : 0;
        }
        for (int i = 0; i < eventTable.length; ++i) {
            eventTable[i][0] = i >= 70 && i <= 87 && i != 86 || i >= 94 && i <= 115 ? (byte) 1 : -1;
        }
        playTime = new int[3];
        playTime[2] = 1000;
        maxValues = new int[2];
        maxValues[1] = 100000;
        for (int i = 0; i < bonusRows.length; ++i) {
            for (int k = 0; k < bonusRows[i].length; ++k) {
                bonusRows[i][k] = i >= 0 && i <= 1 || i == 3 ? (byte) 1 : 0;
            }
        }
        for (int i = 0; i < explorePercents.length; ++i) {
            explorePercents[i] = 0;
        }
        for (int i = 0; i < weaponTypesFound.length; ++i) {
            weaponTypesFound[i] = (byte) (i == 0 ? 1 : 0);
        }
        for (int i = 0; i < placedItems.length; ++i) {
            if (placedItems[i].length <= 0) continue;
            for (int k = 0; k < placedItems[i].length; ++k) {
                if (placedItems[i][k].length <= 0) continue;
                for (int l = 1; l < placedItems[i][k].length; ++l) {
                    if (placedItems[i][k][l][2] < 18) continue;
                    placedItems[i][k][l][3] = 0;
                }
            }
        }
    }

    private void updateSelection() {
        if (this.keyRepeatTick == 0) {
            byte[] items = null;
            byte[] groups = null;
            byte[] codeList = null;
            int listType = -1;
            int pageSize = 0;
            switch (this.subScreenState[0]) {
                case 28: {
                    if (this.tabSteps[this.tabIndex] == 0 && this.subState == 0) {
                        items = ownedArtifacts;
                        listType = 0;
                        pageSize = 3;
                    }
                    if (this.tabSteps[this.tabIndex] != 1) break;
                    items = ownedArtifacts;
                    listType = 10;
                    pageSize = 3;
                    break;
                }
                case 11: {
                    switch (statusTabIds[this.tabIndex]) {
                        case 21: {
                            groups = statusTabIds;
                            listType = 1;
                            break;
                        }
                        case 22: {
                            if (this.tabSteps[this.tabIndex] != 0) break;
                            items = ownedWeapons;
                            groups = statusTabIds;
                            pageSize = 1;
                            listType = 2;
                            break;
                        }
                        case 23: {
                            if (this.tabSteps[this.tabIndex] != 0) break;
                            items = ownedItems;
                            groups = statusTabIds;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                        case 24: {
                            this.updateVisibleFlags();
                            items = ownedArtifacts;
                            groups = statusTabIds;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                        case 25: {
                            items = spriteKinds;
                            groups = statusTabIds;
                            pageSize = 3;
                            listType = 2;
                        }
                    }
                    break;
                }
                case 12: {
                    switch (shopTabIds[this.tabIndex]) {
                        case 27: {
                            if (this.tabSteps[this.tabIndex] != 0 || this.subState != 0) break;
                            items = shopItemIds;
                            groups = shopTabIds;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                        case 28: {
                            if (this.tabSteps[this.tabIndex] != 0 || this.subState != 0) break;
                            items = inventoryItems;
                            groups = shopTabIds;
                            pageSize = 3;
                            listType = 2;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    items = pauseMenuOptions;
                    listType = 0;
                    break;
                }
                case 32: {
                    if (this.tabSteps[this.tabIndex] != 0) break;
                    items = bossGuideIds;
                    listType = 0;
                    break;
                }
                case 1: {
                    if (this.subState == 0 && this.shortRegisters[73] == 1) {
                        codeList = titleMenuOptions;
                        listType = 3;
                    }
                }
            }
            if ((listType == 0 || listType == 2) && items.length > 0) {
                if (this.getKeyState(-1) == 1 || this.getKeyState(Canvas.KEY_NUM2) == 1) {
                    dialogPending = false;
                    if (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] > 0) {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0]--;
                        if (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] > 0) {
                            this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1]--;
                        } else {
                            this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2]--;
                        }
                    } else {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] = (byte) (items.length - 1);
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2] = (byte) (items.length >= pageSize ? items.length - pageSize : 0);
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] = (byte) (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] - this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2]);
                    }
                    this.renderer.updateScroll();
                    selectedArtifact = this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0];
                }
                if (this.getKeyState(-2) == 1 || this.getKeyState(Canvas.KEY_NUM8) == 1) {
                    dialogPending = false;
                    if (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] < items.length - 1) {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0]++;
                        if (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] < pageSize - 1) {
                            this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1]++;
                        } else {
                            this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2]++;
                        }
                    } else {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] = 0;
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] = 0;
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2] = 0;
                    }
                    this.renderer.updateScroll();
                    selectedArtifact = this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0];
                }
            }
            if ((listType == 1 || listType == 2) && groups.length > 0) {
                if (this.getKeyState(-3) == 1 || this.getKeyState(Canvas.KEY_NUM4) == 1) {
                    if (this.tabIndex > 0) {
                        this.tabIndex--;
                    } else {
                        this.tabIndex = (byte) (groups.length - 1);
                    }
                    if (this.subScreenState[0] == 11 && statusTabIds[this.tabIndex] == 22) {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] = (byte) GameUtils.indexOfByte(this.player.weaponId, ownedWeapons);
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2] = (byte) (ownedWeapons.length >= pageSize ? (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] < ownedWeapons.length - pageSize ? this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] : ownedWeapons.length - pageSize) : 0);
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] = (byte) (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] - this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2]);
                        this.shortRegisters[46] = this.listCursors[this.tabIndex][0][0];
                        for (int k = 0; k < weaponImageSlots.length; ++k) {
                            this.images[0][weaponImageSlots[k]] = this.images[0][weaponImageSources[weaponRecords[ownedWeapons[this.shortRegisters[46]]][1]][k]];
                        }
                        setSpriteSlot(this.uiSprites, 11, 52, this.shortRegisters[13], this.shortRegisters[14], 1, 24, 1, 1, 2, 0);
                    }
                    this.renderer.updateScroll();
                }
                if (this.getKeyState(-4) == 1 || this.getKeyState(Canvas.KEY_NUM6) == 1) {
                    if (this.tabIndex < groups.length - 1) {
                        this.tabIndex++;
                    } else {
                        this.tabIndex = 0;
                    }
                    if (this.subScreenState[0] == 11 && statusTabIds[this.tabIndex] == 22) {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] = (byte) GameUtils.indexOfByte(this.player.weaponId, ownedWeapons);
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2] = (byte) (ownedWeapons.length >= pageSize ? (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] < ownedWeapons.length - pageSize ? this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] : ownedWeapons.length - pageSize) : 0);
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] = (byte) (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] - this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2]);
                        this.shortRegisters[46] = this.listCursors[this.tabIndex][0][0];
                        for (int k = 0; k < weaponImageSlots.length; ++k) {
                            this.images[0][weaponImageSlots[k]] = this.images[0][weaponImageSources[weaponRecords[ownedWeapons[this.shortRegisters[46]]][1]][k]];
                        }
                        setSpriteSlot(this.uiSprites, 11, 52, this.shortRegisters[13], this.shortRegisters[14], 1, 24, 1, 1, 2, 0);
                    }
                    this.renderer.updateScroll();
                }
            }
            if (listType == 3 && codeList.length > 0) {
                if (this.getKeyState(-1) == 1 || this.getKeyState(Canvas.KEY_NUM2) == 1 || this.getKeyState(-3) == 1 || this.getKeyState(Canvas.KEY_NUM4) == 1) {
                    if (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] > 0) {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0]--;
                    } else {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] = (byte) (codeList.length - 1);
                    }
                }
                if (this.getKeyState(-2) == 1 || this.getKeyState(Canvas.KEY_NUM8) == 1 || this.getKeyState(-4) == 1 || this.getKeyState(Canvas.KEY_NUM6) == 1) {
                    if (this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] < codeList.length - 1) {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0]++;
                    } else {
                        this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0] = 0;
                    }
                }
                this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][2] = this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1];
                this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][1] = codeList[this.listCursors[this.tabIndex][this.tabSteps[this.tabIndex]][0]];
            }
        }
        if (++this.keyRepeatTick >= 4) {
            this.keyRepeatTick = 0;
        }
    }

    private void returnToTitle() {
        intRegisters[10]++;
        intRegisters[10] = intRegisters[10] < this.getTipCount() ? intRegisters[10] : 0;
        GameUtils.pushInt(screenState, 38);
        this.stopMusic();
        stepTimers[2] = 0;
    }

    private void handleMapInput() {
        if (this.getKeyState(Canvas.KEY_NUM2) != 1 && this.getKeyState(-1) != 1) {
            if (this.getKeyState(Canvas.KEY_NUM8) != 1 && this.getKeyState(-2) != 1) {
                if (this.getKeyState(Canvas.KEY_NUM4) != 1 && this.getKeyState(-3) != 1) {
                    if ((this.getKeyState(Canvas.KEY_NUM6) == 1 || this.getKeyState(-4) == 1) && this.shortRegisters[17] < mapExtents[offsetY][1]) {
                        ++this.shortRegisters[17];
                    }
                } else if (this.shortRegisters[17] > 0) {
                    --this.shortRegisters[17];
                }
            } else if (this.shortRegisters[18] > 0) {
                --this.shortRegisters[18];
            }
        } else if (this.shortRegisters[18] < mapExtents[offsetY][0]) {
            ++this.shortRegisters[18];
        }
        if (this.getKeyState(-7) == 1 || this.getKeyState(Canvas.KEY_NUM0) == 1 || this.getKeyState(-11) == 1) {
            if (this.subScreenState[1] == 2) {
                GameUtils.pushByte(this.subScreenState, 2);
            } else {
                GameUtils.pushByte(this.subScreenState, 0);
            }
            GameUtils.pushInt(screenState, 7);
            this.busy = false;
            this.clearKeyStates();
        }
    }
}
