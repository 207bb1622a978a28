package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.shield.ShieldLevels;
import com.calvetra.craftfall.shield.ShieldService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * The player's HUD read-outs: Honour for Berserker and Paladin, then the shield
 * bar once it has a level, then the class's own ability bar.
 */
public class ClassBars {

    /** Honour counts other living players within this many blocks, capped at 15. */
    public static final double HONOUR_RADIUS = 25.0;
    public static final int HONOUR_CAP_PLAYERS = 15;
    /** Honour's multiplier with a full count of players nearby. */
    public static final float HONOUR_MAX_MULTIPLIER = 3f;

    /** One read-out. {@code fill} is 0→1; {@code colour} is the ARGB tint of its fill. */
    public record Bar(String label, float fill, int colour, boolean armed, String detail) {}

    /** How many other living players are close enough to count for Honour. */
    public static int honourCount(ServerPlayer p) {
        // inflate grows the box by 25 on every side, so the area counted is a cube, not a sphere.
        AABB box = p.getBoundingBox().inflate(HONOUR_RADIUS);
        int others = 0;
        for (ServerPlayer o : p.level().getEntitiesOfClass(ServerPlayer.class, box)) {
            // The search box contains the player itself, hence the o != p check.
            if (o != p && o.isAlive()) others++;
        }
        return Math.min(HONOUR_CAP_PLAYERS, others);
    }

    /** Honour's damage multiplier this instant: 1× alone → HONOUR_MAX_MULTIPLIER× fully surrounded. */
    public static float honourMultiplier(ServerPlayer p) {
        if (!hasHonour(p)) return 1f;
        float share = honourCount(p) / (float) HONOUR_CAP_PLAYERS;
        // The multiplier is linear in the count, e.g. 6 nearby gives 1 + 0.4 × 2 = 1.8×.
        return 1f + share * (HONOUR_MAX_MULTIPLIER - 1f);
    }

    private static boolean hasHonour(ServerPlayer p) {
        Pathway path = Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway());
        return path == Pathway.BERSERKER || path == Pathway.PALADIN;
    }

    public static List<Bar> of(ServerPlayer p) {
        List<Bar> out = new ArrayList<>();
        Pathway path = Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway());
        // With no pathway the HUD gets an empty list, not even a shield bar.
        if (path == Pathway.NONE) return out;

        // Honour comes first, and only for Berserker and Paladin.
        if (hasHonour(p)) {
            int near = honourCount(p);
            out.add(new Bar("Honour", near / (float) HONOUR_CAP_PLAYERS, 0xFFE0C060, false,
                    String.format("%.2fx  (%d nearby)", honourMultiplier(p), near)));
        }

        // ---- the shield, once it has a level ----
        int shield = ShieldService.levelOf(p);
        if (shield > 0) {
            long xp = p.getData(CFAttachments.SHIELD).xp();
            long into = ShieldLevels.intoLevel(xp);
            long span = ShieldLevels.spanOfLevel(shield);
            int dr = Math.round(ShieldLevels.damageReduction(shield) * 100f);
            // A non-positive span shows as full rather than dividing by it.
            out.add(new Bar("Aegis " + shield, span <= 0 ? 1f : Math.min(1f, (float) into / span),
                    0xFFD8C070, false, dr + "% DR   " + Math.max(0, span - into) + " to go"));
        }

        // ---- the class ability ----
        ClassAbility ability = ClassAbility.forPathway(path);
        // An unregistered ability adds no bar.
        if (ability != null) out.add(ability.bar(p));
        return out;
    }
}
