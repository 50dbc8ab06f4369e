public class Actor extends ActorState {
    public byte[] frameDelays = {5, 5};
    public Actor[][] grid;
    public boolean alive;
    public boolean visible;
    public boolean flipped;
    public short targetId;
    public int[] maxStats;
    public int[] attackStats;
    public int[] defenseStats;
    public int[] speedStats;
    public int[] pathHistory;
    public int[] limits;
    public byte facing;
    public byte moveSpeed;
    public boolean[] hitFlags;
    public short[] cooldowns;
    public int frameIndex;
    public int row;
    public int column;
    public int tick;
    public short[][][] animations;
    public byte[] pathData;
    public int[] minBounds;
    public int[] maxBounds;
    public int[] stepSizes;
    public int[] spanSizes;
    // never written: early-return guard of buildSubUnits
    public boolean defeated;
    // write-only: cleared once the drop units are built
    public boolean unitsPending;
    // script runner state (GameScreen executeStep): switch flag, picked variant, step parameters
    public boolean beingLifted;
    public byte[] afterImageId = new byte[1];
    public int[] params = new int[10];

    public static void setPosition(Actor entity, int defaultPositionX, int defaultPositionY) {
        entity.posX = (entity.velocityX = defaultPositionX);
        entity.posY = (entity.velocityY = defaultPositionY);
    }

    public static void resetDataBytes(Actor actor, byte b) {
        actor.dataBytes[0] = 0;
        actor.dataBytes[1] = actor.dataBytes[0];
    }

    public static void resetCommands(Actor actor) {
        actor.commands[0] = 0;
        actor.commands[1] = actor.commands[0];
    }

    public static void fillQuad(int[] quad, int i, int i2, int i3, int i4) {
        quad[0] = i;
        quad[1] = i2;
        quad[2] = i3;
        quad[3] = i4;
    }

    // Starts the given row over at the first frame of its first entry.
    public final void setFrame(byte[][][] frame, int row, int column, int i) {
        this.row = row;
        this.column = column;
        this.tick = 0;
        this.frameIndex = frame[row][0][0];
    }

    public Actor() {
        this.maxStats = new int[]{150, 150, 0, 0};
        this.attackStats = new int[]{20, 300, 0, 50};
        this.defenseStats = new int[]{30, 30, 0, 0};
        this.speedStats = new int[]{60, 60, 0, 50};
        this.pathHistory = new int[3];
        this.limits = new int[]{1, 9999, 0, 0};
        this.alive = true;
        this.visible = true;
        this.blocked = false;
        this.flipped = false;
        this.targetId = -1;
        this.facing = -1;
        this.moveSpeed = 1;
        this.hitFlags = new boolean[20];
        this.cooldowns = new short[10];
        this.frameIndex = 0;
        this.row = 0;
        this.column = 0;
        this.tick = 0;
        this.minBounds = new int[4];
        this.maxBounds = new int[4];
        this.stepSizes = new int[4];
        this.spanSizes = new int[4];
    }

    public static short[][][] templates = new short[][][]{new short[][]{new short[]{1, 5, 5, 0, 240, -1, 5, 0, -1, 0, 0}, new short[]{2, 5, 5, 0, 240, -1, 10, 0, -1, 0, 0}, new short[]{3, 5, 5, 0, 240, -1, 15, 0, -1, 0, 0}, new short[]{1, 5, 5, 0, 240, -1, 1, 0, -1, 0, 0}, new short[]{1, 5, 5, 0, 240, -1, 1, 0, -1, 0, 1}, new short[]{1, 5, 5, 0, 240, -1, 1, 0, -1, 0, 0}}, new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][]};
}
