/*
 * Decorates a built plate with biome-themed structures and later strips them away. raise first
 * clears any earlier dressing, picks a style from the biome id, then scatters a random number of
 * structures over a shuffled grid of cells in an 80-block band around the plate origin, skipping
 * fixed keep-out squares. Each builder places blocks only through put, which records the replaced
 * state in the shared PLACED list. clear does not replay that list: it empties it, then scans a 93
 * by 93 area from y 64 to 86 and removes every block whose type is in DRESSING, whoever placed it.
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.plate.Generators;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BiomeDressing {
  /**
   * Update flags for every setBlock here; in Minecraft's flag bits 50 is 2+16+32, which sends the
   * change to clients while suppressing neighbour shape updates and item drops.
   */
  private static final int FLAG = 50;
  private record Placed(BlockPos pos, BlockState previous) {}
  /**
   * One entry per block put placed since the last clear or forget; being static, it is shared by
   * every plate and level.
   */
  private static final List<Placed> PLACED = new ArrayList<>();
  public enum Style { TREES, MONOLITHS, STARFALL, PILLARS, CRYSTALS, NONE }
  /**
   * Biome ids not listed map to NONE, and raise then places nothing after clearing.
   */
  public static Style styleFor(BiomeDef def) {
    return switch (def.id()) {
      case "verdant_surge", "rotbloom" -> Style.TREES;
      case "moonlit_veil", "last_summer" -> Style.TREES;
      case "cinderfall", "ashfall" -> Style.STARFALL;
      case "hoarfrost", "glassing" -> Style.CRYSTALS;
      case "hollow_march", "the_quiet", "unmaking", "silent_hour" -> Style.MONOLITHS;
      case "ironstorm", "vermilion", "witchlight" -> Style.PILLARS;
      default -> Style.NONE;
    };
  }
  public static void raise(ServerLevel level, BiomeDef def, int originX) {
    if (!PlateBuilder.isBuilt(level, originX)) return;
    // Clearing before the style check means that switching a plate to an undressed biome still
    // strips the old dressing, and repeated raise calls never stack structures.
    clear(level, originX);
    Style style = styleFor(def);
    if (style == Style.NONE) return;
    var rand = level.random;
    // Resulting ranges: TREES 15 to 19, MONOLITHS 11 to 15, STARFALL 4 to 6, PILLARS 13 to 17,
    // CRYSTALS 15 to 20.
    int count = switch (style) {
      case TREES -> 15 + rand.nextInt(5);
      case MONOLITHS -> 11 + rand.nextInt(5);
      case STARFALL -> 4 + rand.nextInt(3);
      case PILLARS -> 13 + rand.nextInt(5);
      case CRYSTALS -> 15 + rand.nextInt(6);
      default -> 0;
    };
    int band = 40;
    // Since cells squared is always at least count, each structure gets its own grid cell and the
    // modulo below never wraps; e.g. count 17 gives cells 5, cellSize 80/5 = 16, and 17 of 25
    // shuffled cells are used. Integer division can leave a thin strip unused, as with cells 3,
    // where cellSize 26 covers 78 of 80 blocks.
    int cells = (int) Math.ceil(Math.sqrt(count));
    int cellSize = (band * 2) / cells;
    java.util.List<Integer> order = new java.util.ArrayList<>();
    for (int i = 0; i < cells * cells; i++) order.add(i);
    // The shuffle is seeded from the level's random source, so it draws from the same stream as
    // the other rolls.
    java.util.Collections.shuffle(order, new java.util.Random(rand.nextLong()));
    for (int i = 0; i < count; i++) {
      int cell = order.get(i % order.size());
      int cx = cell % cells;
      int cz = cell / cells;
      // Each position lands at a random offset inside its cell; z is measured from 0 because
      // plates are laid out only along x.
      int x = originX - band + cx * cellSize + rand.nextInt(Math.max(1, cellSize));
      int z = -band + cz * cellSize + rand.nextInt(Math.max(1, cellSize));
      // near uses a strict comparison, so a radius of 12 keeps out a 23-block square. A rejected
      // position is not retried, so a plate can end up with fewer structures than count.
      if (near(x, z, originX - 37, -37, 12)) continue;
      if (near(x, z, originX - 29, -37, 10)) continue;
      if (near(x, z, originX - 21, -37, 10)) continue;
      if (near(x, z, originX + 36, 36, 12)) continue;
      if (near(x, z, originX, 0, 8)) continue;
      // Generators.inZone takes plate-local x, hence the subtraction of originX.
      if (Generators.inZone(x - originX, z)) continue;
      switch (style) {
        case TREES -> tree(level, x, z, def, rand);
        case MONOLITHS -> monolith(level, x, z, rand);
        case STARFALL -> starfall(level, x, z, rand);
        case PILLARS -> pillar(level, x, z, def, rand);
        case CRYSTALS -> crystal(level, x, z, def, rand);
      }
    }
  }
  /**
   * Square test on both axes rather than a circular distance.
   */
  private static boolean near(int x, int z, int cx, int cz, int r) {
    return Math.abs(x - cx) < r && Math.abs(z - cz) < r;
  }
  /** Records the previous block and places the dressing block, skipping anything past the plate's z edge. */
  private static void put(ServerLevel level, BlockPos pos, BlockState state) {
    if (Math.abs(pos.getZ()) > CFWorld.PLATE_HALF) return;
    // The old state is read before setBlock so that previous holds what was replaced; immutable
    // guards against a caller reusing a mutable position.
    PLACED.add(new Placed(pos.immutable(), level.getBlockState(pos)));
    level.setBlock(pos, state, FLAG);
  }
  private static void tree(ServerLevel level, int x, int z, BiomeDef def, net.minecraft.util.RandomSource rand) {
    BlockState log = switch (def.id()) {
      case "moonlit_veil" -> Blocks.DARK_OAK_LOG.defaultBlockState();
      case "last_summer" -> Blocks.BIRCH_LOG.defaultBlockState();
      case "rotbloom" -> Blocks.CRIMSON_STEM.defaultBlockState();
      default -> Blocks.OAK_LOG.defaultBlockState();
    };
    BlockState leaf = switch (def.id()) {
      case "moonlit_veil" -> Blocks.PINK_WOOL.defaultBlockState();
      case "rotbloom" -> Blocks.NETHER_WART_BLOCK.defaultBlockState();
      case "last_summer" -> Blocks.YELLOW_WOOL.defaultBlockState();
      default -> Blocks.OAK_LEAVES.defaultBlockState();
    };
    // The trunk fills y 65 to 64+h, with h from 5 to 8. The canopy spans four layers from top-2 to
    // top+1, radius 2 on the lower two and radius 1 on the upper two.
    int h = 5 + rand.nextInt(4);
    for (int y = 1; y <= h; y++) put(level, new BlockPos(x, 64 + y, z), log);
    int top = 64 + h;
    for (int dy = -2; dy <= 1; dy++) {
      int r = dy >= 0 ? 1 : 2;
      for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
        // The centre is skipped on the three layers the trunk occupies and is filled only on
        // top+1, which caps the trunk; e.g. radius 2 gives 5x5 minus 4 corners minus the centre,
        // or 20 leaves.
        if (dx == 0 && dz == 0 && dy < 1) continue;
        if (Math.abs(dx) == r && Math.abs(dz) == r) continue; // naked corners
        put(level, new BlockPos(x + dx, top + dy, z + dz), leaf);
      }
    }
  }
  private static void monolith(ServerLevel level, int x, int z, net.minecraft.util.RandomSource rand) {
    // Height 5 to 10; w of 0 or 1 makes the slab one or two columns wide along x. The top layer is
    // always crying obsidian, and lower blocks have a 1 in 7 chance of it.
    int h = 5 + rand.nextInt(6);
    int w = rand.nextInt(2);
    for (int y = 1; y <= h; y++) for (int dx = 0; dx <= w; dx++) {
      BlockState s = (y == h || rand.nextInt(7) == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
      put(level, new BlockPos(x + dx, 64 + y, z), s);
    }
  }
  private static void starfall(ServerLevel level, int x, int z, net.minecraft.util.RandomSource rand) {
    // A disc of radius 3 or 4 at y 64 replaces the ground layer, with a blackstone rim where
    // distance exceeds r-1. For r=3: (3,0) at 3.0 is rim, (2,2) at about 2.83 is rim, (2,1) at
    // about 2.24 is magma, and (3,1) at about 3.16 is left out.
    int r = 3 + rand.nextInt(2);
    for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
      double d = Math.sqrt(dx * dx + dz * dz);
      if (d > r) continue;
      BlockState s = d > r - 1 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState();
      put(level, new BlockPos(x + dx, 64, z + dz), s);
    }
    put(level, new BlockPos(x, 65, z), Blocks.SHROOMLIGHT.defaultBlockState());
    put(level, new BlockPos(x, 66, z), Blocks.SHROOMLIGHT.defaultBlockState());
    // Each of the four side blocks has an independent even chance, so zero to four appear.
    for (int[] o : new int[][]{{1,0},{-1,0},{0,1},{0,-1}}) {
      if (rand.nextBoolean()) put(level, new BlockPos(x + o[0], 65, z + o[1]), Blocks.SHROOMLIGHT.defaultBlockState());
    }
  }
  private static void pillar(ServerLevel level, int x, int z, BiomeDef def, net.minecraft.util.RandomSource rand) {
    BlockState shaft = switch (def.id()) {
      case "ironstorm" -> Blocks.IRON_BLOCK.defaultBlockState();
      case "vermilion" -> Blocks.RED_NETHER_BRICKS.defaultBlockState();
      default -> Blocks.QUARTZ_PILLAR.defaultBlockState();
    };
    // The shaft is 4 to 9 blocks high, with a chiseled quartz cap one block above it at 64+h+1.
    int h = 4 + rand.nextInt(6);
    for (int y = 1; y <= h; y++) put(level, new BlockPos(x, 64 + y, z), shaft);
    put(level, new BlockPos(x, 64 + h + 1, z), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
  }
  private static void crystal(ServerLevel level, int x, int z, BiomeDef def, net.minecraft.util.RandomSource rand) {
    BlockState body = def.id().equals("glassing") ? Blocks.GLASS.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
    int h = 3 + rand.nextInt(4);
    for (int y = 1; y <= h; y++) {
      put(level, new BlockPos(x, 64 + y, z), body);
      // Side blocks appear only below the top two layers, each shifted one block east or west at
      // random.
      if (y < h - 1 && rand.nextBoolean()) {
        put(level, new BlockPos(x + (rand.nextBoolean() ? 1 : -1), 64 + y, z), body);
      }
    }
    put(level, new BlockPos(x, 64 + h + 1, z), Blocks.SEA_LANTERN.defaultBlockState());
  }
  /**
   * clear removes only these block types, so any block a builder newly places must also be added
   * here or it stays after clearing.
   */
  private static final java.util.Set<net.minecraft.world.level.block.Block> DRESSING = java.util.Set.of(
      Blocks.OAK_LOG, Blocks.DARK_OAK_LOG, Blocks.BIRCH_LOG, Blocks.CRIMSON_STEM,
      Blocks.OAK_LEAVES, Blocks.PINK_WOOL, Blocks.YELLOW_WOOL, Blocks.NETHER_WART_BLOCK,
      Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN,
      Blocks.BLACKSTONE, Blocks.MAGMA_BLOCK, Blocks.SHROOMLIGHT,
      Blocks.IRON_BLOCK, Blocks.RED_NETHER_BRICKS, Blocks.QUARTZ_PILLAR, Blocks.CHISELED_QUARTZ_BLOCK,
      Blocks.PACKED_ICE, Blocks.GLASS, Blocks.SEA_LANTERN);
  /**
   * With no server or no registered plates, only origin 0 is cleared. Each per-plate call also
   * empties PLACED.
   */
  public static void clear(ServerLevel level) {
    net.minecraft.server.MinecraftServer server = level.getServer();
    if (server == null) { clear(level, 0); return; }
    java.util.Collection<Integer> indices = PlateRegistry.allIndices(server);
    if (indices.isEmpty()) { clear(level, 0); return; }
    for (int index : indices) clear(level, PlateRegistry.originX(index));
  }
  public static void clear(ServerLevel level, int originX) {
    PLACED.clear();
    // The 46-block radius reaches past the 40-block band, so canopies and side blocks at the edge
    // are included. y 64 to 86 sits above the tallest build, which tops out at 74.
    int half = 46;
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    int removed = 0;
    int gateX = originX - 37, gateZ = -37;
    for (int x = originX - half; x <= originX + half; x++)
      for (int z = -half; z <= half; z++) {
        // A 5x5 column around the gate point is skipped at all heights; raise keeps this spot
        // clear as well.
        boolean gatePad = Math.abs(x - gateX) <= 2 && Math.abs(z - gateZ) <= 2;
        for (int y = 64; !gatePad && y <= 86; y++) {
          pos.set(x, y, z);
          BlockState st = level.getBlockState(pos);
          if (st.isAir() || !DRESSING.contains(st.getBlock())) continue;
          // y 64 is the ground layer that starfall discs replace, so it is restored with the
          // plate's current surface rather than left as air.
          level.setBlock(pos, y == 64 ? groundFor(originX).defaultBlockState() : Blocks.AIR.defaultBlockState(), FLAG);
          removed++;
        }
      }
    if (removed > 0) tellOwner(level, originX);
  }
  private static net.minecraft.world.level.block.Block groundFor(int originX) {
    // Falls back to grass when no manager is registered for the plate.
    int index = PlateRegistry.indexAt(originX);
    BiomeEventManager manager = CraftfallHooks.forPlate(index);
    return manager == null ? Blocks.GRASS_BLOCK : manager.currentSurface();
  }
  private static void tellOwner(ServerLevel level, int originX) {
    net.minecraft.server.MinecraftServer server = level.getServer();
    // Returns silently when there is no server, no owner, or the owner is offline.
    if (server == null) return;
    java.util.UUID owner = PlateRegistry.ownerOf(server, PlateRegistry.indexAt(originX));
    if (owner == null) return;
    net.minecraft.server.level.ServerPlayer p = server.getPlayerList().getPlayer(owner);
    if (p == null) return;
    p.sendSystemMessage(Component.literal("The plate settles.").withStyle(ChatFormatting.DARK_GRAY));
  }
  /**
   * Empties the record without touching any blocks in the world.
   */
  public static void forget() { PLACED.clear(); }
}
