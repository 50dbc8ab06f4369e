import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    // New game: the story, the opening cutscene and the stage loading lead to the tutorial's first room.
    @Test
    public void newGameGoesThroughTheStoryIntoTheTutorial() throws Exception {
        GameHost game = GameHost.newGame();
        assertNotNull(game.player());
        assertEquals(0, game.engineField("offsetY"));
        assertEquals(0, game.engineField("offsetX"));
        assertEquals(true, GameHost.field(game.engine().getClass(), null, "alternateMode"));

        // the tutorial's first objectives: walk both ways; then the way to the next room opens
        game.confirmTutorial();
        int start = game.playerX();
        game.hold('6', 1000);
        assertTrue(game.playerX() > start);
        game.hold('4', 600);
        while ((Integer) GameHost.field(game.engine().getClass(), null, "dialogStep") < 3) {
            Thread.sleep(100);
        }
        game.confirmTutorial();
        game.hold('6', 5000);
        game.waitFor(7, 0, 10000);
        assertEquals(1, game.engineField("offsetX"));
    }
}
