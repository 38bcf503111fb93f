package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TextDialogTest
{
  @Before
  public void setUp() throws Exception
  {
    Client.start();
  }

  @Test
  public void softKeysSendTheirCommandsWithThePrefix() throws Exception
  {
    Client.send("<pmg(x:talk/)(c:[yes]{ok}Yes|[no]{del}No)>Old man\u001dWill you help me?");
    assertTrue(Client.top() instanceof TextPanel);
    Client.key(-7);
    assertEquals("talk/no", Client.received());
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void noticeShowsItsText() throws Exception
  {
    Client.send("<msg>A caravan arrived.");
    assertNotNull(Game.dialog.notice);
    assertEquals("A caravan arrived.", Game.dialog.notice.row.toString());
  }
}
