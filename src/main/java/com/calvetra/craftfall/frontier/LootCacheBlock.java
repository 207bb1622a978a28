package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.registry.CFBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A lootable cache in the frontier: using it rolls a reward for the player and removes the block.
 */
public class LootCacheBlock extends Block {

    /**
     * The camp tier of each cache currently standing, by block position. Filled by
     * {@link #remember} and consumed when the cache is opened; unknown positions
     * default to {@link CampTier#T1}.
     */
    private static final java.util.Map<BlockPos, CampTier> ORIGIN = new java.util.HashMap<>();

    /**
     * The player's rebirth frontier bonus, as a whole percent.
     */
    public static int bonusPercentFor(ServerPlayer player) {
        // frontierBonus is a fraction: 0.125 rounds to 13.
        return Math.round(com.calvetra.craftfall.rebirth.RebirthService
                .dataOf(player).frontierBonus() * 100);
    }

    /**
     * Runs the full cache roll for a player without a placed cache block, at the player's position.
     */
    public static void grantDirect(ServerLevel level, ServerPlayer player, CampTier tier) {
        CFBlocks.LOOT_CACHE.get().roll(level, player, tier, player.blockPosition());
    }

    /** Remember the tier of a cache standing at a position. */
    public static void remember(BlockPos pos, CampTier tier) {
        // Stored immutable so that a mutable position passed in cannot change the key afterwards.
        ORIGIN.put(pos.immutable(), tier);
    }

    public LootCacheBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Both use paths open the cache, so the held item does not matter.
        return use(state, level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        use(state, level, pos, player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Crack the cache &mdash; let the loot out as a visual burst at the block.
     */
    private static void splode(Level level, BlockPos pos, List<ItemStack> prizes) {
        if (!(level instanceof ServerLevel sl) || prizes.isEmpty()) return;
        // They come out of the cache rather than appearing beside the player.
        com.calvetra.craftfall.loot.LootBeam.burst(sl,
                pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, prizes);
    }

    private ItemInteractionResult use(BlockState state, Level level, BlockPos pos, Player player) {
        // The client only reports success. Rolling, block removal and sound all happen on the
        // server.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return ItemInteractionResult.SUCCESS;
        }
        // ORIGIN is in memory only, so after a restart every standing cache opens as tier 1.
        CampTier tier = ORIGIN.getOrDefault(pos, CampTier.T1);
        // The entry is dropped before the block goes, so no tier outlives its cache.
        ORIGIN.remove(pos);
        roll(sl, sp, tier, pos);
        com.calvetra.craftfall.leaderboard.Leaderboards.increment(sp, "caches", 1);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        sl.playSound(null, pos, net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.4F);
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * Roll the cache's haul for its tier: essence and cash always, a chance at orbs,
     * boss cores and hardmode materials, and rare shots at a weapon or a shard. Luck
     * multiplies the counts and raises the rare odds.
     */
    private void roll(ServerLevel level, ServerPlayer player, CampTier tier, BlockPos pos) {
        var rand = level.random;
        int t = tier.tier;
        List<String> lines = new java.util.ArrayList<>();
        List<ItemStack> spoils = new java.util.ArrayList<>();

        // This integer multiplies the counts below. The odds use chanceMultiplier instead.
        int luck = com.calvetra.craftfall.stats.LuckSystem.multiplier(player, rand);

        // Essence matched to the tier.
        int essence = 3 + t * 2 + rand.nextInt(4 + t * 2);
        java.util.function.Supplier<net.minecraft.world.item.Item> ess = essenceFor(t);
        // Before luck this is 3+2t plus 0 to 3+2t more: tier 3 gives 9 to 18.
        essence *= luck;
        MaterialBank.addExact(player, ess.get(), essence);
        lines.add("+" + essence + "  " + name(ess.get()));
        // The burst shows one item per reward. The real count already went to the bank.
        spoils.add(new ItemStack(ess.get()));

        // Cash — opening a cache should feel like opening something.
        long cash = 400L * t + rand.nextInt(600 * t);
        // Cash is 400t plus up to 600t−1 and is not scaled by luck: tier 2 gives 800 to 1999. It
        // goes to the summary card separately, not into lines.
        player.getData(com.calvetra.craftfall.registry.CFAttachments.PLAYER_DATA).addCash(cash);

        // A chance at an orb.
        if (rand.nextInt(100) < 18 + t * 4) {
            // Reached with 18+4t percent odds, which is 30% at tier 3.
            java.util.function.Supplier<net.minecraft.world.item.Item> orb = orbFor(t);
            // t/3 is integer division: tiers 1 and 2 give one orb and tiers 3 to 5 one or two,
            // before luck.
            int n = 1 + rand.nextInt(1 + t / 3);
            n *= luck;
            MaterialBank.addExact(player, orb.get(), n);
            lines.add("+" + n + "  " + name(orb.get()));
            spoils.add(new ItemStack(orb.get()));
        }

        // Late caches can hold boss cores.
        if (t >= 5 && rand.nextInt(100) < t * 3) {
            // Reached at 3t percent, which is 15% at tier 5. Tier 5 gives one or two cores, tier 8
            // one to five.
            int cores = 1 + rand.nextInt(t - 3);
            cores *= luck;
            MaterialBank.addExact(player, com.calvetra.craftfall.registry.CFItems.BOSS_CORE.get(), cores);
            lines.add("+" + cores + "  " + name(com.calvetra.craftfall.registry.CFItems.BOSS_CORE.get()));
            spoils.add(new ItemStack(com.calvetra.craftfall.registry.CFItems.BOSS_CORE.get()));
        }

        // Hardmode materials for late caches once hardmode is unlocked.
        if (t >= 5 && com.calvetra.craftfall.world.Hardmode.isUnlocked(player)) {
            java.util.List<java.util.function.Supplier<net.minecraft.world.item.Item>> deep = java.util.List.of(
                    com.calvetra.craftfall.registry.CFItems.UMBRAL_SHARD::get,
                    com.calvetra.craftfall.registry.CFItems.SOLARITE::get,
                    com.calvetra.craftfall.registry.CFItems.RIFTSTONE::get,
                    com.calvetra.craftfall.registry.CFItems.GLOOMIRON::get);
            java.util.function.Supplier<net.minecraft.world.item.Item> pick = deep.get(rand.nextInt(deep.size()));
            // With t at least 5 the max() never applies. Tier 5 gives one or two, before luck.
            int n = 1 + rand.nextInt(Math.max(1, t - 3));
            n *= luck;
            MaterialBank.addExact(player, pick.get(), n);
            lines.add("+" + n + "  " + name(pick.get()));
            spoils.add(new ItemStack(pick.get()));
            // The long shot: a Duality Core from the top tiers.
            if (t >= 7 && rand.nextInt(100) < 12) {
                // The count is luck itself, so the base is one.
                MaterialBank.addExact(player, com.calvetra.craftfall.registry.CFItems.DUALITY_CORE.get(), luck);
                lines.add("+" + luck + "  " + name(com.calvetra.craftfall.registry.CFItems.DUALITY_CORE.get()));
                spoils.add(new ItemStack(com.calvetra.craftfall.registry.CFItems.DUALITY_CORE.get()));
            }
        }

        // A long shot at a finished weapon — bigger caches, better odds.
        int jackpot = Math.max(1, (int) (t * t / 2 * com.calvetra.craftfall.stats.LuckSystem.chanceMultiplier(player)));
        // t*t/2 is integer division before the luck factor: tier 3 gives 4 in 1000 (0.4%) at a
        // factor of 1, tier 8 gives 32. The floor of 1 keeps a 0.1% chance at every tier.
        if (rand.nextInt(1000) < jackpot) {
            ItemStack prize = new ItemStack(prizeFor(rand, t).get());
            // The copy and both names are taken before placeItemBackInInventory, which can empty
            // the stack it is given.
            spoils.add(prize.copy());
            String prizeName = prize.getHoverName().getString();
            var prizeLabel = prize.getHoverName().copy();
            player.getInventory().placeItemBackInInventory(prize);
            lines.add("+1  " + prizeName);
            // Winning a weapon from a cache is announced to the whole server.
            level.getServer().getPlayerList().broadcastSystemMessage(
                    net.minecraft.network.chat.Component.literal(player.getGameProfile().getName() + " pulled ")
                            .withStyle(net.minecraft.ChatFormatting.GRAY)
                            .append(prizeLabel.withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD))
                            .append(net.minecraft.network.chat.Component.literal(" from a " + tier.display)
                                    .withStyle(net.minecraft.ChatFormatting.GRAY)),
                    false);
        }

        // A very rare shard; the odds scale with tier and luck.
        int shardOdds = Math.max(1, (int) (t * com.calvetra.craftfall.stats.LuckSystem.chanceMultiplier(player)));
        // The odds are out of 20000: tier 4 at a factor of 1 is 4 in 20000, or 0.02%.
        if (rand.nextInt(20000) < shardOdds) {
            com.calvetra.craftfall.player.ShardSource.grant(player, 1, "a stroke of luck");
            lines.add("+1  Shard");
        }

        // Synced after every grant, so the HUD and material view show final totals.
        com.calvetra.craftfall.stats.StatSystem.syncHud(player);
        com.calvetra.craftfall.stats.StatSystem.syncMaterials(player);
        // One summary card instead of a line per item.
        com.calvetra.craftfall.network.CFNetwork.sendCacheSummary(player, tier.display + " Cache",
                lines, cash);
        splode(level, pos, spoils);
    }

    /** Display name of an item. */
    private static String name(net.minecraft.world.item.Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    /** The essence matched to the cache's tier. */
    private static java.util.function.Supplier<net.minecraft.world.item.Item> essenceFor(int t) {
        // Tiers are clamped to 1–8. Anything above 8 gets the tier-8 essence and anything below 1
        // the tier-1 essence.
        return switch (Math.min(8, Math.max(1, t))) {
            case 1 -> com.calvetra.craftfall.registry.CFItems.VERDANT_SURGE_ESSENCE::get;
            case 2 -> com.calvetra.craftfall.registry.CFItems.MOONLIT_VEIL_ESSENCE::get;
            case 3 -> com.calvetra.craftfall.registry.CFItems.CINDERFALL_ESSENCE::get;
            case 4 -> com.calvetra.craftfall.registry.CFItems.HOARFROST_ESSENCE::get;
            case 5 -> com.calvetra.craftfall.registry.CFItems.HOLLOW_MARCH_ESSENCE::get;
            case 6 -> com.calvetra.craftfall.registry.CFItems.IRONSTORM_ESSENCE::get;
            case 7 -> com.calvetra.craftfall.registry.CFItems.WITCHLIGHT_ESSENCE::get;
            default -> com.calvetra.craftfall.registry.CFItems.LAST_SUMMER_ESSENCE::get;
        };
    }

    /** The orb type for the cache's tier, one per pair of tiers. */
    private static java.util.function.Supplier<net.minecraft.world.item.Item> orbFor(int t) {
        // Clamped the same way, so tiers 7 and 8 share the last orb.
        return switch (Math.min(8, Math.max(1, t))) {
            case 1, 2 -> com.calvetra.craftfall.registry.CFItems.VERDANT_SURGE_ORB::get;
            case 3, 4 -> com.calvetra.craftfall.registry.CFItems.CINDERFALL_ORB::get;
            case 5, 6 -> com.calvetra.craftfall.registry.CFItems.HOLLOW_MARCH_ORB::get;
            default -> com.calvetra.craftfall.registry.CFItems.WITCHLIGHT_ORB::get;
        };
    }

    /** A rare jackpot weapon, scaled to the cache tier. */
    private static java.util.function.Supplier<net.minecraft.world.item.Item> prizeFor(net.minecraft.util.RandomSource rand, int t) {
        java.util.List<java.util.function.Supplier<net.minecraft.world.item.Item>> low = java.util.List.of(
                com.calvetra.craftfall.registry.CFItems.MOONLIT_EDGE::get,
                com.calvetra.craftfall.registry.CFItems.SCATTER_BOW::get,
                com.calvetra.craftfall.registry.CFItems.EMBER_ROD::get,
                com.calvetra.craftfall.registry.CFItems.EMBER_TOTEM::get);
        java.util.List<java.util.function.Supplier<net.minecraft.world.item.Item>> mid = java.util.List.of(
                com.calvetra.craftfall.registry.CFItems.TEMPERED_FALCHION::get,
                com.calvetra.craftfall.registry.CFItems.RUNED_LONGSHOT::get,
                com.calvetra.craftfall.registry.CFItems.WARDED_SCEPTRE::get,
                com.calvetra.craftfall.registry.CFItems.SANCTIFIED_CHOIR::get);
        // Tier 6 and up can pull the top weapons.
        java.util.List<java.util.function.Supplier<net.minecraft.world.item.Item>> high = java.util.List.of(
                com.calvetra.craftfall.registry.CFItems.PARAGON_GREATSWORD::get,
                com.calvetra.craftfall.registry.CFItems.PARAGON_RECURVE::get,
                com.calvetra.craftfall.registry.CFItems.DAWNBREAKER::get,
                com.calvetra.craftfall.registry.CFItems.NIGHTSHEAR::get,
                com.calvetra.craftfall.registry.CFItems.SOLARIS::get,
                com.calvetra.craftfall.registry.CFItems.ECLIPSIS::get);
        // Tiers 6 and up use the six-item pool, 3 to 5 the mid pool, and below 3 the low pool.
        // Each item in a pool is equally likely.
        var pool = t >= 6 ? high : t >= 3 ? mid : low;
        return pool.get(rand.nextInt(pool.size()));
    }

    /** Drops all remembered cache tiers. */
    public static void clearAll() {
        ORIGIN.clear();
    }
}
