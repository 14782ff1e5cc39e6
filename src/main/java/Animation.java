/**
 * Declares no fields, constructors or methods, so it holds no state and does nothing.
 */
final class Animation {
}
