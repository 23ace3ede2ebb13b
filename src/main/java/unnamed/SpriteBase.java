package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Key input. keyStates holds per key index: bit 1 pressed since the last frame, bit 2 released
 * since the last frame, bit 4 held down. Index 0..9 digits, 10 '*', 11 '#', 14 fire, 15 up, 16
 * down, 17 left, 18 right, 19 clear, 21 left soft key, 22 right soft key. Codes typed as '#'
 * followed by digits reach handleCommand once they match a registered code. A release counts only
 * in the state that saw its press, so a key that leaves a screen on its press does not also act in
 * the next. A tap goes to the soft-key labels.
 */
public abstract class SpriteBase extends StateStack {
    public final int[] keyStates = new int[23];
    private final int[] pendingKeys = new int[23];
    private final int[] pressedInState = new int[23];
    private final Vector commands = new Vector();
    private final StringBuffer typed = new StringBuffer();
    private Font2 defaultFont;
    private String matchedCommand;

    public abstract void handleCommand(String command);

    public final boolean isKeyPressed(int key) {
        return (keyStates[key] & 1) != 0;
    }

    public final boolean wasKeyPressed(int key) {
        return (keyStates[key] & 2) != 0;
    }

    public final void registerCommand(String command) {
        commands.addElement(command);
    }

    public final void setDefaultFont(Font2 font) {
        defaultFont = font;
    }

    private int keyIndex(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 10;
            case Canvas.KEY_POUND:
                return 11;
            case -5:
                return 14;
            case -1:
                return 15;
            case -2:
                return 16;
            case -3:
                return 17;
            case -4:
                return 18;
            case -8:
                return 19;
            case -6:
                return 21;
            case -7:
                return 22;
            default:
                return -1;
        }
    }

    protected final void keyPressed(int keyCode) {
        int key = keyIndex(keyCode);
        if (key == -1) {
            return;
        }
        synchronized (pendingKeys) {
            pendingKeys[key] |= 5;
        }
        if (key == 11) {
            typed.setLength(0);
            typed.append('#');
        } else if (key <= 9 && typed.length() > 0) {
            typed.append((char) ('0' + key));
            String code = typed.toString();
            if (commands.contains(code)) {
                typed.setLength(0);
                matchedCommand = code;
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        int key = keyIndex(keyCode);
        if (key == -1) {
            return;
        }
        synchronized (pendingKeys) {
            pendingKeys[key] = (pendingKeys[key] & ~4) | 2;
        }
    }

    protected final void pointerPressed(int x, int y) {
        ComponentManager.tapLabel(x, y);
    }

    /**
     * Paints the frame, then takes the keys (and a typed code) that came in since the last frame
     * for the next update, on the game thread.
     */
    public final void onRender() {
        repaint();
        serviceRepaints();
        synchronized (pendingKeys) {
            for (int i = 0; i < keyStates.length; i++) {
                keyStates[i] = pendingKeys[i];
                pendingKeys[i] &= 4;
                if ((keyStates[i] & 1) != 0) {
                    pressedInState[i] = peekState();
                } else if (pressedInState[i] != peekState()) {
                    keyStates[i] &= ~2;
                }
            }
        }
        String command = matchedCommand;
        if (command != null) {
            matchedCommand = null;
            handleCommand(command);
        }
    }
}
