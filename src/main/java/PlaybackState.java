/*
 * Playback bookkeeping: up to five MIDP media Players with volume, current and queued track, start
 * time, duration, looping and pause state.
 */
import javax.microedition.media.Player;

final class PlaybackState {
    Player[] players = new Player[5];
    int volumeLevel;
    int volume;
    int state;
    int track;
    boolean active;
    long startTime;
    int duration;
    boolean loop;
    boolean queued;
    int queuedTrack;
    int priority;
    boolean paused;
    int resumeTrack;
}
