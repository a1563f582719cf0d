/*
 * Animates one row of a sprite sheet cut into equal cells: the constructor divides the sheet width
 * by the frame count and the height by the row count. Each draw clips to one frameWidth x
 * frameHeight cell at posX, posY and shifts the sheet so the cell at (frame, row) shows. The draw
 * methods differ in mirroring and in how often frame advances: every call, every 13 calls or every
 * 2 calls. The looping variants wrap frame back to startFrame once it reaches frameCount. Callers
 * set row, startFrame and position between draws.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {
   private Image image;
   /**
    * The current column index; the source x is frameWidth * frame.
    */
   public int frame;
   private int row;
   private int startFrame;
   public int frameCount;
   /**
    * Counts calls toward the next frame step in the tick-based draws, which share it.
    */
   public int tickCount;
   /**
    * When false, every draw except drawPlayOnce just redraws the current frame without advancing.
    */
   public boolean looping = true;
   public int frameWidth;
   public int frameHeight;
   public int posX;
   public int posY;

   /**
    * Integer division sets the cell size: a 96x32 sheet with 4 frames and 2 rows gives 24x16
    * cells. Zero frames or rows throws ArithmeticException.
    */
   public SpriteAnimation(Image sheet, int frames, int rows) {
      if (sheet == null) {
         throw new IllegalArgumentException();
      } else {
         this.frameCount = frames;
         this.image = sheet;
         this.frame = 0;
         this.row = 0;
         this.tickCount = 0;
         this.frameHeight = sheet.getHeight() / rows;
         this.frameWidth = sheet.getWidth() / frames;
      }
   }

   // Draws the frame mirrored horizontally (8192 = FLIP_HORIZONTAL).
   private static void drawImageRightAligned(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      // The mirrored sheet is placed at x + width - imageWidth + srcX so that the wanted cell
      // falls inside the clip. For a 96-wide sheet with 24-wide cells and srcX 24, the sheet is
      // drawn at x - 48, and its mirrored columns 48..71 (source cells 24..47) fill x..x+23.
      g.setClip(x, y, width, height);
      DirectGraphics directGraphics;
      (directGraphics = DirectUtils.getDirectGraphics(g)).drawImage(image, x + width - image.getWidth() + srcX, y - srcY, 0, 8192);
   }

   private static void drawImageClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      // 20 is TOP | LEFT.
      g.drawImage(image, x - srcX, y - srcY, 20);
   }

   /**
    * Advances on every call. With frameCount 4 and startFrame 1, frames run 0, 1, 2, 3, 1, 2, 3
    * and so on.
    */
   public final void drawAndAdvance(Graphics g) {
      if (this.looping) {
         if (this.image != null) {
            drawImageClipped(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
            ++this.frame;
         }

         if (this.frame >= this.frameCount) {
            this.frame = this.startFrame;
         }
      } else {
         drawImageClipped(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
      }

   }

   public final void drawLooping(Graphics g) {
      if (this.looping) {
         // A zero-sized cell skips drawing and advancing entirely.
         if (this.frameWidth == 0 || this.frameHeight == 0) {
            return;
         }

         if (this.image != null) {
            drawImageClipped(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
            ++this.tickCount;
            // Thirteen calls per frame step.
            if (this.tickCount == 13) {
               ++this.frame;
               this.tickCount = 0;
            }
         }

         // The wrap also runs when image is null, which keeps frame in range after startFrame or
         // frameCount change.
         if (this.frame >= this.frameCount) {
            this.frame = this.startFrame;
         }
      } else {
         drawImageClipped(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
      }

   }

   /**
    * Mirrored form of drawLooping, with the same 13-call step.
    */
   public final void drawRightAlignedLooping(Graphics g) {
      if (this.looping) {
         if (this.frameWidth == 0 || this.frameHeight == 0) {
            return;
         }

         if (this.image != null) {
            drawImageRightAligned(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
            ++this.tickCount;
            if (this.tickCount == 13) {
               ++this.frame;
               this.tickCount = 0;
            }
         }

         if (this.frame >= this.frameCount) {
            this.frame = this.startFrame;
         }
      } else {
         drawImageRightAligned(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
      }

   }

   /**
    * Mirrored form of drawAndAdvance, which advances on every call.
    */
   public final void drawRightAligned(Graphics g) {
      if (this.looping) {
         if (this.frameWidth == 0 || this.frameHeight == 0) {
            return;
         }

         if (this.image != null) {
            drawImageRightAligned(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
            ++this.frame;
         }

         if (this.frame >= this.frameCount) {
            this.frame = this.startFrame;
         }
      } else {
         drawImageRightAligned(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
      }

   }

   /**
    * Steps every 2 calls with no wrap, so frame keeps rising past frameCount. From then on the
    * source cell lies past the sheet's right edge, and nothing from the sheet lands in the clip.
    */
   public final void drawPlayOnce(Graphics g) {
      if (this.looping) {
         if (this.frameWidth == 0 || this.frameHeight == 0) {
            return;
         }

         if (this.image != null) {
            drawImageClipped(g, this.posX, this.posY, this.image, this.frameWidth * this.frame, this.frameHeight * this.row, this.frameWidth, this.frameHeight);
            ++this.tickCount;
            if (this.tickCount == 2) {
               ++this.frame;
               this.tickCount = 0;
            }
         }
      }

   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Used only when a looping draw wraps; it does not move the current frame.
    */
   public final int setStartFrame(int startFrame) {
      this.startFrame = startFrame;
      return this.startFrame;
   }

   public final int setRow(int row) {
      this.row = row;
      return this.row;
   }

   public final void translate(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
   }
}
