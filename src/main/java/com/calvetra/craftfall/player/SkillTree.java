package com.calvetra.craftfall.player;

import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Shard skill tree: 24 nodes in 6 rows of 4, each carrying a random bonus.
 * A node costs one Shard and can be bought once the node directly above it is
 * owned (row 0 needs nothing). Rerolling the layout costs 3 Shards and refunds
 * the owned nodes; a refund without reroll costs three levels and gold.
 */
public class SkillTree {


public static final int NODE_COST = 1;

public static final int REROLL_COST = 3;

/**
 * Bumped whenever the node roster changes. Players marked with an older
 * version have their nodes refunded.
 */
public static final int SCHEMA_VERSION = 2;

private static final String VERSION_PREFIX = "skilltree_v";

public static final int ROWS = 6;
public static final int PER_ROW = 4;
public static final int TOTAL = ROWS * PER_ROW;
public static final int RESET_LEVEL_COST = 3;

// ---------------------------------------------------------------- effects

public enum Effect {
EXPERIENCE("Experience", "+5% experience", ChatFormatting.GREEN),
GOLD("Fortune", "+5% gold", ChatFormatting.YELLOW),
/**
 * This uses the same 0.005 as lifesteal(); keep them in step.
 */
LIFESTEAL("Leeching", "+" + StatSystem.lifestealText(0.005f), ChatFormatting.RED),
DAMAGE("Force", "+2% all damage", ChatFormatting.GOLD),
LUCK("Luck", "+4 luck", ChatFormatting.AQUA),
HEALTH("Vitality", "+15 health", ChatFormatting.LIGHT_PURPLE),
ATTACK_SPEED("Swiftness", "+3% attack speed", ChatFormatting.WHITE);

public final String label;
public final String blurb;
public final ChatFormatting colour;

Effect(String label, String blurb, ChatFormatting colour) {
	this.label = label;
	this.blurb = blurb;
	this.colour = colour;
}
}

/**
 * One cell of the grid.
 *
 * @param index  0..23, row * 4 + column.
 * @param parent The node one row up that it connects to, or -1 for row 0.
 */
public record Node(int index, int row, int column, Effect effect, int parent) {}

// ---------------------------------------------------------------- layout

/**
 * Builds the grid from a seed: each node gets a random effect and, below
 * row 0, the node directly above it as its parent.
 */
public static List<Node> layout(long seed) {
	// layout(0) and layout(1) produce the same grid.
	Random rng = new Random(seed == 0 ? 1L : seed);
	Effect[] effects = Effect.values();
	List<Node> nodes = new ArrayList<>(TOTAL);

	for (int row = 0; row < ROWS; row++) {
		for (int col = 0; col < PER_ROW; col++) {
			int index = row * PER_ROW + col;
			Effect effect = effects[rng.nextInt(effects.length)];

			// One draw is consumed per node below row 0; it keeps the
			// effect rolls for a given seed unchanged.
			if (row > 0) {
				rng.nextInt(4);
			}
			// For example, index 9 (row 2, column 1) gets parent 5.
			int parent = row == 0 ? -1 : (row - 1) * PER_ROW + col;
			nodes.add(new Node(index, row, col, effect, parent));
		}
	}
	return nodes;
}

/** The layout, verified first. Use this rather than calling {@link #layout}. */
public static List<Node> layoutFor(ServerPlayer player) {
	// ensureCurrent runs first, so a stale player is repaid before any index is read against the
	// new roster.
	ensureCurrent(player);
	return layout(seedOf(player));
}

/** Runs once per player. Anyone behind the current schema is told and repaid. */
public static void ensureCurrent(ServerPlayer player) {
	PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
	String mark = VERSION_PREFIX + SCHEMA_VERSION;
	List<String> marks = data.getFirstKills();
	if (marks.contains(mark)) return;

	// Mark first so the repayment can only ever happen once.
	marks.removeIf(s -> s.startsWith(VERSION_PREFIX));
	// With no prior mark, this also covers players seeing the tree for the first time.
	marks.add(mark);

	// The refund is one Shard per node, matching NODE_COST.
	long refunded = data.getSkillNodes().size();
	// With no nodes owned, the mark is still set and no message is sent.
	if (refunded <= 0) return;

	data.getSkillNodes().clear();
	data.addShards(refunded);
	player.sendSystemMessage(Component
			.literal("The skill tree changed. " + refunded + " shard"
					+ (refunded == 1 ? "" : "s") + " refunded.")
			.withStyle(ChatFormatting.AQUA));
}

/** The player's layout seed, derived from the UUID if none is set yet. */
public static long seedOf(ServerPlayer player) {
	PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
	if (data.getSkillSeed() == 0L) {
		// Not random per call, so reopening the screen shows the same roll.
		data.setSkillSeed(player.getUUID().getMostSignificantBits() ^ 0x5DEECE66DL);
	}
	return data.getSkillSeed();
}

// ---------------------------------------------------------------- buying

public static boolean owns(ServerPlayer player, int index) {
	return player.getData(CFAttachments.PLAYER_DATA).getSkillNodes().contains(index);
}

/** Row 0 is always open. Anything else needs its parent owned. */
public static boolean canBuy(ServerPlayer player, Node node) {
	// An owned node can never be bought again.
	if (owns(player, node.index())) return false;
	return node.parent() < 0 || owns(player, node.parent());
}

/** Spends one shard on a buyable node. */
public static boolean buy(ServerPlayer player, int index) {
	List<Node> nodes = layoutFor(player);
	// Indexes outside 0..TOTAL-1 are rejected before lookup.
	if (index < 0 || index >= nodes.size()) return false;
	Node node = nodes.get(index);
	if (!canBuy(player, node)) return false;

	PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
	// If the player cannot pay, the node set is left untouched.
	if (!data.spendShards(NODE_COST)) return false;
	data.getSkillNodes().add(index);
	return true;
}

/** Refunds the owned nodes and rolls a new layout, for three Shards. */
public static boolean reroll(ServerPlayer player) {
	PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
	// The fee is taken before the refund, so refunded Shards cannot pay for the reroll itself.
	// With 2 Shards and 5 nodes owned, the reroll fails and nothing changes.
	if (!data.spendShards(REROLL_COST)) return false;
	long refund = data.getSkillNodes().size();
	data.getSkillNodes().clear();
	data.addShards(refund);
	// Setting the low bit keeps the seed odd and never 0, so seedOf never swaps it for the
	// UUID-derived seed.
	data.setSkillSeed(player.getRandom().nextLong() | 1L);
	return true;
}

/**
 * Clears every owned node and returns its shards, at the cost of three
 * levels and some gold. The layout stays the same.
 */
public static boolean refund(ServerPlayer player) {
	PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
	// An empty tree is rejected before any gold or levels are taken.
	if (data.getSkillNodes().isEmpty()) return false;
	// The level must be above 3, so it stays at least 1 afterwards; level 4 drops to 1.
	if (data.getLevel() <= RESET_LEVEL_COST) return false;
	// Costs at least 5,000 gold, or a third of the player's cash if that is more.
	long gold = Math.max(5_000L, data.getCash() / 3);
	if (data.getCash() < gold) return false;
	// The check above already guarantees the cash covers the gold.
	data.trySpend(gold);

	data.setLevel(data.getLevel() - RESET_LEVEL_COST);
	long refunded = data.getSkillNodes().size();
	data.getSkillNodes().clear();
	data.addShards(refunded);
	return true;
}

/** How many owned nodes carry a given effect. */
public static int countOf(ServerPlayer player, Effect effect) {
	List<Node> nodes = layoutFor(player);
	int n = 0;
	for (int index : player.getData(CFAttachments.PLAYER_DATA).getSkillNodes()) {
		// Stored indexes outside the grid are skipped rather than counted.
		if (index >= 0 && index < nodes.size() && nodes.get(index).effect() == effect) n++;
	}
	return n;
}

// ---------------------------------------------------------------- consumers

/** Experience bonus as a fraction, 0.05 (+5%) per node. */
public static float experienceBonus(ServerPlayer p) { return countOf(p, Effect.EXPERIENCE) * 0.05f; }

/**
 * A fraction, 0.05 per node.
 */
public static float goldBonus(ServerPlayer p) { return countOf(p, Effect.GOLD) * 0.05f; }

/**
 * Fraction of outgoing damage returned as health, 0.005 (0.5%) per node.
 */
public static float lifesteal(ServerPlayer p) { return countOf(p, Effect.LIFESTEAL) * 0.005f; }

/**
 * A fraction, 0.02 per node; three Force nodes give 0.06.
 */
public static float damageBonus(ServerPlayer p) { return countOf(p, Effect.DAMAGE) * 0.02f; }

/**
 * A flat 4 luck per node.
 */
public static float luck(ServerPlayer p) { return countOf(p, Effect.LUCK) * 4f; }

/**
 * A flat 15 health per node.
 */
public static float health(ServerPlayer p) { return countOf(p, Effect.HEALTH) * 15f; }

/**
 * A fraction, 0.03 per node.
 */
public static float attackSpeed(ServerPlayer p) { return countOf(p, Effect.ATTACK_SPEED) * 0.03f; }

}
