package com.calvetra.craftfall.alchemy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Forward brewing (material + material, or brew-back + material / bottle) and replay —
 * the one place that turns a recipe string into a {@link PotionData}.
 *
 * Recipes are self-describing: "(a+b)" or "((a+b)+c)". A brew-back step carries
 * its whole recipe, so a pasted recipe rebuilds the same potion with no other state —
 * replay simply parses the string and folds the same way.
 */
public final class Brewing {

    /** Longest recipe accepted by replay. */
    public static final int MAX_RECIPE_LENGTH = 2048;

    /** One side of the recipe: a leaf material OR an already-brewed potion. */
    public record Input(String material, PotionData potion) {
        /**
         * Exactly one of material and potion is set. A leaf's recipe is its own name, and it
         * counts as one leaf.
         */
        public String recipe() { return material != null ? material : potion.recipe; }
        public int leaves() { return material != null ? 1 : potion.leaves; }
    }

    /**
     * Exactly one of potion and error is non-null.
     */
    public record Result(PotionData potion, String error) {}

    /** Brew two sides — materials, brew-backs and bottles alike. */
    public static Result brew(Input a, Input b) {
        // The cap is checked before any work; for example, 20 + 5 leaves is rejected.
        if (a.leaves() + b.leaves() > PotionData.MAX_LEAVES) return new Result(null, "Too many ingredients");
        for (Input in : new Input[] {a, b})
            if (in.material() != null && !Ingredients.has(in.material()))
                return new Result(null, "That cannot be brewed");

        // The recipe is captured before b is applied, so the path-match in apply sees only a's
        // leaves.
        String aRecipe = a.recipe();
        PotionData out;
        if (a.potion() != null) {
            out = a.potion().copy();                       // start from the first brew
        } else {
            out = new PotionData();
            // The first material has no prior recipe, so it can never take the path-match penalty.
            apply(out, Ingredients.get(a.material()), "");
        }
        if (b.potion() != null) {
            merge(out, b.potion());                        // combine two brews
        } else {
            apply(out, Ingredients.get(b.material()), aRecipe); // path-match vs the brew so far
        }
        out.leaves = a.leaves() + b.leaves();
        out.recipe = "(" + aRecipe + "+" + b.recipe() + ")";
        // This is checked once, after both sides. A dud purified in this step already has
        // instability 0 and stays cured.
        if (!out.dud && out.instability >= 10) {
            out.dud = true;                                // too unstable: the brew is a dud
            out.blessed = false;
        }
        return new Result(out, null);
    }

    // ---- the ruleset ------------------------------------------------------- //

    /** One brewing step. */
    static void apply(PotionData p, Ingredients.Ingredient in, String recipeSoFar) {
        // 1. Purifying a dud: blessing resets instability, cures the dud, raises potency.
        if (in.op() == Ingredients.Op.PURIFY && p.dud) {
            // Purifying a dud returns early: the ingredient's own units, stability cost and
            // multipliers are all skipped. Potency 2.5 becomes 3 (clamped).
            p.dud = false; p.blessed = true; p.instability = 0;
            p.units.replaceAll((s, u) -> Math.abs(u));                   // all positive now
            p.potency = clampMul(p.potency * 1.5);
            return;
        }
        // Purifying an empty brew makes it a cleansing potion.
        if (in.op() == Ingredients.Op.PURIFY && p.units.isEmpty()) p.cleansing = true;

        // 2. Instability: each step adds 1 minus the ingredient's stability; the
        //    path-match costs an extra +2; a step whose units oppose the sign of a
        //    live effect adds +1, once.
        int add = 1 - in.stability();
        // This is an exact leaf-name match, not a substring test.
        if (!recipeSoFar.isEmpty() && in.path() != null && containsLeaf(recipeSoFar, in.path())) add += 2;
        for (var e : in.units().entrySet()) {
            Double had = p.units.get(e.getKey());
            // Signs are compared before the op runs, so an INVERT ingredient is judged against the
            // unflipped units. The break charges +1 at most.
            if (had != null && Math.signum(had) != Math.signum(e.getValue())) { add++; break; }
        }
        // A stability above 1 makes add negative (stability 3 gives -2), but the total never drops
        // below 0.
        p.instability = Math.max(0, p.instability + add);

        // 3. Apply the operation, then the ingredient's own units.
        switch (in.op()) {
            case INVERT -> p.units.replaceAll((s, u) -> -u);
            case PURIFY -> p.units.replaceAll((s, u) -> Math.abs(u));
            case TRANSMUTE -> {
                AlchemyStat from = p.primary();
                if (from != null) {
                    // Removing first frees a slot, so the moved units always land. They are summed
                    // with any existing value of the next stat and clamped.
                    double moved = p.units.remove(from);
                    addUnits(p, next(from), moved);
                }
            }
            case TRANSMUTE_ALL -> {
                // The entries are snapshotted before clearing the map. next is one-to-one, so no
                // two moved stats collide.
                List<Map.Entry<AlchemyStat, Double>> old = new ArrayList<>(p.units.entrySet());
                p.units.clear();
                for (var e : old) addUnits(p, next(e.getKey()), e.getValue());
            }
            default -> {} // other ops only add their units
        }
        // The op runs before the ingredient's own units, so INVERT never flips the units it
        // brings.
        for (var e : in.units().entrySet()) addUnits(p, e.getKey(), e.getValue());
        // A brew with effects is no longer cleansing.
        if (!p.units.isEmpty()) p.cleansing = false;
        // The product is clamped: 2 × 2 = 4 becomes 3.
        p.potency = clampMul(p.potency * in.potency());      // multiplicative chain
        p.longevity = clampMul(p.longevity * in.longevity());
    }

    /**
     * Combining two brews: geometric mean of the multiplicative potency/longevity,
     * summed unit buckets. Each combination adds the other brew's instability plus 1.
     */
    static void merge(PotionData into, PotionData other) {
        // Instability accumulates quickly: 3 and 4 merge to 8, two short of the dud threshold in
        // brew.
        into.instability = into.instability + other.instability + 1;
        if (other.dud) into.dud = true;                     // a dud spoils the mix
        into.blessed = into.blessed && other.blessed;       // blessing and cleansing survive only if BOTH have them
        into.cleansing = into.cleansing && other.cleansing;
        // into's stats keep their slots; when the slots are full, new stats from other are
        // dropped.
        for (var e : other.units.entrySet()) {
            addUnits(into, e.getKey(), e.getValue());
        }
        // Potency 3 and 1/3 merge to 1.
        into.potency = clampMul(Math.sqrt(into.potency * other.potency));
        into.longevity = clampMul(Math.sqrt(into.longevity * other.longevity));
    }

    /**
     * Adds units to a stat, clamped to ±4. A new stat is skipped once MAX_EFFECTS are
     * present; a stat that ends near zero is removed.
     */
    private static void addUnits(PotionData p, AlchemyStat stat, double add) {
        Double had = p.units.get(stat);
        // Only a new stat is refused; an existing one can still change.
        if (had == null && p.units.size() >= PotionData.MAX_EFFECTS) return;  // no new slot
        double now = Math.max(-PotionData.UNIT_CAP,
                Math.min(PotionData.UNIT_CAP, (had == null ? 0 : had) + add));
        // Cancelled stats are removed so they free a slot and aren't seen by the sign check in
        // apply.
        if (Math.abs(now) < 1e-6) p.units.remove(stat); else p.units.put(stat, now);
    }

    /** Transmute cycles stay inside a family of stats. */
    static AlchemyStat next(AlchemyStat s) {
        // A switch expression with no default must cover every constant, so each new stat needs a
        // case here.
        return switch (s) {
            case HEALTH -> AlchemyStat.DEFENSE;       case DEFENSE -> AlchemyStat.REGEN;
            case REGEN -> AlchemyStat.LIFESTEAL;      case LIFESTEAL -> AlchemyStat.HEALTH;
            case WARRIOR_DAMAGE -> AlchemyStat.RANGER_DAMAGE;   case RANGER_DAMAGE -> AlchemyStat.MAGE_DAMAGE;
            case MAGE_DAMAGE -> AlchemyStat.SUMMONER_DAMAGE;    case SUMMONER_DAMAGE -> AlchemyStat.ROGUE_DAMAGE;
            case ROGUE_DAMAGE -> AlchemyStat.WARRIOR_DAMAGE;
            case LUCK -> AlchemyStat.GOLD;            case GOLD -> AlchemyStat.XP;
            case XP -> AlchemyStat.LIGHT;             case LIGHT -> AlchemyStat.LUCK;
            case CRIT_CHANCE -> AlchemyStat.CRIT_DAMAGE;   case CRIT_DAMAGE -> AlchemyStat.DAMAGE;
            case DAMAGE -> AlchemyStat.SPEED;         case SPEED -> AlchemyStat.CRIT_CHANCE;
        };
    }

    // ---- replay ------------------------------------------------------------ //

    /** Rebuild a potion from its recipe string — the single derivation path. */
    public static Result replay(String recipe) {
        // A bare material is rejected. The length cap also bounds how deep parse can recurse.
        if (recipe == null || recipe.isEmpty() || recipe.length() > MAX_RECIPE_LENGTH || recipe.charAt(0) != '(')
            return new Result(null, "That cannot be brewed");
        int[] pos = {0};
        Node n = parse(recipe, pos);
        // The pos check rejects trailing text after a complete expression.
        if (n == null || pos[0] != recipe.length() || n.potion() == null)
            return new Result(null, "That cannot be brewed");
        return new Result(n.potion(), null);
    }

    /** The multiset of leaves in a recipe. */
    public static Map<String, Integer> leafCounts(String recipe) {
        Map<String, Integer> out = new LinkedHashMap<>();
        // For example, "((a+b)+a)" gives {a=2, b=1}, in first-seen order.
        for (String leaf : recipe.replace("(", "").replace(")", "").split("\\+"))
            if (!leaf.isEmpty()) out.merge(leaf, 1, Integer::sum);
        return out;
    }

    private record Node(String material, PotionData potion) { Input input() { return new Input(material, potion); } }

    /** expr: '(' expr '+' expr ')' | material — folds as it parses. */
    private static Node parse(String s, int[] pos) {
        if (pos[0] >= s.length()) return null;
        if (s.charAt(pos[0]) != '(') {
            int start = pos[0];
            while (pos[0] < s.length() && s.charAt(pos[0]) != '+' && s.charAt(pos[0]) != ')') pos[0]++;
            String leaf = s.substring(start, pos[0]);
            return (!leaf.isEmpty() && Ingredients.has(leaf)) ? new Node(leaf, null) : null;
        }
        pos[0]++;                                 // '('
        Node a = parse(s, pos);
        if (a == null || pos[0] >= s.length() || s.charAt(pos[0]) != '+') return null;
        pos[0]++;                                 // '+'
        Node b = parse(s, pos);
        if (b == null || pos[0] >= s.length() || s.charAt(pos[0]) != ')') return null;
        pos[0]++;                                 // ')'
        // Because brewing happens during parsing, any failing step (such as over 24 leaves)
        // rejects the whole recipe.
        Result r = brew(a.input(), b.input());
        return r.potion() == null ? null : new Node(null, r.potion());
    }

    static boolean containsLeaf(String recipe, String path) {
        for (String leaf : recipe.replace("(", "").replace(")", "").split("\\+")) if (leaf.equals(path)) return true;
        return false;
    }

    /**
     * Multipliers stay within [1/3, 3].
     */
    private static double clampMul(double v) { return Math.max(PotionData.MIN_MUL, Math.min(PotionData.MAX_MUL, v)); }

    private Brewing() {}
}
