/**
 * One actor of the stage: the player, a monster or NPC, or a short-lived projectile or effect.
 * The 128 actors live in ActorManager.actors and are reused; active tells the ones in play.
 * Positions are world pixels: posX is the left edge, posY the top edge, the feet are at
 * posY + height. facingLeft is true when the actor faces +x (the way the art is drawn; an actor
 * facing -x is drawn mirrored): LevelLoader's spawn offsets put projectiles ahead of an actor
 * whose facingLeft is true, and the other screens read it as facing right.
 */
final class Actor {
    // in play (a taken slot of the pool)
    boolean active;
    // index in ActorManager.actors; the slot EffectDispatcher.updateSlot is called with
    short slotId;
    // the behaviour it carries out (EffectDispatcher), owned by this actor
    ActionLog action = new ActionLog();
    // template the actor was made from (ActorManager.initByType)
    short type;
    // category: 0 NPC, 1 player, 2 monster, 5 boss, 12 projectile or effect, 13 placed object
    byte kind;
    // side: actors of one group never hit each other (0 the player's side, 1 the monsters)
    byte group;
    // the actor a projectile or effect was spawned by
    Actor parent;
    // the last actor this one struck
    Actor chained;

    short posX;
    short posY;
    short width;
    short height;
    // pixels per frame; velocityY grows by gravity each frame while the actor falls
    short velocityX;
    short velocityY;
    boolean facingLeft;
    // 1: ActorManager moves the actor by its velocity every frame (against the blocked cells);
    // 0: its behaviour moves it (advanceStep or posX += velocityX)
    byte phase;
    // gravity in pixels per frame per frame
    byte gravity;
    // set by the last move when the actor stands on (or ran into) a blocked cell
    boolean touched;
    // the cell of the actor's feet, and the first blocked row at or below it (its floor)
    short cellX;
    short cellY;
    short floorRow;
    // how far the hit box is raised above posY
    short bodyOffset;

    // the animation: the sprite set of the behaviour running and the place in it
    Menu moveData;
    // the sprite set of its own body (0 stand, 1 walk, 2 hurt, 3 dying, 4 jump)
    Menu bodySet;
    Checkpoint sprite = new Checkpoint();
    // draw layer (ActorManager.create); higher layers are drawn later
    byte layer;
    // 0..32: how far the actor is faded out (32 = not drawn)
    short fade;
    // costume of the player's actor
    byte appearance;

    // scratch state of the behaviours (LevelLoader)
    byte timer;
    boolean flag;
    boolean charging;
    boolean ready;
    short damage;
    byte variant;
    byte power;

    // fighting values (ActorManager.initByType, Monster.pak for monsters)
    short hp;
    short maxHp;
    short attack;
    short defense;
    // walking speed in pixels per frame
    byte speed;
    int exp;
    short gold;
    // Monster.pak row of a monster or NPC, global item id of an item lying in the room, -1 others
    short nameId;
    // frames left of the blink after a hit (0: not hurt); no hit lands while it runs
    byte hurt;
    // the actors already struck by the move in progress, one bit per slot
    long[] struck = new long[2];

    // script control (GameScreen3): the column to walk to (-1 none), frames left of its fade-in,
    // the facing shown
    short targetX = -1;
    short waitTime;
    EffectSystem facingEffect = new EffectSystem();

    Actor() {
        action.owner = this;
    }
}
