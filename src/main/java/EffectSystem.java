final class EffectSystem {
}
