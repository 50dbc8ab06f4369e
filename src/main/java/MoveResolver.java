/**
 * Resolves actors against a tile grid and against each other. collideWithTiles walks sample points
 * over a box in direction dir (1, 2, 4 or 8) and maps each point's cell to a collision type. At
 * the first hit it can shift the actor's posX or posY through pushOutOfRect or collideWithSlope
 * before returning a code. rectRelation sorts two boxes into overlap (1000), touching along dir
 * (2000) or apart (3000). checkContact applies it to two actors' frame bounds, which come from
 * getActorBounds.
 */
public class MoveResolver extends GameUtils {
	/**
	 * First dimension of the five sprite tables below. Each row starts empty and must be filled
	 * before getActorBounds indexes it, so spriteSet must stay below this value.
	 */
	private int size=60;
	public short spriteClips[][][]=new short[size][0][];//墙体数据
	public short spriteAnims[][][][]=new short[size][0][][];//斜坡数据
	public short spriteFrames[][][][]=new short[size][0][][];//楼梯数据
	public short spriteBounds[][][]=new short[size][0][];//图像边界数据
	public short hitBoxes[][][]=new short[size][0][];//碰撞边界数据
	public short animFrames[][][]=new short[11][][];
	/**
	 * Read at tile + 1. Grid entries -8 to -1 shift to tile -1, which maps to -1 and matches no
	 * case. Tiles 0 to 8 map to themselves, and a tile above 8 would index past the table.
	 */
	private static byte tileTypeMap[]={-1,0,1,2,3,4,5,6,7,8};//图块类型到碰撞逻辑的映射
	public int tileWidth=20;//单步长度
	public int tileHeight=20;//单步高度
	/**
	 * Pixel sizes, not cell counts: a sample is tested only when its cell's x is below mapWidth
	 * and its y below mapHeight, so off-map space never blocks.
	 */
	public int mapWidth;//地图宽度
	public int mapHeight;//地图高度
	public int screenWidth=240;//屏幕宽度
	public int screenHeight=260;//屏幕高度
	public int roomIndex=0;//X轴偏移
	public int offsetY=0;//Y轴偏移
	public int moveCount=0;//移动次数
	public int nextStage=0;//动画帧索引
	public int lastX=0;//上一个X轴位置
	public int prevStage=0;//上一个Y轴位置
	public int nextRoom=0;//待定X轴位置
	public int pendingY=0;//待定Y轴位置
	public int cooldown=0;//冷却时间
	/**
	 * Returns 1000 plus the collision type of the first blocking cell (1000 to 1008), or 3000 when
	 * none blocks. With a non-null actor the hit also moves its posX or posY clear; a null actor
	 * makes it a pure query.
	 */
	protected final int collideWithTiles(ActorState actor, int curX, int curY, int width, int height, short[][] grid, int dir, boolean doLink) {
        int i;
        int j;
        // Any other dir, 0 included, keeps these defaults and the start point. No stepping case
        // moves x or y, so one point is tested repeatedly.
        int scanSteps = 2;
        int scanLines = 2;
        int x = curX;
        int y = curY;
        switch (dir) {
            case 1:
                // Cells spanned, rounded up: width 30 gives 1 + 1 = 2. Since the inner loop runs
                // to i <= scanSteps, samples fall at curX, curX + 20 and the clamped curX + 30.
                scanSteps = (width / 20) + (width % 20 == 0 ? 0 : 1);
                x = curX;
                y = curY;
                scanLines = (height / 20) + (height % 20 == 0 ? 0 : 1);
                break;
            case 2:
                scanSteps = (width / 20) + (width % 20 == 0 ? 0 : 1);
                x = curX;
                y = curY - height + 1;
                scanLines = (height / 20) + (height % 20 == 0 ? 0 : 1);
                break;
            case 4:
                scanSteps = (height / 20) + (height % 20 == 0 ? 0 : 1);
                x = curX;
                y = curY;
                scanLines = (width / 20) + (width % 20 == 0 ? 0 : 1);
                break;
            case 8:
                scanSteps = (height / 20) + (height % 20 == 0 ? 0 : 1);
                x = curX + width - 1;
                y = curY;
                scanLines = (width / 20) + (width % 20 == 0 ? 0 : 1);
                break;
        }
        for (j = 0; j < scanLines; j++) {
            for (i = 0; i <= scanSteps; i++) {
                // x rounds down to its cell's first column and y up to its cell's last row. For
                // example, x = 47 and y = 45 give cellX 40 and cellY 45 + 15 - 1 = 59, read as
                // grid[2][2] with the type in the bits above the low three. The division here uses
                // the literal 20 while stepping uses tileWidth and tileHeight, so those must stay
                // 20.
                int cellX = x - (x % 20);
                int cellY = y + ((this.tileHeight - (y % 20)) - 1);
                if (cellX >= 0 && cellX < this.mapWidth && cellY >= 0 && cellY < this.mapHeight) {
                    int tile = grid[cellX / 20][cellY / 20] >> 3;
                    byte logic = tileTypeMap[tile + 1];
                    switch (logic) {
                        case 0:
                            if (rectRelation(curX, curY, width, height, cellX, cellY, 20, 20, dir) == 1000) {
                                if (actor != null) {
                                    pushOutOfRect(actor, rectCorners(curX, curY, width, height), rectCorners(cellX, cellY, 20, 20), dir);
                                }
                                return logic + 1000;
                            }
                            break;
                        case 1:
                            // Types 1 and 2 are slopes of opposite sign. Type 1 passes the cell's
                            // first row as tileY (40 when cellY is 59), and type 2 passes its last
                            // row.
                            if (!collideWithSlope(actor, curX, curY, width, height, cellX, ((cellY - this.tileHeight) + 1), 1000, this.tileWidth, dir)) {
                                break;
                            } else {
                                return logic + 1000;
                            }
                        case 2:
                            if (!collideWithSlope(actor, curX, curY, width, height, cellX, cellY, -1000, this.tileWidth, dir)) {
                                break;
                            } else {
                                return logic + 1000;
                            }
                        case 3:
                            // Type 3 stops only dir 2, testing a one-unit strip at the box's curY
                            // - height edge. The < 3000 test accepts touching as well as overlap,
                            // so a box resting exactly on it still hits. Type 4 does the same for
                            // dir 1.
                            if (dir == 2 && rectRelation(curX, curY - height, width, 1, cellX, cellY - 20, 20, 2, dir) < 3000) {
                                if (actor != null) {
                                    pushOutOfRect(actor, rectCorners(curX, curY - height, width, 1), rectCorners(cellX, cellY - 20, 20, 1), dir);
                                }
                                return logic + 1000;
                            }
                            break;
                        case 4:
                            if (dir == 1 && rectRelation(curX, curY, width, height, cellX, cellY, 20, 2, dir) < 3000) {
                                if (actor != null) {
                                    pushOutOfRect(actor, rectCorners(curX, curY, width, height), rectCorners(cellX, cellY, 20, 1), dir);
                                }
                                return logic + 1000;
                            }
                            break;
                        case 5:
                            // Types 5 to 7 block sideways moves only: 5 in both directions, 6 only
                            // for dir 8, and 7 only for dir 4. Type 8 below reports overlap but
                            // never moves the actor.
                            if ((dir == 4 || dir == 8) && rectRelation(curX, curY, width, height, cellX, cellY, 20, 20, dir) == 1000) {
                                if (actor != null) {
                                    pushOutOfRect(actor, rectCorners(curX, curY, width, height), rectCorners(cellX, cellY, 20, 20), dir);
                                }
                                return logic + 1000;
                            }
                            break;
                        case 6:
                            if (dir == 8 && rectRelation(curX, curY, width, height, cellX, cellY, 20, 20, dir) == 1000) {
                                if (actor != null) {
                                    pushOutOfRect(actor, rectCorners(curX, curY, width, height), rectCorners(cellX, cellY, 20, 20), dir);
                                }
                                return logic + 1000;
                            }
                            break;
                        case 7:
                            if (dir == 4 && rectRelation(curX, curY, width, height, cellX, cellY, 20, 20, dir) == 1000) {
                                if (actor != null) {
                                    pushOutOfRect(actor, rectCorners(curX, curY, width, height), rectCorners(cellX, cellY, 20, 20), dir);
                                }
                                return logic + 1000;
                            }
                            break;
                        case 8:
                            if (rectRelation(curX, curY, width, height, cellX, cellY, 20, 20, dir) == 1000) {
                                return logic + 1000;
                            }
                            break;
                    }
                }
                // Clamping makes the last sample land exactly on the box's far edge rather than
                // past it.
                switch (dir) {
                    case 1:
                    case 2:
                        x += this.tileWidth;
                        if (x > curX + width) {
                            x = curX + width;
                            break;
                        }
                        break;
                    case 4:
                    case 8:
                        y -= this.tileHeight;
                        if (y < curY - height) {
                            y = curY - height;
                            break;
                        }
                        break;
                }
            }
            switch (dir) {
                case 1:
                    y -= this.tileHeight;
                    if (y < curY - height) {
                        y = curY - height;
                    }
                    x = curX;
                    break;
                case 2:
                    y += this.tileHeight;
                    if (y > curY + height) {
                        y = curY + height;
                    }
                    x = curX;
                    break;
                case 4:
                    x += this.tileWidth;
                    if (x > curX + width) {
                        x = curX + width;
                    }
                    y = curY;
                    break;
                case 8:
                    x -= this.tileWidth;
                    if (x < curX - width) {
                        x = curX - width;
                    }
                    y = curY;
                    break;
            }
        }
        return 3000;
    }
	/**
	 * Returns {x, y, width, height} for the current frame. Values 0 and 2 of
	 * spriteBounds[spriteSet][frameIndices[0]] bound x around posX, and values 1 and 3 bound y
	 * from posY. Bounds {2, 0, 12, 30} at posX 100 give x 102 and width 10 with direction 1, and x
	 * 88 otherwise, the mirror image.
	 */
	protected final int[] getActorBounds(ActorState actor) {
        int[] res = new int[4];
        int r = actor.spriteSet;
        short f = actor.frameIndices[0];
        int offX = actor.direction != 1 ? -this.spriteBounds[r][f][2] : this.spriteBounds[r][f][0];
        res[0] = actor.posX + offX;
        res[1] = actor.posY - this.spriteBounds[r][f][1];
        res[2] = this.spriteBounds[r][f][2] - this.spriteBounds[r][f][0];
        res[3] = this.spriteBounds[r][f][3] - this.spriteBounds[r][f][1];
        return res;
    }
	
	/**
	 * Returns whether the box touches the slope at tileX, tileY, and with a non-null actor shifts
	 * it onto the surface. With the ±1000 slopeHeight and slopeLength 20 passed by
	 * collideWithTiles, the surface changes one unit in y per unit in x across 20 units. Positive
	 * slopes handle only dir 2 and 8, negative ones only dir 2 and 4; any other dir returns false.
	 */
	private static boolean collideWithSlope(ActorState actor, int curX, int curY, int width, int height, int tileX, int tileY, int slopeHeight, int slopeLength, int dir) {
        int[] box = rectCorners(curX, curY, width, height);
        // Dir 0 takes actor.moveDirs, so actor must be non-null in that case.
        if (dir == 0) {
            dir = actor.moveDirs;
        }
        if (slopeHeight > 0) {
            switch (dir) {
                case 2:
                    if (box[4] >= slopeLength + tileX || box[4] < tileX) {
                        if (!pointInBox((tileX + slopeLength) - 1, (slopeLength * 1000) / slopeHeight + tileY, box)) {
                            return false;
                        }
                        if (actor != null) {
                            actor.posY = (((tileY + ((slopeLength * 1000) / slopeHeight)) - box[5]) + 1) + actor.posY;
                        }
                        return true;
                    }
                    // Inside the span the surface is at tileY + (box[4] - tileX). For example,
                    // tileX 40, tileY 41 and box[4] 45 give 46, so box[5] up to 48 counts as
                    // contact, and box[5] 47 gives posY += 5 - 6 + 2 = 1.
                    if (box[5] > tileY + 2 + (((box[4] - tileX) * 1000) / slopeHeight)) {
                        return false;
                    }
                    if (actor != null) {
                        actor.posY += ((((box[4] - tileX) * 1000) / slopeHeight) - (box[5] - tileY)) + 2;
                    }
                    return true;
                case 8:
                    if (box[5] >= tileY + ((slopeLength * 1000) / slopeHeight) || box[5] < tileY) {
                        if (!pointInBox(tileX, tileY, box)) {
                            return false;
                        }
                        if (actor != null) {
                            actor.posX -= (box[4] - tileX) + 1;
                        }
                        return true;
                    }
                    if (box[4] < tileX + 1 + (((box[5] - tileY) * slopeHeight) / 1000)) {
                        return false;
                    }
                    if (actor != null) {
                        actor.posY += ((((box[4] - tileX) * 1000) / slopeHeight) - (box[5] - tileY)) + 0;
                    }
                    return true;
            }
        } else if (slopeHeight < 0) {
            switch (dir) {
                case 2:
                    if (box[6] >= tileX + slopeLength || box[6] <= tileX) {
                        if (pointInBox(tileX, tileY, box)) {
                            if (actor != null) {
                                actor.posY += ((tileY - box[5]) + 2) + 0;
                            }
                            return true;
                        }
                        return false;
                    }
                    if (box[7] > tileY + 2 - (((box[6] - tileX) * 1000) / (-slopeHeight))) {
                        return false;
                    }
                    if (actor != null) {
                        actor.posY += (tileY - box[7]) - (((box[6] - tileX) * 1000) / (-slopeHeight));
                        actor.posY += 2;
                    }
                    return true;
                case 4:
                    if (box[7] >= tileY || box[7] < tileY - ((slopeLength * 1000) / (-slopeHeight))) {
                        if (!pointInBox((tileX + slopeLength) - 1, tileY - ((slopeLength * 1000) / (-slopeHeight)), box)) {
                            return false;
                        }
                        if (actor != null) {
                            actor.posX += (((tileX + slopeLength) - 1) - box[6]) + 1;
                        }
                        return true;
                    }
                    if (box[6] > tileX + (((tileY - box[7]) * (-slopeHeight)) / 1000)) {
                        return false;
                    }
                    if (actor != null) {
                        actor.posY += (tileY - box[7]) - (((box[6] - tileX) * (-1000)) / slopeHeight);
                    }
                    return true;
            }
        }
        return false;
    }

	/**
	 * Uses closed ranges: box[0] to box[2] in x and box[5] to box[3] in y. rectRelation uses the
	 * same index roles.
	 */
	private static boolean pointInBox(int px, int py, int[] box) {
        if (px < box[0] || px > box[2] || py < box[5] || py > box[3]) {
            return false;
        }
        return true;
    }
	
	
	/**
	 * Returns 1000 for overlap, 2000 when the boxes only touch on the side given by dir, and 3000
	 * otherwise. All comparisons are inclusive.
	 */
	protected static int rectRelation(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh, int dir) {
        int i;
        int[] boxA = rectCorners(ax, ay, aw, ah);
        int[] boxB = rectCorners(bx, by, bw, bh);
        if ((aw == 0 && ah == 0) || (bw == 0 && bh == 0)) {
            return 3000;
        }
        // Each box is read as four (x, y) pairs. Overlap is reported as soon as any pair of one
        // box lies inside the other's ranges.
        for (i = 0; i < 4; i++) {
            if (boxA[i << 1] >= boxB[0] && boxA[i << 1] <= boxB[2] && boxA[(i << 1) + 1] <= boxB[3] && boxA[(i << 1) + 1] >= boxB[5]) {
                return 1000;
            }
            if (boxB[i << 1] >= boxA[0] && boxB[i << 1] <= boxA[2] && boxB[(i << 1) + 1] <= boxA[3] && boxB[(i << 1) + 1] >= boxA[5]) {
                return 1000;
            }
        }
        // Catches boxes crossing like a plus sign, where no corner of either lies inside the
        // other.
        if (boxB[0] >= boxA[0] && boxB[2] <= boxA[2] && boxB[1] >= boxA[3] && boxB[7] <= boxA[5]) {
            return 1000;
        }
        if (boxA[0] >= boxB[0] && boxA[2] <= boxB[2] && boxA[1] >= boxB[3] && boxA[7] <= boxB[5]) {
            return 1000;
        }
        // Touching needs A's edge facing dir to sit exactly one unit past B's opposite edge (for
        // dir 1, boxA[1] == boxB[5] - 1). It also needs an endpoint of one box's span on the other
        // axis to fall within the other box's span.
        switch (dir) {
            case 1:
                if (boxA[1] != boxB[5] - 1 || ((boxA[0] < boxB[0] || boxA[0] > boxB[2]) && ((boxA[2] < boxB[0] || boxA[2] > boxB[2]) && ((boxB[0] < boxA[0] || boxB[0] > boxA[2]) && (boxB[2] < boxA[0] || boxB[2] > boxA[2]))))) {
                    return 3000;
                }
                return 2000;
            case 2:
                if (boxA[5] != boxB[1] + 1 || ((boxA[0] < boxB[0] || boxA[0] > boxB[2]) && ((boxA[2] < boxB[0] || boxA[2] > boxB[2]) && ((boxB[0] < boxA[0] || boxB[0] > boxA[2]) && (boxB[2] < boxA[0] || boxB[2] > boxA[2]))))) {
                    return 3000;
                }
                return 2000;
            case 4:
                if (boxA[0] != boxB[2] + 1 || ((boxA[1] > boxB[1] || boxA[1] < boxB[7]) && ((boxA[7] > boxB[1] || boxA[7] < boxB[7]) && ((boxB[1] > boxA[1] || boxB[1] < boxA[7]) && (boxB[7] > boxA[1] || boxB[7] < boxA[7]))))) {
                    return 3000;
                }
                return 2000;
            case 8:
                if (boxA[2] != boxB[0] - 1 || ((boxB[1] > boxA[1] || boxB[1] < boxA[7]) && ((boxB[7] > boxA[1] || boxB[7] < boxA[7]) && ((boxA[1] > boxB[1] || boxA[1] < boxB[7]) && (boxA[7] > boxB[1] || boxA[7] < boxB[7]))))) {
                    return 3000;
                }
                return 2000;
        }
        return 3000;
    }
	/**
	 * Returns 1500 + other.spriteSet on overlap, 2500 + other.spriteSet on touching, 3000
	 * otherwise, and -1 for a null actor; for example, spriteSet 7 overlapping gives 1507.
	 * spriteSet also indexes the sprite tables, so while it stays below 500 the bands never mix.
	 */
	protected final int checkContact(ActorState actor, ActorState other, int type) {
        if (actor == null) {
            return -1;
        }
        if (other == null) {
            return -1;
        }
        int[] ret = null;
        int[] box = new int[9];
        int[] actorBounds = getActorBounds(actor);
        for (int i = 0; i < actorBounds.length; i++) {
            box[i] = actorBounds[i];
        }
        int[] otherBounds = getActorBounds(other);
        for (int j = 0; j < otherBounds.length; j++) {
            box[j + 4] = otherBounds[j];
        }
        // Flattens the actor's box to a zero-height strip at y - height so only that edge is
        // compared with dir 2. A zero width as well would make rectRelation return 3000.
        box[1] = box[1] - box[3];
        box[3] = 0;
        box[8] = rectRelation(box[0], box[1], box[2], box[3], box[4], box[5], box[6], box[7], 2) + other.spriteSet + 500;
        if (box[8] >= 1000 && box[8] < 3000) {
            ret = box;
        }
        if (ret != null) {
            if (ret[8] >= 1000 && ret[8] < 2000) {
                return 1000 + other.spriteSet + 500;
            }
            if (ret[8] >= 2000 && ret[8] < 3000) {
                return 2000 + other.spriteSet + 500;
            }
        }
        return 3000;
    }

    /**
     * Shifts the actor clear along dir's axis using the boxes' edges. Bits are tested in the order
     * 1, 2, 4, 8, and only the first set one acts. Dir 8 with actorBox[2] 65 and obstacleBox[0] 60
     * lowers posX by 6, one more than the 65 - 60 overlap. Dir 2 shifts posY by obstacleBox[1] -
     * actorBox[5] + 2.
     */
    private static void pushOutOfRect(ActorState actor, int[] actorBox, int[] obstacleBox, int dir) {
        if ((dir & 1) == 1) {
            actor.posY = (actorBox[1] - obstacleBox[5]) + 1 != 0 ? actor.posY - ((actorBox[1] - obstacleBox[5]) + 1) : actor.posY;
        } else if ((dir & 2) == 2) {
            actor.posY += (obstacleBox[1] - actorBox[5]) + 2;
        } else if ((dir & 4) == 4) {
            actor.posX += (obstacleBox[2] - actorBox[0]) + 1;
        } else if ((dir & 8) == 8) {
            actor.posX -= (actorBox[2] - obstacleBox[0]) + 1;
        }
    }
}
