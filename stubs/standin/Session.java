/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The server
 * side of one client: the role it chose (0x18; null before that, when its requests carry amount
 * 0) and the queue of what the server pushes to it (other players, chat, battle rounds...), which
 * goes out in the replies to its polls (slot 2).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Session {
    public final GameServer server;
    public final World world;
    /** The chosen role, or null before 0x18 (or for a role id no session has chosen). */
    public final Role role;
    private final List<Packet> pushes = new ArrayList<Packet>();
    long lastSeen = System.currentTimeMillis();

    Session(GameServer server, Role role) {
        this.server = server;
        this.world = server.world();
        this.role = role;
    }

    /** Queues a packet for the client's next poll. */
    public void push(Packet p) {
        synchronized (pushes) {
            pushes.add(p);
        }
    }

    /** The queued packets in order, at most as many as fit in one batch (127 packets, about 8 KB). */
    List<Packet> drain() {
        List<Packet> out = new ArrayList<Packet>();
        synchronized (pushes) {
            int bytes = 0;
            while (!pushes.isEmpty() && out.size() < 127
                    && (out.isEmpty() || bytes + pushes.get(0).size() + 9 <= 8000)) {
                bytes += pushes.get(0).size() + 9;
                out.add(pushes.remove(0));
            }
        }
        return out;
    }

    /** Packets waiting for the next poll. */
    public int pending() {
        synchronized (pushes) {
            return pushes.size();
        }
    }
}
