final class ConfigStore {
}
