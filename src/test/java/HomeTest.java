/*
 * Drives the home screen through emulator key presses and checks the result in the canvas's
 * private fields, read by reflection through Phone. Each test starts a fresh emulator and either
 * starts a new game with FIRE, FIRE or loads a record built by Phone.record. Timed actions are
 * followed with await, which polls a field until it returns to its idle value. The checks cover
 * attributes, day, money, slots, worn items, the stats bars read back from screen pixels, saving
 * from each scene, and the music player's state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HomeTest extends Phone {

    @Test
    public void cookTrainsKnowledgeAndConfidence() throws Exception {
        start();
        // The two FIREs reach home on day one with 100 stamina; RIGHT then FIRE picks the second
        // home action.
        keys(FIRE, FIRE, RIGHT, FIRE);
        assertEquals(2, num("subScreen"));
        // The 30 stamina is taken when the action starts, so 100 is already 70 while the action
        // runs.
        assertEquals(70, state().attributes[0]);
        // The action runs on its own and returns to subScreen 0 within 10 seconds; only then are
        // attributes 3 and 4 each raised by 1.
        await("subScreen", 0, 10);
        assertEquals(1, state().attributes[3]);
        assertEquals(1, state().attributes[4]);
        assertEquals(1, num("cursor"));
    }

    @Test
    public void sleepStartsANewDay() throws Exception {
        start();
        // Record: no money, day 5, stamina 40, attribute 1 at 5 and attribute 6 at 1; load also
        // picks load on the title menu.
        load(record(0, 5, new int[] { 40, 5, 0, 0, 0, 0, 1, 0 }));
        keys(RIGHT, RIGHT, FIRE);
        assertEquals(3, num("subScreen"));
        await("subScreen", 0, 12);
        assertEquals(6, num("dayCount"));
        // Sleeping moves day 5 to 6, refills stamina from 40 to 100, and lowers attribute 1 from 5
        // to 3, leaving the rest as they were.
        assertArrayEquals(new int[] { 100, 3, 0, 0, 0, 0, 1, 0 }, state().attributes);
    }

    @Test
    public void itemsAreWornUsedSoldAndLeft() throws Exception {
        start();
        // Four items are held, so usedSlots is 4; no item is worn.
        load(record(100, 1, new int[8], 4, 12, 21, 22));
        keys(RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(4, num("subScreen"));
        // Kept so that wearing clothes can be seen to replace the heroine picture.
        Image outfit = (Image) get("heroineImage");
        keys(FIRE, FIRE);
        assertEquals(4, state().wornClothes);
        assertNotSame(outfit, get("heroineImage"));
        keys(DOWN, FIRE, FIRE);
        assertEquals(12, state().wornAccessory);
        // Using item 21 raises attributes 1, 2 and 4, and removes the item; item 22 moves up into
        // its row and the freed slot reads -1.
        keys(DOWN, FIRE, FIRE);
        assertArrayEquals(new int[] { 0, 2, 1, 0, 2, 0, 0, 0 }, state().attributes);
        assertArrayEquals(new byte[] { 4, 12, 22, -1, -1 }, state().slots);
        assertEquals(2, num("cursor"));
        // Selling the item in the last row leaves the cursor on the new last row.
        keys(FIRE, RIGHT, FIRE);
        assertEquals(125, num("money"));
        assertEquals(2, state().usedSlots);
        assertEquals(1, num("cursor"));
        // The left choice of the prompt keeps the item: usedSlots stays 2 and the items screen
        // stays open.
        keys(FIRE, LEFT, FIRE);
        assertEquals(4, num("subScreen"));
        assertEquals(2, state().usedSlots);
        keys(SOFT_RIGHT);
        assertEquals(0, num("subScreen"));
    }

    @Test
    public void statsAddWornItemsAndClamp() throws Exception {
        start();
        // Stamina 100 and attribute 1 at 190 are the only base values; the two bytes set after the
        // call wear item 5 as clothes and item 18 as accessory.
        byte[] data = record(0, 1, new int[] { 100, 190, 0, 0, 0, 0, 0, 0 }, 5, 18);
        data[61] = 5;
        data[62] = 18;
        load(data);
        // Two LEFT presses from the first home action reach the stats screen.
        keys(LEFT, LEFT, FIRE);
        assertEquals(5, num("subScreen"));
        // Bar i is drawn at y 32 + 17i from x 45, half (stamina) or a quarter of the value long;
        // the value's text covers its middle.
        int[] bars = new int[8];
        for (int i = 0; i < 8; i++) {
            // Each row sampled is 3 pixels below its bar's top edge.
            int[] row = row(35 + 17 * i);
            for (int x = 45; x < 176; x++) {
                // The last pixel of the bar colour in the row gives the bar's length; x - 44
                // counts from x 45 inclusive, so a bar ending at x 94 measures 50.
                if (row[x] == 0x80FF70) {
                    bars[i] = x - 44;
                }
            }
        }
        // Stamina 100 halves to 50; attribute 1 is 190 plus the worn bonus clamped to 200, a
        // quarter of which is 50; the other bars come from the worn items alone.
        assertArrayEquals(new int[] { 50, 50, 8, 1, 5, 2, 6, 0 }, bars);
        keys(SOFT_RIGHT);
        assertEquals(0, num("subScreen"));
    }

    @Test
    public void saveFromEachSceneOrGoBack() throws Exception {
        start();
        // LEFT from the first home action reaches the save option, which opens screen 11;
        // SOFT_RIGHT returns to the scene it was opened from.
        keys(FIRE, FIRE, LEFT, FIRE);
        assertEquals(11, num("screen"));
        keys(SOFT_RIGHT);
        assertEquals(2, num("screen"));
        // Each later block travels to another scene with the outing menu, then opens save from
        // there.
        keys(FIRE, UP, UP, FIRE, LEFT, FIRE);
        assertEquals(11, num("screen"));
        keys(SOFT_RIGHT);
        assertEquals(3, num("screen"));
        keys(FIRE, DOWN, DOWN, DOWN, FIRE, LEFT, FIRE);
        assertEquals(11, num("screen"));
        keys(SOFT_RIGHT);
        assertEquals(6, num("screen"));
        keys(FIRE, UP, UP, FIRE, LEFT, FIRE);
        assertEquals(11, num("screen"));
        keys(SOFT_RIGHT);
        assertEquals(5, num("screen"));
        // Quitting to the title without saving leaves no record store at all.
        keys(LEFT, FIRE, RIGHT, FIRE);
        assertEquals(1, num("screen"));
        assertEquals(null, RecordStore.listRecordStores());
        // Confirming the save returns to the title and writes one 63-byte record.
        keys(FIRE, FIRE, LEFT, FIRE, FIRE);
        assertEquals(1, num("screen"));
        assertEquals(63, saved().length);
    }

    @Test
    public void musicLoopsAtHomeAndPausesWhileHidden() throws Exception {
        start();
        keys(FIRE, FIRE);
        Player player = (Player) get("player");
        assertEquals(Player.STARTED, player.getState());
        // Showing another displayable hides the canvas; the loop polls for up to 2 seconds (100
        // times 20 ms).
        MainMidlet.display.setCurrent(new Form("call"));
        for (int i = 0; i < 100 && player.getState() == Player.STARTED; i++) {
            Thread.sleep(20);
        }
        // The player is stopped but kept (PREFETCHED), not closed.
        assertEquals(Player.PREFETCHED, player.getState());
        MainMidlet.display.setCurrent(MainMidlet.screen);
        for (int i = 0; i < 100 && player.getState() != Player.STARTED; i++) {
            Thread.sleep(20);
        }
        assertEquals(Player.STARTED, player.getState());
        // Leaving to the title closes the player and clears the field.
        keys(LEFT, FIRE, RIGHT, FIRE);
        assertEquals(1, num("screen"));
        assertEquals(null, get("player"));
        assertEquals(Player.CLOSED, player.getState());
    }
}
