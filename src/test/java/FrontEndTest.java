import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class FrontEndTest {
    // Logos, boot loading, the sound prompt, the title animation and the main menu.
    @Test
    public void startsThroughLogosAndSoundPromptToTheMainMenu() throws Exception {
        GameHost game = GameHost.start();
        // Screen 40 is the first screen right after start. Each later wait passes through the next
        // boot screen in order, with long limits for loading.
        assertEquals(40, game.screen());
        game.waitFor(41, -1, 30000);
        game.waitFor(33, -1, 30000);
        game.waitFor(42, -1, 60000);
        game.press('5');
        game.waitFor(27, -1, 5000);
        game.waitFor(4, 1, 60000);
    }

    // The main-menu cursor (entries in GameData.titleMenuOptions order).
    private static int cursor(GameHost game) throws Exception {
        // listCursors is indexed by the current tab, then by that tab's step; element 0 is the
        // chosen entry.
        byte[][][] grid = (byte[][][]) game.engineField("listCursors");
        byte index = (Byte) game.engineField("tabIndex");
        return grid[index][((byte[]) game.engineField("tabSteps"))[index]][0];
    }

    // Moves the menu cursor down to the entry and selects it with the key.
    private static void select(GameHost game, int entry, int key) throws Exception {
        // At most 7 presses of 8, one per entry, so a cursor that never reaches the entry ends the
        // loop and the assert below reports it.
        for (int i = 0; i < 7 && cursor(game) != entry; i++) {
            game.press('8');
        }
        assertEquals(entry, cursor(game));
        game.press(key);
    }

    private static int volume(GameHost game) throws Exception {
        // MusicManager is loaded through the MIDlet's class loader, where the game's classes live.
        // getVolume is static, hence invoke(null), and it returns a Byte.
        return (Byte) game.midlet.getClass().getClassLoader().loadClass("MusicManager").getMethod("getVolume").invoke(null);
    }

    // The volume MusicManager reads from its store when the game starts again (the boot screen later sets its own).
    private static int volumeOnNextStart() throws Exception {
        GameHost game = GameHost.start();
        // The canvas is read as soon as it exists, before the boot screen sets its own volume.
        while (game.view() == null) {
            Thread.sleep(10);
        }
        return volume(game);
    }

    private static void pause(GameHost game, boolean pause) throws Exception {
        if (pause) {
            // The same lifecycle calls the emulator makes. The 300 ms afterwards give the frame
            // loop time to react.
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
        // The cursor starts on entry 0, so one press of 8 moves it to 1 only if keys reach the
        // game after resuming.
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
        short[][][][] frames = (short[][][][]) game.engineField("spriteFrames");
        Set<String> entries = new HashSet<String>();
        // Frame indices in sprite 33 of the seven entries. The set keeps 7 items only if no two
        // frames are equal.
        for (int frame : new int[] {24, 25, 42, 29, 30, 31, 32}) {
            entries.add(Arrays.deepToString(frames[33][frame]));
        }
        assertEquals(7, entries.size());
        // gridLinks[3] is the fourth link. Its elements 1 and 2 index spriteAnims, whose element 1
        // is the frame number.
        int[] background = ((int[][]) GameHost.get(game.engineField("titleSprite"), "gridLinks"))[3];
        short[][][][] animations = (short[][][][]) game.engineField("spriteAnims");
        short[] title = frames[33][animations[33][background[1]][background[2]][1]][0];
        short[] panel = frames[27][0][0];
        short[][][] modules = (short[][][]) game.engineField("spriteClips");
        // A frame part is module index, x and y; a module's elements 3 and 4 are width and height.
        // An offset of -120,-160 with 240x320, drawn at the screen centre 120,160, spans 0..240 by
        // 0..320.
        assertEquals("-120 -160 240 320", title[1] + " " + title[2] + " " + modules[33][title[0]][3] + " " + modules[33][title[0]][4]);
        assertEquals("0 0 240 320", panel[1] + " " + panel[2] + " " + modules[27][panel[0]][3] + " " + modules[27][panel[0]][4]);
    }

    // Help: two pages turned with 6 and 4; the right soft key goes back to the menu.
    @Test
    public void helpTurnsItsTwoPages() throws Exception {
        GameHost game = GameHost.toMainMenu();
        select(game, 4, '5');
        game.waitFor(4, 4, 2000);
        // Register 66 is the page shown and register 67 the page count: "0/2" is page 0 of two.
        assertEquals("0/2", game.register(66) + "/" + game.register(67));
        game.press('6');
        assertEquals(1, game.register(66));
        game.press('4');
        assertEquals(0, game.register(66));
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(4, 1, 2000);
    }

    // About: the credits page, left with the right soft key.
    @Test
    public void aboutShowsTheCredits() throws Exception {
        GameHost game = GameHost.toMainMenu();
        select(game, 5, GameHost.FIRE);
        game.waitFor(4, 5, 2000);
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(4, 1, 2000);
    }

    // Settings: 6 raises the music volume, 4 lowers it; it is saved and read back when the game starts again.
    @Test
    public void settingsChangeTheMusicVolumeAndKeepIt() throws Exception {
        GameHost game = GameHost.toMainMenu();
        select(game, 3, GameHost.LEFT_SOFT);
        game.waitFor(4, 3, 2000);
        assertEquals(2, volume(game));
        // From 2, the steps are 2 + 1 + 1 - 1 = 3. If the volume stopped at 3, the result would be
        // 2 instead.
        game.press('6', '6', '4');
        assertEquals(3, volume(game));
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(4, 1, 2000);
        // start() restarts the MIDlet in the same host; the record store keeps the saved volume.
        assertEquals(3, volumeOnNextStart());
    }

    // The sound prompt's "否" is saved as volume 0 and read back when the game starts again.
    @Test
    public void soundPromptAnswerIsSaved() throws Exception {
        GameHost game = GameHost.start();
        game.waitFor(42, -1, 60000);
        // The right soft key answers no; toMainMenu answers with 5 and gets volume 2.
        game.press(GameHost.RIGHT_SOFT);
        game.waitFor(27, -1, 5000);
        assertEquals(0, volume(game));
        assertEquals(0, volumeOnNextStart());
    }

    // The messages the emulator shows the user; it answers platformRequest with one.
    private static final List<String> messages = new ArrayList<String>();
    static {
        // The listener is registered once, when the class loads. Every test shares this list, so
        // tests clear it before they act.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // showMessage comes from emulator threads, so every use of the list locks it.
                synchronized (messages) {
                    messages.add(text);
                }
            }
        });
    }

    private static boolean urlRequested() {
        synchronized (messages) {
            // This must match the emulator's message word for word, or the check fails.
            return messages.contains("MIDlet requests that the device handle the following URL: http://games.example");
        }
    }

    // More games: the handset is asked to open the link; the menu stays.
    @Test
    public void moreGamesOpensTheLink() throws Exception {
        GameHost game = GameHost.toMainMenu();
        messages.clear();
        select(game, 2, '5');
        Thread.sleep(500);
        assertTrue(urlRequested());
        assertEquals(4, game.screen());
    }

    // Exit: the link is opened and the MIDlet is destroyed.
    @Test
    public void exitDestroysTheMidlet() throws Exception {
        GameHost game = GameHost.toMainMenu();
        messages.clear();
        // From entry 0, UP wraps to the last entry, 6 (Exit).
        game.press(GameHost.UP);
        assertEquals(6, cursor(game));
        // Only the press is sent. Once the MIDlet is destroyed its context is null, and press()
        // would look up its display again for the release.
        game.display().keyPressed('5');
        Thread.sleep(1000);
        assertTrue(urlRequested());
        assertEquals(null, MIDletBridge.getMIDletContext((MIDlet) game.midlet));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true); // the game again, for the next test
    }
}
