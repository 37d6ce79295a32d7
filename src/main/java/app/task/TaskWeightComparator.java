package app.task;

import java.util.Comparator;

final class TaskWeightComparator implements Comparator {
    @Override
    public int compare(Object oThis, Object oOther) {
        return compareWeight((TaskInfo) oThis, (TaskInfo) oOther);
    }

    /**
     * The arguments are swapped, so heavier tasks sort first: weights 5 and 2 order as 5, 2.
     */
    public int compareWeight(TaskInfo thisPacket, TaskInfo otherPacket) {
        return otherPacket.getWeight().compareTo(thisPacket.getWeight());
    }
}
