package unnamed;

/**
 * Runs over a laid-out text and loads the face strip when the text holds a face beyond the icon
 * strip, so the first frame that draws it does not wait for the image.
 */
public final class TextProcessor
{
  public final void measure(String text, char style, int start, Object a, Object b)
  {
    for (int pos = text.indexOf(ListItem.FACE, start); pos >= 0 && pos + 2 < text.length(); pos = text.indexOf(ListItem.FACE, pos + 1)) {
      if ((text.charAt(pos + 1) - '0') * 10 + (text.charAt(pos + 2) - '0') >= 18) {
        Game.getImage("face");
        return;
      }
    }
  }
}
