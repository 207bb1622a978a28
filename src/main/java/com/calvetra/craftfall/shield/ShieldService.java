package com.calvetra.craftfall.shield;

import com.calvetra.craftfall.ability.DashService;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Wires the Paladin's shield progression to game mechanics.
 *
 * <ul>
 *   <li>XP gains on incoming damage (cap'd XP, scaling shield level) and on
 *       healing received (+15% healing tier).</li>
 *   <li>Damage reduction scaling with shield level, applied on damage.</li>
 *   <li>Aura radius (level 20): allies within 15 blocks take 15% less harm.</li>
 *   <li>Magic nullification (level 30): witch-resistant and magic-typed damage
 *       to the shield's wielder is zeroed.</li>
 *   <li>Giant form (level 40): +2 scale and +30% max health, toggled with /cf giant.</li>
 *   <li>Weaponised dash (level 50): dashing hurts nearby creatures and
 *       shelters the wielder.</li>
 * </ul>
 */
public class ShieldService {
    /**
     * One id serves both the SCALE and the MAX_HEALTH modifiers. Each attribute keeps its own
     * modifier set.
     */
    private static final ResourceLocation SIZE_ID =
        ResourceLocation.fromNamespaceAndPath("craftfall", "shield_giant");
    /** Persistent-data flag set (via /cf giant) when the player turns giant size off. */
    public static final String GIANT_OFF = "craftfall_giant_off";

    /** Toggle whether the advanced shield's giant size is worn. Returns the new state (true = on). */
    public static boolean toggleGiant(ServerPlayer p) {
        CompoundTag data = p.getPersistentData();
        // An absent flag reads false, so giant size is on by default once level 40 is reached.
        boolean nowOff = !data.getBoolean(GIANT_OFF);
        data.putBoolean(GIANT_OFF, nowOff);
        // onTick applies the change within 20 ticks.
        return !nowOff;
    }

    public static boolean giantWanted(ServerPlayer p) {
        return !p.getPersistentData().getBoolean(GIANT_OFF);
    }

    public static boolean active(ServerPlayer p) {
        // Both the offhand ShieldItem and the Paladin pathway are required. Without either,
        // levelOf reports 0.
        if (!(p.getOffhandItem().getItem() instanceof ShieldItem)) return false;
        PlayerData data = p.getData(CFAttachments.PLAYER_DATA);
        return Pathway.byId(data.getPathway())
            == Pathway.PALADIN;
    }

    public static int levelOf(ServerPlayer p) {
        // ShieldData levels are always at least 1, so 0 here means only "inactive".
        if (!active(p)) return 0;
        return p.getData(CFAttachments.SHIELD).level();
    }

    /** Award XP for work the shield did. */
    public static void feed(ServerPlayer p, float amount) {
        if (amount <= 0.0f || !active(p)) return;
        ShieldData d = p.getData(CFAttachments.SHIELD);
        int before = d.level();
        // Rounded up, so 0.2 damage still earns 1 XP.
        d.addXp((long) Math.ceil(amount));
        int after = d.level();
        // Only the level reached is announced. If one gain crosses several levels, only the final
        // level's tier message is sent.
        if (after <= before) return;
        p.sendSystemMessage(Component.literal("Your shield reaches level " + after + ".").withStyle(ChatFormatting.GOLD));
        String tier = ShieldLevels.tierUnlockedAt(after);
        if (tier != null) p.sendSystemMessage(Component.literal(tier).withStyle(ChatFormatting.YELLOW));
    }

    /** Level 50 only: a dash hurts every non-player living thing within 3 blocks. */
    public static void dashStrike(ServerPlayer p) {
        int level = levelOf(p);
        if (!ShieldLevels.weaponisedDash(level)) return;
        // Example: shield level 50 and player level 20 give 12 × 50 × (1 + 1.0) = 1200 damage.
        float damage = DASH_DAMAGE_FLAT * level
            * (1.0f + p.getData(CFAttachments.PLAYER_DATA).getLevel()
                * 0.05f);
        AABB box = p.getBoundingBox().inflate(3.0);
        for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, box,
                x -> x != p && x.isAlive() && !(x instanceof ServerPlayer))) {
            e.hurt(p.damageSources().playerAttack(p), damage);
        }
        if (p.level() instanceof ServerLevel lvl) {
            lvl.playSound(null, p.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.9f, 0.6f);
        }
    }

    /** Dash damage per shield level, before scaling by player level. */
    private static final float DASH_DAMAGE_FLAT = 12.0f;

    // --- Reduction on incoming damage. Lowest priority so we scale last.

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDamage(LivingDamageEvent.Pre event) {
        // This runs at LOWEST priority, after onMagic, so a hit that onMagic zeroed is skipped
        // below and earns no XP.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int level = levelOf(p);
        if (level <= 0) return;
        float damage = event.getNewDamage();
        if (damage <= 0.0f) return;
        // Recent charges soak almost all. Otherwise reduction scales with level.
        boolean dashing = ShieldLevels.weaponisedDash(level) && DashService.dashedRecently(p, 10);
        float reduction = dashing
            ? ShieldLevels.DASH_DR
            : ShieldLevels.damageReduction(level);
        // Example: 20 damage at level 30 becomes 14, and while dashing it becomes 2. The floor
        // only bites if a reduction ever exceeds 0.90.
        float after = Math.max(damage * ShieldLevels.DR_FLOOR,
            damage * (1.0f - reduction));
        event.setNewDamage(after);
        // XP comes from the damage actually taken after reduction, not from the incoming amount.
        feed(p, after);
    }

    // --- Aura at level 20: unshielded players near a shield take 15% less damage.

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onNearbyDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (levelOf(victim) > 0) return; // a shielded player is shelter, not sheltered
        float damage = event.getNewDamage();
        if (damage <= 0.0f) return;
        AABB box = victim.getBoundingBox().inflate(ShieldLevels.SHELTER_RADIUS);
        // The first sheltering player found applies the reduction and the loop returns, so several
        // shields never stack.
        for (ServerPlayer other : victim.level().getEntitiesOfClass(ServerPlayer.class, box)) {
            if (other == victim || other == event.getSource().getEntity()) continue;
            if (!ShieldLevels.shelters(levelOf(other))) continue;
            // Scaled from the amount read above, as it stood when this handler ran.
            event.setNewDamage(damage * (1.0f - ShieldLevels.SHELTER_DR));
            return;
        }
    }

    // --- Healing tier: heals received are boosted from level 10 and feed the shield.

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        int level = levelOf(p);
        if (level <= 0) return;
        // Example: a 4-point heal at level 10+ becomes 4.6. XP counts the boosted amount.
        float healed = event.getAmount() * (1.0f + ShieldLevels.healingBonus(level));
        event.setAmount(healed);
        feed(p, healed);
    }

    // --- Apex (level 40): giant size and extra health, unless turned off. ---

    /** Reconcile each player's SCALE and MAX_HEALTH modifiers every 20 ticks. */
    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        // Runs once every 20 server ticks, so changes can lag by up to that long.
        if (event.getServer().getTickCount() % 20 != 0) return;
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            AttributeInstance scale = p.getAttribute(Attributes.SCALE);
            if (scale == null) continue;
            // Dropping below level 40, losing the offhand shield, or switching size off all remove
            // both modifiers on the next pass.
            boolean want = ShieldLevels.giant(levelOf(p)) && giantWanted(p);
            boolean has = scale.getModifier(SIZE_ID) != null;
            // Presence is checked first so each modifier is added once. Adding +2.0 to the default
            // scale of 1.0 gives three times the height.
            if (want && !has) scale.addPermanentModifier(new AttributeModifier(SIZE_ID, 2.0D,
                AttributeModifier.Operation.ADD_VALUE));
            else if (!want && has) scale.removeModifier(SIZE_ID);

            AttributeInstance hp = p.getAttribute(Attributes.MAX_HEALTH);
            if (hp == null) continue;
            boolean hasHp = hp.getModifier(SIZE_ID) != null;
            if (want && !hasHp) hp.addPermanentModifier(new AttributeModifier(SIZE_ID,
                ShieldLevels.GIANT_HEALTH_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            else if (!want && hasHp) hp.removeModifier(SIZE_ID);
        }
    }

    // --- Magic blunt at level 30. Mob/projectile hits with magic damage types
    // are zeroed when the wielder is at the tier; bosses always connect.

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMagic(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!ShieldLevels.immuneToMagic(levelOf(p))) return;
        DamageSource source = event.getSource();
        if (!source.is(DamageTypeTags.WITCH_RESISTANT_TO)
            && !source.is(DamageTypes.MAGIC)
            && !source.is(DamageTypes.INDIRECT_MAGIC)) return;
        // Casts from tagged bosses still pierce.
        if (source.getEntity() instanceof LivingEntity e && isBoss(e)) return;
        event.setNewDamage(0.0f);
    }

    private static boolean isBoss(LivingEntity e) {
        Set<String> tags = e.getTags();
        return tags.contains("craftfall_judgement_boss")
            || tags.contains("craftfall_stronghold_boss")
            || tags.contains("craftfall_vessel")
            || tags.contains("craftfall_event_boss");
    }
}
