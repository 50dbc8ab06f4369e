import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrontEndTest {
    // Logos, boot loading, the sound prompt, the title animation and the main menu.
    @Test
    public void startsThroughLogosAndSoundPromptToTheMainMenu() throws Exception {
        GameHost game = GameHost.start();
        assertEquals(40, game.screen());
        game.waitFor(41, -1, 10000);
        game.waitFor(33, -1, 10000);
        game.waitFor(42, -1, 20000);
        game.press('5');
        game.waitFor(27, -1, 5000);
        game.waitFor(4, 1, 20000);
    }

    // The main-menu cursor (entries in GameData.orderIndices order).
    private static int cursor(GameHost game) throws Exception {
        byte[][][] grid = (byte[][][]) game.engineField("grid");
        byte index = (Byte) game.engineField("currentIndex");
        return grid[index][((byte[]) game.engineField("actionState"))[index]][0];
    }

    private static int volume(GameHost game) throws Exception {
        return (Byte) game.midlet.getClass().getClassLoader().loadClass("MusicManager").getMethod("getVolume").invoke(null);
    }

    private static void pause(GameHost game, boolean pause) throws Exception {
        if (pause) {
            MIDletBridge.getMIDletAccess((MIDlet) game.midlet).pauseApp();
        } else {
            MIDletBridge.getMIDletAccess((MIDlet) game.midlet).startApp();
        }
        Thread.sleep(300);
    }

    // Pausing on the menu only stops the frame loop; resuming starts it again, so keys work.
    @Test
    public void pauseAndResumeOnTheMenu() throws Exception {
        GameHost game = GameHost.toMainMenu();
        pause(game, true);
        assertEquals(true, GameHost.get(game.view(), "paused"));
        assertEquals(4, game.screen());
        pause(game, false);
        game.press('8');
        assertEquals(1, cursor(game));
    }

    // Pausing in play shows the "暂停" screen; the right soft key goes back to play.
    @Test
    public void pauseInPlayShowsThePauseScreen() throws Exception {
        GameHost game = GameHost.toMainMenu();
        game.press('5');
        game.waitFor(51, -1, 5000);
        game.press('0');
        game.waitFor(7, 0, 30000);
        pause(game, true);
        assertEquals(29, game.screen());
        pause(game, false);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(7, 0, 2000);
    }

    // The title menu's placeholder frames tell the seven entries apart; the title background (the title layer's
    // fourth sprite) and the menus' panel (frame 0 of the UI sprite 27) cover the whole screen.
    @Test
    public void titleEntriesLookDifferentOverBackgroundsThatCoverTheScreen() throws Exception {
        GameHost game = GameHost.toMainMenu();
        short[][][][] frames = (short[][][][]) game.engineField("ladderTiles");
        Set<String> entries = new HashSet<String>();
        for (int frame : new int[] {24, 25, 42, 29, 30, 31, 32}) {
            entries.add(Arrays.deepToString(frames[33][frame]));
        }
        assertEquals(7, entries.size());
        int[] background = ((int[][]) GameHost.get(game.engineField("dialogLayer"), "gridLinks"))[3];
        short[][][][] animations = (short[][][][]) game.engineField("slopeTiles");
        short[] title = frames[33][animations[33][background[1]][background[2]][1]][0];
        short[] panel = frames[27][0][0];
        short[][][] modules = (short[][][]) game.engineField("wallTiles");
        assertEquals("-120 -160 240 320", title[1] + " " + title[2] + " " + modules[33][title[0]][3] + " " + modules[33][title[0]][4]);
        assertEquals("0 0 240 320", panel[1] + " " + panel[2] + " " + modules[27][panel[0]][3] + " " + modules[27][panel[0]][4]);
    }
}
