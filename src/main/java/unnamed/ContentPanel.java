/*
 * Builds and shows one text page inside Game.dialog. parseTags reads the leading bracketed tags of
 * a markup string, which set options, links and flags. It then lays the rest of the text into
 * ListItem lines through addTextLines and fixes scrollY and panelBottom, the screen y of the
 * body's top and bottom edges. On each call, paint draws the title image, header, frame, the lines
 * from firstIndex that fit, scroll arrows, footer, soft keys and any submenu. It also records
 * lastIndex and the arrow positions, which handleKey and handlePointer read back. Input pages
 * through lines, drives the submenu or runs a link; closing removes the panel from
 * Game.dialog.panels and clears Game.dialog.active.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Panel that lays out marked-up text as ListItem lines and paints them in a framed body, with an
 * optional header, a footer, soft-key labels and a submenu.
 */
public final class ContentPanel implements Panel {
	/**
	 * Body width in pixels; the constructor sets screen width minus 20 and parseTags resets it to
	 * screen width minus twice marginX.
	 */
	public int panelWidth;
	/**
	 * Height of the lines drawn by the last paint; the RIGHT branch of handleKey divides it by
	 * Game.lineHeight.
	 */
	public int contentHeight;
	public int marginX;
	/**
	 * Screen y of the body's top edge, with the header drawn above it; it is a position on screen,
	 * not an offset into the text.
	 */
	public int scrollY;
	/**
	 * Index of the last line that paint fully drew; handleKey compares it with entries.size()-1 to
	 * tell whether more lines follow.
	 */
	public int lastIndex;
	public Vector entries;
	/**
	 * Entries from a (cc:) tag; when set, the left soft key opens them as a submenu instead of
	 * running optionLabels[0].
	 */
	public String[] menuItems;
	/**
	 * Set by a (g:) tag and passed to Game.goBack and Game.pushHistory; 0 means none.
	 */
	public char keyChar;
	/**
	 * 1 when there is no header and 0 after (i); paint passes mode == 2 to drawSoftKeys.
	 */
	public byte mode;
	public String footerText;
	public String basePath = "";		// prefix for links
	/**
	 * Chooses the body background in paint: 100 a filled rectangle, -3 a tiled image, -1 nothing,
	 * any other value a frame; -1 and -3 also skip the header frame.
	 */
	public int kind;
	public String leftLink;
	public String rightLink;
	/**
	 * Holds tou3, tou5 or tou7 from a (tou:) tag, otherwise null.
	 */
	public String touKey;
	public MenuPage subMenu;
	/**
	 * Soft-key array from TextUtil.makeSoftKeys: handleKey runs index 0 and 2 as the left and
	 * right commands, and paint shows 1 and 3 as their labels. Null means no options, which adds
	 * the footer line.
	 */
	public String[] optionLabels;
	/**
	 * Shared by all panels: loaded on the first paint that has a footer, drawn from the next such
	 * paint on, and cleared by staticSuperCleaningRoutine.
	 */
	public static Sprite cursorAnimation;
	public String buttonKey;
	/**
	 * Screen y of the body's bottom edge; the footer is drawn just below it.
	 */
	public int panelBottom;
	/**
	 * Index of the first line paint draws; moved by the arrow keys and by paging.
	 */
	public int firstIndex;
	/**
	 * Number of lines revealed so far while scrolling is on.
	 */
	public int visibleCount;
	/**
	 * -1000 keeps the arrow off screen; handlePointer tests an arrow only when its y is at least
	 * 0.
	 */
	public int upArrowY = -1000;
	public int downArrowY = -1000;
	/**
	 * Title laid out by parseTags from the text before the marker character, or null when the
	 * markup has none.
	 */
	public ListItem header = null;
	public char alignment = 'm';	// 'l', 'c' or 'r'
	/**
	 * Header height plus 5 px of padding.
	 */
	public int headerHeight;
	/**
	 * Makes paint shift scrollY by headerHeight only once.
	 */
	public boolean headerDrawn = false;
	/**
	 * Running height of the header and lines, added to by addTextLines and parseTags; compared
	 * with the body height to decide whether arrows and paging apply.
	 */
	public int totalHeight;
	/**
	 * Set by (a): lines added while it is set get state 2, paint keeps line states, and the next
	 * key press only clears it.
	 */
	public boolean keepSelection = false;
	public boolean titleMode;
	/**
	 * Set by (w): paint reveals lines one at a time, and the next key press only stops the reveal.
	 */
	public boolean scrolling = false;
	/**
	 * Incremented on each paint and reset to 0 once it is at least 0, so after the first paint one
	 * more line is revealed on every call.
	 */
	public int frameCounter = 2;
	
	static {
		// Passes "ef" to MultiME.classLoaded when the class is initialised; staticClinitSuperClone
		// repeats the call.
		MultiME.classLoaded("ef");
	}
	
	/**
	 * Starts with an empty line list; parseTags later replaces the width and sets the layout.
	 */
	public ContentPanel() {
		panelWidth = Game.screenWidth - 20;
		entries = new Vector();
	}
	
	/**
	 * Layers are drawn back to front: title image, header, background, lines, arrows, footer, soft
	 * keys, and the submenu last so it covers the rest.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		
		// On the first paint the body moves down by headerHeight, so the header fits in the space
		// above scrollY.
		if ( header != null && !headerDrawn ) {
			scrollY += headerHeight;
			headerDrawn = true;
		}
		
		int markerY;
		// The title image sits 74 px above the body top when more than 100 px of body remains,
		// otherwise 176 px above the bottom, and never above 0. For example, panelBottom 300 and
		// scrollY 150 give markerY 76.
		if ( panelBottom - scrollY > 100 ) {
			markerY = scrollY - 74;
		} else {
			markerY = panelBottom - 176;
		}
		if ( markerY < 0 ) {
			markerY = 0;
		}
		
		if ( titleMode ) {
			// paint title image, day or night variant
			if ( (Game.hour >= 6) && ( Game.hour < 18) ) {
				g.drawImage(Game.getImage("mm1"), marginX+panelWidth-136, markerY, Graphics.TOP | Graphics.LEFT);
				
				// The small overlay shows only during 3 of every 50 frames.
				if (Game.frameCount % 50 < 3) {
					g.drawImage(Game.getImage("mmy1"), (marginX+panelWidth-136 + 58), markerY + 42, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawImage(Game.getImage("mm2"), marginX+panelWidth-136, markerY, Graphics.TOP | Graphics.LEFT);
				
				if (Game.frameCount % 50 < 3) {
					g.drawImage(Game.getImage("mmy2"), (marginX+panelWidth-136 + 52), markerY + 39, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		
		if (header != null) {
			// The header is always drawn in state 0, unselected.
			header.state = 0;
			int headerX;
			int headerWidth;
			int textX;
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			
			headerWidth = panelWidth;
			headerX = marginX;
			textX = marginX;
			
			switch (alignment) {
				case 'l':
					headerWidth = header.textWidth;
					headerX = marginX;
					textX = marginX;
					break;
				case 'r':
					headerWidth = header.textWidth;
					headerX = marginX + (panelWidth - header.textWidth);
					textX = marginX + (panelWidth - header.textWidth);
					break;
				// Centred headers get a full-width frame, but the text is offset by half the spare
				// width. With panelWidth 220 and header.width 100, textX is marginX + 60.
				case 'c':
					headerWidth = panelWidth;
					headerX = marginX;
					textX = marginX + (panelWidth - header.textWidth) / 2;
				default:
					break;
			}
			
			//paint section background 
			if (kind != -1 && kind != -3) {
				// only for normal sections
				Game.canvas.drawFrame(g, headerX-5, scrollY-headerHeight-4, headerWidth+10, headerHeight, 1);
			}
			// A header wider than the body is drawn from the left margin with its width capped to
			// the body; otherwise it uses the aligned x and width chosen above.
			if ( header.textWidth > panelWidth) {
				header.maxWidth = panelWidth;
				header.draw(g, 0xffffff, marginX, scrollY - headerHeight, true);
				
			} else {
				header.maxWidth = headerWidth;
				header.draw(g, 0xffffff, textX, scrollY - headerHeight, false);
			}
		}
		
		//paint chapter's body section
		if (kind == 100) {
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			g.setColor(0x584d1f);
			// The rectangle runs from 2 px above scrollY down to panelBottom.
			g.fillRect(marginX - 5, scrollY - 2, panelWidth + 10, panelBottom - scrollY + 2);
			g.setColor(0xfefa99);
			g.drawRect(marginX - 5, scrollY - 2, panelWidth + 10, panelBottom - scrollY + 2);
		} else if (kind == -3) {
			Game.canvas.drawTiled(g, "tou5", marginX, scrollY - 2, panelWidth, panelBottom - scrollY + 2);
		} else if (kind != -1) {
			if (footerText != null) {
				// With a footer, the frame is 22 px taller so it encloses the footer line.
				Game.canvas.drawFrame(g, marginX - 5, scrollY - 2, panelWidth + 10, panelBottom - scrollY + 4 + 22, 0);
			} else {
				Game.canvas.drawFrame(g, marginX - 5, scrollY - 2, panelWidth + 10, panelBottom - scrollY + 4, 0);
			}
		}
		
		// Reset on every paint; it becomes the height of the lines drawn in this frame.
		contentHeight = 0;
    	boolean selectionFound = false;
    	int itemIndex = 0;
		if (scrolling) {
			// reveal one more line every few frames
			frameCounter++;
			if (frameCounter >= 0) {
				if (visibleCount < entries.size()) {
					if ( contentHeight <= panelBottom - scrollY ) {
						visibleCount++;
					}
				} else {
					scrolling = false;
				}
				frameCounter = 0;
			}
			
			// Each frame redraws the revealed lines from index 0 in state 1 and stops at the first
			// line that would pass panelBottom.
			for (int i=0; i<visibleCount; i++) {
				ListItem item = (ListItem) entries.elementAt(i);
				item.state = 1;
				item.limit = 1000;
				item.maxWidth = panelWidth;
				if (contentHeight + item.height > panelBottom - scrollY) {
					break;
				}
				item.draw(g, 0, marginX, scrollY + contentHeight, false);
				contentHeight += item.height;
			}
			
			// Setting lastIndex to the final line keeps the down arrow hidden during the reveal.
			lastIndex = this.entries.size()-1;
		} else {
			// normal render
			itemIndex = 0;
			if (itemIndex < firstIndex) {
				itemIndex = firstIndex;
			}
			// Fills the body from firstIndex. For example, with a 100 px body and 30 px lines,
			// three lines fit (90 px), the fourth would reach 120 and breaks the loop, so
			// lastIndex is firstIndex+2.
			while ( contentHeight <= panelBottom - scrollY
								&& itemIndex != entries.size()) {
				ListItem item = (ListItem)entries.elementAt(itemIndex);
				// Without keepSelection every drawn line is reset to state 0 each frame.
				if ( !keepSelection ) {
					item.state = 0;
				}
				if (item.state == 1) {
					selectionFound = true;
				}
				
				// Only the first state-2 line reached before any state-1 line is promoted to 1, so
				// a single pending line becomes selected per frame.
				if (item.state == 2 && !selectionFound) {
					item.state = 1;
					selectionFound = true;
				}
				
				if (scrollY + contentHeight + item.height > panelBottom) {
					break;
				}
				
				// Clips each line to the body rectangle.
				g.setClip(marginX, scrollY, panelWidth, panelBottom - scrollY);
				
				item.maxWidth = panelWidth;
				item.draw(g, 0, marginX, scrollY + contentHeight, false);
				contentHeight += item.height;
				lastIndex = itemIndex;
				itemIndex++;
			}
			
			// When no drawn line is selected, keepSelection is dropped so keys act normally again.
			if (!selectionFound) {
				keepSelection = false;
			}
		}
		
		//paint up & down arrow
		upArrowY = -1000;
		downArrowY = -1000;
		// Arrows appear only when the content is taller than the body: up when lines lie before
		// firstIndex, down when lines follow lastIndex.
		if (totalHeight > (panelBottom - scrollY)) {
			// bounce runs from 0 to 3, which makes the arrows bob.
			int bounce = Game.frameCount % 4;
			if (firstIndex > 0) {
				upArrowY = scrollY - bounce + 3;
				Game.canvas.drawArrow(g, panelWidth , upArrowY, 2);
			}
			if (lastIndex < this.entries.size()-1) {
				downArrowY = panelBottom - 12 + bounce;
				Game.canvas.drawArrow(g, panelWidth , downArrowY, 3);
			}
		}
		
		//paint footer which do not belong to options
		if ( footerText != null ) {
			// paint footer background
			g.setClip(marginX, panelBottom, panelWidth, 25);
			g.drawImage(Game.getImage("5back"), marginX + panelWidth / 2, panelBottom - 2, Graphics.TOP | Graphics.HCENTER);
			
			// paint footer text
			g.setColor(0xffffff);
			g.drawString(footerText, Game.screenWidth / 2, panelBottom + 1, Graphics.TOP | Graphics.HCENTER);
			
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			
			// The sprite key comes from the "button" setting, with "15" used when it is missing or
			// empty.
			buttonKey = Game.readSetting("button");
			if (buttonKey == null || "".equals(buttonKey)) {
				buttonKey = "15";
			}
			if (cursorAnimation == null) {
				cursorAnimation = Actor.getSprite(buttonKey);
			} else {
				cursorAnimation.draw(g,
						Game.screenWidth-33,
						panelBottom + 2 + 12,
						0,
						Game.frameCount);
			}
		}
		
		//paint options
		if (optionLabels != null) {
			// Indices 1 and 3 hold the labels shown on the soft keys.
			Game.canvas.drawSoftKeys(g, optionLabels[1], optionLabels[3], mode == 2);
		}
		
		if ( subMenu != null ) {
			subMenu.paint( g );
		}
		
		// These ListItem layout flags are static, so they are reset to keep state from leaking
		// into the next panel.
		ListItem.styleOpen = false;
		ListItem.colorOpen = false;
	}

	
	/**
	 * Always returns -1000. A pending selection or reveal is cancelled first and takes the key. An
	 * open submenu then takes it. Otherwise UP and DOWN move one line, LEFT and RIGHT page or
	 * follow leftLink and rightLink at the ends, and other keys close the page or run soft-key
	 * commands.
	 */
	public final int handleKey ( int key ) {
		Game.holdLeft = false;
		Game.holdRight = false;
		
		// The game action is used for directions, while the soft keys are matched on the raw codes
		// -6 and -7.
		int action = Game.mapKey( key );
		
		if (keepSelection) {
			keepSelection = false;
			return -1000;
		}
		
		if (scrolling) {
			scrolling = false;
			return -1000;
		}
		
		if ( subMenu!= null ) {
			// -7 closes only the submenu and leaves the page open.
			if (key == -7) {
				subMenu = null;
			} else if (key == -6 || action == Canvas.FIRE) {
				// selected counts from the first entry after the header lines, so headerCount is
				// added to reach the row in items.
				ListItem selectedItem = ((ListItem)subMenu.items.elementAt( subMenu.selected + subMenu.headerCount ));
				// The expanded link is stored back into the item, then run with basePath in front
				// of it.
				selectedItem.link = Game.expand(selectedItem.link);
				Game.execute(basePath + selectedItem.link);
				subMenu = null;
				
				// close menu & whole page
				Game.dialog.active = false;
				// Removing this panel after the link runs closes the whole page.
				Game.dialog.panels.removeElement(this);
			} else {
				subMenu.moveCursor(subMenu, action);
			}
			return -1000;
		}
		
		if (action == Canvas.UP) {
			// Lines move only when the content is taller than the body.
			if (totalHeight > panelBottom - scrollY) {
				if (firstIndex>0) {
					firstIndex--;
				}
			}
		} else if (action == Canvas.DOWN) {
			if (totalHeight > panelBottom - scrollY) {
				// DOWN advances only while the last paint left lines after lastIndex.
				if (lastIndex < this.entries.size()-1) {
					firstIndex++;
				}
			}
		} else if (action == Canvas.LEFT) { // up
			// Going back, line heights are summed until they exceed the body height, and the page
			// starts at the last line that fit. With a 100 px body, 20 px lines and firstIndex 10,
			// the sum passes 100 at line 4, so firstIndex becomes 5.
			if (firstIndex>0) {
				// page back until a screenful of lines is covered
				int pageHeight =0;
				// lastIndex doubles as the loop variable here; the next paint sets it again.
				for (lastIndex=firstIndex-1; lastIndex>=0; lastIndex--) {
					ListItem item = (ListItem)entries.elementAt(lastIndex);
					pageHeight += item.height;
					if (pageHeight > panelBottom - scrollY ) {
						firstIndex = lastIndex+1;
						return -1000;
					}
				}
				// With less than a body height of lines before it, the page returns to the top.
				firstIndex = 0;
			} else {
				if ( leftLink!=null) {
					// Selection.lastTarget is set before the link runs, and leftLink is cleared so
					// this panel cannot run it twice.
					Selection.lastTarget = leftLink;
					
					Game.execute(leftLink);
					leftLink = null;
					Game.dialog.panels.removeElement(this);
					Game.dialog.active = false;
				}
			}
			
		} else if ( action == Canvas.RIGHT ) { // down
			// The line after the last one drawn becomes the first.
			if (lastIndex < this.entries.size()-1) {
				firstIndex = lastIndex+1;
				// Clamped by how many lines of Game.lineHeight fitted this frame. With 30 entries,
				// contentHeight 100 and lineHeight 20 the limit is 25, so a firstIndex of 27
				// becomes 26.
				if (firstIndex>(this.entries.size()-contentHeight/Game.lineHeight)) {
					firstIndex = (this.entries.size()-contentHeight/Game.lineHeight)+1;
				}
				
			} else {
				if (rightLink !=null ) {
					Selection.lastTarget = rightLink;
					
					Game.execute(rightLink);
					rightLink = null;
					Game.dialog.panels.removeElement(this);
					Game.dialog.active = false;
				}
			}
		} else if ( optionLabels ==null) {
			// Without options, any other key closes the page, after calling Game.goBack when a
			// keyChar is set.
			if (keyChar > 0) {
				Game.goBack(basePath, keyChar);
			}
			Game.dialog.panels.removeElement(this);
			Game.dialog.active = false;
		} else if ( optionLabels !=null ) {
			// options handling
			if ( optionLabels[1] !=null && key==-6 ) {
				// With (cc:) entries, the left key opens them as a submenu built by
				// buildOptionString; otherwise it runs optionLabels[0] as a command.
				if ( this.menuItems !=null ) {
					subMenu = Game.dialog.openMenu( this.buildOptionString(), false );
				} else {
					executeCommand( basePath + optionLabels[0] );
				}
			} else if ( optionLabels[3] !=null && key==-7 ) {
				// The right key runs the command in optionLabels[2].
				executeCommand( basePath + optionLabels[2] );
			}
		}
		return -1000;
	}
	
	/**
	 * Turns touches into key presses and returns null when the touch is used. A null point polls
	 * Game.pendingPointer instead. With a submenu open, a row pressed for more than 7 frames
	 * confirms that row, as -6 does.
	 */
	public final int[] handlePointer(int[] point) {
		if (point == null) {
			if (Game.pendingPointer != null) {
				if (this.subMenu != null) {
					int rowY = 0;
					for (int row = 0; row < this.subMenu.items.size(); ++row) {
						ListItem item = (ListItem) this.subMenu.items.elementAt(row);
						// Rows are stacked downward from subMenu.itemsEnd.
						if (Game.hitTest(Game.pendingPointer, 0, this.subMenu.itemsEnd + rowY, this.subMenu.width, item.height) && Game.pressFrames > 7) {
							this.handleKey(-6);
							Game.pendingPointer = null;
							return null;
						}

						rowY += item.height;
					}
				}
				return null;
			} else {
				return point;
			}
		} else if (Game.isLeftSoftKey(point)) {
			Game.pendingPointer = null;
			this.handleKey(-6);
			return null;
		} else if (Game.isRightSoftKey(point)) {
			Game.pendingPointer = null;
			this.handleKey(-7);
			return null;
		} else if (this.upArrowY >= 0 && Game.hitTest(point, (Game.screenWidth-40), this.upArrowY - 10,
				40, 28)) {
			// The up arrow pages back like LEFT; its hit box covers the right 40 px of the screen
			// from 10 px above the arrow, 28 px tall.
			this.handleKey(Game.canvas.getKeyCode(Canvas.LEFT));
			Game.pendingPointer = null;
			return null;
		} else if (this.downArrowY >= 0 && Game.hitTest(point, (Game.screenWidth-40),
				this.downArrowY - 10, 40, 38)) {
			// The down arrow pages forward like RIGHT, with a 38 px tall hit box.
			this.handleKey(Game.canvas.getKeyCode(Canvas.RIGHT));
			Game.pendingPointer = null;
			return null;
		} else if (this.subMenu == null) {
			// Any other tap acts as the 5 key.
			this.handleKey(Canvas.KEY_NUM5);
			return null;
		} else {
			int rowY = 0;
			// Rows are drawn from the submenu's first visible row; selected counts from its first
			// entry after the header lines.
			for (int row = this.subMenu.firstIndex; row < this.subMenu.items.size(); ++row) {
				ListItem item = (ListItem) this.subMenu.items.elementAt(row);
				if (Game.hitTest(point, 0, this.subMenu.itemsEnd + rowY, this.subMenu.width, item.height)) {
					// A first tap on a row selects it, and a second tap on the selected row
					// confirms it with -6.
					if (this.subMenu.selected != row - this.subMenu.headerCount) {
						this.subMenu.selected = row - this.subMenu.headerCount;
					} else {
						this.handleKey(-6);
					}

					return null;
				}

				rowY += item.height;
			}

			// Taps outside the rows go to Game.handleDefaultPointer, and null is returned either
			// way.
			if (Game.handleDefaultPointer(this)) {
				return null;
			} else {
				return null;
			}
		}
	}

	
	/**
	 * Prefixes every menuItems entry with '|' after the menu header; for {"A","B"} the result is
	 * <menu(s)(nonum)>|A|B.
	 */
	private String buildOptionString() {
		StringBuffer menuBuilder = new StringBuffer("<menu(s)(nonum)>");
		
		for (int i=0; i < menuItems.length; i++ ) {
			menuBuilder.append('|');
			menuBuilder.append( menuItems[i] );
		}
		
		return menuBuilder.toString();
	}
	
	/**
	 * A link that equals the single control character calls Game.goBack. Any other link is
	 * expanded and run unless it expands to an empty string. The page closes in every case.
	 */
	private void executeCommand( String link ) {
		
		if ( link.equals("\u001B") ) {  
			Game.goBack(this.basePath, keyChar);
		} else {
			link = Game.expand(link);
			if (link.length() > 0) {
				Game.execute(link);
			}
		}
		
		Game.dialog.active = false;
		Game.dialog.panels.removeElement(this);
		
	}
	
	/**
	 * Ignores the commands and always returns 0.
	 */
	public final byte processCommands(Vector commands)
	{
	    return 0;
	}
	
	/**
	 * Splits text into ListItem lines at most width pixels wide, appends each to entries and adds
	 * its height to totalHeight; returns the height added, which is 0 for empty text. ListItem's
	 * static style and colour flags are reset first so an earlier layout cannot carry over.
	 */
	public final int addTextLines(String text, char style, int width) {
		ListItem.styleOpen = false;
		ListItem.colorOpen = false;
		int i=0;
		int addedHeight = 0;
		
		char startStyle = style;
		ListItem.styleCarry = false;
		ListItem.colorCarry = false;
		
		while (i < text.length()) {
			ListItem item = new ListItem();
			
			// layout returns the index just past the line it consumed; the loop depends on that
			// index moving forward.
			i = item.layout(text, i, width, style, startStyle);
			// ListItem.lastChar becomes the style of the next line, while startStyle stays the
			// style the text began with.
			style = ListItem.lastChar;
			
			addedHeight += item.height;
			totalHeight += item.height;
			// Under (a), new lines get state 2, which paint later promotes to the selected state.
			if (keepSelection )
			{
				item.state = 2;
				
			}
			
			this.entries.addElement(item);
		}
		
		return addedHeight;
	}

	/**
	 * Parsing internal tags (commands) within content, then laying out the content.
	 */
	public final void parseTags(String markup) {
	    // Set by (mm) or (_); it turns off the vertical centring below.
	    boolean pinned = false;
	    int pos;
	    int measureStart;
	    
	    // Scanning starts at offset 4 and jumps past each ')'. When no ')' is left, indexOf gives
	    // -1, so pos becomes 0 and the loop ends.
	    int textStart = TextUtil.headerEnd(markup) ;
		// Only tags before textStart are read, and each one is matched by its prefix at pos.
		for (pos=4; pos>0 && pos<textStart; pos=markup.indexOf(')', pos)+1) {
		    
			if (markup.startsWith("(c:", pos)) {
				// 选项按键
				String spec = markup.substring(pos+3, markup.indexOf(')', pos));
				// A '|' followed by '[' splits the left and right key specs; otherwise the next
				// '|' is used. For "A|B|[x]C", the first '|' is followed by 'B', so the split
				// falls on the second: left "A|B", right "[x]C".
				int separator = spec.indexOf('|');
				if (separator > 0) {
					if (separator < spec.length()-1 && spec.charAt(separator+1) != '[') {
						separator = spec.indexOf('|', separator+1);
					}
					// With no further '|', the whole option is the left key.
					this.optionLabels = separator < 0 ? TextUtil.makeSoftKeys(spec, "") : TextUtil.makeSoftKeys(
							spec.substring(0, separator), 
							spec.substring(separator+1));
				} else {
					this.optionLabels = TextUtil.makeSoftKeys(spec, "");
				}
				
			} else if (markup.startsWith("(i)", pos)) {
				// (i) selects the normal frame and mode 0.
				this.kind = 0;
				this.mode = 0;
			} else if (markup.startsWith("(mm)", pos)) {
				titleMode = true;
				pinned = true;
			} else if (markup.startsWith("(x:", pos)) {
				// (x:) sets the prefix put in front of submenu and soft-key commands.
				this.basePath = markup.substring(pos+3, markup.indexOf(')', pos));
			} else if (markup.startsWith("(g:", pos)) {
				// (g:) takes only the single character after the colon.
				this.keyChar = markup.charAt(pos+3);
				
			} else if (markup.startsWith("(im:", pos)) {
				// (im:) hands the whole markup to the image loader.
				TextUtil.images.load(markup, true);
				
			} else if (markup.startsWith("(_)", pos)) {
				pinned = true;
			} else if (markup.startsWith("(t:", pos)) {
				// (t:) takes one character; any value other than l, c or r keeps the full-width
				// header placement.
				this.alignment = markup.charAt(pos+3);
			} else if (markup.startsWith("(a)", pos)) {
				keepSelection = true;
			} else if (markup.startsWith("(w)", pos) ) {
				scrolling = true;
				// (w) starts the reveal with no lines shown.
				visibleCount = 0;
			} else if (markup.startsWith("(tou:", pos) ) {
				touKey = markup.substring(pos+5, markup.indexOf(")", pos));
				// Only 3, 5 or 7 are kept, as tou3, tou5 or tou7; any other value clears touKey.
				if ( !"3".equals(touKey) && !"5".equals(touKey) && !"7".equals(touKey)  ) {
					touKey = null;
				} else {
					touKey = "tou" + touKey;
				}
			} else if (markup.startsWith("(u)", pos) ) {
				// ignored
				
			} else if (markup.startsWith("(l:", pos) ) {
				// 上一节链接
				this.leftLink = markup.substring(pos+3, markup.indexOf(')', pos));
			} else if (markup.startsWith("(r:", pos) ) {
				// 下一节链接
				this.rightLink = markup.substring(pos+3, markup.indexOf(')', pos));
			} else if (markup.startsWith("(cc:", pos) ) {
				// 多目录
				String spec = markup.substring(pos+4, markup.indexOf(')', pos));
				Vector options = new Vector();
				// Splits spec with Game.canvas.tokenize, using the delimiter string "|[", and
				// collects every token until nextToken returns null.
				Game.canvas.tokenize( spec, 0, "|[");
				String token;
				while ((token = Game.canvas.nextToken()) != null) {
					options.addElement(token);
				}
				if ( options.size() > 0) {
					this.menuItems = new String[options.size()];
					options.copyInto(this.menuItems);
				}
				
				// Overwrites any soft keys set by an earlier (c:) tag.
				this.optionLabels = TextUtil.makeSoftKeys("[]{ok}操作", "[cl]{del}返回");
				
			}
		}
		
		// keyChar 0 clears the history; 'X' is reset to 0 without being pushed; any other keyChar
		// pushes this markup onto the history.
		if (this.keyChar == 0) {
			Game.history.removeAllElements();
		} else if (this.keyChar == 'X') {
			this.keyChar = 0;
		} else {
			Game.pushHistory(markup, this.keyChar);
		}
		
		measureStart = 0;
		// Fixed 8 px margins on each side.
		marginX = 8;
		panelWidth = Game.screenWidth - marginX * 2;
		
		int headerEnd;
		// 章节
		if ((headerEnd = markup.indexOf('\u001d', textStart)) > -1) {
			// --- begin header render ---
			header = new ListItem();
			header.layout(
					markup.substring(textStart + 1, headerEnd), 
					0, 
					10000,
					'0',
					'0' );
			headerHeight = header.height +5;
			
			totalHeight += headerHeight;
			
			TextUtil.textProcessor.measure(markup.substring(textStart + 1, headerEnd), '9', measureStart, null, null);
			textStart = headerEnd;
		} else {
			// With no header, mode is set to 1.
			header = null;
			mode=1;
		}
		
		// The body text starts one character after textStart.
		markup = markup.substring(textStart + 1);
		totalHeight += this.addTextLines(markup, '0', panelWidth);
		
		TextUtil.textProcessor.measure(markup, '9', measureStart, null, null);
		
		this.panelBottom = Game.screenHeight - Game.lineHeight - 9;
		
		// This scrollY is provisional; it is recomputed after the centring and minimum-height
		// steps.
		if (totalHeight > Game.lineHeight*4) {
			// if too long, scroll to end
			scrollY = this.panelBottom - totalHeight;		// 窗口内容 y偏移 
		} else {
			// just view 4 lines
			scrollY = this.panelBottom - Game.lineHeight * 4;
			if (header != null) {
				scrollY -= headerHeight;
			}
		}
		
		// Spare height. For example, screen 320, line 20 and a 4-line body: space = 290 - 80 = 210.
		// The footer line makes it 190, so the panel moves up 95.
		int space = (Game.screenHeight-30) - (this.panelBottom - scrollY);
		
		if (optionLabels == null) {
			// Pages without options get the footer, which takes one more line of space.
			footerText = "按 5 键继续" ;
			space -= Game.lineHeight;
		}
		
		// center vertically unless the header spans the screen
		if (!pinned && space > 0) {
			scrollY -= space / 2;
			this.panelBottom -= space / 2;
		}
		
		// A pinned page with a footer is lifted so panelBottom sits no lower than two lines plus 5
		// px above the screen bottom, with scrollY moved by the same amount.
		if (pinned && this.footerText != null && this.panelBottom > Game.screenHeight -2*Game.lineHeight - 5 ) {
			
			scrollY -= this.panelBottom - (Game.screenHeight - 2*Game.lineHeight - 5);
			this.panelBottom =  Game.screenHeight - 2*Game.lineHeight - 5;
		}
		
		// The body is at least three lines tall, plus the header and the footer line when present.
		// With lineHeight 20, a header of 18 and no options, that is 98 px; otherwise the body is
		// sized to totalHeight.
		int minHeight = 3 * Game.lineHeight;
		if (header != null) {
			minHeight += header.height;
		}
		if (optionLabels == null) {
			minHeight += Game.lineHeight;
		}
		if (this.panelBottom - scrollY < minHeight) {
			scrollY = this.panelBottom - minHeight;
		} else {
			scrollY = this.panelBottom - totalHeight;
		}
		
		// Content taller than the screen would put scrollY above the top; it is clamped to 10 and
		// the rest is reached by paging.
		if (scrollY < 10) {
			scrollY = 10;
		}
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ef");
	}
	
	/**
	 * Drops the shared sprite so the next paint with a footer loads it again.
	 */
	public static void staticSuperCleaningRoutine() {
		cursorAnimation = null;
	}
}
