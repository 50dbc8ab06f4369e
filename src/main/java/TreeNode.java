/**
 * <code>TreeNode</code>树节点
 */
public final class TreeNode extends Actor {
  
  /**
   * 出生格的列
   */
  public int spawnCol = 0;
  
  /**
   * 出生格的行
   */
  public int spawnRow = 0;
  
  /**
   * 树子节点容器
   */
  public TreeNode[] children = null;
  
}
