/*
 * Opens the leave confirm, screen 15, twice from a new battle. SOFT1 returns to play, screen 12.
 * SOFT2 returns to the menu with the MIDlet's game and the battle thread cleared.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 17: the left soft key asks to leave; left resumes, right goes to the menu. */
public class LeaveTest {

    @Test
    public void leftSoftKeyAsksLeftResumesRightLeavesForTheMenu() {
        GameMidlet midlet = Phone.menu();
        BattleCanvas game = Phone.newGame();
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the confirm", () -> game.screen == 15);
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("play", () -> game.screen == 12);
        int tick = game.frameCount;
        // A changing frameCount shows that the loop really resumed, not only the screen value.
        Phone.waitFor("the level to tick", () -> game.frameCount != tick);

        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the confirm", () -> game.screen == 15);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MainCanvas);
        assertFalse(midlet.inGame);
        assertNull(midlet.game);
        assertNull(game.gameThread);
    }
}
