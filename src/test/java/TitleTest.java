/*
 * Checks the title flow in the emulator: the logos shown at start, new game, load, restarting
 * after a finished save, the music setting, the help and about screens, and exit. Each test drives
 * the title menu by keys and reads the canvas's fields by reflection, polling with await or a
 * deadline loop where the game moves on by time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest extends Phone {

    @Test
    public void startShowsTwoLogosThenTheTitle() throws Exception {
        // start runs on its own thread so this thread can watch the logos appear while the MIDlet
        // starts.
        GameCanvas before = MainMidlet.screen;
        new Thread() {
            public void run() {
                Phone.start();
            }
        }.start();
        long end = System.currentTimeMillis() + 10000;
        // The wait ends once a new canvas exists and shows a logo; one 10-second deadline covers
        // both logos.
        while (MainMidlet.screen == before || get("logoImage") == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Object first = get("logoImage");
        assertEquals(0, num("screen"));
        // A different logo is the second one; the title follows within 3 seconds.
        while (get("logoImage") == first || get("logoImage") == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals(0, num("screen"));
        await("screen", 1, 3);
    }

    @Test
    public void newGameArrivesHomeOnDayOne() throws Exception {
        start();
        // FIRE on new game opens the intro on screen 8; a second FIRE skips it to home.
        keys(FIRE);
        assertEquals(8, num("screen"));
        keys(FIRE);
        assertEquals(2, num("screen"));
        assertEquals(1, num("dayCount"));
        assertEquals(1000, num("money"));
        assertEquals(100, state().attributes[0]);
    }

    @Test
    public void introGoesHomeByItselfAfter300Frames() throws Exception {
        start();
        // Without a second FIRE, the intro ends by itself; more than 5 frames after a second shows
        // frames are counted.
        keys(FIRE);
        assertEquals(8, num("screen"));
        Thread.sleep(1000);
        assertTrue(num("frameCounter") > 5);
        await("screen", 2, 40);
        assertEquals(1, num("dayCount"));
    }

    @Test
    public void loadRestoresTheSavedGame() throws Exception {
        start();
        // Money 345, day 12, items 5 and 30, so usedSlots is 2, and item 5 worn as clothes.
        byte[] data = record(345, 12, new int[] { 70, 1, 2, 3, 4, 5, 6, 7 }, 5, 30);
        data[61] = 5;
        load(data);
        assertEquals(2, num("screen"));
        assertEquals(345, num("money"));
        assertEquals(12, num("dayCount"));
        assertEquals(7, state().attributes[7]);
        assertEquals(30, state().slots[1]);
        assertEquals(2, state().usedSlots);
        assertEquals(5, state().wornClothes);
    }

    @Test
    public void loadWithoutSaveStartsANewGame() throws Exception {
        start();
        // Loading with no record store starts a new game instead.
        keys(DOWN, FIRE);
        assertEquals(8, num("screen"));
        assertEquals(1000, num("money"));
    }

    @Test
    public void finishedSaveAsksToRestart() throws Exception {
        start();
        // A save on day 80 opens screen 12 instead of home.
        load(record(5, 80, new int[8]));
        assertEquals(12, num("screen"));
        // SOFT_RIGHT declines and returns to the title with the load row still chosen.
        keys(SOFT_RIGHT);
        assertEquals(1, num("screen"));
        assertEquals(1, num("cursor"));
        keys(FIRE);
        assertEquals(12, num("screen"));
        // Confirming deletes the record store and starts a new game on day 1 with 1000 money.
        keys(FIRE);
        assertEquals(8, num("screen"));
        assertNull(RecordStore.listRecordStores());
        assertEquals(1000, num("money"));
        assertEquals(1, num("dayCount"));
    }

    @Test
    public void settingsTurnTheMusicOffAndOn() throws Exception {
        start();
        // In settings, RIGHT then FIRE turns the music off and leaves; a new game then has no
        // player.
        keys(DOWN, DOWN, FIRE);
        assertEquals(2, num("subScreen"));
        keys(RIGHT, FIRE);
        assertEquals(0, num("subScreen"));
        keys(UP, UP, FIRE, FIRE);
        assertEquals(2, num("screen"));
        assertNull(get("player"));
        keys(LEFT, FIRE, RIGHT, FIRE);
        assertEquals(1, num("screen"));
        // After quitting to the title, LEFT in settings turns it back on, and the next new game
        // plays.
        keys(DOWN, DOWN, FIRE, LEFT, SOFT_RIGHT);
        keys(UP, UP, FIRE, FIRE);
        assertEquals(Player.STARTED, ((Player) get("player")).getState());
    }

    @Test
    public void helpHasThreeTabsAndAboutGoesBack() throws Exception {
        start();
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(3, num("subScreen"));
        // The help tabs wrap: RIGHT from the last tab goes to the first, and LEFT from the first
        // goes to the last.
        keys(RIGHT, RIGHT);
        assertEquals(2, num("cursor"));
        keys(RIGHT);
        assertEquals(0, num("cursor"));
        keys(LEFT);
        assertEquals(2, num("cursor"));
        // Leaving help keeps the title cursor on the help row, so one DOWN reaches about.
        keys(SOFT_RIGHT);
        assertEquals(0, num("subScreen"));
        assertEquals(3, num("cursor"));
        keys(DOWN, FIRE);
        assertEquals(4, num("subScreen"));
        keys(SOFT_RIGHT);
        assertEquals(0, num("subScreen"));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        start();
        Thread game = MainMidlet.screen.gameThread;
        // The sixth row, exit, clears gameThread; the thread ends within 2 seconds and the MIDlet
        // is no longer current.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertNull(MainMidlet.screen.gameThread);
        game.join(2000);
        assertFalse(game.isAlive());
        assertNotSame(MainMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
