final class EffectDispatcher {
}
