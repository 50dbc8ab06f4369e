import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;

// Runs the real GameMIDlet in MicroEmulator's headless host and plays it through its key events.
final class GameHost {
    /**
     * MIDP key codes for the soft keys and arrows. Digits are sent as the characters '0' to '9',
     * whose codes 48 to 57 equal Canvas.KEY_NUM0 to KEY_NUM9.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * The headless host runs once per JVM; later starts restart the MIDlet inside it.
     */
    private static boolean started;
    final Object midlet;

    private GameHost(Object midlet) {
        this.midlet = midlet;
    }

    // Starts the game, or starts it anew in the same host (its record stores stay).
    static synchronized GameHost start() throws Exception {
        Object old = started ? MIDletBridge.getCurrentMIDlet() : null;
        if (old != null) {
            // A null target reads the static canvas field of the MIDlet class.
            Object view = field(old.getClass(), null, "canvas");
            set(view, "exiting", true);
            set(view, "paused", true);
            // its frame loop ends with notifyDestroyed, which would also end a MIDlet started before it
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof org.microemu.app.util.MIDletThread) {
                    // Each join is bounded at 5 s, so a thread that never ends delays the start
                    // but does not hang it.
                    thread.join(5000);
                }
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            // 240x320 matches the size frame() copies and the coordinates the tests compare.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "GameMIDlet"});
            started = true;
        }
        long end = System.currentTimeMillis() + 30000;
        // Waits for a MIDlet other than the old one, so the host never wraps the stopped game; the
        // limit is 30 s.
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
        return ((byte[]) get(engine(), "subScreenState"))[0];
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
            // 250 ms down and 250 ms up, so the frame loop sees the key held for several frames
            // and then released.
            Thread.sleep(250);
            display().keyReleased(key);
            Thread.sleep(250);
        }
    }

    // Holds a key down for a while, as a player walking does.
    void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(200);
    }

    // Walks with a key until the hero is beside an NPC (register 49), as a player stops there.
    void walkToNpc(int key) throws Exception {
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 10000;
        // Bounded at 10 s. If no NPC is reached, the key is still released and the caller's assert
        // reports it.
        while (register(49) != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        display().keyReleased(key);
        Thread.sleep(200);
    }

    // Presses 5 until the game shows the screen (the story and dialogues go on with 5).
    void confirmUntil(int screen, int sub, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Each press takes 500 ms, so at most about millis / 500 presses are made before the
        // error.
        while (screen() != screen || sub() != sub) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + "/" + sub + " expected, was " + screen() + "/" + sub());
            }
            press('5');
        }
    }

    // A new game from the main menu, to the first room of the tutorial.
    static GameHost newGame() throws Exception {
        GameHost game = toMainMenu();
        game.press('5');
        game.waitFor(51, -1, 5000);
        game.confirmUntil(7, 0, 60000);
        game.confirmTutorial();
        return game;
    }

    // The tutorial holds the hero still after each message until 5 is pressed.
    void confirmTutorial() throws Exception {
        Thread.sleep(1500);
        // The static dialogDone stays true while a tutorial message waits for 5. The 1.5 s sleep
        // lets a message appear first.
        while (Boolean.TRUE.equals(field(engine().getClass(), null, "dialogDone"))) {
            press('5');
        }
    }

    // Calls one of the engine's own methods, as the game's code would.
    Object call(String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : engine().getClass().getDeclaredMethods()) {
            // Matched by name and argument count only; the first match wins. Boxed arguments are
            // unboxed by invoke.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(engine(), args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    // From a new game to the town (stage 1), through the "back to town?" prompt that NPCs and items open.
    static GameHost toTown() throws Exception {
        GameHost game = newGame();
        // as the tutorial's last room change does
        setStatic(game.engine(), "tutorialMode", false);
        setStatic(game.engine(), "dialogDone", false);
        // Event 64 is the back-to-town prompt; DialogueTest sees the same id as activeEvent when
        // the teleporter NPC is spoken to.
        game.call("triggerEvent", 64);
        game.answerYesToTown();
        return game;
    }

    // Waits for the "back to town?" prompt, answers yes and waits until the hero stands in the town.
    void answerYesToTown() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Register 44 turns nonzero once the prompt is up. After 15 s the code presses 5 anyway
        // and the waits below report a failure.
        while (register(44) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        press('5');
        waitFor(35, -1, 5000);
        waitFor(7, 0, 10000);
        while (Boolean.TRUE.equals(engineField("enabled"))) { // the arrival animation holds the hero
            Thread.sleep(50);
        }
    }

    // The answer of a billing service that was paid, as only a test may give it; the service gives the screen back.
    void paid() throws Exception {
        // The listener class comes from the MIDlet's loader and needs a public no-argument
        // constructor for newInstance.
        Object listener = midlet.getClass().getClassLoader().loadClass("PaymentStatusListener").newInstance();
        listener.getClass().getMethod("onPayResult", boolean.class).invoke(listener, true);
        display().setCurrent((Displayable) view());
    }

    // Faces the monster and strikes until it dies (or a panel opens).
    void kill(Object monster) throws Exception {
        // At most 80 rounds. The loop stops when hp reaches 0 or any sub-screen opens, so a
        // level-up panel ends it.
        for (int i = 0; i < 80 && ((int[]) get(monster, "hpStats"))[0] > 0 && sub() == 0; i++) {
            int mx = (Integer) get(monster, "posX");
            // Direction 1 means facing right, the side where mx > playerX. The hero turns or steps
            // when the monster is more than 36 pixels away or behind.
            if (Math.abs(mx - playerX()) > 36 || (mx > playerX()) != ((Byte) get(player(), "direction") == 1)) {
                hold(mx > playerX() ? '6' : '4', 120);
            }
            hold('5', 100);
            Thread.sleep(200);
        }
    }

    Object player() throws Exception {
        return engineField("player");
    }

    int playerX() throws Exception {
        return (Integer) get(player(), "posX");
    }

    // The next frame that the host paints, its pixels row by row.
    static int[] frame() throws Exception {
        DisplayComponent screen = ((EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext")).getDisplayComponent();
        // 240 * 320 = 76800 ARGB ints, row by row with a stride of 240.
        int[] frame = new int[240 * 320];
        // A one-element array, because the lambda can only capture effectively final locals. Only
        // the first repaint is copied.
        boolean[] painted = new boolean[1];
        DisplayRepaintListener grab = image -> {
            if (!painted[0]) {
                image.getRGB(frame, 0, 240, 0, 0, 240, 320);
                painted[0] = true;
            }
        };
        screen.addDisplayRepaintListener(grab);
        // After 3 s without a repaint the array is returned unfilled.
        for (long end = System.currentTimeMillis() + 3000; !painted[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        screen.removeDisplayRepaintListener(grab);
        return frame;
    }

    // Whether two frames differ inside the rectangle.
    static boolean differ(int[] a, int[] b, int x, int y, int width, int height) {
        for (int row = y; row < y + height; row++) {
            for (int col = x; col < x + width; col++) {
                // Pixel (x, y) sits at y * 240 + x; for (95, 140) that is 33695. The rectangle
                // must lie inside 240x320.
                if (a[row * 240 + col] != b[row * 240 + col]) {
                    return true;
                }
            }
        }
        return false;
    }

    // Waits until the game shows the screen (and sub-screen, when not -1).
    void waitFor(int screen, int sub, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A sub of -1 accepts any sub-screen.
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
        game.waitFor(42, -1, 60000);
        game.press('5');
        game.waitFor(4, 1, 60000);
        // Screen 4/1 can show before register 73 is 1, and callers press keys only after both.
        // Unlike waitFor, this wait has no time limit.
        while (game.register(73) != 1) {
            Thread.sleep(40);
        }
        return game;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), target, name);
    }

    static Object field(Class<?> type, Object target, String name) throws Exception {
        // Walks the superclasses, since fields may be declared on a parent. A null target reads a
        // static field.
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

    static void setStatic(Object target, String name, Object value) throws Exception {
        // Looks only in the target's own class, not its superclasses, and sets the field as a
        // static.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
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
