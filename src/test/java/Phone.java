import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the game as the phone does, in MicroEmulator's headless mode. */
public abstract class Phone {
    /**
     * Raw key codes handed straight to the display's keyPressed.
     */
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
            // The lock is taken before callSerially so that notify cannot run before wait; a
            // notify sent before the wait would be lost, and the loop would sit out the full 5 s.
            synchronized (done) {
                // callSerially runs after the key event queued ahead of it, so its notify marks
                // the key as handled.
                MainMidlet.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notify();
                        }
                    }
                });
                // A timeout returns quietly, with no failure; the next key is pressed anyway.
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
        // Boolean flags read as 1 or 0, so await can wait on them like numbers.
        return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(MainMidlet.screen, value);
    }

    /** Calls a private method of the canvas that takes int arguments. */
    static Object call(String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        // getDeclaredMethod finds only methods declared in GameCanvas itself whose parameters are
        // int, not Integer.
        Method method = GameCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(MainMidlet.screen, values);
    }

    /** A save record in saveGame's 63-byte layout; the last slot count is the items given. */
    static byte[] record(int money, int day, int[] attributes, int... slots) {
        // Layout: 15 four-byte ints (money, 8 attributes, 5 slots, day), then the slot count at
        // byte 60 and bytes 61 and 62, which are -1 here.
        int[] ints = new int[15];
        ints[0] = money;
        System.arraycopy(attributes, 0, ints, 1, 8);
        for (int i = 0; i < 5; i++) {
            ints[9 + i] = i < slots.length ? slots[i] : -1;
        }
        ints[14] = day;
        byte[] data = new byte[63];
        for (int i = 0; i < 15; i++) {
            for (int b = 0; b < 4; b++) {
                // Big-endian: money 1000 is written as bytes 0, 0, 3, -24.
                data[i * 4 + b] = (byte) (ints[i] >> (24 - 8 * b));
            }
        }
        data[60] = (byte) slots.length;
        data[61] = -1;
        data[62] = -1;
        return data;
    }

    /** Writes the record as the saved game, and loads it from the title menu. */
    static void load(byte[] data) throws Exception {
        // A new emulator starts with no stores, so this record is record 1, the one saved() reads.
        RecordStore store = RecordStore.openRecordStore("chapter", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
        // DOWN, FIRE picks the title's second entry.
        keys(DOWN, FIRE);
    }

    static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("chapter", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    /** Waits for a dialogue, pages through it with FIRE, and returns its text. */
    static String dialogue() throws Exception {
        await("screen", 7, 10);
        String text = (String) get("dialogText");
        // Text is paged 18 characters at a time: 31 characters give (31 - 1) / 18 = 1, so there
        // are two pages and two FIREs.
        for (int page = 0; page <= (text.length() - 1) / 18; page++) {
            keys(FIRE);
        }
        long end = System.currentTimeMillis() + 5000;
        // The check compares by reference, so the next dialogue counts as new only if its String
        // is another object.
        while (num("screen") == 7 && get("dialogText") == text) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the dialogue did not end: " + text);
            }
            Thread.sleep(10);
        }
        return text;
    }

    /** True once a key has queued a script event or the game thread is running one. */
    static boolean eventStarted() throws Exception {
        return num("eventPending") == 1 || num("inEvent") == 1;
    }

    /** The colours of one row of the screen, painted afresh. */
    static int[] row(int y) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        MainMidlet.screen.paint(image.getGraphics());
        int[] rgb = new int[176];
        image.getRGB(rgb, 0, 176, 0, y, 176, 1);
        for (int x = 0; x < 176; x++) {
            // Alpha is masked off so that pixels compare with plain 0xRRGGBB colours.
            rgb[x] &= 0xffffff;
        }
        return rgb;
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
