package com.calvetra.craftfall.quest;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.network.QuestSyncPayload;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Authoritative quest tracking: rolls the quest board, advances it from game events, pays rewards. */
public final class QuestService {

    private QuestService() {}

    /** Set while a claim pays out XP, so that XP does not count toward 'xp' quests. */
    private static boolean granting = false;

    public static final String BIOME_KEY = "craftfall_quest_biome";

    public static QuestData of(ServerPlayer p) {
        return p.getData(CFAttachments.QUESTS);
    }

    /** Advance every matching quest by {@code amount}, clamped to its target and flagged dirty. */
    public static void progress(ServerPlayer player, String type, String key, int tier, long amount) {
        // A null player or a non-positive amount does nothing, so callers can forward raw deltas
        // without checking them.
        if (player == null || amount <= 0) return;
        // XP paid out by a quest claim does not advance 'xp' quests.
        if ("xp".equals(type) && granting) return;
        QuestData data = of(player);
        for (Quest q : data.quests) {
            if (q.claimed || q.complete()) continue;
            if (!q.type.equals(type)) continue;
            // A quest keyed '*' accepts any key. A specific quest key needs an exact match, so a
            // caller passing '*' only reaches wildcard quests.
            if (!"*".equals(q.key) && !q.key.equals(key)) continue;
            // 'biome_boss' carries the tier of whatever was killed; the quest needs at least its own tier.
            if ("biome_boss".equals(type) && tier < q.param) continue;
            long before = q.progress;
            // High-water quests keep the best single reported value and are not clamped here: at
            // 30, a report of 25 stays 30. Additive quests sum and clamp: 8 of 10 plus 5 gives 10.
            q.progress = q.isHighWater() ? Math.max(q.progress, amount)
                    : Math.min(q.target, q.progress + amount);
            // An unchanged value leaves the board clean. Completed quests are skipped above, so
            // the completion message fires only on the update that finishes a quest.
            if (q.progress == before) continue;
            data.dirty = true;
            if (q.complete()) {
                player.displayClientMessage(Component.literal("Quest complete: " + q.title + "  -  claim it in M > Quests")
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
    }

    /**
     * This passes key '*' and tier 0. It reaches only quests keyed '*', and a 'biome_boss' quest
     * only if its param is 0 or less.
     */
    public static void progress(ServerPlayer player, String type, long amount) {
        progress(player, type, "*", 0, amount);
    }

    /**
     * Upkeep: reset the board when its cycle has expired and fill it up to the player's slot count.
     * Returns quickly when nothing is due; safe to call from any sync path.
     */
    public static void upkeep(ServerPlayer player) {
        QuestData data = of(player);
        long now = System.currentTimeMillis();
        RandomSource r = player.level().random;
        // On expiry the whole board goes, claimed and pinned quests included, and the reroll
        // becomes available again.
        if (data.expired(now)) {
            data.quests.clear();      // the whole board resets with the cycle
            data.cycleStart = now;
            data.rerollUsed = false;
            // The new cycle's reroll cost is 15 plus 0 to 25, so 15 to 40 shards.
            data.rerollCost = 15 + r.nextInt(26);
            data.dirty = true;
        }
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        int slots = Quest.slotsFor(pd.getLevel());
        // Claimed quests keep their slots until the cycle resets, so claiming does not deal a
        // replacement.
        while (data.quests.size() < slots) {
            Quest q = QuestGen.roll(player, r, data.quests);
            if (q == null) break;     // nothing rollable right now; try again on the next upkeep
            // The first quest dealt onto an empty board is pre-pinned, so the tracker is never empty.
            if (data.quests.isEmpty()) q.pinned = true;
            data.quests.add(q);
            data.dirty = true;
        }
    }

    public static final int ACTION_REFRESH = 0;
    public static final int ACTION_CLAIM = 1;
    public static final int ACTION_PIN = 2;
    public static final int ACTION_REROLL = 3;

    /** Handle a client action, then push the fresh board. */
    public static void handle(ServerPlayer player, int action, int index) {
        // Upkeep runs first, so the index addresses the board as it stands after any cycle reset.
        upkeep(player);
        QuestData data = of(player);
        switch (action) {
            case ACTION_CLAIM   -> claim(player, data, index);
            case ACTION_PIN     -> { if (index >= 0 && index < data.quests.size()) data.quests.get(index).pinned = !data.quests.get(index).pinned; }
            case ACTION_REROLL  -> reroll(player, data);
            default -> {}            // plain refresh
        }
        // The board is always marked dirty and synced, even for a plain refresh or a rejected
        // action.
        data.dirty = true;
        sync(player);
    }

    private static void claim(ServerPlayer player, QuestData data, int index) {
        if (index < 0 || index >= data.quests.size()) return;
        Quest q = data.quests.get(index);
        if (q.claimed || !q.complete()) return;
        // The quest is marked claimed before anything is paid, so a repeated claim stops at the
        // check above.
        q.claimed = true;
        q.pinned = false;
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        // Quest XP goes through the normal level award, flagged so it does not feed 'xp' quests.
        granting = true;
        try { LevelSystem.award(player, q.xp); } finally { granting = false; }
        pd.addCash(q.gold);
        if (q.shards > 0L) pd.addShards(q.shards);
        // Materials go to the material bank and other items to the bag. Items the bag refuses go
        // to the inventory. An unparseable or unknown id pays no item, but the rest of the reward
        // stands.
        if (!q.item.isEmpty() && q.itemCount > 0) {
            ResourceLocation id = ResourceLocation.tryParse(q.item);
            Item item = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? null : BuiltInRegistries.ITEM.get(id);
            if (item != null) {
                ItemStack stack = new ItemStack(item, q.itemCount);
                if (CFMaterials.isMaterial(stack)) {
                    MaterialBank.addExact(player, item, q.itemCount);
                } else if (BagService.deposit(player, stack)) {
                    BagService.sync(player);
                } else {
                    player.getInventory().placeItemBackInInventory(stack);
                }
            }
        }
        player.sendSystemMessage(Component.literal("Quest claimed: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(QuestGen.rewardLine(q)).withStyle(ChatFormatting.GREEN)));
        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
    }

    /** Swap the unclaimed part of the board for fresh quests, once a cycle, for shards. */
    private static void reroll(ServerPlayer player, QuestData data) {
        if (data.rerollUsed) {
            player.displayClientMessage(Component.literal("Already rerolled this hour.").withStyle(ChatFormatting.RED), true);
            return;
        }
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        // Nothing is charged or marked used when the player is short.
        if (pd.getShards() < data.rerollCost) {
            player.displayClientMessage(Component.literal("Rerolling costs " + data.rerollCost + " shards.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        pd.addShards(-data.rerollCost);
        data.rerollUsed = true;
        RandomSource r = player.level().random;
        // Keep the ones already claimed (finished business), replace everything else.
        List<Quest> kept = new ArrayList<>();
        // Pinned but unclaimed quests are replaced as well.
        for (Quest q : data.quests) if (q.claimed) kept.add(q);
        // The board keeps its current size rather than the level-based slot count. If rolling runs
        // dry it stays short until upkeep tops it up.
        int slots = data.quests.size();
        data.quests.clear();
        data.quests.addAll(kept);
        while (data.quests.size() < slots) {
            Quest q = QuestGen.roll(player, r, data.quests);
            if (q == null) break;
            data.quests.add(q);
        }
        StatSystem.syncHud(player);
    }

    /** Push the current board to the client. */
    public static void sync(ServerPlayer player) {
        QuestData data = of(player);
        // Dirty is cleared before sending, so the tick loop does not resend until something
        // changes again.
        data.dirty = false;
        List<String> titles = new ArrayList<>();
        List<String> rewards = new ArrayList<>();
        List<Long> progress = new ArrayList<>();
        List<Long> targets = new ArrayList<>();
        List<Integer> flags = new ArrayList<>();
        for (Quest q : data.quests) {
            titles.add(q.title);
            rewards.add(QuestGen.rewardLine(q));
            progress.add(q.progress);
            targets.add(q.target);
            // Flag bits are 1 for pinned, 2 for claimed and 4 for complete, with difficulty
            // clamped to 1 to 5 from bit 3 up. A pinned, complete, difficulty 3 quest gives 1 | 4
            // | 24 = 29.
            flags.add((q.pinned ? 1 : 0) | (q.claimed ? 2 : 0) | (q.complete() ? 4 : 0) | (Math.max(1, Math.min(5, q.difficulty)) << 3));
        }
        // Meta order is seconds left in the cycle, reroll cost, reroll used as 1 or 0, then player
        // level.
        List<Long> meta = List.of(data.msLeft(System.currentTimeMillis()) / 1000L, (long) data.rerollCost, data.rerollUsed ? 1L : 0L,
                (long) player.getData(CFAttachments.PLAYER_DATA).getLevel());
        PacketDistributor.sendToPlayer(player,
                new QuestSyncPayload(titles, rewards, progress, targets, flags, meta));
    }

    /** Runs upkeep for online players and feeds kill events in. */
    public static final class Events {

        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            MinecraftServer server = event.getServer();
            // Upkeep and dirty syncs run only every 20 server ticks.
            if (server.getTickCount() % 20 != 0) return;
            // The loop iterates a snapshot, so a change to the player list during upkeep or sync
            // does not disturb it.
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                upkeep(p);
                QuestData data = of(p);
                if (data.dirty) sync(p);
            }
        }

        @SubscribeEvent
        public void onDeath(LivingDeathEvent event) {
            LivingEntity dead = event.getEntity();
            if (!(dead.level() instanceof ServerLevel level)) return;
            // Player deaths, minions and ignored mobs never advance quests.
            if (dead instanceof ServerPlayer) return;
            if (MinionSystem.isMinion(dead)) return;
            if (BestiaryCatalogue.ignored(dead)) return;
            // Credit goes to whichever player MinionSystem credits; no credited player = no progress.
            ServerPlayer killer = MinionSystem.creditFor(dead, level.getServer());
            if (killer == null) return;
            progress(killer, "kill_any", 1);
            // A frontier kill counts for both 'kill_any' and 'kill_frontier'.
            if (level.dimension().equals(CFWorld.FRONTIER)) progress(killer, "kill_frontier", 1);
            // Event-summoned mobs carry their biome; event bosses carry their tier.
            Set<String> tags = dead.getTags();
            String biome = dead.getPersistentData().getString(BIOME_KEY);
            // An event mob without a stored biome counts only toward the general kills above.
            if (tags.contains("craftfall_event_mob") && !biome.isEmpty()) progress(killer, "kill_event", biome, 0, 1);
            if (tags.contains("craftfall_event_boss")) {
                // A missing tier reads as 0 and is raised to 1.
                int tier = Math.max(1, dead.getPersistentData().getInt("craftfall_tier"));
                progress(killer, "biome_boss", "*", tier, 1);
            }
        }

        @SubscribeEvent
        public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer p) {
                upkeep(p);
                // The board is synced unconditionally, so a freshly joined client gets it even
                // when upkeep changed nothing.
                sync(p);
            }
        }
    }
}
