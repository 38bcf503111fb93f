package unnamed;

import java.util.Vector;

/**
 * The overlays over the base screen (text dialogs, menus, the points list) and the notice.
 */
public final class DialogManager
{
  /** The open overlays, bottom first; a layer closes itself with removeElement(this). */
  public Vector panels = new Vector();
  /** True while a modal overlay is up. */
  public boolean active;
  public int offset;
  public int cursor;
  public Object current;
  /** The notice on screen, or null, and the frame it goes away. */
  public ListItem notice;
  public int noticeEnd;

  public final MenuPage openMenu(String markup, boolean show)
  {
    MenuPage menu = new MenuPage((byte)3);
    menu.parseItems(markup, show);
    if (show) {
      this.panels.addElement(menu);
      this.active = true;
    }
    return menu;
  }

  public final void showText(String markup)
  {
    TextPanel panel = new TextPanel();
    panel.parseMarkup(markup);
    this.panels.addElement(panel);
    this.active = true;
  }

  public final void showList(String markup)
  {
    ListView list = new ListView();
    list.parseContent(markup);
    this.panels.addElement(list);
    this.active = true;
  }

  /** Shows the text after "<msg>" on one line, running as a marquee when it is wider. */
  public final void showNotice(String markup)
  {
    ListItem item = new ListItem();
    ListItem.styleCarry = false;
    ListItem.colorCarry = false;
    item.layout(markup.substring(markup.indexOf('>') + 1), 0, 10000, '0', '0');
    this.notice = item;
    this.noticeEnd = Game.frameCount + 60 + item.textWidth / 2;
  }
}
