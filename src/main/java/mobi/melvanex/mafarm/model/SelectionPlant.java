/*
 * Read-mostly record of one plant's time, harvest and state percentages. Only the plant id has a
 * setter, so the three percentages cannot be changed through these methods.
 */
package mobi.melvanex.mafarm.model;

public class SelectionPlant {

    private int plant;

    private float timePercent;
    private float harvestPercent;
    private float statePercent;

    public int getPlant() {
        return plant;
    }

    public void setPlant(int plant) {
        this.plant = plant;
    }

    public float getTimePercent() {
        return timePercent;
    }

    public float getHarvestPercent() {
        return harvestPercent;
    }

    public float getStatePercent() {
        return statePercent;
    }
}
