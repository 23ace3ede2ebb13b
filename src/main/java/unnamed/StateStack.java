/*
 * Keeps a stack of integer states, holding at most ten entries with state 0 at the bottom. The top
 * entry can be replaced, pushed over or popped, and each change is reported to the subclass hooks.
 */
package unnamed;

public abstract class StateStack extends Engine {

    /**
     * Indices run from 0 to 9, so at most nine pushes fit above the bottom entry.
     */
    private int[] stack = new int[10];
    private int top = 0;

    public final void changeState(int newState) {
        System.out.println("newState:" + newState);
        final int oldState = stack[top];
        stack[top] = newState;

        onChange(oldState, newState);
        onEnter(newState);
    }

    /**
     * Always pushes state 6 whatever the argument is; the previous top goes to onExit before
     * onEnter(6).
     */
    public final void push(int screen) {
        int type = stack[top];
        top++;
        stack[top] = 6;

        onExit(type);
        onEnter(6);
    }

    /**
     * Reports the popped and newly exposed states to onChange; onPop runs only when wantResult is
     * true.
     */
    public final int pop(boolean wantResult) {
        int type = stack[top];
        int next = stack[--top];

        onChange(type, next);

        if (wantResult) {
            onPop(next);
        }
        return next;
    }

    public abstract void onEnter(int newScreen);

    public abstract void onChange(int oldScreen, int newScreen);

    public abstract void onExit(int oldScreen);

    public abstract void onPop(int next);

    public final int peekState() {
        return stack[top];
    }
}
