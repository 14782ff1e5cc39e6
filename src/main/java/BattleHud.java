/**
 * HUD state of the stage play screen that SceneController clears when the stage is entered.
 */
final class BattleHud {
    HudMenu menu = new HudMenu();
    HudPopup popup = new HudPopup();
}
