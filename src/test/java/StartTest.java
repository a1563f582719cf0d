/*
 * Starts the midlet through Phone and checks the logo-to-menu handoff: the MainCanvas begins in
 * state 0, a SELECT tap ends the logo within a second and switches to state 1, and the battle
 * canvas gets built while the menu stays on screen.
 */
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 1: the logo, then the menu, with the battle screen built behind it. */
public class StartTest {

    @Test
    public void aKeyCutsTheLogoShortAndTheMenuFollowsWithTheBattleBuilt() {
        GameMidlet midlet = Phone.start();
        MainCanvas menu = (MainCanvas) Phone.current();
        assertTrue("the logo shows first", ((Byte) Phone.field(menu, "state")) == 0);
        // The tap waits for the thread's timed sleep, so it lands mid-logo and proves the key cuts
        // the wait short.
        Phone.waitFor("the logo's wait", () -> menu.thread.getState() == Thread.State.TIMED_WAITING);
        long pressed = System.currentTimeMillis();
        Phone.tap(Phone.SELECT);
        Phone.waitFor("the menu", () -> ((Byte) Phone.field(menu, "state")) == 1);
        assertTrue("the key ends the 1.5 s logo early", System.currentTimeMillis() - pressed < 1000);
        Phone.waitFor("the battle screen", () -> midlet.game != null);
        assertSame(menu, Phone.current());
        assertNotNull(Phone.field(menu, "backgroundImage"));
    }
}
