/*
 * Walks the real MIDlet through its menus one job per test, in name order, on one shared game,
 * reading the screen from ComponentManager's private node tree. shown walks that tree from node 0
 * and lists the labels of enabled text nodes, focused reads the label at the focus index, and text
 * looks up the current language's rows, so assertions compare against the game's own strings. Key
 * presses go through Emulator, and waitForMenu polls until the menu id matches before the next
 * step. Later tests rely on what earlier ones leave behind, such as English restored in d and the
 * game in progress from h and i.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One journey per menu job through the real MIDlet (unnamed.jad); they share one game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static GameCanvasScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.startToMenu("unnamed.jad");
    }

    /** The tree on screen (ComponentManager keeps it private). */
    static short[] nodes() {
        try {
            // Reflection is needed because the array is private; it is a static field, hence the
            // null target.
            java.lang.reflect.Field f = ComponentManager.class.getDeclaredField("nodes");
            f.setAccessible(true);
            return (short[]) f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The labels of the shown text nodes, each followed by '|'. */
    static String shown() {
        StringBuilder out = new StringBuilder();
        collect(nodes(), 0, out);
        return out.toString();
    }

    private static void collect(short[] n, int i, StringBuilder out) {
        // A disabled node is skipped together with its whole subtree, so hidden items such as the
        // catalog entry never appear in the text.
        if (!SpriteFields.isEnabled(n, i)) {
            return;
        }
        // Node kinds 3 and 25 carry labels; kind 2 holds a child count at offset 26, and its
        // children are visited depth first, so labels come out in tree order.
        if (n[i] == 3 || n[i] == 25) {
            out.append(Sprites.getLabel(n, i)).append('|');
        }
        for (int c = 0; n[i] == 2 && c < n[i + 26]; c++) {
            collect(n, SpriteData2.getChild(n, i, c), out);
        }
    }

    static String focused() {
        return new String(Sprites.getLabel(nodes(), ComponentManager.getFocusIndex()));
    }

    static String text(int row) {
        return new String(Cutscenes.text(row));
    }

    static void waitForMenu(final int id) throws InterruptedException {
        Emulator.waitFor(new Emulator.Condition() {
            public Object get() {
                return Boolean.valueOf(ComponentManager.getState() == id);
            }
        }, 5000);
        // The extra 100 ms gives the new menu a moment before the next read or press.
        Thread.sleep(100);
    }

    static void press(int... keys) throws InterruptedException {
        for (int k : keys) {
            Emulator.press(k);
        }
    }

    /** Back to the main menu, focus on its first item. */
    static void mainMenu() throws InterruptedException {
        // Loads menu 4 directly rather than navigating back, so a test can start from the main
        // menu whatever screen the previous test left.
        ComponentManager.loadResource(4);
        waitForMenu(4);
    }

    @Test
    public void a_startReachesTheMainMenu() throws Exception {
        waitForMenu(4);
        String menu = shown();
        // A fresh game lists text 91 first and lacks text 92, which only appears once a saved name
        // exists (see test i).
        assertTrue(menu, menu.startsWith(text(91) + "|" + text(95) + "|" + text(101) + "|"));
        assertFalse(menu, menu.contains(text(92)));
        assertFalse("no catalog URL: the item is hidden", menu.contains(text(107)));
    }

    @Test
    public void b_focusMovesSelectsAndBackReturns() throws Exception {
        assertEquals(text(91), focused());
        // Two downs from the first item reach the third and one up returns to the second; the
        // third item opens menu 10, and the right soft key goes back with focus on the first item
        // again.
        press(Emulator.DOWN, Emulator.DOWN);
        assertEquals(text(101), focused());
        press(Emulator.UP);
        assertEquals(text(95), focused());
        press(Emulator.DOWN, Emulator.FIRE);
        waitForMenu(10);
        press(Emulator.SOFT_RIGHT);
        waitForMenu(4);
        assertEquals(text(91), focused());
    }

    @Test
    public void c_soundAndVibrationToggleAndStaySoAfterARestart() throws Exception {
        // Each FIRE toggles the focused row, so the sequence flips the three rows in turn, and
        // their labels change from texts 22/24/26 to 21/23/25.
        press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        waitForMenu(10);
        String off = text(101) + "|" + text(22) + "|" + text(24) + "|" + text(26) + "|";
        assertTrue(shown(), shown().startsWith(off));
        press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        String on = text(101) + "|" + text(21) + "|" + text(23) + "|" + text(25) + "|";
        assertTrue(shown(), shown().startsWith(on));
        // A restart: the start path clears the flags (loadAssets(1)), then reads record "b".
        screen.setSoundFlag(false, true);
        screen.setSoundFlag(false, false);
        screen.vibrationOn = false;
        // The flags were cleared in memory as a restart would clear them, so the "on" labels can
        // only come back from the stored record that loadAssets reads.
        screen.loadAssets(11);
        press(Emulator.SOFT_RIGHT);
        waitForMenu(4);
        press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        waitForMenu(10);
        assertTrue(shown(), shown().startsWith(on));
    }

    @Test
    public void d_theOtherLanguageChangesTheTexts() throws Exception {
        mainMenu();
        press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        waitForMenu(10);
        press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // Menu 31 lists the other language with focus on it; choosing it switches the text table,
        // so text(101) and text(91) now return the French rows.
        waitForMenu(31);
        assertEquals("Français", focused());
        assertEquals("Options", text(101));
        press(Emulator.FIRE);
        waitForMenu(10);
        assertTrue(shown(), shown().startsWith("Options|Musique activée|Effets sonores activés|Vibreur activé|Langue|"));
        assertEquals("Jouer", text(91));
        // Back to English for the journeys after this one.
        press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // Three downs and FIRE reopen the language menu, where one down reaches English.
        waitForMenu(31);
        press(Emulator.DOWN, Emulator.FIRE);
        waitForMenu(10);
        assertEquals("Play", text(91));
    }

    @Test
    public void e_highScoresShowTheTenSeededRows() throws Exception {
        mainMenu();
        press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        waitForMenu(14);
        // The high score table is the title followed by the ten seeded entries in descending score
        // order, each shown as rank, name and score.
        assertEquals(text(103) + "|1. ACE 250000|2. PRO 200000|3. TOP 170000|4. STAR 150000|5. HERO 120000|"
                + "6. CHAMP 100000|7. WIN 80000|8. GOLD 50000|9. GEM 30000|10. FAN 25000|", shown());
        press(Emulator.SOFT_RIGHT);
        waitForMenu(4);
    }

    @Test
    public void f_achievementsShowTheLockedMarkerAndADetailScreen() throws Exception {
        screen.achieved[1] = true;
        mainMenu();
        press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        waitForMenu(8);
        String list = shown();
        assertTrue(list, list.startsWith(text(104) + "|" + text(40) + " \u2560|" + text(41) + "|" + text(42) + " \u2560|"));
        assertEquals(16, list.split("\\|").length);
        press(Emulator.DOWN, Emulator.FIRE);
        waitForMenu(9);
        assertEquals(text(41) + "|" + text(57) + "|", shown());
        short[] n = nodes();
        // On the detail screen the image is the second child of the root's second child; the
        // unlocked entry shows its name, one text and a loaded image, while the locked one (text
        // 40) also shows text 32.
        int image = SpriteData2.getChild(n, SpriteData2.getChild(n, 0, 1), 1);
        assertNotNull(ImageCache.getImage(n, image).image);
        press(Emulator.SOFT_RIGHT);
        waitForMenu(8);
        press(Emulator.FIRE);
        waitForMenu(9);
        assertEquals(text(40) + "|" + text(56) + "|" + text(32) + "|", shown());
    }

    @Test
    public void g_aboutShowsNameVersionAndVendorFromTheJad() throws Exception {
        mainMenu();
        press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        waitForMenu(18);
        javax.microedition.midlet.MIDlet m = AppHolder.midlet;
        // The about text is built from the JAD's MIDlet-Name, MIDlet-Version and MIDlet-Vendor
        // properties, and its last row is text 89.
        assertTrue(shown(), shown().startsWith(text(106) + "|" + m.getAppProperty("MIDlet-Name") + "\nVersion "
                + m.getAppProperty("MIDlet-Version") + "\nby " + m.getAppProperty("MIDlet-Vendor") + "|"));
        assertTrue(shown(), shown().endsWith("|" + text(89) + "|"));
    }

    @Test
    public void h_newGameAsksForANameByKeypad() throws Exception {
        mainMenu();
        press(Emulator.FIRE);
        waitForMenu(21);
        assertEquals(text(111) + "||", shown());
        // Multi-tap entry: two presses of 2 give B and three of 6 give O, and the left soft key
        // deletes the last letter; waiting over a second before pressing 2 again gives a new
        // letter A instead of changing B.
        press('2', '2', '6', '6', '6');
        assertEquals("BO", focused());
        press(Emulator.SOFT_LEFT);
        assertEquals("B", focused());
        Thread.sleep(1100);
        press('2', Emulator.FIRE);
        Emulator.waitForState(13);
        // FIRE confirms the name, the game moves to state 13, and the screen's char buffer holds
        // the name.
        assertEquals("BA", new String(screen.getCharBuffer()));
    }

    @Test
    public void i_inProgressMenuThenContinueOnlyWithASavedName() throws Exception {
        press(Emulator.FIRE);
        Emulator.waitForState(12);
        press(Emulator.FIRE);
        Emulator.waitForState(7);
        // At most 20 presses, stopping as soon as the level reports state 2, so intros of any
        // shorter length are skipped without looping forever.
        for (int i = 0; i < 20 && ((LevelScreen) screen).getState() != 2; i++) {
            press(Emulator.FIRE); // past the level's intro texts
        }
        // Entering a level saves; quitting it from the pause menu leaves a game in progress.
        press(Emulator.SOFT_RIGHT);
        // Menu 23 is the pause menu; the item above its first confirms through menu 25 and leaves
        // for the main screen, where menu 5 offers to continue the game in progress.
        waitForMenu(23);
        press(Emulator.UP, Emulator.FIRE);
        waitForMenu(25);
        press(Emulator.FIRE);
        Emulator.waitForState(4);
        waitForMenu(5);
        assertEquals(text(16) + "|Press 5 to continue|" + text(33) + "|" + text(94) + "|", shown());
        // Declining with the second item returns to the main menu, which now starts with text 92
        // because a name was saved.
        press(Emulator.DOWN, Emulator.FIRE);
        waitForMenu(4);
        String menu = text(92) + "|" + text(95) + "|";
        assertTrue(shown(), shown().startsWith(menu));
        press(Emulator.FIRE);
        waitForMenu(20);
        assertEquals(text(92) + "|" + text(92) + "|" + text(93) + "|", shown());
        press(Emulator.FIRE);
        Emulator.waitForState(12);
        // Back from the map runs the start path again (state 1): defaults, then records "b" and "a".
        press(Emulator.SOFT_RIGHT);
        Emulator.waitForState(4);
        waitForMenu(4);
        assertTrue(shown(), shown().startsWith(menu));
        // Record "b" brought back all three flags that test c switched on.
        assertTrue(GameCanvasScreen.musicEnabled && GameCanvasScreen.fxEnabled && screen.vibrationOn);
    }

    @Test
    public void z_exitAsksThenEndsTheGame() throws Exception {
        mainMenu();
        // UP from the first item wraps to the exit item; its confirm screen sets the soft keys to
        // texts 27 and 28, and FIRE ends the game thread within three seconds.
        press(Emulator.UP, Emulator.FIRE);
        waitForMenu(19);
        assertEquals(text(34) + "|", shown());
        assertEquals(text(27), new String(screen.leftSoftKey));
        assertEquals(text(28), new String(screen.rightSoftKey));
        press(Emulator.FIRE);
        screen.thread.join(3000);
        assertFalse(screen.thread.isAlive());
    }
}
