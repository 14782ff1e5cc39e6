// The achievement notice panel: its picture (/r/16.sp1) and the notices waiting in it.
final class PanelState {
    Menu anim = new Menu();
    Checkpoint action = new Checkpoint();
    ScrollState scroll = new ScrollState();
}
