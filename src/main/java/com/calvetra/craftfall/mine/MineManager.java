package com.calvetra.craftfall.mine;

import com.calvetra.craftfall.abyss.AbyssSession;
import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.tutorial.TutorialService;
import com.calvetra.craftfall.util.Notices;
import com.calvetra.craftfall.weapon.MiningTool;
import com.calvetra.craftfall.world.CFWorld;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Mines ore nodes in place of vanilla breaking: counts hits per block, rate-limits swings by
 * pickaxe tier, pays out, then depletes the node.
 */
public class MineManager {

    /** One in this many broken nodes releases a Mineral Crab. */
    private static final int CRAB_CHANCE = 10;

    /** Per-block swing counter for multi-hit veins. */
    private record Key(ResourceKey<Level> dim, BlockPos pos) {}
    /**
     * Keyed by dimension and position, so the same coordinates in two dimensions count separately.
     * An entry is removed only when its node breaks, so a partly hit node keeps its count.
     */
    private final Map<Key, Integer> hits = new HashMap<>();

    /**
     * Earliest server tick at which each player is allowed to land another swing, set by their
     * pickaxe's strength (see {@link #swingDelay(int)}), so holding the attack key can't land a
     * hit every server tick.
     */
    private final Map<UUID, Integer> nextSwingAt = new HashMap<>();

    /**
     * Clears only the swing timers. Holds and per-block hit counts are kept.
     */
    public void clearSwings() {
        nextSwingAt.clear();
    }

    /** Ticks between qualifying swings for a given pickaxe tier — stronger tool, faster node. */
    private static int swingDelay(int tier) {
        // At 20 ticks per second, tier 0 allows about 1.25 swings/s and tier 8 allows 10/s. Tiers
        // 9 and above swing every tick.
        return switch (tier) {
            case 0 -> 16;   // ~1.25/s
            case 1 -> 12;
            case 2 -> 9;
            case 3 -> 7;
            case 4 -> 6;
            case 5 -> 5;
            case 6 -> 4;
            case 7 -> 3;
            case 8 -> 2;
            default -> 1;
        };
    }

    /** Tracks which ore block each player is currently holding the attack key on. */
    private record Hold(BlockPos pos, ResourceKey<Level> dim, int startedAt) {}
    private final Map<UUID, Hold> holding = new HashMap<>();

    private static final int MAX_HOLD_TICKS = 600;

    /**
     * Left-click on an ore node records the hold and lands a swing; the server tick keeps swinging
     * for the player while the button stays down. Abort/stop actions end the hold.
     */
    @SubscribeEvent
    public void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        BlockPos pos = event.getPos();
        BlockState state = serverLevel.getBlockState(pos);
        // Clicking any block that is not a node ends the player's current hold.
        if (!(state.getBlock() instanceof OreBlock)) {
            holding.remove(player.getUUID());
            return;
        }
        // Cancel vanilla breaking regardless; the node is mined here instead.
        event.setCanceled(true);

        // Vanilla breaking is already cancelled above, so releasing on a node never starts it
        // either.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.ABORT
                || event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.STOP) {
            holding.remove(player.getUUID());
            return;
        }

        // Start (or refresh) the hold. The server tick loop will now drive further swings,
        // so a held button breaks multi-hit nodes the same way it breaks single-hit ones.
        holding.put(player.getUUID(), new Hold(pos.immutable(), serverLevel.dimension(),
                serverLevel.getServer().getTickCount()));
        // The click swings at once. Later swings come from the tick loop, and nextSwingAt gates
        // the real rate.
        swing(serverLevel, player, pos);
    }

    /**
     * Replays the swing for every player who is still holding the attack key on an ore node.
     * A hold ends when the player leaves, changes dimension, moves more than 7 blocks away, the
     * block is no longer an ore node, or after {@link #MAX_HOLD_TICKS} ticks.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (holding.isEmpty()) return;
        int now = event.getServer().getTickCount();
        // Returning true drops the hold. Ending it through removeIf avoids a separate remove while
        // iterating.
        holding.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            Hold hold = entry.getValue();
            if (player == null) return true;
            // 600 ticks is 30 seconds at 20 ticks per second, counted from the last START click; a
            // new click resets it.
            if (now - hold.startedAt() > MAX_HOLD_TICKS) return true;
            if (!player.level().dimension().equals(hold.dim())) return true;
            // 49.0 is 7 squared, measured to the centre of the block.
            if (player.distanceToSqr(hold.pos().getX() + 0.5, hold.pos().getY() + 0.5, hold.pos().getZ() + 0.5) > 49.0) return true;
            if (!(player.level() instanceof ServerLevel level)) return true;
            if (!(level.getBlockState(hold.pos()).getBlock() instanceof OreBlock)) return true;
            swing(level, player, hold.pos());
            return false;
        });
    }

    private void swing(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof OreBlock ore)) return;

        // A spent node uses up neither the swing timer nor a hit.
        if (OreBlock.isDepleted(state)) {
            Notices.actionBar(player, "mine_spent",
                    Component.literal("This node is spent. Give it time.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        ItemStack tool = player.getMainHandItem();
        MiningTool mining = tool.getItem() instanceof MiningTool mt ? mt : null;
        // Without a MiningTool the tier is -1, which fails any required tier of 0 or more.
        int playerTier = mining == null ? -1 : mining.getMiningTier();
        if (playerTier < ore.getRequiredTier()) {
            // One warning and thud per swing's worth of time, not one per tick of a held key.
            if (!Notices.allow(player, "mine_weak", 800)) return;
            player.displayClientMessage(Component.literal("Your pickaxe is too weak for this vein.")
                    .withStyle(ChatFormatting.RED), true);
            level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 0.6f, 0.5f);
            return;
        }

        // Rate-limit by the pickaxe's real strength. A swing that lands too soon after the last is
        // dropped outright — no hit-count, no sound — so spamming clicks can't grind a node.
        // Only the player and their held tool matter here, never the node's hardness.
        int now = level.getServer().getTickCount();
        int ready = nextSwingAt.getOrDefault(player.getUUID(), 0);
        // No delay exceeds 16 ticks, so a ready time more than 400 ticks ahead cannot come from
        // this run's swings. Discarding it keeps the player from being locked out.
        if (ready > now + 400) { nextSwingAt.remove(player.getUUID()); ready = 0; } // timer from a prior session
        if (now < ready) return;
        nextSwingAt.put(player.getUUID(), now + swingDelay(playerTier));

        Key key = new Key(level.dimension(), pos.immutable());
        // merge returns the updated count, so the first hit on a block yields 1.
        int current = hits.merge(key, 1, Integer::sum);
        int needed = ore.getHitsToBreak();

        // Example: with hitsToBreak 3, hits one and two show "1 / 3" and "2 / 3", and the third
        // breaks the node. A value of 1 or less breaks it on the first hit.
        if (current < needed) {
            level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 0.8f, 1.0f);
            player.displayClientMessage(Component.literal(current + " / " + needed)
                    .withStyle(ChatFormatting.GRAY), true);
            TutorialService.noticeNodeHit(player, false);
            return;
        }

        // Enough hits landed: drop the counter so the next cycle starts fresh, then pay out.
        hits.remove(key);
        TutorialService.noticeNodeHit(player, true);

        breakNode(level, player, pos, state, ore);
    }

    private void breakNode(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, OreBlock ore) {
        // Both bounds are inclusive.
        int count = level.random.nextIntBetweenInclusive(ore.getMinDrop(), ore.getMaxDrop());
        ItemStack loot = new ItemStack(ore.getDrop(), count);
        // Decides both Abyss run scoring and whether XP skips the luck roll.
        boolean abyssOre = player.level().dimension().equals(CFWorld.ABYSS);
        // Ores go into the material bank; anything it won't take goes to the inventory.
        if (!MaterialBank.deposit(player, loot)) player.getInventory().placeItemBackInInventory(loot);
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        data.incrementOresMined();
        Milestones.add(player, "ores", 1L);
        QuestService.progress(player, "mine_any", 1L);
        // The quest key is the drop's registry path, without its namespace.
        QuestService.progress(player, "mine_ore", BuiltInRegistries.ITEM.getKey(ore.getDrop()).getPath(), 0, 1L);
        Leaderboards.submit(player, "ores", data.getOresMined());
        // Abyss runs score ore broken during the run.
        if (abyssOre) {
            AbyssSession run = AbyssSession.of(player);
            if (run != null) run.mined(player.getServer());
        }
        if (ore.getCashPerBreak() > 0) {
            // The Gold bonus factor is floored at 0, so a negative total cannot take cash away.
            // Example: 10 cash with GOLD 0.25 gives round(12.5) = 13.
            data.addCash(Math.round(ore.getCashPerBreak() * Math.max(0, 1.0 + PotionService.total(player, AlchemyStat.GOLD))));
        }
        if (ore.getXpPerBreak() > 0) {
            // XP in the Abyss is the ore's base value and never luck-boosted; elsewhere it is
            // multiplied by a luck roll.
            long award = abyssOre
                    ? (long) ore.getXpPerBreak()
                    : ore.getXpPerBreak() * LuckSystem.multiplier(player, player.getRandom());
            LevelSystem.award(player, award);
        }
        StatSystem.syncHud(player);

        level.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0f, 1.0f);

        // The node is depleted only after payout, and its scheduled tick restores it later.
        ore.deplete(level, pos, state);

        // A 1-in-10 roll on every break.
        if (level.random.nextInt(CRAB_CHANCE) == 0) spawnGuardian(level, pos, player);
    }

    private void spawnGuardian(ServerLevel level, BlockPos pos, ServerPlayer player) {
        Silverfish crab = EntityType.SILVERFISH.create(level);
        // If the entity cannot be created, nothing spawns and no message is shown.
        if (crab == null) return;
        crab.moveTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 0, 0);
        crab.setCustomName(Component.literal("Mineral Crab").withStyle(ChatFormatting.AQUA));
        BestiaryCatalogue.remember(crab, "Mineral Crab");
        crab.setCustomNameVisible(true);
        level.addFreshEntity(crab);
        player.displayClientMessage(Component.literal("Something bursts out of the rock!")
                .withStyle(ChatFormatting.YELLOW), true);
    }
}
