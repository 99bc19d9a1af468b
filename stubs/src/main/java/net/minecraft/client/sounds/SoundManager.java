// Stand-in for Minecraft's SoundManager: plays client sounds, that is, keeps a list of them.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** Host side: every sound played so far. */
    public List<SimpleSoundInstance> played() {
        return played;
    }
}
