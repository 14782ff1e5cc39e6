final class SlotState{
  short slotId;
  short level;
  boolean enabled;
  boolean selected;
}
// CLASS END
