/*
 * Pairs key codes into select and four direction groups and tests a group two ways: whether
 * isKeyPressed reports any member, or whether any member's entry in the inherited keyStates array
 * carries bit 4 or bit 1 without being exactly 7.
 */
package unnamed;

public abstract class ActionGroupBase extends SpriteBase {
    // 按键组
    public static final int[] KEYS_SELECT = {14, 5};

    // 按键组
    public static final int[] KEYS_LEFT = {17, 4};

    // 按键组
    public static final int[] KEYS_RIGHT = {18, 6};

    // 按键组
    public static final int[] KEYS_UP = {15, 2};

    // 按键组
    public static final int[] KEYS_DOWN = {16, 8};

    // 检测按键组中是否有激活的按键
    public final boolean anyInGroupActive(int[] keyGroup) {
        for (int i = 0; i < keyGroup.length; i++) {
            // 存在按下的按键
            if (isKeyPressed(keyGroup[i])) {
                return true;
            }
        }
        // 无按下的按键
        return false;
    }

    // 检测按键组中是否有按键状态不为 7 且带有标志 4 或 1
    public final boolean anyGroupFlagged(int[] types) {
        for (int i = 0; i < types.length; i++) {
            // 获取按键类型
            final int type = types[i];
            // State 7 holds both bits yet is excluded, while 5 or 1 passes.
            if (keyStates[type] != 7 && ((keyStates[type] & 4) != 0 || (keyStates[type] & 1) != 0)) {
                return true;
            }
        }

        return false;
    }
}
