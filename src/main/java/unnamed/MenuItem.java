package unnamed;

/**
 * This is a plain data holder; callers set every field directly.
 */
public final class MenuItem {
    // 菜单索引
    public int index;

    // 文本集合数组
    public char[][] titles;
    // 注解集合数组
    public char[][] notes;

    // 画面元素宽度
    public int width;
    // 画面元素高度
    public int height;

    // 帧动画集合
    public SpriteSet frame;

    // 菜单项的显示模式
    public int flags;
}
