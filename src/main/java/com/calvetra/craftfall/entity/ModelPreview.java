/*
 * Keeps a stationary, invulnerable display mob with no AI. Its model name, scale, option flags,
 * one-shot lifetime and click action are held in synced entity data so clients can read them.
 * Setting the scale or the interaction also resizes the SCALE attribute, which gives interactive
 * displays a large clickable hitbox. Each tick, a display without an interaction is checked
 * against its one-shot limit or the ten-minute default and discarded on the server once past it;
 * interactive ones stay. Model, scale, options and interaction are saved, but the one-shot limit
 * is not.
 */
package com.calvetra.craftfall.entity;

import com.calvetra.craftfall.lobby.LobbyService;
import com.calvetra.craftfall.rift.RiftGate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A model display anchor: an entity that shows the model it names. It never
 * moves or attacks and cannot be hurt. Model, scale, an options bitmask and a
 * click action live in synced entity data. Non-interactive displays discard
 * themselves after a lifetime.
 */
public class ModelPreview extends Mob {
    /**
     * An empty model name is the default until setModelName is called.
     */
    private static final EntityDataAccessor<String> MODEL =
            SynchedEntityData.defineId(ModelPreview.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.defineId(ModelPreview.class, EntityDataSerializers.FLOAT);

    /** Ten minutes — displays discard themselves when forgotten. */
    private static final int LIFETIME = 20 * 60 * 10;

    /** A one-shot display discards itself after this many ticks; 0 means the
     *  default {@link #LIFETIME} applies. */
    private static final EntityDataAccessor<Integer> ONE_SHOT =
            SynchedEntityData.defineId(ModelPreview.class, EntityDataSerializers.INT);

    public ModelPreview(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        setNoGravity(true);
        setInvulnerable(true);
        // No AI is doubled by the empty aiStep and registerGoals overrides below.
        setNoAi(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // OPTIONS and INTERACTION are declared further down, but as static fields they are
        // initialised before any instance defines its data.
        builder.define(MODEL, "");
        builder.define(SCALE, 1f);
        builder.define(ONE_SHOT, 0);
        builder.define(OPTIONS, 0);
        builder.define(INTERACTION, "");
    }

    public String getModelName() { return entityData.get(MODEL); }
    public void setModelName(String name) { entityData.set(MODEL, name); }
    public float getModelScale() { return entityData.get(SCALE); }
    /**
     * A scale change also changes the hitbox size, so it must go through here rather than setting
     * SCALE directly.
     */
    public void setModelScale(float scale) { entityData.set(SCALE, scale); resizeHitbox(); }

    /** Enlarge the body hitbox of interactive displays so the whole model is clickable. */
    private void resizeHitbox() {
        // Only the server sets the attribute; with no level yet, or on a client, it does nothing.
        if (level() == null || level().isClientSide()) return;
        AttributeInstance inst = getAttribute(Attributes.SCALE);
        if (inst == null) return;
        // For example, an interactive display at scale 0.5 gets 11 × 0.5 = 5.5. At scale 0.1 the
        // scale is clamped to 0.25, giving 2.75. A non-interactive display resets to 1.0.
        double next = getInteraction().isEmpty()
                ? 1.0 : 11.0 * Math.max(0.25f, getModelScale());
        // Writing only on change avoids a redundant attribute update on every call.
        if (inst.getBaseValue() != next) inst.setBaseValue(next);
    }

    /** Display option flags. */
    private static final EntityDataAccessor<Integer> OPTIONS =
            SynchedEntityData.defineId(ModelPreview.class, EntityDataSerializers.INT);
    /**
     * Powers of two, so flags combine with bitwise OR; for example, FLIP with FACE_VIEWER is 5.
     */
    public static final int OPT_FLIP = 1;
    public static final int OPT_GROUND = 2;
    public static final int OPT_FACE_VIEWER = 4;

    /** Click action: "", "gamemode", "rift", "tutorial_guide". Synced so the client can see it. */
    private static final EntityDataAccessor<String> INTERACTION =
            SynchedEntityData.defineId(ModelPreview.class, EntityDataSerializers.STRING);
    public static final String INTERACT_GAMEMODE = "gamemode";
    public static final String INTERACT_RIFT = "rift";
    /**
     * mobInteract has no branch for this id: it returns PASS on the server, but the id still makes
     * the display pickable and stops it from expiring.
     */
    public static final String INTERACT_TUTORIAL = "tutorial_guide";

    public String getInteraction() { return entityData.get(INTERACTION); }
    public void setInteraction(String id) {
        // Null is stored as the empty string, which everywhere here means "not interactive".
        entityData.set(INTERACTION, id == null ? "" : id);
        resizeHitbox();
    }
    public int getOptions() { return entityData.get(OPTIONS); }
    public void setOptions(int flags) { entityData.set(OPTIONS, flags); }

    public int getOneShot() { return entityData.get(ONE_SHOT); }
    /**
     * Negative values are clamped to 0, which selects the default LIFETIME.
     */
    public void setOneShot(int ticks) { entityData.set(ONE_SHOT, Math.max(0, ticks)); }

    @Override
    public void tick() {
        super.tick();
        // Interactive displays never expire.
        if (!getInteraction().isEmpty()) {
            return;
        }
        int oneShot = getOneShot();
        // For example, a one-shot of 40 is discarded at tickCount 41, while 0 lasts until
        // tickCount 12001.
        int limit = oneShot > 0 ? oneShot : LIFETIME;
        // Only the server discards; client copies are removed when the server's removal reaches
        // them.
        if (!level().isClientSide() && tickCount > limit) {
            discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("CFModel", getModelName());
        tag.putFloat("CFScale", getModelScale());
        tag.putInt("CFOptions", getOptions());
        tag.putString("CFInteract", getInteraction());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Scale is read before interaction, so the final setInteraction call recomputes the hitbox
        // with both values known.
        setModelName(tag.getString("CFModel"));
        if (tag.contains("CFScale")) setModelScale(tag.getFloat("CFScale"));
        if (tag.contains("CFOptions")) setOptions(tag.getInt("CFOptions"));
        if (tag.contains("CFInteract")) setInteraction(tag.getString("CFInteract"));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide()) {
            // Claim the interaction only when we're interactive, so a plain
            // display model still lets block-placement right-clicks through.
            return getInteraction().isEmpty()
                    ? InteractionResult.PASS
                    : InteractionResult.CONSUME;
        }
        if (INTERACT_RIFT.equals(getInteraction())
                && player instanceof ServerPlayer sp) {
            // If no RiftGate is near, nothing toggles but the click still reports SUCCESS.
            RiftGate gate = RiftGate.near(sp);
            if (gate != null) gate.toggle(sp);
            return InteractionResult.SUCCESS;
        }
        if (INTERACT_GAMEMODE.equals(getInteraction())
                && player instanceof ServerPlayer sp) {
            LobbyService.openPicker(sp);
            return InteractionResult.CONSUME;
        }
        // Covers the empty interaction, tutorial_guide, any other id, and non-server players.
        return InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() {
        // Non-interactive displays let the crosshair pass through to what lies behind them.
        return !getInteraction().isEmpty();
    }

    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    @Override protected void registerGoals() {}
    @Override public void aiStep() {}
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) {}
    @Override public boolean canBeCollidedWith() { return false; }
}
