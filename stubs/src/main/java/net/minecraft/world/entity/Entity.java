// Stand-in for Minecraft's Entity: position, motion, tags, fire, names, removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import java.util.Collection;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps far less than Minecraft's Entity: there is no collision or fluid pushing, and tick only
 * counts age and fire down.
 */
public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new HashSet<>();
    private boolean removed;
    public int tickCount;
    public double fallDistance;
    protected boolean onGround = true;
    private boolean noGravity;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean invisible;
    private Component customName;
    private boolean customNameVisible;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    @Override
    public Map<AttachmentType<?>, Object> standin$attachments() {
        return attachments;
    }

    /** The players that see this entity (empty off the server). */
    public Collection<ServerPlayer> trackingPlayers() {
        return level instanceof ServerLevel sl ? sl.trackingPlayers(this) : java.util.List.of();
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return type.is(tag);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public void tick() {
        tickCount++;
        // Counts fire down without the burn damage Minecraft deals every 20 ticks, and water does
        // not put it out.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    // position and motion

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getY(double fraction) {
        return y + getBbHeight() * fraction;
    }

    public double getEyeY() {
        return y + getBbHeight() * 0.85;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 v) {
        setPos(v.x, v.y, v.z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void snapTo(Vec3 v) {
        setPos(v);
    }

    public boolean teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        return true;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    public void push(double dx, double dy, double dz) {
        deltaMovement = deltaMovement.add(dx, dy, dz);
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity e) {
        return distanceToSqr(e.x, e.y, e.z);
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public float distanceTo(Entity e) {
        return (float) Math.sqrt(distanceToSqr(e));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    // surroundings

    public boolean isInWater() {
        // Looks only at the fluid in the block at the entity's feet, whereas Minecraft reports a
        // flag that its tick sets from the water touching the bounding box.
        return level != null && level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isUnderWater() {
        return level != null && level.getFluidState(BlockPos.containing(x, getEyeY(), z)).is(FluidTags.WATER);
    }

    public boolean isInLava() {
        // Tests the block at the feet for lava, whereas Minecraft measures lava fluid height over
        // the bounding box.
        return level != null && level.getBlockState(blockPosition()).is(Blocks.LAVA);
    }

    // fire and freezing

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void igniteForTicks(int ticks) {
        remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    // tags and state

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // There is no limit here, whereas Minecraft refuses a new tag once an entity has 1024.
        return tags.add(tag);
    }

    public void discard() {
        removed = true;
        if (vehicle != null) stopRiding();
        passengers.forEach(p -> p.vehicle = null);
        passengers.clear();
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean shouldBeSaved() {
        return !removed;
    }

    public boolean saveAsPassenger(ValueOutput output) {
        if (!shouldBeSaved()) return false;
        // Writes only the id, whereas Minecraft goes on to save the whole entity after it.
        output.putString("id", EntityType.getKey(type).toString());
        return true;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    // names

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        // Returns the bare name, whereas Minecraft adds team formatting and a hover event.
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    // riding

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity e) {
        // Always succeeds here, whereas Minecraft returns false when an entity tries to ride
        // itself or the ride is not allowed.
        stopRiding();
        vehicle = e;
        e.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    // data components (variants)

    public <T> void setComponent(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + "]";
    }
}
