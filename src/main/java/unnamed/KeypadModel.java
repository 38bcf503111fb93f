package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The chat input: a text box that sends its text to the server, and the owner of the face picker
 * (GridKeypad), whose chosen face it inserts at the caret.
 */
public final class KeypadModel extends TextBox implements CommandListener
{
  /** Faces: the 18 of the icon strip and the 18x18 frames of the "face" strip. */
  public static int keyCount;
  public int selectedIndex = -1;
  public Displayable returnTarget;
  public boolean showHint = true;
  public boolean hintHidden;
  public boolean numericMode;
  public int labelLift;
  final Command faceCommand = new Command("\u8868\u60c5", Command.SCREEN, 1);
  final Command sendCommand = new Command("\u53d1\u9001", Command.OK, 2);
  final Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 3);

  public KeypadModel()
  {
    super("\u804a\u5929", "", 100, TextField.ANY);
    Image faces = Game.getImage("face");
    keyCount = 18 + (faces == null ? 0 : faces.getWidth() / 18);
    this.returnTarget = this;
    addCommand(this.faceCommand);
    addCommand(this.sendCommand);
    addCommand(this.backCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (c == this.faceCommand) {
      this.selectedIndex = -1;
      Game.openScreen(new GridKeypad(this));
    } else {
      if (c == this.sendCommand) Game.execute(getString());
      Game.openScreen(Game.canvas);
    }
  }

  /** Inserts the chosen face's code at the caret; with none chosen (< 0) nothing. */
  public final void commit()
  {
    if (this.selectedIndex >= 0) insert(ListItem.faceCode(this.selectedIndex), getCaretPosition());
  }
}
