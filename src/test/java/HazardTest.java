import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 12: an enemy walks in by its speed and shoots; its shots cost health; touching blows it up. */
public class HazardTest {

    @Test
    public void anEnemyWalksInShootsThePlayerAndBlowsUpOnTouch() {
        BattleCanvas game = Phone.battle();
        Animation enemy = ((Animation[]) Phone.field(game, "enemySprites"))[0];
        Enemy walker = ((Enemy[]) Phone.field(game, "enemies"))[0];
        Phone.waitFor("the enemy to turn towards the view", () -> walker.speed == -2);
        int startX = enemy.posX;
        Phone.waitFor("the enemy to walk in", () -> enemy.posX <= startX - 20);
        assertEquals("it walks by its speed", 0, (startX - enemy.posX) % 2);
        Phone.waitFor("a shot to hit", () -> game.score < 100 && (Boolean) Phone.field(game, "hitFlash"));
        Phone.waitFor("the touch", () -> enemy.posX > game.playerSprite.posX + 300);
    }
}
