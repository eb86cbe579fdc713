/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. It speaks the
 * client's own packet format over HTTP on 127.0.0.1 (HttpPacketSender, ByteCodec, PacketBuilder):
 * each POST carries one request, or an 0xA1 batch of them; each answer is one packet, an 0xA0 batch
 * when a request has several replies, or 0xFFFF for nothing. Every address the client dials (the
 * entry URL, the WAP proxy with its x-online-host header, the areas and servers it is handed) is
 * this one port. The replies are computed by the job areas listed in Services from the request and
 * the in-memory World.
 *
 *     java -cp target/classes standin.GameServer 11110
 *
 * A request no service answers gets 0xFFFF and a line on stderr; -Dstandin.log=true also prints
 * every request with its replies.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class GameServer {
    /** The host handed out in the area and server lists. */
    public static final String HOST = "127.0.0.1";
    /** A session not heard from for this long is closed (the client polls every 5 s in the game). */
    private static final long IDLE_MS = 120000;

    private final World world = new World();
    private final Service[] services = Services.all();
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private final boolean log = Boolean.getBoolean("standin.log");
    private HttpServer http;
    /** While above 0, each answer goes out in pieces of this many bytes, 50 ms apart, as a slow network brings it. */
    public volatile int piece;

    private GameServer() {
        for (Service s : services) {
            s.start(world);
        }
    }

    /**
     * Starts a server on the port; port 0 picks a free one below 32768 (the area list carries the
     * port as a signed short).
     */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer();
        if (port != 0) {
            server.bind(port);
            return server;
        }
        Random random = new Random();
        for (int i = 0; ; i++) {
            try {
                server.bind(20000 + random.nextInt(12000));
                return server;
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
            }
        }
    }

    private void bind(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, port), 16);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The world; read or change it only while holding its lock, as the server does. */
    public World world() {
        return world;
    }

    /** The open session of the role, or null. */
    public Session session(Role role) {
        return sessions.get(role.id);
    }

    /** Opens a session for the role (dropping an older one) and shows it to the map's players. */
    public Session open(Role role) {
        Session old = sessions.get(role.id);
        if (old != null) {
            close(old.role);
        }
        Session s = new Session(this, role);
        sessions.put(role.id, s);
        role.online = true;
        broadcast(role.mapId, role, new Packet(0x1609, 0).player(role));
        return s;
    }

    /** Closes the role's session: it leaves the world, and the map's players see it go. */
    public void close(Role role) {
        sessions.remove(role.id);
        if (role.online) {
            role.online = false;
            broadcast(role.mapId, role, new Packet(0x1609, 1).player(role));
        }
    }

    /** Queues the packet for the role's next poll; dropped when no client plays the role. */
    public void push(Role to, Packet p) {
        Session s = sessions.get(to.id);
        if (s != null) {
            s.push(p);
        }
    }

    /** Queues the packet for every client whose role is on the map, but the one left out. */
    public void broadcast(int mapId, Role except, Packet p) {
        for (Role r : world.rolesOn(mapId, except)) {
            push(r, p);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] reply;
            try {
                InputStream in = ex.getRequestBody();
                synchronized (world) {
                    reply = answer(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                return;
            }
            ex.sendResponseHeaders(200, reply.length);
            OutputStream out = ex.getResponseBody();
            int n = piece > 0 ? piece : reply.length;
            for (int at = 0; at < reply.length; at += n) {
                if (at > 0) {
                    out.flush();
                    pause(50);
                }
                out.write(reply, at, Math.min(n, reply.length - at));
            }
            out.close();
        } finally {
            ex.close();
        }
    }

    /**
     * Reads one request (the 12-byte header, then as many body bytes as it names: the declared
     * Content-Length may be wrong) and returns the whole answer.
     */
    private byte[] answer(InputStream in) throws IOException {
        byte[] head = read(in, 12);
        int slot = u16(head, 0);
        int amount = i32(head, 4);
        int level = head[10];
        byte[] body = read(in, u16(head, 2));
        List<Request> requests = new ArrayList<Request>();
        if (slot == 0xA1) {
            // 0xA1: level records of u16 length, u16 slot, i32 amount, u8 level, body
            int at = 0;
            for (int i = 0; i < level; i++) {
                int n = u16(body, at);
                byte[] b = new byte[n];
                System.arraycopy(body, at + 9, b, 0, n);
                requests.add(new Request(u16(body, at + 2), i32(body, at + 4), body[at + 8], b));
                at += 9 + n;
            }
        } else {
            requests.add(new Request(slot, amount, level, body));
        }
        expireSessions();
        Replies out = new Replies();
        for (Request r : requests) {
            Session s = sessions.get(r.amount);
            if (s == null) {
                s = new Session(this, null);
            }
            s.lastSeen = System.currentTimeMillis();
            int before = out.size();
            boolean answered = false;
            for (Service service : services) {
                if (service.handle(s, r, out)) {
                    answered = true;
                    break;
                }
            }
            if (!answered) {
                System.err.println("standin: no service answers " + r);
            } else if (log) {
                System.err.println("standin: " + r + " -> " + out.packets.subList(before, out.size()));
            }
        }
        return frame(out.packets, amount);
    }

    private void expireSessions() {
        long now = System.currentTimeMillis();
        for (Session s : new ArrayList<Session>(sessions.values())) {
            if (now - s.lastSeen > IDLE_MS) {
                close(s.role);
            }
        }
    }

    /** One packet, an 0xA0 batch of several (outer level = their number), or 0xFFFF for none. */
    private static byte[] frame(List<Packet> packets, int amount) {
        if (packets.isEmpty()) {
            return header(0xFFFF, 0, amount, 0);
        }
        if (packets.size() == 1) {
            Packet p = packets.get(0);
            return join(header(p.slot, p.size(), amount, p.level), p.body());
        }
        if (packets.size() > 127) {
            throw new IllegalStateException("more than 127 replies to one request");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Packet p : packets) {
            byte[] b = p.body();
            byte[] record = {(byte) b.length, (byte) (b.length >> 8), (byte) p.slot, (byte) (p.slot >> 8),
                (byte) amount, (byte) (amount >> 8), (byte) (amount >> 16), (byte) (amount >> 24), (byte) p.level};
            body.write(record, 0, record.length);
            body.write(b, 0, b.length);
        }
        if (body.size() > 32767) {
            throw new IllegalStateException("a reply over 32767 bytes");
        }
        return join(header(0xA0, body.size(), amount, packets.size()), body.toByteArray());
    }

    private static byte[] header(int slot, int count, int amount, int level) {
        return new byte[] {(byte) slot, (byte) (slot >> 8), (byte) count, (byte) (count >> 8),
            (byte) amount, (byte) (amount >> 8), (byte) (amount >> 16), (byte) (amount >> 24), 7, 0, (byte) level, 0};
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int at = 0; at < n; ) {
            int got = in.read(b, at, n - at);
            if (got < 0) {
                throw new EOFException("request shorter than its header says");
            }
            at += got;
        }
        return b;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static int i32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | b[at + 3] << 24;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 11110);
        System.out.println("game server stand-in on http://" + HOST + ":" + server.port());
    }
}
