/*
 * Stand-in for the game's server: a plain script player, not a rebuild of the real server.
 * It answers each command the client sends with the lines of a script block, one message each.
 *
 * Usage: java -cp target/classes server.ScriptServer <port> <scriptFile>
 * Listens on 127.0.0.1:<port>, one thread per client. Every message, in both directions, is one
 * DataOutputStream.writeUTF / DataInputStream.readUTF string.
 *
 * Script (UTF-8): a line "== <command>" starts the block for that command; every following
 * non-empty line up to the next "==" line is one message. Lines starting with '#' are comments.
 * An escape (a backslash, 'u', four hex digits), in keys and lines, stands for its character: the
 * protocol carries control characters. On connect the block "start" is sent; a command without a
 * block is answered by "<msg>" + command.
 */
package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScriptServer {

    private final Map<String, List<String>> blocks;

    ScriptServer(Map<String, List<String>> blocks) {
        this.blocks = blocks;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: server.ScriptServer <port> <scriptFile>");
            System.exit(2);
        }
        final ScriptServer server = new ScriptServer(load(args[1]));
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("listening on 127.0.0.1:" + listener.getLocalPort());
        while (true) {
            final Socket client = listener.accept();
            new Thread(new Runnable() {
                public void run() {
                    server.serve(client);
                }
            }).start();
        }
    }

    /** Reads the script into command -> lines. A block may be empty: its command gets no answer. */
    static Map<String, List<String>> load(String file) throws IOException {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            List<String> block = null;
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("==")) {
                    block = new ArrayList<String>();
                    map.put(unescape(line.substring(2).trim()), block);
                } else if (block != null && !line.startsWith("#") && line.trim().length() > 0) {
                    block.add(unescape(line));
                }
            }
        } finally {
            in.close();
        }
        return map;
    }

    /** Turns each escape (backslash, 'u', four hex digits) into its character; keeps the rest. */
    static String unescape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.startsWith("\\u", i) && i + 6 <= s.length() && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            answer(out, "start");
            while (true) {
                answer(out, in.readUTF());
            }
        } catch (IOException e) {
            // the client went away (EOF or reset): end quietly
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The command for the log, with control characters written as escapes. */
    private static String show(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            out.append(c < ' ' ? "\\u" + Integer.toHexString(0x10000 | c).substring(1) : String.valueOf(c));
        }
        return out.toString();
    }

    private void answer(DataOutputStream out, String command) throws IOException {
        System.out.println("< " + show(command));
        List<String> lines = blocks.get(command);
        if (lines == null) {
            out.writeUTF("<msg>" + command);
        } else {
            for (int i = 0; i < lines.size(); i++) {
                out.writeUTF(lines.get(i));
            }
        }
        out.flush();
    }
}
