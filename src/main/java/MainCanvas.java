/*
 * Runs the title flow of the game on a 128x150 drawing area: a logo splash, a four-item main menu
 * with a shaking cursor, and a five-page help screen. The byte state selects what paint draws and
 * how keyPressed reacts: 0 is the splash, 1 the menu and 10 help. The constructor and each call to
 * setState start a new thread running run(), which branches on state at that moment. In state 0 it
 * waits up to 1500 ms and then moves to the menu; in state 1 it repaints about every 100 ms. Menu
 * choices other than help are passed on to GameMidlet.instance.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Volatile because run() on the worker threads and the key and paint callbacks all read or
     * write it.
     */
    private volatile byte state;
    private byte menuIndex;
    private Random random = new Random();
    /**
     * Offsets in -1..1 added to the cursor position, refreshed by updateJitter on each menu frame.
     */
    private int jitterX;
    private int jitterY;
    /**
     * Makes sure startLoading is requested from the first splash paint only.
     */
    private boolean resourcesLoaded;
    private Image logoImage;
    private Image backgroundImage;
    private Image cursorImage;
    private String[] menuItems = {"开始游戏", "继续游戏", "帮助", "退出"};
    public Thread thread;
    public int pageIndex;
    public String introText;
    public String storyText;
    public String controlsText;
    public String shootingText;
    public String aboutText;

    public MainCanvas() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        introText = "恐怖分子在丛林深处建立了一座庞大基地，对国家的稳定和安全造成了极大的威胁。";
        storyText = "于是政府派出了特种兵反恐小组潜入，消灭敌人，这些精英们能完成任务吗？";
        controlsText = "2键或上键为上或爬梯,8键或下键为下梯或蹲,46键和方向键左右控制左右移动";
        shootingText = "5键为射击在建筑物上可向下射击，1键投雷";
        aboutText = "星河互动_XINGHE出品_更多游戏请登陆_www.xinghe.example";
        setFullScreenMode(true);
        logoImage = GameMidlet.loadImage("/logo0.png");
        startThread();
    }

    private void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public final void loadImages() {
        backgroundImage = GameMidlet.loadImage("/main.png");
        cursorImage = GameMidlet.loadImage("/zhunxing.png");
    }

    public final void releaseImages() {
        backgroundImage = null;
        cursorImage = null;
    }

    /**
     * Clips to the destination rectangle and shifts the whole image by the source offset so only
     * the chosen region shows, then puts the caller's clip back; used here for the cursor's
     * top-left 26x24 region.
     */
    private static void drawImageClipped(Graphics g, int x, int y, Image img, int srcX, int srcY, int width, int height) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(oldX, oldY, oldW, oldH);
    }

    // Breaks the text into lines when it gets too wide or at each '_'
    private static void drawWrappedText(Graphics g, String text, int x, int y, int width, int height, int lineWidth, int textColor) {
        String delimiter = "_";
        g.setClip(x, y, width, height);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(textColor);
        int lineCount = 0;
        int startIdx = 0;
        int charCount = 0;
        // The first baseline is y + lineHeight, because lineCount is incremented before each line
        // is drawn; lines sit one pixel further apart than the font height.
        int lineHeight = g.getFont().getHeight() + 1;

        for (int i = 0; i < text.length(); i++) {
            charCount++;
            // charCount is the length of the pending line from startIdx, so this is the pixel
            // width the line would have with character i included.
            int xOffset = g.getFont().substringWidth(text, startIdx, charCount);

            // A line ends when it is wider than lineWidth - 8 (112 px for the 120 used by paint),
            // at a '_', or at the last character. E.g. for "ab_cd", at i 2 it draws "ab" and
            // restarts at 3; at i 4 it draws "cd".
            if (xOffset > lineWidth - 8 || text.substring(i, i + 1).equals(delimiter) || i >= text.length() - 1) {
                lineCount++;
                // At the last character the end is i + 1 so that character is included; otherwise
                // character i is left out, being either the '_' or the one that overflowed.
                int endIdx = i >= text.length() - 1 ? 1 + i : i;

                String line = text.substring(startIdx, endIdx);
                g.drawString(line, x, y + lineHeight * lineCount, Graphics.BASELINE | Graphics.LEFT);

                // A '_' is dropped, while a character that overflowed starts the next line and is
                // counted in its width.
                if (text.substring(i, i + 1).equals(delimiter)) {
                    startIdx = 1 + i;
                } else {
                    startIdx = i;
                }

                // Gives 1 after an overflow and 0 after a '_'.
                charCount = i + 1 - startIdx;
            }
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                if (logoImage != null) {
                    g.setColor(0xFFFFFF);
                    // Clears the 128x150 area to white and centres the logo at its midpoint (64,
                    // 75).
                    g.fillRect(0, 0, 128, 150);
                    g.drawImage(logoImage, 64, 75, Graphics.VCENTER | Graphics.HCENTER);
                    // Dropped after the first draw, so later paints in state 0 draw no logo.
                    logoImage = null;
                }
                if (!resourcesLoaded) {
                    GameMidlet.instance.startLoading();
                    resourcesLoaded = true;
                }
                break;

            case 1:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFFFF);

                // Item i is drawn at y = 40 + 25 * i, e.g. index 2 sits at y 90.
                for (int i = 0; i < 4; i++) {
                    g.drawString(menuItems[i], 64, 40 + i * 25, Graphics.TOP | Graphics.HCENTER);
                }

                g.setColor(46, 247, 235);
                // Redraws the selected item on top in another colour to highlight it.
                g.drawString(menuItems[menuIndex], 64, 40 + 25 * menuIndex, Graphics.TOP | Graphics.HCENTER);
                // The cursor sits 5 px above the selected item at x 50, both moved by the jitter
                // offsets; for menuIndex 1 its top is 60 + jitterY.
                drawImageClipped(g, jitterX + 50, jitterY + (40 + 25 * menuIndex) - 5, cursorImage, 0, 0, 26, 24);
                break;

            case 10:
                g.setClip(0, 0, 128, 150);
                g.setColor(0);
                g.fillRect(0, 0, 128, 150);
                g.setColor(0xFFFF00);

                // Pages 0 to 4 each show a heading and one wrapped text; page 4 uses a wider line
                // (125) starting at x 1.
                if (pageIndex == 0) {
                    g.setColor(0xFFFF00);
                    g.drawString("游戏说明：", 64, 0, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText(g, introText, 4, 20, 128, 160, 120, 0xFFFF00);
                } else if (pageIndex == 1) {
                    g.setColor(0xFFFF00);
                    g.drawString("游戏说明：", 64, 0, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText(g, storyText, 4, 20, 128, 160, 120, 0xFFFF00);
                } else if (pageIndex == 2) {
                    g.setColor(0xFFFF00);
                    g.drawString("游戏操作：", 64, 0, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText(g, controlsText, 4, 20, 128, 160, 120, 0xFFFF00);
                } else if (pageIndex == 3) {
                    g.setColor(0xFFFF00);
                    g.drawString("游戏操作：", 64, 0, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText(g, shootingText, 4, 20, 128, 160, 120, 0xFFFF00);
                } else if (pageIndex == 4) {
                    g.setColor(0xFFFF00);
                    g.drawString("游戏关于：", 64, 0, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText(g, aboutText, 1, 20, 128, 160, 125, 0xFFFF00);
                }
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Any key on the splash wakes the wait in run(), ending the 1500 ms delay early; notify
        // needs this monitor held.
        if (state == 0) {
            synchronized (this) {
                notify();
            }
            return;
        }

        if (state == 10) {
            // Key code -21 leaves help for the menu; the repaint at the end of the method then
            // shows it.
            if (keyCode == -21) {
                if (state == 1) {
                    return;
                }
                state = 1;
            } else {
                // Pages are clamped to 0..4 and do not wrap.
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex = 0;
                        }
                        repaint();
                        break;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        break;
                    case Canvas.DOWN:
                        pageIndex++;
                        if (pageIndex > 4) {
                            pageIndex = 4;
                        }
                        repaint();
                        break;
                }
                return;
            }
        } else {
            // Key code -22 confirms the highlighted item, as FIRE does.
            if (keyCode == -22) {
                confirmSelection();
                return;
            }

            if (keyCode == -21) {
                if (state == 1) {
                    return;
                }
                state = 1;
            } else {
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        // menuIndex wraps: UP from 0 goes to 3, and DOWN from 3 goes to 0.
                        menuIndex--;
                        if (menuIndex == -1) {
                            menuIndex = 3;
                        }
                        repaint();
                        return;
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        return;
                    case Canvas.DOWN:
                        menuIndex++;
                        if (menuIndex == 4) {
                            menuIndex = 0;
                        }
                        // Unlike the other cases this breaks, reaching the repaint at the end.
                        break;
                    case Canvas.FIRE:
                        confirmSelection();
                        return;
                    default:
                        return;
                }
            }
        }
        repaint();
    }

    /**
     * Outside the menu it only returns to state 1. Choosing help switches to state 10 without a
     * repaint here; the menu loop in run(), which does not check state once started, repaints it
     * on its next frame.
     */
    private void confirmSelection() {
        if (state == 1) {
            switch (menuIndex) {
                case 0:
                    GameMidlet.instance.newGame();
                    break;
                case 1:
                    GameMidlet.instance.resumeGame();
                    break;
                case 2:
                    state = 10;
                    break;
                case 3:
                    GameMidlet.instance.quit();
                    break;
            }
        } else {
            state = 1;
            repaint();
        }
    }

    /**
     * Reads state once at the start, so each thread serves one phase.
     */
    public final void run() {
        if (state == 0) {
            logoImage = GameMidlet.loadImage("/logo0.png");
            repaint();

            synchronized (this) {
                try {
                    // Waits up to 1500 ms on the monitor keyPressed notifies, so a key cuts the
                    // splash short; an interrupt also ends the wait.
                    wait(1500L);
                } catch (InterruptedException e) {
                }
            }

            // Starts the menu phase on a new thread, after which this thread ends.
            setState((byte) 1);
        } else if (state == 1) {
            try {
                // Never checks state, so it keeps repainting after the menu is left; only an
                // interrupt ends it.
                while (true) {
                    long startTime = System.currentTimeMillis();
                    updateJitter();
                    repaint();
                    long elapsed = System.currentTimeMillis() - startTime;

                    // Keeps the loop at about one frame per 100 ms
                    if (elapsed < 100L) {
                        synchronized (this) {
                            wait(100L - elapsed);
                        }
                    } else {
                        // A frame that already took 100 ms or more skips the wait and only yields.
                        Thread.yield();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private void updateJitter() {
        // Random.nextInt() % 2 keeps the sign of the int, so each offset is -1, 0 or 1.
        jitterX = random.nextInt() % 2;
        jitterY = random.nextInt() % 2;

        if (jitterX + 64 > 114) {
            jitterX = 0;
        } else if (jitterX + 64 < 14) {
            jitterX = 0;
        }

        if (68 + 30 * menuIndex + jitterY > 68 + 30 * menuIndex + 10) {
            jitterY = 0;
        } else if (68 + 30 * menuIndex + jitterY < 68 + 30 * menuIndex - 10) {
            jitterY = 0;
        }
    }

    /**
     * Every call starts another thread running run(), which acts on the new state.
     */
    public final void setState(byte newState) {
        state = newState;
        startThread();
    }
}
