package com.calvetra.craftfall.mob;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.boss.BossBarService;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Shows a small floating health bar above nearby living entities — players are
 * skipped, only enemies / minions / event mobs get it.
 * Uses MC's <code>setCustomName</code> + <code>setCustomNameVisible(true)</code>.
 * Refreshes every 5 ticks.
 */
public class HealthNameplates {

    /**
     * Ten segments, so each bar stands for 10% of effective max health.
     */
    private static final int SEGMENTS = 10;

    /**
     * Every 5 ticks, rewrites the name of each tracked entity within 48 blocks of a
     * player as its health bar. Entities with a boss bar are left alone.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % 5 != 0) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Dimensions without players are skipped entirely.
            if (level.players().isEmpty()) continue;
            // Avoid duplicate work for entities near multiple players
            Set<LivingEntity> done = new HashSet<>();
            for (ServerPlayer player : level.players()) {
                AABB box = player.getBoundingBox().inflate(48.0);
                for (Entity e : level.getEntities(player, box)) {
                    if (!(e instanceof LivingEntity living)) continue;
                    if (e instanceof Player) continue;
                    if (!living.isAlive()) continue;
                    // add() returns false for an entity already handled this pass by another
                    // nearby player.
                    if (!done.add(living)) continue;
                    // Only enemies, minions and event mobs are shown
                    boolean tracked = (e instanceof Enemy) || MinionSystem.isMinion(e)
                            || e.getTags().contains("craftfall_event_mob");
                    if (!tracked) continue;
                    // Entities with a boss bar keep their real name.
                    if (hasCustomBar(living)) continue;          // leave boss bars alone
                    // If the entity already has a custom name, remember it, then
                    // override display.
                    if (living.getCustomName() != null) {
                        // The name is recorded before setCustomName overwrites it.
                        BestiaryCatalogue.remember(living, living.getCustomName().getString());
                    }
                    living.setCustomName(bar(living));
                    living.setCustomNameVisible(true);
                }
            }
        }
    }

    /** True if the boss bar service already shows a bar for this entity. */
    private static boolean hasCustomBar(LivingEntity e) { return BossBarService.hasBar(e); }

    private static Component bar(LivingEntity entity) {
        float hp = ToughnessScaling.effectiveHealth(entity);
        // Floored at 1 so the division below can never be by zero.
        float max = Math.max(1f, ToughnessScaling.effectiveMaxHealth(entity));
        float frac = Math.max(0f, Math.min(1f, hp / max));
        // Example: 37/100 gives 0.37, so Math.round(3.7) fills 4 segments (yellow) and leaves 6
        // dark gray.
        int filled = Math.round(frac * SEGMENTS);
        StringBuilder sb = new StringBuilder();
        sb.append("|".repeat(filled));
        // Minions are always aqua. For others, exactly 0.5 is yellow and exactly 0.25 is red,
        // since both tests are strict.
        ChatFormatting color = MinionSystem.isMinion(entity)
                ? ChatFormatting.AQUA
                : (frac > 0.5f ? ChatFormatting.GREEN
                  : frac > 0.25f ? ChatFormatting.YELLOW
                  : ChatFormatting.RED);
        net.minecraft.network.chat.MutableComponent filledPart = Component
                .literal(sb.toString()).withStyle(color);
        net.minecraft.network.chat.MutableComponent emptyPart = Component
                .literal("|".repeat(SEGMENTS - filled))
                .withStyle(ChatFormatting.DARK_GRAY);
        net.minecraft.network.chat.MutableComponent numbers = Component
                .literal(" " + Math.round(hp) + "/" + Math.round(max))
                .withStyle(ChatFormatting.WHITE);
        return Component.empty().append(filledPart).append(emptyPart).append(numbers);
    }
}
