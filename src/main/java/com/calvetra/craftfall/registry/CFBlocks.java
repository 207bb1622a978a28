/*
 * Declares every custom block in the "craftfall" namespace as a static holder in one NeoForge
 * block register. The blocks fall into three groups: ore nodes built from a shared properties
 * helper, teleporters that each receive a Dest value, and a few structural and utility blocks.
 * Each entry is only a supplier when the class loads; the block objects are built when the
 * register fires, and the holders resolve only after that. Every entry uses the strength pair (-1,
 * 3,600,000), so none of these blocks can be broken in survival play.
 */
package com.calvetra.craftfall.registry;

import com.calvetra.craftfall.abyss.DescentBlock;
import com.calvetra.craftfall.abyss.MonolithBlock;
import com.calvetra.craftfall.block.CrucibleBlock;
import com.calvetra.craftfall.block.RebirthAltarBlock;
import com.calvetra.craftfall.block.TeleporterBlock;
import com.calvetra.craftfall.frontier.LootCacheBlock;
import com.calvetra.craftfall.mine.OreBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CFBlocks {
    /**
     * The namespace becomes the prefix of each id below, so "copper_node" registers as
     * craftfall:copper_node. If an id is renamed, blocks saved under the old id no longer map to
     * this entry.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("craftfall");

    /**
     * Properties.of() returns a fresh object on each call, so one node's chained settings never
     * leak into another's. The only thing that varies between nodes is the map colour.
     */
    private static BlockBehaviour.Properties oreProps(net.minecraft.world.level.material.MapColor color) {
        // Unbreakable by hand and practically blast-proof.
        return BlockBehaviour.Properties.of().mapColor(color).strength(-1f, 3_600_000f)
                .sound(SoundType.STONE).requiresCorrectToolForDrops();
    }

    /**
     * The five numbers and the withRewards pair are interpreted inside OreBlock. Across every
     * node, the fourth number is never below the third, and the second withRewards value is always
     * above the first (copper uses 6 and 7). The item is passed as a method reference, so the
     * CFItems item is fetched only when OreBlock calls the supplier, not while this one runs.
     */
    public static final DeferredBlock<OreBlock> COPPER_NODE = BLOCKS.register("copper_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_ORANGE), 0, 6, 4, 8, 45, CFItems.RAW_COPPER_CHUNK::get).withRewards(6, 7));
    public static final DeferredBlock<OreBlock> IRON_NODE = BLOCKS.register("iron_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_LIGHT_GRAY), 0, 8, 3, 7, 50, CFItems.IRON_CHUNK::get).withRewards(9, 13));
    public static final DeferredBlock<OreBlock> IRONVEIN_NODE = BLOCKS.register("ironvein_node",
            () -> new OreBlock(oreProps(MapColor.STONE), 1, 11, 4, 9, 70, CFItems.IRONVEIN_CHUNK::get).withRewards(18, 26));
    public static final DeferredBlock<OreBlock> VIRIDIS_NODE = BLOCKS.register("viridis_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_GREEN), 2, 16, 3, 7, 120, CFItems.VIRIDIS_CHUNK::get).withRewards(34, 54));
    public static final DeferredBlock<OreBlock> MOONSHARD_NODE = BLOCKS.register("moonshard_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_LIGHT_BLUE), 3, 24, 2, 5, 240, CFItems.MOONSHARD::get)
                    .withSpawnMessage("You sense a faint pull from deep in the rock...")
                    .withRewards(70, 117));

    /**
     * Teleporters build their Properties inline rather than through oreProps. They share the
     * unbreakable strength and a constant light level, and they differ mostly in map colour, light
     * level and the Dest value passed to TeleporterBlock.
     */
    public static final DeferredBlock<TeleporterBlock> MINE_TELEPORTER = BLOCKS.register("mine_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 10).sound(SoundType.AMETHYST), TeleporterBlock.Dest.MINE));
    /**
     * The field is named RETURN but passes Dest.PLATE, so follow PLATE when tracing its behaviour
     * in TeleporterBlock.
     */
    public static final DeferredBlock<TeleporterBlock> RETURN_TELEPORTER = BLOCKS.register("return_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 10).sound(SoundType.AMETHYST), TeleporterBlock.Dest.PLATE));

    public static final DeferredBlock<TeleporterBlock> STRONGHOLD_TELEPORTER = BLOCKS.register("stronghold_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 11).sound(SoundType.AMETHYST), TeleporterBlock.Dest.STRONGHOLD));

    public static final DeferredBlock<TeleporterBlock> ABYSS_TELEPORTER = BLOCKS.register("abyss_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 10).sound(SoundType.AMETHYST), TeleporterBlock.Dest.ABYSS));

    /**
     * From here the first number continues 5, 6, 7, 8, the third and fourth numbers both fall to
     * 1, and the reward pairs climb into the hundreds and thousands. TEAR_NODE's 6000 to 9000 is
     * the largest pair in the file.
     */
    public static final DeferredBlock<OreBlock> PRISMATIC_NODE = BLOCKS.register("prismatic_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_LIGHT_BLUE), 5, 45, 1, 1, 240, CFItems.PRISMATIC_ORE::get).withRewards(400, 700));
    public static final DeferredBlock<OreBlock> STARFALL_NODE = BLOCKS.register("starfall_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_YELLOW), 6, 70, 1, 1, 320, CFItems.STARFALL_ORE::get).withRewards(900, 1500));
    public static final DeferredBlock<OreBlock> ETERNAL_NODE = BLOCKS.register("eternal_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_GREEN), 7, 110, 1, 1, 420, CFItems.ETERNAL_ORE::get).withRewards(2000, 3200));
    public static final DeferredBlock<OreBlock> TEAR_NODE = BLOCKS.register("tear_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_MAGENTA), 8, 180, 1, 1, 900, CFItems.TEAR_OF_THE_GODS::get).withRewards(6000, 9000));

    /**
     * The holder is typed DeferredBlock<Block> even though the supplier builds a MonolithBlock.
     * Code that needs MonolithBlock's own methods must cast the result of get(); the same applies
     * to ABYSS_DESCENT.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.Block> ABYSS_MONOLITH = BLOCKS.register("abyss_monolith",
            () -> new MonolithBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 8).sound(SoundType.DEEPSLATE)));
    /**
     * With noOcclusion, the faces of neighbouring blocks are still drawn beside this block, which
     * any model that is not a full opaque cube needs to avoid visible holes.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.Block> ABYSS_DESCENT = BLOCKS.register("abyss_descent",
            () -> new DescentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
                    .strength(-1f, 3_600_000f).lightLevel(s -> 12).noOcclusion().sound(SoundType.AMETHYST)));
    /**
     * Reuses the vanilla IronBarsBlock, so its connecting bar shapes come from vanilla. Only the
     * strength, the black map colour and the missing occlusion change.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.Block> SEALED_BARS = BLOCKS.register("sealed_bars",
            () -> new net.minecraft.world.level.block.IronBarsBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(-1f, 3_600_000f).noOcclusion().sound(SoundType.METAL)));

    public static final DeferredBlock<TeleporterBlock> HUB_TELEPORTER = BLOCKS.register("hub_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 14).sound(SoundType.AMETHYST), TeleporterBlock.Dest.HUB));

    /**
     * INFERNO is the only teleporter that uses the netherrack sound instead of amethyst. It shares
     * the highest teleporter light level, 14, with HUB.
     */
    public static final DeferredBlock<TeleporterBlock> INFERNO_TELEPORTER = BLOCKS.register("inferno_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 14).sound(SoundType.NETHERRACK), TeleporterBlock.Dest.INFERNO));
    public static final DeferredBlock<TeleporterBlock> SANCTUM_TELEPORTER = BLOCKS.register("sanctum_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 12).sound(SoundType.AMETHYST), TeleporterBlock.Dest.SANCTUM));

    /**
     * The altar is not a teleporter but uses the same unbreakable, amethyst-sounding properties at
     * light level 14. Its behaviour lives in RebirthAltarBlock.
     */
    public static final DeferredBlock<RebirthAltarBlock> REBIRTH_ALTAR = BLOCKS.register("rebirth_altar",
            () -> new RebirthAltarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 14).sound(SoundType.AMETHYST)));
    public static final DeferredBlock<TeleporterBlock> RUSH_TELEPORTER = BLOCKS.register("rush_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 10).sound(SoundType.AMETHYST), TeleporterBlock.Dest.RUSH));
    public static final DeferredBlock<TeleporterBlock> JUDGEMENT_TELEPORTER = BLOCKS.register("judgement_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 12).sound(SoundType.AMETHYST), TeleporterBlock.Dest.JUDGEMENT));

    public static final DeferredBlock<TeleporterBlock> DEEP_TELEPORTER = BLOCKS.register("deep_teleporter",
            () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 8).sound(SoundType.AMETHYST), TeleporterBlock.Dest.DEEP));

    /**
     * The first numbers in this later group (3, 4, 4, 3, 5) repeat values already used above, so
     * that argument does not identify a single node.
     */
    public static final DeferredBlock<OreBlock> UMBRAL_NODE = BLOCKS.register("umbral_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_BLACK), 3, 20, 3, 7, 90, CFItems.UMBRAL_SHARD::get)
                    .withRewards(90, 153));
    public static final DeferredBlock<OreBlock> SOLARITE_NODE = BLOCKS.register("solarite_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_YELLOW), 4, 26, 3, 6, 130, CFItems.SOLARITE::get)
                    .withRewards(120, 208));
    public static final DeferredBlock<OreBlock> RIFTSTONE_NODE = BLOCKS.register("riftstone_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_PURPLE), 4, 30, 2, 5, 170, CFItems.RIFTSTONE::get)
                    .withRewards(150, 262));
    public static final DeferredBlock<OreBlock> GLOOMIRON_NODE = BLOCKS.register("gloomiron_node",
            () -> new OreBlock(oreProps(MapColor.COLOR_GRAY), 3, 22, 4, 8, 100, CFItems.GLOOMIRON::get)
                    .withRewards(100, 171));
    public static final DeferredBlock<OreBlock> DUALITY_NODE = BLOCKS.register("duality_node",
            () -> new OreBlock(oreProps(MapColor.SNOW), 5, 45, 1, 3, 300, CFItems.DUALITY_CORE::get)
                    .withSpawnMessage("Two colours in the same stone.")
                    .withRewards(320, 564));

    public static final DeferredBlock<CrucibleBlock> CRUCIBLE = BLOCKS.register("crucible",
            () -> new CrucibleBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE)
                    .strength(-1f, 3_600_000f).lightLevel(st -> 13).sound(SoundType.ANVIL)));

    /**
     * This is a plain vanilla Block with no custom class. It has no behaviour beyond its
     * properties: stone colour and sound, unbreakable, and no light.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> DEPLETED_ROCK =
            BLOCKS.register("depleted_rock",
                    () -> new net.minecraft.world.level.block.Block(BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.STONE)
                            .strength(-1f, 3_600_000f).sound(SoundType.STONE)));

    /**
     * No sound is set here, so this block keeps the Properties default. noOcclusion keeps the
     * faces of neighbouring blocks drawn against it.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<LootCacheBlock> LOOT_CACHE = BLOCKS.register("loot_cache",
            () -> new LootCacheBlock(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
                    .strength(-1f, 3_600_000f).lightLevel(state -> 10).noOcclusion()));
    /**
     * The fully qualified holder type names the same DeferredBlock that is imported at the top of
     * the file.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<TeleporterBlock> FRONTIER_TELEPORTER =
            BLOCKS.register("frontier_teleporter",
                    () -> new TeleporterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                            .strength(-1f, 3_600_000f).lightLevel(st -> 10).sound(SoundType.AMETHYST),
                            TeleporterBlock.Dest.FRONTIER));
}
