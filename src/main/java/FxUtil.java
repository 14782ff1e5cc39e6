final class FxUtil {
    /** Shakes the screen by up to amount pixels for a few frames while subject is alive. */
    static void shake(Actor subject, int amount) {
        ShakeState shake = GameScreen2.instance.effects.shake;
        shake.active = true;
        shake.subject = subject;
        shake.amount = amount;
        shake.time = 8;
    }

    /** Shakes the room's view by up to amount pixels for a few frames. */
    static void shake(TileMap map, int amount) {
        map.shakeTime = 8;
        map.shakePower = amount;
    }
}
