/*
 * Drives the running MIDlet's canvas, started once to the main menu for the whole class, and
 * checks the layers under the menus through its public fields and methods. Each test sets the
 * values it needs directly on the shared screen. It then calls the same entry points the game uses
 * (writeState then loadAssets, hideNotify then showNotify, typed keys, addHighScore) and asserts
 * what comes back. All tests share one screen, so fields such as names and scores carry over from
 * one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running core under the menus: saving and loading, the hold and time shift of the loop,
 * typed codes, and the high score table.
 */
public class CoreTest {
    private static GameCanvasScreen screen;

    @BeforeClass
    public static void startToMenu() throws Exception {
        screen = Emulator.startToMenu("unnamed.jad");
    }

    @Test
    public void savedStateComesBackFromTheRecord() throws Exception {
        // The name is written to the record and then overwritten in memory, so reading SAVED after
        // loadAssets(10) shows the value came back from storage rather than from the field.
        screen.names[0] = "SAVED".toCharArray();
        assertTrue(screen.writeState(-1));
        screen.names[0] = "LOST".toCharArray();
        screen.loadAssets(10);
        assertEquals("SAVED", new String(screen.names[0]));
        assertTrue(screen.stateLoaded);
    }

    @Test
    public void hiddenLoopHoldsAndShiftsTimersByTheHeldTime() throws Exception {
        GameClock.reset(4);
        // Start time of clock slot 4 just after its reset; holding the loop must push it forward
        // by roughly the time the loop stood still.
        long started = GameClock.startTimes[4];
        screen.hideNotify();
        assertEquals(1, ((GameThread) screen).state);
        Thread.sleep(400);
        screen.showNotify();
        Emulator.waitFor(new Emulator.Condition() {
            public Object get() {
                return Boolean.valueOf(((GameThread) screen).state == 0);
            }
        }, 2000);
        Thread.sleep(200);
        // The 400 ms spent hidden, less 50 ms of timing slack, gives the 350 ms floor.
        assertTrue(GameClock.startTimes[4] - started >= 350);
        // the emulator's minimize and restore
        AppHolder.midlet.pauseApp();
        assertEquals(1, ((GameThread) screen).state);
        AppHolder.midlet.startApp();
        Thread.sleep(300);
        assertTrue("held after a restore", ((GameThread) screen).state != 1);
    }

    @Test
    public void typedCodeReachesTheGame() throws Exception {
        // A non-empty code is seeded so that its emptying proves the typed code was acted on; the
        // wait fails after two seconds otherwise.
        screen.savedCode = "1234".toCharArray();
        Emulator.type("#3000");
        Emulator.waitFor(new Emulator.Condition() {
            public Object get() {
                return Boolean.valueOf(screen.savedCode.length == 0);
            }
        }, 2000);
    }

    @Test
    public void highScoreInsertsInOrderOrNotAtAll() {
        screen.setScores(new int[] {300, 200, 100});
        screen.names = new char[][] {"A".toCharArray(), "B".toCharArray(), "C".toCharArray()};
        // 250 falls between 300 and 200, so it takes rank 1 (counted from 0), moves B to index 2
        // and pushes C off the three-entry table; 50 is below every entry, so the rank is -1.
        screen.addHighScore("N".toCharArray(), 250);
        assertEquals(1, screen.currentRank);
        assertEquals("[300, 250, 200]", java.util.Arrays.toString(screen.scores));
        assertEquals("B", new String(screen.names[2]));
        screen.addHighScore("M".toCharArray(), 50);
        assertEquals(-1, screen.currentRank);
    }
}
