/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The replies to
 * one request, in the order the client must handle them; GameServer sends them as one packet, or
 * as one 0xA0 batch when there are several.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Replies {
    final List<Packet> packets = new ArrayList<Packet>();

    /** A new reply of the slot with result 0, to write the body into. */
    public Packet add(int slot) {
        return add(new Packet(slot, 0));
    }

    /** A new reply of the slot with the result code, to write the body into. */
    public Packet add(int slot, int level) {
        return add(new Packet(slot, level));
    }

    public Packet add(Packet p) {
        packets.add(p);
        return p;
    }

    public boolean isEmpty() {
        return packets.isEmpty();
    }

    public int size() {
        return packets.size();
    }
}
