import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the real GameMIDlet in MicroEmulator's headless host and plays it through its key events.
final class GameHost {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static boolean started;
    final Object midlet;

    private GameHost(Object midlet) {
        this.midlet = midlet;
    }

    // Starts the game, or starts it anew in the same host (its record stores stay).
    static synchronized GameHost start() throws Exception {
        Object old = started ? MIDletBridge.getCurrentMIDlet() : null;
        if (old != null) {
            Object view = field(old.getClass(), null, "canvas");
            set(view, "exiting", true);
            set(view, "paused", true);
            // its frame loop ends and hands the screen to the launcher; only then start anew
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == old; i++) {
                Thread.sleep(20);
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            Headless.main(new String[] {"GameMIDlet"});
            started = true;
        }
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == old || MIDletBridge.getCurrentMIDlet() == null
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(50);
        }
        return new GameHost(MIDletBridge.getCurrentMIDlet());
    }

    Object view() throws Exception {
        return field(midlet.getClass(), null, "canvas");
    }

    Object engine() throws Exception {
        return get(view(), "engine");
    }

    Displayable current() {
        return display().getCurrent();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
    }

    int screen() throws Exception {
        return ((int[]) get(engine(), "screenState"))[0];
    }

    int sub() throws Exception {
        return ((byte[]) get(engine(), "subState2"))[0];
    }

    short register(int i) throws Exception {
        return ((short[]) get(engine(), "shortRegisters"))[i];
    }

    Object engineField(String name) throws Exception {
        return get(engine(), name);
    }

    // Presses a key and holds it for a few frames, as a player does.
    void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            Thread.sleep(250);
            display().keyReleased(key);
            Thread.sleep(250);
        }
    }

    // Waits until the game shows the screen (and sub-screen, when not -1).
    void waitFor(int screen, int sub, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (screen() != screen || (sub != -1 && sub() != sub)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + "/" + sub + " expected, was " + screen() + "/" + sub());
            }
            Thread.sleep(40);
        }
    }

    // From power-on to the main menu, answering the sound prompt.
    static GameHost toMainMenu() throws Exception {
        GameHost game = start();
        game.waitFor(42, -1, 20000);
        game.press('5');
        game.waitFor(4, 1, 20000);
        while (game.register(73) != 1) {
            Thread.sleep(40);
        }
        return game;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), target, name);
    }

    static Object field(Class<?> type, Object target, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
