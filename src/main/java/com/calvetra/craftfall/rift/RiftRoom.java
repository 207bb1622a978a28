package com.calvetra.craftfall.rift;

/**
 * One rift room blueprint: an id, a footprint in grid cells, a role,
 * and whether the room is two storeys tall.
 */
public record RiftRoom(String id, int cellsWide, int cellsTall, Role role, boolean vertical) {

    /** The part a room plays in a floorplan. */
    public enum Role { ENTRANCE, COMMON, FIXED, BOSS }

    public RiftRoom {
        // Zero or negative sizes are rejected on construction, so every room covers at least one
        // cell.
        if (cellsWide < 1 || cellsTall < 1) {
            throw new IllegalArgumentException("room " + id + " has no footprint");
        }
    }

    public static RiftRoom common(String id, int w, int h) {
        return new RiftRoom(id, w, h, Role.COMMON, false);
    }

    /** A common room two storeys tall. */
    public static RiftRoom tall(String id, int w, int h) {
        return new RiftRoom(id, w, h, Role.COMMON, true);
    }

    public static RiftRoom fixed(String id, int w, int h, boolean vertical) {
        return new RiftRoom(id, w, h, Role.FIXED, vertical);
    }
}
