/*
 * From the menu's first item, UP wraps to the last item, 退出, and SELECT on it must end the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: 退出 ends the MIDlet. */
public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        GameMidlet midlet = Phone.menu();
        Phone.tap(Phone.UP);
        Phone.tap(Phone.SELECT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
