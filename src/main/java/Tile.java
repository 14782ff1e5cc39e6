final class Tile {
	short startX;
	short startY;
	boolean solid;
	boolean visited;
	short cost;
}
