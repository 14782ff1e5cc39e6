/**
 * Declares no fields or methods, so its instances hold no state.
 */
final class MenuText {
}
