/*
 * A boss summon item bound to one biome id, which it resolves to a BiomeDef on every use and
 * tooltip render. On the server, use() runs its checks in order: the biome must resolve, the
 * player must be in the Overworld of a Craftfall world, stand at Y 60 or above, and have hardmode
 * unlocked when the biome needs it. It then starts BossRitual.begin and consumes one item. The
 * tooltip is built from the same BiomeDef plus BossMechanic.forBiome.
 */
package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.world.Hardmode;
import com.calvetra.craftfall.world.PlateBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A boss summon item for one biome: used on the player's plate, it starts
 * the summoning ritual and is consumed.
 *
 * <p>Right-clicking one anywhere else does nothing but tell you why.</p>
 */
public class BossSummonItem extends Item {

    /** How much harder a player-summoned boss fights than one that wanders in. */
    public static final double SUMMON_SCALE = 1.6;

    /**
     * Compared with BiomeDef.id() in def(); an id with no match leaves both use() and the tooltip
     * with nothing to work from.
     */
    private final String biomeId;

    public BossSummonItem(Properties props, String biomeId) {
        super(props);
        this.biomeId = biomeId;
    }

    /**
     * Scans CFBiomes.ALL in order and returns the first id match, or null when none matches.
     */
    private BiomeDef def() {
        for (BiomeDef d : CFBiomes.ALL) if (d.id().equals(biomeId)) return d;
        return null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The client returns success with the stack untouched, so only the server call can start a
        // ritual or shrink the stack.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(held);
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.fail(held);

        BiomeDef def = def();
        if (def == null) return InteractionResultHolder.fail(held);

        if (!level.dimension().equals(Level.OVERWORLD) || !PlateBuilder.isCraftfallWorld(server)) {
            sp.displayClientMessage(Component.literal("This only works on your plate.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(held);
        }
        // Below Y 60 the use fails without any message, unlike the other refusals.
        if (sp.getY() < 60) return InteractionResultHolder.fail(held);

        // hardmode bosses wait for the Warden
        if (def.hardmode() && !Hardmode.isUnlocked(sp)) {
            sp.displayClientMessage(Component.literal("Not until the Warden falls.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(held);
        }

        // The stack shrinks only after every check has passed, so a refused use never costs an
        // item.
        BossRitual.begin(server, sp, def);
        held.shrink(1);
        return InteractionResultHolder.consume(held);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        BiomeDef def = def();
        if (def == null) return;
        tooltip.add(Component.literal(def.displayName() + "  -  Tier " + def.tier())
                .withStyle(def.color(), ChatFormatting.BOLD));
        BossMechanic m = BossMechanic.forBiome(biomeId);
        if (m != BossMechanic.NONE) {
            tooltip.add(Component.literal(m.label).withStyle(m.colour, ChatFormatting.BOLD));
            tooltip.add(Component.literal(m.warning).withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.empty());
        // This figure follows SUMMON_SCALE: 1.6 is 60% above 1.0, so the text must change if the
        // constant does.
        tooltip.add(Component.literal("Summoned: 60% tougher than one that wanders in")
                .withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.literal("Right click on your plate. Consumed on use.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
