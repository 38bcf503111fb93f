/*
 * Holds one laid-out row built from TextSegment icons and ListItem text pieces, tracking its total
 * width, its tallest height and how many icons it holds. addIcon and addEntry append pieces and
 * grow the width. paintLine draws the pieces left to right, each centred vertically in the row,
 * and toString joins the text of the icons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ItemRow2 {
	
	/** data (ListItem or TextSegment) */
	public Object[] items;
	/**
	 * Sum of the piece widths plus 2 px gaps, grown by the add methods.
	 */
	public int width;
	/**
	 * Height of the tallest piece; paintLine centres each piece within it.
	 */
	public int maxHeight;
	/**
	 * Number of icons; addEntry leaves it unchanged.
	 */
	public int count;
	
	static {
		MultiME.classLoaded("eg");
	}

	/**
	 * Each add copies the array into one a slot larger. For icons 10 and 12 px wide, width goes
	 * from 10 to 10 + 2 + 12 + 2 = 26.
	 */
	public final void addIcon(TextSegment icon) {
		if (items == null) {
			items = new Object[1];
			items[0] = icon;
			maxHeight = icon.height;
			width = icon.width;

			count = 1;
		} else {
			Object[] copy = new Object[items.length + 1];
			System.arraycopy(items, 0, copy, 0, items.length);
			copy[items.length] = icon;
			
			if (maxHeight < icon.height ) {
				maxHeight = icon.height;
			}
			// An icon that was alone in the row gets its 2 px too once another item joins it.
			if (count == 1 && items.length == 1) {
				width += 2;
			}
			width += icon.width + 2;
			
			items = copy;
			
			count++;
		}
	}
	
	/**
	 * Text pieces add their textWidth without the trailing 2 px gap that icons get.
	 */
	public final void addEntry(ListItem entry) {
		if (items == null) {
			items = new Object[1];
			items[0] = entry;
			maxHeight = entry.height;
			width = entry.textWidth;
		} else {
			Object[] copy = new Object[items.length + 1];
			System.arraycopy(items, 0, copy, 0, items.length);
			copy[items.length] = entry;
			if (maxHeight < entry.height) {
				maxHeight = entry.height;
			}
			if (count == 1 && items.length == 1) {
				width += 2;
			}
			width += entry.textWidth;
			
			items = copy;
		}
	}
	
	public final void paintLine(Graphics g, int offsetX, int offsetY, int color, boolean highlighted) {
		// One item and one icon means items[0] is a TextSegment. A centred icon ignores offsetX.
		if (items.length == 1 && count == 1) {
			// single icon
			if (((TextSegment)items[0]).justify == 'c') {
				offsetX = Game.screenWidth/2 - ((TextSegment)items[0]).width/2;
				
			}
			((TextSegment)items[0]).draw(
					g,
					offsetX,
					offsetY + maxHeight / 2 - ((TextSegment)items[0]).height / 2,
					color, highlighted);
		} else {
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof ListItem) {
					ListItem r = (ListItem) items[i];
					// List items are drawn in colour 0x39 and do not scroll.
					r.draw(g, 0x39, offsetX, offsetY + maxHeight / 2 - r.height / 2, false);
					
					offsetX += r.textWidth;
				} else {
					TextSegment r = (TextSegment) items[i];
					// Icons get 1 px of padding before and after.
					offsetX+=1;
					r.draw(g, offsetX, offsetY + maxHeight / 2 - r.height / 2,
							color, highlighted);
					
					offsetX += r.width + 1; 
				}
			}
		}
	}
	
	public final String toString() {
		// A row with no icons gives an empty string.
		if (count > 0) {
			StringBuffer result = new StringBuffer();
			
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof TextSegment) {
					result.append(((TextSegment)items[i]).toString());
				}
			}
			return result.toString();
		} else {
			return "";
		}
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("eg");
	}
	
	/**
	 * Holds no static state, so there is nothing to clear.
	 */
	public static void staticSuperCleaningRoutine() {}
}
