// A byte buffer and the number of its bytes in use (the stage buffer stored after the profile in a save).
final class AudioBuffer {
    byte[] data;
    int length;
}
