/*
 * Builds one row of text segments and list items, keeping the row's total width and tallest height
 * up to date as parts are added. paint then draws the parts left to right, each centred vertically
 * within the row's height. add must be called before paint, because parts stays null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextLine
{
  public int width;
  public int height;
  /**
   * Holds TextSegment and ListItem objects in the order they were added; paint casts each entry
   * back according to its type.
   */
  public Object[] parts;
  /**
   * Counts only the TextSegment additions, because add(ListItem) leaves it unchanged. So paint's
   * single-part shortcut applies only to a row holding one TextSegment alone.
   */
  public int partCount;

  static {
    MultiME.classLoaded("q");
  }

  public final void add(TextSegment glyph)
  {
    if (this.parts == null) {
      this.parts = new Object[1];
      this.parts[0] = glyph;
      this.height = glyph.height;
      this.width = glyph.width;
      this.partCount = 1;
    } else {
      Object[] grown;
      System.arraycopy(this.parts, 0, grown = new Object[this.parts.length + 1], 0, this.parts.length);
      grown[this.parts.length] = glyph;
      if (this.height < glyph.height) this.height = glyph.height;
      // Each added glyph costs 2 px, matching the 1 px gap before and after it in paint; a glyph
      // that was alone in the line gets its gaps too once another part joins it.
      if (this.partCount == 1 && this.parts.length == 1) this.width += 2;
      this.width += glyph.width + 2;
      this.parts = grown;
      this.partCount += 1;
    }
  }

  public final void add(ListItem item) {
    if (this.parts == null) {
      this.parts = new Object[1];
      this.parts[0] = item;
      this.height = item.height;
      this.width = item.textWidth;
    } else {
      Object[] grown;
      System.arraycopy(this.parts, 0, grown = new Object[this.parts.length + 1], 0, this.parts.length);
      grown[this.parts.length] = item;
      if (this.height < item.height) this.height = item.height;
      if (this.partCount == 1 && this.parts.length == 1) this.width += 2;
      // A list item adds its textWidth with no gap, matching paint, which advances x by textWidth
      // alone for list items.
      this.width += item.textWidth;
      this.parts = grown;
    }
  }

  public final void paint(Graphics graphics, int x, int y, int color, boolean highlighted)
  {
    // A lone TextSegment is drawn by itself. With justify 'c' it is centred on the screen and the
    // given x is ignored.
    if ((this.parts.length == 1) && (this.partCount == 1)) {
      TextSegment glyph;
      if ((glyph = (TextSegment)this.parts[0]).justify == 'c')
        x = Game.screenWidth / 2 - glyph.width / 2;
      // Example: with a row height of 20 and a glyph height of 12, the glyph is drawn at y + 10 -
      // 6 = y + 4.
      glyph.draw(graphics, x, y + this.height / 2 - glyph.height / 2, color, highlighted);
    } else {
      for (int index = 0; index < this.parts.length; index++) {
        if ((this.parts[index] instanceof ListItem)) {
          ListItem item;
          (item = (ListItem)this.parts[index]).draw(graphics, 57, x, y + this.height / 2 - item.height / 2, false);
          x += item.textWidth;
        } else {
          TextSegment glyph = (TextSegment)this.parts[index];
          x++;
          glyph.draw(graphics, x, y + this.height / 2 - glyph.height / 2, color, highlighted);
          x += glyph.width + 1;
        }
      }
    }
  }

  public final String toString() {
    // Only TextSegment parts contribute text and list items are skipped; a row with no parts
    // returns the empty string.
    if (this.partCount > 0) {
      StringBuffer buffer = new StringBuffer();
      for (int index = 0; index < this.parts.length; index++)
        if ((this.parts[index] instanceof TextSegment))
          buffer.append(((TextSegment)this.parts[index]).toString());
      return buffer.toString();
    }

    return "";
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("q");
  }

  public static void staticSuperCleaningRoutine() {}
}
