// A sprite action played once over the HUD (Renderer.showBanner).
final class BannerState {
    boolean active;
    Menu sprite;
    Checkpoint anim = new Checkpoint();
    int x;
    int y;
}
