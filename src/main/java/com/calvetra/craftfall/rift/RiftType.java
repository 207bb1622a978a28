/*
 * Defines the three rift kinds as enum constants, each with a display name, a chat colour, a lever
 * count and a fixed list of room templates. The entrance and boss rooms are not in those lists; a
 * new one is built on each call, with its id taken from the constant's name. Only the Infernal
 * constant carries a fixed parkour hall, and suppressesMovement matches that hall by type and id.
 */
package com.calvetra.craftfall.rift;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * The kinds of rift, each with its own name, colour, lever count and room pool.
 */
public enum RiftType {

    SUNKEN("The Sunken Sea", ChatFormatting.AQUA, 5, List.of(
            RiftRoom.common("sunken_hold", 1, 1),
            RiftRoom.common("sunken_cabin", 1, 1),
            RiftRoom.common("sunken_reef", 1, 1),
            RiftRoom.common("sunken_deck", 2, 1),
            RiftRoom.common("sunken_keel", 1, 2),
            RiftRoom.tall("sunken_mast", 1, 2),
            RiftRoom.common("sunken_hull", 2, 2),
            RiftRoom.common("sunken_lagoon", 2, 2),
            RiftRoom.tall("sunken_trench", 2, 3),
            RiftRoom.common("sunken_wharf", 3, 2),
            RiftRoom.common("sunken_spine", 3, 1),
            RiftRoom.tall("sunken_abyssal", 3, 3),
            RiftRoom.common("sunken_galley", 2, 1),
            RiftRoom.tall("sunken_shaft", 1, 3))),

    /**
     * A lever count of zero means openFor in RiftSession picks no lever rooms, so leverTarget is 0
     * and the boss waits only for a cleared room with a door into it.
     */
    INFERNAL("Fiery Hellhole", ChatFormatting.RED, 0, List.of(
            RiftRoom.common("inferno_flue", 1, 1),
            RiftRoom.common("inferno_forge", 1, 1),
            RiftRoom.common("inferno_ember", 1, 1),
            RiftRoom.common("inferno_causeway", 2, 1),
            RiftRoom.common("inferno_drop", 1, 2),
            RiftRoom.tall("inferno_chimney", 1, 2),
            RiftRoom.common("inferno_bastion", 2, 2),
            RiftRoom.common("inferno_lake", 2, 2),
            RiftRoom.tall("inferno_caldera", 2, 3),
            RiftRoom.common("inferno_gallery", 3, 2),
            RiftRoom.common("inferno_span", 3, 1),
            RiftRoom.tall("inferno_vault", 3, 3),
            // The fixed fire-gauntlet parkour hall.
            RiftRoom.fixed("inferno_parkour", 3, 3, true))),

    LABYRINTH("Stoned Labyrinth", ChatFormatting.GREEN, 5, List.of(
            RiftRoom.common("laby_cell", 1, 1),
            RiftRoom.common("laby_alcove", 1, 1),
            RiftRoom.common("laby_font", 1, 1),
            RiftRoom.common("laby_corridor", 2, 1),
            RiftRoom.common("laby_stair", 1, 2),
            RiftRoom.tall("laby_well", 1, 2),
            RiftRoom.common("laby_library", 2, 2),
            RiftRoom.common("laby_silverfish", 2, 2),
            RiftRoom.tall("laby_spiral", 2, 3),
            RiftRoom.common("laby_gallery", 3, 2),
            RiftRoom.common("laby_march", 3, 1),
            RiftRoom.tall("laby_portal", 3, 3),
            RiftRoom.common("laby_annex", 2, 1),
            RiftRoom.tall("laby_oubliette", 1, 3)));

    private final String display;
    private final ChatFormatting colour;
    /**
     * Read through leverCount; any value above zero makes the session pick that many lever rooms
     * from the floorplan.
     */
    private final int levers;
    private final List<RiftRoom> pool;

    RiftType(String display, ChatFormatting colour, int levers, List<RiftRoom> pool) {
        this.display = display;
        this.colour = colour;
        this.levers = levers;
        this.pool = pool;
    }

    public String display() {
        return display;
    }

    public ChatFormatting colour() {
        return colour;
    }

    /** How many levers must be pulled before the boss door opens. */
    public int leverCount() {
        return levers;
    }

    public List<RiftRoom> roomPool() {
        return pool;
    }

    /** The room the party enters onto. */
    public RiftRoom entranceRoom() {
        // Locale.ROOT keeps the lowercasing independent of the server locale. The id comes from
        // the constant's name, so SUNKEN gives "sunken_entrance", while INFERNAL gives
        // "infernal_entrance" rather than the "inferno_" prefix its pool uses.
        return new RiftRoom(name().toLowerCase(Locale.ROOT) + "_entrance", 2, 2, RiftRoom.Role.ENTRANCE, false);
    }

    /** The room with the boss. */
    public RiftRoom bossRoom() {
        // Built fresh on every call, like the entrance; LABYRINTH gives "labyrinth_boss".
        return new RiftRoom(name().toLowerCase(Locale.ROOT) + "_boss", 3, 3, RiftRoom.Role.BOSS, false);
    }

    /** Only the Infernal parkour hall suppresses movement. */
    public boolean suppressesMovement(RiftRoom r) {
        // Both checks must hold, so a room with the id "inferno_parkour" under any other type
        // still returns false.
        return this == INFERNAL && r.id().equals("inferno_parkour");
    }
}
