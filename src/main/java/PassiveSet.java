// The passive bonuses of the play in progress (SoundManager.passives): items[n] is passive n.
// While its bonus is above 0, BossController.hasFlag(n) is up and LevelLoader adds the bonus to the
// damage of the projectiles passive n goes with (5: the orbs of set 9, 6: the shots of set 8).
final class PassiveSet {
    PassiveBonus[] items = new PassiveBonus[10];

    PassiveSet() {
        for (int i = 0; i < items.length; i++) {
            items[i] = new PassiveBonus();
        }
    }
}
