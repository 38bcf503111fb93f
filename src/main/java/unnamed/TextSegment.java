package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One piece of a TextLine: a run of text in one style, or one face (18x18).
 */
public final class TextSegment
{
  /** Text colours of the style chars '0' to '9'. */
  static final int[] COLORS = { 0xFFFFFF, 0xFF5040, 0x60E060, 0xFFE040, 0x60A0FF, 0x60FFFF, 0xFF80FF, 0xFFA030, 0xA0A0A0, 0x000000 };

  public int width;
  public int height;
  /** 'c': a piece alone in its row is centred on the screen. */
  public char justify;
  public String text;
  public char style;
  public boolean bold;
  public boolean inverse;
  /** The face drawn instead of text, or -1. */
  public int face = -1;

  static Font fontFor(boolean bold)
  {
    return bold ? Font.getFont(Game.font.getFace(), Font.STYLE_BOLD, Game.font.getSize()) : Game.font;
  }

  static int colorOf(char style)
  {
    return style >= '0' && style <= '9' ? COLORS[style - '0'] : COLORS[0];
  }

  /** Draws the piece at top-left (x,y), with a shadow in color; a highlighted row's text is yellow. */
  public final void draw(Graphics g, int x, int y, int color, boolean highlighted)
  {
    if (this.face >= 0) {
      if (this.face < 18) {
        Game.canvas.drawIcon(g, x, y, this.face, true);
      } else {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, 18, 18);
        g.drawImage(Game.getImage("face"), x - (this.face - 18) * 18, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
      }
      return;
    }
    int textColor = highlighted ? 0xFFFF00 : colorOf(this.style);
    if (this.inverse) {
      g.setColor(textColor);
      g.fillRect(x, y, this.width, this.height);
      textColor = color == textColor ? 0 : color;
    } else if (color != textColor) {
      g.setColor(color);
      g.setFont(fontFor(this.bold));
      g.drawString(this.text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(textColor);
    g.setFont(fontFor(this.bold));
    g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
    g.setFont(Game.font);
  }

  public final String toString()
  {
    return this.face >= 0 ? ListItem.faceCode(this.face) : this.text;
  }
}
