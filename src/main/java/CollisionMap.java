import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The image cache: images by numeric id ("/img/png" + id + ".png") in a 512-slot table. Every
 * use sets the slot's time to live again; GameScreen2.paint counts it down each frame and
 * expires the slots that reach 0, so images not drawn for a while are released.
 */
final class CollisionMap {
    static final int SLOTS = 512;
    static final int TTL = 300;

    public ImageTable table;
    public Graphics2 camera;
    public GameScreen2 screen;

    public CollisionMap() {
        screen = GameScreen2.instance;
    }

    public final void init() {
        table = new ImageTable();
        table.entries = new ImageSlot[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            table.entries[i] = new ImageSlot();
        }
    }

    /**
     * Returns the image with the given id, loading it on first use. A missing image gives a
     * frame without image and size 0, which Graphics2 skips.
     */
    public final SpriteFrame getSprite(int id) {
        int home = (id & 0x7FFFFFFF) % SLOTS;
        int free = -1;
        int oldest = home;
        for (int n = 0; n < SLOTS; n++) {
            int slot = (home + n) % SLOTS;
            ImageSlot entry = table.entries[slot];
            if (entry.active) {
                if (entry.id == id) {
                    entry.ttl = TTL;
                    return entry.frame;
                }
                if (entry.ttl < table.entries[oldest].ttl) {
                    oldest = slot;
                }
            } else if (free < 0) {
                free = slot;
            }
        }
        if (free < 0) {
            expire(oldest);
            free = oldest;
        }
        SpriteFrame frame = new SpriteFrame();
        try {
            frame.image = Image.createImage(new StringBuffer("/img/png").append(id).append(".png").toString());
            frame.offsetX = frame.image.getWidth();
            frame.offsetY = frame.image.getHeight();
        } catch (IOException e) {
            System.out.println(new StringBuffer("image ").append(id).append(" not found").toString());
        }
        ImageSlot entry = table.entries[free];
        entry.id = id;
        entry.frame = frame;
        entry.ttl = TTL;
        entry.active = true;
        return frame;
    }

    // BattleScene's name for getSprite
    public final SpriteFrame getImage(int id) {
        return getSprite(id);
    }

    // StageScreen's name for getSprite
    public final SpriteFrame getFrame(int id) {
        return getSprite(id);
    }

    // SelectMenu's name for getSprite
    public final SpriteFrame lookup(int id) {
        return getSprite(id);
    }

    // MainScreen's name for getSprite
    public final SpriteFrame getString(int id) {
        return getSprite(id);
    }

    // MainScreen's other name for getSprite
    public final SpriteFrame select(int id) {
        return getSprite(id);
    }

    // SceneController's name for getSprite
    public final SpriteFrame get(int id) {
        return getSprite(id);
    }

    /** Releases the image of a slot. */
    public final void expire(int slot) {
        ImageSlot entry = table.entries[slot];
        if (entry.frame != null && camera != null && camera.sourceImage == entry.frame.image) {
            camera.currentImage = null;
            camera.sourceImage = null;
        }
        entry.active = false;
        entry.ttl = 0;
        entry.frame = null;
    }

    /** Releases every cached image. */
    public final void clear() {
        for (int i = 0; i < SLOTS; i++) {
            if (table.entries[i].active) {
                expire(i);
            }
        }
    }
}
