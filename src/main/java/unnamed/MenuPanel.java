package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class MenuPanel implements Panel {

	public Vector items;
	public int width;
	public int x;
	public int firstVisible;
	public int lastVisible;
	public int contentHeight;
	public int fixedCount;
	public int selected;
	public byte type;
	public int totalHeight;
	public int leftArrowY;
	public int rightArrowY;
	public int bottomY;
	public int scrollY;

	public char align;
	public int barStyle;
	public byte borderStyle;
	public boolean bold;
	public boolean closable;
	public ListItem titleItem;
	public int titleHeight;
	public boolean titleDrawn;
	public int visibleCount;
	public boolean underlined;
	public char group;
	public boolean showMm;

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
	public boolean prefixNumbers;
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

			int tiaoTopY = 0;
			if (bottomY - scrollY > 100) {
				tiaoTopY = scrollY - 74;
			} else {
				tiaoTopY = bottomY - 176;
			}

			if (tiaoTopY < 0) {
				tiaoTopY = 0;
			}

			if (showMm) {
				if (Game.hour >= 6 && Game.hour < 18) {
					g.drawImage(Game.getImage("mm1"), x + width - 136, tiaoTopY, 20);
					if (Game.frameCount % 50 < 3) {
						g.drawImage(Game.getImage("mmy1"), x + width - 136 + 58, tiaoTopY + 42, 20);
					}
				} else {
					g.drawImage(Game.getImage("mm2"), x + width - 136, tiaoTopY, 20);
					if (Game.frameCount % 50 < 3) {
						g.drawImage(Game.getImage("mmy2"), x + width - 136 + 52, tiaoTopY + 39, 20);
					}
				}
			}

			if (titleItem != null) {
				titleItem.state = 0;
				g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
				int titleCenterX = x;
				int titleTextWidth = width;
				int titleX = x;
				switch (align) {
					case 'c' :
						titleCenterX = x;
						titleTextWidth = width;
						titleX = x + (width - titleItem.textWidth) / 2;
						break;
					case 'l' :
						titleCenterX = x;
						titleTextWidth = titleItem.textWidth;
						titleX = x;
						break;
					case 'r' :
						titleCenterX = x + (width - titleItem.textWidth);
						titleTextWidth = titleItem.textWidth;
						titleX = x + (width - titleItem.textWidth);
						break;
				}

				if (!underlined) {
					if (barStyle != -1 && barStyle != -3) {
						Game.canvas.drawFrame(g, titleCenterX - 5, scrollY - titleHeight - 4, titleTextWidth + 10, titleHeight, 1);
					}

					if (titleItem.textWidth > width) {
						titleItem.maxWidth = width;
						titleItem.draw(g, 16777215, x, scrollY - titleHeight, true);
					} else {
						titleItem.maxWidth = titleTextWidth;
						titleItem.draw(g, 16777215, titleX, scrollY - titleHeight, false);
					}
				} else {
					// tab strip: the current tab gets the wider box
					String highlightedColor = null;
					for (int i1 = 0; i1 < Game.tabIds.length; ++i1) {
						if (Game.tabIds[i1].equals(Selection.currentId)) {
							if (i1 < 5) {
								highlightedColor = Game.tabNames[i1].substring(Game.tabNames[i1].indexOf("-") + 1);
							} else {
								highlightedColor = Game.tabNames[i1];
							}
						}
					}

					int selectedColorWidth = Game.font.stringWidth(highlightedColor);
					int colorItemWidth;
					int extraWidth;
					if (selectedColorWidth > (width + 10) / 6) {
						colorItemWidth = (width + 10 - selectedColorWidth) / 6;
						extraWidth = width + 9 - colorItemWidth * 6;
					} else {
						colorItemWidth = (width + 10) / 7;
						extraWidth = width + 9 - colorItemWidth * 6;
					}

					int itemHeight = Game.fontHeight + 4;
					int currentXPos = x - 5;
					int selectedX = 0;
					String selectedColorCode = null;

					for (int i2 = 0; i2 < Game.tabIds.length; ++i2) {
						String colorCode;
						if (i2 < 5) {
							colorCode = Game.tabNames[i2].substring(Game.tabNames[i2].indexOf("-") + 1);
						} else {
							colorCode = Game.tabNames[i2];
						}

						if (Game.tabIds[i2].equals(Selection.currentId)) {
							selectedColorCode = Game.tabNames[i2];
							selectedX = currentXPos;
							currentXPos += colorItemWidth + extraWidth;
						} else {
							int currentFontWidth = Game.font.stringWidth(colorCode);
							Game.canvas.drawFrame(g, currentXPos, scrollY - itemHeight, colorItemWidth + 1, itemHeight, 2);
							g.setColor(16777215);
							g.setClip(currentXPos, scrollY - itemHeight, colorItemWidth, itemHeight);
							g.drawString(colorCode, currentXPos + (colorItemWidth - currentFontWidth) / 2, scrollY - itemHeight + 2, 20);
							currentXPos += colorItemWidth;
						}
					}

					int selectedFontWidth = Game.font.stringWidth(selectedColorCode);
					Game.canvas.drawFrame(g, selectedX, scrollY - itemHeight - 5, colorItemWidth + extraWidth + 1, itemHeight + 5, 2);
					g.setColor(16777215);
					g.setClip(selectedX, scrollY - itemHeight - 5, colorItemWidth + extraWidth, itemHeight + 5);
					g.drawString(selectedColorCode, selectedX + (colorItemWidth + extraWidth - selectedFontWidth) / 2 + 2, scrollY - itemHeight, 20);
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
					if (type != 31 && !underlined) {
						Game.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottomY - scrollY + 4, 0);
					} else {
						Game.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottomY - scrollY + 4, 1);
					}
				}
			}
		}

		contentHeight = 0;
		contentEnd = -1000;

		for (i = 0; i < fixedCount; ++i) {
			ListItem item = (ListItem) items.elementAt(i);
			g.setClip(x, scrollY, width, bottomY - scrollY);
			item.draw(g, 16777215, x, scrollY + contentHeight, item.textWidth > item.maxWidth);
			contentHeight += item.height;
		}

		contentEnd = scrollY + contentHeight;
		if (i < firstVisible) {
			i = firstVisible;
		}

		visibleCount = 0;
		boolean flag = false;
		if (type == 50) {
			g.setClip(x, scrollY, width, totalHeight);
		}

		while (true) {
			if (contentHeight > bottomY - scrollY) {
				break;
			} else if (i == items.size()) {
				flag = true;
				break;
			}

			++visibleCount;
			ListItem item = (ListItem) items.elementAt(i);
			if (scrollY + contentHeight + item.height > bottomY) {
				break;
			}

			g.setClip(x, scrollY, width, bottomY - scrollY);
			if (i == selected + fixedCount && (type == 3 || type == 31 || type == 8 || type == 50)) {
				g.setColor(11047272);
				g.fillRoundRect(x, scrollY + contentHeight + 1, width, item.height - 2, 5, 5);
				item.highlighted = true;
			}

			item.maxWidth = width;
			if (item.nested) {
				item.draw(g, 0, x + 10, scrollY + contentHeight, i == selected + fixedCount && (type == 3 || type == 8 || type == 50) && item.textWidth > item.maxWidth - 10);
			} else {
				item.draw(g, 0, x, scrollY + contentHeight, i == selected + fixedCount && (type == 3 || type == 8 || type == 50) && item.textWidth > item.maxWidth);
			}

			item.highlighted = false;
			contentHeight += item.height;
			lastVisible = i;
			++i;
		}

		if (type != 50) {
			if (!flag) {
				--visibleCount;
			}

			leftArrowY = -1000;
			rightArrowY = -1000;
			if (totalHeight > bottomY - scrollY && type != 6) {
				int extraOffset = Game.frameCount % 4;
				if (firstVisible > fixedCount) {
					leftArrowY = scrollY + 0 - extraOffset + 3;
					Game.canvas.drawArrow(g, width, leftArrowY, 2);
				}

				if (lastVisible < items.size() - 1) {
					rightArrowY = bottomY - 12 + extraOffset;
					Game.canvas.drawArrow(g, width, rightArrowY, 3);
				}
			}

			if (buttonLabels != null) {
				Game.canvas.drawSoftKeys(g, buttonLabels[1], buttonLabels[3], borderStyle == 2);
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

		int key = Game.mapKey(keyCode);
		if (subMenu != null) {
			if (keyCode == -7) {
				subMenu = null;
			} else if (keyCode == -6 || key == 8) {
				String prefixText = prefix;
				if (type == 3) {
					ListItem tempItem = (ListItem) items.elementAt(selected + fixedCount);
					prefixText = prefixText + tempItem.link;
				}

				ListItem item = (ListItem) subMenu.items.elementAt(subMenu.selected + subMenu.headerCount);
				item.link = Game.expand(item.link);
				String command = prefixText + item.link;
				Game.execute(command);
				subMenu = null;
				Game.dialog.active = false;
				Game.dialog.panels.removeElement(this);
			} else {
				subMenu.moveCursor(subMenu, key);
			}
		} else if (type == 3 || type == 31) {
			if (keyCode == -7) {
				if (!closable && (!bold || bold && group > 'a')) {
					Game.goBack(prefix, group);
					Game.dialog.panels.removeElement(this);
				} else {
					Game.dialog.panels.removeElement(this);
				}
			} else if (keyCode < 48 || keyCode > 57) {
				if (keyCode == -6 || key == 8) {
					if (closable) {
						Navigator.mode = 0;
						Game.delay = 60;
					}

					selectItem(selected);
				} else {
					navigate(this, key);
				}
			} else {
				// digit keys pick an entry directly; '0' is the tenth entry
				int number;
				if (counter == 11 && keyCode == 48) {
					number = 9;
				} else {
					number = keyCode - 49;
				}

				if (splitIndex > -1 && number > splitIndex) {
					number += expanded.items.size();
				}

				selectItem(number);
			}
		}

		return -1000;
	}

	public final int[] handlePointer(int[] coordinates) {
		int i;
		int xPos;
		ListItem item;
		if (coordinates != null) {
			if (underlined) {
				int baseX = x - 5;
				int itemWidth = (width + 10 - 26 + 5) / 6;
				int itemHeight = Game.fontHeight + 4;

				for (i = 0; i < Game.tabIds.length; ++i) {
					if (Game.tabIds[i].equals(Selection.currentId)) {
						baseX += itemWidth + 26 - 1;
					} else {
						if (Game.hitTest(coordinates, baseX, scrollY - itemHeight, itemWidth, itemHeight)) {
							Game.dialog.panels.removeElement(this);
							Game.execute("\u001c" + Game.tabIds[i]);
							Selection.currentId = String.valueOf(Game.tabIds[i]);
							return null;
						}

						baseX += itemWidth - 1;
					}
			}
			}

			if (Game.isLeftSoftKey(coordinates) && type != 5) {
				Game.pendingPointer = null;
				handleKey(-6);
				return null;
			}

			if (Game.isRightSoftKey(coordinates) && type != 5) {
				Game.pendingPointer = null;
				handleKey(-7);
				return null;
			}

			if (leftArrowY >= 0 && Game.hitTest(coordinates, Game.screenWidth - 40, leftArrowY - 10, 40, 28)) {
				handleKey(Game.canvas.getKeyCode(2));
				Game.pendingPointer = null;
				return null;
			}

			if (rightArrowY >= 0 && Game.hitTest(coordinates, Game.screenWidth - 40, rightArrowY - 10, 40, 38)) {
				handleKey(Game.canvas.getKeyCode(5));
				Game.pendingPointer = null;
				return null;
			}

			xPos = 0;
			if (type != 3 && type != 31 && type != 8 || contentEnd < 0 || subMenu != null) {
				if (subMenu != null) {
					// submenu rows start at its firstIndex; selected counts from its first entry
					for (i = subMenu.firstIndex; i < subMenu.items.size(); ++i) {
						item = (ListItem) subMenu.items.elementAt(i);
						if (Game.hitTest(coordinates, 0, subMenu.itemsEnd + xPos, subMenu.width, item.height)) {
							if (subMenu.selected != i - subMenu.headerCount) {
								subMenu.selected = i - subMenu.headerCount;
							} else {
								handleKey(-6);
							}

							return null;
						}

						xPos += item.height;
					}
				}
			} else {
				// Rows are drawn from firstVisible; selected counts from the first entry after the
				// fixed lines.
				int base = fixedCount;

				for (i = firstVisible; i < firstVisible + visibleCount; ++i) {
					item = (ListItem) items.elementAt(i);
					if (Game.hitTest(coordinates, 0, contentEnd + xPos, Game.screenWidth, item.height)) {
						if (selected != i - base) {
							selected = i - base;
							return null;
						}

						if (type == 8) {
							if (Game.hitTest(Game.touchPoint, width * 3 / 4 + 15, contentEnd + xPos, 15, 15)) {
								handleKey(52);
							} else if (Game.hitTest(Game.touchPoint, width * 3 / 4 + 30, contentEnd + xPos, 15, 15)) {
								handleKey(54);
							}

							return coordinates;
						}

						handleKey(-6);
						return null;
					}

					xPos += item.height;
				}
			}

			if (Game.handleDefaultPointer(this)) {
				return null;
			} else {
				return null;
			}
		} else if (Game.pendingPointer != null) {
			xPos = 0;
			if (type != 3 && type != 31 || contentEnd < 0 || subMenu != null) {
				if (subMenu != null) {
					for (i = 0; i < subMenu.items.size(); ++i) {
						item = (ListItem) subMenu.items.elementAt(i);
						if (Game.hitTest(Game.pendingPointer, 0, subMenu.itemsEnd + xPos, subMenu.width, item.height) && Game.pressFrames > 7) {
							handleKey(-6);
							Game.pendingPointer = null;
							return null;
						}

						xPos += item.height;
					}
				} else if (type == 8) {
					for (i = firstVisible; i < items.size(); ++i) {
						item = (ListItem) items.elementAt(i);
						if (selected == i - fixedCount) {
							if (Game.hitTest(Game.pendingPointer, width * 3 / 4 + 15, contentEnd + xPos, 15, 15)) {
								handleKey(52);
							}

							if (Game.hitTest(Game.pendingPointer, width * 3 / 4 + 30, contentEnd + xPos, 15, 15)) {
								handleKey(54);
							}
						}

						xPos += item.height;
					}
				}
			} else {
				for (i = fixedCount; i < items.size(); ++i) {
					item = (ListItem) items.elementAt(i);
					if (Game.hitTest(Game.pendingPointer, 0, contentEnd + xPos, Game.screenWidth, item.height) && Game.pressFrames > 7) {
						handleKey(-6);
						Game.pendingPointer = null;
						return null;
					}

					xPos += item.height;
				}
			}

			return null;
		} else {
			return coordinates;
		}
	}

	public final void navigate(MenuPanel menuPanel, int key) {
		int currentPageSize = menuPanel.lastVisible - menuPanel.firstVisible + 1;
		if (menuPanel.scrollStep < currentPageSize) {
			menuPanel.scrollStep = currentPageSize;
		}

		if (key == 1) {
			if (menuPanel.selected > 0) {
				--menuPanel.selected;
			} else {
				menuPanel.selected = menuPanel.items.size() - menuPanel.fixedCount - 1;
			}
		} else if (key == 6) {
			if (menuPanel.selected < menuPanel.items.size() - menuPanel.fixedCount - 1) {
				++menuPanel.selected;
			} else {
				menuPanel.selected = 0;
			}
		} else if (key == 2) {
			if (menuPanel.firstVisible > menuPanel.fixedCount) {
				menuPanel.firstVisible -= menuPanel.scrollStep;
				menuPanel.lastVisible -= menuPanel.scrollStep;
				menuPanel.selected -= menuPanel.scrollStep;
				if (menuPanel.firstVisible < menuPanel.fixedCount) {
					menuPanel.firstVisible = menuPanel.fixedCount;
				}

				if (menuPanel.selected < 0) {
					menuPanel.selected = 0;
				}
			} else if (leftTarget != null) {
				Selection.currentId = leftTarget.substring(1);
				Game.execute(leftTarget);
				leftTarget = null;
				Game.dialog.panels.removeElement(this);
			}
		} else if (key == 5) {
			int overflow;
			if (menuPanel.lastVisible < menuPanel.items.size() - 1) {
				menuPanel.firstVisible += menuPanel.scrollStep;
				menuPanel.lastVisible += menuPanel.scrollStep;
				menuPanel.selected += menuPanel.scrollStep;
				if ((overflow = menuPanel.items.size() - 1 - menuPanel.firstVisible) < 0) {
					menuPanel.firstVisible += overflow;
				}

				if ((overflow = menuPanel.items.size() - 1 - menuPanel.fixedCount - menuPanel.selected) < 0) {
					menuPanel.selected += overflow;
				}
			} else if (rightTarget != null) {
				Selection.currentId = rightTarget.substring(1);
				Game.execute(rightTarget);
				rightTarget = null;
				Game.dialog.panels.removeElement(this);
			}
		}

		while (menuPanel.firstVisible > menuPanel.selected + menuPanel.fixedCount) {
			--menuPanel.firstVisible;
		}

		for (int additionalScroll = 0; menuPanel.lastVisible + additionalScroll < menuPanel.selected + menuPanel.fixedCount; ++additionalScroll) {
			++menuPanel.firstVisible;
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
			if ((startIndex = item.text.indexOf(24)) > 0) {
				if (menuOptions == null) {
					openMenu(item, startIndex);
					Game.dialog.panels.removeElement(this);
					return;
				}

				StringBuffer menuTitle = new StringBuffer("<menu(s)(nonum)>");
				char optionIndex;
				if ((optionIndex = item.text.charAt(startIndex + 1)) == 'z') {
					for (int i1 = 0; i1 < menuOptions.length; ++i1) {
						menuTitle.append('|');
						menuTitle.append(menuOptions[i1]);
					}
				} else {
					for (int prefixChar = startIndex + 1; prefixChar < item.text.length(); ++prefixChar) {
						// letters from 'a' map to 10 and up, digits to 0..9
						if ((optionIndex = item.text.charAt(prefixChar)) >= 'a') {
							optionIndex = (char) ((char) (optionIndex - 'a') + 10);
						} else {
							optionIndex = (char) (optionIndex - 48);
						}

						if (optionIndex >= 0 && optionIndex < '$') {
							menuTitle.append('|');
							menuTitle.append(menuOptions[optionIndex]);
						}
					}
				}

				subMenu = Game.dialog.openMenu(menuTitle.toString(), false);
				return;
			}

			if (!bold) {
				if ((command = prefix + item.link).length() > 0) {
					Game.execute(command);
				}

				Game.dialog.panels.removeElement(this);

				return;
			}

			if (item.link.charAt(0) == '1') {
				Game.jumpTarget = item.link.substring(1);
				
				String lineNames;
				if (item.nested) {
					startIndex = this.selected + this.fixedCount - this.splitIndex - 1;
					lineNames = this.expanded.lineName;
				} else {
					if (this.splitIndex != -1 && this.selected + this.fixedCount > this.splitIndex) {
						startIndex = this.selected + this.fixedCount - this.expanded.items.size();
					} else {
						startIndex = this.selected + this.fixedCount;
					}

					lineNames = this.lineName;
				}

				Navigator.target = Game.split(lineNames, ",")[startIndex];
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
				String innerMenuContent;
				if ((innerMenuContent = Game.lookupMenu(item.link.substring(1))) == null) {
					Game.execute(item.link);
					Game.dialog.panels.removeElement(this);
				} else {
					ListItem e;
					// collapse the entries of the previously expanded item
					if (splitIndex != -1) {
						for (startIndex = splitIndex + 1; startIndex < items.size() && (e = (ListItem) items.elementAt(startIndex)).nested; ++startIndex) {
							items.removeElement(e);
							--startIndex;
							if (index > splitIndex) {
								--index;
							}
						}
					}

					expanded.prefixNumbers = true;
					expanded.parseMenu(innerMenuContent, false);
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
						e = (ListItem) expanded.items.elementAt(startIndex);
						e.nested = true;
						items.insertElementAt(e, index + 1 + startIndex);
					}

					selected = index;
					splitIndex = index;
				}
			}
		}
	}

	private void openMenu(ListItem item, int index) {
		String selectCommand;
		int sectionEnd;
		String menuText;
		int closeIndex;
		String kw;
		if (item.text.charAt(index + 1) == 's') {
			String command = "<r>select" + item.text.charAt(index + 2) + " ";
			if (prefix != null) {
				command = command + prefix;
			}

			selectCommand = command + item.link;
			Game.commandQueue.addElement(selectCommand);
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
			menuBuilder.append(item.text.substring(item.text.indexOf(".") + 1, index));
			if ((sectionEnd = item.text.indexOf(";", index + 1)) < 0) {
				sectionEnd = item.text.length();
			}

			// letters a..r name predefined options
			for (int pos = index + 1; pos < sectionEnd; ++pos) {
				char c;
				if (((c = item.text.charAt(pos)) >= 'a') && (c <= 'r')) {
					if ((kw = Game.lookupText(c + "")) == null || kw.equals("")) {
						kw = Game.optionTexts[c - 97];
					}

					if (kw == null) {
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
					menuBuilder.append(kw);
				}
			}

			Game.canvas.tokenize(item.text, sectionEnd + 1, ";[");

			while ((kw = Game.canvas.nextToken()) != null) {
				closeIndex = kw.indexOf("]");
				menuBuilder.append("|[");
				if (prefix != null) {
					menuBuilder.append(prefix);
				}

				menuBuilder.append(item.link);
				menuBuilder.append(" ");
				menuBuilder.append(kw.substring(1, closeIndex));
				menuBuilder.append("]");
				menuBuilder.append(kw.substring(closeIndex + 1));
			}

			menuText = menuBuilder.toString();
			Game.commandQueue.addElement(menuText);
			return;
		}
	}

	public final byte processCommands(Vector vector) {
		return 0;
	}

	public final void parseMenu(String content, boolean groupR) {
		byte maxOffset = 0;
		int randomize = 0;
		
		int len;
		int pos;
		String token;
		for (len = TextUtil.headerEnd(content), pos = 5; pos > 0 && pos < len; pos = content.indexOf(")", pos) + 1) {
			Vector v;
			if (content.startsWith("(c:", pos)) {
				token = content.substring(pos + 3, content.indexOf(')', pos));
				v = new Vector();
				Game.canvas.tokenize(token, 0, "|[");

				while ((token = Game.canvas.nextToken()) != null) {
					v.addElement(token);
				}

				if (v.size() > 0) {
					menuOptions = new String[v.size()];
					v.copyInto(menuOptions);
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
				borderStyle = 1;
				barStyle = 0;
			} else if (content.startsWith("(b)", pos)) {
				bold = true;
				barStyle = 0;
			} else if (content.startsWith("(c)", pos)) {
				closable = true;
				barStyle = 0;
			} else if (content.startsWith("(nonum)", pos)) {
				maxOffset = 1;
			} else if (content.startsWith("(ran)", pos)) {
				randomize = 1;
			} else if (content.startsWith("(bg)", pos)) {
				barStyle = -1;
				borderStyle = 0;
			} else if (content.startsWith("(mm)", pos)) {
				showMm = true;
			} else if (content.startsWith("(u)", pos)) {
				underlined = true;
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
			if (groupR) {
				Game.history.removeAllElements();
			}
		} else if (group == 'X') {
			group = 0;
		} else {
			Game.pushHistory(content, group);
		}

		int numStart = bold ? 57 : 48;
		x = 10;
		int listStart = len + 1;
		if (!content.startsWith("|[", len + 1)) {
			listStart = content.indexOf("|[", listStart);
			width = Game.screenWidth - x * 2;
			int titleEnd;
			// character 29 separates the title from the fixed lines above the list
			if ((titleEnd = content.indexOf('\u001d')) == -1) {
				titleEnd = listStart;
			}

			titleItem = new ListItem();
			titleItem.layout(content.substring(len + 1, titleEnd), 0, 1000, '0', '0');
			if (titleItem.height < 20) {
				titleItem.height = 20;
			}

			titleHeight = titleItem.height + 5;
			totalHeight += titleHeight;
			if (titleEnd != listStart) {
				totalHeight += addItems(content.substring(titleEnd + 1, listStart), (char) numStart, width);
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
			int startTag = token.indexOf("]");
			entry.link = token.substring(1, startTag);
			String entryText = token.substring(startTag + 1);
			if (prefixNumbers) {
				entryText = "-." + entryText;
			} else if (maxOffset == 0 && randomize == 0) {
				// the tenth entry is numbered 0 when it is the last one
				if (Game.canvas.tokenSource.indexOf(Game.canvas.tokenDelimiter, Game.canvas.tokenPos - 1) != -1 || counter != 10) {
					entryText = counter + "." + entryText;
				} else {
					entryText = "0." + entryText;
				}

				++counter;
			}

			entry.layout(entryText, 0, 1000, (char) numStart, (char) numStart);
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
			Object tmp = items.elementAt(pos);
			items.setElementAt(items.elementAt(fixedCount), pos);
			items.setElementAt(tmp, fixedCount);
		}

		if (width > Game.screenWidth - x * 2) {
			width = Game.screenWidth - x * 2;
		}

		if (!showMm) {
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

		if (bold) {
			buttonLabels = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[\u001bback]{del}\u8fd4\u56de");
		}

		if (barStyle == 0) {
			borderStyle = 1;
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
