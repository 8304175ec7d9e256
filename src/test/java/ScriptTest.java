/*
 * Plays the shipped event script through the emulator and checks what its events show and change.
 * Saves are loaded with ample stamina, and keys are repeated until eventStarted reports an event
 * queued or running. The event's texts are then paged through with dialogue(), which returns each
 * one for comparison with the script's strings. Attributes, slots, money, day and screen are
 * checked afterwards; the ending screen is read back through painted pixels and through the
 * strings a recording Graphics collects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScriptTest extends Phone {

    @Test
    public void daySceneAtHomeOnDayTwo() throws Exception {
        start();
        load(record(0, 1, new int[] { 100, 0, 0, 0, 0, 0, 0, 0 }));
        // Sleeping on day 1 starts day 2, whose home scene plays three dialogues and adds 5 to
        // attribute 4.
        keys(RIGHT, RIGHT, FIRE);
        assertTrue(dialogue().startsWith("女同学："));
        assertTrue(dialogue().startsWith("晓萌："));
        assertEquals("自信增加5", dialogue());
        await("screen", 2, 5);
        assertEquals(5, state().attributes[4]);
    }

    @Test
    public void chanceMeetingOnTheWayToSchoolGivesAGift() throws Exception {
        start();
        // Stamina 2000 pays for up to 60 rounds of trips.
        load(record(0, 3, new int[] { 2000, 0, 0, 0, 0, 0, 0, 0 }));
        // Each round opens the outing menu; at home it moves up to school before going, so the
        // trips alternate between home and school.
        for (int i = 0; i < 60 && !eventStarted(); i++) {
            keys(FIRE);
            if (num("screen") == 2) {
                keys(UP, UP);
            }
            keys(FIRE);
        }
        await("screen", 7, 5);
        assertEquals(1, num("effectIndex"));
        assertTrue(dialogue().startsWith("晓萌："));
        assertTrue(dialogue().startsWith("男同学："));
        dialogue();
        // The event's last effect puts item 36 in the first slot.
        assertEquals(36, state().slots[0]);
        assertEquals(1, state().usedSlots);
    }

    @Test
    public void readingEventAtSchool() throws Exception {
        start();
        load(record(0, 1, new int[] { 2000, 0, 0, 0, 0, 0, 0, 0 }));
        // The loop reads at school until the reading event starts; each read that ends without it
        // raises attribute 3 by 1.
        keys(FIRE, UP, UP, FIRE, RIGHT);
        int reads = 0;
        for (; reads < 30; reads++) {
            keys(FIRE);
            if (eventStarted()) {
                break;
            }
            await("subScreen", 0, 10);
        }
        assertTrue(dialogue().startsWith("老爷爷："));
        assertEquals("知识增加3", dialogue());
        // The event adds 3 to the reads counted, for example 4 reads give 7.
        assertEquals(reads + 3, state().attributes[3]);
    }

    @Test
    public void usingAMagazineAtHomeFiresItsEvent() throws Exception {
        start();
        // Item 29 is the only item held; using it from the items screen starts its event.
        load(record(0, 1, new int[8], 29));
        keys(RIGHT, RIGHT, RIGHT, FIRE, FIRE, FIRE);
        assertTrue(dialogue().startsWith("翻了翻时尚杂志"));
        assertEquals("魅力增加2", dialogue());
        // The event adds 2 to attribute 1; attributes 3 and 4 each end at 1.
        assertArrayEquals(new int[] { 0, 2, 0, 1, 1, 0, 0, 0 }, state().attributes);
    }

    @Test
    public void cafePerformanceEndsAsleepAfterTheStreet() throws Exception {
        start();
        load(record(0, 5, new int[] { 2000, 0, 0, 0, 0, 0, 0, 0 }));
        keys(FIRE, UP, FIRE);
        for (int i = 0; i < 60 && !eventStarted(); i++) {
            keys(FIRE, FIRE);
        }
        assertTrue(dialogue().startsWith("咖啡屋老板"));
        // After the cafe event, money goes from 0 to 50 and the street scene follows on screen 4.
        await("money", 50, 5);
        await("screen", 4, 5);
        assertTrue(dialogue().startsWith("走在回家的街上"));
        int stamina = state().attributes[0];
        assertEquals("体力减少20", dialogue());
        // The street event takes 20 stamina, then sleep at home moves day 5 to 6.
        assertEquals(stamina - 20, state().attributes[0]);
        await("subScreen", 3, 5);
        assertEquals(2, num("screen"));
        await("dayCount", 6, 10);
    }

    @Test
    public void dayEightyEndsTheGameWithTheBestAttribute() throws Exception {
        start();
        // Sleeping on day 79 reaches day 80; attribute 6, at 172, is the highest.
        load(record(0, 79, new int[] { 100, 150, 0, 0, 0, 0, 172, 170 }));
        keys(RIGHT, RIGHT, FIRE);
        assertTrue(dialogue().startsWith("第八十天"));
        await("screen", 10, 5);
        // choice holds the index of the best attribute, 6.
        assertEquals(6, num("choice"));
        // Byte 59 is the low byte of the saved day.
        assertEquals(80, saved()[59]);
        // The contest is won at 160 or more (the win picture), else lost (the fail picture).
        assertEquals(0xFAD25A, row(21)[0]);
        assertTrue(text().contains("最有艺术小姐的称号"));
        // Lowering the best attribute to 159 switches the next paint to the fail picture.
        state().attributes[6] = 159;
        assertEquals(0x5A5A6E, row(21)[0]);
        // FIRE is pressed only after frameCounter passes 5; it then returns to the title.
        while (num("frameCounter") <= 5) {
            Thread.sleep(20);
        }
        keys(FIRE);
        assertEquals(1, num("screen"));
    }

    /** The strings the screen draws, painted afresh, in the order they are drawn. */
    static String text() {
        final StringBuffer text = new StringBuffer();
        // drawString appends each string; the other overridden calls draw nothing, so only text is
        // gathered.
        MainMidlet.screen.paint(new Graphics() {
            public void setFont(Font font) {
            }

            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void drawString(String string, int x, int y, int anchor) {
                text.append(string);
            }
        });
        return text.toString();
    }

    @Test
    public void loaderReadsTheShippedScript() throws Exception {
        start();
        // The shipped script holds 6 events and 37 items.
        assertEquals(6, num("eventCount"));
        assertEquals(37, num("itemCount"));
        byte[] types = (byte[]) get("itemTypes");
        byte[] effects = (byte[]) get("itemEffectIds");
        byte[] kinds = (byte[]) get("itemKinds");
        for (int i = 0; i < 37; i++) {
            assertEquals(i, types[i]);
            assertEquals(i, effects[i]);
            // Items 0 to 9 are of kind 1, 10 to 20 of kind 2, and 21 to 36 of kind 3.
            assertEquals(i < 10 ? 1 : i < 21 ? 2 : 3, kinds[i]);
        }
        assertEquals(1500, ((int[]) get("itemPrices"))[4]);
        assertEquals(100, ((int[]) get("itemPrices"))[36]);
        assertEquals("得到了护身符。", MainMidlet.screen.getText(6));
        assertEquals("走在回家的街上，忽然觉得好累，眼前一黑……", MainMidlet.screen.getText(10));
        byte[][][] effectsOfEvents = (byte[][][]) get("eventEffects");
        // The second effect of event 0 is the single byte 8; the third condition of event 3 asks
        // for attribute 4 in 0 to 60.
        assertArrayEquals(new byte[] { 8 }, effectsOfEvents[0][1]);
        assertArrayEquals(new byte[] { 5, 4, 0, 60 }, ((byte[][][]) get("eventConditions"))[3][2]);
    }
}
