/**
 * The facing a script gives an actor (Actor.facingEffect): while enabled the actor shows action
 * direction of its own sprite set, played by anim, instead of its behaviour's animation.
 */
final class EffectSystem {
    boolean enabled;
    byte direction;
    Checkpoint anim = new Checkpoint();
}
