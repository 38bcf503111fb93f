package unnamed;

/**
 * Loads the images a page lists in its "(im:name,name…)" option before the page is drawn.
 */
public final class ImageLoader
{
  public final void load(String line, boolean flag)
  {
    int start = line.indexOf("(im:");
    if (start < 0) return;
    String[] names = Game.split(line.substring(start + 4, line.indexOf(')', start)), ",");
    for (int i = 0; i < names.length; i++) Game.getImage(names[i]);
  }
}
