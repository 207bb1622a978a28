package com.calvetra.craftfall.ship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The ship classes and their shared geometry. The hull shape and deck layout
 * are derived from these dimensions.
 *
 * <p>Hull-local coordinates: X is across the beam, Z is bow(+)/stern(-),
 * Y is height where Y=-1 is the deck you stand on.
 */
public enum ShipKind {

    //                display   halfLen beam masts  mastH  cannons       crew speed  turn  hull
    SLOOP    ("Sloop",    6, 2, new int[]{0},          8,  new int[]{1},         3, 0.75, 3.0f, 400),
    BRIGANTINE("Brigantine",9, 3, new int[]{-3, 4},   11, new int[]{-4, 0, 3},  5, 0.65, 2.2f, 900),
    GALLEON  ("Galleon", 13, 4, new int[]{-7, 0, 7}, 14, new int[]{-8, -4, 1, 5}, 8, 0.55, 1.6f, 1800);

    public final String display;
    /** Half the hull length (deck spans -halfLen..halfLen). */
    public final int halfLen;
    /** Half the hull beam at the widest point (gunwale at +/-halfBeam). */
    public final int halfBeam;
    /** Mast Z positions. */
    public final int[] masts;
    /** Mast height in blocks above the deck. */
    public final int mastHeight;
    /** Cannon Z positions (cannons sit on both beams at each). */
    public final int[] cannonZ;
    /** Crew slots. */
    public final int crew;
    /** Top speed. */
    public final double maxSpeed;
    /** Turn rate. */
    public final float turnRate;
    /** Total hull HP. */
    public final int maxHull;

    ShipKind(String display, int halfLen, int halfBeam, int[] masts, int mastHeight,
             int[] cannonZ, int crew, double maxSpeed, float turnRate, int maxHull) {
        this.display = display;
        this.halfLen = halfLen;
        this.halfBeam = halfBeam;
        this.masts = masts;
        this.mastHeight = mastHeight;
        this.cannonZ = cannonZ;
        this.crew = crew;
        this.maxSpeed = maxSpeed;
        this.turnRate = turnRate;
        this.maxHull = maxHull;
    }

    public int cannonsPerSide() {
        return cannonZ.length;
    }

    /** Half-width of the hull at a given Z: narrows toward bow and stern. */
    public int halfWidthAt(int z) {
        // The last four rows toward the bow lose one block of half-width per row, never below 1.
        // For a Galleon (halfLen 13, halfBeam 4), z=10 gives 3 and z=13 gives 1.
        if (z > halfLen - 4) return Math.max(1, halfBeam - (z - (halfLen - 4)));
        // The two stern-most rows are one block narrower than the beam, and still at least 1.
        if (z < -halfLen + 2) return Math.max(1, halfBeam - 1);
        return halfBeam;
    }

    /** Z of the helm. */
    public double helmZ() {
        return -halfLen + 3;
    }

    /** Clamp a hull-local standing position onto the walkable deck at its Z. */
    public double[] clampToDeck(double x, double z) {
        // Z stops short of the bow and stern rows, and X stays 0.7 inside the hull edge. A Galleon
        // at z=0 allows |x| up to 3.3, while a width-1 bow row allows only 0.3.
        double cz = Math.max(-halfLen + 0.6, Math.min(halfLen - 1.6, z));
        double lim = halfWidthAt((int) Math.round(cz)) - 0.7;
        double cx = Math.max(-lim, Math.min(lim, x));
        return new double[] { cx, cz };
    }

    /** True if hull-local point lies inside the hull volume. */
    public boolean hullContains(double x, double y, double z) {
        // The band runs from below the lower hull planks up past the rail. The half-block margins
        // on Z and X cover the outer faces of the edge blocks.
        if (y < -3 || y > 1.5) return false;
        if (z < -halfLen - 0.5 || z > halfLen + 0.5) return false;
        return Math.abs(x) <= halfWidthAt((int) Math.round(z)) + 0.5;
    }

    /** A block placed at integer hull-local position. */
    public record Part(int x, int y, int z, BlockState state) {}

    private List<Part> layout;
    private List<Part> pirateLayout;

    /** The blocks that make up this class. Cached. */
    public List<Part> layout(boolean pirate) {
        // Each kind builds each variant once, on the first call, and afterwards returns that same
        // unmodifiable list.
        if (pirate) {
            if (pirateLayout == null) pirateLayout = build(true);
            return pirateLayout;
        }
        if (layout == null) layout = build(false);
        return layout;
    }

    private List<Part> build(boolean pirate) {
        List<Part> out = new ArrayList<>();
        BlockState deck = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState hull = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState rail = Blocks.SPRUCE_FENCE.defaultBlockState();
        BlockState mast = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState cannon = Blocks.ANVIL.defaultBlockState();
        BlockState sail = pirate ? Blocks.BLACK_WOOL.defaultBlockState() : Blocks.WHITE_WOOL.defaultBlockState();
        BlockState flag = pirate ? Blocks.BLACK_WOOL.defaultBlockState() : Blocks.RED_WOOL.defaultBlockState();

        for (int z = -halfLen; z <= halfLen; z++) {
            int w = halfWidthAt(z);
            boolean bowOrStern = (z == halfLen || z == -halfLen);
            for (int x = -w; x <= w; x++) {
                boolean side = (Math.abs(x) == w);
                // Walkable deck on the inside, hull planks outside / at the ends.
                out.add(new Part(x, -1, z, (side || bowOrStern) ? hull : deck));
                // Two-deep hull along the sides and both ends.
                if (side || bowOrStern) out.add(new Part(x, -2, z, hull));
                // Only edge columns carry cannons, so each cannonZ puts one anvil on each beam.
                // Bow and stern rows get rail only.
                if (side) {
                    out.add(new Part(x, 0, z, isCannonAt(z) ? cannon : rail));
                } else if (bowOrStern) {
                    out.add(new Part(x, 0, z, rail));
                }
            }
        }
        // These two bowsprit blocks sit beyond halfLen, outside the Z span that hullContains
        // accepts.
        out.add(new Part(0, 0, halfLen + 1, rail)); // bowsprit
        out.add(new Part(0, 1, halfLen + 2, rail));

        // Masts + a square sail.
        for (int i = 0; i < masts.length; i++) {
            int mz = masts[i];
            for (int y = 0; y <= mastHeight; y++) out.add(new Part(0, y, mz, mast));
            // The sail hangs one block bow-ward of the mast, inset one block from the hull edge,
            // from y=3 to just below the mast top. A Sloop mast at z=0 gets x from -1 to 1.
            int span = halfWidthAt(mz) - 1;
            for (int y = 3; y < mastHeight; y++) {
                for (int x = -span; x <= span; x++) out.add(new Part(x, y, mz + 1, sail));
            }
        }
        // Banner at the top of the middle mast.
        int flagMast = masts[masts.length / 2];
        // The flag uses the middle mast (index length/2), so masts must be non-empty. It sits one
        // block above the mast top and trails one block toward the stern.
        out.add(new Part(0, mastHeight + 1, flagMast, flag));
        out.add(new Part(0, mastHeight + 1, flagMast - 1, flag));
        // Helm post near the stern.
        out.add(new Part(0, 0, -halfLen + 2, rail));
        out.add(new Part(0, 1, -halfLen + 2, mast));
        return Collections.unmodifiableList(out);
    }

    private boolean isCannonAt(int z) {
        for (int c : cannonZ) if (c == z) return true;
        return false;
    }
}
