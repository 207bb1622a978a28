// Stand-in for Minecraft: a living entity (health, attributes, effects, equipment, hurt/death posting NeoForge events); not the real game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    public float xxa, yya, zza;
    public float yBodyRot, yHeadRot, yBodyRotO, yHeadRotO;
    protected int noActionTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private LivingEntity lastHurtMob;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.SCALE).add(Attributes.JUMP_STRENGTH);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1f; }
    @Override public float getBbWidth() { return super.getBbWidth() * getScale(); }
    @Override public float getBbHeight() { return super.getBbHeight() * getScale(); }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float h) {
        this.health = Math.max(0f, Math.min(h, getMaxHealth()));
        // Raising health above zero also clears the dead flag and the death timer here, which the
        // game's setHealth does not do.
        if (health > 0 && dead) { dead = false; deathTime = 0; }
    }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0f; }

    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        if (amount > 0 && health > 0) setHealth(health + amount);
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // No effect events are posted and no canBeAffected check is made here, both of which the
        // game's addEffect does before it applies an effect.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) { activeEffects.put(effect.getEffect(), new MobEffectInstance(effect)); return true; }
        return old.update(effect);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) if (!it.next().tick()) it.remove();
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) out.add(getItemBySlot(s));
        return out;
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float v) { yHeadRot = v; }
    @Override public void setYBodyRot(float v) { yBodyRot = v; }
    public void setNoActionTime(int ticks) { noActionTime = ticks; }
    /**
     * Always right here, while in the game a mob can be left-handed and a player's main arm
     * follows its settings.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) { swinging = true; swingingArm = hand; }
    public void swing(InteractionHand hand, boolean updateSelf) { swing(hand); }
    public void startUsingItem(InteractionHand hand) {
        // Use starts here even with an empty hand or while another item is in use, whereas the
        // game ignores the call in both cases.
        useItem = getItemInHand(hand);
        usedHand = hand;
        useItemRemaining = useItem.getItem().getUseDuration(useItem, this);
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; }
    /** The use key let go: the item hears how much use time was left, then use stops. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    /**
     * Fixed at false, so ladders and vines are never climbable here, unlike the game, which checks
     * the block at the feet.
     */
    public boolean onClimbable() { return false; }
    public boolean canAttack(LivingEntity target) { return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.isAlive(); }

    // ---- combat memory ----
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    /**
     * Nothing here ever clears this memory, whereas the game forgets the attacker once it dies or
     * 100 ticks after the hit.
     */
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtByPlayer(Player player) { lastHurtByPlayer = player; }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }
    public LivingEntity getLastAttacker() { return lastHurtByMob; }

    // ---- damage ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        if (amount <= 0) return false;
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            fresh = false;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity l) {
            setLastHurtByMob(l);
            l.setLastHurtMob(this);
            if (l instanceof Player p) setLastHurtByPlayer(p);
        }
        actuallyHurt(source, container, amount);
        if (fresh && attacker != null && source.getDirectEntity() != null) {
            double dx = attacker.getX() - getX(), dz = attacker.getZ() - getZ();
            knockback(0.4, dx, dz);
            hurtMarked = true;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, DamageContainer container, float amount) {
        if (!source.bypassesArmor()) {
            float armor = getArmorValue();
            // Armour toughness is ignored here. The game divides the damage by 2 + toughness / 4,
            // so the two match only at toughness 0. For example, armour 10 and damage 8 give
            // max(2, 6) = 6, and 8 × (1 − 6/25) = 6.08.
            amount = amount * (1f - Math.min(20f, Math.max(armor / 5f, armor - 4f * amount / 8f)) / 25f);
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) amount = Math.max(0f, amount * (1f - (resistance.getAmplifier() + 1) * 0.2f));
        container.setNewDamage(amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        amount = container.getNewDamage();
        if (amount <= 0) return;
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void knockback(double strength, double dx, double dz) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, dx, dz);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        double len = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        if (strength <= 0 || len < 1e-5) return;
        setDeltaMovement(getDeltaMovement().x / 2 - event.getRatioX() / len * strength,
                onGround() ? Math.min(0.4, getDeltaMovement().y / 2 + strength) : getDeltaMovement().y,
                getDeltaMovement().z / 2 - event.getRatioZ() / len * strength);
    }

    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (!level().isClientSide()) dropAllDeathLoot(source);
    }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        dropCustomDeathLoot(source, drops);
        // Counts as recently hit once any player has ever hurt this body, whereas the game counts
        // a player hit as recent for only 100 ticks.
        boolean recentlyHit = lastHurtByPlayer != null;
        dropExperience(source);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (ItemEntity item : event.getDrops()) level().addFreshEntity(item);
    }

    /** Items this entity leaves at death; the stand-in has no loot tables. */
    protected void dropCustomDeathLoot(DamageSource source, List<ItemEntity> drops) {}
    protected void dropExperience(DamageSource source) {}

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved() && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        // A max health that dropped (a modifier removed) takes the excess health with it, as the game does for an updated attribute.
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        // An item held in use ticks until its use time runs out or the hand no longer holds it.
        if (isUsingItem()) {
            if (getItemInHand(usedHand).getItem() != useItem.getItem()) stopUsingItem();
            else {
                useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
                if (--useItemRemaining <= 0) stopUsingItem();
            }
        }
        aiStep();
        // A player moves on its own client: motion the server sends it (marked with hurtMarked: a dash, a
        // knockback) is played out here the way the client would, until the body settles.
        if (this instanceof Player && hurtMarked) { hurtMarked = false; clientPushed = true; }
        if ((!(this instanceof Player) || clientPushed) && !isRemoved()) moveByMotion();
        if (clientPushed && getDeltaMovement().lengthSqr() < 1.0E-7) clientPushed = false;
        // A player at rest stands where it was put: on the ground when a solid block is under its feet.
        else if (this instanceof Player && !clientPushed && !isRemoved())
            setOnGround(level().getBlockState(BlockPos.containing(getX(), getY() - 0.01, getZ())).blocksMotion());
    }

    /** Host: a player whose client is playing out motion the server sent it. */
    private boolean clientPushed;

    /**
     * Host: a non-player body that was pushed (its motion is not zero) moves by its motion each tick:
     * it stops against a solid block, falls under gravity unless it flies, lands on a solid block and
     * slows by friction until it settles. A body nobody pushed stays where it is.
     */
    private void moveByMotion() {
        Vec3 m = getDeltaMovement();
        if (noPhysics || m.lengthSqr() < 1.0E-7) return;
        Level lv = level();
        double nx = getX() + m.x, nz = getZ() + m.z;
        // Collision here tests one block at the destination point just above the feet, not the
        // body's whole box as the game does.
        if (lv.getBlockState(BlockPos.containing(nx, getY() + 0.01, nz)).blocksMotion()) {
            nx = getX();
            nz = getZ();
            m = new Vec3(0, m.y, 0);
        }
        boolean flies = isNoGravity() || this instanceof net.minecraft.world.entity.monster.Ghast
                || this instanceof net.minecraft.world.entity.monster.Phantom;
        double ny = getY() + m.y;
        boolean ground = false;
        // A fast fall stops on the first solid block it passes, not only on one where it ends.
        int lowest = (int) Math.floor(ny - 0.01);
        for (int y = Math.max(lowest, (int) Math.floor(getY()) - 1); m.y <= 0 && !ground && y >= lowest; y--) {
            if (lv.getBlockState(BlockPos.containing(nx, y, nz)).blocksMotion()) {
                // Lands on top of the full block whatever its shape, while the game collides with
                // the real shape, so there a slab stops a fall half a block lower.
                ny = y + 1;
                ground = true;
            }
        }
        // As in the game: the drop is counted while falling, and landing on it ends the fall.
        if (!ground && !flies && ny < getY()) fallDistance += (float) (getY() - ny);
        setPos(nx, ny, nz);
        setOnGround(ground);
        if (ground && fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
        if (ground) resetFallDistance();
        double friction = ground ? 0.546 : 0.91;
        double vy = ground || flies ? 0 : (m.y - 0.08) * 0.98;
        Vec3 next = new Vec3(m.x * friction, vy, m.z * friction);
        setDeltaMovement(ground && next.x * next.x + next.z * next.z < 1.0E-5 ? Vec3.ZERO : next);
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    /** Landing after a fall: posts LivingFallEvent; unless cancelled, hurts by the blocks past 3, times the multiplier. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        // The safe drop is fixed at 3 blocks here, ignoring the safe-fall-distance and
        // fall-damage-multiplier attributes and the jump boost that the game applies. For example,
        // a 5.5-block fall at multiplier 1 gives ceil(2.5) = 3 damage.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && hurt(source, damage);
    }

    public void aiStep() {}
    @Override
    public boolean isPickable() { return !isRemoved(); }
    /** As in the game, killing a living body is a death (death event, drops), not a silent removal. */
    @Override
    public void kill() {
        if (isRemoved() || isDeadOrDying()) return;
        // Skips hurt, so no incoming-damage or damage events fire, whereas the game's kill goes
        // through hurt with a generic-kill source.
        setHealth(0f);
        die(damageSources().generic());
    }
    protected void doPush(Entity entity) {}

    // ---- save ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (MobEffectInstance e : activeEffects.values()) list.add(e.save());
            tag.put("active_effects", list);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("active_effects")) {
            net.minecraft.nbt.ListTag list = tag.getList("active_effects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance e = MobEffectInstance.load(list.getCompound(i));
                if (e != null) activeEffects.put(e.getEffect(), e);
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
