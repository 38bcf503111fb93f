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
	public ListItem2 titleItem;
	public int titleHeight;
	public boolean titleDrawn;
	public int visibleCount;
	public boolean underlined;
	public char group;
	public boolean showMm;

	public String prefix = "";
	public String[] menuOptions;
	public MenuPanel subMenu;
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
		width = Display.screenWidth - 20;
		items = new Vector();
	}

	public final void paint(Graphics g) {
		int i;

		if (type != 50) {
			g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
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
				if (Display.hour >= 6 && Display.hour < 18) {
					g.drawImage(Display.getImage("mm1"), x + width - 136, tiaoTopY, 20);
					if (Display.frameCount % 50 < 3) {
						g.drawImage(Display.getImage("mmy1"), x + width - 136 + 58, tiaoTopY + 42, 20);
					}
				} else {
					g.drawImage(Display.getImage("mm2"), x + width - 136, tiaoTopY, 20);
					if (Display.frameCount % 50 < 3) {
						g.drawImage(Display.getImage("mmy2"), x + width - 136 + 52, tiaoTopY + 39, 20);
					}
				}
			}

			if (titleItem != null) {
				titleItem.scrollOffset = 0;
				g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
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
						Display.canvas.drawFrame(g, titleCenterX - 5, scrollY - titleHeight - 4, titleTextWidth + 10, titleHeight, 1);
					}

					if (titleItem.textWidth > width) {
						titleItem.boxWidth = width;
						titleItem.paint(g, 16777215, x, scrollY - titleHeight, true);
					} else {
						titleItem.boxWidth = titleTextWidth;
						titleItem.paint(g, 16777215, titleX, scrollY - titleHeight, false);
					}
				} else {
					// tab strip: the current tab gets the wider box
					String highlightedColor = null;
					for (int i1 = 0; i1 < Display.tabKeys.length; ++i1) {
						if (Display.tabKeys[i1].equals(Selection.currentTab)) {
							if (i1 < 5) {
								highlightedColor = Display.tabNames[i1].substring(Display.tabNames[i1].indexOf("-") + 1);
							} else {
								highlightedColor = Display.tabNames[i1];
							}
						}
					}

					int selectedColorWidth = Display.font.stringWidth(highlightedColor);
					int colorItemWidth;
					int extraWidth;
					if (selectedColorWidth > (width + 10) / 6) {
						colorItemWidth = (width + 10 - selectedColorWidth) / 6;
						extraWidth = width + 9 - colorItemWidth * 6;
					} else {
						colorItemWidth = (width + 10) / 7;
						extraWidth = width + 9 - colorItemWidth * 6;
					}

					int itemHeight = Display.fontHeight + 4;
					int currentXPos = x - 5;
					int selectedX = 0;
					String selectedColorCode = null;

					for (int i2 = 0; i2 < Display.tabKeys.length; ++i2) {
						String colorCode;
						if (i2 < 5) {
							colorCode = Display.tabNames[i2].substring(Display.tabNames[i2].indexOf("-") + 1);
						} else {
							colorCode = Display.tabNames[i2];
						}

						if (Display.tabKeys[i2].equals(Selection.currentTab)) {
							selectedColorCode = Display.tabNames[i2];
							selectedX = currentXPos;
							currentXPos += colorItemWidth + extraWidth;
						} else {
							int currentFontWidth = Display.font.stringWidth(colorCode);
							Display.canvas.drawFrame(g, currentXPos, scrollY - itemHeight, colorItemWidth + 1, itemHeight, 2);
							g.setColor(16777215);
							g.setClip(currentXPos, scrollY - itemHeight, colorItemWidth, itemHeight);
							g.drawString(colorCode, currentXPos + (colorItemWidth - currentFontWidth) / 2, scrollY - itemHeight + 2, 20);
							currentXPos += colorItemWidth;
						}
					}

					int selectedFontWidth = Display.font.stringWidth(selectedColorCode);
					Display.canvas.drawFrame(g, selectedX, scrollY - itemHeight - 5, colorItemWidth + extraWidth + 1, itemHeight + 5, 2);
					g.setColor(16777215);
					g.setClip(selectedX, scrollY - itemHeight - 5, colorItemWidth + extraWidth, itemHeight + 5);
					g.drawString(selectedColorCode, selectedX + (colorItemWidth + extraWidth - selectedFontWidth) / 2 + 2, scrollY - itemHeight, 20);
				}
			}

			if (barStyle == 100) {
				g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
				g.setColor(5786911);
				g.fillRect(x - 5, scrollY - 2, width + 10, bottomY - scrollY + 2);
				g.setColor(16710297);
				g.drawRect(x - 5, scrollY - 2, width + 10, bottomY - scrollY + 2);
			} else {
				if (barStyle == -3) {
					Display.canvas.drawTiled(g, "tou5", x, scrollY - 2, width, bottomY - scrollY + 2);
				} else if (barStyle != -1) {
					if (type != 31 && !underlined) {
						Display.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottomY - scrollY + 4, 0);
					} else {
						Display.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottomY - scrollY + 4, 1);
					}
				}
			}
		}

		contentHeight = 0;
		contentEnd = -1000;

		for (i = 0; i < fixedCount; ++i) {
			ListItem2 item = (ListItem2) items.elementAt(i);
			g.setClip(x, scrollY, width, bottomY - scrollY);
			item.paint(g, 16777215, x, scrollY + contentHeight, item.textWidth > item.boxWidth);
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
			ListItem2 item = (ListItem2) items.elementAt(i);
			if (scrollY + contentHeight + item.height > bottomY) {
				break;
			}

			g.setClip(x, scrollY, width, bottomY - scrollY);
			if (i == selected + fixedCount && (type == 3 || type == 31 || type == 8 || type == 50)) {
				g.setColor(11047272);
				g.fillRoundRect(x, scrollY + contentHeight + 1, width, item.height - 2, 5, 5);
				item.highlighted = true;
			}

			item.boxWidth = width;
			if (item.nested) {
				item.paint(g, 0, x + 10, scrollY + contentHeight, i == selected + fixedCount && (type == 3 || type == 8 || type == 50) && item.textWidth > item.boxWidth - 10);
			} else {
				item.paint(g, 0, x, scrollY + contentHeight, i == selected + fixedCount && (type == 3 || type == 8 || type == 50) && item.textWidth > item.boxWidth);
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
				int extraOffset = Display.frameCount % 4;
				if (firstVisible > fixedCount) {
					leftArrowY = scrollY + 0 - extraOffset + 3;
					Display.canvas.drawArrow(g, width, leftArrowY, 2);
				}

				if (lastVisible < items.size() - 1) {
					rightArrowY = bottomY - 12 + extraOffset;
					Display.canvas.drawArrow(g, width, rightArrowY, 3);
				}
			}

			if (buttonLabels != null) {
				Display.canvas.drawSoftKeys(g, buttonLabels[1], buttonLabels[3], borderStyle == 2);
			}

			if (subMenu != null) {
				subMenu.paint(g);
			}

			ListItem2.tagOpen = false;
			ListItem2.colorTagOpen = false;
		}
	}

	public final int handleKey(int keyCode) {
		if (type != 8) {
			Display.keyHeld = false;
			Display.keyRepeated = false;
		}

		int key = Display.toGameAction(keyCode);
		if (subMenu != null) {
			if (keyCode == -7) {
				subMenu = null;
			} else if (keyCode == -6 || key == 8) {
				String prefixText = prefix;
				if (type == 3) {
					ListItem2 tempItem = (ListItem2) items.elementAt(selected + fixedCount);
					prefixText = prefixText + tempItem.command;
				}

				ListItem2 item = (ListItem2) subMenu.items.elementAt(subMenu.selected + subMenu.fixedCount);
				item.command = Display.expandCommand(item.command);
				String command = prefixText + item.command;
				Display.sendCommand(command);
				subMenu = null;
				Display.screen.blocking = false;
				Display.screen.panels.removeElement(this);
			} else {
				navigate(subMenu, key);
			}
		} else if (type == 3 || type == 31) {
			if (keyCode == -7) {
				if (!closable && (!bold || bold && group > 'a')) {
					Display.cancelGroup(prefix, group);
					Display.screen.panels.removeElement(this);
				} else {
					Display.screen.panels.removeElement(this);
				}
			} else if (keyCode < 48 || keyCode > 57) {
				if (keyCode == -6 || key == 8) {
					if (closable) {
						Navigator.state = 0;
						Display.delay = 60;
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

	public final int[] handleTouch(int[] coordinates) {
		int i;
		int xPos;
		ListItem2 item;
		if (coordinates != null) {
			if (underlined) {
				int baseX = x - 5;
				int itemWidth = (width + 10 - 26 + 5) / 6;
				int itemHeight = Display.fontHeight + 4;

				for (i = 0; i < Display.tabKeys.length; ++i) {
					if (Display.tabKeys[i].equals(Selection.currentTab)) {
						baseX += itemWidth + 26 - 1;
					} else {
						if (Display.hitTest(coordinates, baseX, scrollY - itemHeight, itemWidth, itemHeight)) {
							Display.screen.panels.removeElement(this);
							Display.sendCommand("\u001c" + Display.tabKeys[i]);
							Selection.currentTab = String.valueOf(Display.tabKeys[i]);
							return null;
						}

						baseX += itemWidth - 1;
					}
			}
			}

			if (Display.hitLeftSoftKey(coordinates) && type != 5) {
				Display.pressPoint = null;
				handleKey(-6);
				return null;
			}

			if (Display.hitRightSoftKey(coordinates) && type != 5) {
				Display.pressPoint = null;
				handleKey(-7);
				return null;
			}

			if (leftArrowY >= 0 && Display.hitTest(coordinates, Display.screenWidth - 40, leftArrowY - 10, 40, 28)) {
				handleKey(Display.canvas.getKeyCode(2));
				Display.pressPoint = null;
				return null;
			}

			if (rightArrowY >= 0 && Display.hitTest(coordinates, Display.screenWidth - 40, rightArrowY - 10, 40, 38)) {
				handleKey(Display.canvas.getKeyCode(5));
				Display.pressPoint = null;
				return null;
			}

			xPos = 0;
			if (type != 3 && type != 31 && type != 8 || contentEnd < 0 || subMenu != null) {
				if (subMenu != null) {
					for (i = 0; i < subMenu.items.size(); ++i) {
						item = (ListItem2) subMenu.items.elementAt(i);
						if (Display.hitTest(coordinates, 0, subMenu.contentEnd + xPos, subMenu.width, item.height)) {
							if (subMenu.selected != i) {
								subMenu.selected = i;
							} else {
								handleKey(-6);
							}

							return null;
						}

						xPos += item.height;
					}
				}
			} else {
				int base;
				if (fixedCount == firstVisible) {
					base = fixedCount;
				} else {
					base = fixedCount - firstVisible;
				}

				for (i = fixedCount; i < fixedCount + visibleCount; ++i) {
					item = (ListItem2) items.elementAt(i);
					if (Display.hitTest(coordinates, 0, contentEnd + xPos, Display.screenWidth, item.height)) {
						if (selected != i - base) {
							selected = i - base;
							return null;
						}

						if (type == 8) {
							if (Display.hitTest(Display.touchPoint, width * 3 / 4 + 15, contentEnd + xPos, 15, 15)) {
								handleKey(52);
							} else if (Display.hitTest(Display.touchPoint, width * 3 / 4 + 30, contentEnd + xPos, 15, 15)) {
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

			if (Display.handlePanelTouch(this)) {
				return null;
			} else {
				return null;
			}
		} else if (Display.pressPoint != null) {
			xPos = 0;
			if (type != 3 && type != 31 || contentEnd < 0 || subMenu != null) {
				if (subMenu != null) {
					for (i = 0; i < subMenu.items.size(); ++i) {
						item = (ListItem2) subMenu.items.elementAt(i);
						if (Display.hitTest(Display.pressPoint, 0, subMenu.contentEnd + xPos, subMenu.width, item.height) && Display.pressFrames > 7) {
							handleKey(-6);
							Display.pressPoint = null;
							return null;
						}

						xPos += item.height;
					}
				} else if (type == 8) {
					for (i = fixedCount; i < items.size(); ++i) {
						item = (ListItem2) items.elementAt(i);
						if (selected == i - fixedCount) {
							if (Display.hitTest(Display.pressPoint, width * 3 / 4 + 15, contentEnd + xPos, 15, 15)) {
								handleKey(52);
							}

							if (Display.hitTest(Display.pressPoint, width * 3 / 4 + 30, contentEnd + xPos, 15, 15)) {
								handleKey(54);
							}
						}

						xPos += item.height;
					}
				}
			} else {
				for (i = fixedCount; i < items.size(); ++i) {
					item = (ListItem2) items.elementAt(i);
					if (Display.hitTest(Display.pressPoint, 0, contentEnd + xPos, Display.screenWidth, item.height) && Display.pressFrames > 7) {
						handleKey(-6);
						Display.pressPoint = null;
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
				Selection.currentTab = leftTarget.substring(1);
				Display.sendCommand(leftTarget);
				leftTarget = null;
				Display.screen.panels.removeElement(this);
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
				Selection.currentTab = rightTarget.substring(1);
				Display.sendCommand(rightTarget);
				leftTarget = null;
				Display.screen.panels.removeElement(this);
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
			ListItem2 item = (ListItem2) items.elementAt(selected + fixedCount);
			item.command = Display.expandCommand(item.command);
			int startIndex;
			String command;
			// character 24 in the item text starts a list of options
			if ((startIndex = item.text.indexOf(24)) > 0) {
				if (menuOptions == null) {
					openMenu(item, startIndex);
					Display.screen.panels.removeElement(this);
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

				subMenu = Display.screen.createMenu(menuTitle.toString(), false);
				return;
			}

			if (!bold) {
				if ((command = prefix + item.command).length() > 0) {
					Display.sendCommand(command);
				}

				Display.screen.panels.removeElement(this);

				return;
			}

			if (item.command.charAt(0) == '1') {
				Display.selectedCode = item.command.substring(1);
				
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

				Navigator.lineId = Display.split(lineNames, ",")[startIndex];
				if (Navigator.lineId.length() == 1 && Navigator.lineId.charAt(0) == '0') {
					Display.returnPrefix = prefix;
					Display.mode = 200;
					Display.refresh();
					Display.screen.panels.removeElement(this);
					return;
				}

				Navigator.lineTitle = item.text.substring(item.text.indexOf(".") + 1).trim();
				Navigator.openLine(Navigator.lineId);
				Display.screen.panels.removeElement(this);
				return;
			}

			if (item.command.charAt(0) == '\u001c' || item.command.charAt(0) == '\u001b') {
				expanded = new MenuPanel((byte) 50);
				String innerMenuContent;
				if ((innerMenuContent = Display.findMenu(item.command.substring(1))) == null) {
					Display.sendCommand(item.command);
					Display.screen.panels.removeElement(this);
				} else {
					ListItem2 e;
					// collapse the entries of the previously expanded item
					if (splitIndex != -1) {
						for (startIndex = splitIndex + 1; startIndex < items.size() && (e = (ListItem2) items.elementAt(startIndex)).nested; ++startIndex) {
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
					if (bottomY > Display.screenHeight - Display.fontHeight - 9) {
						bottomY = Display.screenHeight - Display.fontHeight - 9;
					}

					if (index < firstVisible) {
						firstVisible = index;
					}

					if (splitIndex == index) {
						splitIndex = -1;
						return;
					}

					for (startIndex = 0; startIndex < expanded.items.size(); ++startIndex) {
						e = (ListItem2) expanded.items.elementAt(startIndex);
						e.nested = true;
						items.insertElementAt(e, index + 1 + startIndex);
					}

					selected = index;
					splitIndex = index;
				}
			}
		}
	}

	private void openMenu(ListItem2 item, int index) {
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

			selectCommand = command + item.command;
			Display.commandQueue.addElement(selectCommand);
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
					if ((kw = Display.lookupLabel(c + "")) == null || kw.equals("")) {
						kw = Display.defaultLabels[c - 97];
					}

					if (kw == null) {
						return;
					}

					menuBuilder.append("|[");
					if (prefix != null) {
						menuBuilder.append(prefix);
					}

					menuBuilder.append(item.command);
					menuBuilder.append(" ");
					menuBuilder.append(c);
					menuBuilder.append("]");
					menuBuilder.append(kw);
				}
			}

			Display.canvas.startTokens(item.text, sectionEnd + 1, ";[");

			while ((kw = Display.canvas.nextToken()) != null) {
				closeIndex = kw.indexOf("]");
				menuBuilder.append("|[");
				if (prefix != null) {
					menuBuilder.append(prefix);
				}

				menuBuilder.append(item.command);
				menuBuilder.append(" ");
				menuBuilder.append(kw.substring(1, closeIndex));
				menuBuilder.append("]");
				menuBuilder.append(kw.substring(closeIndex + 1));
			}

			menuText = menuBuilder.toString();
			Display.commandQueue.addElement(menuText);
			return;
		}
	}

	public final byte getLevel(Vector vector) {
		return 0;
	}

	public final void parseMenu(String content, boolean groupR) {
		byte maxOffset = 0;
		int randomize = 0;
		
		int len;
		int pos;
		String token;
		for (len = TextUtil2.headerEnd(content), pos = 5; pos > 0 && pos < len; pos = content.indexOf(")", pos) + 1) {
			Vector v;
			if (content.startsWith("(c:", pos)) {
				token = content.substring(pos + 3, content.indexOf(')', pos));
				v = new Vector();
				Display.canvas.startTokens(token, 0, "|[");

				while ((token = Display.canvas.nextToken()) != null) {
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
				Display.groupStack.removeAllElements();
			}
		} else if (group == 'X') {
			group = 0;
		} else {
			Display.pushGroup(content, group);
		}

		int numStart = bold ? 57 : 48;
		x = 10;
		int listStart = len + 1;
		if (!content.startsWith("|[", len + 1)) {
			listStart = content.indexOf("|[", listStart);
			width = Display.screenWidth - x * 2;
			int titleEnd;
			// character 29 separates the title from the fixed lines above the list
			if ((titleEnd = content.indexOf('\u001d')) == -1) {
				titleEnd = listStart;
			}

			titleItem = new ListItem2();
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

		Display.canvas.startTokens(content, listStart + 1, "|[");
		counter = 1;
		if (type == 50) {
			totalHeight = 0;
		}

		while ((token = Display.canvas.nextToken()) != null) {
			ListItem2 entry = new ListItem2();
			int startTag = token.indexOf("]");
			entry.command = token.substring(1, startTag);
			String entryText = token.substring(startTag + 1);
			if (prefixNumbers) {
				entryText = "-." + entryText;
			} else if (maxOffset == 0 && randomize == 0) {
				// the tenth entry is numbered 0 when it is the last one
				if (Display.canvas.tokenText.indexOf(Display.canvas.tokenDelimiter, Display.canvas.tokenPos - 1) != -1 || counter != 10) {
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
			pos = Display.frameCount % (items.size() - fixedCount) + fixedCount;
			Object tmp = items.elementAt(pos);
			items.setElementAt(items.elementAt(fixedCount), pos);
			items.setElementAt(tmp, fixedCount);
		}

		if (width > Display.screenWidth - x * 2) {
			width = Display.screenWidth - x * 2;
		}

		if (!showMm) {
			scrollY = 10;
			bottomY = scrollY + totalHeight;
			if (bottomY < 60) {
				bottomY = 60;
			}

			if (bottomY > Display.screenHeight - Display.fontHeight - 9) {
				bottomY = Display.screenHeight - Display.fontHeight - 9;
			}
		} else {
			bottomY = Display.screenHeight - 50;
			scrollY = bottomY - totalHeight;
			if (scrollY < 10) {
				scrollY = 10;
			}
		}

		buttonLabels = TextUtil2.softKeys("[]{ok}\u786e\u5b9a", "[]{del}\u8fd4\u56de");
		if (menuOptions != null) {
			buttonLabels[1] = "\u64cd\u4f5c";
		}

		if (bold) {
			buttonLabels = TextUtil2.softKeys("[]{ok}\u786e\u5b9a", "[\u001bback]{del}\u8fd4\u56de");
		}

		if (barStyle == 0) {
			borderStyle = 1;
		}

		if (type == 31) {
			bottomY = Display.screenHeight - Display.fontHeight - 9;
			x = 8;
			scrollY = bottomY - totalHeight;
		}
	}

	private int addItems(String text, char style, int maxWidth) {
		ListItem2.tagOpen = false;
		ListItem2.colorTagOpen = false;
		int pos = 0;
		int height = 0;
		char baseStyle = style;
		ListItem2.linkTagOpen = false;
		ListItem2.underlineTagOpen = false;

		while (pos < text.length()) {
			ListItem2 line = new ListItem2();
			pos = line.layout(text, pos, maxWidth, style, baseStyle);
			style = ListItem2.lastStyle;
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
