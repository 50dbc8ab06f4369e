import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
}
