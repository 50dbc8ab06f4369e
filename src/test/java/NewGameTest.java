import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    private GameHost game;

    private int step() throws Exception {
        // dialogStep is static: the tutorial objective's progress, which only rises.
        return (Integer) GameHost.field(game.engine().getClass(), null, "dialogStep");
    }

    // Presses the keys, again each time until the tutorial's objective has reached the step.
    private void pressUntil(int step, int... keys) throws Exception {
        // The keys are pressed again at least every 300 ms until the step is reached, within 15 s.
        // With no keys this only waits.
        for (long end = System.currentTimeMillis() + 15000; step() < step; Thread.sleep(300)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("step " + step + " expected, was " + step());
            game.press(keys);
        }
    }

    // Walks right into the next room and answers its hint.
    private void toRoom(int room) throws Exception {
        game.confirmTutorial();
        // Walks right in 500 ms bursts until roomIndex equals the room, passing rooms in between;
        // the limit is 20 s.
        for (long end = System.currentTimeMillis() + 20000; (Integer) game.engineField("roomIndex") != room; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("room " + room + " expected");
            game.hold('6', 500);
        }
        game.waitFor(7, 0, 10000);
        game.confirmTutorial();
    }

    // Kills the room's monsters, answering the level-up panel that a kill may open.
    private void killAll() throws Exception {
        for (Object m : (Object[]) game.engineField("monsters")) {
            game.kill(m);
            // A nonzero sub-screen is an open panel, such as level-up; 5 closes it.
            while (game.sub() != 0) {
                game.press('5');
            }
        }
    }

    // New game: the story and the opening cutscene lead into the tutorial. Its rooms are played by the keys that
    // their hints name, up to the teleporter NPC, whose "back to town?" prompt takes the hero into the town.
    @Test
    public void aNewGamePlaysThroughTheTutorialIntoTheTown() throws Exception {
        game = GameHost.newGame();
        assertNotNull(game.player());
        assertEquals(0, game.engineField("offsetY"));
        assertEquals(0, game.engineField("roomIndex"));
        assertEquals(true, GameHost.field(game.engine().getClass(), null, "tutorialMode"));

        // room 0: walk both ways
        game.confirmTutorial();
        int start = game.playerX();
        game.hold('6', 1000);
        assertTrue(game.playerX() > start);
        game.hold('4', 600);
        // No keys are pressed here; the walking above must be enough to reach step 3.
        pressUntil(3);
        toRoom(1);
        // room 1: strike, strike again, step back while striking, then kill the monsters
        pressUntil(6, '5', '5');
        // Holds 5 while stepping away from the facing direction, at most 20 times.
        for (int i = 0; i < 20 && step() < 7; i++) {
            game.display().keyPressed('5');
            game.hold((Byte) GameHost.get(game.player(), "direction") == 1 ? '4' : '6', 300);
            game.display().keyReleased('5');
        }
        pressUntil(7);
        killAll();
        pressUntil(9);
        toRoom(2);
        // room 2: jump with 2, 1 and 3, then strike in the air
        pressUntil(11, '2');
        pressUntil(12, '1');
        pressUntil(13, '3');
        pressUntil(16, '2', '5');
        // Room 3 is passed on the way, since toRoom walks until roomIndex is 4.
        toRoom(4);
        // room 4: its monsters stand until they are killed
        Thread.sleep(1500);
        // Step 17 still holds after 1.5 s with no input: the monsters have not ended the
        // objective.
        assertEquals(17, step());
        killAll();
        pressUntil(19);
        toRoom(5);
        pressUntil(23, '8');
        toRoom(7);
        toRoom(9);
        // room 9: the skill costs nothing in the tutorial, and the objective goes on
        int mp = ((int[]) GameHost.get(game.player(), "mpStats"))[0];
        pressUntil(27, '7');
        // MP is unchanged after the skill, so the tutorial charged nothing for it.
        assertEquals(mp, ((int[]) GameHost.get(game.player(), "mpStats"))[0]);
        toRoom(10);
        game.walkToNpc('6');
        game.press('5');
        assertEquals(1, game.register(44)); // the prompt is up
        game.answerYesToTown();
        // offsetY 1 is the town stage, as DialogueTest also checks after answering yes.
        assertEquals(1, game.engineField("offsetY"));
    }
}
