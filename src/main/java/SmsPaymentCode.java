/*
 * Builds payment SMS details for a price from a text configuration resource of key:value lines.
 * createPaymentInfo checks the IDs and price, then buildSmsParams reads the configuration through
 * readDcnFile and findConfigValue. It transforms several values with decodeString, picks one code
 * for the price at random, and puts together the destination, content and description, which are
 * copied into a new GameRecord. The content appends either the raw IDs or, when the short-code
 * setting is "1", a base-62 code from encodeCode.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class SmsPaymentCode {

  public static GameRecord createPaymentInfo(String cpId, String gameId, String dataFlag, String action, int price) {
    if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3
        || !isNumeric(cpId) || !isNumeric(gameId)) throw new IllegalArgumentException("无效厂商、游戏ID！");
    if (dataFlag != null && (dataFlag.length() != 2 || !isNumeric(dataFlag)))
      throw new IllegalArgumentException("无效动作ID！");
    if (action != null && (action.length() != 3 || !isNumeric(action)))
      throw new IllegalArgumentException("无效机型ID！");
    // Together with the next check, price must be an even value from 2 to 30; for example 10
    // passes, while 7 and 32 throw.
    if (price <= 0 || price > 30) throw new IllegalArgumentException("无效计费金额！");
    if (price % 2 != 0) throw new IllegalArgumentException("无效计费金额！");
    
    GameRecord gameData = new GameRecord();
    
    String[] param = buildSmsParams(cpId, gameId, (dataFlag == null) ? "00" : dataFlag,
        (action == null) ? "000" : action, price);
    gameData.setName(param[0]);
    gameData.setCode(param[1]);
    // param[2] is the price string, so level becomes the price and quantity below becomes price /
    // price, which is 1; a price of 10 gives level 10 and quantity 1.
    int tmp = Integer.parseInt(param[2]);
    gameData.setLevel(tmp); 
    gameData.setTitle(param[3]);
    tmp = price / tmp;
    gameData.setQuantity(tmp);
    // buildSmsParams sets param[4] to "2" on its only returning path, so every returned record
    // gets the free-charge type, extra equal to the content, and flag true.
    if ("2".equals(param[4])) {
      gameData.setDesc(param[5]);
      gameData.setExtra(gameData.getCode());
      gameData.setFlag(true);
    }
    return gameData;
  }
  
  private static boolean isNumeric(String s) {
    try {
      Integer.parseInt(s);
      return true;
    }
    catch (Exception ex) {}
    return false;
  }
  
  private static String[] buildSmsParams(String cpId, String gameId, String dataFlag, String action,
      int price) {
    try {
      String dcn = readDcnFile();
      
      String sSMSCode = findConfigValue(dcn, "DJSMSCode3");
      boolean hasSms = false;
      Vector vSMSCode = null;
      if (sSMSCode != null && sSMSCode.length() != 0) {
        sSMSCode = decodeString(sSMSCode);
        String value = null;
        String mp = null;
        String separator = ";";
        String text = sSMSCode;
        Vector v = new Vector();
        int start = 0;
        int end = separator.length();
        // Splits on ';' keeping empty pieces: "a|10;;b|20" gives "a|10", "", "b|20", and a
        // trailing ';' adds a final empty piece.
        while (text.indexOf(separator, start) >= start) {
          int index = text.indexOf(separator, start);
          if (index == start) {
            v.addElement("");
          }
          else {
            v.addElement(text.substring(start, index));
          }
          start = index + end;
        }
        if (start < text.length()) {
          v.addElement(text.substring(start));
        }
        else {
          v.addElement("");
        }
        String[] list = new String[v.size()];
        v.copyInto(list);
        String[] sSMS = list;
        vSMSCode = new Vector();
        for (int i = 0, length = sSMS.length; i < length; i++) {
          int pos = sSMS[i].indexOf("|");
          // An entry needs a non-empty code before '|'; the code is kept when the text after '|'
          // parses to the requested price, and a non-numeric price throws NumberFormatException
          // out of this method.
          if (pos > 0) {
            mp = sSMS[i].substring(0, pos);
            value = sSMS[i].substring(pos + 1);
            if (price == Integer.parseInt(value)) {
              hasSms = true;
              vSMSCode.addElement(mp);
            }
          }
        }
      }
      if (!hasSms) {
        throw new IllegalArgumentException("必须提供至少一个收费代码！");
      }
      if (hasSms) {
        int size = vSMSCode.size();
        // The sign of a negative value is flipped before the modulo; for example size 3 and -7
        // pick index 1.
        int selected = random.nextInt();
        if (selected < 0) selected = -selected;
        selected = selected % size;
        sSMSCode = (String) vSMSCode.elementAt(selected);
        
        String sPrice = String.valueOf(price);
        boolean isSreachVer = "1".equals(findConfigValue(dcn, "DJSMSShortCode3"));
        String sSMSDest = decodeString(findConfigValue(dcn, "DJSMSDest3"));
        String desc = findConfigValue(dcn, "DJSMSDesc3");
        StringBuffer sb = new StringBuffer();
        String contenth = "#MONEY#";
        // Only the first #MONEY# is replaced: "pay #MONEY#" at price 10 becomes "pay 10".
        int pos = desc.indexOf(contenth);
        if (pos != -1) {
          sb.append(desc.substring(0, pos));
          sb.append(sPrice);
          sb.append(desc.substring(pos + contenth.length()));
          desc = sb.toString();
        }
        String sSMSContent;
        String subChannel = decodeString(findConfigValue(dcn, "DJSMSChan3"));
        if (isSreachVer) {
          sSMSContent = sSMSCode + encodeCode(cpId, gameId, subChannel);
        }
        else {
          sSMSContent = sSMSCode + cpId + gameId + dataFlag + action + subChannel;
        }
        String freeChargeType = decodeString(findConfigValue(dcn, "DJSMSFree3"));
        String[] param = new String[6];
        param[0] = sSMSDest;
        param[1] = sSMSContent;
        param[2] = sPrice;
        param[3] = desc;
        param[4] = "2";
        param[5] = freeChargeType;
        return param;
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      // Only I/O failures are converted here; runtime exceptions from parsing or null values pass
      // through unchanged.
      throw new IllegalArgumentException("未找到收费代码！");
    }
    return null;
  }
  
  private final static Random random = new Random();
  
  private static String readDcnFile() throws IOException {
    StringBuffer dcn = new StringBuffer();
    
    InputStream is = null;
    try {
      is = new Object().getClass().getResourceAsStream("/dcn.bin");
      byte[] b = new byte[512];
      int i = 0;
      while ((i = is.read(b)) > 0) {
        dcn.append(new String(b, 0, i, "UTF-8"));
      }
    }
    finally {
      if (is != null) is.close();
    }
    // Carriage returns become spaces, which trim in findConfigValue then removes from line ends.
    return dcn.toString().replace('\r', ' ');
  }
  
  private static String findConfigValue(String dcn, String key) {
    int start = 0;
    int end = dcn.indexOf("\n");
    // Only lines ended by '\n' are examined; the first trimmed line starting with key wins, and
    // the text after its first ':' is returned, or the whole line if there is none.
    while (end > 0) {
      String tmp = dcn.substring(start, end).trim();
      if (tmp.startsWith(key)) {
        return tmp.substring(tmp.indexOf(':') + 1);
      }
      start = end + 1;
      end = dcn.indexOf("\n", start);
    }
    return null;
  }
  
  private static String decodeString(String src) {
    // The last character is dropped; then '0'-'2' move up 7, '3'-'9' move down 3, 'A'-'C' move up
    // 23, 'D'-'Z' move down 3, and other bytes pass through unchanged. A null src, as returned for
    // a missing key, throws NullPointerException.
    String old = src.substring(0, src.length() - 1);
    byte[] olds = old.getBytes();
    byte[] news = new byte[olds.length];
    for (int i = 0; i < olds.length; i++) {
      if (olds[i]>='0' && olds[i]<='9') {
        news[i] = olds[i] <= '2' ? (byte) (olds[i] + 7) : (byte) (olds[i] - 3);
      }
      else if (olds[i]>='A' && olds[i]<='Z') { // "A"->"X"  
        news[i] = olds[i] <= 'C' ? (byte) (olds[i] + 23) : (byte) (olds[i] + 'A' - 'D');
      }
      else {
        news[i] = olds[i];
      }
    }
    return new String(news);
  }
  
  private static String encodeCode(String cpId, String gameId, String channelId) {
    // The ID strings are joined and read as one int, which must not exceed the limit below; a
    // joined value beyond the int range throws NumberFormatException first.
    int pid = Integer.parseInt(cpId + gameId + channelId);
    if (pid > 916132831) {
      throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:"
          + channelId + ", too large! unsupports!@_@");
    }
    byte b[] = new byte[200];
    int pos = 0;
    while (true) {
      // Base-62 digits 0-9, A-Z, a-z are produced least significant first; for example 100 gives
      // 'c' (38) then '1', reversed to "1c" and padded to "0001c".
      int c = pid % 62;
      if ((c >= 10) && (c < 36))
        b[pos++] = (byte) (c - 10 + 65);
      else if ((c >= 36) && (c < 62))
        b[pos++] = (byte) (c - 36 + 97);
      else
        b[pos++] = (byte) (c + 48);
      if (pid < 62) break;
      pid = (pid - c) / 62;
    }
    String result = new String(trimAndReverse(b));
    // Results longer than five characters get no padding, since the loop below then runs zero
    // times.
    int zeroer = 5 - result.length();
    if (zeroer == 0) return result;
    StringBuffer codeZero = new StringBuffer();
    for (int i = 0; i < zeroer; i++)
      codeZero.append('0');
    codeZero.append(result);
    return codeZero.toString();
  }
  
  private static byte[] trimAndReverse(byte[] b) {
    byte[] reveseb = new byte[b.length];
    int realLen = 0;
    for (int i = 0; i < b.length; i++) {
      // Every written digit byte is at least 48, so the positive bytes are exactly the digits,
      // which after reversal sit at the end of reveseb.
      if (b[i] > 0) {
        realLen++;
      }
      reveseb[b.length - i - 1] = b[i];
    }
    
    byte[] newb = new byte[realLen];
    for (int i = 0; i < newb.length; i++) {
      newb[i] = reveseb[reveseb.length - realLen + i];
    }
    return newb;
  }
  
}
