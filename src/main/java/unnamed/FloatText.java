package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pop-up over the battle: kind 0 a banner (rich text in a white box, top-left at x,y), kind 1
 * a hit word and kind 2 a damage number (value, outlined, top-left at x,y).
 *
 * Each game frame it moves one step: motion 0 stays, 2 rises 1 px per frame up to targetY, 3
 * slides a quarter of the remaining way (at least 1 px) toward targetX/targetY. Once there it
 * holds for duration frames, then draw returns true.
 */
public final class FloatText
{
  /** Colours of damage numbers on side 0 (own units, hurt) and side 1, then of hit words. */
  public static final int[] OWN_COLORS = {0xFF5050, 0xFF8000, 0xFF0000};
  public static final int[] ENEMY_COLORS = {0xFFFFFF, 0xFFFF80, 0xFFFF00};
  public static final int[] HIT_COLORS = {0xFFFF00, 0x80FFFF, 0xFF80FF};

  public int kind;
  public String value;
  public String text;
  /** Variant 0-2: picks the colour and shifts the pop-up (style - 1) * 8 px sideways. */
  public byte style;
  public boolean leftSide;
  public int width;
  public int x;
  public int y;
  public int targetX;
  public int targetY;
  public int motion;
  public int duration;
  /** The laid-out banner (kind 0). */
  public ListItem line;
  /** The frame of the last step taken, so a frame drawn twice moves once. */
  public int lastFrame = -1;

  public final void layout()
  {
    if (this.kind == 0) {
      this.line = new ListItem();
      ListItem.styleCarry = false;
      ListItem.colorCarry = false;
      this.line.layout(this.text == null ? "" : this.text, 0, 1000, '9', '9');
      this.width = this.line.textWidth;
    } else {
      this.width = Game.font.stringWidth(this.value);
    }
  }

  public final boolean draw(Graphics g, int frame)
  {
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    if (this.kind == 0) {
      if (this.line == null) layout();
      g.setColor(0xFFFFFF);
      g.fillRoundRect(this.x - 4, this.y - 2, this.width + 8, this.line.height + 4, 8, 8);
      g.setColor(0);
      g.drawRoundRect(this.x - 4, this.y - 2, this.width + 8, this.line.height + 4, 8, 8);
      this.line.draw(g, 0xFFFFFF, this.x, this.y, false);
    } else {
      int variant = this.style < 0 || this.style > 2 ? 0 : this.style;
      int[] colors = this.kind == 1 ? HIT_COLORS : this.leftSide ? OWN_COLORS : ENEMY_COLORS;
      // hit words sit one line above the number of the same hit
      int top = this.kind == 1 ? this.y - Game.fontHeight : this.y;
      Game.drawOutlined(g, this.x + (variant - 1) * 8, top, this.value, colors[variant],
          Graphics.TOP | Graphics.LEFT);
    }

    if (frame == this.lastFrame) return false;
    this.lastFrame = frame;
    if (this.motion == 2 && this.y > this.targetY) {
      this.y--;
    } else if (this.motion == 3 && (this.x != this.targetX || this.y != this.targetY)) {
      this.x += step(this.targetX - this.x);
      this.y += step(this.targetY - this.y);
    } else if (this.duration > 0) {
      this.duration--;
    } else {
      return true;
    }
    return false;
  }

  private static int step(int gap)
  {
    int move = gap / 4;
    if (move == 0) move = gap > 0 ? 1 : gap < 0 ? -1 : 0;
    return move;
  }
}
