/**
 * Holds render flags, sizes, a pivot menu and cursor input, plus fixed pools of 64 nodes and 64
 * links created up front.
 */
final class RenderState {
	boolean active;
	boolean paused;
	int width;
	int height;
	int depth;
	Menu pivot;
	RenderNode[] nodes;
	RenderLink[] links;
	InputState cursor = new InputState();

	RenderState() {
		this.pivot = new Menu();
		this.nodes = new RenderNode[64];
		this.links = new RenderLink[64];
		// Filling every slot here leaves no null entries in either pool after construction.
		for (int index = 0; index < 64; index++) {
			this.nodes[index] = new RenderNode();
		}
		for (int index = 0; index < 64; index++) {
			this.links[index] = new RenderLink();
		}
	}
}
