import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * DialogueTest uses only the town reached through GameHost.toTown, so both tests begin beside the
 * same start point and walk left.
 */
public class DialogueTest {
    // Talking to an NPC opens its dialogue; 5 pages through it and play goes on.
    @Test
    public void talksToAnNpcAndPagesThroughTheDialogue() throws Exception {
        GameHost game = GameHost.toTown();
        game.walkToNpc('4');
        assertEquals(1, game.register(49)); // beside the NPC
        game.press('5');
        assertEquals(1, game.register(44));
        assertEquals(48, ((int[]) game.engineField("activeEvent"))[0]);
        // Register 44 stays nonzero while the dialogue is open. Each 5 turns a page until it drops
        // to 0.
        while (game.register(44) != 0) {
            game.press('5');
        }
        assertEquals(0, ((int[]) game.engineField("activeEvent"))[0]);
        assertEquals(false, game.engineField("busy"));
    }

    // The teleporter NPC asks "back to town?", and the question shows; yes takes the hero there.
    @Test
    public void theTeleporterNpcTakesTheHeroBackToTown() throws Exception {
        GameHost game = GameHost.toTown();
        game.hold('4', 3000);
        game.waitFor(7, 0, 10000);
        Thread.sleep(500);
        assertEquals(1, game.engineField("roomIndex"));
        game.walkToNpc('4');
        int[] scene = GameHost.frame();
        game.press('5');
        assertEquals(64, ((int[]) game.engineField("activeEvent"))[0]);
        // The rectangle is compared with the frame taken before 5 was pressed, so only a change
        // caused by the press counts.
        assertTrue(GameHost.differ(scene, GameHost.frame(), 95, 140, 50, 12)); // the question's words
        game.press('5');
        // Waiting for screen 35 first keeps the next wait for 7/0 from passing at once on the old
        // play screen.
        game.waitFor(35, -1, 5000);
        game.waitFor(7, 0, 10000);
        assertEquals(1, game.engineField("offsetY"));
        assertEquals(0, game.engineField("roomIndex"));
    }
}
