package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.frontier.CampTier;
import com.calvetra.craftfall.frontier.LootCacheBlock;
import com.calvetra.craftfall.material.BiomeMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.player.ShardSource;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.registry.CFItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Boss drops — every boss always drops its set of cores/materials plus a chance of a Legendary,
 * and a small chance to leave behind a Loot Cache keyed to the biome's tier.
 *
 *  Common (100%):
 *    - 1-2 boss_core
 *    - 2-5 refined_plate
 *    - 3-8 scrap_metal
 *  Rare (3% chance, announced):
 *    - moonlit_edge
 *  Loot cache (13% chance plus the killer's bonus): a reward cache where the warden fell.
 */
public class BossDrops {
    /**
     * min and max are inclusive counts, chancePercent is out of 100, and rarity is null for drops
     * that are never announced.
     */
    private record Drop(Supplier<Item> item, int min, int max,
                        int chancePercent, String rarity) {}

    private static final List<Drop> COMMON = List.of(
            new Drop(CFItems.BOSS_CORE::get, 1, 2, 100, null),
            new Drop(CFItems.REFINED_PLATE::get, 2, 5, 100, null),
            new Drop(CFItems.SCRAP_METAL::get, 3, 8, 100, null)
    );

    private static final List<Drop> RARE = List.of(
            new Drop(CFItems.MOONLIT_EDGE::get, 1, 1, 3, "Legendary")
    );

    /** Chance (out of 100) a slain warden leaves a loot cache where it fell. */
    public static final int CACHE_PERCENT = 13;

    /** Roll the common + rare loot, announcing any rare drop.
     *  Called from the boss death flow. */
    public static void roll(ServerLevel level, Mob boss, BiomeDef source) {
        RandomSource rng = level.random;
        for (Drop d : COMMON) give(level, boss, d);
        for (Drop d : RARE) {
            // nextInt(100) returns 0-99, so "< 3" is exactly a 3% chance.
            if (rng.nextInt(100) < d.chancePercent()) {
                give(level, boss, d);
                announce(level, d);
            }
        }
        // Bonus material picked by the source biome.
        if (source != null) {
            Item mat = switch (source.id()) {
                case "moonlit_veil"   -> CFItems.VEIL_ESSENCE.get();
                case "verdant_surge"  -> CFItems.VERDANT_SEED.get();
                // Any biome other than the two named gets cinder cores.
                default               -> CFItems.CINDER_CORE.get();
            };
            // Gives 2 to 5 items.
            drop(level, boss, new ItemStack(mat, 2 + rng.nextInt(4)));
        }
    }

    private static void give(ServerLevel level, Mob boss, Drop d) {
        // Inclusive range, e.g. min 2 and max 5 gives 2 + nextInt(4). This needs max >= min; equal
        // values always give min.
        int count = d.min() + level.random.nextInt(d.max() - d.min() + 1);
        drop(level, boss, new ItemStack(d.item().get(), count));
    }

    /**
     * On biome warden kill, drop the biome's essences and core, with a chance of orbs.
     */
    public static void awardBiomeMaterials(ServerLevel level, Mob boss, String biomeId) {
        // Credit the killer's first kill of this biome's warden.
        if (boss.getLastHurtByMob() instanceof ServerPlayer pk)
            ShardSource.firstKill(pk, "biome_" + biomeId, 1,
                    "the " + biomeId.replace('_', ' ') + " warden");
        BiomeMaterials.Set set = BiomeMaterials.forBiome(biomeId);
        // A biome with no material set still gets its first-kill credit above, but no materials.
        if (set == null) return;
        int essenceCount = BiomeMaterials.BOSS_ESSENCE_MIN
                + level.random.nextInt(BiomeMaterials.BOSS_ESSENCE_MAX - BiomeMaterials.BOSS_ESSENCE_MIN + 1); // 4-7
        drop(level, boss, new ItemStack(set.essence().get(), essenceCount));
        drop(level, boss, new ItemStack(set.core().get(), 1));
        // 25% chance for 1-2 orbs.
        if (level.random.nextInt(100) < BiomeMaterials.BOSS_ORB_PERCENT) {
            int orbs = BiomeMaterials.BOSS_ORB_MIN
                    + level.random.nextInt(BiomeMaterials.BOSS_ORB_MAX - BiomeMaterials.BOSS_ORB_MIN + 1);
            drop(level, boss, new ItemStack(set.orb().get(), orbs));
        }
    }

    /**
     * Roll for a Loot Cache where the warden fell, its band picked from the biome's tier. A player
     * landing the last hit adds their {@link LootCacheBlock} bonus to the chance.
     */
    public static void rollCache(ServerLevel level, Mob boss, BiomeDef source) {
        if (source == null) return;
        // Example: a killer bonus of 5 gives 18%. At 100 or more the cache always drops.
        int chance = CACHE_PERCENT;
        if (boss.getLastHurtByMob() instanceof ServerPlayer p) {
            chance += LootCacheBlock.bonusPercentFor(p);
        }
        if (level.random.nextInt(100) >= chance) return;
        CampTier[] ladder = CampTier.values();
        // Tier 1 maps to the first CampTier. Tiers below 1 clamp to the first, and tiers past the
        // end clamp to the last.
        CampTier tier = ladder[Math.min(ladder.length - 1, Math.max(0, source.tier() - 1))];

        BlockPos at = boss.blockPosition();
        // Set the cache in open space on/above the spot so it's reachable, not buried in the floor.
        for (int tries = 0; tries < 8 && !level.getBlockState(at).canBeReplaced(); tries++) at = at.above();
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(at, CFBlocks.LOOT_CACHE.get().defaultBlockState(), 3); // notify clients
        // Records the tier against the final position, after any upward move.
        LootCacheBlock.remember(at, tier);
        level.playSound(null, at, SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 0.9f, 1.4f);

        // Only players within 120 blocks of the cache hear about it.
        for (ServerPlayer viewer : level.players()) {
            // 14400 is 120 squared, measured to the block's corner coordinates.
            if (viewer.distanceToSqr(at.getX(), at.getY(), at.getZ()) > 120 * 120) continue;
            viewer.sendSystemMessage(Component.literal("The warden left something behind: a " + tier.display + " cache.")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    private static void drop(ServerLevel level, Mob boss, ItemStack stack) {
        if (boss.getLastHurtByMob() instanceof ServerPlayer p
                && MaterialBank.deposit(p, stack)) return;
        ItemEntity e = new ItemEntity(level, boss.getX(), boss.getY() + 0.5, boss.getZ(), stack);
        // The default delay is 10 ticks before the item can be picked up.
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
    }

    private static void announce(ServerLevel level, Drop d) {
        // Any rarity other than "Legendary" is shown in light purple.
        ChatFormatting color = "Legendary".equals(d.rarity())
                ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE;
        for (ServerPlayer p : List.copyOf(level.players())) {
            p.sendSystemMessage(Component
                    .literal("A " + d.rarity() + " item dropped: " + d.item().get().getDescription().getString())
                    .withStyle(color, ChatFormatting.BOLD));
        }
    }
}
