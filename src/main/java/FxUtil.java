final class FxUtil {
}
