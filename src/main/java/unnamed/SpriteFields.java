/*
 * Reads and writes UI nodes stored as runs of shorts in one array, each field at a fixed offset
 * from the node's index, and walks the node tree through SpriteData2.getChild. The type codes at
 * offset 0 decide which nodes are containers. findFocusIn and findNode search depth-first for a
 * node meeting flag and field conditions, scroll moves a container's visible window,
 * paintBackground fills the node's colours, and handleEvent hands action events to
 * ComponentManager. Index 0 is the root, which setViewport and findFirstFocusable address
 * directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Node fields are offsets from the node index: 2 holds flags (1 enabled, 2 focusable, 8 highlighted
 * when focused, 16 scrollable), 9.. hold paired wide values, 15..17 hold the scroll offset, the
 * visible and the total count, and 26 holds the child count.
 */
public abstract class SpriteFields {

    // 按每 3 位一段检查类型链中是否含有指定类型
    public static boolean hasType(short[] data, int base, int childType) {
        // Offset 0 packs 3-bit type codes; the value is shifted down a segment at a time and
        // compared whole, so a one-segment type matches only the top nonzero segment: 21 (segments
        // 2 then 5) matches 2 but not 5.
        short flags = data[base];
        for (int type = flags; type != 0; type >>>= 3) {
            if (type == childType) {
                return true;
            }
        }
        return false;
    }

    // 查找首个可获取焦点的子节点
    public static int findFirstFocusable(short[] data) {
        // Searches forward from the root for an enabled, focusable node, with no flags excluded.
        return findFocusIn(data, 0, -1, 1, 3);
    }

    // 查找指定索引之后可获取焦点的组件
    public static int findFocusIn(short[] data, int parentIdx, int focusIdx, int direction, int stateMask) {
        int foundIdx = -1;
        if (hasType(data, parentIdx, 2)) {
            // 获取组件总数
            short compCount = data[parentIdx + 26];
            // 容器为空、未启用或未处于状态 2 时没有可获取焦点的组件
            if (compCount != 0 && isEnabled(data, parentIdx) && isFocusable(data, parentIdx)) {
                // focusIdx is a child position, not a node index; with -1 the search starts at the
                // first child going forward or the last going back, so compCount 3 and direction
                // -1 visit 2, 1, 0.
                int startIdx = focusIdx == -1 ? (direction == 1 ? 0 : compCount - 1) : focusIdx + direction;
                short endIdx = (short) (direction == 1 ? compCount : -1);
                int position = startIdx;

                while (position != endIdx && foundIdx == -1) {
                    // Depth-first: a whole child subtree is searched before the next sibling.
                    foundIdx = findFocusIn(data, SpriteData2.getChild(data, parentIdx, position), -1, direction, stateMask);
                    position += direction;
                }
            } else {
                // A disabled, unfocusable or empty container is skipped entirely, itself included.
                return -1;
            }
        }

        // Every bit in the low 16 bits of stateMask must be set, and every bit in the high 16 must
        // be clear. 0x00100003 requires enabled and focusable but not scrollable.
        if (foundIdx == -1 && (data[parentIdx + 2] & (stateMask & 0xFFFF)) == (stateMask & 0xFFFF) && (data[parentIdx + 2] & stateMask >>> 16) == 0) {
            // A container is returned itself only when none of its children qualify.
            foundIdx = parentIdx;
        }

        return foundIdx;
    }

    // 处理控件事件：事件 16 时执行控件动作，返回是否仍需默认处理
    public static boolean handleEvent(short[] data, int parentIndex, int event) {
        boolean unhandled = true;
        if (event == 16) {
            short action;
            // Any nonzero action counts as handled, though only -1, which calls the renderer's
            // executeScript, and values from 1, passed to ComponentManager.loadResource, do
            // anything.
            if ((action = data[parentIndex + 22]) != 0) {
                unhandled = false;
                if (action == -1) {
                    ComponentManager.getRenderer().executeScript(data, parentIndex);
                } else if (action >= 1) {
                    ComponentManager.loadResource(action);
                }
            }
        }
        return unhandled;
    }

    // 控制组件启用
    static public void setEnabled(short[] data, int parentIndex, boolean enabled) {
        if (enabled) {
            data[parentIndex + 2] |= 1;
        } else {
            data[parentIndex + 2] &= ~1;
        }
    }

    // 检测启用状态
    static public boolean isEnabled(short[] data, int parentIndex) {
        return (data[parentIndex + 2] & 1) != 0;
    }

    // 检测可获取焦点状态
    static public boolean isFocusable(short[] data, int parentIndex) {
        return (data[parentIndex + 2] & 2) != 0;
    }

    // 检测获得焦点时是否高亮
    static public boolean hasFocusHighlight(short[] data, int parentIndex) {
        return (data[parentIndex + 2] & 8) != 0;
    }

    // 设置滚动状态
    static public void setScrollable(short[] data, int parentIndex, boolean scrollable) {
        if (scrollable) {
            data[parentIndex + 2] |= 16;
        } else {
            data[parentIndex + 2] &= ~16;
        }
    }

    // 检测滚动状态
    static public boolean isScrollable(short[] data, int parentIndex) {
        return (data[parentIndex + 2] & 16) != 0;
    }

    // 设置滚动偏移量
    public static void setScrollOffset(short[] data, int parentIdx, int value) {
        data[parentIdx + 15] = (short) value;
    }

    // 设置可见数量
    public static void setVisibleCount(short[] data, int parentIdx, int value) {
        data[parentIdx + 16] = (short) value;
    }

    // 设置总数量
    static public void setTotalCount(short[] data, int parentIndex, int total) {
        data[parentIndex + 17] = (short) total;
    }

    // 设置尺寸
    static public void setSize(short[] data, int parentIndex, int width, int height) {
        data[parentIndex + 5] = (short) width;
        data[parentIndex + 6] = (short) height;

    }

    // 获取控件动画
    static public SpriteSet getAnimation(short[] data, int parentIdx) {
        return (SpriteSet) ComponentManager.getItem(data[parentIdx + 24]);
    }

    // 设置主标题
    static public void setLabel(short[] data, int parentIdx, char[] label, int type) {
        // The slot keeps the id registerItem returns, and its previous id is passed in with the
        // new text.
        data[parentIdx + 18] = ComponentManager.registerItem(label, data[parentIdx + 18]);
        data[parentIdx + 19] = (short) type;
    }

    // 设置次标题
    static public void setSubLabel(short[] data, int parentIdx, char[] description, int type) {
        data[parentIdx + 20] = ComponentManager.registerItem(description, data[parentIdx + 20]);
        data[parentIdx + 21] = (short) type;
    }

    // 设置对象动作类型
    public final static void setAction(short[] data, int parentIndex, int action) {
        data[parentIndex + 22] = (short) action;
    }

    // 设置控件定时器类型
    static public void setTimer(short[] data, int parentIndex, int timerType) {
        data[parentIndex + 3] = 0;
        data[parentIndex + 4] = (short) timerType;
    }

    // 绘制控件背景，以及获得焦点时的高亮背景
    static public void paintBackground(short[] data, int parentIndex, Graphics g, int width, int height) {
        int backgroundColor;
        // The top byte of the colour is a switch: zero means no fill. Graphics.setColor uses only
        // the low 24 bits.
        if ((backgroundColor = getWideValue(data, parentIndex, 0)) >>> 24 != 0) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }

        // The highlight colour, wide value 4 at offsets 13 and 14, is drawn over the background
        // only while this node holds the focus and has flag 8.
        if (hasFocusHighlight(data, parentIndex) && parentIndex == ComponentManager.getFocusIndex() && (backgroundColor = getWideValue(data, parentIndex, 4)) >>> 24 != 0) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }

    }

    // 读取由两个 short 组成的 32 位数值
    static public int getWideValue(short[] data, int parentIndex, int targetIdx) {
        // The low half is masked so its sign bit does not spread: 0x7F00 and (short) 0xFF00 give
        // 0x7F00FF00.
        return data[parentIndex + 9 + targetIdx] << 16 | data[parentIndex + 9 + targetIdx + 1] & 65535;
    }

    // 以两个 short 写入 32 位数值
    static public void setWideValue(short[] data, int index, int value, int targetIdx) {
        // targetIdx is relative to offset 9, so 4 writes offsets 13 and 14.
        data[index + 9 + targetIdx] = (short) (value >> 16);
        data[index + 9 + targetIdx + 1] = (short) value;
    }

    // 设置控件初始数据
    static public void initFields(short[] data, int parentIndex, int type, int opcode, int initialFlags) {
        data[parentIndex] = (short) type;
        data[parentIndex + 1] = (short) opcode;
        // -1 marks the animation, 23, label and sub-label slots empty; setLabel and setSubLabel
        // later pass these slot values to registerItem.
        data[parentIndex + 24] = -1;
        data[parentIndex + 23] = -1;
        data[parentIndex + 18] = -1;
        data[parentIndex + 20] = -1;
        data[parentIndex + 2] = (short) initialFlags;
    }

    // 设置视口区域
    static public void setViewport(short[] data, int x, int y, int width, int height) {
        // These are fixed root offsets 3..6, the same slots used by setTimer and setSize.
        data[3] = (short) x;
        data[4] = (short) y;
        data[5] = (short) width;
        data[6] = (short) height;
    }

    // 控制组件滚动
    static public boolean scroll(short[] data, int parentIdx, int direction) {
        // Odd directions move a page and even ones half their value: with offset 0, 4 visible and
        // 10 children, direction 1 moves to 4, again to min(8, 6) = 6, and -2 moves back by 1.
        boolean changed = false;

        // 当前的偏移量
        int offsetStart = data[parentIdx + 15];
        // 可见区域尺寸
        int width = data[parentIdx + 16];
        // 内容实际长度
        int totalContentSize = data[parentIdx + 26];
        // 实际滚动位移量
        int delta;
        // 奇数按整页滚动，偶数按一半数值滚动
        delta = (direction & 1) != 0 ? width * direction : direction >> 1;

        // 向前滚动
        if (delta > 0) {
            // The content size is the child count at offset 26, not the total at 17; forward
            // scrolling stops once the window reaches the end.
            if (offsetStart + width < totalContentSize) {
                changed = true;
                offsetStart = Math.min(offsetStart + delta, totalContentSize - width);
            }
        } else if (offsetStart > 0) {
            changed = true;
            // 边界检查,防止超出边界
            offsetStart = Math.max(offsetStart + delta, 0);
        }

        // 更新偏移量X坐标
        setScrollOffset(data, parentIdx, offsetStart);

        return changed;

    }

    // 焦点移动：按键交给控件动作（键 16 执行动作），返回是否仍需默认处理
    public static boolean moveFocus(short[] data, int parentIdx, int key) {
        // Keys go through handleEvent, so key 16 runs the node's action and other keys are left to
        // the caller.
        return handleEvent(data, parentIdx, key);
    }

    // 滚动容器的子节点都不可获取焦点时，上下键移动窗口而不是焦点
    public static boolean isScrollMode(short[] data, int parentIdx) {
        // Only direct children are checked; one focusable child keeps ordinary focus movement.
        for (int c = 0; c < data[parentIdx + 26]; c++) {
            if (isFocusable(data, SpriteData2.getChild(data, parentIdx, c))) {
                return false;
            }
        }
        return isScrollable(data, parentIdx);
    }

    // The top inset of a container that keeps the soft-key bar free is its y.
    public static void setTopInset(short[] data, int parentIdx, int inset) {
        data[parentIdx + 4] = (short) inset;
    }

    // Finds, from parentIdx (-1: the root), the node of this opcode whose parameter +8 is value and
    // whose flags hold stateMask; -1 when there is none.
    public static int findNode(short[] data, int parentIdx, int value, int opcode, int stateMask) {
        // Pre-order search: the node itself is tested before its children, and only type-2
        // containers are descended. A stateMask of 0 accepts any flags.
        int node = parentIdx == -1 ? 0 : parentIdx;
        if (data[node + 1] == opcode && data[node + 8] == value && (data[node + 2] & stateMask) == stateMask) {
            return node;
        }
        for (int c = 0; hasType(data, node, 2) && c < data[node + 26]; c++) {
            int found = findNode(data, SpriteData2.getChild(data, node, c), value, opcode, stateMask);
            if (found != -1) {
                return found;
            }
        }
        return -1;
    }
}
