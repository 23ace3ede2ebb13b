/*
 * Runs the demo JAD through its menus in name order, each test starting where the one before left
 * the screen. The first test wraps the emulator host in a proxy that appends every platformRequest
 * argument to requests and then passes the call on, so later tests can check which URL the game
 * asked the platform to open and at what point.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The menu jobs of unnamed-demo.jad (UNITYDEMOMODE, UNITYGAMECATALOGURL), in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoMenuTest {
    static final StringBuilder requests = new StringBuilder();

    @Test
    public void a_theDemoStartSavesNothingAndGoesOnToTheMenu() throws Exception {
        Emulator.start("unnamed-demo.jad");
        Emulator.waitForState(14);
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.append(args[0]);
                        }
                        return m.invoke(host, args);
                    }
                }));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForState(4);
        // Demo mode: saveState stores nothing; the loading then goes on to the menu.
        MenuTest.waitForMenu(4);
        // A null record "a" shows that the demo start stored no state, even though loading went on
        // to the menu.
        assertNull(PersistentCanvas.readRecord("a"));
    }

    @Test
    public void ab_aboutSaysTrialVersion() throws Exception {
        // Six downs from the first item reach About (menu 18); in this build its last row is text
        // 88, where the full build shows 89.
        MenuTest.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        MenuTest.waitForMenu(18);
        assertTrue(MenuTest.shown(), MenuTest.shown().endsWith("|" + MenuTest.text(88) + "|"));
        MenuTest.mainMenu();
    }

    @Test
    public void b_theCatalogItemOpensTheJadUrl() throws Exception {
        assertTrue(MenuTest.shown(), MenuTest.shown().endsWith(MenuTest.text(107) + "|" + MenuTest.text(94) + "|"));
        // Focus starts on the first item and UP wraps, so two presses land on the catalog item
        // just above the last one.
        MenuTest.press(Emulator.UP, Emulator.UP);
        assertEquals(MenuTest.text(107), MenuTest.focused());
        Emulator.press(Emulator.FIRE);
        MenuTest.waitForMenu(12);
        // Confirming the catalog item only opens menu 12 and requests nothing; the left soft key
        // then ends the game thread, and by then the catalog URL has been requested.
        assertEquals(0, requests.length());
        Emulator.press(Emulator.SOFT_LEFT);
        GameCanvasScreen screen = GameCanvasScreen.instance;
        screen.thread.join(3000);
        assertFalse(screen.thread.isAlive());
        assertEquals("http://localhost/catalog", requests.toString());
    }
}
