/**
 * The records of the run (CombatController.records): the achievements won in the profile and the
 * time limits of the stage's missions.
 */
final class GameEntityManager {
    public GameScreen2 game;

    public GameEntityManager() {
        game = GameScreen2.instance;
    }

    /**
     * Wins achievement id in the profile (no notice is shown) and adds value to its count; an
     * achievement won already stays as it is.
     */
    public final void unlock(int id, int value) {
        GameState3 profile = game.player.player;
        if (profile.flags[id]) {
            return;
        }
        profile.flags[id] = true;
        profile.spriteIds[id] += value;
    }

    /**
     * A mission with a time limit (mission.pak, minutes) fails once the stage has run longer;
     * elapsed is in milliseconds.
     */
    public final void checkTimeLimit(byte missionId, int elapsed) {
        GameState3 profile = game.player.player;
        if (elapsed < game.player.data.timeLimit(missionId) * 60 * 1000) {
            return;
        }
        for (int i = 0; i < profile.missions.length; i++) {
            if (profile.missions[i].id == missionId && !profile.missions[i].done) {
                profile.missions[i].failed = true;
            }
        }
    }
}
