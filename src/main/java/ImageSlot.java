/**
 * One ImageTable entry: an image id, its SpriteFrame, a ttl and an active flag.
 */
final class ImageSlot {
    boolean active;
    int ttl;
    int id;
    SpriteFrame frame;
}
