import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// The menus reached from play: pause menu, interrupt pause, map, status page, BOSS viewer, level-up and game over.
public class GameMenusTest {
    // A new game up to the play screen of the tutorial, its first goal box closed.
    private static GameHost play() throws Exception {
        GameHost game = GameHost.toMainMenu();
        // Register 34 is nonzero when a save exists; the save test below asserts it becomes 1.
        if (game.register(34) > 0) {
            game.press(GameHost.UP); // with a save the cursor starts on 继续游戏
        }
        game.press('5');
        // Still on screen 4 after 5 means the overwrite question is up.
        if (game.screen() == 4) {
            game.press(GameHost.LEFT_SOFT); // 新游戏会清除旧存档: 是
        }
        // At most 20 presses through the story screen 51.
        for (int i = 0; i < 20 && game.screen() == 51; i++) {
            game.press('5');
        }
        game.waitFor(7, 0, 20000);
        // Up to 5 presses close the first goal box; dialogDone is static and read through the
        // engine.
        for (int i = 0; i < 5 && (Boolean) game.engineField("dialogDone"); i++) {
            game.press('5');
        }
        return game;
    }

    private static Object player(GameHost game) throws Exception {
        return game.engineField("player");
    }

    private static int[] stat(GameHost game, String name) throws Exception {
        return (int[]) GameHost.get(player(game), name);
    }

    private static void call(GameHost game, String name, Object... args) throws Exception {
        // Unlike GameHost.call, this also searches the engine's superclasses.
        for (Class<?> c = game.engine().getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(game.engine(), args);
                    return;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    // Left soft key pauses, the entry chosen with 2/8 shows; 神秘商店 opens screen 52; help returns to the menu;
    // save writes the game and goes to the title.
    @Test
    public void pauseMenuOpensTheShopAndHelpAndSavesTheGame() throws Exception {
        GameHost game = play();
        game.press(GameHost.LEFT_SOFT);
        game.waitFor(7, 2, 2000);
        // The frame is taken only after 8 opening ticks, so a difference below comes from DOWN,
        // not from the animation.
        while ((Integer) game.engineField("commandPanelIntroTicks") < 8) { // the menu's opening animation
            Thread.sleep(20);
        }
        int[] menu = GameHost.frame();
        game.press(GameHost.DOWN);
        assertTrue(GameHost.differ(menu, GameHost.frame(), 60, 80, 120, 164)); // the chosen entry moves on the panel
        game.press('5');
        game.waitFor(52, -1, 2000);
        // Leaves the shop and reaches help through the pause menu. Help shows the main menu's help
        // screen, 4/4.
        game.press(GameHost.RIGHT_SOFT, GameHost.LEFT_SOFT, GameHost.UP, GameHost.UP, '5');
        game.waitFor(4, 4, 2000);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 2, 2000);
        ((int[]) game.engineField("itemCounts"))[12] = 3; // three potions, as bought
        // Saving ends on the title menu 4/1, and continuing reloads the save, so the count of 3
        // must survive both.
        game.press(GameHost.DOWN, '5');
        game.waitFor(4, 1, 20000);
        assertEquals(1, game.register(34));
        while (game.register(73) != 1) {
            Thread.sleep(40);
        }
        game.press('5'); // 继续游戏
        game.waitFor(7, 0, 20000);
        assertEquals(3, ((int[]) game.engineField("itemCounts"))[12]);
    }

    // Hiding the MIDlet shows 暂停; after it is shown again the right soft key resumes play.
    @Test
    public void hiddenGamePausesAndRightSoftKeyResumes() throws Exception {
        GameHost game = play();
        MIDletAccess access = MIDletBridge.getMIDletAccess((MIDlet) game.midlet);
        access.pauseApp();
        // pauseApp switches to screen 29 at once, so the check needs no wait.
        assertEquals(29, game.screen());
        access.startApp();
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 0, 2000);
        game.press(GameHost.LEFT_SOFT);
        game.waitFor(7, 2, 2000);
    }

    // Key 0 opens the map with the explored share; the arrows scroll it; 0 leaves.
    @Test
    public void mapScrollsAndShowsTheExploredShare() throws Exception {
        GameHost game = play();
        game.press('0');
        game.waitFor(7, 13, 2000);
        // The first room already counts as explored, so the share is above 0.
        assertTrue(((byte[]) game.engineField("explorePercents"))[0] > 0);
        short x = game.register(17);
        game.press(GameHost.RIGHT);
        // Register 17 is the map's horizontal scroll; RIGHT must raise it.
        assertTrue(game.register(17) > x);
        game.press('0');
        game.waitFor(7, 0, 2000);
    }

    // Equipment tab: a second weapon, as picked up, is equipped and adds its attack.
    @Test
    public void equipmentTabEquipsAnOwnedWeapon() throws Exception {
        GameHost game = play();
        byte[][] weapons = (byte[][]) game.engineField("weaponRecords");
        // Records the second weapon as the game would after a pick-up, before the equipment tab is
        // opened.
        weapons[1][0] = 1;
        weapons[1][1] = 1;
        GameHost.set(game.engine(), "ownedWeapons", new byte[] {0, 1});
        ((byte[]) game.engineField("weaponEquipFlags"))[1] = 0;
        ((int[]) game.engineField("weaponAttack"))[1] = 240;
        // The right soft key opens the status page, RIGHT moves to the equipment tab, DOWN moves
        // to the second weapon and 5 equips it.
        game.press(GameHost.RIGHT_SOFT, GameHost.RIGHT, GameHost.DOWN, '5');
        assertEquals(1, ((Byte) GameHost.get(player(game), "weaponId")).intValue());
        assertEquals(1, ((byte[]) game.engineField("ownedWeapons"))[0]);
        // Total attack is base plus the weapon's 240; for example, a base of 30 gives 270.
        assertEquals(stat(game, "attackStats")[0] + 240, stat(game, "attackStats")[1]);
    }

    // Item tab: a potion asks 确定使用? and then heals 100 and is used up.
    @Test
    public void itemTabUsesAPotion() throws Exception {
        GameHost game = play();
        ((int[]) game.engineField("itemCounts"))[12] = 2;
        // 50 + 100 = 150. The check expects the full 100, so max hp in a new game is at least 150.
        stat(game, "hpStats")[0] = 50;
        // The first 5 chooses the potion and the second confirms it.
        game.press(GameHost.RIGHT_SOFT, GameHost.RIGHT, GameHost.RIGHT, GameHost.DOWN, '5', '5');
        assertEquals(1, ((int[]) game.engineField("itemCounts"))[12]);
        assertEquals(150, stat(game, "hpStats")[0]);
    }

    // Artifact tab: with both slots full the first artifact is taken off, then put on again, with its attack bonus.
    @Test
    public void artifactTabUnequipsAndEquipsWithItsBonus() throws Exception {
        GameHost game = play();
        // The static array is read once. The checks below rely on the game changing this array in
        // place.
        byte[] slots = (byte[]) GameHost.field(game.view().getClass(), null, "slotBinding");
        game.press(GameHost.RIGHT_SOFT, GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT, '5');
        assertEquals("装备栏已满，无法装备,是否卸载?", game.engineField("currentText"));
        game.press('5');
        // -1 marks an empty slot; the attack bonus in attackStats[3] drops to 0 with it.
        assertEquals(-1, slots[0]);
        assertEquals(0, stat(game, "attackStats")[3]);
        game.press('5');
        assertEquals("成功装备该神器", game.engineField("currentText"));
        assertEquals(0, slots[0]);
        // 50 is the first artifact's attack bonus, held in attackStats[3].
        assertEquals(50, stat(game, "attackStats")[3]);
    }

    // Pause menu BOSS entry: the list, a boss's pages, back to the list and to play.
    @Test
    public void bossViewerShowsABossPage() throws Exception {
        GameHost game = play();
        game.press(GameHost.LEFT_SOFT, GameHost.DOWN, GameHost.DOWN, GameHost.DOWN, '5');
        game.waitFor(4, 32, 2000);
        game.press('5');
        // tabSteps[0] is 1 on a boss page and 0 on the list. Register 67 is 1 here; in help it
        // holds the page count.
        assertEquals(1, ((byte[]) game.engineField("tabSteps"))[0]);
        assertEquals(1, game.register(67));
        game.press(GameHost.RIGHT_SOFT);
        assertEquals(0, ((byte[]) game.engineField("tabSteps"))[0]);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 0, 2000);
    }

    // Experience past the threshold, as from a kill, opens the level-up panel; 5 closes it.
    @Test
    public void levelUpPanelOpensWhenExperiencePassesTheThreshold() throws Exception {
        GameHost game = play();
        // 200 experience passes the threshold; the level-up panel is sub-screen 23 and the level
        // becomes 3.
        call(game, "addExperience", player(game), 200);
        game.waitFor(7, 23, 15000);
        assertEquals(3, stat(game, "levelStats")[0]);
        game.press('5');
        game.waitFor(7, 0, 2000);
    }

    // Death with a 九转还魂丹 asks to use it and revives; without one, past the unpaid offer, 是否继续 reloads the save.
    @Test
    public void gameOverRevivesWithAPillOrContinuesFromTheSave() throws Exception {
        GameHost game = play();
        ((int[]) game.engineField("itemCounts"))[8] = 1;
        // hp 0 alone does not start death; the flag below is also needed.
        stat(game, "hpStats")[0] = 0;
        ((boolean[]) GameHost.get(player(game), "statusFlags"))[1] = true; // as a killing blow sets it
        game.waitFor(7, 19, 5000);
        // subState 1 offers the pill; after it is used up, the second death shows subState 0.
        assertEquals(1, ((Byte) game.engineField("subState")).intValue());
        game.press('5');
        game.waitFor(7, 0, 2000);
        assertEquals(0, ((int[]) game.engineField("itemCounts"))[8]);
        // Reviving restores hp to its maximum, hpStats[1].
        assertEquals(stat(game, "hpStats")[1], stat(game, "hpStats")[0]);
        stat(game, "hpStats")[0] = 0;
        ((boolean[]) GameHost.get(player(game), "statusFlags"))[1] = true;
        // Without a pill, screen 57 offers the unpaid option first; the right soft key declines
        // it.
        game.waitFor(57, -1, 2000);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 19, 5000);
        assertEquals(0, ((Byte) game.engineField("subState")).intValue());
        game.press('5');
        // Screen 32 loads the save before play resumes at 7/0.
        game.waitFor(32, -1, 2000);
        game.waitFor(7, 0, 20000);
    }
}
