// Stand-in for the messenger's gateway server (written for this project, not the real one):
// the gateway users and IM identities, read from the data file and kept in memory.
package gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Directory {
  static final class User {
    final String name, password;
    File theme;
    Session session;

    User(String name, String password) {
      this.name = name;
      this.password = password;
    }
  }

  static final class Identity {
    final int protocol;
    final String login, secret;
    final User owner;
    // group -> (buddy id -> title), both in file order
    final Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
    final LinkedHashSet<String> ignore = new LinkedHashSet<String>();
    // stored offline messages: {from, text, epoch ms}
    final List<String[]> offline = new ArrayList<String[]>();
    Session session; // live session, or null
    int acct;        // the client's local account id in that session
    int avatarVersion;

    Identity(int protocol, String login, String secret, User owner) {
      this.protocol = protocol;
      this.login = login;
      this.secret = secret;
      this.owner = owner;
    }

    boolean hasBuddy(String id) {
      for (Map<String, String> g : groups.values())
        if (g.containsKey(id))
          return true;
      return false;
    }

    String titleOf(String id) {
      for (Map<String, String> g : groups.values())
        if (g.containsKey(id))
          return g.get(id);
      return null;
    }
  }

  BigInteger modulus, exponent; // the gateway's RSA key
  final Map<String, User> users = new LinkedHashMap<String, User>();
  final Map<String, Identity> identities = new LinkedHashMap<String, Identity>();

  Identity identity(int protocol, String login) {
    return identities.get(protocol + ":" + login);
  }

  static Directory load(File file) throws IOException {
    Directory d = new Directory();
    File base = file.getAbsoluteFile().getParentFile();
    BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    try {
      User user = null;
      Identity id = null;
      Map<String, String> group = null;
      String line;
      int no = 0;
      while ((line = r.readLine()) != null) {
        no++;
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
          continue;
        String[] w = line.split("\\s+", 2);
        String key = w[0], rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.split("\\s+");
        if (key.equals("key") && a.length == 2) {
          d.modulus = new BigInteger(a[0], 16);
          d.exponent = new BigInteger(a[1], 16);
        } else if (key.equals("user") && a.length == 2) {
          user = new User(a[0], a[1]);
          if (d.users.put(user.name, user) != null)
            throw new IOException(file + ":" + no + ": duplicate user " + user.name);
          id = null;
          group = null;
        } else if (key.equals("theme") && user != null && rest.length() > 0) {
          File f = new File(rest);
          user.theme = f.isAbsolute() ? f : new File(base, rest);
        } else if (key.equals("identity") && user != null && a.length == 3 && a[0].matches("[0-5]")) {
          id = new Identity(Integer.parseInt(a[0]), a[1], a[2], user);
          if (d.identities.put(id.protocol + ":" + id.login, id) != null)
            throw new IOException(file + ":" + no + ": duplicate identity " + id.login);
          group = null;
        } else if (key.equals("group") && id != null && rest.length() > 0) {
          group = id.groups.get(rest);
          if (group == null)
            id.groups.put(rest, group = new LinkedHashMap<String, String>());
        } else if (key.equals("buddy") && group != null && rest.length() > 0) {
          String[] b = rest.split("\\s+", 2);
          group.put(b[0], b.length > 1 ? b[1].trim() : b[0]);
        } else if (key.equals("ignore") && id != null && a.length == 1 && rest.length() > 0) {
          id.ignore.add(a[0]);
        } else {
          throw new IOException(file + ":" + no + ": cannot read: " + line);
        }
      }
    } finally {
      r.close();
    }
    if (d.modulus == null)
      throw new IOException(file + ": no key line");
    return d;
  }
}
