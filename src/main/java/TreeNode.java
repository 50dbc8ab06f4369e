/**
 * <code>TreeNode</code>树节点
 */
public final class TreeNode extends Actor {
  
  /**
   * 树节点层数
   */
  public int level = 0;
  
  /**
   * 树节点索引值
   */
  public int index = 0;
  
  /**
   * 树子节点容器
   */
  public TreeNode[] children = null;
  
}
