/*
 * Holds one line of mixed TextSegment and ListItem objects for layout. Each addItem grows the
 * array by one and keeps the row's height at its tallest item while adding to its width;
 * paintItems then draws the items left to right, each centred vertically in the row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextRow
{
  public int width;
  public int height;
  public Object[] items;
  public int itemCount;

  static
  {
    MultiME.classLoaded("cl");
  }

  /**
   * Widths add up with a 2 px gap each: a first segment of 30 gives 30, and adding one of 20 gives
   * 30 + 2 + 20 + 2 = 54.
   */
  public final void addItem(TextSegment segment)
  {
    Object[] tmpItems;

    if (items == null)
    {
      tmpItems = new Object[1];
      tmpItems[0] = segment;
      items = tmpItems;
      height = segment.height;
      width = segment.width;
      itemCount = 1;
    }
    else
    {
      tmpItems = new Object[items.length + 1];
      System.arraycopy(items, 0, tmpItems, 0, items.length);
      tmpItems[items.length] = segment;
      if (height < segment.height)
        height = segment.height;
      // A segment that was alone in the line gets its 2 px gap too once another item joins it.
      if (itemCount == 1 && items.length == 1)
        width += 2;
      width += segment.width + 2;
      items = tmpItems;
      itemCount += 1;
    }
  }

  /**
   * A ListItem adds its textWidth with no gap of its own and does not change itemCount.
   */
  public final void addItem(ListItem item)
  {
    Object[] tmpItems;

    if (items == null)
    {
      tmpItems = new Object[1];
      tmpItems[0] = item;
      items = tmpItems;
      height = item.height;
      width = item.textWidth;
    }
    else
    {
      tmpItems = new Object[items.length + 1];
      System.arraycopy(items, 0, tmpItems, 0, items.length);
      tmpItems[items.length] = item;
      if (height < item.height)
        height = item.height;
      if (itemCount == 1 && items.length == 1)
        width += 2;
      width += item.textWidth;
      items = tmpItems;
    }
  }

  /**
   * Each item is centred vertically: for a row height of 20 and an item of 12, it is drawn 4 px
   * lower. A lone segment with justify 'c' is centred on the screen instead of starting at x.
   */
  public final void paintItems(Graphics g, int x, int y, int textColor, boolean highlighted)
  {
    if ((items.length == 1) && (itemCount == 1))
    {
      TextSegment segment = (TextSegment)items[0];

      if (segment.justify == 'c')
        x = Game.screenWidth / 2 - segment.width / 2;

      segment.draw(g, x, y + height / 2 - segment.height / 2, textColor, highlighted);
    }
    else
    {
      for (int i = 0; i < items.length; i++)
        if ((items[i] instanceof ListItem))
        {
          ListItem item = (ListItem)items[i];

          item.draw(g, 57, x, y + height / 2 - item.height / 2, false);

          x += item.textWidth;
        } else {
          TextSegment segment = (TextSegment)items[i];

          // Segments get 1 px of space on each side, while ListItems are drawn with color 57 and
          // placed edge to edge.
          x++;

          segment.draw(g, x, y + height / 2 - segment.height / 2, textColor, highlighted);

          x += segment.width + 1;
        }
    }
  }

  /**
   * Only TextSegment text is joined; ListItems are skipped, and an empty row gives "".
   */
  public final String toString()
  {
    if (itemCount > 0)
    {
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < items.length; i++)
      {
        if ((items[i] instanceof TextSegment))
        {
          buffer.append(((TextSegment)items[i]).toString());
        }
      }

      return buffer.toString();
    }

    return "";
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("cl");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
