// Stand-in for Minecraft 1.21.1's Scoreboard (intermediary class_269), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<String, Map<class_266, Integer>> scores = new HashMap<>();

    /** getNullableObjective */
    public class_266 method_1170(String name) {
        return this.objectives.get(name);
    }

    /** getOrCreateScore: a missing score starts at 0. */
    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        Map<class_266, Integer> holderScores = this.scores.computeIfAbsent(holder.standin$scoreHolderName(), name -> new HashMap<>());
        holderScores.putIfAbsent(objective, 0);
        return () -> holderScores.get(objective);
    }

    /** Host: the console's `score OBJECTIVE VALUE` (the objective is created on first use). */
    public void standin$setScore(class_9015 holder, String objectiveName, int value) {
        class_266 objective = this.objectives.computeIfAbsent(objectiveName, name -> new class_266());
        this.scores.computeIfAbsent(holder.standin$scoreHolderName(), name -> new HashMap<>()).put(objective, value);
    }
}
