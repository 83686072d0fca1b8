package audio;

import com.badlogic.gdx.audio.Sound;

import java.util.ArrayDeque;

/**
 * Plays sound effects with at most init's count playing at once: a new play stops the oldest one
 * beyond the count.
 */
public class Audio {

    /**
     * Static, so one limit and one queue serve the whole app.
     */
    private static int maxSounds = 1;
    private static final ArrayDeque<Playing> playing = new ArrayDeque<>();

    private static class Playing {
        final Sound sound;
        final long id;

        Playing(Sound sound, long id) {
            this.sound = sound;
            this.id = id;
        }
    }

    public static void init(int maxSounds) {
        Audio.maxSounds = maxSounds;
        // Drops the tracked plays without stopping them; sounds already playing run on untracked.
        playing.clear();
    }

    public static void play(Sound sound, float volume) {
        long id = sound.play(volume);
        // libGDX returns -1 when the play failed; nothing is then tracked.
        if (id == -1) return;
        playing.addLast(new Playing(sound, id));
        // For example, with a limit of 2 the third play stops the first; with a limit of 0 each
        // play stops its own sound at once.
        while (playing.size() > maxSounds) {
            Playing oldest = playing.pollFirst();
            oldest.sound.stop(oldest.id);
        }
    }

    public static void stopAll() {
        for (Playing p : playing) {
            p.sound.stop(p.id);
        }
        playing.clear();
    }
}
