/*
 * Walks the SMS shop from play: '#' opens the item list, LEFT_SOFT opens an item's confirm screen
 * and then the billing dialog, whose single 返回 command answers unpaid. Each test reaches play with
 * toPlay, then checks screen numbers and engine counters such as hitCount, lastIndex,
 * levelUnlockCount and reviveCount to tell a paid path from an unpaid one; one test answers paid
 * with game.paid() and finds the purchase saved.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SmsShopTest {
    // 新游戏 from the main menu, through the story, to the tutorial room of stage 0.
    private static GameHost toPlay() throws Exception {
        GameHost game = GameHost.toMainMenu();
        long end = System.currentTimeMillis() + 30000;
        // Presses '5' through the menu and story for at most 30 s; waitFor then gives play one
        // more second to reach sub-state 0.
        while (game.screen() != 7 && System.currentTimeMillis() < end) {
            game.press('5');
        }
        game.waitFor(7, 0, 1000);
        if ((Boolean) game.engineField("dialogDone")) {
            game.press('5'); // past the tutorial room's prompt
        }
        return game;
    }

    // Opens the billing dialog from a confirm screen and chooses its 返回 command.
    private static void payAndGoBack(GameHost game) throws Exception {
        game.press(GameHost.LEFT_SOFT);
        game.waitFor(29, -1, 2000);
        Displayable dialog = game.current();
        assertEquals("TaskDialog", dialog.getClass().getName());
        // getCommands is reached by reflection with setAccessible, so it can be called whatever
        // its access.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // Command 0 is the only one TaskDialog adds; its commandAction answers the listener unpaid
        // and hands the display back to the canvas.
        game.display().commandAction((Command) ((Vector<?>) commands.invoke(dialog)).get(0), dialog);
        game.waitFor(55, -1, 3000);
    }

    @Test
    public void theShopPathEndsUnpaidOnTheFailureScreen() throws Exception {
        GameHost game = toPlay();
        game.press('#');
        game.waitFor(52, -1, 2000);
        // The item refused in the trial leaves the list on screen 52 with lastIndex 2.
        game.press(GameHost.DOWN, GameHost.LEFT_SOFT); // 30000金钱: not sold in the trial
        assertEquals(52, game.screen());
        assertEquals(2, game.engineField("lastIndex"));
        game.press(GameHost.UP, GameHost.LEFT_SOFT); // 终极武器指天剑
        game.waitFor(53, -1, 2000);
        payAndGoBack(game);
        game.waitFor(52, -1, 5000);
        assertEquals(0, game.engineField("hitCount"));
    }

    @Test
    public void aPaidAnswerGrantsAndSavesTheItemOnce() throws Exception {
        GameHost game = toPlay();
        game.press('#', GameHost.LEFT_SOFT);
        game.waitFor(53, -1, 2000);
        game.press(GameHost.LEFT_SOFT);
        game.waitFor(29, -1, 2000);
        game.paid();
        game.waitFor(54, -1, 3000);
        assertEquals(1, game.engineField("hitCount"));
        // Byte 3 of the store's first record is 1 once the item is paid and saved.
        assertEquals(1, RecordStore.openRecordStore("XianmoFeeStore", false).getRecord(1)[3]);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(52, -1, 2000);
        // A second buy of the owned item stays on the list instead of opening the confirm screen.
        game.press(GameHost.LEFT_SOFT);
        assertEquals(52, game.screen());
        assertEquals(1, game.engineField("lastIndex")); // 已购买,无需再购买
    }

    @Test
    public void theLicenceAndReviveOffersEndUnpaid() throws Exception {
        GameHost game = toPlay();
        // offsetY is set to 1 only while '5' opens the licence offer, then back to 0 before
        // paying.
        GameHost.set(game.engine(), "offsetY", 1); // touching NPC 3 of stage 1, the town
        ((int[]) game.engineField("lastNpc"))[0] = 3;
        ((short[]) game.engineField("shortRegisters"))[49] = 1;
        game.press('5');
        game.waitFor(56, -1, 2000);
        GameHost.set(game.engine(), "offsetY", 0);
        payAndGoBack(game);
        game.waitFor(7, 0, 5000);
        assertEquals(0, game.engineField("levelUnlockCount"));
        while (!(Boolean) game.engineField("canOfferRevive")) {
            Thread.sleep(40); // the frame after, the living hero may be offered a revive again
        }
        Object hero = game.engineField("player");
        ((int[]) GameHost.get(hero, "hpStats"))[0] = 0; // killed, as resolveAttack leaves the hero
        ((boolean[]) GameHost.get(hero, "statusFlags"))[1] = true;
        game.waitFor(57, -1, 2000);
        payAndGoBack(game);
        game.waitFor(7, 0, 5000);
        // Going back unpaid leaves the hero at 0 health and reviveCount at 0.
        assertEquals(0, ((int[]) GameHost.get(hero, "hpStats"))[0]);
        assertEquals(0, game.engineField("reviveCount"));
    }
}
