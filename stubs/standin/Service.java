/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. One job area of
 * the server stand-in (login, the field map, chat, a shop...): it answers the request slots of its
 * area. Each area is one class listed once in Services.
 */
package standin;

public interface Service {
    /**
     * Called once before the server answers anything: add to the world what the area needs (item
     * copies in world.items, an NPC's goods in world.ext...).
     */
    default void start(World world) {
    }

    /**
     * Answers the request when its slot is this area's: adds the replies to out (several go back in
     * one 0xA0 batch, none as 0xFFFF), pushes what other roles must see to their sessions, and
     * returns true. Returns false to leave the request to the next service in Services. s.role is
     * null until the client has chosen a role (0x18), and for a role id no session has chosen.
     */
    boolean handle(Session s, Request r, Replies out);
}
