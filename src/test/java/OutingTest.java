/*
 * Checks the outing menu and the actions at places away from home by pressing keys in the emulator
 * and reading the canvas's fields by reflection. Trips are chained from place to place to count
 * their stamina cost, each place's actions are awaited until they end, and the store test buys
 * until the slots run out, checking the money spent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OutingTest extends Phone {

    @Test
    public void goingOutReachesEachPlaceForTenStamina() throws Exception {
        start();
        // A FIRE on the first home action opens the outing menu, with its cursor starting at 2.
        keys(FIRE, FIRE, FIRE);
        assertEquals(1, num("subScreen"));
        assertEquals(2, num("cursor"));
        // UP twice moves the cursor from 2 to 0, which leads to screen 3.
        keys(UP, UP, FIRE);
        assertEquals(3, num("screen"));
        keys(FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(6, num("screen"));
        keys(FIRE, UP, UP, FIRE);
        assertEquals(5, num("screen"));
        keys(FIRE, UP, FIRE);
        assertEquals(3, num("screen"));
        keys(FIRE, DOWN, DOWN, FIRE);
        assertEquals(2, num("screen"));
        // Five trips at 10 stamina each take 100 down to 50.
        assertEquals(50, state().attributes[0]);
        // Picking home while already home closes the menu and costs no stamina.
        keys(FIRE, DOWN, DOWN, FIRE);
        assertEquals(2, num("screen"));
        assertEquals(0, num("subScreen"));
        assertEquals(50, state().attributes[0]);
    }

    @Test
    public void schoolReadsSwimsAndPerforms() throws Exception {
        start();
        // Stamina 200 leaves room for the trip and three actions; attribute 3 starts at 61.
        load(record(0, 1, new int[] { 200, 0, 0, 61, 0, 0, 0, 0 }));
        keys(FIRE, UP, UP, FIRE, RIGHT, FIRE);
        assertEquals(2, num("subScreen"));
        // The trip takes 10 and the action 30: 200 - 10 - 30 = 160.
        assertEquals(160, state().attributes[0]);
        await("subScreen", 0, 10);
        keys(RIGHT, FIRE);
        assertEquals(3, num("subScreen"));
        await("subScreen", 0, 10);
        keys(RIGHT, FIRE);
        assertEquals(4, num("subScreen"));
        await("subScreen", 0, 10);
        // The three actions leave stamina at 100, raise attributes 1 and 6 by 2 and attributes 3
        // and 7 by 1, and earn 20 money.
        assertArrayEquals(new int[] { 100, 2, 0, 62, 0, 0, 2, 1 }, state().attributes);
        assertEquals(20, num("money"));
    }

    @Test
    public void cafePerformancePays() throws Exception {
        start();
        // UP moves the outing cursor from 2 to 1; the performance costs 30 on top of the 10 for
        // the trip, so 100 falls to 60.
        keys(FIRE, FIRE, FIRE, UP, FIRE, RIGHT, FIRE);
        assertEquals(2, num("subScreen"));
        assertEquals(60, state().attributes[0]);
        await("subScreen", 0, 10);
        assertArrayEquals(new int[] { 60, 1, 0, 0, 0, 0, 1, 0 }, state().attributes);
        // The performance raises attributes 1 and 6 by 1 and pays 20.
        assertEquals(1020, num("money"));
    }

    @Test
    public void storeSellsInThreeCategories() throws Exception {
        start();
        keys(FIRE, FIRE, FIRE, DOWN, FIRE, RIGHT, FIRE);
        assertEquals(2, num("subScreen"));
        keys(FIRE, FIRE);
        assertEquals(9, num("screen"));
        assertEquals(0, num("pendingState"));
        keys(RIGHT, FIRE);
        assertEquals(4, num("subScreen"));
        assertEquals(0, state().usedSlots);
        keys(FIRE, LEFT, FIRE);
        assertEquals(3, num("pendingState"));
        keys(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, num("pendingState"));
        keys(FIRE, SOFT_RIGHT, DOWN, FIRE, FIRE, FIRE);
        assertEquals(5, num("subScreen"));
        keys(FIRE, SOFT_RIGHT, DOWN, FIRE);
        assertEquals(6, num("subScreen"));
        for (int i = 0; i < 4; i++) {
            keys(FIRE, FIRE, FIRE);
        }
        // Two slots were already filled, so only three of the four purchases of item 21 fit; the
        // fourth is refused with pendingState 2.
        assertEquals(2, num("pendingState"));
        assertArrayEquals(new byte[] { 0, 10, 21, 21, 21 }, state().slots);
        // 1000 minus 300 and 50 for the first two items and 40 for each of the three item 21s
        // gives 530.
        assertEquals(1000 - 300 - 50 - 3 * 40, num("money"));
    }
}
