/*
 * Quest progress record. recalcEndTime turns the relative endTimeDelta into an absolute endTime,
 * and isCompleted holds once count reaches maxCount.
 */
package mobi.melvanex.mafarm.model;

public class Quest {

    public int id;
    public int plant;
    public int count;
    public int maxCount;
    public int reward;

    public long endTime;
    public long endTimeDelta;

    public void recalcEndTime() { endTime = System.currentTimeMillis() + endTimeDelta; }

    public boolean isCompleted() {
        return count >= maxCount;
    }

}
