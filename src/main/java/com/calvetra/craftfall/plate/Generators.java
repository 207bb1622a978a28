package com.calvetra.craftfall.plate;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Passive generators in the plate's east wing (ServerTickEvent, once a second). Each one
 * deposits its material/currency every N seconds (N shrinks with level — "faster every
 * level"). A generator's id is {@link #PREFIX} plus its item's registry path.
 */
public final class Generators {
    private Generators() {}

    public static final String PREFIX = "gen:";
    public static final String SHARDS = PREFIX + "shards";
    public static final String GOLD = PREFIX + "gold";
    public static final int MAX_LEVEL = 10;

    public static final String CAT_ORES = "Ores";
    public static final String CAT_MATERIALS = "Materials";
    public static final String CAT_CURRENCY = "Currency";

    /** value 1..5 buckets to pick levelling cost + output/speed steps. */
    public record Gen(String id, String name, String category, Item item, int value) {}

    // Ore-layer items in tier order: raw copper, iron, ironvein, viridis, moonshard,
    // gloomiron, umbral shard, solarite, riftstone, duality core.
    private static Set<Item> oreItems() {
        Set<Item> s = new LinkedHashSet<>();
        s.add(CFItems.RAW_COPPER_CHUNK.get());
        s.add(CFItems.IRON_CHUNK.get());
        s.add(CFItems.IRONVEIN_CHUNK.get());
        s.add(CFItems.VIRIDIS_CHUNK.get());
        s.add(CFItems.MOONSHARD.get());
        s.add(CFItems.GLOOMIRON.get());
        s.add(CFItems.UMBRAL_SHARD.get());
        s.add(CFItems.SOLARITE.get());
        s.add(CFItems.RIFTSTONE.get());
        s.add(CFItems.DUALITY_CORE.get());
        return s;
    }

    private static int valueOf(Item item) {
        String p = BuiltInRegistries.ITEM.getKey(item).getPath();
        if (item == CFItems.TEAR_OF_THE_GODS.get() || item == CFItems.ETERNAL_ORE.get()
                || item == CFItems.STARFALL_ORE.get() || item == CFItems.PRISMATIC_ORE.get()) return 5;
        // Checks run in order. Duality and Chaos cores are matched here before the generic "_core"
        // rule, which would otherwise give them 3.
        if (item == CFItems.DUALITY_CORE.get() || item == CFItems.CHAOS_CORE.get()) return 4;
        if (p.endsWith("_core") || item == CFItems.SOLARITE.get() || item == CFItems.UMBRAL_SHARD.get()
                || item == CFItems.RIFTSTONE.get() || item == CFItems.ANGELIC_ESSENCE.get()
                || item == CFItems.MOONSTEEL.get()) return 3;
        if (p.endsWith("_orb") || item == CFItems.GLOOMIRON.get() || item == CFItems.MOONSHARD.get()
                || item == CFItems.VIRIDIS_CHUNK.get() || item == CFItems.REFINED_PLATE.get()) return 2;
        return 1;
    }

    private static List<Gen> defs;

    /** Ores first (tier order), then every material, then the two currency generators. */
    public static List<Gen> defs() {
        // The list is built on the first call and reused afterward. Later changes to
        // CFMaterials.all() are not reflected.
        if (defs != null) return defs;
        List<Gen> out = new ArrayList<>();
        Set<Item> ores = oreItems();
        for (Item i : ores) out.add(gen(i, CAT_ORES));
        for (Item i : List.of(CFItems.PRISMATIC_ORE.get(), CFItems.STARFALL_ORE.get(),
                CFItems.ETERNAL_ORE.get(), CFItems.TEAR_OF_THE_GODS.get())) out.add(gen(i, CAT_ORES));
        for (Item i : CFMaterials.all()) {
            // Ore items are skipped here so that no id appears twice. byId returns only the first
            // match.
            if (ores.contains(i)) continue;
            out.add(gen(i, CAT_MATERIALS));
        }
        // Currency generators pay out a plain number, not an item.
        out.add(new Gen(GOLD, "Gold Generator", CAT_CURRENCY, null, 1));
        out.add(new Gen(SHARDS, "Shard Generator", CAT_CURRENCY, null, 4));
        defs = out;
        return out;
    }

    private static Gen gen(Item item, String cat) {
        return new Gen(PREFIX + BuiltInRegistries.ITEM.getKey(item).getPath(),
                new ItemStack(item).getHoverName().getString() + " Generator", cat, item, valueOf(item));
    }

    public static Gen byId(String id) {
        for (Gen g : defs()) if (g.id().equals(id)) return g;
        return null;
    }

    // ── config ──────────────────────────────────────────────────────────────
    /** Cost of the next level: a per-value base times (current + 1)². */
    public static long cost(Gen g, int current) {
        long[] base = {5, 15, 40, 120, 400};
        // The base table is indexed by value - 1, so value must be 1..5. For example, a value-2
        // generator going from level 3 to 4 costs 15 × 4² = 240, and the first shard level costs
        // 60 × 1² = 60.
        long b = SHARDS.equals(g.id()) ? 60 : base[g.value() - 1]; // shard plate pricier
        return b * (current + 1L) * (current + 1L);
    }

    /** Seconds between payouts (higher level = faster). */
    public static int intervalSeconds(Gen g, int level) {
        // A level of 0 or below is priced as level 1, so the level-0 preview in describe still has
        // an interval.
        int lv = Math.max(1, level);
        // Shards wait 4800 / lv seconds, floored at 20: 80m at level 1 and 8m at level 10. Gold
        // waits 600 / lv, so 10m at level 1 and 1m at level 10.
        if (SHARDS.equals(g.id())) return Math.max(20, (int) Math.round(600.0 / lv * 8.0));
        if (GOLD.equals(g.id())) return Math.max(20, (int) Math.round(600.0 / lv));
        double[] levelOne = {30, 60, 150, 3000, 7200};
        int[] floor = {3, 5, 10, 20, 20};
        int v = g.value() - 1;
        // Item generators floor per value bucket. A value-1 item at level 10 would round to 3s,
        // which equals its floor. A value-3 item at level 10 gets 15s, above its floor of 10.
        return Math.max(floor[v], (int) Math.round(levelOne[v] / lv));
    }

    /** The previous ore in the tier list, or null (ores only). */
    public static Gen previousOre(Gen g) {
        if (!CAT_ORES.equals(g.category())) return null;
        Gen prev = null;
        // This depends on the order in defs(). The four extra ores follow the tier list, so
        // Prismatic's predecessor is Duality Core, and the first ore has none.
        for (Gen d : defs()) {
            if (!CAT_ORES.equals(d.category())) continue;
            if (d.id().equals(g.id())) return prev;
            prev = d;
        }
        return null;
    }

    /** The unmet previous-ore requirement blocking {@code g} from being built, or null.
     *  Materials and currency generators are never gated. An ore needs its predecessor
     *  at level ≥ 1 first. */
    public static Gen blockedBy(PlateUpgradeData data, Gen g) {
        // The gate applies only to the first build. Once a generator is at level 1 or higher, its
        // predecessor no longer matters.
        if (data.level(g.id()) > 0) return null; // already built — leveling isn't gated
        Gen prev = previousOre(g);
        return (prev == null || data.level(prev.id()) > 0) ? null : prev;
    }

    /** Amount deposited each payout at a given level. Gold scales quadratically,
     *  value-5 items give one at a time, everything else gets +1 per 4 levels. */
    public static long amount(Gen g, int level) {
        // At level 10 this is 150 × 100 = 15000 per payout.
        if (GOLD.equals(g.id())) return 150L * level * level; // quadratic: idle gold ramps up
        if (g.value() >= 5) return 1L; // the sacred items trickle one at a time
        // Integer division steps the output: levels 1–3 give 1, 4–7 give 2, and 8–10 give 3.
        return 1L + level / 4;
    }

    /** "Now:" / "Next:" line for the upgrade screen. */
    public static String describe(Gen g, int level) {
        // Unbuilt generators show a level-1 preview instead of Now/Next.
        if (level <= 0) {
            return "Lv1: " + amount(g, 1) + " every " + time(intervalSeconds(g, 1));
        }
        String now = amount(g, level) + " every " + time(intervalSeconds(g, level));
        if (level >= MAX_LEVEL) return "Now: " + now + " (max).";
        return "Now: " + now + ". Next: " + amount(g, level + 1)
                + " every " + time(intervalSeconds(g, level + 1)) + ".";
    }

    private static String time(int s) {
        // 90 renders as "1m 30s", 120 as "2m", and 4800 as "80m". There is no hour unit.
        return s >= 60 ? (s / 60) + "m" + (s % 60 == 0 ? "" : " " + (s % 60) + "s") : s + "s";
    }

    // ── tick ────────────────────────────────────────────────────────────────

    private static final Map<UUID, Map<String, Integer>> TIMERS = new HashMap<>();

    public static final class Events {
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            MinecraftServer server = event.getServer();
            int now = server.getTickCount();
            if (now % 20 != 0) return; // 1 s
            // The list is copied first so that players joining or leaving during the loop do not
            // disturb iteration.
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                produce(p);
                // Because 100 is a multiple of 20, this runs on every fifth one-second pass.
                if (now % 100 == 0) ensureMachines(server, p); // per-category machines, ~5 s
                labels(server, p);
            }
        }
    }

    private static void produce(ServerPlayer p) {
        PlateUpgradeData data = p.getData(CFAttachments.PLATE_UPGRADES);
        Map<String, Integer> timers = null;
        boolean bag = false;
        boolean hud = false;
        for (Gen g : defs()) {
            // Levels above MAX_LEVEL are treated as MAX_LEVEL for both speed and output.
            int lv = Math.min(MAX_LEVEL, data.level(g.id()));
            if (lv <= 0) continue;
            // The timer map is created only once the player has at least one built generator.
            if (timers == null) timers = TIMERS.computeIfAbsent(p.getUUID(), k -> new HashMap<>());
            int t = timers.getOrDefault(g.id(), 0) + 1;
            // Each call is one second, so t counts elapsed seconds and is reset after a payout.
            // These counters live only in memory, so countdowns restart from 0 after a server
            // restart.
            if (t < intervalSeconds(g, lv)) { timers.put(g.id(), t); continue; }
            timers.put(g.id(), 0);
            long n = amount(g, lv);
            PlayerData pd = p.getData(CFAttachments.PLAYER_DATA);
            if (SHARDS.equals(g.id())) {
                pd.addShards(n);   // currency: straight to the purse, no item, no overflow
                hud = true;
            } else if (GOLD.equals(g.id())) {
                pd.addCash(n);     // gold generator: quadratic idle gold
                hud = true;
            } else if (CFMaterials.isMaterial(g.item())) {
                MaterialBank.addExact(p, g.item(), n);
                hud = true;
            } else {
                // Non-gold amounts never exceed 3 at MAX_LEVEL, so the 64 cap does not trim
                // anything at current levels.
                ItemStack stack = new ItemStack(g.item(), (int) Math.min(64, n));
                // The bag is resynced only when a deposit reports success. The particle pulse
                // below still fires either way.
                if (BagService.deposit(p, stack)) bag = true;
            }
            puff(p, g.category());
        }
        if (hud) {
            StatSystem.syncHud(p);      // shard/gold readout
            StatSystem.syncMaterials(p); // material readout
        }
        if (bag) BagService.sync(p);
    }

    /** Small visual pulse at the owner's category machine (nearby players see it). */
    private static void puff(ServerPlayer owner, String category) {
        var server = owner.getServer();
        if (server == null) return;
        ServerLevel level = server.overworld();
        int idx = PlateRegistry.indexOf(server, owner.getUUID());
        int[] a = ANCHORS[catIndex(category)];
        // Only x is offset by the plate origin. z and y are fixed, so plates are laid out along x.
        BlockPos at = new BlockPos(PlateRegistry.originX(idx) + a[0], 68, a[1]);
        if (!level.hasChunkAt(at)) return;
        level.sendParticles(ParticleTypes.END_ROD, at.getX() + 0.5, at.getY() + 0.5,
                at.getZ() + 0.5, 8, 0.4, 0.4, 0.4, 0.02);
    }

    // ── per-category machines + time labels ─────────────────────────────────
    private static int catIndex(String cat) {
        // Any category other than Ores or Materials maps to the currency slot.
        return CAT_ORES.equals(cat) ? 0 : CAT_MATERIALS.equals(cat) ? 1 : 2; // currency → 2
    }

    private record Line(String name, int left) {}

    private static final String[] MACHINE_NAMES = {"Ore Refinery", "Material Works", "Currency Mint"};

    /** One compact hologram per category machine: "Machine Name" + the next few
     *  producing generators with countdowns. Rebuilt ~1 s (it replaces them). */
    private static void labels(MinecraftServer server, ServerPlayer owner) {
        PlateUpgradeData data = owner.getData(CFAttachments.PLATE_UPGRADES);
        Map<String, Integer> timers = TIMERS.getOrDefault(owner.getUUID(), Map.of());
        ServerLevel level = server.overworld();
        int originX = PlateRegistry.originX(PlateRegistry.indexOf(server, owner.getUUID()));
        for (int c = 0; c < 3; c++) {
            List<Line> lines = new ArrayList<>();
            for (Gen g : defs()) {
                if (catIndex(g.category()) != c) continue;
                int lv = Math.min(MAX_LEVEL, data.level(g.id()));
                if (lv <= 0) continue;
                // This is clamped at 0 for the case where the timer is at or beyond the current
                // interval.
                int left = Math.max(0, intervalSeconds(g, lv) - timers.getOrDefault(g.id(), 0));
                String shortName = g.name().endsWith(" Generator")
                        ? g.name().substring(0, g.name().length() - " Generator".length()) : g.name();
                lines.add(new Line(shortName + " x" + amount(g, lv), left));
            }
            double x = originX + ANCHORS[c][0] + 0.5;
            double y = 71.2; // above the ~4-high pavilion
            double z = ANCHORS[c][1] + 0.5;
            // Unloaded chunks are skipped, so labels never force a chunk load.
            if (!level.hasChunkAt(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)))) continue;
            AABB box = new AABB(x - 1, y - 1.5, z - 1, x + 1, y + 2.5, z + 1);
            // Every text display in this box is discarded, including any that were not spawned
            // here. This happens before the empty check, so a category with no producers loses its
            // label.
            for (Display.TextDisplay e : level.getEntitiesOfClass(Display.TextDisplay.class, box, e -> true)) e.discard();
            if (lines.isEmpty()) continue;
            // Generators are ordered soonest first. At most 4 are listed, and the remainder is
            // collapsed into a "+N more" line.
            lines.sort((a, b) -> Integer.compare(a.left(), b.left()));
            StringBuilder sb = new StringBuilder(MACHINE_NAMES[c]);
            int shown = Math.min(4, lines.size());
            for (int i = 0; i < shown; i++) sb.append("\n").append(lines.get(i).name()).append("  ").append(time(lines.get(i).left()));
            if (lines.size() > shown) sb.append("\n+").append(lines.size() - shown).append(" more");
            CompoundTag tag = new CompoundTag();
            tag.putString("id", "minecraft:text_display");
            net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
            pos.add(DoubleTag.valueOf(x)); pos.add(DoubleTag.valueOf(y)); pos.add(DoubleTag.valueOf(z));
            tag.put("Pos", pos);
            tag.putString("alignment", "center");
            tag.putString("text", Component.Serializer.toJson(
                    Component.literal(sb.toString()).withStyle(ChatFormatting.GOLD), level.registryAccess()));
            tag.putString("billboard", "center");
            tag.putInt("background", 0);
            tag.putBoolean("see_through", false);
            tag.putInt("view_range", 2);
            net.minecraft.world.entity.Entity built = net.minecraft.world.entity.EntityType.loadEntityRecursive(tag, level, e -> e);
            if (built != null) level.addFreshEntity(built);
        }
    }

    // ── continuous machines: only categories the player unlocked get built ─────
    //   local (x, z) in the east wing; y0 is the walkable deck
    private static final int[][] ANCHORS = {{27, -38}, {37, -38}, {37, -28}}; // ores, materials, currency

    /** Build each category machine for the plate's current best level, at the player's
     *  offset. Idempotent: only missing parts are (re)placed; higher levels grow the
     *  chimney. Nothing is stored — it's all derived from the upgrade table. */
    private static void ensureMachines(MinecraftServer server, ServerPlayer owner) {
        PlateUpgradeData data = owner.getData(CFAttachments.PLATE_UPGRADES);
        int[] best = new int[3];
        for (Gen g : defs()) {
            int lv = data.level(g.id());
            int c = catIndex(g.category());
            // Levels are not clamped here. build clamps them for the chimney.
            best[c] = Math.max(best[c], lv);
        }
        // A player with no built generator gets no machine structures.
        if (best[0] + best[1] + best[2] == 0) return; // nothing unlocked yet
        ServerLevel level = server.overworld();
        int originX = PlateRegistry.originX(PlateRegistry.indexOf(server, owner.getUUID()));
        for (int c = 0; c < 3; c++) {
            if (best[c] > 0) build(level, originX + ANCHORS[c][0], ANCHORS[c][1], c, best[c]);
        }
    }

    /** A small machine: polished-andesite deck, corner pillars, a category core on a
     *  plinth, and a chimney whose height grows with the category's best level. */
    private static void build(ServerLevel level, int cx, int cz, int category, int bestLevel) {
        int y0 = 65; // walkable deck level
        var core = switch (category) {
            case 0 -> net.minecraft.world.level.block.Blocks.RAW_COPPER_BLOCK.defaultBlockState();
            case 1 -> net.minecraft.world.level.block.Blocks.LANTERN.defaultBlockState();
            default -> net.minecraft.world.level.block.Blocks.AMETHYST_BLOCK.defaultBlockState();
        };
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                put(level, cx + dx, y0, cz + dz, net.minecraft.world.level.block.Blocks.POLISHED_ANDESITE);
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                if (corner) {
                    put(level, cx + dx, y0 + 1, cz + dz, net.minecraft.world.level.block.Blocks.DEEPSLATE_BRICKS);
                    put(level, cx + dx, y0 + 2, cz + dz, net.minecraft.world.level.block.Blocks.LANTERN);
                }
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                    put(level, cx + dx, y0 + 1, cz + dz, net.minecraft.world.level.block.Blocks.DEEPSLATE_BRICKS);
                    put(level, cx + dx, y0 + 2, cz + dz, net.minecraft.world.level.block.Blocks.DEEPSLATE_BRICKS);
                }
            }
        }
        putState(level, cx, y0 + 3, cz, core); // icon core floats above the frame
        // The chimney is 1 brick tall at level 1 and 6 at level 10. Since blocks are only ever
        // placed into air, a chimney never shrinks if the level drops.
        int chimney = 1 + Math.min(MAX_LEVEL, bestLevel) / 2; // 1..6 rising bricks
        for (int h = 0; h < chimney; h++) {
            // The chimney starts at y0 + 3, beside the core and just above the 3×3 brick block
            // that tops out at y0 + 2.
            put(level, cx + 1, y0 + 3 + h, cz + 1, net.minecraft.world.level.block.Blocks.DEEPSLATE_BRICKS);
        }
    }

    /** Place only into air (idempotent + never clobbers player builds). */
    private static void put(ServerLevel level, int x, int y, int z,
            net.minecraft.world.level.block.Block block) {
        putState(level, x, y, z, block.defaultBlockState());
    }

    private static void putState(ServerLevel level, int x, int y, int z,
            BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Unloaded chunks are skipped rather than loaded.
        if (!level.hasChunkAt(pos)) return;
        // Any non-air block, whether placed by a player or already there, stops placement.
        // Rerunning this only fills gaps.
        if (!level.getBlockState(pos).isAir()) return;
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(pos, state, 3);
    }

    /** Is a plate-local (x, z) inside the east-wing generators zone (padded hall)? */
    public static boolean inZone(int lx, int z) {
        // The comparison is strict, so the zone spans 23 columns, from 22 to 44 on x and from -44
        // to -22 on z.
        return Math.abs(lx - ZONE_X) < ZONE_HALF && Math.abs(z - ZONE_Z) < ZONE_HALF;
    }

    public static final int ZONE_X = 33;   // centre of the generators hall
    public static final int ZONE_Z = -33;
    public static final int ZONE_HALF = 12; // ~24×24 generators hall
}
