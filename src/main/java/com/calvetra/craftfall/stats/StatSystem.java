package com.calvetra.craftfall.stats;

import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.armor.HaloItem;
import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.network.HudSyncPayload;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.player.ActiveEffects;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.player.SkillTree;
import com.calvetra.craftfall.player.SurvivalRules;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.talisman.TalismanBonus;
import com.calvetra.craftfall.talisman.TalismanManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies custom stats on top of vanilla combat.
 *
 *  - Melee: the attacker's weapon declares its own damage ({@link StatWeapon}).
 *  - Luck: multiplies the reward for a kill (see onDeath).
 *
 * Stats are read from the attacker's CURRENT state -- the equipped weapon and
 * the live Level -- so the number shown on an item tracks level-ups
 * automatically.
 */
public class StatSystem {
    /** Flat fallback when a weapon declares no base (non-configured items). */
    private static final float HP_FALLBACK = 1.0f;

    /**
     * DEBUG: players carrying this tag get each hit's damage breakdown (weapon,
     * ranged flag, talisman/armour multipliers, the final pre-target figure)
     * printed to the server console.
     */
    public static final String DAMAGE_DEBUG_TAG = "craftfall_dmgdebug";

    /** Base max health every player is held at. */
    public static final double PLAYER_MAX_HEALTH = 100.0;
    /** Vanilla hard cap on a player's MAX_HEALTH attribute. */
    public static final double VANILLA_HEALTH_CAP = 1024.0;
    /** Persistent-data key of the max-health multiplier beyond the attribute value. */
    public static final String OVERFLOW_KEY = "craftfall_hp_overflow";

    /** Shown max health times the stored overflow multiplier (at least 1). */
    public static double effectiveMaxHealth(net.minecraft.world.entity.player.Player player) {
        double shown = player.getMaxHealth();
        // getDouble yields 0 for a missing key, and the max keeps the multiplier at 1 or more, so
        // absent or small overflow never shrinks health. Example: 1024 shown with overflow 2.5
        // gives 2560.
        return shown * Math.max(1.0, player.getPersistentData()
                .getDouble(OVERFLOW_KEY));
    }

    private final SurvivalRules survival;

    public StatSystem(SurvivalRules survival) {
        this.survival = survival;
    }

    /** On join: reset base stats and push per-player state to the client. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        applyBaseStats(event.getEntity());
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            com.calvetra.craftfall.network.CFNetwork.syncSkills(sp);
            com.calvetra.craftfall.bestiary.BestiaryService.purgeOnLogin(sp);
            com.calvetra.craftfall.cheats.CheatService.sync(sp);
            com.calvetra.craftfall.craft.RecipeUnlockService.refresh(sp);
            // The bestiary purge runs before the push, so the client receives the purged state.
            com.calvetra.craftfall.bestiary.BestiaryService.push(sp);
            com.calvetra.craftfall.rebirth.RebirthService.enforceCap(sp);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            com.calvetra.craftfall.skill.SkillService.forget(sp); // free per-player state
        }
    }

    /** Re-apply base stats on respawn and send the player back to their own plate. */
    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        applyBaseStats(event.getEntity());
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            net.minecraft.server.MinecraftServer server = sp.getServer();
            if (server == null) return;
            net.minecraft.server.level.ServerLevel home =
                    server.overworld();
            if (!com.calvetra.craftfall.world.PlateBuilder.isCraftfallWorld(home)) return;
            // The plate index comes from the player's UUID, so each player returns to the same
            // plate origin.
            int index = com.calvetra.craftfall.instance.PlateRegistry.indexOf(server, sp.getUUID());
            int ox = com.calvetra.craftfall.instance.PlateRegistry.originX(index);
            // Rebuild the player's own plate if it is missing.
            if (!com.calvetra.craftfall.world.PlateBuilder.isBuilt(home, ox)) {
                com.calvetra.craftfall.world.PlateBuilder.buildPlate(home, ox);
            }
            // Absolute coordinates (no relative flags) with the player's rotation kept. The .5
            // offsets centre the player on a block.
            sp.teleportTo(home, ox - 37 + 0.5, 65, -32.5,
                    java.util.Set.of(), sp.getYRot(), sp.getXRot());
        }
    }

    /** Keeps the player at the flat base max health. */
    private void applyBaseStats(net.minecraft.world.entity.player.Player player) {
        var maxStat = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxStat == null) return;
        // Health is refilled only when the base actually changes. Otherwise login and respawn keep
        // the current health.
        if (maxStat.getBaseValue() != PLAYER_MAX_HEALTH) {
            maxStat.setBaseValue(PLAYER_MAX_HEALTH);
            player.setHealth((float) PLAYER_MAX_HEALTH);
        }
    }

    /** Re-apply talisman, prefix and armour-set attributes once a second. */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // This runs server side only, every 20th tick of the player's own counter.
        if (player.tickCount % 20 != 0) return;
        TalismanManager.applyAttributes(player, TalismanManager.collect(player));
        com.calvetra.craftfall.crucible.PrefixAttributes.apply(player);
        ArmorSetManager.applyAttributes(player, ArmorSetManager.wornSet(player));
    }

    /** Incoming: bestiary and potion defence. Outgoing: the player's full damage build. */
    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        // Bestiary: scales the damage a mob deals to a player.
        LivingEntity victim = event.getEntity();
        if (victim instanceof net.minecraft.server.level.ServerPlayer sp
                && event.getSource().getEntity() instanceof LivingEntity atk
                && !(atk instanceof Player)) {
            // Only non-player living attackers trigger the bestiary DAMAGE_TAKEN multiplier.
            event.getContainer().setNewDamage(event.getContainer().getNewDamage()
                    * (float) com.calvetra.craftfall.bestiary.BestiaryService.multiplier(
                            sp, atk, com.calvetra.craftfall.bestiary.BestiaryService.Bonus.DAMAGE_TAKEN));
        }
        // Potion defense scales incoming damage, clamped to [0.25, 3]. No-op
        // while it is zero.
        if (victim instanceof net.minecraft.server.level.ServerPlayer victimPlayer) {
            double def = com.calvetra.craftfall.alchemy.PotionService
                    .total(victimPlayer, com.calvetra.craftfall.alchemy.AlchemyStat.DEFENSE);
            if (def != 0.0) {
                event.getContainer().setNewDamage(event.getContainer().getNewDamage()
                        * (float) Math.max(0.25, Math.min(3.0, 1.0 - def)));
            }
        }

        Player attacker = null;
        boolean ranged = false;
        boolean thrown = false;
        if (event.getSource().getEntity() instanceof Player p) {
            attacker = p;
            thrown = event.getSource().getDirectEntity() instanceof com.calvetra.craftfall.entity.ThrownAxe;
            boolean arrow = event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow;
            boolean weaponIsRanged = !thrown && p.getMainHandItem().getItem()
                    instanceof com.calvetra.craftfall.weapon.StatWeapon w && !w.strikesInMelee();
            // Ranged = an arrow, or a held StatWeapon that does not strike in
            // melee. A thrown axe counts as neither.
            ranged = !thrown && (arrow || weaponIsRanged);
        }

        // An ability hit may come pre-scaled: a flat figure (skillMult <= 0)
        // is kept as is, while a weapon multiplier (skillMult > 0) is applied
        // after the common bonuses below.
        boolean prescaled = com.calvetra.craftfall.ability.AbilityFx.isPrescaledHit();
        float skillMult = com.calvetra.craftfall.ability.AbilityFx.skillMultiplier();
        // A flat prescaled hit skips the whole attacker pipeline below, so the container keeps its
        // incoming figure with no weapon, bonus or crit changes.
        boolean prescaledFlat = prescaled && skillMult <= 0.0f;

        if (attacker != null && !prescaledFlat) {
            float damage = event.getContainer().getNewDamage();

            // Base the hit on the weapon's declared damage. A ranged shot is
            // skipped UNLESS it is a weapon-multiplied ability (skillMult>0).
            net.minecraft.world.item.ItemStack weapon = attacker.getMainHandItem();
            if (weapon.getItem() instanceof com.calvetra.craftfall.weapon.StatWeapon sw
                    && !(ranged && !(skillMult > 0.0f))) {
                damage = sw.getBaseDamage();
            }
            // A summon used for an ability strikes from its own skill base.
            if (skillMult > 0.0f
                    && weapon.getItem() instanceof com.calvetra.craftfall.weapon.SummonItem si) {
                // This overrides any StatWeapon base set just above, since a held summon is
                // checked second.
                damage = si.skillBase();
            }

            // Smithing prefix: ability damage for INDIRECT_MAGIC hits, plain
            // damage otherwise; vampiric heals.
            com.calvetra.craftfall.crucible.Prefix prefix =
                    com.calvetra.craftfall.crucible.WeaponMods.prefixOf(weapon);
            if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC)) {
                // Prefix values are fractions added to 1. Example: 0.1 gives x1.1. INDIRECT_MAGIC
                // hits use abilityDamage instead of damage.
                damage *= 1.0f + prefix.abilityDamage;
            } else {
                damage *= 1.0f + prefix.damage;
            }
            if (prefix == com.calvetra.craftfall.crucible.Prefix.VAMPIRIC) {
                // The heal is 1% of the damage built so far, capped at 3% of the attribute max
                // health. Example: damage 500 with max 100 heals 3, not 5.
                attacker.heal(Math.min(damage * 0.01f, attacker.getMaxHealth() * 0.03f));
            }

            // Weapon effect: its outgoing multiplier, and mark this container
            // as already run through the pipeline.
            WeaponEffect fx = com.calvetra.craftfall.crucible.WeaponMods.effectOf(weapon);
            if (fx != WeaponEffect.NONE) {
                boolean arcane =
                        event.getSource().is(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC);
                damage *= com.calvetra.craftfall.crucible.EffectRuntime
                        .outgoingMultiplier(fx, event.getEntity(), arcane);
                // The marker is set only when the weapon has an effect other than NONE.
                com.calvetra.craftfall.crucible.EffectRuntime.PIPELINE_APPLIED
                        .set(event.getContainer());
            }
            // Player level adds the weapon's per-level scaling.
            if (weapon.getItem()
                    instanceof com.calvetra.craftfall.weapon.StatWeapon sw) {
                PlayerData pd = attacker.getData(CFAttachments.PLAYER_DATA);
                // The level bonus is added after the prefix and weapon-effect multipliers, so
                // those two do not scale it, while every later multiplier does. Example: level 10
                // with levelScaling 0.5 adds 5. It also applies to ranged shots whose base was not
                // replaced.
                damage += pd.getLevel() * sw.levelScaling();
            }

            // Rebirth: bonus to all stats.
            if (attacker instanceof net.minecraft.server.level.ServerPlayer attackerPlayer) {
                damage *= 1.0f + com.calvetra.craftfall.rebirth.RebirthService.dataOf(attackerPlayer).bonusAllStats();
                damage *= com.calvetra.craftfall.pathway.ClassBars.honourMultiplier(attackerPlayer);
            }

            // Talisman and armour-set melee/ranged bonuses (thrown axes take
            // neither), plus active effects.
            TalismanBonus bonus = TalismanManager.collect(attacker);
            if (!thrown) {
                // Thrown axes skip both the talisman and armour-set bonuses but still take
                // ActiveEffects at the next step.
                damage *= 1.0f + (ranged ? bonus.rangedMultiplier() : bonus.meleeMultiplier());
            }
            damage *= ActiveEffects.damageMultiplier(attacker);
            if (!thrown) {
                damage *= 1.0f + (ranged ? ArmorSetManager.rangedBonus(attacker)
                        : ArmorSetManager.meleeBonus(attacker));
            }

            // Magic bonuses: an INDIRECT_MAGIC hit with a mage (or classless)
            // weapon in hand, not dealt by a minion.
            net.minecraft.world.entity.Entity direct =
                    event.getSource().getDirectEntity();
            boolean fromMinion = direct != null
                    && com.calvetra.craftfall.mob.MinionSystem.isMinion(direct);
            com.calvetra.craftfall.player.PlayerClass heldClass =
                    com.calvetra.craftfall.player.WeaponClasses.of(attacker.getMainHandItem());
            // A classless weapon (NONE) counts as a magic weapon here.
            boolean magicWeapon = heldClass == com.calvetra.craftfall.player.PlayerClass.MAGE
                    || heldClass == com.calvetra.craftfall.player.PlayerClass.NONE;
            if (!fromMinion && magicWeapon && event.getSource().is(
                    net.minecraft.world.damagesource.DamageTypes
                            .INDIRECT_MAGIC)) {
                // The talisman and armour magic bonuses add inside one factor. Example: 0.2 + 0.1
                // gives x1.3, then the Halo gives x1.2 on top.
                damage *= 1.0f + bonus.magicMultiplier()
                        + ArmorSetManager.magicBonus(attacker);
                // Wearing a Halo amplifies magic damage.
                if (com.calvetra.craftfall.armor.HaloEffects.isWearing(attacker))
                    damage *= 1.0f + HaloItem.MAGIC_BONUS;
            }
            if (attacker instanceof net.minecraft.server.level.ServerPlayer sp
                    && victim.level()
                    instanceof net.minecraft.server.level.ServerLevel lvl) {
                damage *= 1.0f + SkillTree.damageBonus(sp);
                // The held title's passive damage bonus.
                damage *= 1.0f + (float) com.calvetra.craftfall.title.Titles
                        .passive(sp).damagePct();
                // Potion damage plus class damage for the held weapon, floored at x0.1.
                damage *= Math.max(0.1f, 1.0f + (float) (
                        com.calvetra.craftfall.alchemy.PotionService.total(sp, com.calvetra.craftfall.alchemy.AlchemyStat.DAMAGE) +
                        com.calvetra.craftfall.alchemy.PotionService.classDamage(sp,
                                sp.getMainHandItem())));
                damage *= (float) com.calvetra.craftfall.bestiary.BestiaryService.multiplier(
                        sp, victim, com.calvetra.craftfall.bestiary.BestiaryService.Bonus.DAMAGE_DEALT);
                // Crit is applied after every additive and multiplicative bonus but before the
                // ability multiplier, so skillMult also scales the crit.
                damage = CritSystem.apply(lvl, sp, victim, damage);
                // Skill-tree and (non-negative) potion lifesteal heal a share
                // of the hit so far.
                float lifeFrac = SkillTree.lifesteal(sp)
                        + (float) Math.max(0.0, com.calvetra.craftfall.alchemy.PotionService
                        .total(sp, com.calvetra.craftfall.alchemy.AlchemyStat.LIFESTEAL));
                float stealFrac = lifeFrac * LIFESTEAL_SCALE;
                if (stealFrac > 0) {
                    // This heals off the damage after the crit but before the ability multiplier.
                    // Example: raw lifesteal 5 gives 5 * 0.02 = 0.1, so a 200 hit heals 20.
                    sp.heal(damage * stealFrac);
                }

            }

            // Scale an ability's hit by its multiplier AFTER all of those bonuses.
            if (skillMult > 0.0f) damage *= skillMult;

            // DEBUG: print what this hit builds up to for tagged players.
            if (attacker instanceof net.minecraft.server.level.ServerPlayer dbg
                    && dbg.getTags().contains(DAMAGE_DEBUG_TAG)) {
                System.out.println("[Craftfall] Damage " + dbg.getGameProfile().getName()
                        + ": weapon=" + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(weapon.getItem())
                        + " ranged=" + ranged + " thrown=" + thrown + " skillMult=" + skillMult
                        + " talisman(melee/ranged/magic)=" + bonus.meleeMultiplier()
                        + "/" + bonus.rangedMultiplier() + "/" + bonus.magicMultiplier()
                        + " armour(melee/ranged)=" + ArmorSetManager.meleeBonus(attacker)
                        + "/" + ArmorSetManager.rangedBonus(attacker)
                        + " final-before-target=" + damage);
            }

            event.getContainer().setNewDamage(damage);
            if (attacker instanceof net.minecraft.server.level.ServerPlayer scorer
                    && damage > 0.0f) {
                com.calvetra.craftfall.leaderboard.Leaderboards
                        .submit(scorer, "hit", (long) damage);
            }
        }

        // Impact particle on direct, non-magic player hits.
        float shown = event.getContainer().getNewDamage();
        // Only hits whose direct entity is the attacker qualify, so projectiles, thrown axes and
        // minion hits get no impact particle.
        if (shown > 0.0f && attacker instanceof net.minecraft.server.level.ServerPlayer hitter
                && victim.level() instanceof net.minecraft.server.level.ServerLevel fxLevel
                && event.getSource().getDirectEntity() == attacker
                && !event.getSource().is(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC)) {
            // Where the attacker's line of sight enters the victim's hitbox; if
            // it misses, the point on the hull facing the attacker.
            net.minecraft.world.phys.Vec3 eye = hitter.getEyePosition();
            net.minecraft.world.phys.Vec3 look = hitter.getLookAngle();
            java.util.Optional<net.minecraft.world.phys.Vec3> entry =
                    victim.getBoundingBox().inflate(0.05).clip(eye, eye.add(look.scale(12.0)));
            net.minecraft.world.phys.Vec3 at = entry.orElseGet(() -> {
                net.minecraft.world.phys.Vec3 centre = victim.position().add(0, victim.getBbHeight() * 0.55, 0);
                net.minecraft.world.phys.Vec3 toward = centre.subtract(eye);
                // A near-zero vector cannot be normalised (eye at the centre), so the look
                // direction is used instead.
                net.minecraft.world.phys.Vec3 dir = toward.lengthSqr() < 1.0e-4 ? look : toward.normalize();
                // Fallback point: 55% up the victim, pushed half its width plus 0.1 toward the
                // attacker, onto the hull surface.
                return centre.subtract(dir.scale(victim.getBbWidth() * 0.5 + 0.1));
            });
            // The point is pulled 0.25 back along the look line so the particle sits just in front
            // of the hitbox.
            at = at.subtract(look.scale(0.25));    // nudged back toward the attacker
            com.calvetra.craftfall.ability.AbilityFx.emitFor(
                    hitter, fxLevel,
                    com.calvetra.craftfall.registry.CFParticles.IMPACT.get(),
                    at.x, at.y, at.z,
                    1, 0.05, 0.05, 0.05, 0.0);
        }

        // Milestones: total damage dealt to mobs, and hits from 15+ blocks away.
        if (shown > 0.0f
                && event.getSource().getEntity()
                instanceof net.minecraft.server.level.ServerPlayer ms
                && !(victim instanceof Player)) {
            // shown is captured before any dummy soak, so dummy hits count toward dealt damage.
            // Casts truncate fractional damage.
            com.calvetra.craftfall.milestone.Milestones.addQuiet(ms, "dealt", (long) shown);
            if (ms.distanceTo(victim) >= 15) {
                com.calvetra.craftfall.milestone.Milestones.addQuiet(ms, "far_hits", 1L);
            }
        }

        // The flying damage number.
        if (shown > 0.0f && victim.level() instanceof net.minecraft.server.level.ServerLevel server) {
            boolean crit = com.calvetra.craftfall.damage.DamageNumbers.wasCrit(victim);
            com.calvetra.craftfall.damage.DamageNumbers.spawn(server, victim.getX(),
                    victim.getY() + victim.getBbHeight() * 0.9, victim.getZ(), shown, crit);
        }

        // Hits interrupt a player's regeneration window.
        if (victim instanceof Player) {
            // This runs on every hit to a player, even one reduced to zero.
            survival.markDamaged(victim);
        }

        // Training dummies record each hit and then soak it.
        if (victim instanceof TrainingDummy
                && event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer ht) {
            com.calvetra.craftfall.tutorial.TutorialService.noticeDummyHit(ht);
        }
        if (victim instanceof TrainingDummy dummy) {
            // Must stay the last step. Every step above, including the damage number and
            // milestones, sees the real figure before the dummy soaks it to zero.
            dummy.recordHit(event.getContainer().getNewDamage());
            event.getContainer().setNewDamage(0f);
        }


    }

    /** Scale applied to raw lifesteal values. */
    public static final float LIFESTEAL_SCALE = 0.02f;

    /** Lifesteal as a percent number, trimmed (e.g. 1 -> "2%"). The raw value is multiplied by the scale and
     *  100, then shown with up to two decimals, trailing zeros stripped. */
    public static String lifestealPercent(float rawFraction) {
        float shown = rawFraction * LIFESTEAL_SCALE * 100f;
        String text = String.format("%.2f", shown);
        // The guard strips zeros only after a decimal point, so a whole number like "10" keeps its
        // zero. Example: raw 1 gives 2.00, then "2.", then "2%". Raw 0.75 gives "1.5%".
        if (text.contains(".")) text = text.replaceAll("0+$", "");
        // When every decimal was zero, the bare point is removed, so raw 0 gives "0%".
        if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        return text + "%";
    }

    /** Lifesteal as a readable line ("2% lifesteal") for tooltips. */
    public static String lifestealText(float rawFraction) {
        return lifestealPercent(rawFraction) + " lifesteal";
    }

    /** Item lifesteal: held {@link com.calvetra.craftfall.weapon.Lifesteal} items in either hand heal off the
     *  dealt damage. Heal is capped per-hit at 12% of max health. */
    @SubscribeEvent
    public void onLifesteal(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        // Striking a player heals nothing.
        if (event.getEntity() instanceof Player) return;
        float fraction = 0.0f;
        if (player.getMainHandItem().getItem() instanceof com.calvetra.craftfall.weapon.Lifesteal w)
            fraction += w.lifestealFraction();
        if (player.getOffhandItem().getItem() instanceof com.calvetra.craftfall.weapon.Lifesteal w)
            fraction += w.lifestealFraction();
        if (fraction <= 0.0f) return;
        fraction *= LIFESTEAL_SCALE;
        // getNewDamage here is the figure after all Pre-stage changes, so training dummies,
        // already zeroed, heal nothing.
        float healed = event.getNewDamage() * fraction;
        if (healed <= 0.0f) return;
        // The per-hit cap is 12% of attribute max health. Example: raw fraction 5 gives 0.1, so 50
        // dealt heals 5, and max health 100 caps any heal at 12.
        healed = Math.min(healed, player.getMaxHealth() * 0.12f);
        player.heal(healed);
    }

    /**
     * Killing a mob pays cash and XP to the killer and to party members within
     * 40 blocks in the same dimension.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead instanceof Player) return;
        net.minecraft.server.level.ServerPlayer killer =
                com.calvetra.craftfall.mob.MinionSystem.creditFor(
                        dead, dead.getServer());
        // A kill credited to nobody pays nothing.
        if (killer == null) return;

        // Harder monsters pay more: cash scales with toughness AND power.
        float effective = com.calvetra.craftfall.mob.ToughnessScaling.effectiveMaxHealth(dead);
        double power = com.calvetra.craftfall.mob.PowerScaling.of(dead);
        // Cash = max(1, effective/2 * max(1, power/2)). Example: effective 200 and power 4 gives
        // 100 * 2 = 200. Any power of 2 or less adds nothing, and the result is at least 1.
        long cash = Math.max(1, (long) ((effective / 2.0f) * Math.max(1.0, power * 0.5)));
        // In Rush the reward goes to the session instead, without the luck,
        // bestiary or skill bonuses below.
        if (killer.level().dimension().equals(
                com.calvetra.craftfall.world.CFWorld.RUSH)) {
            // Rush pays through the session with only the RewardScaling multiplier applied to
            // cash.
            com.calvetra.craftfall.rush.RushSession.holdKill(killer,
                    (long) (cash * com.calvetra.craftfall.world.RewardScaling.multiplierFor(dead)),
                    com.calvetra.craftfall.world.RewardScaling.xpFor(dead));
            return;
        }
        long scaledCash = (long) (cash * com.calvetra.craftfall.world.RewardScaling.multiplierFor(dead)
                * com.calvetra.craftfall.bestiary.BestiaryService.multiplier(
                        killer, dead, com.calvetra.craftfall.bestiary.BestiaryService.Bonus.GOLD));
        long xp = com.calvetra.craftfall.world.RewardScaling.xpFor(dead);
        // The cast truncates the luck multiplier to a whole number before it is applied, so 1.7
        // acts as 1. It is called separately for XP and for cash, each with the killer's random
        // source.
        xp *= (long) LuckSystem.multiplier(
                killer, killer.getRandom());
        xp = com.calvetra.craftfall.world.RewardScaling.withSkillBonus(killer, xp);
        // Bestiary bonus to XP.
        xp *= com.calvetra.craftfall.bestiary.BestiaryService.multiplier(
                killer, dead, com.calvetra.craftfall.bestiary.BestiaryService.Bonus.XP);
        scaledCash *= (long) LuckSystem.multiplier(
                killer, killer.getRandom());
        // Skill-tree and potion gold bonus.
        scaledCash *= Math.max(0.0, 1.0f + SkillTree.goldBonus(killer)
                + com.calvetra.craftfall.alchemy.PotionService
                        .total(killer, com.calvetra.craftfall.alchemy.AlchemyStat.GOLD));

        for (net.minecraft.server.level.ServerPlayer member
                : PartyManager.onlineMembers(killer)) {
            // The killer is always paid. Other members must be within 40 blocks (1600 squared) and
            // in the same dimension. Each paid member receives the full cash and XP; nothing is
            // split.
            if (member != killer
                    && (member.distanceToSqr(killer) > 40 * 40
                        || !member.level().dimension().equals(
                                killer.level().dimension()))) continue;
            PlayerData pd = member.getData(CFAttachments.PLAYER_DATA);
            pd.addCash(scaledCash);
            LevelSystem.award(member, xp);
            syncHud(member);
        }
    }

    /** Periodic HUD sync: cooldown bars every 5 ticks, the rest once a second. */
    @SubscribeEvent
    public void onHudTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp)) return;
        // 20 is a multiple of 5, so every 20th tick sends both the extra sync and the full sync.
        if (sp.tickCount % 5 != 0) return;
        syncHudExtra(sp);
        if (sp.tickCount % 20 != 0) return;
        syncHud(sp);
        syncMaterials(sp);
        syncGoal(sp);
    }

    /** Push ability/skill cooldowns, the dash cooldown, party names and the parry-zone flag, then the class bars. */
    public static void syncHudExtra(net.minecraft.server.level.ServerPlayer player) {
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<Integer> remaining = new java.util.ArrayList<>();
        java.util.List<Integer> max = new java.util.ArrayList<>();
        // Abilities take precedence over the four bound skill slots.
        java.util.List<com.calvetra.craftfall.ability.Ability> abilities =
                com.calvetra.craftfall.ability.AbilityService.abilitiesFor(player);
        // Only when no abilities are listed do the four bound skill slots fill the lists. All
        // three lists stay the same length either way.
        if (!abilities.isEmpty()) {
            for (com.calvetra.craftfall.ability.Ability a : abilities) {
                names.add(a.name());
                remaining.add(com.calvetra.craftfall.ability.AbilityService.remaining(
                        player, a));
                max.add(a.cooldownTicks());
            }
        } else {
            com.calvetra.craftfall.skill.SkillData data =
                    com.calvetra.craftfall.skill.SkillService.dataOf(player);
            for (int i = 0; i < 4; i++) {
                String id = data.bound(i);
                com.calvetra.craftfall.skill.Skill skill = com.calvetra.craftfall.skill.Skill.byId(id);
                // An empty or unknown slot shows "-" with max 1, matching the floor of 1 used for
                // real skills.
                if (skill == null) { names.add("-"); remaining.add(0); max.add(1); }
                else {
                    names.add(skill.displayName());
                    remaining.add((int) com.calvetra.craftfall.skill.SkillService
                            .remainingTicks(player, id));
                    max.add(Math.max(1, skill.cooldownTicks()));
                }
            }
        }
        // Party member names, empty when not in a party.
        java.util.List<String> party = com.calvetra.craftfall.party.PartyManager.inParty(player.getUUID())
                ? com.calvetra.craftfall.party.PartyManager.memberNames(player) : java.util.List.of();
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new com.calvetra.craftfall.network.HudExtraPayload(names, remaining, max,
                        com.calvetra.craftfall.ability.DashService.remaining(player), party,
                        com.calvetra.craftfall.parry.ParrySystem.isParryZone(player)));
        com.calvetra.craftfall.network.CFNetwork.sendClassBars(player);
    }

    /** Sync the banked crafting material counts for the HUD wallet strip. */
    public static void syncMaterials(net.minecraft.server.level.ServerPlayer player) {
        java.util.Map<String, Long> map =
                player.getData(com.calvetra.craftfall.registry.CFAttachments.PLAYER_DATA).getMaterials();
        java.util.List<String> ids = new java.util.ArrayList<>();
        java.util.List<Long> counts = new java.util.ArrayList<>();
        for (net.minecraft.world.item.Item item
                : com.calvetra.craftfall.material.CFMaterials.all()) {
            String key = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(item).toString();
            long n = map.getOrDefault(key, 0L);
            // Zero or negative counts are omitted. Order follows CFMaterials.all.
            if (n <= 0) continue; // only materials you actually hold
            ids.add(key);
            counts.add(n);
        }
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new com.calvetra.craftfall.network.MaterialSyncPayload(ids, counts));
    }

    /**
     * Mirror the player's current goal and its progress onto their HUD
     * checklist; cadenced in {@link #onHudTick}.
     */
    public static void syncGoal(net.minecraft.server.level.ServerPlayer player) {
        com.calvetra.craftfall.goals.Goal goal = com.calvetra.craftfall.goals.Goals.current(player);
        int total = com.calvetra.craftfall.goals.Goals.LADDER.size();
        int cleared = com.calvetra.craftfall.goals.Goals.clearedCount(player);
        // A null goal means the ladder is done, so the payload reports total of total cleared.
        if (goal == null) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new com.calvetra.craftfall.network.GoalSyncPayload("Everything cleared",
                            "Nothing left to chase", 0, 0, total, total));
            return;
        }
        long[] p = goal.progress().apply(player);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new com.calvetra.craftfall.network.GoalSyncPayload(goal.title(), goal.hint(),
                        p == null ? 0 : p[0], p == null ? 0 : p[1], cleared, total));
    }

    /** Send cash, level, xp (and xp for next level), the health overflow and shards to a client. */
    public static void syncHud(net.minecraft.server.level.ServerPlayer player) {
        PlayerData d = player.getData(CFAttachments.PLAYER_DATA);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new HudSyncPayload(d.getCash(), d.getLevel(), d.getXp(),
                        LevelSystem.xpForNext(d.getLevel()),
                        (float) player.getPersistentData().getDouble(OVERFLOW_KEY),
                        d.getShards()));
    }

    /** The number shown on a weapon's tooltip, or 1 for anything non-configured. */
    public static float listedDamage(
            net.minecraft.server.level.ServerPlayer player,
            net.minecraft.world.item.ItemStack weapon) {
        if (weapon.getItem() instanceof com.calvetra.craftfall.weapon.StatWeapon sw) {
            int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
            // This is only the base plus level scaling, the same sum the hit starts from. Prefix,
            // effect, bonuses and crit are not included. Example: base 8, scaling 0.5 and level 10
            // give 13.
            return sw.getBaseDamage() + level * sw.levelScaling();
        }
        return HP_FALLBACK;
    }
}
