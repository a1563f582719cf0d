/*
 * Runs a 128x128 start screen through three values of the volatile state byte: 0 shows a logo once
 * and asks GameMidlet to begin loading, 1 shows a transition image for nine repaints and then a
 * four-entry menu with a jittering cursor, and 10 pages through four help texts. The constructor
 * loads the cursor and starts a thread on run(). run picks its branch from the state at the moment
 * it starts, so in state 0 it waits 1.5 s and calls setState(1), which starts a second thread that
 * repaints about every 100 ms. keyPressed moves the selection or help page, and activateSelection
 * passes the chosen entry to GameMidlet once timer has passed 10.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuCanvas extends FullCanvas implements Runnable {
   /**
    * Written by the run threads and by key handling, and read by paint; volatile so each thread
    * sees the latest value. The values used are 0 (logo), 1 (menu) and 10 (help).
    */
   private volatile byte state;
   /**
    * Kept in 0..3 by the wrapping in keyPressed; it indexes menuItems and sets the highlight and
    * cursor row.
    */
   private byte selectedIndex;
   private Random random = new Random();
   /**
    * Set by jitterCursor on each menu tick, together with cursorOffsetY, and added to the cursor
    * position in paint.
    */
   private int cursorOffsetX;
   private int cursorOffsetY;
   /**
    * Guards the call to startLoading in paint state 0.
    */
   private boolean splashShown;
   /**
    * Loaded by run in state 0, drawn on the first paint, then set to null.
    */
   private Image logoImage;
   /**
    * Not assigned in this class; drawn during the first nine menu repaints, then set to null.
    */
   public Image transitionImage;
   public Image cursorImage;
   /**
    * The order must match the switch in activateSelection: index 0 calls newGame, 1 calls
    * resumeGame, 2 opens help, 3 calls quit.
    */
   private String[] menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u9000\u51fa"};
   public Thread thread;
   /**
    * Counts state-1 repaints, not time; activateSelection ignores input until it exceeds 10.
    */
   public int timer;
   /**
    * Clamped to 0..3 by keyPressed; selects which text paint state 10 shows.
    */
   public int helpPage;
   public String storyText1;
   public String storyText2;
   public String controlsText;
   public String aboutText;

   public GameMenuCanvas() {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.storyText1 = "\u6050\u6016\u5206\u5b50\u5728\u4e1b\u6797\u6df1\u5904\u5efa\u7acb\u4e86\u4e00\u5ea7\u5e9e\u5927\u57fa\u5730\uff0c\u7528\u6765\u8bad\u7ec3\u90e8\u961f\u751f\u4ea7\u6b66\u5668\u5f39\u836f\uff0c\u5bf9\u56fd\u5bb6\u7684\u7a33\u5b9a\u548c\u5b89\u5168\u9020\u6210\u4e86\u6781\u5927\u7684\u5a01\u80c1\u3002\u4e8e\u662f\u653f";
      this.storyText2 = "\u5e9c\u6d3e\u51fa\u4e86\u7279\u79cd\u5175\u53cd\u6050\u5c0f\u7ec4\u6f5c\u5165\u6050\u6016\u5206\u5b50\u57fa\u5730\uff0c\u6d88\u706d\u6570\u91cf\u4f17\u591a\u7684\u654c\u4eba\uff0c\u8fd9\u4e9b\u7cbe\u82f1\u4eec\u80fd\u5b8c\u6210\u4efb\u52a1\u5417\uff1f";
      this.controlsText = "2\u952e\u6216\u4e0a\u952e\u4e3a\u4e0a\u6216\u722c\u68af,8\u952e\u6216\u4e0b\u952e\u4e3a\u4e0b\u68af\u6216\u8e72,46\u952e\u548c\u65b9\u5411\u952e\u5de6\u53f3\u63a7\u5236\u5de6\u53f3\u79fb\u52a8,5\u952e\u4e3a\u5c04\u51fb\u5728\u5efa\u7b51\u7269\u4e0a\u53ef\u5411\u4e0b\u5c04\u51fb\uff0c1\u952e\u6295\u96f7";
      this.aboutText = "\u793a\u4f8b\u8f6f\u4ef6_\u5de5\u4f5c\u5ba4_SAMPLEGAME\u51fa\u54c1_\u66f4\u591a\u597d\u6e38\u620f\u8bf7\u767b\u9646:_www.samplegame.example";
      // The cursor is loaded before the thread starts, so it is already present when the menu is
      // first drawn.
      this.loadCursor();
      this.startThread();
   }

   private void startThread() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * Loads only when no cursor is held yet, so repeated calls reuse the same image.
    */
   public final void loadCursor() {
      if (this.cursorImage == null) {
         this.cursorImage = GameMidlet.loadImage("/zhunxing.png");
      }

   }

   /**
    * Clips to width x height at (x, y), then shifts the image so that source point (srcX, srcY)
    * lands on (x, y). The clip is left narrowed for later draws.
    */
   private static void drawImageClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
   }

   // Wraps text to lineWidth; "_" forces a line break and is not drawn.
   private static void drawWrappedText(Graphics g, String text, int x, int y, int clipWidth, int clipHeight, int lineWidth, int color) {
      String separator = "_";
      g.setClip(x, y, clipWidth, clipHeight);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(color);
      int lineStart = 0;
      int fontHeight = g.getFont().getHeight();
      int lineCount = 0;
      int index = 0;
      int measureLength = 0;

      // A non-empty text is needed for anything to be drawn; an empty string skips the loop.
      while(index < text.length()) {
         ++measureLength;
         // A line ends when the measured run is wider than lineWidth - 8 (102 px for the 110 used
         // by paint), when the current character is "_", or at the last character.
         if (g.getFont().substringWidth(text, lineStart, measureLength) > lineWidth - 8 || text.substring(index, index + 1).equals(separator) || index >= text.length() - 1) {
            ++lineCount;
            int lineEnd;
            // At the last character the end is index + 1 so that character is kept; otherwise it
            // is index, which leaves out the overflowing character or the "_".
            if (index >= text.length() - 1) {
               lineEnd = index + 1;
            } else {
               lineEnd = index;
            }

            // lineCount is bumped before drawing and the anchor is the bottom, so line n has its
            // bottom at y + n*(fontHeight+5). With fontHeight 12 that is y+17, y+34 and so on.
            g.drawString(text.substring(lineStart, lineEnd), x, y + (fontHeight + 5) * lineCount, Graphics.BOTTOM | Graphics.LEFT);
            // After a "_" the next line starts past it; after a width break it starts at the
            // character that did not fit.
            if (text.substring(index, index + 1).equals(separator)) {
               lineStart = index + 1;
            } else {
               lineStart = index;
            }

            measureLength = 0;
         }

         ++index;
      }

   }

   /**
    * All coordinates assume a 128x128 screen; each case is chosen by the state current at this
    * repaint.
    */
   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         // The logo is drawn on the first repaint only, because the reference is cleared right
         // after.
         if (this.logoImage != null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(this.logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            this.logoImage = null;
         }

         // startLoading is called only once, however many repaints arrive while in state 0.
         if (!this.splashShown) {
            GameMidlet.instance.startLoading();
            this.splashShown = true;
         }
         break;
      case 1:
         // Repaint 1 through 9 show the transition image; from repaint 10 on the menu is drawn.
         ++this.timer;
         if (this.timer < 10) {
            this.logoImage = null;
            if (this.transitionImage != null) {
               g.drawImage(this.transitionImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
               // Without a transition image, timer jumps to 11, which skips the transition and
               // passes the timer > 10 check in activateSelection at once.
               this.timer = 11;
            }
         } else {
            this.transitionImage = null;
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(255, 255, 255);

            for(int i = 0; i < 4; ++i) {
               // Entries sit at y = 30, 50, 70 and 90.
               g.drawString(this.menuItems[i], 64, 30 + 20 * i, Graphics.TOP | Graphics.HCENTER);
            }

            g.setColor(46, 247, 235);
            // The selected entry is drawn a second time in cyan over its white copy.
            g.drawString(this.menuItems[this.selectedIndex], 64, 30 + 20 * this.selectedIndex, Graphics.TOP | Graphics.HCENTER);
            // The cursor is clipped to 26x24 with its top-left at (50, 25 + 20 * index) plus the
            // jitter; index 2 gives (50, 65) before the offsets.
            drawImageClipped(g, 50 + this.cursorOffsetX, 25 + 20 * this.selectedIndex + this.cursorOffsetY, this.cursorImage, 0, 0, 26, 24);
         }
         break;
      case 10:
         // The clip is reset to the full screen before clearing.
         g.setClip(0, 0, 128, 128);
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);
         g.setColor(255, 255, 0);
         if (this.helpPage == 0) {
            g.setColor(255, 255, 0);
            g.drawString("\u6e38\u620f\u8bf4\u660e\uff1a", 64, 5, Graphics.TOP | Graphics.HCENTER);
            // The page text is wrapped at x 9, y 20 in a 128x110 clip, in yellow (16776960 is
            // 0xFFFF00).
            drawWrappedText(g, this.storyText1, 9, 20, 128, 110, 110, 16776960);
         } else if (this.helpPage == 1) {
            g.setColor(255, 255, 0);
            g.drawString("\u6e38\u620f\u8bf4\u660e\uff1a", 64, 5, Graphics.TOP | Graphics.HCENTER);
            drawWrappedText(g, this.storyText2, 9, 20, 128, 110, 110, 16776960);
         } else if (this.helpPage == 2) {
            g.setColor(255, 255, 0);
            g.drawString("\u6e38\u620f\u64cd\u4f5c\uff1a", 64, 5, Graphics.TOP | Graphics.HCENTER);
            drawWrappedText(g, this.controlsText, 9, 20, 128, 110, 110, 16776960);
         } else if (this.helpPage == 3) {
            g.setColor(255, 255, 0);
            g.drawString("\u6e38\u620f\u5173\u4e8e\uff1a", 64, 5, Graphics.TOP | Graphics.HCENTER);
            drawWrappedText(g, this.aboutText, 9, 20, 128, 110, 110, 16776960);
         }
      }

      // A collection is requested after every paint, which follows the image references being
      // dropped above.
      System.gc();
   }

   public final void keyPressed(int keyCode) {
      // Keys are ignored while the logo is showing.
      if (this.state != 0) {
         if (this.state == 10) {
            // In help, key code -7 returns to the menu; UP and DOWN turn pages, clamped to 0..3
            // without wrapping.
            if (keyCode == -7) {
               if (this.state == 1) {
                  return;
               }

               this.state = 1;
            } else {
               switch(this.getGameAction(keyCode)) {
               case 1:
                  --this.helpPage;
                  if (this.helpPage < 0) {
                     this.helpPage = 0;
                  }

                  this.repaint();
                  return;
               case 2:
                  return;
               case 5:
                  return;
               case 6:
                  ++this.helpPage;
                  if (this.helpPage > 3) {
                     this.helpPage = 3;
                  }

                  this.repaint();
                  return;
               default:
                  return;
               }
            }
         } else {
            // Key code -6 activates the selection, just as FIRE does below.
            if (keyCode == -6) {
               this.activateSelection();
               return;
            }

            if (keyCode == -7) {
               if (this.state == 1) {
                  return;
               }

               this.state = 1;
            } else {
               switch(this.getGameAction(keyCode)) {
               // UP wraps from 0 to 3 and DOWN wraps from 3 to 0, so the selection always stays a
               // valid menuItems index.
               case 1:
                  --this.selectedIndex;
                  if (this.selectedIndex == -1) {
                     this.selectedIndex = 3;
                  }

                  this.repaint();
                  return;
               case 2:
                  return;
               case 5:
                  return;
               case 6:
                  ++this.selectedIndex;
                  if (this.selectedIndex == 4) {
                     this.selectedIndex = 0;
                  }
                  // break falls through to the repaint below, as does the switch back to state 1
                  // on key -7.
                  break;
               case 7:
               default:
                  return;
               case 8:
                  this.activateSelection();
                  return;
               }
            }
         }

         this.repaint();
      }
   }

   private void activateSelection() {
      // Nothing happens until timer passes 10, so presses made during the transition are dropped.
      if (this.timer > 10) {
         if (this.state == 1) {
            switch(this.selectedIndex) {
            case 0:
               GameMidlet.instance.newGame();
               break;
            case 1:
               GameMidlet.instance.resumeGame();
               break;
            case 2:
               // No repaint is called here; the menu thread's periodic repaint draws the help
               // screen.
               this.state = 10;
               break;
            case 3:
               GameMidlet.instance.quit();
            }

         } else {
            // Outside the menu this returns to state 1 and redraws.
            this.state = 1;
            this.repaint();
         }
      }
   }

   /**
    * The branch is fixed when the thread starts: the constructor's thread takes state 0, and the
    * thread started by setState(1) takes the menu loop, which only ends on interruption.
    */
   public final void run() {
      long startTime;
      if (this.state == 0) {
         if (this.logoImage == null) {
            this.logoImage = GameMidlet.loadImage("/logo0.png");
         }

         this.repaint();
         synchronized(this) {
            try {
               // This class never calls notify, so the wait runs the full 1.5 s unless
               // interrupted.
               this.wait(1500L);
            } catch (InterruptedException e) {
            }
         }

         // Starts the menu thread; this thread then returns and ends.
         this.setState((byte)1);
      } else if (this.state == 1) {
         try {
            while(true) {
               startTime = System.currentTimeMillis();
               this.jitterCursor();
               this.repaint();
               long elapsed;
               // Each tick is padded to 100 ms. If the work took 30 ms, it waits 70 ms; at 100 ms
               // or more it only yields.
               if ((elapsed = System.currentTimeMillis() - startTime) < 100L) {
                  synchronized(this) {
                     this.wait(100L - elapsed);
                  }
               } else {
                  Thread.yield();
               }
            }
         } catch (InterruptedException e) {
         }
      }

   }

   private void jitterCursor() {
      // nextInt() % 2 keeps the sign of nextInt(), so each offset is -1, 0 or 1.
      this.cursorOffsetX = this.random.nextInt() % 2;
      this.cursorOffsetY = this.random.nextInt() % 2;
      if (64 + this.cursorOffsetX > 114) {
         this.cursorOffsetX = 0;
      } else if (64 + this.cursorOffsetX < 14) {
         this.cursorOffsetX = 0;
      }

      if (68 + 30 * this.selectedIndex + this.cursorOffsetY > 68 + 30 * this.selectedIndex + 10) {
         this.cursorOffsetY = 0;
      } else if (68 + 30 * this.selectedIndex + this.cursorOffsetY < 68 + 30 * this.selectedIndex - 10) {
         this.cursorOffsetY = 0;
      }

   }

   /**
    * Each call starts a new thread whose run() branch is chosen from the state set here.
    */
   public final void setState(byte newState) {
      this.state = newState;
      this.startThread();
   }
}
