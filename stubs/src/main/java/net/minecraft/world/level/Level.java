// Stand-in for Minecraft: a world of one dimension — sparse block map, entities, time, weather, scheduled ticks; not the real game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    /** Blocks by column (x,z packed) then y; a missing entry is AIR. */
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private int clearWeatherTime;
    private int rainTime;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return null; }
    /**
     * This always returns an empty registry access, while the game's level hands out its full
     * registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public DamageSources damageSources() { return damageSources; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public StructureTemplateManager getStructureManager() { return structureManager; }
    /**
     * The build range is fixed at -64 to 320 for every dimension here. In the game it comes from
     * the dimension type, so the Nether's range differs.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }

    /** The generator that fills new chunks; the server level supplies one. */
    protected ChunkGenerator chunkGenerator() { return null; }

    // ---- blocks ----

    private static long column(int x, int z) { return ChunkPos.asLong(x, z); }

    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        BlockState s = col == null ? null : col.get(pos.getY());
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Stores the state (AIR clears the entry); returns false when nothing changed or y is out of range. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        long key = column(pos.getX(), pos.getZ());
        BlockState old;
        if (state.isAir()) {
            TreeMap<Integer, BlockState> col = columns.get(key);
            old = col == null ? null : col.remove(pos.getY());
            if (col != null && col.isEmpty()) columns.remove(key);
        } else {
            old = columns.computeIfAbsent(key, k -> new TreeMap<>()).put(pos.getY(), state);
        }
        if (old == null) old = Blocks.AIR.defaultBlockState();
        if (old == state) return false;
        // Only the piston bit of flags is read. The game also calls onRemove on the old state,
        // updates neighbours and sends the change to clients, and none of that happens in this
        // stub.
        if (!isClientSide) state.onPlace(this, pos.immutable(), old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block (no loot tables in the stand-in, so nothing drops). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** One above the top block of the column that counts for the heightmap, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        if (col != null)
            for (Map.Entry<Integer, BlockState> e : col.descendingMap().entrySet())
                if (type.isOpaque().test(e.getValue())) return e.getKey() + 1;
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        // This compares against the motion-blocking height, while the game checks for full sky
        // light at the position, which some motion-blocking blocks let through.
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Schedules the block's tick() after delay game ticks (run if the block is still there then). */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    // ---- chunks ----

    /** The chunk, loading it first if needed: a new chunk is filled by the generator, then ChunkEvent.Load is posted. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            ChunkGenerator gen = chunkGenerator();
            if (gen != null) gen.fillChunk(chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        }
        return chunk;
    }

    public boolean hasChunkAt(BlockPos pos) { return chunks.containsKey(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4)); }
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    /** Host: loads every chunk within radius chunks of a block position (players keep these loaded). */
    public void loadChunksAround(double x, double z, int radius) {
        int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) getChunk(cx + dx, cz + dz);
    }

    // ---- ray casts and collision ----

    /** Marches along the segment block by block; the first block with a collision shape is hit. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.x, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.y, tdz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.x) : frac(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.y) : frac(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.z) : frac(from.z));
        double t = 0;
        Direction face = null;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int steps = 0; steps < 4096; steps++) {
            BlockState s = getBlockState(p.set(x, y, z));
            // Every fluid mode except NONE stops at any liquid, so SOURCE_ONLY and WATER behave
            // like ANY here, unlike the game.
            boolean fluidStops = s.liquid() && ctx.fluid() != ClipContext.Fluid.NONE;
            // An outline ray stops at any block with a shape (levers, plants); a collider ray only at solid ones.
            boolean shapeStops = ctx.block() == ClipContext.Block.OUTLINE ? !s.isAir() && !s.liquid() : s.blocksMotion();
            if (shapeStops || fluidStops) {
                Vec3 at = from.add(d.scale(t));
                if (face != null) at = onFace(at, face, x, y, z);
                return new BlockHitResult(at, face == null ? Direction.UP : face, p.immutable(), face == null);
            }
            if (x == endX && y == endY && z == endZ) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1) break;
                t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                if (ty > 1) break;
                t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tz > 1) break;
                t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Vec3 miss = from.subtract(to);
        Direction dir = Math.abs(miss.x) >= Math.abs(miss.y) && Math.abs(miss.x) >= Math.abs(miss.z)
                ? (miss.x > 0 ? Direction.EAST : Direction.WEST)
                : Math.abs(miss.y) >= Math.abs(miss.z) ? (miss.y > 0 ? Direction.UP : Direction.DOWN)
                : (miss.z > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.miss(to, dir, BlockPos.containing(to));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    private static Vec3 onFace(Vec3 at, Direction face, int x, int y, int z) {
        return switch (face) {
            case WEST -> new Vec3(x, at.y, at.z);
            case EAST -> new Vec3(x + 1, at.y, at.z);
            case DOWN -> new Vec3(at.x, y, at.z);
            case UP -> new Vec3(at.x, y + 1, at.z);
            case NORTH -> new Vec3(at.x, at.y, z);
            case SOUTH -> new Vec3(at.x, at.y, z + 1);
        };
    }

    /** True when no block with a collision shape overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // The entity argument is unused, so other entities and the world border never block the
        // box here. The game's check includes both.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                TreeMap<Integer, BlockState> col = columns.get(column(x, z));
                if (col == null) continue;
                NavigableMap<Integer, BlockState> ys = col.subMap((int) Math.floor(box.minY), true, (int) Math.ceil(box.maxY) - 1, true);
                for (Map.Entry<Integer, BlockState> e : ys.entrySet())
                    if (!e.getValue().getCollisionShape(this, p.set(x, e.getKey(), z)).isEmpty()) return false;
            }
        return true;
    }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    // ---- entities ----

    /** Adds the entity unless EntityJoinLevelEvent is canceled or its UUID is already present. */
    public boolean addFreshEntity(Entity entity) {
        Entity same = entitiesByUuid.get(entity.getUUID());
        if (same != null && !same.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Host: takes an entity out of this level (removal, or moving to another dimension). */
    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId(), entity);
        entitiesByUuid.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    /** A snapshot of every entity still in the level. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e.getType() == type && predicate.test((T) e)) out.add((T) e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (cls.isInstance(e) && e.getBoundingBox().intersects(box) && predicate.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    // ---- time, weather, spawn ----

    public long getGameTime() { return gameTime; }
    /** Host: the world clock read back from level.dat when a saved world starts. */
    public void setGameTime(long time) { this.gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    /** Day is the first half of the 24000-tick cycle. */
    public boolean isDay() { return Math.floorMod(dayTime, 24000L) < 12000L; }
    public boolean isRaining() { return raining; }
    /**
     * Weather switches at once here. The game fades its rain and thunder levels in and out, so its
     * isRaining and isThundering lag behind a change.
     */
    public boolean isThundering() { return raining && thundering; }

    /** Sets the weather: clear for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public float getSharedSpawnAngle() { return spawnAngle; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }

    /**
     * The effective difficulty is fixed here. The game derives it from the difficulty setting,
     * world age, time spent in the chunk and the moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(2.0F); }

    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    /**
     * Host: one game tick of the level's own state — time, weather timers, due scheduled block
     * ticks, and dropping removed entities. Entity ticking is the server level's job.
     */
    public void tickWorld(boolean daylightCycle) {
        gameTime++;
        if (daylightCycle) dayTime++;
        if (raining && rainTime > 0 && --rainTime == 0) {
            raining = false;
            thundering = false;
        } else if (!raining && clearWeatherTime > 0) {
            clearWeatherTime--;
        }
        if (!scheduledTicks.isEmpty()) {
            List<ScheduledTick> due = new ArrayList<>();
            for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
                ScheduledTick t = it.next();
                if (t.due() <= gameTime) {
                    due.add(t);
                    it.remove();
                }
            }
            for (ScheduledTick t : due) {
                BlockState s = getBlockState(t.pos());
                if (s.is(t.block()) && this instanceof ServerLevel sl) s.tick(sl, t.pos(), random);
            }
        }
        entitiesById.values().removeIf(Entity::isRemoved);
        entitiesByUuid.values().removeIf(Entity::isRemoved);
    }

    // ---- sounds and particles: accepted and dropped ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
