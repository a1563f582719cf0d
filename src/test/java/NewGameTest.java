/*
 * Taps SELECT on the menu's first item and checks the new battle's starting values. It expects
 * level 0 on play screen 12, health 100 in score, one life and one bomb. It also expects the
 * player at y 99, a ladder-foot cell in the collision map, every enemy alive, and a ticking loop.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: 开始游戏 starts level 0 with its map, player, enemies and HUD values. */
public class NewGameTest {

    @Test
    public void selectOnTheFirstItemStartsLevelZero() {
        GameMidlet midlet = Phone.menu();
        Phone.tap(Phone.SELECT);
        Phone.waitFor("the battle screen", () -> Phone.current() instanceof BattleCanvas);
        BattleCanvas game = midlet.game;
        assertTrue(midlet.inGame);
        assertEquals(0, game.level);
        assertEquals(12, game.screen);
        assertEquals("health", 100, game.score);
        assertEquals(1, game.lives);
        assertEquals(1, game.bombCount);
        assertEquals(99, game.playerSprite.posY);
        assertEquals("the map's ladder foot", 1, ((byte[][]) Phone.field(game, "collisionLayer"))[6][4]);
        for (boolean alive : (boolean[]) Phone.field(game, "enemyAlive")) {
            assertTrue(alive);
        }
        int tick = game.frameCount;
        Phone.waitFor("the level to tick", () -> game.frameCount != tick);
    }
}
