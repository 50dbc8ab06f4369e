/**
 * <code>ObjectList</code>可增删的对象列表
 */
public final class ObjectList {

  /**
   * 列表初始容量
   */
  private final static int INITCAPACITY = 20;
  
  /**
   * 存储元素的数组
   */
  private Object[] elements;
  
  /**
   * 当前存储元素的个数
   */
  private int count;
  
  /**
   * 创建对象<code>ObjectList</code>实例
   */
  public ObjectList() {
    this(INITCAPACITY);
  }
  
  /**
   * 创建对象<code>ObjectList</code>实例
   * @param initialCapacity 新列表的初始容量
   */
  private ObjectList(int initialCapacity) {
    elements = new Object[INITCAPACITY];
    count = 0;
  }
  
  /**
   * 将列表中指定位置的元素数据值取出
   * 
   * @param index 指定位置
   * @return 元素数据值
   */
  public final Object get(int index) {
    return  elements[index];
  }

  /**
   * 将所包含的指定元素追加到列表的尾部
   * 
   * @param obj 追加到列表的尾部的元素
   */  
  public final void add(Object obj) {
    // When full, the array grows by 5 slots, for example 20, then 25, then 30. Only the `count`
    // live entries are copied.
    if (count == elements.length) {
      Object[] newElements = new Object[elements.length + 5];
      System.arraycopy(elements, 0, newElements, 0, count);
      elements = newElements;
    }
    elements[count++] = obj;
  }

  /**
   * 返回此列表中的元素数 ，以 int 类型返回
   * 
   * @return 列表的当前大小
   */
  public final int size() {
    return count;
  }
  
  /**
   * 从此列表移除所有元素。调用此方法后，列表将为空,容量不变
   */
  public final void clear() {
    // 在清除列表的时候可通过置count成0来加快清除速度
    count = 0;
  }

}
