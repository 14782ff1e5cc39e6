final class SlotState{
  short x;
  short y;
  boolean active;
  boolean flag;
}
// CLASS END
