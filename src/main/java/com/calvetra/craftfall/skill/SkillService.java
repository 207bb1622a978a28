/*
 * Applies the server-side rules for using skills: whether a player qualifies, per-player
 * cooldowns, casting from a slot, binding a slot and buying with shards. Bound slots and owned ids
 * come from the player's SkillData attachment. Class and pathway come from the player-data
 * attachment, and cooldowns come from a static in-memory map keyed by player UUID. Cast, bind and
 * buy each run their checks in a fixed order and report the first failure: cast shows it on the
 * action bar, while bind and buy return it as text.
 */
package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.world.CFWorld;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side skill logic: requirements, cooldowns, casting, binding and
 * buying.
 */
public class SkillService {

    /**
     * Maps player UUID to skill id to the game tick at which that skill is castable again; it
     * lives only in memory, not in SkillData, and forget drops a player's whole entry.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    public static SkillData dataOf(ServerPlayer player) {
        return player.getData(CFAttachments.SKILLS.get());
    }

    public static PlayerClass classOf(ServerPlayer player) {
        return PlayerClass.byId(player.getData(CFAttachments.PLAYER_DATA).getPlayerClass());
    }

    public static Pathway pathwayOf(ServerPlayer player) {
        return Pathway.byId(player.getData(CFAttachments.PLAYER_DATA).getPathway());
    }

    /**
     * Does this player qualify for the skill? A pathway requirement takes
     * precedence over a class requirement; a null skill never qualifies.
     */
    public static boolean meetsRequirements(ServerPlayer player, Skill skill) {
        if (skill == null) return false;
        // Legacy wrappers never override pathway(), so they fall through to the class check.
        if (skill.pathway() != Pathway.NONE) return pathwayOf(player) == skill.pathway();
        if (skill.playerClass() != PlayerClass.NONE) return classOf(player) == skill.playerClass();
        return true;
    }

    /** Ticks left on a skill's cooldown, 0 = castable. */
    public static long remainingTicks(ServerPlayer player, String skillId) {
        Map<String, Long> mine = COOLDOWNS.get(player.getUUID());
        if (mine == null) return 0;
        Long until = mine.get(skillId);
        if (until == null) return 0;
        // Example: a cooldown stored as tick 1200 and read at tick 1150 leaves 50 ticks; once the
        // stored tick has passed, the result clamps to 0.
        return Math.max(0, until - player.serverLevel().getGameTime());
    }

    private static void startCooldown(ServerPlayer player, Skill skill) {
        COOLDOWNS.computeIfAbsent(player.getUUID(), k -> new HashMap<>())
                .put(skill.id(), player.serverLevel().getGameTime() + skill.cooldownTicks());
    }

    /** Forget all of a player's cooldowns. */
    public static void forget(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /** Cast whatever is bound to a slot. */
    public static void cast(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SkillData.SLOTS) return;
        // Casting is refused outright in the lobby dimension, with no message.
        if (player.level().dimension().equals(CFWorld.LOBBY)) return;
        SkillData data = dataOf(player);
        String id = data.bound(slot);
        if (id.isEmpty()) {
            player.displayClientMessage(Component.literal("Nothing bound to " + SkillData.KEYS[slot] + ". Bind one in the Skills menu.")
                    .withStyle(ChatFormatting.DARK_GRAY), true);
            return;
        }
        Skill skill = Skill.byId(id);
        if (skill == null) {
            player.displayClientMessage(Component.literal("That skill no longer exists.").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!data.hasUnlocked(id)) {
            player.displayClientMessage(Component.literal(skill.displayName() + " is not unlocked.").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!meetsRequirements(player, skill)) {
            player.displayClientMessage(Component.literal(skill.displayName() + " needs " + requirementName(skill) + ".")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // This runs after the requirement check but before the cooldown check, so a silenced
        // player sees "Silenced." even when the skill is also on cooldown.
        if (player.getPersistentData().getBoolean("craftfall_silenced")) {
            player.displayClientMessage(Component.literal("Silenced.").withStyle(ChatFormatting.DARK_RED), true);
            return;
        }
        long left = remainingTicks(player, id);
        if (left > 0) {
            // Ticks are shown as seconds, so 50 ticks prints as "2.5s".
            player.displayClientMessage(Component.literal(skill.displayName() + "  " + String.format("%.1fs", left / 20f))
                    .withStyle(ChatFormatting.DARK_GRAY), true);
            return;
        }
        // Every check above has passed by this point, and this is the only place cooldowns are
        // written.
        startCooldown(player, skill);
        ServerLevel level = player.serverLevel();
        // Attribute FX to the caster for the whole cast.
        AbilityFx.beginPlayerFx(player);
        // The finally ends FX attribution even when the cast throws, so attribution does not carry
        // past this call.
        try {
            skill.cast(player, level);
        } finally {
            AbilityFx.endPlayerFx();
        }
    }

    private static String requirementName(Skill skill) {
        // Follows the same precedence as meetsRequirements, so the message names the requirement
        // that actually failed.
        if (skill.pathway() != Pathway.NONE) return skill.pathway().display;
        if (skill.playerClass() != PlayerClass.NONE) return skill.playerClass().display;
        return "nothing";
    }

    /** Bind (or clear, with null/empty id) a slot. Returns chat feedback. */
    public static String bind(ServerPlayer player, int slot, String skillId) {
        SkillData data = dataOf(player);
        // Clearing needs no ownership or requirement checks; KEYS[slot] is indexed directly, so
        // callers pass a slot from 0 to 3.
        if (skillId == null || skillId.isEmpty()) {
            data.clear(slot);
            return "Cleared " + SkillData.KEYS[slot] + ".";
        }
        Skill skill = Skill.byId(skillId);
        if (skill == null) return "No such skill.";
        if (!data.hasUnlocked(skillId)) return skill.displayName() + " is not unlocked.";
        if (!meetsRequirements(player, skill)) return skill.displayName() + " needs " + requirementName(skill) + ".";
        // SkillData.bind also clears any other slot holding this id, so the id ends up only in
        // this slot.
        data.bind(slot, skillId);
        return skill.displayName() + " bound to " + SkillData.KEYS[slot] + ".";
    }

    /** Buy a skill with shards. Returns chat feedback. */
    public static String buy(ServerPlayer player, String skillId) {
        Skill skill = Skill.byId(skillId);
        if (skill == null) return "That skill no longer exists.";
        SkillData data = dataOf(player);
        if (data.hasUnlocked(skillId)) return "You already own that.";
        if (!meetsRequirements(player, skill)) {
            return skill.displayName() + " needs " + requirementName(skill) + ".";
        }
        // The price comes from the cooldown alone; for example, 300 ticks is 15 seconds, which
        // costs 260 shards.
        int cost = com.calvetra.craftfall.skill.SkillTuning.shardCost(skill.cooldownTicks());
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        if (pd.getShards() < cost) {
            return "Not enough shards: " + cost + " needed, you have " + pd.getShards() + ".";
        }
        // Shards are taken only after every check has passed, and the two HUD sync calls follow
        // the spend.
        pd.spendShards(cost);
        data.unlock(skillId);
        StatSystem.syncHud(player);
        StatSystem.syncHudExtra(player);
        return "Bought " + skill.displayName() + " for " + cost + " shards.";
    }

    /** Shard price of a skill. */
    public static int costOf(Skill skill) {
        // Uses the same formula that buy charges, so a displayed price matches what buy takes.
        return com.calvetra.craftfall.skill.SkillTuning.shardCost(skill.cooldownTicks());
    }

    /** Unlock everything the player qualifies for; returns how many were new. */
    public static int unlockAllAvailable(ServerPlayer player) {
        SkillData data = dataOf(player);
        int n = 0;
        // Unlocks for free with no shards spent; candidates come from availableTo, so eligibility
        // follows the same requirement rules as buy, and ids already owned don't count toward the
        // result.
        for (Skill s : Skill.availableTo(player)) {
            if (!data.hasUnlocked(s.id())) { data.unlock(s.id()); n++; }
        }
        return n;
    }
}
