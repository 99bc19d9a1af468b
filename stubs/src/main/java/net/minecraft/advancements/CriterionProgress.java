// Stand-in for Minecraft's CriterionProgress.
package net.minecraft.advancements;

public class CriterionProgress {
    /**
     * A bare flag, unlike Minecraft, which also records when the criterion was obtained.
     */
    private boolean done;

    public boolean isDone() {
        return done;
    }

    void grant() {
        done = true;
    }

    void revoke() {
        done = false;
    }
}
