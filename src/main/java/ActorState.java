/**
 * Holds one actor's mutable state as public fields with starting values. The collision code shifts
 * posX and posY on contact and picks sprite bounds by spriteSet and frameIndices[0]. It keeps
 * those bounds as stored when direction is 1 and mirrors them around posX for any other value. It
 * reads moveDirs when a slope check gets dir 0.
 */
public class ActorState {
    public boolean onGround = false;
    public int spriteSet = 0;
    public int tileCol = 0;
    public byte facing = 0;
    public int[] moveSteps = {4, 4};
    public int lastAnim = -1;
    public int animTick = 0;
    // ticks spent on the current animation frame
    public int stepCounter = 0;
    public short[] frameIndices = new short[2];
    public boolean blocked = false;
    public byte[] animIds = new byte[2];
    public int animFrame = 0;
    public byte flags = 0;
    public byte[] inputKeys = new byte[2];
    public boolean active = false;
    public int targetId = -1;
    public int[] timers = new int[2];
    public int posX = 0;
    public int posY = 0;
    public int velocityX = 0;
    public int velocityY = 0;
    public byte direction = 1;
    public short moveDirs = 0;
    public short jumpDirs = 0;
    public int[][] gridLinks = null;
    public byte lastDir = -1;
    public boolean falling = false;
    public int scriptStep = 0;
    public byte[] commands = new byte[]{-1, -1};
    public int stunTicks = 0;
    public byte kind = 0;
}
