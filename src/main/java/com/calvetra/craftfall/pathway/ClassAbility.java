package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A pathway's own class ability, triggered by a key press: press, and either it
 * acts or the player is told why not.
 *
 * Charge is a 0→1 fraction of whatever each path measures; the HUD bar reads it.
 */
public interface ClassAbility {

    /** Charge as 0→1, read by the HUD. */
    float charge(ServerPlayer player);

    /** Whether the ability is running right now. */
    boolean running(ServerPlayer player);

    /**
     * Try to press. Returns true if it acted; on false the caller tells the
     * player why.
     */
    boolean activate(ServerPlayer player);

    /** This ability's HUD read-out. */
    ClassBars.Bar bar(ServerPlayer player);

    // ---- registry: Pathway → ability. NONE has none; pathways register theirs. ----

    static ClassAbility forPathway(Pathway path) {
        // Null for NONE or any pathway that never registered; press() handles that.
        return REGISTRY.get(path);
    }

    /**
     * Interface fields are implicitly public static final, so this single mutable map is shared by
     * every implementation.
     */
    Map<Pathway, ClassAbility> REGISTRY = new HashMap<>();

    static void register(Pathway path, ClassAbility ability) {
        REGISTRY.put(path, ability);
    }

    // ---- shared charge / running state, per player ----

    Map<UUID, Float> CHARGE = new HashMap<>();
    Map<UUID, Integer> RUNNING_UNTIL = new HashMap<>();

    static float charged(ServerPlayer p) {
        return CHARGE.getOrDefault(p.getUUID(), 0f);
    }

    static void addCharge(ServerPlayer p, float amount) {
        CHARGE.merge(p.getUUID(), amount, (a, b) -> Math.min(1f, a + b));
    }

    static void setCharge(ServerPlayer p, float amount) {
        CHARGE.put(p.getUUID(), Math.max(0f, Math.min(1f, amount)));
    }

    /** True while the running clock has not yet reached its end. */
    static boolean isRunning(ServerPlayer p) {
        Integer until = RUNNING_UNTIL.get(p.getUUID());
        // This clock counts server ticks, not the level game time Chronomancer uses.
        return until != null && p.getServer().getTickCount() < until;
    }

    /** Start the running clock, ending {@code ticks} from now. */
    static void run(ServerPlayer p, int ticks) {
        RUNNING_UNTIL.put(p.getUUID(), p.getServer().getTickCount() + ticks);
    }

    static void extend(ServerPlayer p, int ticks) {
        if (!isRunning(p)) return;
        // Extending only happens while running; the ticks are added to the existing end, not to
        // now.
        RUNNING_UNTIL.merge(p.getUUID(), ticks, Integer::sum);
    }

    /** 0→1 of the running effect's remaining time given its {@code fullDuration}; 0 when never run. */
    static float runningFraction(ServerPlayer p, int fullDuration) {
        Integer until = RUNNING_UNTIL.get(p.getUUID());
        if (until == null) return 0f;
        int left = until - p.getServer().getTickCount();
        // Remaining time over full duration, e.g. 100 ticks left of 200 gives 0.5. The result is
        // clamped to 0→1, so an expired clock reads 0.
        return Math.max(0f, Math.min(1f, (float) left / fullDuration));
    }

    // ---- shared held-press timing: how long the key has been down ----

    Map<UUID, Integer> STARTED_AT = new HashMap<>();
    Map<UUID, Integer> HELD = new HashMap<>();

    /** Ticks the current press has been held (set on press, 0 until pressed at all). */
    static int heldOf(ServerPlayer p) {
        return HELD.getOrDefault(p.getUUID(), 0);
    }

    static void setHeld(ServerPlayer p, int ticks) {
        HELD.put(p.getUUID(), Math.max(0, ticks));
    }

    static void clear(UUID id) {
        CHARGE.remove(id);
        RUNNING_UNTIL.remove(id);
        STARTED_AT.remove(id);
        HELD.remove(id);
    }

    static void clearAll() {
        CHARGE.clear();
        RUNNING_UNTIL.clear();
        STARTED_AT.clear();
        HELD.clear();
        PathwayAbilities.ORBITAL_TARGET.clear();
    }

    /**
     * Handles a press: records how long the key was held, then acts on the
     * active path's ability — or tells the player why not.
     */
    static void press(ServerPlayer p, int heldTicks) {
        // The hold time is recorded before any check, so it is set even when nothing acts.
        setHeld(p, heldTicks);
        Pathway path = Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway());
        if (path == Pathway.NONE) {
            p.displayClientMessage(Component.literal("You have no pathway yet.").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        ClassAbility ability = forPathway(path);
        if (ability == null) {
            p.displayClientMessage(Component.literal(path.display + " has no class ability yet.").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Chronomancer's activate() always returns true, so this message never shows for it.
        if (!ability.activate(p)) {
            String why = ability.running(p) ? "Already running."
                    : "Bar is " + (int) (ability.charge(p) * 100) + "% full.";
            p.displayClientMessage(Component.literal(why).withStyle(ChatFormatting.RED), true);
        }
    }
}
