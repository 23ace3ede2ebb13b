package unnamed;

public abstract class GameThread extends CanvasBase implements Runnable
{
    byte[] lock;
    volatile boolean running;
    Thread thread;
    public long startTime;
    volatile int state;
    
    protected GameThread() {
        // A zero-length array used only as a monitor for state changes.
        this.lock = new byte[0];
        this.startTime = -1L;
        this.state = 0;
    }
    
    public abstract void onInit();
    
    public abstract void onTimeStep(final long now, final long elapsed);
    
    public abstract void onUpdate();
    
    public abstract void onRender();
    
    public abstract void onPause();
    
    public abstract void onStop();
    
    public final void resume() {
        synchronized (this.lock) {
            // State 3 is kept, and every other state except 1 returns to 0 and wakes threads
            // waiting on the lock.
            if (this.state == 1) {
                this.state = 3;
            }
            else if (this.state != 3) {
                this.state = 0;
                this.lock.notifyAll();
            }
        }
    }
    
    public final void pause() {
        synchronized (this.lock) {
            if (this.startTime == -1L) {
                // Set only on the first pause.
                this.startTime = System.currentTimeMillis();
            }
            this.onPause();
            // State 2 is never left from here, and nothing pauses once running is false.
            if (this.running && this.state != 2) {
                this.state = 1;
            }
        }
    }
    
    public final void stop() {
        // Cleared before resuming so a concurrent pause cannot set state 1 again.
        this.running = false;
        this.resume();
        this.onStop();
    }
    
    public final void showNotify() {
        // Clears the flag that hideNotify set, then releases the loop that it held.
        if (AppHolder.hidden) {
            AppHolder.hidden = false;
        }
        this.resume();
    }
    
    public final void hideNotify() {
        AppHolder.hidden = true;
        this.pause();
    }
    
    public abstract void run();
}
