/*
 * Keeps one GameRecord per record store, stored as a single record. The store is named from the CP
 * ID, game ID, data flag and version. Both loadGameRecord and saveGameRecord open the store
 * through openStore, work on record ID 1 and close it in finally. Save always writes a 4-byte
 * version int first, then the fields through DataOutputStream; load reads them back through
 * DataInputStream in the same fixed order. Any change to one side's field order must be mirrored
 * in the other.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 功能描述: 记录存储
 */
public final class GameSaveStore {
    /**
     * Returns null instead of throwing when opening fails; the action ID takes no part in the
     * store name.
     */
    private static RecordStore openStore(String strCPID, String strGameID, String strDataFlag, String strActionID, int version)
    {
        RecordStore store = null;
        try {
            // 缺省数据标识
            if (strDataFlag == null || strDataFlag.length() == 0) {
               strDataFlag = "00";
            }
            if (strActionID != null) {
                strActionID.length();
            }

            // 用于识别不同短代ID
            StringBuffer sb = new StringBuffer();
            // 存储名规则: "dcn" + cpId + gameId + dataFlag + version
            sb.append("dcn").append(strCPID).append(strGameID).append(strDataFlag).append(version);
            // Example: CP ID "123", game ID "456", no flag and version 2 give the name
            // "dcn123456002"; MIDP limits record store names to 32 characters, and AUTHMODE_ANY
            // with writable true lets other suites open and write it.
            store = RecordStore.openRecordStore(sb.toString(), true, RecordStore.AUTHMODE_ANY, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return store;
    }

    /**
     * 从存储器加载记录。
     * <p>
     * @param strCPID 厂商ID
     * @param strGameID 游戏ID
     * @param strDataFlag 数据区域标识字
     * @param strActionID 动作ID，不参与<code>store</code>识别
     * @param version 版本号
     * @return 加载的记录，无记录或失败时为<code>null</code>
     */
    public static GameRecord loadGameRecord(String strCPID, String strGameID, String strDataFlag, String strActionID, int version) {
        RecordStore store = openStore(strCPID, strGameID, strDataFlag, strActionID, version);
        // 打开失败
        if (null == store) return null;
        try {
            int records = store.getNumRecords();
            // 没有存储，直接返回
            if (records == 0) return null;

            // 取得整体存储记录
            byte[] datas = new byte[store.getRecordSize(1)];
            // Reads record ID 1, the same ID that saveGameRecord overwrites once the store holds a
            // record.
            int dataSize = store.getRecord(1, datas, 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(datas, 0, dataSize);
            DataInputStream dis = new DataInputStream(bais);

            // 游戏存储记录
            GameRecord gameData = new GameRecord();

            //版本
            int tmpVer = dis.readInt();
            gameData.setVersion(tmpVer);
            //记录版本小于当前版本才读,否则返回初始值
            if (tmpVer >= version) {
                // A saved version equal to or above the requested one returns a record carrying
                // only that version, with no other setter called.
                return gameData;
            }

            // A 4-byte record holds only the version int, written when the saved version was not
            // below the version passed to saveGameRecord, so there are no fields to read.
            if (datas.length > 4) { //有存储
                gameData.setLevel(dis.readInt());
                gameData.setName(dis.readUTF());
                gameData.setCode(dis.readUTF());
                gameData.setTitle(dis.readUTF());
                gameData.setQuantity(dis.readInt());
                gameData.setDesc(dis.readUTF());
                gameData.setExtra(dis.readUTF());
                gameData.setFlag(dis.readBoolean());
                gameData.setScore(dis.readInt());
                gameData.setTime(dis.readLong());
            }
            bais.close(); bais = null;
            dis.close(); dis = null;
            return gameData;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Runs on every exit path, including the early returns above, so each open made by
                // openStore is matched by a close.
                store.closeRecordStore();
            } catch  (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 存储数据。
     * <p>
     * @param gameData 存储的<code>GameRecord</code>实例
     * @param strCPID 厂商ID
     * @param strGameID 游戏ID
     * @param strDataFlag 数据区域标识字
     * @param strActionID 动作ID，不参与<code>store</code>识别
     * @param version 记录保存版本号
     */
    public static void saveGameRecord(GameRecord gameData, String strCPID, String strGameID, String strDataFlag, String strActionID, int version) {
        RecordStore store = openStore(strCPID, strGameID, strDataFlag, strActionID, version);
        if (null == store) return; //异常情况

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            //版本
            dos.writeInt(gameData.getVersion());
            //记录版本小于当前版本才存储内容
            if (gameData.getVersion() < version) {
                // Example: a record of version 1 saved with version 2 writes all ten fields after
                // the version; saved with version 1, only the 4 version bytes are stored.
                dos.writeInt(gameData.getLevel());
                dos.writeUTF(gameData.getName());
                dos.writeUTF(gameData.getCode());
                dos.writeUTF(gameData.getTitle());
                dos.writeInt(gameData.getQuantity());
                dos.writeUTF(gameData.getDesc());
                dos.writeUTF(gameData.getExtra());
                dos.writeBoolean(gameData.isFlag());
                dos.writeInt(gameData.getScore());
                dos.writeLong(gameData.getTime());
            }

            byte[] datas = baos.toByteArray();
            // The first save adds the record; later saves replace record ID 1 in place, so the
            // store keeps a single record.
            if (store.getNumRecords() == 0) {
                store.addRecord(datas, 0, datas.length);
            } else {
                store.setRecord(1, datas, 0, datas.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally  {

            try {
                store.closeRecordStore();
            } catch  (RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            } catch  (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }
}
