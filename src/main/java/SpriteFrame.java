import javax.microedition.lcdui.Image;

/** An image from the image cache (CollisionMap.getSprite); offsetX and offsetY hold its width and height. */
final class SpriteFrame {
    Image image;
    int offsetX;
    int offsetY;

    SpriteFrame() {
    }
}
