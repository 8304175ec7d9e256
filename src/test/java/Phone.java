import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the game as the phone does, in MicroEmulator's headless mode. */
public abstract class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    /** Starts a new emulator, with record stores of its own in memory, and the MIDlet in it. */
    static GameCanvas start() {
        Headless.main(new String[] { "--appclassloader", "system", "MainMidlet" });
        return MainMidlet.screen;
    }

    /** Presses the keys through the emulator's display, and waits until each has been handled. */
    static void keys(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
            final Object done = new Object();
            synchronized (done) {
                MainMidlet.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notify();
                        }
                    }
                });
                done.wait(5000);
            }
        }
    }

    static Object get(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(MainMidlet.screen);
    }

    static int num(String name) throws Exception {
        Object value = get(name);
        return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
    }

    static GameState state() throws Exception {
        return (GameState) get("gameData");
    }

    /** Waits up to the given seconds for a field of the canvas to hold the value. */
    static void await(String name, int value, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (num(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + num(name) + ", not " + value);
            }
            Thread.sleep(20);
        }
    }
}
