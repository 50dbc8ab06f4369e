/*
 * Checks the SMS record that SmsPaymentCode builds for a price, read through its getters by
 * reflection, and that a price without a charge code is refused.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmsPaymentCodeTest {
    private static Object record(int price) throws Throwable {
        // Fixed identifiers each time; only the price varies.
        return Midp.call("SmsPaymentCode", "createPaymentInfo", "181", "001", "03", "108", price);
    }

    private static Object get(Object record, String getter) throws Exception {
        return record.getClass().getMethod(getter).invoke(record);
    }

    // The SMS for each price the game sells at is built from /dcn.bin.
    @Test
    public void buildsTheSmsForEachPriceTheGameSells() throws Throwable {
        Object two = record(2);
        assertEquals("10086", get(two, "getName"));
        assertEquals("111118100103108000", get(two, "getCode"));
        assertEquals(2, get(two, "getLevel"));
        assertEquals(1, get(two, "getQuantity"));
        assertEquals("2 yuan", get(two, "getTitle"));
        Object four = record(4);
        assertEquals(4, get(four, "getLevel"));
        assertEquals("4 yuan", get(four, "getTitle"));
    }

    /**
     * Prices 2 and 4 build records; 6 must throw instead.
     */
    @Test(expected = IllegalArgumentException.class)
    public void refusesAPriceWithNoChargeCode() throws Throwable {
        record(6);
    }
}
