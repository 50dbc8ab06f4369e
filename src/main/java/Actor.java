/**
 * Holds one actor's game state on top of ActorState: stat arrays, life and visibility flags, a
 * target id, a weapon, status flags and cooldowns, effect slots, four-int bound quads and an
 * animation cursor. The constructor seeds the starting stats and flags. The static helpers act on
 * the actor or array they are passed rather than on this.
 */
public class Actor extends ActorState {
    public byte[] aiStates = {5, 5};
    public Actor[][] grid;
    public boolean alive;
    public boolean visible;
    public boolean awakened;
    public short targetId;
    /**
     * The constructor fills each stat array with four ints, except expStats, which gets three
     * zeroed entries.
     */
    public int[] hpStats;
    public int[] attackStats;
    public int[] defenseStats;
    public int[] mpStats;
    public int[] expStats;
    public int[] levelStats;
    public byte weaponId;
    public byte weaponLevel;
    public boolean[] statusFlags;
    public short[] cooldowns;
    public int verticalStep;
    public int row;
    public int column;
    public int tick;
    public short[][][] effectSlots;
    public byte[] effectCounts;
    /**
     * These four quads start as zeroed length-4 arrays, which is the shape fillQuad writes into.
     */
    public int[] moveSegment;
    public int[] attackBounds;
    public int[] wakeBounds;
    public int[] roamBounds;
    // never written: early-return guard of dropLoot
    public boolean defeated;
    // write-only: cleared once the drop units are built
    public boolean unitsPending;
    // script runner state (GameScreen executeStep): switch flag, picked variant, step parameters
    public boolean scriptSwitched;
    public byte[] afterImageId = new byte[1];
    public int[] params = new int[10];

    public static void setPosition(Actor entity, int defaultPositionX, int defaultPositionY) {
        // The chained assignment stores the same default in velocity and position, so, for
        // example, (12, 40) gives posX = velocityX = 12 and posY = velocityY = 40.
        entity.posX = (entity.velocityX = defaultPositionX);
        entity.posY = (entity.velocityY = defaultPositionY);
    }

    public static void resetDataBytes(Actor actor, byte b) {
        // Both entries end at zero, because index 0 is cleared first and index 1 then copies it.
        actor.animIds[0] = 0;
        actor.animIds[1] = actor.animIds[0];
    }

    public static void resetCommands(Actor actor) {
        actor.commands[0] = 0;
        actor.commands[1] = actor.commands[0];
    }

    /**
     * Writes the four values to indices 0 to 3 in order; any array shorter than four throws before
     * the later writes.
     */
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
        // Reads the first value of the row's first entry, so that entry must be non-empty or
        // indexing throws.
        this.verticalStep = frame[row][0][0];
    }

    public Actor() {
        this.hpStats = new int[]{150, 150, 0, 0};
        this.attackStats = new int[]{20, 300, 0, 50};
        this.defenseStats = new int[]{30, 30, 0, 0};
        this.mpStats = new int[]{60, 60, 0, 50};
        this.expStats = new int[3];
        this.levelStats = new int[]{1, 9999, 0, 0};
        this.alive = true;
        this.visible = true;
        this.blocked = false;
        this.awakened = false;
        this.targetId = -1;
        this.weaponId = -1;
        this.weaponLevel = 1;
        this.statusFlags = new boolean[20];
        this.cooldowns = new short[10];
        this.verticalStep = 0;
        this.row = 0;
        this.column = 0;
        this.tick = 0;
        this.moveSegment = new int[4];
        this.attackBounds = new int[4];
        this.wakeBounds = new int[4];
        this.roamBounds = new int[4];
    }

    /**
     * Only the first group holds rows: six rows of eleven shorts, which differ at indices 0, 6 and
     * 10. Every other group is empty, so indexing any row inside those groups throws.
     */
    public static short[][][] templates = new short[][][]{new short[][]{new short[]{1, 5, 5, 0, 240, -1, 5, 0, -1, 0, 0}, new short[]{2, 5, 5, 0, 240, -1, 10, 0, -1, 0, 0}, new short[]{3, 5, 5, 0, 240, -1, 15, 0, -1, 0, 0}, new short[]{1, 5, 5, 0, 240, -1, 1, 0, -1, 0, 0}, new short[]{1, 5, 5, 0, 240, -1, 1, 0, -1, 0, 1}, new short[]{1, 5, 5, 0, 240, -1, 1, 0, -1, 0, 0}}, new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][], new short[0][]};
}
