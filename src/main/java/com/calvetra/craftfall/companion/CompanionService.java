package com.calvetra.craftfall.companion;

import com.calvetra.craftfall.entity.FoeRole;
import com.calvetra.craftfall.entity.RivenFoe;
import com.calvetra.craftfall.mob.MinionSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Summoned companions: one per player, timed, with a recharge after each one
 * and a cooldown between recalls.
 */
public class CompanionService {
    /**
     * Tag added to every summoned companion, so other code can tell companions apart from ordinary
     * mobs.
     */
    public static final String COMPANION_TAG = "craftfall_companion";

    /** Ticks before another companion can be called once one is spent or dismissed. */
    private static final int RECHARGE = 20 * 30;
    /** Ticks between recalls. */
    private static final int RECALL_COOLDOWN = 20 * 10;

    /**
     * expiresAt is a server tick count, compared against getTickCount().
     */
    private record Active(UUID mob, CompanionKind kind, int expiresAt) {}

    /**
     * Keyed by owner UUID, so each player has at most one tracked companion; a new entry replaces
     * the old one.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();
    /**
     * Tick from which each player may summon again. A missing entry reads as 0, which means ready
     * now.
     */
    private static final Map<UUID, Integer> READY_AT = new HashMap<>();
    /** Tick from which each player may recall their companion again. */
    private static final Map<UUID, Integer> RECALL_AT = new HashMap<>();

    /** Scale applied to a summoned Vaskal. */
    private static final double VASKAL_SCALE = 6.0D;

    /**
     * Call one. Spawns beside you if none is out, brings it back if it is,
     * and dismisses it if a different kind is out.
     */
    public static void call(ServerPlayer owner, CompanionKind kind) {
        // Only a server level can spawn or move the companion, so a call from anywhere else does
        // nothing.
        if (!(owner.level() instanceof ServerLevel level)) return;
        int now = owner.getServer().getTickCount();

        Mob existing = mobOf(owner);
        if (existing != null) {
            if (kindOf(owner) != kind) {
                // Different kind: dismiss the current one and start the recharge.
                existing.discard();
                ACTIVE.remove(owner.getUUID());
                READY_AT.put(owner.getUUID(), now + RECHARGE);
                owner.displayClientMessage(
                        Component.literal("Your companion is dismissed.").withStyle(net.minecraft.ChatFormatting.DARK_GRAY), true);
                return;
            } else {
                // Same kind: teleport it back to the owner, limited by the recall cooldown.
                int left = RECALL_AT.getOrDefault(owner.getUUID(), 0) - now;
                // (left + 19) / 20 rounds up to whole seconds, so 21 ticks shows 2s and any wait
                // still pending never shows 0s.
                if (left > 0) {
                    owner.displayClientMessage(
                            Component.literal("It comes when it is ready. " + ((left + 19) / 20) + "s")
                                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), true);
                    return;
                }
                existing.teleportTo(level, owner.getX(), owner.getY(), owner.getZ(), java.util.Set.of(), existing.getYRot(), existing.getXRot());
                RECALL_AT.put(owner.getUUID(), now + RECALL_COOLDOWN);
                owner.displayClientMessage(
                        Component.literal(kind.display + " returns to you").withStyle(kind.colour), true);
                return;
            }
        }

        // The recharge is checked only when no companion is out. Recalling a live one ignores it.
        int wait = READY_AT.getOrDefault(owner.getUUID(), 0) - now;
        if (wait > 0) {
            owner.displayClientMessage(
                    Component.literal("Not yet. " + ((wait + 19) / 20) + "s")
                            .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), true);
            return;
        }

        spawn(level, owner, kind, now);
    }

    private static void spawn(ServerLevel level, ServerPlayer owner, CompanionKind kind, int now) {
        // create() can return null, and then nothing is spawned and no cooldown starts.
        Mob mob = (Mob) kind.type().create(level);
        if (mob == null) return;

        // Spawns 1.5 blocks off on both X and Z, so it does not appear inside the owner.
        mob.moveTo(owner.getX() + 1.5D, owner.getY(), owner.getZ() + 1.5D, 0.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.MOB_SUMMONED, null);

        // Riven foes summoned as companions take the choir role.
        if (mob instanceof RivenFoe foe) foe.setRole(FoeRole.CHOIR);

        if (kind == CompanionKind.VASKAL) {
            setAttr(mob, Attributes.SCALE, VASKAL_SCALE);
        }

        mob.setCustomName(Component.literal(kind.display).withStyle(kind.colour));
        mob.setCustomNameVisible(true);
        mob.setPersistenceRequired();
        mob.addTag(COMPANION_TAG);
        // The minion lifetime runs past the companion's own expiry, which expire() handles.
        MinionSystem.mark(mob, level, kind.lifetime + 20 * 30, owner.getUUID());

        // Max health is raised before setHealth, because setHealth clamps to the current maximum
        // and would otherwise cap at the old value.
        setAttr(mob, Attributes.MAX_HEALTH, 1024.0D);
        mob.setHealth(1024.0F);
        setAttr(mob, Attributes.KNOCKBACK_RESISTANCE, 1.0D);
        setAttr(mob, Attributes.MOVEMENT_SPEED, 0.36D);
        setAttr(mob, Attributes.FOLLOW_RANGE, 48.0D);
        setAttr(mob, Attributes.ATTACK_DAMAGE, 1.0D);
        mob.setInvulnerable(true);
        // The Vessel stays where it was placed: no AI, no gravity.
        if (kind == CompanionKind.VESSEL) { mob.setNoAi(true); mob.setNoGravity(true); }

        mob.setCustomNameVisible(true);
        level.addFreshEntity(mob);
        // Recorded only after the entity is in the world. Expiry is now + lifetime, in ticks.
        ACTIVE.put(owner.getUUID(), new Active(mob.getUUID(), kind, now + kind.lifetime));

        owner.sendSystemMessage(Component.literal(kind.display + " walks with you.")
                .withStyle(kind.colour, net.minecraft.ChatFormatting.BOLD));
        // Integer division truncates, so a 610-tick lifetime is shown as 30 seconds.
        owner.sendSystemMessage(Component.literal("  " + (kind.lifetime / 20) + " seconds.")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    /** Server tick: remove companions whose time is up, and drop entries for ones that are gone. */
    public static void expire(MinecraftServer server) {
        int now = server.getTickCount();
        // Runs over every tracked companion each call. An entry returning true is removed from
        // ACTIVE.
        ACTIVE.entrySet().removeIf(e -> {
            Active a = e.getValue();
            Mob mob = find(server, a.mob());
            // A companion that died or cannot be found, including one not currently loaded, is
            // dropped without starting the recharge.
            if (mob == null || !mob.isAlive()) return true; // gone or dead — just drop the entry
            if (now < a.expiresAt()) return false;
            // Lifetime is up: remove it and start the recharge.
            mob.discard();
            READY_AT.put(e.getKey(), now + RECHARGE);
            // The owner may be offline. The recharge is still set, only the message is skipped.
            ServerPlayer owner = server.getPlayerList().getPlayer(e.getKey());
            if (owner != null) {
                owner.sendSystemMessage(Component.literal(a.kind().display + " fades.")
                        .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
            return true;
        });
    }

    public static Mob mobOf(ServerPlayer owner) {
        Active a = ACTIVE.get(owner.getUUID());
        // Null also covers an entry whose mob can't be found, so call() treats that player as
        // having none out and spawns a fresh one.
        if (a == null || owner.getServer() == null) return null;
        return find(owner.getServer(), a.mob());
    }

    public static CompanionKind kindOf(ServerPlayer owner) {
        Active a = ACTIVE.get(owner.getUUID());
        return a == null ? null : a.kind();
    }

    /**
     * Every level is searched, because the companion may be in a different dimension from its
     * owner.
     */
    private static Mob find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof Mob m && m.isAlive()) return m;
        }
        return null;
    }

    private static void setAttr(Mob mob, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, double v) {
        AttributeInstance inst = mob.getAttribute(attr);
        // An attribute the mob type lacks is skipped silently.
        if (inst != null) inst.setBaseValue(v);
    }

    /**
     * Resets companions, recharges and recall cooldowns for every player at once.
     */
    public static void clearAll() {
        ACTIVE.clear();
        READY_AT.clear();
        RECALL_AT.clear();
    }
}
