// Stand-in for the messenger's gateway server (written for this project, not the real one).
// Usage: java -cp target/classes gateway.Gateway <port> <dataFile> <langPackDir>
// Speaks the messenger's HTTP polling protocol, as ClientSession and PollThread speak it, on 127.0.0.1:<port>;
// admin commands (request, avatar, theme, kick) are read from standard input.
package gateway;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class Gateway {
  // client -> gateway
  static final int LOGIN = 0x01, ACCOUNT_CONNECT = 0x03, ACCOUNT_CLOSE = 0x04, SET_STATUS = 0x05,
      MESSAGE = 0x10, BUZZ = 0x11, FILE_ANNOUNCE = 0x12, TEXT = 0x13, FILE_DONE = 0x14,
      AVATAR_REQ = 0x20, SYNC_BUDDY = 0x21, IGNORE_ADD = 0x30, IGNORE_REMOVE = 0x31, MOVE_BUDDY = 0x32,
      GROUP_ADD = 0x33, CONF_INVITE = 0x40, CONF_MESSAGE = 0x41, CONF_LEAVE = 0x42, FILE_BEGIN = 0x50,
      FILE_DATA = 0x3F;
  // gateway -> client
  static final int LOGIN_RESULT = 0x81, ACCOUNT_RESULT = 0x83, ACCOUNT_LOGOUT = 0x84, ROSTER_GROUP = 0x85,
      PRESENCE = 0x88, STATUS_TEXT = 0x89, PRESENCE_HINT = 0x8A, R_MESSAGE = 0x90, R_BUZZ = 0x91,
      REQUEST = 0x92, NOTICE = 0x93, INFO = 0x94, AVATAR = 0xA0, AVATAR_CHANGED = 0xA1, R_CONF_INVITE = 0xC0,
      CONF_MEMBER = 0xC1, R_CONF_MESSAGE = 0xC2, FILE_URL = 0xD0, THEME = 0xE0;
  static final int GW = 0xFF;
  static final String FLAGS = String.valueOf(2 | 8 | 32 | 64 | 4096);
  static final long EXPIRY_MS = 30000;

  private static final Pattern LANG = Pattern.compile("/files/langPacks/v([A-Za-z0-9._-]+)/labels_([A-Za-z0-9_-]+)\\.pak");
  private static final Pattern FILE = Pattern.compile("/files/([0-9]+)/[^/]*");

  private static final class Conference {
    final String name;
    final LinkedHashSet<Directory.Identity> members = new LinkedHashSet<Directory.Identity>();
    final LinkedHashSet<Directory.Identity> pending = new LinkedHashSet<Directory.Identity>();

    Conference(String name) {
      this.name = name;
    }
  }

  private final Directory dir;
  private final File langDir;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, Session> sessions = new HashMap<String, Session>();
  private final Map<String, Conference> conferences = new LinkedHashMap<String, Conference>(); // "protocol:name"
  private final Map<String, byte[]> files = new HashMap<String, byte[]>();
  private int nextFile = 1;
  private ServerSocket server;
  private Thread acceptor;
  private volatile boolean running;

  public Gateway(File dataFile, File langPackDir) throws Exception {
    dir = Directory.load(dataFile);
    langDir = langPackDir;
    log("loaded " + dir.users.size() + " users, " + dir.identities.size() + " identities from " + dataFile);
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 3) {
      System.err.println("usage: java gateway.Gateway <port> <dataFile> <langPackDir>");
      System.exit(2);
    }
    final Gateway gw = new Gateway(new File(args[1]), new File(args[2]));
    gw.start(Integer.parseInt(args[0]));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null)
      if (line.trim().length() > 0)
        log("admin: " + gw.command(line));
    log("standard input closed; no more admin commands");
    gw.acceptor.join();
  }

  /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
  public int start(int port) throws IOException {
    System.setProperty("java.awt.headless", "true");
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    running = true;
    Thread accept = acceptor = new Thread(new Runnable() {
      public void run() {
        while (running) {
          try {
            final Socket s = server.accept();
            Thread t = new Thread(new Runnable() {
              public void run() {
                serve(s);
              }
            }, "gateway-http");
            t.setDaemon(true);
            t.start();
          } catch (IOException e) {
            if (running)
              log("accept failed: " + e);
          }
        }
      }
    }, "gateway-accept");
    Thread expiry = new Thread(new Runnable() {
      public void run() {
        while (running) {
          try {
            Thread.sleep(2000);
          } catch (InterruptedException e) {
            return;
          }
          expire();
        }
      }
    }, "gateway-expiry");
    accept.setDaemon(true);
    expiry.setDaemon(true);
    accept.start();
    expiry.start();
    log("listening on 127.0.0.1:" + server.getLocalPort());
    return server.getLocalPort();
  }

  public void stop() {
    running = false;
    try {
      server.close();
    } catch (IOException e) {
      // closing anyway
    }
  }

  static synchronized void log(String msg) {
    System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + msg);
  }

  // ---------------------------------------------------------------- HTTP

  private void serve(Socket sock) {
    try {
      sock.setSoTimeout(60000);
      InputStream in = sock.getInputStream();
      OutputStream out = sock.getOutputStream();
      Http r = Http.read(in, out);
      if (r == null)
        return;
      int code = 200;
      byte[] body;
      try {
        body = handle(r, sock.getLocalPort());
        if (body == null) {
          code = 404;
          body = new byte[0];
        }
      } catch (RuntimeException e) {
        log("error on " + r.method + " " + r.path + ": " + e);
        e.printStackTrace(System.out);
        code = 500;
        body = new byte[0];
      }
      Http.respond(out, code, "application/octet-stream", body);
    } catch (Exception e) {
      log("http: " + e);
    } finally {
      try {
        sock.close();
      } catch (IOException e) {
        // gone already
      }
    }
  }

  private byte[] handle(Http r, int port) {
    if (r.method.equals("GET")) {
      Matcher m = LANG.matcher(r.path);
      if (m.matches()) {
        File f = new File(new File(langDir, "v" + m.group(1)), "labels_" + m.group(2) + ".pak");
        try {
          byte[] b = Files.readAllBytes(f.toPath());
          log("language pack " + f + " (" + b.length + " bytes)");
          return b;
        } catch (IOException e) {
          log("language pack " + f + " missing");
          return null;
        }
      }
      m = FILE.matcher(r.path);
      if (m.matches()) {
        byte[] b;
        synchronized (this) {
          b = files.get(m.group(1));
        }
        log("GET " + r.path + (b == null ? ": no such file" : ": " + b.length + " bytes"));
        return b;
      }
      log("GET " + r.path + ": not found");
      return null;
    }
    if (!r.method.equals("POST")) {
      log(r.method + " " + r.path + ": not served");
      return null;
    }
    String id = r.path.length() > 1 ? r.path.substring(1) : "";
    if (id.length() > 0)
      return poll(id, r.body);
    if (isUpload(r.body)) {
      String host = r.header("host");
      return upload(r.body, host.matches("[A-Za-z0-9.:\\[\\]-]+") ? host : "127.0.0.1:" + port);
    }
    return open(r.body);
  }

  /** The outer frames of a request body up to FE: {type, body} pairs. */
  private static List<Object[]> frames(byte[] b) {
    List<Object[]> list = new ArrayList<Object[]>();
    int i = 0;
    while (i + 5 <= b.length) {
      int type = b[i] & 255;
      int n = ((b[i + 1] & 255) << 24) | ((b[i + 2] & 255) << 16) | ((b[i + 3] & 255) << 8) | (b[i + 4] & 255);
      if (n < 0 || n > b.length - i - 5) {
        log("bad frame length " + n + " at offset " + i);
        break;
      }
      byte[] body = new byte[n];
      System.arraycopy(b, i + 5, body, 0, n);
      i += 5 + n;
      list.add(new Object[] {Integer.valueOf(type), body});
      if (type == 0xFE)
        break;
    }
    return list;
  }

  private static boolean isUpload(byte[] body) {
    for (Object[] f : frames(body)) {
      int type = (Integer) f[0];
      byte[] p = (byte[]) f[1];
      if (type == 0xFF || (type == 0x00 && p.length >= 2 && (p[0] & 255) == FILE_BEGIN))
        return true;
    }
    return false;
  }

  // ---------------------------------------------------------------- sessions

  private synchronized byte[] open(byte[] body) {
    byte[] idb = new byte[8];
    random.nextBytes(idb);
    String id = new BigInteger(1, idb).toString(16);
    Session s = new Session(id);
    sessions.put(id, s);
    log("session " + id + " opened");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[][] hs = {Session.frame(0xFD, id.getBytes(StandardCharsets.US_ASCII)),
        Session.frame(0x20, dir.modulus.toByteArray()), Session.frame(0x21, new byte[0])};
    for (byte[] f : hs)
      out.write(f, 0, f.length);
    process(s, body);
    byte[] rest = s.dead ? new byte[0] : s.drain();
    out.write(rest, 0, rest.length);
    return out.toByteArray();
  }

  private synchronized byte[] poll(String id, byte[] body) {
    Session s = sessions.get(id);
    if (s == null) {
      log("poll for unknown session " + id + ": kill");
      return Session.frame(0xFF, null);
    }
    s.lastPoll = System.currentTimeMillis();
    process(s, body);
    return s.dead ? new byte[0] : s.drain();
  }

  private void process(Session s, byte[] body) {
    for (Object[] f : frames(body)) {
      int type = (Integer) f[0];
      byte[] b = (byte[]) f[1];
      if (s.dead)
        return;
      switch (type) {
      case 0x26:
        byte[] m = new BigInteger(1, b).modPow(dir.exponent, dir.modulus).toByteArray();
        byte[] key = new byte[32];
        int n = Math.min(32, m.length);
        System.arraycopy(m, m.length - n, key, 32 - n, n);
        s.key = key;
        log("session " + s.id + ": key received");
        break;
      case 0x00:
        packet(s, b);
        break;
      case 0x01:
        if (s.key == null) {
          log("session " + s.id + ": encrypted frame before the key, dropped");
          break;
        }
        byte[] plain;
        try {
          plain = Session.crypt(Cipher.DECRYPT_MODE, s.key, b, 0, b.length);
        } catch (IllegalStateException e) {
          log("session " + s.id + ": cannot decrypt a frame: " + e.getMessage());
          break;
        }
        packet(s, plain);
        break;
      case 0xFE:
        return;
      case 0xFF:
        end(s, "client quit");
        return;
      default:
        log("session " + s.id + ": frame type " + type + " ignored");
      }
    }
  }

  /** Ends a session (quit, expiry, kill): signs off its accounts. */
  private void end(Session s, String why) {
    if (s.dead)
      return;
    for (Integer acct : new ArrayList<Integer>(s.accounts.keySet()))
      signOff(s, acct, true);
    s.dead = true;
    sessions.remove(s.id);
    if (s.user != null && s.user.session == s)
      s.user.session = null;
    log("session " + s.id + (s.user != null ? " (" + s.user.name + ")" : "") + " ended: " + why);
  }

  private synchronized void expire() {
    long now = System.currentTimeMillis();
    for (Session s : new ArrayList<Session>(sessions.values()))
      if (now - s.lastPoll > EXPIRY_MS)
        end(s, "expired");
  }

  // ---------------------------------------------------------------- inner packets

  private void packet(Session s, byte[] p) {
    if (p.length < 2) {
      log("session " + s.id + ": short packet dropped");
      return;
    }
    int type = p[0] & 255, svc = p[1] & 255;
    String[] f = Session.fields(p);
    if (type == LOGIN) {
      login(s, arg(f, 0), arg(f, 1));
      return;
    }
    if (type == ACCOUNT_CONNECT) {
      connect(s, svc, arg(f, 0), arg(f, 1));
      return;
    }
    if (s.user == null) {
      log("session " + s.id + ": packet 0x" + Integer.toHexString(type) + " before LOGIN, dropped");
      return;
    }
    if (svc == GW) {
      switch (type) {
      case SET_STATUS:
        setStatus(s, arg(f, 0), arg(f, 1));
        return;
      case TEXT:
        s.send(Session.packet(INFO, GW, arg(f, 0)));
        return;
      case FILE_DONE:
        log(s.user.name + ": file done " + arg(f, 0));
        s.send(Session.packet(INFO, GW, "File stored: " + arg(f, 0)));
        return;
      default:
        log(s.user.name + ": gateway packet 0x" + Integer.toHexString(type) + " ignored");
        return;
      }
    }
    Directory.Identity me = s.accounts.get(svc);
    if (me == null) {
      log(s.user.name + ": packet 0x" + Integer.toHexString(type) + " for account " + svc + " not connected, dropped");
      return;
    }
    switch (type) {
    case ACCOUNT_CLOSE:
      signOff(s, svc, true);
      break;
    case MESSAGE:
    case FILE_ANNOUNCE:
      route(me, arg(f, 0), arg(f, 1), true);
      break;
    case BUZZ:
      route(me, arg(f, 0), null, false);
      break;
    case AVATAR_REQ:
      avatar(s, me, svc, arg(f, 0), arg(f, 1), arg(f, 2));
      break;
    case SYNC_BUDDY: {
      String user = arg(f, 0);
      Directory.Identity b = dir.identity(me.protocol, user);
      s.send(Session.packet(PRESENCE, svc, user, String.valueOf(statusOf(b))));
      s.send(Session.packet(STATUS_TEXT, svc, user, textOf(b)));
      if (b != null && b.session != null && b.session.status == 1)
        s.send(Session.packet(PRESENCE_HINT, svc, user, "online"));
      break;
    }
    case IGNORE_ADD:
      me.ignore.add(arg(f, 0));
      log(me.login + " ignores " + arg(f, 0));
      break;
    case IGNORE_REMOVE:
      me.ignore.remove(arg(f, 0));
      log(me.login + " no longer ignores " + arg(f, 0));
      break;
    case MOVE_BUDDY:
      moveBuddy(me, arg(f, 0), arg(f, 1), arg(f, 2));
      break;
    case GROUP_ADD:
      if (arg(f, 0).length() > 0 && !me.groups.containsKey(arg(f, 0)))
        me.groups.put(arg(f, 0), new LinkedHashMap<String, String>());
      log(me.login + " adds group " + arg(f, 0));
      break;
    case CONF_INVITE:
      confInvite(me, arg(f, 0), arg(f, 1));
      break;
    case CONF_MESSAGE:
      confMessage(me, arg(f, 0), arg(f, 1));
      break;
    case CONF_LEAVE:
      confLeave(me, arg(f, 0));
      break;
    default:
      log(me.login + ": packet 0x" + Integer.toHexString(type) + " ignored");
    }
  }

  private static String arg(String[] f, int i) {
    return i < f.length ? f[i] : "";
  }

  private void login(Session s, String name, String password) {
    Directory.User u = dir.users.get(name);
    if (u == null || !u.password.equals(password)) {
      log("session " + s.id + ": login as '" + name + "' refused");
      s.reply(Session.packet(LOGIN_RESULT, GW, "1", "Wrong user name or password."));
      return;
    }
    if (s.user != null && s.user != u)
      for (Integer acct : new ArrayList<Integer>(s.accounts.keySet()))
        signOff(s, acct, true);
    if (u.session != null && u.session != s) {
      log("kill session " + u.session.id + ": " + u.name + " signed in again");
      end(u.session, "killed");
    }
    s.user = u;
    u.session = s;
    s.reply(Session.packet(LOGIN_RESULT, GW, "0", FLAGS, FLAGS, FLAGS, FLAGS, FLAGS, FLAGS));
    log("session " + s.id + ": " + u.name + " signed in");
    if (u.theme != null)
      sendTheme(u, u.theme);
  }

  private void connect(Session s, int acct, String login, String secret) {
    int protocol = acct >> 4;
    Directory.Identity id = protocol <= 5 ? dir.identity(protocol, login) : null;
    String error = null;
    if (s.user == null)
      error = "Not signed in to the gateway.";
    else if (id == null || !id.secret.equals(secret))
      error = "Wrong login or password.";
    else if (id.owner != s.user)
      error = "This account does not belong to you.";
    if (error != null) {
      log("session " + s.id + ": connect " + protocol + ":" + login + " refused: " + error);
      s.reply(Session.packet(ACCOUNT_RESULT, acct, "1", error));
      return;
    }
    Directory.Identity prev = s.accounts.get(acct);
    if (prev != null && prev != id)
      signOff(s, acct, true);
    if (id.session != null && (id.session != s || id.acct != acct)) {
      Session old = id.session;
      int oldAcct = id.acct;
      log(login + " moves from session " + old.id + " to " + s.id);
      old.send(Session.packet(ACCOUNT_LOGOUT, oldAcct));
      signOff(old, oldAcct, false);
    }
    id.session = s;
    id.acct = acct;
    s.accounts.put(acct, id);
    String[] res = new String[1 + id.ignore.size()];
    res[0] = "0";
    int i = 1;
    for (String x : id.ignore)
      res[i++] = x;
    s.reply(Session.packet(ACCOUNT_RESULT, acct, res));
    // roster, presence and stored messages go out in the following response
    LinkedHashSet<String> buddies = new LinkedHashSet<String>();
    for (Map.Entry<String, Map<String, String>> g : id.groups.entrySet()) {
      List<String> fl = new ArrayList<String>();
      fl.add(g.getKey());
      fl.add(String.valueOf(g.getValue().size()));
      for (Map.Entry<String, String> b : g.getValue().entrySet()) {
        fl.add(b.getKey());
        fl.add(b.getValue());
        fl.add(String.valueOf(statusOf(dir.identity(protocol, b.getKey()))));
        buddies.add(b.getKey());
      }
      s.sendLater(Session.packet(ROSTER_GROUP, acct, fl.toArray(new String[fl.size()])));
    }
    for (String b : buddies) {
      Directory.Identity bi = dir.identity(protocol, b);
      if (statusOf(bi) != 1) {
        s.sendLater(Session.packet(PRESENCE, acct, b, String.valueOf(statusOf(bi))));
        s.sendLater(Session.packet(STATUS_TEXT, acct, b, textOf(bi)));
      }
    }
    for (String[] m : id.offline)
      s.sendLater(Session.packet(R_MESSAGE, acct, m));
    if (!id.offline.isEmpty())
      log(login + ": " + id.offline.size() + " stored messages delivered");
    id.offline.clear();
    log(s.user.name + ": " + protocol + ":" + login + " connected as account " + acct);
    tellWatchers(id);
  }

  /** Signs an account off; watchers see it offline unless it only moves to another session. */
  private void signOff(Session s, int acct, boolean presence) {
    Directory.Identity id = s.accounts.remove(acct);
    if (id == null)
      return;
    if (id.session == s && id.acct == acct)
      id.session = null;
    leaveConferences(id);
    if (presence)
      tellWatchers(id);
    log(id.protocol + ":" + id.login + " signed off (session " + s.id + ")");
  }

  private int statusOf(Directory.Identity id) {
    if (id == null || id.session == null)
      return 1;
    return id.session.status;
  }

  private String textOf(Directory.Identity id) {
    return statusOf(id) == 1 ? "" : id.session.text;
  }

  /** Sends an identity's presence (and text unless it appears offline) to everyone watching it. */
  private void tellWatchers(Directory.Identity id) {
    int st = statusOf(id);
    for (Directory.Identity w : dir.identities.values())
      if (w != id && w.session != null && w.protocol == id.protocol && w.hasBuddy(id.login)) {
        w.session.send(Session.packet(PRESENCE, w.acct, id.login, String.valueOf(st)));
        if (st != 1)
          w.session.send(Session.packet(STATUS_TEXT, w.acct, id.login, textOf(id)));
      }
  }

  private void setStatus(Session s, String status, String text) {
    if (!status.matches("[0-3]")) {
      log(s.user.name + ": bad status '" + status + "' ignored");
      return;
    }
    s.status = Integer.parseInt(status);
    s.text = text;
    log(s.user.name + ": status " + status + " '" + text + "'");
    for (Directory.Identity id : s.accounts.values())
      tellWatchers(id);
  }

  private void route(Directory.Identity from, String to, String text, boolean store) {
    Session s = from.session;
    Directory.Identity peer = dir.identity(from.protocol, to);
    String what = text == null ? "buzz" : "message";
    if (peer == null) {
      log(what + " " + from.login + " -> " + to + ": no such user");
      s.send(Session.packet(NOTICE, from.acct, to, "is not a known user; nothing was delivered."));
    } else if (peer.ignore.contains(from.login)) {
      log(what + " " + from.login + " -> " + to + ": ignored by the peer, dropped");
    } else if (peer.session != null) {
      peer.session.send(text == null ? Session.packet(R_BUZZ, peer.acct, from.login)
          : Session.packet(R_MESSAGE, peer.acct, from.login, text, "-1"));
      log(what + " " + from.login + " -> " + to + " (session " + peer.session.id + ")");
    } else if (store) {
      peer.offline.add(new String[] {from.login, text, String.valueOf(System.currentTimeMillis())});
      s.send(Session.packet(NOTICE, from.acct, to, "is offline; the message will be delivered later."));
      log(what + " " + from.login + " -> " + to + ": stored");
    } else {
      log(what + " " + from.login + " -> " + to + ": offline, dropped");
    }
  }

  private void avatar(Session s, Directory.Identity me, int acct, String user, String w, String h) {
    int width, height;
    try {
      width = Integer.parseInt(w);
      height = Integer.parseInt(h);
    } catch (NumberFormatException e) {
      log(me.login + ": bad avatar size " + w + "x" + h);
      return;
    }
    if (width < 1 || height < 1 || width > 1024 || height > 1024) {
      log(me.login + ": bad avatar size " + w + "x" + h);
      return;
    }
    Directory.Identity u = dir.identity(me.protocol, user);
    try {
      byte[] png = Avatar.png(user, width, height, u == null ? 0 : u.avatarVersion);
      s.send(Session.packet(AVATAR, acct, png, user));
      log(me.login + ": avatar of " + user + " " + width + "x" + height + " (" + png.length + " bytes)");
    } catch (IOException e) {
      log("avatar: " + e);
    }
  }

  private void moveBuddy(Directory.Identity me, String user, String from, String to) {
    if (user.length() == 0 || to.length() == 0)
      return;
    String title = null;
    Map<String, String> g = me.groups.get(from);
    if (g != null && g.containsKey(user))
      title = g.remove(user);
    else
      for (Map<String, String> x : me.groups.values())
        if (x.containsKey(user)) {
          title = x.remove(user);
          break;
        }
    Map<String, String> target = me.groups.get(to);
    if (target == null)
      me.groups.put(to, target = new LinkedHashMap<String, String>());
    target.put(user, title == null ? user : title);
    log(me.login + " moves " + user + " from " + from + " to " + to);
  }

  // ---------------------------------------------------------------- conferences

  private void confInvite(Directory.Identity me, String name, String user) {
    String key = me.protocol + ":" + name;
    Conference c = conferences.get(key);
    if (c == null) {
      conferences.put(key, c = new Conference(name));
      c.members.add(me);
      log("conference " + key + " created by " + me.login);
    }
    if (user.equals(me.login)) {
      c.pending.remove(me);
      if (c.members.contains(me))
        return;
      for (Directory.Identity m : c.members) {
        m.session.send(Session.packet(CONF_MEMBER, m.acct, name, me.login, "0"));
        me.session.send(Session.packet(CONF_MEMBER, me.acct, name, m.login, "0"));
      }
      c.members.add(me);
      log("conference " + key + ": " + me.login + " joined");
      return;
    }
    Directory.Identity peer = dir.identity(me.protocol, user);
    if (peer == null || peer.session == null) {
      log("conference " + key + ": " + user + " is not online, invitation dropped");
    } else if (peer.ignore.contains(me.login)) {
      log("conference " + key + ": " + user + " ignores " + me.login + ", invitation dropped");
    } else if (!c.members.contains(peer)) {
      c.pending.add(peer);
      peer.session.send(Session.packet(R_CONF_INVITE, peer.acct, name, me.login, "invites you to a conference."));
      log("conference " + key + ": " + me.login + " invites " + user);
    }
  }

  private void confMessage(Directory.Identity me, String name, String text) {
    Conference c = conferences.get(me.protocol + ":" + name);
    if (c == null || !c.members.contains(me)) {
      log("conference " + me.protocol + ":" + name + ": " + me.login + " is not a member, message dropped");
      return;
    }
    for (Directory.Identity m : c.members)
      if (m != me)
        m.session.send(Session.packet(R_CONF_MESSAGE, m.acct, name, me.login, text));
    log("conference " + me.protocol + ":" + name + ": message from " + me.login + " to " + (c.members.size() - 1));
  }

  private void confLeave(Directory.Identity me, String name) {
    String key = me.protocol + ":" + name;
    Conference c = conferences.get(key);
    if (c == null)
      return;
    c.pending.remove(me);
    if (c.members.remove(me)) {
      for (Directory.Identity m : c.members)
        m.session.send(Session.packet(CONF_MEMBER, m.acct, name, me.login, "1"));
      log("conference " + key + ": " + me.login + " left");
    }
    if (c.members.isEmpty()) {
      conferences.remove(key);
      log("conference " + key + " closed");
    }
  }

  private void leaveConferences(Directory.Identity id) {
    for (Conference c : new ArrayList<Conference>(conferences.values()))
      if (c.members.contains(id) || c.pending.contains(id))
        confLeave(id, c.name);
  }

  // ---------------------------------------------------------------- uploads

  private byte[] upload(byte[] body, String host) {
    String name = null;
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    for (Object[] f : frames(body)) {
      int type = (Integer) f[0];
      byte[] p = (byte[]) f[1];
      if (type == 0xFF) {
        log("upload " + name + " cancelled");
        return new byte[0];
      }
      if (type != 0x00 || p.length < 2)
        continue;
      if ((p[0] & 255) == FILE_BEGIN && name == null)
        name = Session.fields(p).length > 0 ? Session.fields(p)[0] : "";
      else if ((p[0] & 255) == FILE_DATA)
        data.write(p, 2, p.length - 2);
    }
    name = name == null ? "" : name.replaceAll(".*[/\\\\]", "");
    if (name.length() == 0)
      name = "file";
    String id;
    synchronized (this) {
      id = String.valueOf(nextFile++);
      files.put(id, data.toByteArray());
    }
    String url;
    try {
      url = "http://" + host + "/files/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    log("upload " + name + " (" + data.size() + " bytes) stored as " + url);
    return Session.frame(0x00, Session.packet(FILE_URL, GW, url));
  }

  // ---------------------------------------------------------------- admin

  /** Runs one admin command line; returns what happened. */
  public String command(String line) {
    String[] w = line.trim().split("\\s+", 5);
    try {
      if (w[0].equals("request") && w.length >= 4) {
        return request(Integer.parseInt(w[1]), w[2], w[3], w.length == 5 ? w[4] : "");
      }
      if (w[0].equals("avatar") && w.length == 3)
        return avatarChanged(Integer.parseInt(w[1]), w[2]);
      if (w[0].equals("theme") && w.length >= 3)
        return theme(w[1], line.trim().split("\\s+", 3)[2]);
      if (w[0].equals("kick") && w.length == 3)
        return kick(Integer.parseInt(w[1]), w[2]);
    } catch (NumberFormatException e) {
      return "bad protocol number: " + line;
    }
    return "commands: request <protocol> <to-login> <from-login> <text...> | avatar <protocol> <login> | "
        + "theme <gateway-user> <file> | kick <protocol> <login>";
  }

  /** REQUEST(from, title, text) to the live identity (protocol, to). */
  public synchronized String request(int protocol, String to, String from, String text) {
    Directory.Identity t = dir.identity(protocol, to);
    if (t == null || t.session == null)
      return to + " is not online";
    String title = t.titleOf(from);
    t.session.send(Session.packet(REQUEST, t.acct, from, title == null ? from : title, text));
    return "request from " + from + " sent to " + to;
  }

  /** Changes the identity's avatar and sends AVATAR_CHANGED to its live watchers. */
  public synchronized String avatarChanged(int protocol, String login) {
    Directory.Identity id = dir.identity(protocol, login);
    if (id == null)
      return "no identity " + protocol + ":" + login;
    id.avatarVersion++;
    int n = 0;
    for (Directory.Identity w : dir.identities.values())
      if (w != id && w.session != null && w.protocol == protocol && w.hasBuddy(login)) {
        w.session.send(Session.packet(AVATAR_CHANGED, w.acct, login));
        n++;
      }
    return "avatar of " + login + " changed, " + n + " watchers told";
  }

  /** Pushes a theme file to the gateway user's session. */
  public synchronized String theme(String user, String file) {
    Directory.User u = dir.users.get(user);
    if (u == null || u.session == null)
      return user + " is not signed in";
    return sendTheme(u, new File(file));
  }

  private String sendTheme(Directory.User u, File file) {
    try {
      byte[] b = Files.readAllBytes(file.toPath());
      u.session.send(Session.packet(THEME, GW, b));
      log("theme " + file + " (" + b.length + " bytes) sent to " + u.name);
      return "theme sent to " + u.name;
    } catch (IOException e) {
      log("theme " + file + " unreadable: " + e);
      return "cannot read " + file;
    }
  }

  /** Signs the identity off its session with ACCOUNT_LOGOUT. */
  public synchronized String kick(int protocol, String login) {
    Directory.Identity id = dir.identity(protocol, login);
    if (id == null || id.session == null)
      return protocol + ":" + login + " is not online";
    Session s = id.session;
    s.send(Session.packet(ACCOUNT_LOGOUT, id.acct));
    signOff(s, id.acct, true);
    return protocol + ":" + login + " kicked";
  }
}
