/*
 * Checks the grid rules directly on a quick-play level held in its pause menu, so the loop does
 * not move the borbs while the test works. grid clears the Board, places coloured cards at
 * (column, row) and resets the picked slot and the nine shots. shoot and fire then build a
 * launcher card and pass it to PlayField's private stick by reflection; one call runs matching,
 * falling, dropping and the win or loss checks. All tests run in name order on the one Board and
 * rebuild their own grid first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules of the play, on a quick-play level held in the pause menu: the test builds the grid
 * and sticks shots into it through PlayField's own stick (what a flying shot calls on contact).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest {
    private static GameCanvasScreen s;
    private static Board b;

    @BeforeClass
    public static void pausedLevel() throws Exception {
        s = Emulator.startToMenu("unnamed.jad");
        // The second main-menu item, confirmed twice, starts a quick-play level; the class waits
        // for play state 2 before pausing with the right soft key into state 6.
        Thread.sleep(1000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(500);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(7);
        Emulator.waitFor(new Emulator.Condition() {
            public Object get() {
                return Boolean.valueOf(s.getState() == 2);
            }
        }, 20000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForState(6);
        b = Board.board;
    }

    /** Empties the grid and fills it from rows of colour digits ('.' empty). */
    private static void grid(String... rows) {
        b.clear();
        s.pickedIndex = -1;
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                if (rows[r].charAt(c) != '.') {
                    // Each digit is the colour given to pickIndex; grid passes 0 as the last
                    // argument where fire passes 1 for a launcher shot.
                    b.put(s.getCard(s.pickIndex(rows[r].charAt(c) - '0', 0, 0, 0)), c, r);
                }
            }
        }
        // Nine shots, all left, so a drop only happens when a test sets movesLeft to 0 itself.
        s.maxMoves = 9;
        s.movesLeft = 9;
    }

    /** A shot of the colour arriving at the centre of cell (c, r). */
    private static void shoot(int colour, int c, int r) throws Exception {
        fire(colour, b.cellX(c, r), b.cellY(r));
    }

    /** The launcher's borb, fired, arriving at (x, y). */
    private static Card fire(int colour, int x, int y) throws Exception {
        Card shot = s.getCard(s.pickIndex(colour, x, y, 1));
        // The shot is selected first, as the launcher's borb would be, and stick is invoked on the
        // screen itself because the screen is a PlayField.
        s.selectCard(shot.getIndex());
        Method stick = PlayField.class.getDeclaredMethod("stick", Card.class);
        stick.setAccessible(true);
        stick.invoke(s, shot);
        return shot;
    }

    private static Object field(String name) throws Exception {
        Field f = PlayField.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(s);
    }

    @Test
    public void a_threeOfAColourPopTwoStayAndWildMatchesAny() throws Exception {
        // "0.1" puts colour 0 in column 0 and colour 1 in column 2; a 0 shot at (1,0) makes only
        // two 0s touching, and the next at (0,1) makes three, popping all three and leaving the 1.
        grid("0.1");
        shoot(0, 1, 0);
        assertNotNull("two of a colour stay", b.at(1, 0));
        shoot(0, 0, 1);
        assertNull(b.at(0, 0));
        assertNull(b.at(1, 0));
        assertNull(b.at(0, 1));
        assertNotNull("another colour stays", b.at(2, 0));
        // 9 is the wild colour: in "19..2" it joins the 1s on either side of it, and in "11.2" a
        // fired 9 takes the colour of the 1s it touches while the 2 stays.
        grid("19..2");
        shoot(1, 2, 0);
        assertNull("a wild borb in the grid matches", b.at(1, 0));
        grid("11.2");
        shoot(9, 2, 0);
        assertNull("a fired wild borb takes the colour it touches", b.at(0, 0));
        assertNotNull(b.at(3, 0));
    }

    @Test
    public void b_borbsLeftHangingFallAnchoredOnesStay() throws Exception {
        // Column 0 holds 0 in row 0 with 2 and 3 hanging below it; popping the three 0s in row 0
        // leaves the 2 and 3 unanchored, so they leave the grid and fall (state 3), while the 4 in
        // row 0 stays.
        grid("00...4", "2", "3");
        Card hanging = b.at(0, 2);
        shoot(0, 2, 0);
        assertNull(b.at(0, 1));
        assertNull(b.at(0, 2));
        assertEquals("a hanging borb falls", 3, hanging.getState());
        assertNotNull("a borb on the divebar stays", b.at(5, 0));
    }

    @Test
    public void c_shotsAtTheCeilingStickAndTheDivebarDropsWhenShotsRunOut() throws Exception {
        grid("1");
        // A shot arriving 4 pixels below the ceiling sticks in row 0; y is kept in 12-bit fixed
        // point, so shifting by 12 gives pixels comparable with ROW_HEIGHT.
        assertEquals("sticks under the divebar", 0, fire(2, b.cellX(6, 0), b.ceiling() + 4).getRow());
        int y = b.at(0, 0).y >> 12;
        // With no shots left, the next stick drops the grid one row, counts one drop, reloads the
        // nine shots and leaves play in game state 0.
        s.movesLeft = 0;
        shoot(3, 8, 0);
        assertEquals(1, b.drops);
        assertEquals("the grid comes down a row", y + Board.ROW_HEIGHT, b.at(0, 0).y >> 12);
        assertEquals("shots reload", 9, s.movesLeft);
        assertEquals(0, s.getGameState());
    }

    @Test
    public void d_aBorbPastTheDangerLineLosesAnEmptyGridWins() throws Exception {
        grid("1", "2", "3", "4", "5", "6", "7", "8");
        s.movesLeft = 0;
        Method danger = PlayField.class.getDeclaredMethod("dangerY");
        danger.setAccessible(true);
        // Drops repeat until row 7 lies below the danger line, so the next shot ends the round
        // (state 6) lost; an emptied grid then ends a round won.
        while (b.cellY(7) <= ((Integer) danger.invoke(s)).intValue()) {
            b.drop();
        }
        shoot(1, 9, 0);
        assertEquals(6, s.getGameState());
        assertEquals(Boolean.FALSE, field("won"));
        grid("00");
        shoot(0, 2, 0);
        assertEquals(6, s.getGameState());
        assertEquals(Boolean.TRUE, field("won"));
    }

    @Test
    public void e_popsScoreAndFallingBorbsScoreMore() throws Exception {
        // The gain from popping two 0s with the shot is the baseline; with 1 and 2 hanging under
        // column 0, the same pop makes them fall and the gain must exceed the baseline.
        grid("00");
        int before = s.score;
        shoot(0, 2, 0);
        int pop = s.score - before;
        assertTrue(pop > 0);
        grid("00", "1", "2");
        before = s.score;
        shoot(0, 2, 0);
        assertTrue("falls add to the pop", s.score - before > pop);
    }

    @Test
    public void f_aWonBossLevelGivesItsBossBonus() throws Exception {
        // resetPlay sets up level 14 before the round is finished as a win, which must add exactly
        // 2500.
        s.currentLevel = 14; // the first boss
        s.resetPlay();
        int before = s.score;
        s.finishRound(true);
        assertEquals(2500, s.score - before);
    }

    @Test
    public void g_theAimIsMeasuredFromStraightUp() {
        // cos(0) at 4096, which is 1.0 in the same 12-bit scale, and sin(0) at 0 make angle zero
        // point straight up.
        assertEquals(4096, FixedPointMath.cos(0));
        assertEquals(0, FixedPointMath.sin(0));
    }
}
