// Stand-in for Minecraft's AttributeInstance: base value plus modifiers by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onDirty = onDirty;
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public void setBaseValue(double value) {
        baseValue = value;
        onDirty.accept(this);
    }

    /**
     * Recomputes on each call without clamping; Minecraft caches the value and clamps it to the
     * attribute's range.
     */
    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        double total = v;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += v * m.amount();
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1 + m.amount();
        return total;
    }

    /**
     * Kept in the same map as transient ones; Minecraft tracks permanent modifiers apart for
     * saving.
     */
    public void addOrReplacePermanentModifier(AttributeModifier m) {
        modifiers.put(m.id(), m);
        onDirty.accept(this);
    }

    public void addOrUpdateTransientModifier(AttributeModifier m) {
        modifiers.put(m.id(), m);
        onDirty.accept(this);
    }

    public boolean removeModifier(Identifier id) {
        if (modifiers.remove(id) == null) return false;
        onDirty.accept(this);
        return true;
    }
}
