import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class ShopTest {
    // The walk to the merchant passes the save point; without this the next test's menu would start on 继续游戏.
    @After
    public void noSavedGame() throws Exception {
        // deleteRecordStore throws when the store is missing, so every test here has to save,
        // which the walk to the merchant does.
        RecordStore.deleteRecordStore("XianmoRms");
    }

    private static int event(GameHost game) throws Exception {
        return ((int[]) game.engineField("activeEvent"))[0];
    }

    private static int[] money(GameHost game) throws Exception {
        return (int[]) GameHost.get(game.player(), "moneyStats");
    }

    private static int[] counts(GameHost game) throws Exception {
        return (int[]) game.engineField("itemCounts");
    }

    // Walks right until the words of the event start (the save point on the way saves and lets the hero go on).
    private static void walkTo(GameHost game, int event) throws Exception {
        // Fails after 15 s; each step is 100 ms of walking right.
        long end = System.currentTimeMillis() + 15000;
        while (event(game) != event) {
            if (System.currentTimeMillis() > end) throw new AssertionError("event " + event + " did not start");
            game.hold('6', 100);
        }
    }

    // From a new game, to the merchant: his first words end in his shop, which opens on the buy tab.
    private static GameHost toShop(int money) throws Exception {
        GameHost game = GameHost.toTown();
        money(game)[0] = money;
        walkTo(game, 29);
        // Answers the merchant's words until screen 4, sub-state 12, his shop.
        game.confirmUntil(4, 12, 10000);
        return game;
    }

    @Test
    public void buysWithTheQuantityPicker() throws Exception {
        GameHost game = toShop(10000);
        game.press('8', '8', '8', '8', '8'); // 物品8, 2500 each: it has the quantity picker
        // 5 opens the picker at 1; two 6s raise it to 3.
        game.press('5', '6', '6');
        assertEquals(3, game.register(8));
        game.press('5', '5');
        // 10000 - 3 × 2500 leaves 2500.
        assertEquals(10000 - 3 * 2500, money(game)[0]);
        assertEquals(3, counts(game)[8]);
    }

    // In a continued game (the buy list is not saved) and without money: 金钱不足.
    @Test
    public void refusesABuyWithoutMoneyInAContinuedGame() throws Exception {
        // The save comes from this first game; the second game continues from it.
        GameHost.toTown().hold('6', 1500); // the save point saves
        GameHost game = GameHost.toMainMenu();
        game.press('5'); // 继续游戏
        game.waitFor(7, 0, 20000);
        walkTo(game, 29);
        game.confirmUntil(4, 12, 10000);
        game.press('5'); // 物品2 costs 750
        assertEquals((byte) 1, game.engineField("subState")); // the message 金钱不足
        // The refusal spends nothing and adds nothing.
        assertEquals(0, money(game)[0]);
        assertEquals(0, counts(game)[2]);
    }

    @Test
    public void sellsAfterComingBackWith5() throws Exception {
        GameHost game = toShop(0);
        // Right soft leaves the shop for play; 5 by the merchant reopens it.
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 0, 2000);
        counts(game)[12] = 5; // 物品12, bought earlier (the sell list keeps its place)
        game.confirmUntil(4, 12, 10000); // 5 by the merchant: "要买点什么吗？", then his shop
        game.press('6', '8'); // the sell tab, 物品12
        // 5 opens the picker, 6 makes it two, then two 5s confirm. 25 is 2 × 50 / 4; a quarter per
        // item in whole numbers would give 24.
        game.press('5', '6', '5', '5'); // two of them, at a quarter of 50 each
        assertEquals(25, money(game)[0]);
        assertEquals(3, counts(game)[12]);
    }

    @Test
    public void theSmithUpgradesAnArtifactForYuanshenAndGold() throws Exception {
        GameHost game = toShop(5000);
        GameHost.set(game.player(), "spiritPoints", 1000); // 元神
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 0, 2000);
        walkTo(game, 22);
        // Each 5 moves the smith's words on until no event runs.
        while (event(game) != 0) { // the smith's first words
            game.press('5');
        }
        game.confirmUntil(4, 28, 10000); // 5 by him: "要强化神器吗？", then the upgrade
        byte artifact = ((byte[]) game.engineField("ownedArtifacts"))[0];
        game.press('5', '5'); // "是否升级神器?" 100 元神, 2000 金币: yes
        assertEquals(artifact + 1, ((byte[]) game.engineField("ownedArtifacts"))[0]);
        // 1000 - 100 leaves 900 元神, and 5000 - 2000 leaves 3000 gold.
        assertEquals(900, GameHost.get(game.player(), "spiritPoints"));
        assertEquals(3000, money(game)[0]);
    }
}
