package com.calvetra.craftfall.rift;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A rift modelled as a small graph of rooms rather than one long chain.
 *
 * <p>Rooms are placed on a square grid, each one attached by a doorway to a
 * room already there, so a floor branches and has real dead ends.</p>
 */
public final class RiftFloorplan {

    /** The building grid, in cells per side. */
    public static final int GRID = 12;

    /** How many rooms a rift wants, boss included, before it stops growing branches. */
    private static final int TARGET_ROOMS = 14;
    /** A floor smaller than this is rejected and regenerated. */
    public static final int MIN_ROOMS = 9;
    /** How many attach attempts growth makes before giving up on reaching the target. */
    private static final int MAX_ATTEMPTS = 400;

    /** A place a room sits on the grid. {@code width}/{@code height} are in 16-block cells. */
    public static final class Placed {
        /**
         * x and y are the room's lowest grid cell. The footprint runs width() cells along x and
         * height() cells along y from there.
         */
        public final RiftRoom template;
        public final int x;
        public final int y;
        /** Doorways to neighbouring rooms, in grid cell coordinates. */
        public final List<Door> doors = new ArrayList<>();

        Placed(RiftRoom template, int x, int y) {
            this.template = template;
            this.x = x;
            this.y = y;
        }

        public int width() {
            return template.cellsWide();
        }

        public int height() {
            return template.cellsTall();
        }

        /** Every grid cell this room occupies. */
        public List<long[]> cells() {
            List<long[]> out = new ArrayList<>();
            for (int dx = 0; dx < width(); dx++) {
                for (int dy = 0; dy < height(); dy++) {
                    // Cells come back as long pairs so they can go straight into key().
                    out.add(new long[]{x + dx, y + dy});
                }
            }
            return out;
        }
    }

    /**
     * A doorway to room {@code to}. (cellX, cellZ) and (otherX, otherZ) are
     * the two grid cells that meet across the shared edge; the neighbour's
     * door holds the same pair the other way round.
     */
    public record Door(int to, int cellX, int cellZ, int otherX, int otherZ) {}

    /**
     * A room's index in this list is its identity. Doors and occupied both refer to rooms by
     * index, so pruneLeaf must renumber both when it removes one.
     */
    private final List<Placed> rooms = new ArrayList<>();
    /**
     * Maps a grid cell key, from key(), to the index of the room covering that cell.
     */
    private final Map<Long, Integer> occupied = new HashMap<>();
    private final Random rng;
    private final RiftType type;
    private boolean bossPlaced;

    private RiftFloorplan(RiftType type, long seed) {
        this.type = type;
        this.rng = new Random(seed);
    }

    public List<Placed> rooms() {
        return Collections.unmodifiableList(rooms);
    }

    public RiftType type() {
        return type;
    }

    /**
     * Always 0, because grow places the entrance first and pruneLeaf never removes index 0.
     */
    public int entranceIndex() {
        return 0;
    }

    /**
     * Returns -1 until the boss has been attached.
     */
    public int bossIndex() {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).template.role() == RiftRoom.Role.BOSS) {
                return i;
            }
        }
        return -1;
    }

    /** Builds a floor, or null if this seed produced something unusable. */
    public static RiftFloorplan attempt(RiftType type, long seed) {
        RiftFloorplan plan = new RiftFloorplan(type, seed);
        plan.grow();
        return plan.audit() ? plan : null;
    }

    /**
     * Builds a floor, retrying with jittered seeds until one passes the
     * audit, or null after {@code tries} failures.
     */
    public static RiftFloorplan generate(RiftType type, long seed, int tries) {
        for (int i = 0; i < Math.max(1, tries); i++) {
            // Try 0 uses the seed unchanged, and each later try adds a fixed multiple, wrapping on
            // long overflow. A tries of zero or less still makes one attempt.
            RiftFloorplan plan = attempt(type, seed + i * 0x9e3779b97f4a7c15L);
            if (plan != null) {
                return plan;
            }
        }
        return null;
    }

    private void grow() {
        RiftRoom entrance = type.entranceRoom();
        // nextInt(3) gives 0 to 2, so the entrance's corner lands on cell 4, 5 or 6 on each axis,
        // well inside the 12-cell grid.
        int ex = 4 + rng.nextInt(3);
        int ey = 4 + rng.nextInt(3);
        place(entrance, ex, ey);

        List<RiftRoom> pool = type.roomPool();
        int attempts = 0;
        // One slot is left for the boss.
        while (rooms.size() < TARGET_ROOMS - 1 && attempts < MAX_ATTEMPTS) {
            // Counted before the try, so failed attaches use up the 400 as well. A crowded grid
            // can end growth short of 13 rooms.
            attempts++;
            // Branch off any existing room, not only the last, so the floor
            // grows real dead ends.
            int anchorIdx = rng.nextInt(rooms.size());
            RiftRoom candidate = pool.get(rng.nextInt(pool.size()));
            tryAttach(anchorIdx, candidate);
        }

        // Attach the boss as deep as possible; if nothing has space for it,
        // prune a leaf and try again.
        for (int i = 0; i < 14; i++) {
            if (tryPlaceBoss()) {
                bossPlaced = true;
                break;
            }
            if (!pruneLeaf()) {
                break;
            }
        }
    }

    /**
     * Places {@code room} against {@code anchorIdx} in a random free gap and
     * joins them with a doorway.
     */
    private boolean tryAttach(int anchorIdx, RiftRoom room) {
        // Shuffled so the gap is random, and the first spot that fits wins. Returns false when
        // none fits; grow ignores that and only counts the attempt.
        List<int[]> spots = attachPositions(rooms.get(anchorIdx), room.cellsWide(), room.cellsTall());
        Collections.shuffle(spots, rng);
        for (int[] s : spots) {
            if (!fits(s[0], s[1], room.cellsWide(), room.cellsTall())) {
                continue;
            }
            int idx = place(room, s[0], s[1]);
            link(anchorIdx, idx, s[2], s[3], s[4], s[5]);
            return true;
        }
        return false;
    }

    /** Attaches the boss to the deepest non-entrance room that has space for it. */
    private boolean tryPlaceBoss() {
        RiftRoom boss = type.bossRoom();
        List<Integer> order = bfsOrder();
        // Walks the BFS order backwards, so the deepest rooms are tried first. The entrance is
        // skipped so the boss never shares a door with it.
        for (int n = order.size() - 1; n >= 0; n--) {
            int anchorIdx = order.get(n);
            if (anchorIdx == entranceIndex()) {
                continue;
            }
            List<int[]> spots = attachPositions(rooms.get(anchorIdx), boss.cellsWide(), boss.cellsTall());
            Collections.shuffle(spots, rng);
            for (int[] s : spots) {
                if (!fits(s[0], s[1], boss.cellsWide(), boss.cellsTall())) {
                    continue;
                }
                int idx = place(boss, s[0], s[1]);
                link(anchorIdx, idx, s[2], s[3], s[4], s[5]);
                return true;
            }
        }
        return false;
    }

    /** Removes the last leaf room, to free space next to something else. */
    private boolean pruneLeaf() {
        // Scans from the end, so the newest leaf goes first, and stops at 1 so the entrance is
        // never removed. A leaf is a room with exactly one door.
        for (int i = rooms.size() - 1; i > 0; i--) {
            if (rooms.get(i).doors.size() != 1) {
                continue;
            }
            // Frees the room's cells first, so later attaches can use the space.
            for (long[] c : rooms.get(i).cells()) {
                occupied.remove(key(c[0], c[1]));
            }
            int neighbour = rooms.get(i).doors.get(0).to();
            final int dead = i;
            // Drops the neighbour's door using the old index, before the renumbering below.
            rooms.get(neighbour).doors.removeIf(d -> d.to() == dead);
            rooms.remove(i);
            for (Placed r : rooms) {
                // Door is a record, so each list is rebuilt with every target above the removed
                // index shifted down by one.
                List<Door> fixed = new ArrayList<>(r.doors.size());
                for (Door d : r.doors) {
                    fixed.add(d.to() > dead ? new Door(d.to() - 1, d.cellX(), d.cellZ(), d.otherX(), d.otherZ()) : d);
                }
                r.doors.clear();
                r.doors.addAll(fixed);
            }
            // Applies the same shift to the cell map, so occupied still points at the right rooms.
            for (var e : occupied.entrySet()) {
                if (e.getValue() > dead) {
                    e.setValue(e.getValue() - 1);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Every position on an edge of {@code anchor} where a room with this
     * footprint could sit, as {x, y, ax, az, bx, bz}: the new room's corner,
     * then the two door cells handed to {@link #link}.
     */
    private static List<int[]> attachPositions(Placed anchor, int w, int h) {
        List<int[]> out = new ArrayList<>();
        // North and south, one position per cell of the anchor.
        for (int dx = 0; dx < anchor.width(); dx++) {
            int cx = anchor.x + dx;
            // Example: an anchor at (5,5) of 1x1 with a 2x2 room to the north gives {5,3, 5,5,
            // 5,4}. The room covers x 5–6 and y 3–4, and the door joins the anchor's cell (5,5)
            // with the room's (5,4). Positions can fall off the grid, and fits() rejects those.
            out.add(new int[]{cx, anchor.y - h, cx, anchor.y, cx, anchor.y - 1});
            out.add(new int[]{cx, anchor.y + anchor.height(), cx, anchor.y + anchor.height() - 1, cx, anchor.y + anchor.height()});
        }
        for (int dy = 0; dy < anchor.height(); dy++) {
            int cy = anchor.y + dy;
            out.add(new int[]{anchor.x - w, cy, anchor.x, cy, anchor.x - 1, cy});
            out.add(new int[]{anchor.x + anchor.width(), cy, anchor.x + anchor.width() - 1, cy, anchor.x + anchor.width(), cy});
        }
        return out;
    }

    private boolean fits(int x, int y, int w, int h) {
        if (x < 0 || y < 0 || x + w > GRID || y + h > GRID) {
            return false;
        }
        for (int dx = 0; dx < w; dx++) {
            for (int dy = 0; dy < h; dy++) {
                if (occupied.containsKey(key(x + dx, y + dy))) {
                    return false;
                }
            }
        }
        return true;
    }

    private int place(RiftRoom room, int x, int y) {
        Placed p = new Placed(room, x, y);
        // The index is taken before the add, so it equals the new room's position in rooms.
        int idx = rooms.size();
        rooms.add(p);
        for (long[] c : p.cells()) {
            occupied.put(key(c[0], c[1]), idx);
        }
        return idx;
    }

    private void link(int a, int b, int ax, int az, int bx, int bz) {
        // A door goes into both rooms with the cell pair swapped, so each side leads to the other.
        rooms.get(a).doors.add(new Door(b, ax, az, bx, bz));
        rooms.get(b).doors.add(new Door(a, bx, bz, ax, az));
    }

    private static long key(long x, long y) {
        // x fills the high 32 bits and y the low 32. Masking y keeps a negative y from overwriting
        // x. Example: key(1, 2) = 0x1_0000_0002.
        return (x << 32) ^ (y & 0xFFFFFFFFL);
    }

    /** Room indices in breadth-first order from the entrance. Ordering is depth, not position. */
    public List<Integer> bfsOrder() {
        List<Integer> order = new ArrayList<>();
        if (rooms.isEmpty()) {
            return order;
        }
        Set<Integer> seen = new HashSet<>();
        Deque<Integer> q = new ArrayDeque<>();
        // seen stops a cycle from queueing a room twice. Rooms not linked to room 0 never appear,
        // which is how audit detects a split floor.
        seen.add(0);
        q.add(0);
        while (!q.isEmpty()) {
            int i = q.poll();
            order.add(i);
            for (Door d : rooms.get(i).doors) {
                if (seen.add(d.to())) {
                    q.add(d.to());
                }
            }
        }
        return order;
    }

    /**
     * The properties the rest of the floor takes for granted. A floor that
     * fails this is regenerated rather than played.
     */
    public boolean audit() {
        // Rejects a floor with fewer than 9 rooms, or one where every boss try failed.
        if (!bossPlaced || rooms.size() < MIN_ROOMS) {
            return false;
        }
        int boss = bossIndex();
        if (boss < 0) {
            return false;
        }
        // Exactly one entrance and one boss.
        int entrances = 0;
        int bosses = 0;
        for (Placed p : rooms) {
            if (p.template.role() == RiftRoom.Role.ENTRANCE) {
                entrances++;
            }
            if (p.template.role() == RiftRoom.Role.BOSS) {
                bosses++;
            }
        }
        if (entrances != 1 || bosses != 1) {
            return false;
        }
        // The whole floor hangs together.
        if (bfsOrder().size() != rooms.size()) {
            return false;
        }
        // The boss is not one room from the door: a floor where you walk in
        // and fight the climax straight away is a hallway, not a dungeon.
        for (Door d : rooms.get(entranceIndex()).doors) {
            if (d.to() == boss) {
                return false;
            }
        }
        // No two rooms on one cell.
        Set<Long> seen = new HashSet<>();
        for (Placed p : rooms) {
            for (long[] c : p.cells()) {
                if (!seen.add(key(c[0], c[1]))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Picks the rooms that hide this floor's levers. Never the entrance or
     * the boss. Deterministic on the seed.
     */
    public List<Integer> pickLeverRooms(int wanted, long seed) {
        List<Integer> eligible = new ArrayList<>();
        for (int i : bfsOrder()) {
            RiftRoom.Role role = rooms.get(i).template.role();
            if (role == RiftRoom.Role.ENTRANCE || role == RiftRoom.Role.BOSS) {
                continue;
            }
            eligible.add(i);
        }
        // The seed is mixed with a constant, so this shuffle does not follow the same sequence as
        // a Random built from the raw seed.
        Collections.shuffle(eligible, new Random(seed ^ 0x5eedL));
        // wanted must not be negative. Above the eligible count, every eligible room is returned.
        // The result is a subList view of a fresh list.
        return eligible.subList(0, Math.min(wanted, eligible.size()));
    }
}
