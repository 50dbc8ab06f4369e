import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class StoryTest {
    // The licence is kept with the game saved after it; each test starts unpaid with no save.
    @After
    public void unpaid() throws Exception {
        // deleteRecordStore throws for a store that does not exist, so both stores must exist when
        // each test ends.
        RecordStore.deleteRecordStore("XianmoRms");
        RecordStore.deleteRecordStore("XianmoFeeStore");
    }

    // The town's licence NPC, and a paid answer to its SMS: the stages past stage 2 open.
    private static GameHost licensed() throws Exception {
        GameHost game = GameHost.toTown();
        // Set straight past the merchant's and the smith's events, which walking there would
        // start.
        GameHost.set(game.player(), "posX", 236); // past the merchant and the smith, by the licence NPC
        game.walkToNpc('6');
        game.press('5');
        game.waitFor(56, -1, 2000);
        game.press(GameHost.LEFT_SOFT);
        game.waitFor(29, -1, 2000);
        game.paid();
        game.waitFor(54, -1, 3000);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 0, 3000);
        return game;
    }

    // To the town's second room, where the first NPC from the right leads to the stage that the test opened.
    private static void toStage(GameHost game, int stage) throws Exception {
        byte[][] open = (byte[][]) game.engineField("bonusRows");
        // Both flags of the row open the stage: for stage 7, open[7][0] and open[7][1].
        open[stage][0] = open[stage][1] = 1; // as the boss before it does when it dies (triggerEvent 81-85)
        GameHost.set(game.player(), "posX", 10);
        game.hold('4', 1000);
        game.waitFor(7, 0, 10000);
        long end = System.currentTimeMillis() + 10000;
        // Steps left in 60 ms taps until the NPC touched is the stage's own and register 49 shows
        // the touch.
        while (((int[]) game.engineField("lastNpc"))[0] != stage || game.register(49) != 1) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no NPC " + stage);
            game.hold('4', 60);
        }
        teleport(game, stage);
    }

    // 5 by a teleporter NPC and yes to its prompt.
    private static void teleport(GameHost game, int stage) throws Exception {
        game.press('5');
        assertEquals(1, game.register(44)); // its prompt is up
        game.press('5');
        // The teleport passes through screen 35 before play resumes.
        game.waitFor(35, -1, 5000);
        game.waitFor(7, 0, 10000);
        assertEquals(stage, game.engineField("offsetY"));
    }

    // A hero as strong as the end of the game walks right into the boss room beside the first: its card shows until 5.
    private static void toBoss(GameHost game) throws Exception {
        // 99999 health and attack 5000 keep the hero alive through every room on the way to the
        // boss.
        Object hero = game.player();
        ((int[]) GameHost.get(hero, "hpStats"))[0] = ((int[]) GameHost.get(hero, "hpStats"))[1] = 99999;
        ((int[]) GameHost.get(hero, "levelStats"))[0] = 90;
        ((int[]) GameHost.get(hero, "attackStats"))[0] = 5000;
        long end = System.currentTimeMillis() + 15000;
        while (game.screen() != 7 || game.sub() != 25) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no boss card");
            game.hold('6', 200);
        }
        game.press('5');
    }

    // The strong hero against a boss one blow from death, until the screen shows.
    private static void killBoss(GameHost game, int screen) throws Exception {
        // In a boss room, entry 0 is the boss.
        Object boss = ((Object[]) game.engineField("monsters"))[0];
        ((int[]) GameHost.get(boss, "hpStats"))[0] = 1;
        game.kill(boss);
        long end = System.currentTimeMillis() + 15000;
        while (game.screen() != screen) {
            if (System.currentTimeMillis() > end) throw new AssertionError("screen " + screen + " expected");
            if (game.sub() == 23) {
                game.press('5'); // the level-up panel that the boss's experience opens
            }
            Thread.sleep(40);
        }
    }

    @Test
    public void aPaidLicenceLeadsToStage3WhoseBossIsIntroduced() throws Exception {
        GameHost game = licensed();
        assertEquals(1, game.engineField("levelUnlockCount"));
        teleport(game, 3); // the licence NPC leads there once it is paid
        toBoss(game);
        game.waitFor(7, 0, 2000);
        assertEquals(17, game.engineField("roomIndex"));
        assertEquals(13, GameHost.get(((Object[]) game.engineField("monsters"))[0], "spriteSet"));
    }

    // Stage 7's boss 17 dies: cutscene 46 takes the hero back to the town, whose teleporter leads to stage 8.
    // There cutscene 45 comes before the last boss, the ending when it dies, and play goes on.
    @Test
    public void theBossesOfStages7And8EndTheStoryInOneGame() throws Exception {
        GameHost game = licensed();
        toStage(game, 7);
        toBoss(game);
        game.waitFor(7, 0, 2000);
        // After stage 7's boss dies, screen 37 comes first and the town follows.
        killBoss(game, 37);
        game.waitFor(35, -1, 15000);
        game.waitFor(7, 0, 10000);
        assertEquals(1, game.engineField("offsetY"));
        // The kill is recorded in stage 7's entry of bossRooms.
        assertEquals(1, ((byte[][][][]) game.engineField("bossRooms"))[7][0][1][0]);
        toStage(game, 8);
        toBoss(game);
        game.waitFor(37, -1, 3000);
        game.waitFor(36, -1, 15000);
        game.waitFor(7, 0, 5000);
        assertEquals(63, game.engineField("roomIndex"));
        // The last boss's death leads to screen 4, the ending.
        killBoss(game, 4);
        game.waitFor(4, 21, 5000); // the ending text scrolls until 0
        game.press('0');
        game.waitFor(4, 30, 2000);
        while (game.register(39) > 0) { // "恭喜您通关", then 0 goes on
            Thread.sleep(100);
        }
        game.press('0');
        game.waitFor(7, 0, 2000);
        // After the ending, play resumes in stage 8.
        assertEquals(8, game.engineField("offsetY"));
    }
}
