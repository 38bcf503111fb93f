package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the client once per test run in MicroEmulator's headless host, as GameMIDlet, connected
 * to a socket that this class serves in the server's place, and drives it: lines sent as the
 * server would, keys pressed as a user would, and what the client sends read back.
 */
final class Client
{
  private static DataInputStream fromClient;
  private static DataOutputStream toClient;
  private static Image buffer;

  /** Starts the client if it is not running, and brings it back to the map screen. */
  static synchronized void start() throws Exception
  {
    if (fromClient == null) {
      ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      File jad = File.createTempFile("game", ".jad");
      jad.deleteOnExit();
      FileWriter writer = new FileWriter(jad);
      writer.write("MIDlet-1: Game, , unnamed.GameMIDlet\nMIDlet-Name: Game\nMIDlet-Vendor: unnamed\n"
          + "MIDlet-Version: 1.0\nserver: localhost:" + server.getLocalPort() + "\n");
      writer.close();
      final String[] args = { "--appclassloader", "system", "unnamed.GameMIDlet", "--propertiesjad", jad.getPath() };
      new Thread() {
        public void run() {
          Headless.main(args);
        }
      }.start();
      server.setSoTimeout(20000);
      Socket socket = server.accept();
      socket.setSoTimeout(3000);
      fromClient = new DataInputStream(socket.getInputStream());
      toClient = new DataOutputStream(socket.getOutputStream());
      buffer = Image.createImage(Game.screenWidth, Game.screenHeight);
    }
    synchronized (Game.canvas) {
      Game.commandQueue.removeAllElements();
      Game.dialog.panels.removeAllElements();
      Game.dialog.active = false;
      Game.dialog.notice = null;
      Game.history.removeAllElements();
      Game.autoFight = false;
      Game.screen = new Selection();
    }
    while (fromClient.available() > 0) fromClient.read();
  }

  /** Sends lines as the server does, and waits until the client's loop has taken them. */
  static void send(String... lines) throws Exception
  {
    for (int i = 0; i < lines.length; i++) toClient.writeUTF(lines[i]);
    toClient.flush();
    frames(4);
  }

  /** Waits n frames of the client's loop, then draws one frame as the canvas would. */
  static void frames(int n) throws Exception
  {
    int end = Game.frameCount + n;
    for (int wait = 0; Game.frameCount < end && wait < 200 + n * 10; wait++) Thread.sleep(20);
    Game.canvas.paint(buffer.getGraphics());
  }

  static void key(int keyCode) throws Exception
  {
    Game.canvas.keyPressed(keyCode);
    Game.canvas.paint(buffer.getGraphics());
  }

  static void tap(int x, int y) throws Exception
  {
    Game.canvas.pointerPressed(x, y);
    Game.canvas.pointerReleased(x, y);
    Game.canvas.paint(buffer.getGraphics());
  }

  /** The next string the client sent to the server; fails after 3 s. */
  static String received() throws Exception
  {
    return fromClient.readUTF();
  }

  /** True if the client sends nothing within a few frames. */
  static boolean nothingSent() throws Exception
  {
    frames(4);
    return fromClient.available() == 0;
  }

  static Panel top()
  {
    return Game.top();
  }
}
