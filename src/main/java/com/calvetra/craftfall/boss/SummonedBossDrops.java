/*
 * Rewards the player credited with killing a summoned boss. On a death event it accepts only mobs
 * carrying the summoned-boss tag whose last attacker was a server player. It then reads the area
 * set from the boss's stored biome id, rolls amounts from the player's random source and banks
 * them. Last, it messages the player and syncs their materials.
 */
package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.material.BiomeMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Banks materials for the player who killed a summoned boss: the area's
 * essence (14-22), an orb (0-1), one core, and Boss Cores (2-4 plus a tier
 * bonus). It only fires for mobs tagged "craftfall_summoned_boss".
 */
public class SummonedBossDrops {

    /** Area id stored on the boss at spawn. */
    public static final String BIOME_KEY = "craftfall_biome";

    /**
     * Non-static handler, so an instance of the class is what gets registered on the event bus.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob boss)) return;
        if (!boss.getTags().contains("craftfall_summoned_boss")) return;

        // Credit goes to the last mob that hurt the boss; if that was another mob or nobody,
        // nothing is banked.
        LivingEntity killer = boss.getLastHurtByMob();
        if (!(killer instanceof ServerPlayer player)) return;

        String biomeId = boss.getPersistentData().getString(BIOME_KEY);
        BiomeMaterials.Set set = BiomeMaterials.forBiome(biomeId);
        // An id with no material set ends the handler before any roll or message.
        if (set == null) return;

        RandomSource rand = player.getRandom();

        // A missing, zero or negative tier is treated as 1.
        int tier = Math.max(1, boss.getPersistentData().getInt("craftfall_tier"));
        int essenceDrop = 14 + rand.nextInt(9);                 // 14-22
        int orbDrop = rand.nextInt(2);                          // 0 or 1
        // tier / 4 is integer division: tiers 1 to 3 add nothing and tier 8 adds 2, giving 4 to 6
        // cores.
        int bossCores = 2 + rand.nextInt(3) + tier / 4;         // 2-4 plus tier bonus

        bank(player, set.essence().get(), essenceDrop);
        // The orb is banked only on a roll of 1; the core is always banked once.
        if (orbDrop > 0) bank(player, set.orb().get(), orbDrop);
        bank(player, set.core().get(), 1);
        bank(player, CFItems.BOSS_CORE.get(), bossCores);

        // Acquisition feedback.
        player.sendSystemMessage(Component.literal("The warden you called leaves its due.")
                .withStyle(ChatFormatting.GOLD));
        // The message reports only cores and essence, not the orb or the area core.
        player.sendSystemMessage(Component.literal("  +" + bossCores + " Boss Cores, +" + essenceDrop + " essence")
                .withStyle(ChatFormatting.DARK_AQUA));

        // Called once after all banking, so the client receives the final totals in one sync.
        StatSystem.syncMaterials(player);
    }

    private static void bank(ServerPlayer player, Item item, long amount) {
        // Skips zero or negative amounts so the bank is never asked to add nothing.
        if (amount <= 0) return;
        MaterialBank.addExact(player, item, amount);
    }
}
