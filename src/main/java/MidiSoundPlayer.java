/*
 * Plays background MIDI music. loadPlayers creates and prefetches five players from /r/0.mid to
 * /r/4.mid; play starts one of them at a volume taken from the settings; queue only records a
 * request with a priority; stop, pause and release end playback. All state lives in the shared
 * PlaybackState, and stopPlayback stops the player that Engine.index points at. loadPlayers must
 * run before play or queue, since it sets track, whose currentTime stamps each start.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class MidiSoundPlayer {

    /**
     * One entry per track index up to 35; play multiplies it by 1000, so track 0 gets a duration
     * of 21000.
     */
    private int[] trackDurations = {21, 16, 15, 15, 18, 12, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 1, 2, 1, 1, 1, 2};
    
    public PlaybackState playback;
    private GameScreen2 game;
    public Engine track;

    public MidiSoundPlayer() {
        playback = new PlaybackState();
        game = GameScreen2.instance;
    }

    public final void loadPlayers() {
        track = game.game;
        for (int i = 0; i < 5; i++) {
            try {
                playback.players[i] = Manager.createPlayer(
                    getClass().getResourceAsStream(new StringBuffer().append("/r/").append(i).append(".mid").toString()), 
                    "audio/midi"
                );
                playback.players[i].prefetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void play(int trackIndex, boolean shouldLoop) {
        // Indices 36 and above are ignored; only 0 to 4 have players, and the later check stops
        // the others before any track field changes.
        if (trackIndex >= 36) return;
        
        if (playback.volumeLevel > 0) {
            // A volumeLevel of 0 makes play do nothing; each level adds 20, so level 3 gives 60 on
            // VolumeControl's 0 to 100 scale.
            playback.volume = playback.volumeLevel * 20;
            if (playback.state == 2) return;
            
            if (trackIndex > 4) return;
            
            Engine.count = trackIndex;
            playback.track = trackIndex;
            playback.active = true;
            
            // startTrack first stops the player at the old Engine.index, so Engine.index is
            // updated only after it.
            startTrack(trackIndex);
            
            Engine.index = trackIndex;
            playback.startTime = track.currentTime;
            playback.duration = trackDurations[trackIndex] * 1000;
            
            playback.loop = shouldLoop;
            playback.queued = false;
            playback.active = true;
            playback.track = trackIndex;
            playback.startTime = track.currentTime;
            playback.duration = trackDurations[trackIndex] * 1000;
        }
    }

    public final void stop() {
        playback.priority = 0;
        if (playback.active) {
            stopPlayback();
            playback.active = false;
        }
    }

    // BattleScene's name for queue
    public final void play(int trackIndex, boolean shouldLoop, int priority) {
        queue(trackIndex, shouldLoop, priority);
    }

    public final void queue(int trackIndex, boolean shouldLoop, int priority) {
        // A lower priority never replaces a higher one. A request is taken when state is 0, when
        // state is 2 and it does not loop, or when state is 1 and it loops.
        if (priority < playback.priority) return;
        
        if ((playback.state != 2 || shouldLoop) &&
            (playback.state != 1 || !shouldLoop) &&
            playback.state != 0) return;
        
        playback.queuedTrack = trackIndex;
        playback.startTime = track.currentTime;
        playback.priority = priority;
        playback.loop = shouldLoop;
        playback.queued = true;
    }

    public final void resume(int trackIndex, boolean shouldLoop) {
        // Gives this request priority 1 before playing, so queue calls below priority 1 are
        // refused afterwards.
        playback.priority = 1;
        play(trackIndex, shouldLoop);
    }

    private boolean startTrack(int trackIndex) {
        stopPlayback();
        try {
            // The player always loops without end; shouldLoop only ends up in playback.loop.
            playback.players[trackIndex].setLoopCount(-1);
            VolumeControl volume = (VolumeControl) ((Controllable) playback.players[trackIndex]).getControl("VolumeControl");
            volume.setLevel(playback.volume);
            playback.players[trackIndex].start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public final void pause() {
        // Keeps the track in resumeTrack before stop clears the active flag.
        playback.resumeTrack = playback.track;
        stop();
    }

    public final void release() {
        for (int i = 0; i < 5; i++) {
            if (playback.players[i] != null) {
                playback.players[i].deallocate();
            }
        }
    }

    public final boolean stopPlayback() {
        try {
            // Returns false after printing when stopping throws, for instance when that player was
            // never created.
            playback.players[Engine.index].stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
