/*
 * Loads the game's classes through the running MIDlet's class loader and calls their static
 * resource readers by reflection, checking that each table, picture and music file loads with at
 * least the number of entries the game indexes into. The loader is taken once, before any test, by
 * startHost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    private static ClassLoader loader;

    @BeforeClass
    public static void startHost() throws Exception {
        // Taking the loader from the started MIDlet makes loadClass find the same classes the game
        // runs.
        loader = GameHost.start().midlet.getClass().getClassLoader();
    }

    private static Object read(String type, String method, Object... args) throws Throwable {
        return Midp.callStatic(loader.loadClass(type), method, args);
    }

    private static int length(Object array) {
        // Array.getLength accepts any array type, whatever the element type the reader returns,
        // and throws IllegalArgumentException for a non-array.
        return Array.getLength(array);
    }

    // The text and data tables, through RecordStoreWrapper's readers, with the counts the code indexes.
    @Test
    public void readsTheTextAndDataTables() throws Throwable {
        assertTrue(length(read("RecordStoreWrapper", "readStringArray", "/res/f/cb.dat")) >= 8);
        String[][] catalogue = (String[][]) read("RecordStoreWrapper", "readStringMatrix", "/res/f/tp_1_0.dat");
        assertTrue(catalogue.length >= 8 && catalogue[4].length >= 28 && catalogue[7].length >= 36);
        assertTrue(length(read("RecordStoreWrapper", "readStringMatrix", "/res/f/tp_0_0.dat")) >= 33);
        assertTrue(length(read("RecordStoreWrapper", "readByteMatrix", "/res/f/ts.dat")) >= 116);
        assertTrue(length(read("RecordStoreWrapper", "readByteMatrix3D", "/res/f/na.dat")) >= 27);
        assertTrue(length(read("RecordStoreWrapper", "readShort3DArray", "/res/f/bp.dat")) >= 22);
        assertEquals(9, length(read("RecordStoreWrapper", "readByteMatrix4D", "/res/f/sa.dat")));
        assertTrue(length(read("RecordStoreWrapper", "readShortMatrix", "/res/f/rm_0.dat")) > 0);
        byte[][] rooms = (byte[][]) read("GameUtils", "readBytes2D", "/res/c/i.dat");
        int[] counts = {11, 2, 26, 20, 30, 39, 30, 66, 65};
        for (int stage = 0; stage < counts.length; stage++) {
            // Four bytes per room: stage 0 has 11 rooms, so its row is 44 bytes and mp_0.dat holds
            // 11 rows.
            assertEquals(4 * counts[stage], rooms[stage].length);
            assertEquals(counts[stage], length(read("RecordStoreWrapper", "readByteMatrix", "/res/f/mp_" + stage + ".dat")));
        }
        assertEquals(3, length(read("GameUtils", "readBytes3D", "/res/c/j.dat")));
        assertEquals(9, length(read("GameUtils", "readBytes4D", "/res/c/a.dat")));
        // readShorts2D takes the stream that openResource returns, not a path.
        assertTrue(length(read("GameUtils", "readShorts2D", read("GameUtils", "openResource", "/res/c/m_0.dat"))) > 0);
        // eight-byte numbers too: big-endian as saves are read, little-endian as maps are (its int the low half)
        assertEquals(0x0102030405060708L, read("GameUtils", "bytesToLong", new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
        // Low-first, the bytes 1,0,0,0 give 1; the 1 in the last byte falls in the high half and
        // is dropped.
        assertEquals(1L, read("GameUtils", "bytesToInt", new byte[] {1, 0, 0, 0, 0, 0, 0, 1}));
    }

    // Pictures: plain PNGs and the stripped PNG containers that loadPngFrame rebuilds; and the music files.
    @Test
    public void readsThePicturesAndTheMusic() throws Throwable {
        for (int n : new int[] {27, 1, 40}) {
            assertNotNull(read("GameUtils", "loadPngFrame", n, (byte) 0));
        }
        assertNotNull(read("GameUtils", "loadPngFrame", 0, (byte) 1));
        assertNotNull(read("GameUtils", "loadImage", "/res/e/1.png"));
        // Seven music files, s0.mid to s6.mid, must open.
        for (int n = 0; n <= 6; n++) {
            assertNotNull(read("GameUtils", "openResource", "/res/c/s" + n + ".mid"));
        }
    }
}
