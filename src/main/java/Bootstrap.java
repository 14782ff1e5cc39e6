/**
 * Holds no state; constructing it only creates a Placeholder, which it does not keep.
 */
final class Bootstrap {
	Bootstrap() {
		new Placeholder();
	}
}
