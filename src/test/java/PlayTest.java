/*
 * Drives a live game through GameHost to check play on screen 7: walking, jumping, striking, skill
 * costs, levelling, potions and the boss timer. Each test first calls toPlay, which fills the
 * shared game and hero fields; every helper goes through those two, so none may run before it.
 * Keys are held for measured times with Thread.sleep and results are read back from fields by
 * name, so the checks depend on the game's timing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The play screen 7/0: moving, fighting, skills, experience, potions and the boss's battle timer.
public class PlayTest {
    private GameHost game;
    private Object hero;

    // A new game up to the tutorial's first room, its opening message answered.
    private void toPlay() throws Exception {
        game = GameHost.toMainMenu();
        game.press('5');
        while (game.screen() != 7) {
            game.press('#');
        }
        Thread.sleep(600);
        game.press('5');
        // The engine's player object, read once per game; x, y and stat all read from it.
        hero = game.engineField("player");
    }

    private int x() throws Exception {
        return (Integer) GameHost.get(hero, "posX");
    }

    private int y() throws Exception {
        return (Integer) GameHost.get(hero, "posY");
    }

    private int[] stat(String name) throws Exception {
        // Tests write into the returned array, as aKillPastTheThresholdGainsALevel does to set
        // experience.
        return (int[]) GameHost.get(hero, name);
    }

    private void hold(int key, long millis) throws Exception {
        game.display().keyPressed(key);
        Thread.sleep(millis);
        game.display().keyReleased(key);
    }

    // The highest point the hero reaches within the time.
    private int peak(long millis) throws Exception {
        int top = y();
        // Samples y every 20 ms until the time runs out; a larger y is higher, the floor being 40
        // and a jump passing 80.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            top = Math.max(top, y());
        }
        return top;
    }

    private Object monster(int kind) throws Exception {
        for (Object m : (Object[]) game.engineField("monsters")) {
            if (m != null && (Integer) GameHost.get(m, "spriteSet") == kind) {
                return m;
            }
        }
        throw new AssertionError("no monster of kind " + kind);
    }

    // Walks to the tutorial's second room, where a flyer (kind 1) and a walker (kind 2) roam.
    private void toMonsterRoom() throws Exception {
        hold('6', 300);
        hold('4', 300);
        Thread.sleep(1200);
        // Holding right for 4 s carries the hero into the next room; waitFor then waits up to 10 s
        // for screen 7 with sub-state 0 before '5' is pressed.
        hold('6', 4000);
        game.waitFor(7, 0, 10000);
        Thread.sleep(500);
        game.press('5');
    }

    @Test
    public void walksJumpsAndDropsThroughALedge() throws Exception {
        toPlay();
        int x0 = x();
        hold('6', 500);
        assertTrue(x() > x0);
        int x1 = x();
        hold('4', 300);
        assertTrue(x() < x1);

        // '2' jumps; a second '2' 350 ms after the first must add more than 40 to the single
        // jump's peak.
        hold('2', 100);
        int single = peak(1500);
        assertEquals(40, y());
        hold('2', 100);
        Thread.sleep(350);
        hold('2', 100);
        int twice = peak(2000);
        assertTrue(single > 80 && twice > single + 40);
        assertEquals(40, y());

        int x2 = x();
        hold('3', 100);
        assertTrue(peak(1500) > 80);
        assertTrue(x() > x2 + 20);

        // up onto the ledge over the room's middle (y 101), then 8 crouches and a second 8 drops through it
        while (x() < 88) {
            hold('6', 80);
        }
        hold('2', 100);
        Thread.sleep(450);
        hold('2', 100);
        Thread.sleep(250);
        hold('6', 350);
        Thread.sleep(1500);
        assertEquals(101, y());
        hold('8', 100);
        Thread.sleep(300);
        // The first '8' leaves 17 in the hero's first command byte; only the second makes it fall
        // back to the floor at 40.
        assertEquals(17, ((byte[]) GameHost.get(hero, "commands"))[0]);
        hold('8', 100);
        Thread.sleep(1200);
        assertEquals(40, y());
    }

    @Test
    public void strikesAMonsterDeadForExperienceAndItsMoney() throws Exception {
        toPlay();
        toMonsterRoom();
        Object walker = monster(2);
        int spawn = (Integer) GameHost.get(walker, "posX");
        Thread.sleep(800);
        assertTrue((Integer) GameHost.get(walker, "posX") != spawn);
        game.kill(walker);
        // Health drops to 0 and experience is credited at once, but alive turns false only after a
        // short delay.
        assertEquals(0, ((int[]) GameHost.get(walker, "hpStats"))[0]);
        assertTrue(stat("expStats")[0] > 0);
        Thread.sleep(800);
        assertEquals(false, GameHost.get(walker, "alive"));
        // the money falls where the walker died; a hero standing there has taken it already
        Object drop = ((Object[][]) GameHost.get(walker, "grid"))[0][0];
        // Up to 40 steps of 100 ms toward the drop's x, stopping once the drop is gone or money
        // arrives; each step checks lastAnim is still 9.
        for (int i = 0; i < 40 && drop != null && stat("moneyStats")[0] == 0; i++) {
            assertEquals(9, GameHost.get(drop, "lastAnim"));
            hold((Integer) GameHost.get(drop, "posX") > x() ? '6' : '4', 100);
        }
        assertTrue(stat("moneyStats")[0] > 0);
    }

    // Outside the tutorial, where skills are free.
    @Test
    public void skillsSpendSpiritPower() throws Exception {
        toPlay();
        GameHost.setStatic(game.engine(), "tutorialMode", false);
        int mp = stat("mpStats")[0];
        game.press('7');
        // '7' costs at least 57 MP, and '9' a second later brings the total spent past 100.
        assertTrue(stat("mpStats")[0] <= mp - 57);
        Thread.sleep(1000);
        game.press('9');
        assertTrue(stat("mpStats")[0] < mp - 100);
    }

    @Test
    public void aKillPastTheThresholdGainsALevel() throws Exception {
        toPlay();
        toMonsterRoom();
        int hp = stat("hpStats")[1];
        int mp = stat("mpStats")[1];
        // Experience one short of the threshold held in expStats[1], so any kill crosses it.
        stat("expStats")[0] = stat("expStats")[1] - 1;
        game.kill(monster(2));
        game.waitFor(7, 23, 3000); // the level-up panel
        assertEquals(2, stat("levelStats")[0]);
        // A level adds 20 to the health maximum and 10 to the MP maximum: a maximum of 100 becomes
        // 120.
        assertEquals(hp + 20, stat("hpStats")[1]);
        assertEquals(mp + 10, stat("mpStats")[1]);
        game.press('5');
        game.waitFor(7, 0, 2000);
    }

    @Test
    public void aPotionIsDrunkWhenHealthRunsLow() throws Exception {
        toPlay();
        // Waits at most 150 × 100 ms, 15 s, for activeEvent[0] to return to 0.
        for (int i = 0; i < 150 && ((int[]) game.engineField("activeEvent"))[0] != 0; i++) {
            Thread.sleep(100); // the tutorial's opening hint holds the world's upkeep for a while
        }
        ((int[]) game.engineField("itemCounts"))[12] = 1;
        stat("hpStats")[0] = 40;
        Thread.sleep(1000);
        assertEquals(0, ((int[]) game.engineField("itemCounts"))[12]);
        // One potion taken without a key press: health 40 plus 100 gives 140, and the count drops
        // from 1 to 0.
        assertEquals(140, stat("hpStats")[0]);
    }

    // Stage 3 opens only with the licence, so the test sends the hero to its boss room (17) as a teleport does.
    @Test
    public void theBossFightIsTimedAndItsKillRewarded() throws Exception {
        toPlay();
        Object engine = game.engine();
        // Up to three one-second tries, each setting stage 3, room 17 and screen state 35.
        for (int i = 0; i < 3 && (Integer) game.engineField("roomIndex") != 17; i++) {
            GameHost.set(engine, "tutorialMode", false);
            GameHost.set(engine, "offsetY", 3);
            GameHost.set(engine, "roomIndex", 17);
            ((int[]) game.engineField("stepTimers"))[2] = 0;
            ((int[]) game.engineField("screenState"))[0] = 35;
            Thread.sleep(1000);
        }
        game.waitFor(7, -1, 3000);
        Object boss = monster(13);
        Thread.sleep(1000);
        int ticks = (Integer) game.engineField("bossFightTicks");
        Thread.sleep(500);
        assertTrue(ticks > 0 && (Integer) game.engineField("bossFightTicks") > ticks);

        while (game.sub() != 0) {
            game.press('5');
        }
        hold('4', 1000);
        ((int[]) GameHost.get(boss, "hpStats"))[0] = 1;
        game.kill(boss);
        assertEquals(0, ((int[]) GameHost.get(boss, "hpStats"))[0]);
        Thread.sleep(500);
        // After the kill the timer is reset to 0 and the hero holds more than 100 spiritPoints.
        assertEquals(0, game.engineField("bossFightTicks"));
        assertTrue((Integer) GameHost.get(hero, "spiritPoints") > 100);
    }
}
