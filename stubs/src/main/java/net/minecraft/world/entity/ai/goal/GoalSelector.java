// Stand-in for Minecraft: a mob's prioritised goals; kept, not run; not the real game.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    public record WrappedGoal(int priority, Goal goal) {}

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public List<WrappedGoal> getAvailableGoals() { return goals; }
    public void removeAllGoals(java.util.function.Predicate<Goal> filter) { goals.removeIf(g -> filter.test(g.goal())); }
}
