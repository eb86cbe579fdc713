/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. Polling (slot
 * 2, sent by the client while it has nothing else to send): the answer carries what was pushed to
 * the session since its last poll, or 0xFFFF when nothing was.
 */
package standin;

public final class PollService implements Service {
    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x02) {
            return false;
        }
        if (s.role != null) {
            for (Packet p : s.drain()) {
                out.add(p);
            }
        }
        return true;
    }
}
