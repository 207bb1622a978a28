package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The summoning RITUAL: a summon item starts it, a shrinking circle plays out
 * in front of the caller, and at the end the biome's boss arrives.
 */
public class BossRitual {

    /** Ritual length in ticks (4.5 seconds). */
    private static final int LENGTH = 90;

    /**
     * startedAt is the server tick count when begin ran; elapsed time is measured from it.
     */
    private record Ritual(ServerLevel level, Vec3 spot, BiomeDef def, UUID caller, int startedAt) {}

    /**
     * One list for all levels; each ritual carries its own level.
     */
    private static final List<Ritual> ACTIVE = new ArrayList<>();

    public static void begin(ServerLevel level, ServerPlayer caller, BiomeDef def) {
        // standing in front of the caller, not on top of them
        Vec3 spot = caller.position()
                .add(caller.getLookAngle().multiply(1, 0, 1).normalize().scale(6));
        ACTIVE.add(new Ritual(level, spot, def, caller.getUUID(),
                level.getServer().getTickCount()));

        BossMechanic m = BossMechanic.forBiome(def.id());
        caller.sendSystemMessage(Component.literal("Something is answering.")
                .withStyle(ChatFormatting.GRAY));
        if (m != BossMechanic.NONE) {
            // tell them WHAT is coming, not just that something is
            caller.sendSystemMessage(Component.literal(m.label + ": ")
                    .withStyle(m.colour, ChatFormatting.BOLD)
                    .append(Component.literal(m.warning).withStyle(ChatFormatting.GRAY)));
        }

        level.playSound(null, BlockPos.containing(spot),
                SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.4f, 0.5f);
    }

    /** Ticks every running ritual and finishes the ones that are done. */
    public static class Ticker {

        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            int now = event.getServer().getTickCount();
            List<Ritual> done = new ArrayList<>();
            // A copy is walked and finished rituals are collected apart, so ACTIVE is not changed
            // mid-loop.
            for (Ritual r : new ArrayList<>(ACTIVE)) {
                int elapsed = now - r.startedAt();
                // A ritual ends on the first tick with 90 or more ticks elapsed; that tick draws
                // nothing.
                if (elapsed >= LENGTH) { done.add(r); continue; }
                draw(r, elapsed);
            }
            if (done.isEmpty()) return;
            // Finished rituals leave ACTIVE before any of them spawns its boss.
            ACTIVE.removeAll(done);
            for (Ritual r : done) finish(event.getServer(), r);
        }
    }

    /**
     * One frame of it. The circle tightens and spins as the ritual goes on,
     * so the END is visibly different from the start.
     */
    private static void draw(Ritual r, int elapsed) {
        ServerLevel level = r.level();
        // t runs from 0 to just under 1.
        float t = (float) elapsed / LENGTH;
        // The radius shrinks from 8 toward 1: at elapsed 45, t is 0.5 and the radius is 4.5.
        double radius = 7.0 * (1.0 - t) + 1.0;
        int points = 40;
        for (int i = 0; i < points; i++) {
            // 40 evenly spaced points, turned 0.06 rad more each tick: about 5.4 rad over the
            // whole ritual.
            double a = (2 * Math.PI / points) * i + elapsed * 0.06;
            level.sendParticles(CFParticles.DUALITY_DARK.get(),
                    r.spot().x + Math.cos(a) * radius, r.spot().y + 0.2,
                    r.spot().z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
        // a column of it, growing taller as the summon nears
        if (elapsed % 3 == 0) {
            // The column is 4t+1 blocks tall, from 1 at the start to nearly 5, with a particle
            // every 0.4.
            for (double y = 0; y < 4 * t + 1; y += 0.4)
                level.sendParticles(CFParticles.ARCANE.get(), r.spot().x, r.spot().y + y, r.spot().z,
                        1, 0.25, 0.05, 0.25, 0);
        }
        // A heartbeat once a second (elapsed 0, 20 ... 80), pitch rising from 0.6 toward 1.2.
        if (elapsed % 20 == 0) {
            level.playSound(null, BlockPos.containing(r.spot()),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 1.2f,
                    0.6f + t * 0.6f);
        }
    }

    /** It answered. */
    private static void finish(MinecraftServer server, Ritual r) {
        ServerLevel level = r.level();
        EntityType<?> type = r.def().rollBoss(level.random);
        // No rolled boss falls back to the biome's first listed enemy, or a zombie when it lists
        // none.
        if (type == null) type = r.def().enemies().isEmpty()
                ? EntityType.ZOMBIE : r.def().enemies().get(0);

        AbilityFx.shockwave(level, r.spot(), 8,
                CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        level.playSound(null, BlockPos.containing(r.spot()),
                SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.6f, 0.7f);

        // summon at the ritual spot, scaled up for a player summon
        CraftfallHooks.at(r.spot().x).summonBossAt(server, level, r.def(),
                type, r.spot(), BossSummonItem.SUMMON_SCALE);
    }

    /**
     * Dropped rituals never reach finish, so no boss arrives for them.
     */
    public static void clearAll() { ACTIVE.clear(); }
}
