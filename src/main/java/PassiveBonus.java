// One passive of the play in progress (PassiveSet): the damage it adds to a hit, 0 while it is off.
final class PassiveBonus {
    int bonus;
}
