/**
 * Holds preset tables on top of GameDataTables, built when the object is constructed: two groups
 * of nine byte tables whose lengths match pair by pair (11, 2, 26, 20, 30, 39, 30, 66, 65),
 * twenty-one multi-line gameplay hints in Chinese, and several fields left null or empty. No
 * methods are defined; subclasses read these fields directly.
 */
public class GameTips extends GameDataTables {
 public String[] controlsHelpLines=null;
 /**
  * Each row holds one byte, so entry i of group g is pickupsTaken[g][i][0]; every value starts at
  * zero.
  */
 protected byte[][][] pickupsTaken={
   new byte[11][1],
   new byte[2][0],
   new byte[26][1],
   new byte[20][1],
   new byte[30][1],
   new byte[39][1],
   new byte[30][1],
   new byte[66][1],
   new byte[65][1],
  };
 /**
  * Null here, so reading it before assignment throws NullPointerException.
  */
 protected byte[][][][] tipSlots;
 /**
  * Seven groups of sizes 2, 1, 39, 6, 2, 4 and 2, whose inner slots are all null.
  */
 protected String[][][][] gameTexts={
   new String[2][][],
   new String[1][][],
   new String[39][][],
   new String[6][][],
   new String[2][][],
   new String[4][][],
   new String[2][][],
  };
 protected String[] storyTexts=null;
 /**
  * Each inner array is one hint split into display lines, from two to five lines each.
  */
 protected String[][] tipText={
   {
    "提示：在神秘商店购买",
    "双倍金钱后，打怪掉落",
    "金钱加倍，同时打怪升",
    "级的经验也加倍哟。",
   },
   {
    "提示：小地图提供了",
    "很多实用信息，按 0",
    "键查看。",
   },
   {
    "提示：按住5键就可",
    "进行连续的武器攻击。",
   },
   {
    "提示：感觉生命和灵力",
    "回复慢时，到神秘商店",
    "购买大还丹是很好的选",
    "择，两元即可获得99粒",
    "非常划算。",
   },
   {
    "提示：按键123可",
    "向不同方向跳跃。",
   },
   {
    "提示：按7或9键可",
    "使用技击，消耗灵",
    "力值。",
   },
   {
    "提示：打怪升级感觉很",
    "费力时，在神秘商店购",
    "买一把指天剑可以迅速",
    "提高打怪速度。",
   },
   {
    "提示：关闭音乐可",
    "有效提高游戏运行",
    "速度。",
   },
   {
    "提示：按8键可下蹲，",
    "能躲避很多攻击。",
   },
   {
    "提示：购买药品金钱不够",
    "时, 可以到神秘商店购买",
    "金钱万贯，    一次可获得",
    "30000金钱哟！",
   },
   {
    "提示：角色等级提高，",
    "商店出售的道具也会",
    "增加。",
   },
   {
    "提示：双击8键可",
    "向下跳跃。",
   },
   {
    "提示：角色可在空",
    "中进行二段跳跃。",
   },
   {
    "提示：神秘商店中的终极",
    "神器大禹鼎除了附带终极",
    "技能外，还附带赠送50点",
    "防御，绝对物超所值。",
   },
   {
    "提示：随时可使用",
    "急急如律令返回望",
    "月城。",
   },
   {
    "提示：缺钱的时候，",
    "就在商店出售一些",
    "道具吧。",
   },
   {
    "提示：武器品质好坏",
    "不同，其基础攻击就",
    "会有不同。",
   },
   {
    "提示：快速升级的最佳选择",
    "是什么？答案是：神秘商店",
    "的天山雪莲。购买一次天山",
    "雪莲，可即可升级5级，另",
    "送一定的攻击点。",
   },
   {
    "提示：回避动作中按",
    "5 键，可使出超强武",
    "器攻击。",
   },
   {
    "提示：装备菜单中的收",
    "集页面有很多实用游戏",
    "信息。",
   },
   {
    "提示：反复挑战BOSS，",
    "卖出掉落的武器是生财",
    "之道。",
   },
  };
 /**
  * A flat version of pickupsTaken's nine lengths, with one zeroed byte per index.
  */
 protected byte[][] tipBytes={
   new byte[11],
   new byte[2],
   new byte[26],
   new byte[20],
   new byte[30],
   new byte[39],
   new byte[30],
   new byte[66],
   new byte[65],
  };
 /**
  * All nine groups are empty, so loops over them do nothing.
  */
 protected byte[][][][] chestLayouts={
   new byte[0][][],
   new byte[0][][],
  new byte[0][][],
   new byte[0][][],
   new byte[0][][],
   new byte[0][][],
   new byte[0][][],
   new byte[0][][],
  new byte[0][][],
  };
 public String[][] bossGuidePages=null;
}
