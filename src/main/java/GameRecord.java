/**
 * 功能描述: 存储记录 (GameSaveStore 的存储内容, SmsPaymentCode 的短信计费信息)
 */
public final class GameRecord {
    /**
     * Numeric fields start at zero and flag at false until a setter runs; nothing in this class
     * bounds or validates any of them.
     */
    private int version;
    private int level;
    /**
     * String fields start as the empty string rather than null, so their getters return non-null
     * text until a setter is passed null, which is stored as given.
     */
    private String name = "";
    private String code = "";
    private String title = "";
    private int quantity;
    private String desc = "";
    private String extra = "";
    private boolean flag;
    private int score;
    /**
     * Only time is a long, so its accessors keep the full 64-bit value without narrowing.
     */
    private long time;

    /**
     * Each getter returns its field as stored and each setter overwrites it, so the last call
     * wins.
     */
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public boolean isFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
