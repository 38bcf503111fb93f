package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class MenuPanel implements Panel {

	public Vector items;
	public int width;
	public int x;
	public int firstVisible;
	public int lastVisible;
	public int offset;
	public int fixedCount;
	public int selected;
	public byte type;
	public int totalHeight;
	public int upArrowY;
	public int downArrowY;
	public int bottomY;
	public int scrollY;

	public char align;
	public int barStyle;
	public byte softKeyMode;
	public boolean confirmOnly;
	public boolean closable;
	public ListItem titleItem;
	public int titleHeight;
	public boolean titleDrawn;
	public int visibleCount;
	public boolean showTabs;
	public char group;
	public boolean hasMascot;

	public String prefix = "";
	public String[] menuOptions;
	public MenuPage subMenu;
	public String touLabel;
	public String leftTarget;
	public String rightTarget;
	public String lineName;

	public int scrollStep;
	public int counter;
	public int splitIndex = -1;
	public boolean subMode;
	public int contentEnd;
	public MenuPanel expanded;
	public String[] buttonLabels;

	static {
		MultiME.classLoaded("dl");
	}

	public MenuPanel(byte type) {
		this.type = type;
		titleItem = null;
		align = 'm';
		titleDrawn = false;
		width = Game.screenWidth - 20;
		items = new Vector();
	}

	public final void paint(Graphics g) {
		int i;

		if (type != 50) {
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			if (titleItem != null && !titleDrawn) {
				scrollY += titleHeight;
				titleDrawn = true;
			}

			int mascotY = 0;
			if (bottomY - scrollY > 100) {
				mascotY = scrollY - 74;
			} else {
				mascotY = bottomY - 176;
			}

			if (mascotY < 0) {
				mascotY = 0;
			}

			if (hasMascot) {
				if (Game.hour >= 6 && Game.hour < 18) {
					g.drawImage(Game.getImage("mm1"), x + width - 136, mascotY, Graphics.TOP | Graphics.LEFT);
					if (Game.frameCount % 50 < 3) {
						g.drawImage(Game.getImage("mmy1"), x + width - 136 + 58, mascotY + 42, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					g.drawImage(Game.getImage("mm2"), x + width - 136, mascotY, Graphics.TOP | Graphics.LEFT);
					if (Game.frameCount % 50 < 3) {
						g.drawImage(Game.getImage("mmy2"), x + width - 136 + 52, mascotY + 39, Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			if (titleItem != null) {
				titleItem.state = 0;
				g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
				int drawX = x;
				int drawWidth = width;
				int titleX = x;
				switch (align) {
					case 'c' :
						drawX = x;
						drawWidth = width;
						titleX = x + (width - titleItem.textWidth) / 2;
						break;
					case 'l' :
						drawX = x;
						drawWidth = titleItem.textWidth;
						titleX = x;
						break;
					case 'r' :
						drawX = x + (width - titleItem.textWidth);
						drawWidth = titleItem.textWidth;
						titleX = x + (width - titleItem.textWidth);
						break;
				}

				if (!showTabs) {
					if (barStyle != -1 && barStyle != -3) {
						Game.canvas.drawFrame(g, drawX - 5, scrollY - titleHeight - 4, drawWidth + 10, titleHeight, 1);
					}

					if (titleItem.textWidth > width) {
						titleItem.maxWidth = width;
						titleItem.draw(g, 16777215, x, scrollY - titleHeight, true);
					} else {
						titleItem.maxWidth = drawWidth;
						titleItem.draw(g, 16777215, titleX, scrollY - titleHeight, false);
					}
				} else {
					// tab strip: the current tab gets the wider box
					String current = null;
					for (int tab = 0; tab < Game.tabIds.length; ++tab) {
						if (Game.tabIds[tab].equals(Selection.currentId)) {
							if (tab < 5) {
								current = Game.tabNames[tab].substring(Game.tabNames[tab].indexOf("-") + 1);
							} else {
								current = Game.tabNames[tab];
							}
						}
					}

					int nameWidth = Game.font.stringWidth(current);
					int itemW;
					int selectW;
					if (nameWidth > (width + 10) / 6) {
						itemW = (width + 10 - nameWidth) / 6;
						selectW = width + 9 - itemW * 6;
					} else {
						itemW = (width + 10) / 7;
						selectW = width + 9 - itemW * 6;
					}

					int itemH = Game.fontHeight + 4;
					int tabX = x - 5;
					int selectedX = 0;
					String selectedName = null;

					for (int tab = 0; tab < Game.tabIds.length; ++tab) {
						String tabName;
						if (tab < 5) {
							tabName = Game.tabNames[tab].substring(Game.tabNames[tab].indexOf("-") + 1);
						} else {
							tabName = Game.tabNames[tab];
						}

						if (Game.tabIds[tab].equals(Selection.currentId)) {
							selectedName = Game.tabNames[tab];
							selectedX = tabX;
							tabX += itemW + selectW;
						} else {
							int stringWidth = Game.font.stringWidth(tabName);
							Game.canvas.drawFrame(g, tabX, scrollY - itemH, itemW + 1, itemH, 2);
							g.setColor(16777215);
							g.setClip(tabX, scrollY - itemH, itemW, itemH);
							g.drawString(tabName, tabX + (itemW - stringWidth) / 2, scrollY - itemH + 2, Graphics.TOP | Graphics.LEFT);
							tabX += itemW;
						}
					}

					int stringWidth = Game.font.stringWidth(selectedName);
					Game.canvas.drawFrame(g, selectedX, scrollY - itemH - 5, itemW + selectW + 1, itemH + 5, 2);
					g.setColor(16777215);
					g.setClip(selectedX, scrollY - itemH - 5, itemW + selectW, itemH + 5);
					g.drawString(selectedName, selectedX + (itemW + selectW - stringWidth) / 2 + 2, scrollY - itemH, Graphics.TOP | Graphics.LEFT);
				}
			}

			if (barStyle == 100) {
				g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
				g.setColor(5786911);
				g.fillRect(x - 5, scrollY - 2, width + 10, bottomY - scrollY + 2);
				g.setColor(16710297);
				g.drawRect(x - 5, scrollY - 2, width + 10, bottomY - scrollY + 2);
			} else {
				if (barStyle == -3) {
					Game.canvas.drawTiled(g, "tou5", x, scrollY - 2, width, bottomY - scrollY + 2);
				} else if (barStyle != -1) {
					if (type != 31 && !showTabs) {
						Game.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottomY - scrollY + 4, 0);
					} else {
						Game.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottomY - scrollY + 4, 1);
					}
				}
			}
		}

		offset = 0;
		contentEnd = -1000;

		for (i = 0; i < fixedCount; ++i) {
			ListItem item = (ListItem) items.elementAt(i);
			g.setClip(x, scrollY, width, bottomY - scrollY);
			item.draw(g, 16777215, x, scrollY + offset, item.textWidth > item.maxWidth);
			offset += item.height;
		}

		contentEnd = scrollY + offset;
		if (i < firstVisible) {
			i = firstVisible;
		}

		visibleCount = 0;
		boolean reachedEnd = false;
		if (type == 50) {
			g.setClip(x, scrollY, width, totalHeight);
		}

		while (true) {
			if (offset > bottomY - scrollY) {
				break;
			} else if (i == items.size()) {
				reachedEnd = true;
				break;
			}

			++visibleCount;
			ListItem item = (ListItem) items.elementAt(i);
			if (scrollY + offset + item.height > bottomY) {
				break;
			}

			g.setClip(x, scrollY, width, bottomY - scrollY);
			if (i == selected + fixedCount && (type == 3 || type == 31 || type == 8 || type == 50)) {
				g.setColor(11047272);
				g.fillRoundRect(x, scrollY + offset + 1, width, item.height - 2, 5, 5);
				item.highlighted = true;
			}

			item.maxWidth = width;
			if (item.nested) {
				item.draw(g, 0, x + 10, scrollY + offset, i == selected + fixedCount && (type == 3 || type == 8 || type == 50) && item.textWidth > item.maxWidth - 10);
			} else {
				item.draw(g, 0, x, scrollY + offset, i == selected + fixedCount && (type == 3 || type == 8 || type == 50) && item.textWidth > item.maxWidth);
			}

			item.highlighted = false;
			offset += item.height;
			lastVisible = i;
			++i;
		}

		if (type != 50) {
			if (!reachedEnd) {
				--visibleCount;
			}

			upArrowY = -1000;
			downArrowY = -1000;
			if (totalHeight > bottomY - scrollY && type != 6) {
				int animY = Game.frameCount % 4;
				if (firstVisible > fixedCount) {
					upArrowY = scrollY - animY + 3;
					Game.canvas.drawArrow(g, width, upArrowY, 2);
				}

				if (lastVisible < items.size() - 1) {
					downArrowY = bottomY - 12 + animY;
					Game.canvas.drawArrow(g, width, downArrowY, 3);
				}
			}

			if (buttonLabels != null) {
				Game.canvas.drawSoftKeys(g, buttonLabels[1], buttonLabels[3], softKeyMode == 2);
			}

			if (subMenu != null) {
				subMenu.paint(g);
			}

			ListItem.styleOpen = false;
			ListItem.colorOpen = false;
		}
	}

	public final int handleKey(int keyCode) {
		if (type != 8) {
			Game.holdLeft = false;
			Game.holdRight = false;
		}

		int action = Game.mapKey(keyCode);
		if (subMenu != null) {
			if (keyCode == -7) {
				subMenu = null;
			} else if (keyCode == -6 || action == Canvas.FIRE) {
				String commandPrefix = prefix;
				if (type == 3) {
					ListItem selItem = (ListItem) items.elementAt(selected + fixedCount);
					commandPrefix = commandPrefix + selItem.link;
				}

				ListItem item = (ListItem) subMenu.items.elementAt(subMenu.selected + subMenu.headerCount);
				item.link = Game.expand(item.link);
				Game.execute(commandPrefix + item.link);
				subMenu = null;
				Game.dialog.active = false;
				Game.dialog.panels.removeElement(this);
			} else {
				subMenu.moveCursor(subMenu, action);
			}
		} else if (type == 3 || type == 31) {
			if (keyCode == -7) {
				if (!closable && (!confirmOnly || confirmOnly && group > 'a')) {
					Game.goBack(prefix, group);
					Game.dialog.panels.removeElement(this);
				} else {
					Game.dialog.panels.removeElement(this);
				}
			} else if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
				if (keyCode == -6 || action == Canvas.FIRE) {
					if (closable) {
						Navigator.mode = 0;
						Game.delay = 60;
					}

					selectItem(selected);
				} else {
					navigate(this, action);
				}
			} else {
				// digit keys pick an entry directly; '0' is the tenth entry
				int number;
				if (counter == 11 && keyCode == Canvas.KEY_NUM0) {
					number = 9;
				} else {
					number = keyCode - Canvas.KEY_NUM1;
				}

				if (splitIndex > -1 && number > splitIndex) {
					number += expanded.items.size();
				}

				selectItem(number);
			}
		}

		return -1000;
	}

	public final int[] handlePointer(int[] pointer) {
		int i;
		int off;
		ListItem item;
		if (pointer != null) {
			if (showTabs) {
				int tabX = x - 5;
				int itemW = (width + 10 - 26 + 5) / 6;
				int itemH = Game.fontHeight + 4;

				for (i = 0; i < Game.tabIds.length; ++i) {
					if (Game.tabIds[i].equals(Selection.currentId)) {
						tabX += itemW + 26 - 1;
					} else {
						if (Game.hitTest(pointer, tabX, scrollY - itemH, itemW, itemH)) {
							Game.dialog.panels.removeElement(this);
							Game.execute("\u001c" + Game.tabIds[i]);
							Selection.currentId = String.valueOf(Game.tabIds[i]);
							return null;
						}

						tabX += itemW - 1;
					}
			}
			}

			if (Game.isLeftSoftKey(pointer) && type != 5) {
				Game.pendingPointer = null;
				handleKey(-6);
				return null;
			}

			if (Game.isRightSoftKey(pointer) && type != 5) {
				Game.pendingPointer = null;
				handleKey(-7);
				return null;
			}

			if (upArrowY >= 0 && Game.hitTest(pointer, Game.screenWidth - 40, upArrowY - 10, 40, 28)) {
				handleKey(Game.canvas.getKeyCode(Canvas.LEFT));
				Game.pendingPointer = null;
				return null;
			}

			if (downArrowY >= 0 && Game.hitTest(pointer, Game.screenWidth - 40, downArrowY - 10, 40, 38)) {
				handleKey(Game.canvas.getKeyCode(Canvas.RIGHT));
				Game.pendingPointer = null;
				return null;
			}

			off = 0;
			if (type != 3 && type != 31 && type != 8 || contentEnd < 0 || subMenu != null) {
				if (subMenu != null) {
					// submenu rows start at its firstIndex; selected counts from its first entry
					for (i = subMenu.firstIndex; i < subMenu.items.size(); ++i) {
						item = (ListItem) subMenu.items.elementAt(i);
						if (Game.hitTest(pointer, 0, subMenu.itemsEnd + off, subMenu.width, item.height)) {
							if (subMenu.selected != i - subMenu.headerCount) {
								subMenu.selected = i - subMenu.headerCount;
							} else {
								handleKey(-6);
							}

							return null;
						}

						off += item.height;
					}
				}
			} else {
				// Rows are drawn from firstVisible; selected counts from the first entry after the
				// fixed lines.
				int base = fixedCount;

				for (i = firstVisible; i < firstVisible + visibleCount; ++i) {
					item = (ListItem) items.elementAt(i);
					if (Game.hitTest(pointer, 0, contentEnd + off, Game.screenWidth, item.height)) {
						if (selected != i - base) {
							selected = i - base;
							return null;
						}

						if (type == 8) {
							if (Game.hitTest(Game.touchPoint, width * 3 / 4 + 15, contentEnd + off, 15, 15)) {
								handleKey(Canvas.KEY_NUM4);
							} else if (Game.hitTest(Game.touchPoint, width * 3 / 4 + 30, contentEnd + off, 15, 15)) {
								handleKey(Canvas.KEY_NUM6);
							}

							return pointer;
						}

						handleKey(-6);
						return null;
					}

					off += item.height;
				}
			}

			if (Game.handleDefaultPointer(this)) {
				return null;
			} else {
				return null;
			}
		} else if (Game.pendingPointer != null) {
			off = 0;
			if (type != 3 && type != 31 || contentEnd < 0 || subMenu != null) {
				if (subMenu != null) {
					for (i = 0; i < subMenu.items.size(); ++i) {
						item = (ListItem) subMenu.items.elementAt(i);
						if (Game.hitTest(Game.pendingPointer, 0, subMenu.itemsEnd + off, subMenu.width, item.height) && Game.pressFrames > 7) {
							handleKey(-6);
							Game.pendingPointer = null;
							return null;
						}

						off += item.height;
					}
				} else if (type == 8) {
					for (i = firstVisible; i < items.size(); ++i) {
						item = (ListItem) items.elementAt(i);
						if (selected == i - fixedCount) {
							if (Game.hitTest(Game.pendingPointer, width * 3 / 4 + 15, contentEnd + off, 15, 15)) {
								handleKey(Canvas.KEY_NUM4);
							}

							if (Game.hitTest(Game.pendingPointer, width * 3 / 4 + 30, contentEnd + off, 15, 15)) {
								handleKey(Canvas.KEY_NUM6);
							}
						}

						off += item.height;
					}
				}
			} else {
				for (i = fixedCount; i < items.size(); ++i) {
					item = (ListItem) items.elementAt(i);
					if (Game.hitTest(Game.pendingPointer, 0, contentEnd + off, Game.screenWidth, item.height) && Game.pressFrames > 7) {
						handleKey(-6);
						Game.pendingPointer = null;
						return null;
					}

					off += item.height;
				}
			}

			return null;
		} else {
			return pointer;
		}
	}

	public final void navigate(MenuPanel menu, int direction) {
		int currentPageSize = menu.lastVisible - menu.firstVisible + 1;
		if (menu.scrollStep < currentPageSize) {
			menu.scrollStep = currentPageSize;
		}

		if (direction == Canvas.UP) {
			if (menu.selected > 0) {
				--menu.selected;
			} else {
				menu.selected = menu.items.size() - menu.fixedCount - 1;
			}
		} else if (direction == Canvas.DOWN) {
			if (menu.selected < menu.items.size() - menu.fixedCount - 1) {
				++menu.selected;
			} else {
				menu.selected = 0;
			}
		} else if (direction == Canvas.LEFT) {
			if (menu.firstVisible > menu.fixedCount) {
				menu.firstVisible -= menu.scrollStep;
				menu.lastVisible -= menu.scrollStep;
				menu.selected -= menu.scrollStep;
				if (menu.firstVisible < menu.fixedCount) {
					menu.firstVisible = menu.fixedCount;
				}

				if (menu.selected < 0) {
					menu.selected = 0;
				}
			} else if (leftTarget != null) {
				Selection.currentId = leftTarget.substring(1);
				Game.execute(leftTarget);
				leftTarget = null;
				Game.dialog.panels.removeElement(this);
			}
		} else if (direction == Canvas.RIGHT) {
			int overflow;
			if (menu.lastVisible < menu.items.size() - 1) {
				menu.firstVisible += menu.scrollStep;
				menu.lastVisible += menu.scrollStep;
				menu.selected += menu.scrollStep;
				if ((overflow = menu.items.size() - 1 - menu.firstVisible) < 0) {
					menu.firstVisible += overflow;
				}

				if ((overflow = menu.items.size() - 1 - menu.fixedCount - menu.selected) < 0) {
					menu.selected += overflow;
				}
			} else if (rightTarget != null) {
				Selection.currentId = rightTarget.substring(1);
				Game.execute(rightTarget);
				rightTarget = null;
				Game.dialog.panels.removeElement(this);
			}
		}

		while (menu.firstVisible > menu.selected + menu.fixedCount) {
			--menu.firstVisible;
		}

		for (int additionalScroll = 0; menu.lastVisible + additionalScroll < menu.selected + menu.fixedCount; ++additionalScroll) {
			++menu.firstVisible;
		}
	}

	private void selectItem(int index) {
		if (index >= 0 && index + fixedCount < items.size()) {
			selected = index;
			ListItem item = (ListItem) items.elementAt(selected + fixedCount);
			item.link = Game.expand(item.link);
			int startIndex;
			String command;
			// character 24 in the item text starts a list of options
			if ((startIndex = item.text.indexOf('\u0018')) > 0) {
				if (menuOptions == null) {
					openMenu(item, startIndex);
					Game.dialog.panels.removeElement(this);
					return;
				}

				StringBuffer targetBuffer = new StringBuffer("<menu(s)(nonum)>");
				char optionIndex;
				if ((optionIndex = item.text.charAt(startIndex + 1)) == 'z') {
					for (int i = 0; i < menuOptions.length; ++i) {
						targetBuffer.append('|');
						targetBuffer.append(menuOptions[i]);
					}
				} else {
					for (int pos = startIndex + 1; pos < item.text.length(); ++pos) {
						// letters from 'a' map to 10 and up, digits to 0..9
						if ((optionIndex = item.text.charAt(pos)) >= 'a') {
							optionIndex = (char) ((char) (optionIndex - 'a') + 10);
						} else {
							optionIndex = (char) (optionIndex - '0');
						}

						if (optionIndex >= 0 && optionIndex < '$') {
							targetBuffer.append('|');
							targetBuffer.append(menuOptions[optionIndex]);
						}
					}
				}

				subMenu = Game.dialog.openMenu(targetBuffer.toString(), false);
				return;
			}

			if (!confirmOnly) {
				if ((command = prefix + item.link).length() > 0) {
					Game.execute(command);
				}

				Game.dialog.panels.removeElement(this);

				return;
			}

			if (item.link.charAt(0) == '1') {
				Game.jumpTarget = item.link.substring(1);
				
				String targets;
				if (item.nested) {
					startIndex = this.selected + this.fixedCount - this.splitIndex - 1;
					targets = this.expanded.lineName;
				} else {
					if (this.splitIndex != -1 && this.selected + this.fixedCount > this.splitIndex) {
						startIndex = this.selected + this.fixedCount - this.expanded.items.size();
					} else {
						startIndex = this.selected + this.fixedCount;
					}

					targets = this.lineName;
				}

				Navigator.target = Game.split(targets, ",")[startIndex];
				if (Navigator.target.length() == 1 && Navigator.target.charAt(0) == '0') {
					Game.returnPrefix = prefix;
					Game.state = 200;
					Game.applyState();
					Game.dialog.panels.removeElement(this);
					return;
				}

				Navigator.title = item.text.substring(item.text.indexOf(".") + 1).trim();
				Navigator.open(Navigator.target);
				Game.dialog.panels.removeElement(this);
				return;
			}

			if (item.link.charAt(0) == '\u001c' || item.link.charAt(0) == '\u001b') {
				expanded = new MenuPanel((byte) 50);
				String menuData;
				if ((menuData = Game.lookupMenu(item.link.substring(1))) == null) {
					Game.execute(item.link);
					Game.dialog.panels.removeElement(this);
				} else {
					ListItem entry;
					// collapse the entries of the previously expanded item
					if (splitIndex != -1) {
						for (startIndex = splitIndex + 1; startIndex < items.size() && (entry = (ListItem) items.elementAt(startIndex)).nested; ++startIndex) {
							items.removeElement(entry);
							--startIndex;
							if (index > splitIndex) {
								--index;
							}
						}
					}

					expanded.subMode = true;
					expanded.parseMenu(menuData, false);
					expanded.x += 5;
					expanded.width -= 5;
					bottomY += expanded.totalHeight;
					if (bottomY > Game.screenHeight - Game.fontHeight - 9) {
						bottomY = Game.screenHeight - Game.fontHeight - 9;
					}

					if (index < firstVisible) {
						firstVisible = index;
					}

					if (splitIndex == index) {
						splitIndex = -1;
						return;
					}

					for (startIndex = 0; startIndex < expanded.items.size(); ++startIndex) {
						entry = (ListItem) expanded.items.elementAt(startIndex);
						entry.nested = true;
						items.insertElementAt(entry, index + 1 + startIndex);
					}

					selected = index;
					splitIndex = index;
				}
			}
		}
	}

	private void openMenu(ListItem item, int separator) {
		int optionsEnd;
		int close;
		String piece;
		if (item.text.charAt(separator + 1) == 's') {
			String command = "<r>select" + item.text.charAt(separator + 2) + " ";
			if (prefix != null) {
				command = command + prefix;
			}

			Game.commandQueue.addElement(command + item.link);
		} else {
			StringBuffer menuBuilder = new StringBuffer("<menu");
			if (group >= 'a') {
				menuBuilder.append("(g:");
				menuBuilder.append((char) (group + 1));
				menuBuilder.append(")");
			}

			if (touLabel != null) {
				menuBuilder.append("(tou:");
				menuBuilder.append(touLabel.substring(3));
				menuBuilder.append(")");
			}

			menuBuilder.append(">");
			menuBuilder.append(item.text.substring(item.text.indexOf(".") + 1, separator));
			if ((optionsEnd = item.text.indexOf(";", separator + 1)) < 0) {
				optionsEnd = item.text.length();
			}

			// letters a..r name predefined options
			for (int pos = separator + 1; pos < optionsEnd; ++pos) {
				char c;
				if (((c = item.text.charAt(pos)) >= 'a') && (c <= 'r')) {
					if ((piece = Game.lookupText(c + "")) == null || piece.equals("")) {
						piece = Game.optionTexts[c - 'a'];
					}

					if (piece == null) {
						return;
					}

					menuBuilder.append("|[");
					if (prefix != null) {
						menuBuilder.append(prefix);
					}

					menuBuilder.append(item.link);
					menuBuilder.append(" ");
					menuBuilder.append(c);
					menuBuilder.append("]");
					menuBuilder.append(piece);
				}
			}

			Game.canvas.tokenize(item.text, optionsEnd + 1, ";[");

			while ((piece = Game.canvas.nextToken()) != null) {
				close = piece.indexOf("]");
				menuBuilder.append("|[");
				if (prefix != null) {
					menuBuilder.append(prefix);
				}

				menuBuilder.append(item.link);
				menuBuilder.append(" ");
				menuBuilder.append(piece.substring(1, close));
				menuBuilder.append("]");
				menuBuilder.append(piece.substring(close + 1));
			}

			Game.commandQueue.addElement(menuBuilder.toString());
			return;
		}
	}

	public final byte processCommands(Vector vector) {
		return 0;
	}

	public final void parseMenu(String content, boolean replace) {
		byte noNumbers = 0;
		int randomize = 0;
		
		int headerEnd;
		int pos;
		String token;
		for (headerEnd = TextUtil.headerEnd(content), pos = 5; pos > 0 && pos < headerEnd; pos = content.indexOf(")", pos) + 1) {
			Vector options;
			if (content.startsWith("(c:", pos)) {
				token = content.substring(pos + 3, content.indexOf(')', pos));
				options = new Vector();
				Game.canvas.tokenize(token, 0, "|[");

				while ((token = Game.canvas.nextToken()) != null) {
					options.addElement(token);
				}

				if (options.size() > 0) {
					menuOptions = new String[options.size()];
					options.copyInto(menuOptions);
				}
			} else if (content.startsWith("(x:", pos)) {
				prefix = content.substring(pos + 3, content.indexOf(')', pos));
			} else if (content.startsWith("(sel:", pos)) {
				selected = Integer.parseInt(content.substring(pos + 5, content.indexOf(")", pos)));
			} else if (content.startsWith("(g:", pos)) {
				group = content.charAt(pos + 3);
			} else if (content.startsWith("(s)", pos)) {
				type = 31;
				width = 0;
				x = 7;
				softKeyMode = 1;
				barStyle = 0;
			} else if (content.startsWith("(b)", pos)) {
				confirmOnly = true;
				barStyle = 0;
			} else if (content.startsWith("(c)", pos)) {
				closable = true;
				barStyle = 0;
			} else if (content.startsWith("(nonum)", pos)) {
				noNumbers = 1;
			} else if (content.startsWith("(ran)", pos)) {
				randomize = 1;
			} else if (content.startsWith("(bg)", pos)) {
				barStyle = -1;
				softKeyMode = 0;
			} else if (content.startsWith("(mm)", pos)) {
				hasMascot = true;
			} else if (content.startsWith("(u)", pos)) {
				showTabs = true;
			} else if (content.startsWith("(t:", pos)) {
				align = content.charAt(pos + 3);
			} else if (content.startsWith("(tou:", pos)) {
				touLabel = content.substring(pos + 5, content.indexOf(")", pos));
				if ("3".equals(touLabel) || "5".equals(touLabel) || "7".equals(touLabel)) {
					touLabel = "tou" + touLabel;
				} else {
					touLabel = null;
				}
			} else if (content.startsWith("(l:", pos)) {
				leftTarget = content.substring(pos + 3, content.indexOf(')', pos));
			} else if (content.startsWith("(r:", pos)) {
				rightTarget = content.substring(pos + 3, content.indexOf(')', pos));
			} else if (content.startsWith("(line:", pos)) {
				lineName = content.substring(pos + 6, content.indexOf(')', pos));
			}
		}

		if (group == '\u0000') {
			if (replace) {
				Game.history.removeAllElements();
			}
		} else if (group == 'X') {
			group = 0;
		} else {
			Game.pushHistory(content, group);
		}

		int style = confirmOnly ? '9' : '0';
		x = 10;
		int listStart = headerEnd + 1;
		if (!content.startsWith("|[", headerEnd + 1)) {
			listStart = content.indexOf("|[", listStart);
			width = Game.screenWidth - x * 2;
			int titleEnd;
			// character 29 separates the title from the fixed lines above the list
			if ((titleEnd = content.indexOf('\u001d')) == -1) {
				titleEnd = listStart;
			}

			titleItem = new ListItem();
			titleItem.layout(content.substring(headerEnd + 1, titleEnd), 0, 1000, '0', '0');
			if (titleItem.height < 20) {
				titleItem.height = 20;
			}

			titleHeight = titleItem.height + 5;
			totalHeight += titleHeight;
			if (titleEnd != listStart) {
				totalHeight += addItems(content.substring(titleEnd + 1, listStart), (char) style, width);
			}

			fixedCount = items.size();
			firstVisible = fixedCount;
		}

		Game.canvas.tokenize(content, listStart + 1, "|[");
		counter = 1;
		if (type == 50) {
			totalHeight = 0;
		}

		while ((token = Game.canvas.nextToken()) != null) {
			ListItem entry = new ListItem();
			int close = token.indexOf("]");
			entry.link = token.substring(1, close);
			String entryText = token.substring(close + 1);
			if (subMode) {
				entryText = "-." + entryText;
			} else if (noNumbers == 0 && randomize == 0) {
				// the tenth entry is numbered 0 when it is the last one
				if (Game.canvas.tokenSource.indexOf(Game.canvas.tokenDelimiter, Game.canvas.tokenPos - 1) != -1 || counter != 10) {
					entryText = counter + "." + entryText;
				} else {
					entryText = "0." + entryText;
				}

				++counter;
			}

			entry.layout(entryText, 0, 1000, (char) style, (char) style);
			if (entry.height < 20) {
				entry.height = 20;
			}

			totalHeight += entry.height;
			items.addElement(entry);
			if (width < entry.textWidth) {
				width = entry.textWidth;
			}
		}

		if (totalHeight < 80 && type != 31) {
			totalHeight = 80;
		}

		if (randomize != 0) {
			pos = Game.frameCount % (items.size() - fixedCount) + fixedCount;
			Object swapItem = items.elementAt(pos);
			items.setElementAt(items.elementAt(fixedCount), pos);
			items.setElementAt(swapItem, fixedCount);
		}

		if (width > Game.screenWidth - x * 2) {
			width = Game.screenWidth - x * 2;
		}

		if (!hasMascot) {
			scrollY = 10;
			bottomY = scrollY + totalHeight;
			if (bottomY < 60) {
				bottomY = 60;
			}

			if (bottomY > Game.screenHeight - Game.fontHeight - 9) {
				bottomY = Game.screenHeight - Game.fontHeight - 9;
			}
		} else {
			bottomY = Game.screenHeight - 50;
			scrollY = bottomY - totalHeight;
			if (scrollY < 10) {
				scrollY = 10;
			}
		}

		buttonLabels = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[]{del}\u8fd4\u56de");
		if (menuOptions != null) {
			buttonLabels[1] = "\u64cd\u4f5c";
		}

		if (confirmOnly) {
			buttonLabels = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[\u001bback]{del}\u8fd4\u56de");
		}

		if (barStyle == 0) {
			softKeyMode = 1;
		}

		if (type == 31) {
			bottomY = Game.screenHeight - Game.fontHeight - 9;
			x = 8;
			scrollY = bottomY - totalHeight;
		}
	}

	private int addItems(String text, char style, int maxWidth) {
		ListItem.styleOpen = false;
		ListItem.colorOpen = false;
		int pos = 0;
		int height = 0;
		char baseStyle = style;
		ListItem.styleCarry = false;
		ListItem.colorCarry = false;

		while (pos < text.length()) {
			ListItem line = new ListItem();
			pos = line.layout(text, pos, maxWidth, style, baseStyle);
			style = ListItem.lastChar;
			height += line.height;
			this.totalHeight += line.height;
			this.items.addElement(line);
		}

		return height;
	}

// ----------------
// Clean-up methods
// ----------------

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dl");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
