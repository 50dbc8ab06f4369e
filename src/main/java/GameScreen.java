import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
    private Random random2;
    public int cursor = 0;

    private GameView renderer;
    private Image[] bgImages;
    public int activeIndex;
    private int[] flags2 = new int[6];
    private boolean busy;


    public byte[] actionState;
    public byte currentIndex;
    public byte subState;


    public byte[][][] grid;

    private int[] counters3;
    public SceneState player;
    TreeNode[] monsters;
    private ActorState[] npcs;
    private ActorState[] bufferB;
    private ActorState cursorSprite;
    private ActorState[] activeSprites;
    private ActorState[] bullets;
    private ActorState[] enemies;
    private ActorState activeScene;
    private ActorState actor;
    private Actor[] monsters2;
    private Actor[] chests;
    private ActorState bufferTertiary;
    private Actor[] dropItems;
    private ActorState dialogLayer;
    private MusicManager dataStore;
    private int[] anchor;
    private Object[] musicTracks;
    private short[][][] mapData;
    private short[][] backgroundTiles;
    private short[][] backLayer;
    private short[][] frontLayer;
    private int[][] indexTable;
    private short[][] layerD;
    private static int[] cameraOffset = new int[2];
    private static int[] cameraBounds = new int[4];
    private Image[][] animations;
    protected Image[][] images;
    private int lastKey;
    private int[] hitBox;
    private int frameTick;
    int[] screenState = new int[]{40, 33};
    private int initialScreen;


    public byte[] subState2;
    private int[] drawPos;
    private int[] bounds;


    private boolean bossSpawned;
    private int offsetY2;
    private int[] hpBars;
    private int[][] commandTable2;
    private int currentMusic;
    private static boolean battleStarted = false;
    private boolean active = true;
    private static boolean countdownActive = false;
    private static int countdown = 280;
    private static String cursorText = "#";
    private static String hintText = "按5键继续";
    private static boolean blinkOn = false;
    private static ObjectList menuItems = new ObjectList();
    private int lastIndex = -1;

    private byte[] stepSizes = new byte[]{10, 15, 20, 25};
    private Image background = null;

    private boolean needsRedraw = false;
    int hitDelay = 0;
    private byte[][] commandTable = new byte[][]{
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

    private ObjectList imageSink = new ObjectList();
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

    private boolean hasFourteen = false;
    private boolean hasThirteen = false;
    private boolean confirmed = false;
    private boolean blocked = false;
    private boolean closing = false;

    public static int activeIndex2 = 0;
    public static String[] labels2 = new String[2];
    private static String currentText;
    private static boolean dialogPending = false;
    static String gradeCode = "E";
    static int[][] anchors = new int[][]{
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
    private String hintText2 = "发送成功";
    private String messageText2 = "短信发送失败！";
    private String[][] titleData = new String[0][];
    private String[][] questTexts = null;

    private static int frameCounter;
    private static int screenWidth2 = 240;
    private static boolean alternateMode = false;

    private static boolean dialogDone = false;
    private static int dialogStep = 0;
    private static int coinCount = 0;
    private static boolean flashOn;
    private static int flashTimer;
    private static boolean altMode;

    private static boolean awaitingInput;

    private Image[] icons = new Image[0];

    public GameScreen(GameView renderer) {
        // Tables built here but not kept
        byte[] stepSizes2 = new byte[]{17, 18, 19, 20};
        byte[] stepSizes3 = new byte[]{16, 17, 18, 19};
        byte[] stepSizes4 = new byte[]{
                20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
                20, 20, 20, 20, 20, 20, 20, 20, 20, 20
        };
        byte[][] tables = new byte[][]{
                {1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0},
                {1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0},
                {1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0},
                {1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0},
                {1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0},
                {1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0},
                {1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0},
                {1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0},
                {1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                {1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
        };
        int[] capTable = new int[]{0, 32, 44, 55, 43, 33, 46, 50, 48, 64, 48, 48, 58, 220, 480, 648, 874, 1008, 1320, 1580};
        byte[] multipliers = new byte[]{20, 50, 80, 100};
        new ObjectList();
        random2 = new Random();
        bgImages = new Image[10];
        activeIndex = 0;
        busy = false;
        actionState = new byte[5];
        currentIndex = 0;
        subState = 0;
        grid = new byte[5][5][3];
        counters3 = new int[4];
        monsters = new TreeNode[0];
        npcs = new ActorState[0];
        bufferB = new ActorState[0];
        cursorSprite = new ActorState();
        activeSprites = new ActorState[0];
        bullets = new ActorState[0];
        enemies = new ActorState[0];
        actor = new ActorState();
        monsters2 = new Actor[0];
        chests = new Actor[0];
        bufferTertiary = new ActorState();
        dropItems = new Actor[0];
        dialogLayer = null;
        anchor = new int[2];
        animations = new Image[19][];
        images = new Image[57][];
        lastKey = 0;
        dataStore = new MusicManager();
        musicTracks = new Object[10];
        hitBox = new int[4];
        frameTick = 0;
        initialScreen = 0;
        subState2 = new byte[2];
        drawPos = new int[2];
        bounds = new int[4];
        bossSpawned = false;
        offsetY2 = 80;
        hpBars = new int[21];
        commandTable2 = new int[2][3];
        currentMusic = -1;
        this.renderer = renderer;
        cursorSprite.gridLinks = new int[21][12];
        actor.gridLinks = new int[12][12];
        bufferTertiary.gridLinks = new int[30][12];
    }

    // Loads the data tables the current screen needs and drops the ones it no longer uses.
    private void loadScreenData() {
        switch (screenState[0]) {
            case 4:
                if (this.titleData == null || this.titleData.length == 0) {
                    this.titleData = RecordStoreWrapper.readStringMatrix("/res/f/tl.dat");
                }

                if (decodedNames == null || decodedNames.length == 0) {
                    decodedNames = RecordStoreWrapper.readStringArray("/res/f/hp.dat");
                }

                if (tipTitles == null || tipTitles.length == 0) {
                    tipTitles = RecordStoreWrapper.readStringArray("/res/f/st.dat");
                }

                if (tipLines == null || tipLines.length == 0) {
                    tipLines = RecordStoreWrapper.readStringMatrix("/res/f/gi.dat");
                }

                if (this.subState2[0] == 1) {
                    int[] counts = new int[]{2, 1, 39, 6, 2, 4, 2};

                    for (int i = 0; i < decodedTips.length; ++i) {
                        decodedTips[i] = new String[counts[i]][][];
                    }

                    for (int i = 1; i < roomData.length; ++i) {
                        roomData[i] = new short[0][];
                    }

                    slotBuffers = new byte[9][][];
                    this.bundleData = null;
                    labelTable = null;
                }
                break;
            case 7:
                if (this.bundleData == null || this.bundleData.length == 0) {
                    this.bundleData = RecordStoreWrapper.readStringArray("/res/f/cb.dat");
                }

                if (stageIndex > 0 && this.questTexts != null) {
                    this.questTexts = null;
                }

                if (this.titleData != null) {
                    this.titleData = null;
                }

                if (decodedNames != null) {
                    decodedNames = null;
                }

                if (tipTitles != null) {
                    tipTitles = null;
                }

                if (tipLines != null) {
                    tipLines = null;
                }
                break;
            case 33:
                if (spriteData == null || spriteData.length == 0) {
                    spriteData = RecordStoreWrapper.readByteMatrix4D("/res/f/sa.dat");
                }

                if (actionData == null || actionData.length == 0) {
                    actionData = RecordStoreWrapper.readByteMatrix("/res/f/ap.dat");
                }

                if (roomData[0] == null || roomData[0].length == 0) {
                    roomData[0] = RecordStoreWrapper.readShortMatrix("/res/f/rm_0.dat");
                }

                if (nodeData == null || nodeData.length == 0) {
                    nodeData = RecordStoreWrapper.readShortMatrix("/res/f/nl.dat");
                }

                if (altRows == null || altRows.length == 0) {
                    altRows = RecordStoreWrapper.readByteMatrix("/res/f/eb.dat");
                }

                if (extraTables == null || extraTables.length == 0) {
                    extraTables = RecordStoreWrapper.readByteMatrix3D("/res/f/na.dat");
                }

                if (extraShorts == null || extraShorts.length == 0) {
                    extraShorts = RecordStoreWrapper.readShort3DArray("/res/f/bp.dat");
                }

                if (overflowRows == null || overflowRows.length == 0) {
                    overflowRows = RecordStoreWrapper.readByteMatrix3D("/res/f/ra.dat");
                }

                if (fallbackRows == null || fallbackRows.length == 0) {
                    fallbackRows = RecordStoreWrapper.readByteMatrix("/res/f/ts.dat");
                }

                if (this.questTexts == null || this.questTexts.length == 0) {
                    this.questTexts = RecordStoreWrapper.readStringMatrix("/res/f/ss.dat");
                }
                break;
            case 51:
                if (tipTitles == null || tipTitles.length == 0) {
                    tipTitles = RecordStoreWrapper.readStringArray("/res/f/st.dat");
                }
        }

    }

}
