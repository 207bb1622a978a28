/*
 * Grants extra item drops when a living entity dies on the server outside the Rush dimension.
 * onDeath picks a fixed set of rolls by vanilla entity type and always adds a scrap-metal roll.
 * For event mobs it adds biome-themed and zone-material rolls while a biome is active. Each Roll
 * goes through roll, which scales its 1-in-N odds, draws a count and gives the stack either to the
 * credited killer's nearby party or to the ground. Minions trigger no rolls.
 */
package com.calvetra.craftfall.mob;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.bestiary.BestiaryService;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.loot.LootBeam;
import com.calvetra.craftfall.material.BiomeMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.RewardScaling;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class EnemyDrops {

    /**
     * chanceIn is the N in a 1-in-N chance. The count is drawn from min to max inclusive, so max
     * must not be below min.
     */
    private record Roll(Supplier<Item> item, int chanceIn, int min, int max, boolean announce) {}

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // No drops from this handler in the Rush dimension.
        if (event.getEntity().level().dimension().equals(CFWorld.RUSH)) return;
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        // The ServerLevel pattern both guards the cast and supplies the level that every roll
        // needs for its random source and for spawning item entities.
        if (!(dead.level() instanceof ServerLevel level)) return;
        if (MinionSystem.isMinion(dead)) return;

        // The branches are exclusive, so each type gets at most one family of rolls, and unlisted
        // types get only the scrap and biome rolls below. Example: a zombie has a 1-in-2 chance at
        // 1 to 2 tainted flesh and a separate 1-in-90 chance at undead essence.
        if (dead.getType() == EntityType.ZOMBIE || dead.getType() == EntityType.HUSK || dead.getType() == EntityType.DROWNED) {
            roll(level, dead, new Roll(CFItems.TAINTED_FLESH::get, 2, 1, 2, false));
            roll(level, dead, new Roll(CFItems.UNDEAD_ESSENCE::get, 90, 1, 1, true));
        } else if (dead.getType() == EntityType.SKELETON || dead.getType() == EntityType.WITHER_SKELETON) {
            roll(level, dead, new Roll(CFItems.BRITTLE_BONE::get, 2, 1, 3, false));
            roll(level, dead, new Roll(CFItems.UNDEAD_ESSENCE::get, 70, 1, 1, true));
        } else if (dead.getType() == EntityType.SPIDER || dead.getType() == EntityType.CAVE_SPIDER) {
            roll(level, dead, new Roll(CFItems.SILK_GLAND::get, 3, 1, 2, false));
        } else if (dead.getType() == EntityType.WITCH) {
            roll(level, dead, new Roll(CFItems.SILK_GLAND::get, 4, 1, 2, false));
            roll(level, dead, new Roll(CFItems.VERDANT_SEED::get, 25, 1, 1, false));
        } else if (dead.getType() == EntityType.PHANTOM) {
            roll(level, dead, new Roll(CFItems.VEIL_ESSENCE::get, 20, 1, 1, false));
        } else if (dead.getType() == EntityType.BLAZE || dead.getType() == EntityType.MAGMA_CUBE) {
            roll(level, dead, new Roll(CFItems.EMBER_SHARD::get, 2, 1, 2, false));
            roll(level, dead, new Roll(CFItems.CINDER_CORE::get, 40, 1, 1, true));
        }
        // Always roll a small chance at scrap metal.
        roll(level, dead, new Roll(CFItems.SCRAP_METAL::get, 8, 1, 2, false));

        // Biome-themed extra drop for event mobs while a biome is active.
        BiomeDef active = CraftfallHooks.at(dead.getX()).getActive();
        // getActive() may return null, and then both biome blocks below are skipped. Entities
        // without the event-mob tag, players included, never get these rolls.
        if (active != null && dead.getTags().contains("craftfall_event_mob")) {
            // Map the biome's theme to a representative item; roll at 1/110.
            Supplier<Item> essence = switch (active.id()) {
                // Biome ids not listed in any case fall to undead essence through the default
                // branch.
                case "cinderfall", "glassing", "ashfall" ->
                        CFItems.CINDER_CORE::get;
                case "rotbloom", "verdant_surge", "last_summer" ->
                        CFItems.VERDANT_SEED::get;
                case "vermilion", "ironstorm", "hoarfrost" ->
                        CFItems.VEIL_ESSENCE::get;
                case "moonlit_veil", "silent_hour", "witchlight" ->
                        CFItems.VEIL_ESSENCE::get;
                default ->
                        CFItems.UNDEAD_ESSENCE::get;
            };
            roll(level, dead, new Roll(essence, 110, 1, 1, true));
        }

        // Zone materials: every event mob has a chance to drop the active biome's
        // zone essence and its element orb.
        if (active != null && dead.getTags().contains("craftfall_event_mob")) {
            BiomeMaterials.Set mats = BiomeMaterials.forBiome(active.id());
            // forBiome can return null. Such biomes still get the themed drop above but no zone
            // materials.
            if (mats != null) {
                roll(level, dead, new Roll(mats.essence(), 20, 1, 3, true));   // zone essence, common-ish
                roll(level, dead, new Roll(mats.orb(), 50, 1, 1, true));       // element orb, rarer
            }
        }
    }

    private void roll(ServerLevel level, LivingEntity dead, Roll r) {
        // Reduced-loot kills roll four times less often
        int chance = RewardScaling.isReducedLoot(dead)
                ? r.chanceIn() * 4 : r.chanceIn();
        // The credited player's bestiary progress can improve the chance.
        ServerPlayer credited = MinionSystem.creditFor(dead, level.getServer());
        // improveChance receives the credited player, which may be null, and the already scaled
        // value, so the reduced-loot multiplier is applied before any bestiary change.
        chance = BestiaryService.improveChance(credited, dead, chance);
        // Example: chanceIn 20 on a reduced-loot kill becomes 80, and the roll succeeds only when
        // nextInt(80) yields 0. The chance must be at least 1 here or nextInt throws.
        if (level.random.nextInt(chance) != 0) return;
        // Example: min 1 and max 3 give nextInt(3), which yields 0 to 2, so the count is 1 to 3.
        int count = r.min() + level.random.nextInt(r.max() - r.min() + 1);
        ItemStack stack = new ItemStack(r.item().get(), count);
        // With a credited killer, party members within 48 blocks each get a copy
        // (with a loot beam each), stashed in the material bank with inventory
        // fallback. Without one, the stack drops on the ground.
        ServerPlayer killer = MinionSystem.creditFor(dead, level.getServer());
        if (killer != null) {
            for (ServerPlayer member : PartyManager.nearbyMembers(killer, 48)) {
                // Each member gets a separate full-size copy, so three members near the kill
                // receive three stacks from one success. Copying also keeps one member's deposit
                // from changing another member's stack.
                ItemStack copy = stack.copy();
                LootBeam.showAt(member, level, dead.getX(), dead.getY(), dead.getZ(), copy);
                if (!MaterialBank.deposit(member, copy)) {
                    // Reached when the bank refuses the deposit; vanilla drops whatever does not
                    // fit in the inventory near the member.
                    member.getInventory().placeItemBackInInventory(copy);
                }
            }
        } else {
            // The item spawns 0.4 above the body's position and gets the standard pickup delay, so
            // it is not collected the instant it appears.
            ItemEntity e = new ItemEntity(level, dead.getX(), dead.getY() + 0.4, dead.getZ(), stack);
            e.setDefaultPickUpDelay();
            level.addFreshEntity(e);
        }
    }
}
