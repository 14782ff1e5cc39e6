import javax.microedition.lcdui.Image;

final class SpriteFrame {
    Image image;
    int offsetX;
    int offsetY;

    SpriteFrame() {
    }
}
