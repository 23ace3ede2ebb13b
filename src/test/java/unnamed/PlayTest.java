/*
 * Plays one game through the real MIDlet in name order, each test starting from the screen the
 * previous one left. levelState waits until the screen is in a level (peekState 7) and that level
 * reports a given state. toPlay presses FIRE through up to 20 intro texts until play (state 2)
 * runs. Typed "#" codes force outcomes such as winning or losing a level so the tests can check
 * what follows, and get reads private fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The play jobs, one game played in order through the real MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static GameCanvasScreen s;

    private static void levelState(final int state) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public Object get() {
                return Boolean.valueOf(s.peekState() == 7 && s.getState() == state);
            }
        }, 20000);
    }

    /** Fire through the level's texts until the play runs. */
    private static void toPlay() throws Exception {
        Emulator.waitForState(7);
        for (int i = 0; i < 20 && s.getState() != 2; i++) {
            Emulator.press(Emulator.FIRE);
        }
        levelState(2);
    }

    private static Object get(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void a_quickPlayStoresNothingAndSaysWhenAKindIsLocked() throws Exception {
        // Quick play is the second main-menu item; after its round is won (state 3) and left for
        // the menu, the highest unlocked level and the first score are still 0, so nothing was
        // stored.
        s = Emulator.startToMenu("unnamed.jad");
        Thread.sleep(1000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        toPlay();
        assertEquals(0, BaseCanvas.getLevelData(s.currentLevel, 2));
        Emulator.type("#9466");
        levelState(3);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForState(4);
        assertEquals(0, s.highestUnlockedLevel);
        assertEquals(0, ((ScorePanel) s).scores[0]);
        Thread.sleep(1000);
        // This path reaches a kind that is still locked, so the menu stays at 6 instead of opening
        // it, and two right soft keys back out.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals("no sea level yet", 6, ComponentManager.getState());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        Thread.sleep(500);
    }

    @Test
    public void b_mapRefusesLockedLevelsAndPlaysTheFirst() throws Exception {
        Emulator.press(Emulator.FIRE);
        Thread.sleep(800);
        Emulator.type("2");
        Thread.sleep(1200);
        s.width = 440; // a map only 40 wider than the screen still slides in
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(13);
        // FIRE is pressed up to 20 times, 300 ms apart, until the map (state 12) shows, after
        // which the normal width is restored.
        for (int i = 0; i < 20 && s.peekState() != 12; i++) {
            Emulator.press(Emulator.FIRE);
            Thread.sleep(300);
        }
        Emulator.waitForState(12);
        s.width = 240;
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        // Only level 0 is open, so moving right and confirming leaves the map in place; going back
        // left and confirming starts level 0 at its state 1.
        assertEquals("level 2 is locked", 12, s.peekState());
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        levelState(1);
        toPlay();
        assertEquals(0, s.currentLevel);
    }

    @Test
    public void c_pauseStopsTheClockAndOnePressResumes() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForState(6);
        assertEquals(23, ComponentManager.getState());
        Thread.sleep(500);
        Emulator.press(Emulator.SOFT_RIGHT); // "Resume" acts on the press; its release must not pause again
        levelState(2);
        Thread.sleep(300);
        assertEquals(7, s.peekState());
        // pausedTime[0] collects the time spent paused, so the 500 ms in the pause menu must show
        // up in it.
        assertTrue(GameClock.pausedTime[0] >= 500);
    }

    @Test
    public void d_aLostLevelCanBeTriedAgain() throws Exception {
        // This code loses the level (state 4); FIRE retries it and play resumes on the same level
        // 0.
        Emulator.type("#9400");
        levelState(4);
        Emulator.press(Emulator.FIRE);
        levelState(2);
        assertEquals(0, s.currentLevel);
    }

    @Test
    public void e_aWonLevelShowsResultsThenSummaryAndOpensTheNext() throws Exception {
        Emulator.type("#9466");
        levelState(3);
        // After the tap, the summary (state 5) shows a positive first score, and FIRE opens the
        // map with level 1 unlocked and selected.
        s.pointerPressed(s.width / 2, s.height - 20); // a tap on the left soft-key label, "OK"
        levelState(5);
        assertTrue(((ScorePanel) s).scores[0] > 0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(12);
        assertEquals(1, s.highestUnlockedLevel);
        assertEquals(1, s.selectedLevel);
    }

    @Test
    public void f_theNextLevelStaysOpenAfterARestart() throws Exception {
        // The three level fields are cleared in memory and reloaded with loadAssets(10), so level
        // 1 coming back shows the won level's progress was stored.
        s.currentLevel = s.highestUnlockedLevel = s.selectedLevel = 0;
        s.loadAssets(10);
        assertEquals(1, s.highestUnlockedLevel);
        assertEquals(1, s.selectedLevel);
    }

    @Test
    public void g_cheatCodesActInPlay() throws Exception {
        Emulator.press(Emulator.FIRE);
        levelState(1);
        toPlay();
        assertEquals(1, s.currentLevel);
        int score = s.score;
        // Each typed code is checked by its effect right after typing: the score rises, one drop
        // is counted, the launcher symbol becomes 9 and then 3, the picked slot changes, and
        // particles are alive.
        Emulator.type("#7267");
        assertTrue(s.score > score);
        Emulator.type("#7971");
        assertEquals(1, Board.board.drops);
        Emulator.type("#7972");
        assertEquals("the launcher borb", 9, s.getCard(s.getCursor()).getSymbol());
        Emulator.type("#72683");
        assertEquals(3, s.getCard(s.getCursor()).getSymbol());
        int slot = s.pickedIndex;
        Emulator.type("#7973");
        assertTrue(s.pickedIndex != slot);
        Emulator.type("#7976");
        boolean sparks = false;
        for (int life : (int[]) get(Particles.class, null, "life")) {
            sparks |= life > 0;
        }
        assertTrue("fireworks", sparks);
        // FIRE launches a shot; the wait lets it land (game state 0 with fewer moves left) before
        // the next codes refill the moves, undo the drop, turn the tutorial off and empty
        // savedCode.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public Object get() {
                return Boolean.valueOf(s.movesLeft < s.maxMoves && s.getGameState() == 0);
            }
        }, 5000);
        Emulator.type("#6679");
        assertEquals(s.maxMoves, s.movesLeft);
        Emulator.type("#7974");
        assertEquals(0, Board.board.drops);
        Emulator.type("#7977");
        assertEquals(Boolean.FALSE, get(LevelScreen.class, s, "tutorialEnabled"));
        Emulator.type("#3000");
        assertEquals(0, s.savedCode.length);
    }

    @Test
    public void h_musicFollowsTheBackground() throws Exception {
        final int[] started = {-1};
        for (int i = 14; i <= 16; i++) {
            final int id = i;
            // Players 14 to 16 are replaced by proxies that record which one is started and report
            // PREFETCHED from getState, so startMusic can be checked without real audio.
            s.players[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class},
                    new InvocationHandler() {
                        public Object invoke(Object p, Method m, Object[] a) {
                            if (m.getName().equals("start")) {
                                started[0] = id;
                            }
                            return m.getName().equals("getState") ? Integer.valueOf(Player.PREFETCHED) : null;
                        }
                    });
        }
        s.setSoundFlag(true, true);
        int level = s.currentLevel;
        // Each pair is a level and its expected player: level data column 5 is 28 plus level/15
        // (28, 29, 30 for levels 0, 15 and 30), and these start players 15, 14 and 16 in turn.
        int[][] levelAndTrack = {{0, 15}, {15, 14}, {30, 16}};
        for (int[] lt : levelAndTrack) {
            s.currentLevel = lt[0];
            s.startMusic();
            assertEquals(28 + lt[0] / 15, BaseCanvas.getLevelData(lt[0], 5));
            assertEquals(lt[1], started[0]);
        }
        // The level and the music flag are restored so the next test plays on as before.
        s.currentLevel = level;
        s.setSoundFlag(false, true);
    }

    @Test
    public void i_theEndingFollowsLevel45() throws Exception {
        // This code gives a won level 45; after its results and summary, FIRE presses run through
        // the ending texts until state 6, and a final FIRE after 1.5 s returns to the main screen.
        Emulator.type("#7978");
        levelState(3);
        assertEquals(45, s.currentLevel);
        Emulator.press(Emulator.FIRE);
        levelState(5);
        Emulator.press(Emulator.FIRE);
        levelState(1);
        for (int i = 0; i < 20 && s.getState() == 1; i++) {
            Emulator.press(Emulator.FIRE);
        }
        levelState(6);
        Thread.sleep(1500);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(4);
    }

    @Test
    public void j_demoModeClearsProgressOnTheMenuAndSavesNothing() throws Exception {
        // With demoMode set, writeState refuses to store anything, and entering the main menu
        // through onEnter(4) clears the unlocked level and the first score.
        s.demoMode = true;
        s.highestUnlockedLevel = 5;
        assertTrue(!s.writeState(-1));
        s.onEnter(4);
        assertEquals(0, s.highestUnlockedLevel);
        assertEquals(0, ((ScorePanel) s).scores[0]);
        s.demoMode = false;
    }
}
