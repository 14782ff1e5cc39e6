final class BaseRecord {
}
