/*
 * Tests the canvas's game rules one at a time. Event conditions are checked by writing a one-event
 * script into the canvas's fields and calling checkEventConditions by reflection. Event effects
 * run through the game thread and are read back as dialogues. The save record is compared byte for
 * byte with Phone.record. Shop limits, selling, and the forced sleep at low stamina are driven by
 * keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest extends Phone {

    /** Replaces the script with one event of the given conditions and effects. */
    static void script(byte[][] conditions, byte[][] effects) throws Exception {
        set("eventConditions", new byte[][][] { conditions });
        set("eventEffects", new byte[][][] { effects });
        set("eventDone", new boolean[1]);
        set("eventCount", (byte) 1);
    }

    /**
     * Each int is narrowed to a byte, so values above 127 would wrap; the bytes become event 0's
     * only condition, with no effects.
     */
    static boolean holds(int... condition) throws Exception {
        byte[] bytes = new byte[condition.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) condition[i];
        }
        script(new byte[][] { bytes }, new byte[0][]);
        return (Boolean) call("checkEventConditions", 0);
    }

    @Test
    public void eventConditionsCheckTheirOwnFields() throws Exception {
        start();
        // With the game stopped, the screen, cursor and day below are set by reflection before
        // each check.
        MainMidlet.screen.stopGame();
        set("screen", 2);
        set("cursor", 1);
        set("dayCount", 7);
        // At screen 2, cursor 1 and day 7, condition type 1 holds for 3 but not for 2.
        assertTrue(holds(1, 3));
        assertFalse(holds(1, 2));
        // Type 6 is a range on the day: 7 lies in 7 to 7 but not in 8 to 79.
        assertTrue(holds(6, 7, 7));
        assertFalse(holds(6, 8, 79));
        assertTrue(holds(7, 8));
        assertFalse(holds(7, 2));
        set("screen", 3);
        set("cursor", 3);
        assertTrue(holds(7, 5));
        set("screen", 4);
        assertTrue(holds(7, 99));
        state().attributes[3] = 60;
        // Type 5 names an attribute and a range: attribute 3 at 60 lies in 0 to 60 but not in 61
        // to 127.
        assertTrue(holds(5, 4, 0, 60));
        assertFalse(holds(5, 4, 61, 127));
        assertTrue(holds(8, 0, 99));
        assertFalse(holds(8, 100, 127));
        // Outing destinations: menu cursor 0, 1, 2, 3 is script destination 2, 4, 1, 5.
        set("subScreen", 1);
        set("cursor", 1);
        // The outing menu open with cursor 1 matches destination 4; with the menu closed it
        // matches nothing.
        assertTrue(holds(3, 4));
        assertFalse(holds(3, 2));
        set("subScreen", 0);
        assertFalse(holds(3, 4));
        set("screen", 2);
        set("subScreen", 4);
        set("lastItemType", 29);
        // Type 4 matches the type of the item last chosen on the items screen.
        assertTrue(holds(4, 29));
        assertFalse(holds(4, 28));
        // A day condition marks its event done once the day matches, whatever follows it.
        script(new byte[][] { { 2, 7 }, { 1, 1 } }, new byte[0][]);
        // The event fails on its second condition, yet the day condition has already marked it
        // done.
        assertFalse((Boolean) call("checkEventConditions", 0));
        assertTrue(((boolean[]) get("eventDone"))[0]);
        set("dayCount", 8);
        // Once the day is 8, a condition for day 7 no longer holds.
        assertFalse(holds(2, 7));
    }

    @Test
    public void eventEffectsKeepAttributesInRangeAndPageDialogues() throws Exception {
        start();
        keys(FIRE, FIRE);
        GameState state = state();
        state.attributes[4] = 98;
        state.attributes[1] = 198;
        state.attributes[2] = 3;
        state.slots = new byte[] { 0, 1, 2, 3, 4 };
        state.usedSlots = 5;
        // The first three effects change attributes 4, 1 and 2 by 5. The fourth shows script text
        // 1, the fifth refers to item 37, and the sixth changes money by -10.
        script(new byte[0][], new byte[][] { { 2, 5, 5 }, { 2, 2, 5 }, { 2, 11, 5 }, { 3, 1 },
                { 5, 37 }, { 6, -10 } });
        set("pendingEventIndex", (byte) 0);
        set("eventPending", true);
        // dialogue() pages through each text with FIRE and returns it once the next one replaces
        // it.
        assertEquals("自信增加5", dialogue());
        assertEquals("魅力增加5", dialogue());
        assertEquals("气质减少5", dialogue());
        // Each result is clamped: 98 + 5 to 100, 198 + 5 to 200, and 3 - 5 to 0.
        assertArrayEquals(new int[] { 100, 200, 0 }, new int[] { state.attributes[4], state.attributes[1],
                state.attributes[2] });
        // Script text 1 is 31 characters: two pages of 18.
        await("screen", 7, 5);
        // The first FIRE turns to the second page, so the dialogue is still showing.
        keys(FIRE);
        Thread.sleep(300);
        assertEquals(7, num("screen"));
        keys(FIRE);
        // Money 1000 falls to 990 by the last effect, and the full slots are unchanged.
        await("money", 990, 5);
        assertEquals(2, num("screen"));
        assertArrayEquals(new byte[] { 0, 1, 2, 3, 4 }, state.slots);
    }

    @Test
    public void saveRecordLayoutRoundTrips() throws Exception {
        start();
        // Buys item 0 at the store for 300, leaving 700 money and 90 stamina after the trip. The
        // next keys go back, save, and return to the title.
        keys(FIRE, FIRE, FIRE, DOWN, FIRE, RIGHT, FIRE, FIRE, FIRE, FIRE, FIRE);
        keys(SOFT_RIGHT, SOFT_RIGHT, FIRE, FIRE);
        assertEquals(1, num("screen"));
        // The saved bytes match the helper's layout, with one slot used and neither worn byte set.
        assertArrayEquals(record(700, 1, new int[] { 90, 0, 0, 0, 0, 0, 0, 0 }, 0), saved());
        keys(DOWN, FIRE);
        assertEquals(2, num("screen"));
        assertEquals(700, num("money"));
        assertEquals(90, state().attributes[0]);
        assertArrayEquals(new byte[] { 0, -1, -1, -1, -1 }, state().slots);
        assertEquals(1, state().usedSlots);
    }

    @Test
    public void shopChecksRoomAndSellsAtHalfPrice() throws Exception {
        start();
        // All five slots are full and item 4 is worn as clothes.
        byte[] data = record(800, 1, new int[] { 100, 0, 0, 0, 0, 0, 0, 0 }, 4, 10, 21, 22, 23);
        data[61] = 4;
        load(data);
        keys(FIRE, DOWN, FIRE, RIGHT, FIRE, FIRE);
        for (int i = 0; i < 9; i++) {
            keys(DOWN);
        }
        keys(FIRE);
        // The ninth row below the first is offered for purchase; confirming it is refused for want
        // of room, so money stays 800.
        assertEquals(0, num("pendingState"));
        keys(FIRE);
        assertEquals(2, num("pendingState"));
        assertEquals(800, num("money"));
        keys(FIRE, SOFT_RIGHT, SOFT_RIGHT, LEFT, LEFT, FIRE, UP, FIRE);
        assertEquals(2, num("screen"));
        Object outfit = get("heroineImage");
        // Selling the first item, item 4, which is being worn, pays 750 and takes it off; the
        // others shift up.
        keys(RIGHT, RIGHT, RIGHT, FIRE, FIRE, RIGHT, FIRE);
        assertEquals(800 + 750, num("money"));
        assertEquals(-1, state().wornClothes);
        assertNotSame(outfit, get("heroineImage"));
        assertArrayEquals(new byte[] { 10, 21, 22, 23, -1 }, state().slots);
    }

    @Test
    public void lowStaminaForcesSleep() throws Exception {
        start();
        load(record(0, 1, new int[] { 39, 0, 0, 0, 0, 0, 0, 0 }));
        // The action costs 30, so 39 falls to 9, and sleep starts at once.
        keys(RIGHT, FIRE);
        assertEquals(3, num("subScreen"));
        assertEquals(9, state().attributes[0]);
        // A second emulator gives a fresh game for the second case.
        start();
        load(record(0, 1, new int[] { 25, 0, 0, 0, 0, 0, 0, 0 }));
        keys(FIRE, UP, UP, FIRE);
        assertEquals(3, num("screen"));
        // With 15 stamina left after the trip, acting at school sends the heroine home to sleep.
        keys(FIRE, FIRE);
        assertEquals(2, num("screen"));
        assertEquals(3, num("subScreen"));
    }
}
