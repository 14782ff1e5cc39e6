/**
 * Sprite data read from an ".sp1" file by SpriteManager.load: the actions ("sprites"), their
 * frames, the image parts drawn for each frame and the boxes of each frame.
 */
final class Menu {
    boolean loaded;
    short spriteCount;
    short frameCount;
    short partCount;
    short boxCount;

    // per action: index of its first frame and its number of frames
    short[] spriteStart;
    byte[] framesPerSprite;

    // per frame: first part, part count, first box, box count, duration in ticks
    short[] partStart;
    byte[] partsPerFrame;
    short[] boxStart;
    byte[] boxesPerFrame;
    short[] frameDuration;

    // per part: image id, depth offset, flags, alpha, scale shift, colour, offsets
    short[] partFrame;
    byte[] partLayer;
    int[] partFlags;
    byte[] partClipY;
    byte[] partScaleShift;
    int[] partClipX;
    short[] partOffsetX;
    short[] partOffsetY;

    // per box: kind and edges
    byte[] boxKind;
    short[] boxLeft;
    short[] boxTop;
    short[] boxRight;
    short[] boxBottom;

    // MainScreen's name for framesPerSprite (set with it in SpriteManager.load/clearSpriteData)
    byte[] rowLengths;
    // MainScreen's name for partsPerFrame (set with it in SpriteManager.load/clearSpriteData)
    byte[] layerCounts;
    // MainScreen's name for partFrame (set with it in SpriteManager.load/clearSpriteData)
    short[] spriteIds;
    // MainScreen's name for partLayer (set with it in SpriteManager.load/clearSpriteData)
    byte[] depths;
}
