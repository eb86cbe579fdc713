package unnamed;

/**
 * The field-map sprite state of one character: the player's own (GameState2.mapData) and each
 * other player's (CharacterList.sprites). MessageHandler makes a fresh one for each character a
 * map snapshot or an arrival brings; the field map animates it from there.
 */
public final class MapData {
}
