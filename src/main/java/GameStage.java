import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stage screen shown when a battle ends back to the menu: the stage's number on the black
 * 128 x 150 view.
 */
public final class GameStage extends Canvas {

    private int level;

    public GameStage() {
        this.setFullScreenMode(true);
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /** Makes this the current screen. */
    public final void start() {
        GameMidlet.display.setCurrent(this);
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        // Levels count from 0, stages from 1.
        graphics.drawString("第" + (this.level + 1) + "关", 64, 50, Graphics.TOP | Graphics.HCENTER);
    }
}
