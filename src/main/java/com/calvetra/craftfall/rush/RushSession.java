/*
 * Runs one player's wave-survival arena per session, keyed by the player's UUID in a static map.
 * open() replaces any earlier session, builds the arena at x = index × 512 and holds off the first
 * wave for 60 ticks. An outside ticker calls tick(), which waits until no tagged mobs remain near
 * the arena. It then either pays out the wave just cleared and starts a rest, or spawns the next
 * wave. Wave and kill rewards collect in pending fields and reach the player only through cashOut,
 * which applies a luck multiplier, while forfeit ends the run without paying.
 */
package com.calvetra.craftfall.rush;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.cheats.RushCheats;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.material.BiomeMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.mob.EnemyAbilities;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.rebirth.RebirthScaling;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.RushBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class RushSession {
    /**
     * Tag added to every spawned mob; countAlive and clearArena only look at entities carrying it.
     */
    public static final String MOB_TAG = "craftfall_rush_mob";
    /**
     * Arenas sit 512 blocks apart along x, so instance 3 starts at x = 1536; the 256-block radius
     * used when counting and clearing mobs keeps each arena to its own half of that gap.
     */
    public static final int ARENA_SPACING = 512;

    /**
     * Static and shared by the whole server, at most one entry per player; clearAll empties it.
     */
    private static final Map<UUID, RushSession> ACTIVE = new HashMap<>();

    private final UUID owner;
    private final int instance;
    /**
     * Passed to every RushCheats.waveOrder call, so all lookups within one session use the same
     * value.
     */
    private final long seed;

    /**
     * Number of the wave most recently begun; 0 before the first one.
     */
    private int wave = 0;
    // The last wave cleared and paid; wave is already the next one once it has begun.
    private int clearedWave = 0;
    /**
     * Mobs the level actually accepted for the current wave; tick treats a nonzero value with no
     * rest pending as a fight that has ended once the arena is empty.
     */
    private int spawnedThisWave = 0;
    /**
     * Absolute server tick before which tick does nothing.
     */
    private int resumeAt = 0;
    private boolean finished = false;
    /**
     * Set once by openExit after the safe wave is cleared.
     */
    private boolean exitOpen = false;

    /**
     * True from a payout until the next beginWave, so the empty arena during downtime does not
     * trigger the payout branch again.
     */
    private boolean resting = false;

    /**
     * Consecutive beginWave attempts that spawned nothing; any successful spawn resets it, and a
     * seventh in a row forfeits.
     */
    private int failedWaves = 0;

    /**
     * Insertion-ordered, so cashOut deposits materials in the order they were first earned.
     */
    private final Map<Item, Long> pendingMaterials = new LinkedHashMap<>();
    private long pendingXp = 0;
    private long pendingCash = 0;

    private RushSession(ServerPlayer player, int instance) {
        this.seed = System.nanoTime();
        this.owner = player.getUUID();
        this.instance = instance;
    }

    public static RushSession of(ServerPlayer player) {
        RushSession s = ACTIVE.get(player.getUUID());
        // Finished sessions read as absent, so holdKill cannot add rewards once cashOut or forfeit
        // has begun.
        return s == null || s.finished ? null : s;
    }

    public static Collection<RushSession> all() {
        // A copy, because tick can end a session and remove it from the map while RushTicker is
        // still looping.
        return new ArrayList<>(ACTIVE.values());
    }

    public int originX() {
        // For example, instance 2 gives x = 1024.
        return instance * ARENA_SPACING;
    }

    public int getWave() {
        return wave;
    }

    public int getClearedWave() {
        return clearedWave;
    }

    public boolean isExitOpen() {
        return exitOpen;
    }

    public static RushSession open(ServerPlayer player) {
        // Any earlier session is dropped without payout, forfeit or arena clearing.
        ACTIVE.remove(player.getUUID());

        // The arena index reuses the player's plate index, so a player always gets the same arena
        // column.
        int index = PlateRegistry.indexOf(player.getServer(), player.getUUID());
        RushSession session = new RushSession(player, index);
        ACTIVE.put(player.getUUID(), session);
        System.out.println("[Craftfall] Rush: " + player.getGameProfile().getName() + " -> arena " + index + " at x=" + session.originX());

        MinecraftServer server = player.getServer();
        ServerLevel rush = server.getLevel(CFWorld.RUSH);
        if (rush != null) {
            // Loads the chunk at the arena origin (chunk z 0) before the arena is built into it.
            rush.getChunk(SectionPos.blockToSectionCoord(session.originX()), 0);
            RushBuilder.buildArena(rush, session.originX());
        }
        // The first wave begins 60 ticks later at the earliest; because tick runs every tenth
        // server tick, the real start can fall a few ticks after that.
        session.resumeAt = server.getTickCount() + 60;
        return session;
    }

    public void tick(MinecraftServer server, ServerLevel level) {
        if (finished) return;

        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        // While the owner is offline the session is kept and nothing advances.
        if (player == null) return;

        // Leaving the Rush dimension by any means forfeits, and pending rewards are never
        // credited.
        if (!player.level().dimension().equals(CFWorld.RUSH)) {
            forfeit(server, "You left the Rush. Everything you had is gone.");
            return;
        }

        int now = server.getTickCount();
        if (now < resumeAt) return;

        // Any live tagged mob within 256 blocks of this arena's origin keeps the current wave
        // open.
        if (countAlive(level) > 0) return;

        // The wave is awarded before clearedWave is set and before the completion check, so the
        // last wave is paid before cashOut runs.
        if (spawnedThisWave > 0 && !resting) {
            awardWave(player, defFor(player, wave), biomeIdForWave(player, wave));
            clearedWave = wave;

            // The exit opens only on the wave equal to SAFE_WAVE (3), and the flag stops the block
            // from being placed twice.
            if (wave == RushWaves.SAFE_WAVE && !exitOpen) openExit(level, player);

            announce(player, Component.literal("Wave " + wave + " cleared.  10 seconds until the next.")
                    .withStyle(ChatFormatting.GREEN));

            // After the final wave in the order, complete() cashes out; otherwise the session
            // rests DOWNTIME_TICKS (200 ticks) before the next wave.
            if (wave >= waveCount(player)) {
                complete(server, player, level);
                return;
            }
            resting = true;
            spawnedThisWave = 0;
            resumeAt = now + RushWaves.DOWNTIME_TICKS;
            return;
        }

        // Reached on the very first wave or once a rest has run out.
        resting = false;
        beginWave(server, level, player);

        // Nothing spawned, so the increment is undone and the same wave number is retried 40 ticks
        // later; once failedWaves reaches 7 the session forfeits.
        if (spawnedThisWave == 0) {
            wave--;
            resumeAt = now + 40;
            if (++failedWaves > 6) {
                forfeit(server, "The Rush would not open. Nothing was lost.");
            }
        }
    }

    /**
     * Advances the wave counter, reports it to quest progress, announces the wave and attempts
     * def.count() spawns, counting only those the level accepted.
     */
    private void beginWave(MinecraftServer server, ServerLevel level, ServerPlayer player) {
        wave++;
        QuestService.progress(player, "rush_wave", wave);
        spawnedThisWave = 0;
        RushWaves def = defFor(player, wave);
        announce(player, Component.literal("Wave " + wave + " of " + waveCount(player) + "  -  ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(def.name()).withStyle(def.colour(), ChatFormatting.BOLD)));
        for (int i = 0; i < def.count(); i++) {
            if (spawn(level, def)) spawnedThisWave++;
        }
        if (spawnedThisWave > 0) failedWaves = 0;
        // Horn sound played at the arena centre, x = originX and z = 0.
        level.playSound(null, new BlockPos(originX(), 42, 0), SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 0.7f, 1.0f);
    }

    /**
     * Entries in the order are either "wave:<name>", matched against RushWaves names, or a biome
     * display name converted by RushCheats.waveFor; unmatched text falls back to ALL[0].
     */
    private RushWaves defFor(ServerPlayer player, int waveNumber) {
        List<String> order = RushCheats.waveOrder(player, seed);
        if (waveNumber < 1 || waveNumber > order.size()) {
            // Past the end of the order the built-in table is used, capped at its last entry: wave
            // 7 gives Math.min(7, 5) - 1 = 4.
            return RushWaves.ALL[Math.min(waveNumber, RushWaves.ALL.length) - 1];
        }
        String source = order.get(waveNumber - 1);
        if (source.startsWith("wave:")) {
            // Strips the five-character "wave:" prefix.
            String name = source.substring(5);
            for (RushWaves w : RushWaves.ALL) {
                if (w.name().equals(name)) return w;
            }
            return RushWaves.ALL[0];
        }
        for (BiomeDef def : CFBiomes.ALL) {
            if (def.displayName().equals(source)) return RushCheats.waveFor(def);
        }
        return RushWaves.ALL[0];
    }

    /**
     * Gives a biome id only for biome-named entries, and null for "wave:" entries or numbers out
     * of range; awardWave then falls back to the tier mapping.
     */
    private String biomeIdForWave(ServerPlayer player, int waveNumber) {
        List<String> order = RushCheats.waveOrder(player, seed);
        if (waveNumber < 1 || waveNumber > order.size()) return null;
        String source = order.get(waveNumber - 1);
        if (source.startsWith("wave:")) return null;
        for (BiomeDef def : CFBiomes.ALL) {
            if (def.displayName().equals(source)) return def.id();
        }
        return null;
    }

    /**
     * The run ends after this many waves.
     */
    private int waveCount(ServerPlayer player) {
        return RushCheats.waveOrder(player, seed).size();
    }

    private boolean spawn(ServerLevel level, RushWaves def) {
        // Uniform pick from the wave's roster.
        EntityType<?> type = def.roster().get(level.random.nextInt(def.roster().size()));
        Entity e = type.create(level);
        // Types that are not Mobs count as a failed spawn.
        if (!(e instanceof Mob mob)) return false;

        // Offsets come from nextInt(58) - 29, so both x and z land between -29 and 28 around
        // (originX, 0).
        int half = 29;
        int x = originX() + level.random.nextInt(half * 2) - half;
        int z = level.random.nextInt(half * 2) - half;
        // Loads the target chunk so the mob is placed into a loaded chunk.
        level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        mob.moveTo(x + 0.5, 41.0, z + 0.5, level.random.nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        mob.addTag(MOB_TAG);
        mob.setPersistenceRequired();
        mob.getPersistentData().putInt("craftfall_tier", def.tier());
        mob.setCustomName(Component.literal(def.name() + " Raider").withStyle(def.colour()));
        BestiaryCatalogue.remember(mob, def.name() + " Raider");

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(this.owner);
        // The owner's rebirth factor raised to 1.35, for example 2.0 gives about 2.55; it is 1.0
        // if the owner is offline.
        double rebirth = owner == null ? 1.0 : Math.pow(RebirthScaling.forPlayer(owner), 1.35);

        // Health above the attribute cap is carried by toughness scaling instead.
        double hp = def.baseHealth() * RushWaves.DIFFICULTY * rebirth;
        set(mob, Attributes.MAX_HEALTH, Math.min(1000.0, hp));
        // Example for tier 1 without rebirth: 520 × 6.5 = 3380, so max health is 1000 and the
        // toughness factor is 3.38.
        if (hp > 1000.0) ToughnessScaling.set(mob, hp / 1000.0);
        // Must follow the max-health change, or the mob keeps its old current health.
        mob.setHealth(mob.getMaxHealth());
        set(mob, Attributes.ATTACK_DAMAGE, def.baseDamage() * RushWaves.DIFFICULTY * rebirth);
        set(mob, Attributes.FOLLOW_RANGE, 90.0);
        // 0.30 plus 0.008 per tier, capped at 0.32: tier 1 gets 0.308, and tiers 3 to 5 all get
        // 0.32.
        double speed = Math.min(0.32, 0.30 + def.tier() * 0.008);
        set(mob, Attributes.MOVEMENT_SPEED, speed);
        EnemyAbilities.mark(mob, def.tier());
        // Only this result feeds spawnedThisWave.
        return level.addFreshEntity(mob);
    }

    /**
     * Attributes the mob lacks are skipped.
     */
    private static void set(Mob mob, Holder<Attribute> attr, double v) {
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst != null) inst.setBaseValue(v);
    }

    /**
     * Only the x distance is checked, and z is ignored.
     */
    private int countAlive(ServerLevel level) {
        int n = 0;
        for (Entity e : Entities.snapshot(level)) {
            if (e != null && e.isAlive() && e.getTags().contains(MOB_TAG)
                    && !(Math.abs(e.getX() - originX()) > 256)) n++;
        }
        return n;
    }

    /**
     * Example at tier 3 with a known biome: 18 to 23 essence, a 40% chance of 1 or 2 orbs, 1200 to
     * 2099 XP and 2700 to 4799 cash.
     */
    private void awardWave(ServerPlayer player, RushWaves def, String chosenBiomeId) {
        RandomSource rand = player.level().random;
        String biomeId = chosenBiomeId != null ? chosenBiomeId : biomeIdFor(def);
        // With no material set for the biome the wave still pays XP and cash.
        BiomeMaterials.Set set = BiomeMaterials.forBiome(biomeId);
        if (set != null) {
            hold(set.essence().get(), 6 + (long) def.tier() * 4 + rand.nextInt(6));
            if (rand.nextInt(100) < 25 + def.tier() * 5) {
                hold(set.orb().get(), 1 + rand.nextInt(2));
            }
        }
        pendingXp += 400L * def.tier() + rand.nextInt(300 * def.tier());
        pendingCash += 900L * def.tier() + rand.nextInt(700 * def.tier());
    }

    /**
     * Fallback biome for waves not chosen by biome; tier 5 and anything above 4 map to the last
     * id.
     */
    private static String biomeIdFor(RushWaves def) {
        return switch (def.tier()) {
            case 1 -> "verdant_surge";
            case 2 -> "moonlit_veil";
            case 3 -> "cinderfall";
            case 4 -> "hoarfrost";
            default -> "hollow_march";
        };
    }

    private void hold(Item item, long amount) {
        // Repeated items add to the existing amount.
        pendingMaterials.merge(item, amount, Long::sum);
    }

    /**
     * Counts only while the player has an unfinished session; negative amounts are treated as
     * zero.
     */
    public static void holdKill(ServerPlayer player, long cash, long xp) {
        RushSession s = of(player);
        if (s == null) return;
        s.pendingCash += Math.max(0, cash);
        s.pendingXp += Math.max(0, xp);
    }

    /**
     * Returns the live map itself.
     */
    public Map<Item, Long> getPendingMaterials() {
        return pendingMaterials;
    }

    public long getPendingXp() {
        return pendingXp;
    }

    public long getPendingCash() {
        return pendingCash;
    }

    public void cashOut(MinecraftServer server, ServerPlayer player, String message) {
        if (finished) return;
        // Setting finished first makes repeated calls and later holdKill calls do nothing.
        finished = true;

        int luck = LuckSystem.multiplier(player, player.getRandom());
        if (luck > 1) {
            // A multiplier of 2, for example, doubles every material count, the cash and the XP.
            pendingMaterials.replaceAll((item, n) -> n * luck);
            pendingCash *= luck;
            pendingXp *= luck;
        }
        for (Map.Entry<Item, Long> e : pendingMaterials.entrySet()) {
            MaterialBank.addExact(player, e.getKey(), e.getValue());
        }
        player.getData(CFAttachments.PLAYER_DATA).addCash(pendingCash);
        LevelSystem.award(player, pendingXp);
        // Sent after luck scaling, while the pending fields hold the final amounts.
        CFNetwork.sendRushSummary(player, this);

        sendHome(server, player, message);
        clearArena(server);
        ACTIVE.remove(owner);
    }

    /**
     * Ends the run without crediting anything pending; the player is teleported only if still in
     * the Rush dimension.
     */
    public void forfeit(MinecraftServer server, String message) {
        if (finished) return;
        finished = true;
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (player != null) {
            player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
            if (player.level().dimension().equals(CFWorld.RUSH)) sendHome(server, player, message);
        }
        clearArena(server);
        ACTIVE.remove(owner);
    }

    /**
     * Discards tagged mobs near this arena and sets the exit block position back to air, undoing
     * openExit.
     */
    private void clearArena(MinecraftServer server) {
        ServerLevel level = server.getLevel(CFWorld.RUSH);
        if (level == null) return;
        for (Entity e : Entities.snapshot(level)) {
            if (e != null && e.getTags().contains(MOB_TAG)
                    && !(Math.abs(e.getX() - originX()) > 256)) e.discard();
        }
        level.setBlock(new BlockPos(originX(), 41, 0),
                Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Teleports to the overworld plate at the player's registry index, landing at x = plate origin
     * - 36.5, y 65 and z -32.5 and keeping the current facing.
     */
    private void sendHome(MinecraftServer server, ServerPlayer player, String message) {
        ServerLevel plate = server.getLevel(Level.OVERWORLD);
        if (plate == null) return;
        int index = PlateRegistry.indexOf(server, player.getUUID());
        int ox = PlateRegistry.originX(index);
        player.teleportTo(plate, ox - 37 + 0.5, 65, -32.5,
                Set.of(), player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GRAY));
    }

    private void complete(MinecraftServer server, ServerPlayer player, ServerLevel level) {
        announce(player, Component.literal("All five waves broken.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        cashOut(server, player, "The Rush is finished. Everything you took is yours.");
    }

    /**
     * Places the hub teleporter at the arena centre, y 41; clearArena removes it again when the
     * session ends.
     */
    private void openExit(ServerLevel level, ServerPlayer player) {
        exitOpen = true;
        level.setBlock(new BlockPos(originX(), 41, 0), CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), 3);
        announce(player, Component.literal("A way out has opened. Take it and keep what you have, or press on.")
                .withStyle(ChatFormatting.GOLD));
    }

    private void announce(ServerPlayer player, Component msg) {
        player.sendSystemMessage(msg);
    }

    /**
     * Drops every session without payout, forfeit or arena clearing.
     */
    public static void clearAll() {
        ACTIVE.clear();
    }
}
