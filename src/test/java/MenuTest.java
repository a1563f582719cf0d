/*
 * All tests share one menu, opened once, so each test must leave the cursor on item 0 of the main
 * menu, state 1, for the next. The key helper taps once, then polls a private numeric field of the
 * menu until it equals the expected value.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** Jobs 2, 3 and 5: the menu's cursor, the help pages, and 继续游戏 with no save. */
public class MenuTest {

    private static MainCanvas menu;

    @BeforeClass
    public static void start() {
        Phone.menu();
        menu = (MainCanvas) Phone.current();
    }

    private static void key(int keyCode, String field, int expected) {
        Phone.tap(keyCode);
        Phone.waitFor(field + " " + expected, () -> ((Number) Phone.field(menu, field)).intValue() == expected);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrapAtBothEnds() {
        // From item 0, UP wraps to the last of four items, 3.
        key(Phone.UP, "menuIndex", 3);
        key(Phone.DOWN, "menuIndex", 0);
        key(Phone.DOWN, "menuIndex", 1);
        key(Phone.UP, "menuIndex", 0);
    }

    @Test
    public void helpShowsFivePagesClampedAndTheLeftSoftKeyReturns() {
        key(Phone.DOWN, "menuIndex", 1);
        key(Phone.DOWN, "menuIndex", 2);
        key(Phone.SELECT, "state", 10);
        // UP on page 0 here, and DOWN on page 4 below, leave the page as it is, which shows the
        // clamp.
        key(Phone.UP, "pageIndex", 0);
        for (int page = 1; page <= 4; page++) {
            key(Phone.DOWN, "pageIndex", page);
        }
        key(Phone.DOWN, "pageIndex", 4);
        key(Phone.UP, "pageIndex", 3);
        key(Phone.SOFT1, "state", 1);
        key(Phone.UP, "menuIndex", 1);
        key(Phone.UP, "menuIndex", 0);
    }

    @Test
    public void continueWithNoSaveStaysInTheMenu() {
        key(Phone.DOWN, "menuIndex", 1);
        Phone.tap(Phone.SELECT);
        // Moving the cursor back proves that SELECT was read before the test checks that nothing
        // opened.
        key(Phone.UP, "menuIndex", 0);
        assertSame(menu, Phone.current());
        assertFalse(GameMidlet.instance.inGame);
    }
}
