/*
 * Orders tasks by descending weight, so a sort puts the heaviest task first.
 */
package app.task;

import java.util.Comparator;

final class TaskWeightComparator implements Comparator<TaskInfo> {
    @Override
    public int compare(TaskInfo thisTask, TaskInfo otherTask) {
        return compareWeight(thisTask, otherTask);
    }

    public int compareWeight(TaskInfo thisPacket, TaskInfo otherPacket) {
        // The arguments are reversed; weights 2 and 5 compare as 5 against 2 and give -1, so 5
        // sorts ahead.
        return otherPacket.getWeight().compareTo(thisPacket.getWeight());
    }
}
