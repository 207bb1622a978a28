/*
 * Defines a mineable ore node that switches between active and spent through one boolean
 * block-state property instead of being removed. Drop, tier and hit settings are fixed at
 * construction, while cash, XP and spawn message are chained on afterwards. deplete marks the node
 * spent and schedules a block tick after its regen time; tick then restores it. On the client,
 * only active nodes emit a glow particle chosen by required tier.
 */
package com.calvetra.craftfall.mine;

import com.calvetra.craftfall.registry.CFParticles;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class OreBlock extends Block {

    /**
     * Reuses the vanilla enabled property, so here true means spent, not enabled.
     */
    public static final BooleanProperty DEPLETED = BlockStateProperties.ENABLED;

    private final int requiredTier;
    private final int hitsToBreak;
    private final int minDrop;
    private final int maxDrop;
    private final int regenSeconds;
    private final Supplier<Item> drop;
    /**
     * Cash and XP stay zero until withRewards runs; MineManager pays neither when the value is
     * zero.
     */
    private int cashPerBreak = 0;
    private int xpPerBreak = 0;
    private String spawnMessage = null;

    public OreBlock(BlockBehaviour.Properties props,
                    int requiredTier,
                    int hitsToBreak,
                    int minDrop,
                    int maxDrop,
                    int regenSeconds,
                    Supplier<Item> drop) {
        super(props);
        this.requiredTier = requiredTier;
        this.hitsToBreak = hitsToBreak;
        this.minDrop = minDrop;
        this.maxDrop = maxDrop;
        this.regenSeconds = regenSeconds;
        this.drop = drop;
        // New nodes start active, so a freshly placed node can be mined at once.
        registerDefaultState(stateDefinition.any().setValue(DEPLETED, false));
    }

    public OreBlock withSpawnMessage(String msg) {
        this.spawnMessage = msg;
        return this;
    }

    /**
     * Returns this so it chains after the constructor, and it changes the one shared block
     * instance, so every placed node of this block gets these rewards.
     */
    public OreBlock withRewards(int cash, int xp) {
        this.cashPerBreak = cash;
        this.xpPerBreak = xp;
        return this;
    }

    public int getCashPerBreak() { return cashPerBreak; }
    public int getXpPerBreak() { return xpPerBreak; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DEPLETED);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The check makes a tick on an already active node do nothing.
        if (state.getValue(DEPLETED)) {
            level.setBlock(pos, state.setValue(DEPLETED, false), Block.UPDATE_ALL);
        }
    }

    public void deplete(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(DEPLETED, true), Block.UPDATE_ALL);
        // Seconds become ticks at 20 per second, so a 30 second regen schedules the restore 600
        // ticks later.
        level.scheduleTick(pos, this, regenSeconds * 20);
    }

    public int getRequiredTier() { return requiredTier; }
    public int getHitsToBreak() { return hitsToBreak; }
    public int getMinDrop() { return minDrop; }
    public int getMaxDrop() { return maxDrop; }
    public int getRegenSeconds() { return regenSeconds; }
    public Item getDrop() { return drop.get(); }
    public String getSpawnMessage() { return spawnMessage; }

    public static boolean isDepleted(BlockState state) {
        // The hasProperty guard lets callers pass any block state; states without the property
        // report false instead of throwing.
        return state.hasProperty(DEPLETED) && state.getValue(DEPLETED);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Depleted (inactive) nodes emit nothing.
        if (state.getValue(DEPLETED)) return;
        // Active nodes drift their particles only about a third of ticks.
        if (random.nextInt(3) != 0) return;
        // x and z spread up to 0.6 either side of the block centre, and y spans 0.6 to 1.5 above
        // the block's base.
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 1.2;
        double y = pos.getY() + 0.6 + random.nextDouble() * 0.9;   // rise up off the block
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 1.2;
        level.addParticle(glowParticle(), x, y, z, 0.0, 0.012, 0.0);
    }

    /** Each vein glows with a particle chosen by its required tier. */
    private ParticleOptions glowParticle() {
        // Tiers 5 and up, and any negative tier, all fall through to SHOCK.
        return switch (requiredTier) {
            case 0 -> CFParticles.EMBER.get();
            case 1 -> CFParticles.SPARK.get();
            case 2 -> CFParticles.TOXIN.get();
            case 3 -> CFParticles.FROST.get();
            case 4 -> CFParticles.RUNE.get();
            default -> CFParticles.SHOCK.get();
        };
    }
}
