/**
 * The behaviour an actor carries out (Actor.action): the behaviour code, and where EffectDispatcher
 * runs it. A behaviour is entered once (its enter or start method) and then updated every frame
 * until it hands off to the next code with EffectDispatcher.updateSlot.
 */
final class ActionLog {
    // the actor whose behaviour this is
    Actor owner;
    // behaviour code (EffectDispatcher): 0 idle, 1 done (back to idle), 2 walk, 3 hurt, 4 dying,
    // 5 in the air, higher codes the moves; for projectiles the phase of the projectile
    int code;
    // -1: hits do not interrupt the behaviour (projectiles); 0 and above: a hit interrupts it
    int priority;
    // the code that was running before the current one
    int previous;
    // frames spent in the current code
    int frame;
}
