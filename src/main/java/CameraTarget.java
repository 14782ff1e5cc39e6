// Where the camera of a room (TileMap.target) was told to look, and where its pan goes (world pixels).
final class CameraTarget {
    // the point the camera centres on once it is there (HudRenderer.scrollTo, panTo)
    int x;
    int y;
    // the point a pan moves the camera's centre to (HudRenderer.panTo; SceneController's moveTo)
    int destX;
    int destY;
}
