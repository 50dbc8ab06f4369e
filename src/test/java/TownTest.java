import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TownTest {
    // The "back to town?" prompt takes the hero to the town; its save point saves and heals; Continue restores it.
    @Test
    public void savesAtTheSavePointAndContinueBringsItBack() throws Exception {
        GameHost game = GameHost.toTown();
        assertEquals(1, game.engineField("offsetY"));
        int[] hp = (int[]) GameHost.get(game.player(), "hpStats");
        // Health is set low so that the heal at the save point shows.
        hp[0] = 10;
        game.hold('6', 1500);
        game.waitFor(7, 0, 5000);
        assertEquals(1, game.register(35)); // saved: the save point rests until the hero steps away
        // Saving heals to hp[1] + hp[3]: with 100 and 20, health goes from 10 to 120.
        assertEquals(hp[1] + hp[3], hp[0]);
        int savedX = game.playerX();

        GameHost again = GameHost.toMainMenu();
        // The new menu shows the saved game in register 34.
        assertTrue(again.register(34) > 0);
        again.press('5'); // with a save the menu starts on 继续游戏
        again.waitFor(32, -1, 5000);
        again.waitFor(7, 0, 20000);
        assertEquals(1, again.engineField("offsetY"));
        assertEquals(0, again.engineField("roomIndex"));
        // Continue puts the hero near the saved spot, within 40, not exactly on it.
        assertTrue(Math.abs(again.playerX() - savedX) < 40);
    }
}
