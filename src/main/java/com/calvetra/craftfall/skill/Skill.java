package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A castable skill, with a shared registry of all skills by id.
 */
public interface Skill {

    String id();

    String displayName();

    int cooldownTicks();

    ChatFormatting colour();

    String description();

    /** What the player has to be to qualify for the skill. */
    default PlayerClass playerClass() {
        return PlayerClass.NONE;
    }

    /** Or a pathway — takes precedence over playerClass. */
    default Pathway pathway() {
        return Pathway.NONE;
    }

    /** Run the skill. Called on the server. */
    void cast(ServerPlayer player, ServerLevel level);

    // --- Registry with query helpers -------------------------------------

    Map<String, Skill> REGISTRY = new LinkedHashMap<>();

    /**
     * A second skill with the same id replaces the first. The map keeps insertion order, which
     * availableTo and allIds both follow.
     */
    static void register(Skill skill) {
        REGISTRY.put(skill.id(), skill);
    }

    static Skill byId(String id) {
        // Null and "" both mean no skill. "" is the value SkillData uses for an empty slot.
        return id == null || id.isEmpty() ? null : REGISTRY.get(id);
    }

    /** Every skill a given player is eligible for (by pathway / class). */
    static List<Skill> availableTo(ServerPlayer player) {
        List<Skill> out = new ArrayList<>();
        for (Skill s : REGISTRY.values()) {
            // Eligibility only, not ownership; the result includes skills the player hasn't
            // unlocked.
            if (SkillService.meetsRequirements(player, s)) out.add(s);
        }
        return out;
    }
}
