/*
 * Drives a startup run through the emulator: it waits for one state, presses the right soft key,
 * waits for another state, then checks that a renderer exists and music is disabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsMusicQuestionThenLogoThenMenu() throws Exception {
        GameCanvasScreen screen = Emulator.start("unnamed.jad");
        // Blocks until the game reports state 14, so the text check below runs only once that
        // state is reached.
        Emulator.waitForState(14);
        assertEquals("Yes", new String(LangText.getText(27)));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForState(4);
        assertNotNull(ComponentManager.getRenderer());
        assertEquals(false, GameCanvasScreen.musicEnabled);
    }
}
