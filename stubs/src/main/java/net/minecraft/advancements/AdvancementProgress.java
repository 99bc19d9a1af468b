// Stand-in for Minecraft's AdvancementProgress: done when every criterion is done.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();

    public AdvancementProgress(Advancement advancement) {
        for (String c : advancement.criteria()) criteria.put(c, new CriterionProgress());
    }

    /**
     * Done only when every criterion is done, unlike Minecraft, where any one criterion of each
     * requirement group suffices.
     */
    public boolean isDone() {
        return !criteria.isEmpty() && criteria.values().stream().allMatch(CriterionProgress::isDone);
    }

    public CriterionProgress getCriterion(String name) {
        return criteria.get(name);
    }

    public Iterable<String> getCompletedCriteria() {
        List<String> out = new ArrayList<>();
        criteria.forEach((k, v) -> {
            if (v.isDone()) out.add(k);
        });
        return out;
    }

    /**
     * Grants here only flip a flag on one named criterion, so there is no timestamp and no update
     * of any requirements.
     */
    public boolean grantProgress(String name) {
        CriterionProgress c = criteria.get(name);
        if (c == null || c.isDone()) return false;
        c.grant();
        return true;
    }

    public boolean revokeProgress(String name) {
        CriterionProgress c = criteria.get(name);
        if (c == null || !c.isDone()) return false;
        c.revoke();
        return true;
    }
}
