// Sub-state cursor of one screen kind: the sub-state it shows now. Its predecessor is kept in
// SceneController.stateTable[kind][value] (Renderer.setState/pushState/popState).
final class Cursor {
    int value;
}
