/*
 * Plays bundled MIDI resources through the Mobile Media API and keeps a volume setting in a record
 * store. The current settings live in row 0 of volumeRecords, whose byte 1 is an index into
 * volumeLevels. The constructor loads that row from the store, adjustVolume, muteVolume and
 * restoreVolume change it in memory, and saveRecord writes it back. startPlayer reads the same
 * byte, skipping playback when it is 0 and otherwise applying the matching percentage before
 * starting.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MusicManager 
{
    /**
     * Volume percentages selected by index 0 to 4.
     */
    private static byte[] volumeLevels = {0, 20, 40, 80, 100};
    /**
     * Row 0 is the live, persisted settings, row 1 the upper limits and row 2 the defaults used by
     * restoreVolume; byte 1 of each row is the volume index.
     */
    private static byte[][] volumeRecords = {
        {2, 2, 0, 0},
        {(byte) (volumeLevels.length - 1), (byte) (volumeLevels.length - 1), 1, 2},
        {2, 2, 0, 0}
    };
  
    private static final String[] mimeTypes = { "audio/x-tone-seq", "audio/midi", "audio/x-wav" };
    private static String storeName = "MusicRms";
    /**
     * Holds the volume control of the most recently started player.
     */
    private static Object volumeControl = null;

    /**
     * Creates the store on first run and saves the default row 0 there; otherwise copies the first
     * enumerated record into row 0 in place. Any error leaves the built-in defaults.
     */
    public MusicManager() 
    {
        try 
        {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);

            int recordCount = recordStore.getNumRecords();

            if (recordCount == 0)
            {
                recordStore.addRecord(volumeRecords[0], 0, volumeRecords[0].length);
            }
            else
            {
                recordEnum.destroy();
                recordEnum = recordStore.enumerateRecords(null, null, false); 
                recordEnum.reset();
                recordStore.getRecord(recordEnum.nextRecordId(), volumeRecords[0], 0);
            }

            recordStore.closeRecordStore();
            recordEnum.destroy();
        } 
        catch (Exception e) 
        {
            // RMS error
        }
    }	
	
    /**
     * Returns a player for a MIDI resource, or null when the media API is missing or creation
     * fails.
     */
    public static Object createPlayer(String path) 
    {
        Object retObj = null;

        try 
        {
            Object playerObj = null;

            if (!isClassAvailable("javax.microedition.media.Player")) 
            {
                return null;
            }

            playerObj = Manager.createPlayer(
                    "".getClass().getResourceAsStream(path), mimeTypes[1]); // audio/midi

            retObj = playerObj;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 

        return retObj;
    }
    
    public static void startPlayer(Object playerObj, int loopCount) 
    {
        try 
        {
            // A volume index of 0 means muted, so nothing starts.
            if (playerObj == null || volumeRecords[0][1] == 0 || !isClassAvailable("javax.microedition.media.Player")) 
            {
                return;
            }

            ((Player) playerObj).prefetch();

            // 300 is Player.PREFETCHED; only then is the player rewound, set to loop and given the
            // volume.
            if (((Player) playerObj).getState() == 300) 
            {
                ((Player) playerObj).setLoopCount(loopCount);
                ((Player) playerObj).setMediaTime(0);

                // Maps the stored index to a percentage; index 2 gives 40.
                byte volume = volumeLevels[volumeRecords[0][1]];

                volumeControl = ((Player) playerObj).getControl("javax.microedition.media.control.VolumeControl");
		
                if (volumeControl != null && isClassAvailable("javax.microedition.media.control.VolumeControl")) 
                {
                    ((VolumeControl) volumeControl).setLevel(volume);
                }

                ((Player) playerObj).start();
            }
        } 
        catch (Exception e) 
        {

        }
    }
    
    public static void muteVolume()
    {
        volumeRecords[0][1] = 0;
    }

    public static void restoreVolume()
    {
        // Returns to the default index in row 2, not to the level held before muting.
        volumeRecords[0][1] = volumeRecords[2][1];
    }
    
    /**
     * deallocate releases the player's resources before close ends it.
     */
    public static void closePlayer(Object playerObj) 
    {
        if (playerObj != null && isClassAvailable("javax.microedition.media.Player")) 
        {
            ((Player) playerObj).deallocate();
            ((Player) playerObj).close();
        }
    }

    /**
     * On an empty store a one-byte placeholder is added first, so the enumeration below finds a
     * record to overwrite with all of row 0.
     */
    public static void saveRecord()
	{
        try 
        { 
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount == 0) 
            {
                recordStore.addRecord(volumeRecords[0], 0, 1);
            }

            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);

            recordEnum.reset();
            recordStore.setRecord(recordEnum.nextRecordId(), volumeRecords[0], 0, volumeRecords[0].length);
            recordStore.closeRecordStore();
            recordEnum.destroy();
        } 
        catch (Exception e) 
        {
            
        }
    }

    private static boolean isClassAvailable(String className) {
        try 
        {
            // Class.forName throws when the class is missing, and the catch turns that into false.
            if (Class.forName(className) != null) 
            {
                return true;
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        return false;
    }
    
    /**
     * Returns the index into volumeLevels, not the percentage.
     */
    public static byte getVolume() 
    {
        return volumeRecords[0][1];
    }
	
    /**
     * Moves the index one step and clamps it to 0 through row 1's limit; raising from 4 leaves it
     * at 4.
     */
    public static void adjustVolume(boolean up) 
    {
        if (up) 
        {
            volumeRecords[0][1]++;

            if (volumeRecords[0][1] > volumeRecords[1][1]) 
            {
                volumeRecords[0][1] = volumeRecords[1][1];
            }
        } 
        else 
        {
            volumeRecords[0][1]--;

            if (volumeRecords[0][1] < 0) 
            {
                volumeRecords[0][1] = 0;
            }
        }
    }
}
