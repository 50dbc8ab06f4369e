/*
 * Provides two independent facilities. The static readers load classpath resources as big-endian
 * data through DataInputStream: each array level is prefixed by a short count, and the innermost
 * values follow it. On failure they return null or a partly filled array instead of throwing. Each
 * instance wraps one named record store. Every public method goes through execute, which opens the
 * store (creating it if absent), performs one operation chosen by an opType code and closes it
 * again, so between successful calls no store stays open.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreWrapper{

public RecordStoreWrapper() {
}


    
    /**
     * 取得字符串数组。
     * <p>返回的字符串数组引用 <code>String[]</code>不保证非<code>null</code>，因此在使用前
     * 应自行检查有效性。
     * @param resource String 字符串数组资源路径
     * @return String[] 取得的字符串数组引用或<code>null</code>
     */
    public static String[] readStringArray(String resource) {
        String[] result = null;

        StringBuffer buf = new StringBuffer();

        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            // getResourceAsStream returns null for an absent resource, so the first readShort
            // throws and result stays null; a name without a leading slash resolves relative to
            // String's package.
            DataInputStream dis = new DataInputStream(is);

            short count = dis.readShort();  // 读出数组元素个数
            // A count of zero or less returns null rather than an empty array.
            if (count > 0) {
                // Allocated before the loop, so a read failure part-way returns this array with
                // its remaining slots null.
                result = new String[count];
                // 确保目标数组一定有count元素，即前面分配的元素个数必须大于0！
                for (int i = 0; i < result.length; ++i) {
                    // 逐个读取字符串
                    short len = dis.readShort();
                    // Each character is stored as a 16-bit short; for example count 1, length 2,
                    // values 65 and 66 yield {"AB"}.
                    for (int j = 0; j < len; ++j)
                        buf.append((char)dis.readShort());

                    result[i] = buf.toString();
                    // A fresh buffer for each string keeps the next string from carrying over this
                    // one's characters.
                    buf = new StringBuffer();  // 重用缓存
                }
            }
            is.close();
        }
        catch (Exception ex) {
        }
        return result;
    }

    /**
     * 取得二维字符串数组。
     * <p>返回的字符串数组引用 <code>String[][]</code>不保证非<code>null</code>，因此在使用前
     * 应自行检查有效性。
     * @param resource String 字符串数组资源路径
     * @return String[][] 取得的二维字符串数组引用或<code>null</code>
     */
    public static String[][] readStringMatrix(String resource) {
        String[][] result = null;
        StringBuffer buf = new StringBuffer();

        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            short slotnum = dis.readShort();  // 读出存储槽数量
            // Unlike the short and byte readers, a slot count of zero yields null here rather than
            // an empty array.
            if (slotnum > 0) {
                result = new String[slotnum][];
                for (int i = 0; i < result.length; ++i) {
                    // 读出各行字符串数组大小
                    short count = dis.readShort();
                    // A negative row count throws NegativeArraySizeException, which the catch
                    // below prints, returning the rows built so far.
                    result[i] = new String[count];

                    // 确保目标数组一定有slotnum元素，即前面分配的元素个数必须大于0！
                    for (int j = 0; j < result[i].length; ++j) {
                        // 逐个读取字符串字节
                        short len = dis.readShort();
                        for (int k = 0; k < len; ++k)
                            buf.append((char)dis.readShort());

                        result[i][j] = buf.toString();
                        buf = new StringBuffer();  // 重用缓存
                    }
                }
            }
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取得二维<code>short</code>数组。
     * @param resource String 数组资源路径
     * @return short[][] 取得的二维<code>short</code>数组引用
     */
    public static short[][] readShortMatrix(String resource) {
        short[][] result = null;
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            short slotnum = dis.readShort();  // 读出存储槽数量
            // Zero slots give an empty array; a negative count gives null.
            if (slotnum >= 0) {
                result = new short[slotnum][];
                for (int i = 0; i < result.length; ++i) {
                    // 读出各行存储槽元素个数
                    short count = dis.readShort();
                    result[i] = new short[count];
                    // Layout per row is a short count followed by that many shorts; for example
                    // the shorts 2, 1, 5, 2, 6, 7 decode to {{5}, {6, 7}}.
                    for (int j = 0; j < result[i].length; ++j)
                        result[i][j] = dis.readShort();
                }
            }
            if (null!=is) is.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 取得三维<code>short</code>数组。
     * @param resource String 数组资源路径
     * @return short[][][] 取得的三维<code>short</code>数组引用
     */
    public static short[][][] readShort3DArray(String resource) {
        short[][][] result = null;

        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            short slotnum = dis.readShort();  // 读出存储槽数量
            if (slotnum >= 0) {
                result = new short[slotnum][][];
                for (int i = 0; i < result.length; ++i) {
                    // 读出各行存储槽元素个数
                    short count = dis.readShort();
                    result[i] = new short[count][];
                    for (int j = 0; j < result[i].length; ++j) {
                        // Each innermost array carries its own short length, so rows may differ in
                        // size.
                        short wid = dis.readShort();
                        result[i][j] = new short[wid];
                        for (int k = 0; k < result[i][j].length; ++k)
                            result[i][j][k] = dis.readShort();
                    }
                }
            }

            if (null!=is) is.close();
            is = null;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * 取得二维<code>byte</code>数组。
     * @param resource String 字节数组资源路径
     * @return byte[][] 取得的二维<code>byte</code>数组引用
     */
    public static byte[][] readByteMatrix(String resource) {
        byte[][] result = null;
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            short slotnum = dis.readShort();  // 读出存储槽数量
            if (slotnum >= 0) {
                result = new byte[slotnum][];
                for (int i = 0; i < result.length; ++i) {
                    // 读出各行存储槽元素个数
                    short count = dis.readShort();
                    result[i] = new byte[count];
                    // Same layout as readShortMatrix, but values are single signed bytes, so a
                    // stored 0xFF reads as -1.
                    for (int j = 0; j < result[i].length; ++j)
                        result[i][j] = dis.readByte();
                }
            }
            if (null!=is) is.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 取得三维<code>byte</code>数组。
     * @param resource String 字节数组资源路径
     * @return byte[][][] 取得的三维<code>byte</code>数组引用
     */
    public static byte[][][] readByteMatrix3D(String resource) {
        byte[][][] result = null;

        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            short slotnum = dis.readShort();  // 读出存储槽数量
            if (slotnum >= 0) {
                result = new byte[slotnum][][];
                for (int i = 0; i < result.length; ++i) {
                    // 读出各行存储槽元素个数
                    short count = dis.readShort();
                    result[i] = new byte[count][];
                    for (int j = 0; j < result[i].length; ++j) {
                        short wid = dis.readShort();
                        result[i][j] = new byte[wid];
                        for (int k = 0; k < result[i][j].length; ++k)
                            result[i][j][k] = dis.readByte();
                    }
                }
            }

            if (null!=is) is.close();
            is = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取得四维<code>byte</code>数组。
     * @param resource String 字节数组资源路径
     * @return byte[][][][] 取得的四维<code>byte</code>数组引用
     */
    public static byte[][][][] readByteMatrix4D(String resource) {
        byte[][][][] result = null;

        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(is);

            short slotnum = dis.readShort();  // 读出存储槽数量
            if (slotnum >= 0) {
                result = new byte[slotnum][][][];
                for (int i = 0; i < result.length; ++i) {
                    // 读出各行存储槽元素个数
                    short count = dis.readShort();
                    result[i] = new byte[count][][];
                    for (int j = 0; j < result[i].length; ++j) {
                        // Four levels: a slot count, then per slot a group count, per group a row
                        // count, and per row a length followed by that many bytes; every count is
                        // a short.
                        short count2 = dis.readShort();
                        result[i][j] = new byte[count2][];
                        for (int k = 0; k < result[i][j].length; ++k) {
                            short count3 = dis.readShort();
                            result[i][j][k] = new byte[count3];
                            for (int l = 0; l < result[i][j][k].length; ++l)
                                result[i][j][k][l] = dis.readByte();
                        }
                    }
                }
            }

            if (null!=is) is.close();
            is = null;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * store holds the open handle while execute runs and is cleared after a successful operation;
     * recordCount keeps the last value read by getCount.
     */
    private String storeName;
    private RecordStore store;
    private int recordCount;

    /**
     * opType 99 matches no case, so the call only opens the store with create set and closes it,
     * creating the store on first use.
     */
    public RecordStoreWrapper(String storeName) {
        this.storeName = storeName;
        // 打开一次后立即关闭，确保存储已创建
        execute(0, null, 0, 0, 99);
    }

    /**
     * Refreshes recordCount with opType 0 before returning it.
     */
    public int getCount() {
        execute(0, null, 0, 0, 0);
        return recordCount;
    }

    public void addRecord(byte[] data, int dataLen) {
        // Appends a new record; the platform assigns its ID.
        execute(0, data, 0, dataLen, 1);
    }

    public void setRecord(byte[] data, int dataLen) {
        // Overwrites record ID 1; if no such record exists, setRecord throws
        // InvalidRecordIDException, which execute prints and swallows.
        execute(1, data, 0, dataLen, 4);
    }

    public byte[] getRecord() {
        // Returns a copy of record ID 1, or null if the read fails.
        return execute(1, null, 0, 0, 3);
    }

    public void close() {
        // opType 6 closes any handle still held, then execute goes on to the open and close that
        // every non-delete call performs.
        execute(0, null, 0, 0, 6);
    }

    private byte[] execute(int recordId, byte[] data, int offset, int dataLen,
                           int opType) {
        byte[] result = null;
        try {
            if (opType == 6 || opType == 7) { // 6: 关闭, 7: 删除整个存储
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
                if (opType == 7) {
                    // The store is closed first because deleteRecordStore fails while it is open
                    // here; the method returns before anything reopens it.
                    RecordStore.deleteRecordStore(storeName);
                    return result;
                }
            }

            // Reuses a handle still held; otherwise opens the store, creating it if it does not
            // exist.
            if (store == null) {
                store = RecordStore.openRecordStore(storeName, true);
            }
            if (store == null) {
                store = RecordStore.openRecordStore(storeName, true);
            }

            // Codes 6, 7 (after the steps above) and any other value reach default and do nothing
            // here.
            switch (opType) {
            case 0: //取得记录个数
                recordCount = store.getNumRecords();
                break;
            case 1: //添加一条记录
                store.addRecord(data,0,dataLen);
                break;
            case 2: //删除指定索引的Record
                store.deleteRecord(recordId);
                break;
            case 3: //取得指定Record
                // Only this case sets result, so every other opType returns null.
                result = store.getRecord(recordId);
                break;
            case 4: //取代指定索引的Record
                store.setRecord(recordId, data, 0, dataLen);
                break;
            default:
                break;
            }
            if (store!=null) {
                // Closing after each operation keeps the store from staying open between public
                // calls.
                store.closeRecordStore();
                store=null;
            }
        }
        catch (Exception ex) {
            // Failures are printed and swallowed; callers see only a null result or an unchanged
            // recordCount.
            ex.printStackTrace();
        }
        return result;
    }
}
