package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One PNG strip of equal square frames laid left to right (frame width = image height; an image
 * narrower than it is one frame). Actor.getSprite loads and caches it from the image "/key.png".
 *
 * An action is a group of two consecutive frames: action n uses frames 2n and 2n+1, which
 * alternate every 4 game frames. A frame past the end of the strip wraps round, so a one-frame
 * strip serves every action.
 */
public final class Sprite
{
  public static final int FRAMES_PER_ACTION = 2;

  public Image image;
  public int frames;
  /** Bounding size of one frame. */
  public int width;
  public int height;
  /**
   * The frame that "DQ" effect groups draw from the actor's own strip: the last frame of the
   * strip, encoded as BattleScreen decodes it (frame / 2, plus 128 when the frame is odd).
   */
  public int baseFrame;

  public Sprite(Image image)
  {
    this.image = image;
    this.height = image.getHeight();
    this.width = Math.min(this.height, image.getWidth());
    this.frames = image.getWidth() / this.width;
    int last = this.frames - 1;
    this.baseFrame = last / 2 + (last % 2 == 1 ? 128 : 0);
  }

  /**
   * Draws action, animated by frame, bottom-centred at (x + 8, y): x is the left of a 16 px
   * unit cell and y its foot line.
   */
  public final void draw(Graphics g, int x, int y, int action, int frame)
  {
    int index = action * FRAMES_PER_ACTION + ((frame >> 2) & 1);
    drawIndex(g, x + 8, y, index % this.frames);
  }

  /** Draws the unit's current action, bottom-centred at (x + 8, y). */
  public final void drawActor(Graphics g, Actor u, int x, int y, int frame)
  {
    draw(g, x, y, u.action, frame);
  }

  /**
   * Draws one raw frame bottom-centred at (x, y); the effect script already adds the 8 px. With
   * flag (a "DQ" group: a frame of the actor's own strip) the number wraps round the strip;
   * otherwise a frame the strip does not have draws nothing.
   */
  public final void drawFrame(Graphics g, int x, int y, int frame, boolean flag)
  {
    if (flag) {
      drawIndex(g, x, y, frame % this.frames);
    } else if (frame >= 0 && frame < this.frames) {
      drawIndex(g, x, y, frame);
    }
  }

  private void drawIndex(Graphics g, int x, int y, int index)
  {
    g.drawRegion(this.image, index * this.width, 0, this.width, this.height, 0, x, y,
        Graphics.BOTTOM | Graphics.HCENTER);
  }
}
