import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void newGameArrivesHomeOnDayOne() throws Exception {
        start();
        assertEquals(1, num("screen"));
        keys(FIRE);
        assertEquals(8, num("screen"));
        keys(FIRE);
        assertEquals(2, num("screen"));
        assertEquals(1, num("dayCount"));
        assertEquals(1000, num("money"));
        assertEquals(100, state().timers[0]);
    }
}
