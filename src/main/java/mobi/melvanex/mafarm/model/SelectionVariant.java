/*
 * Holds one variant's time, harvest and state percentages, which can only be read through getters.
 */
package mobi.melvanex.mafarm.model;

public class SelectionVariant {

    private float timePercent;
    private float harvestPercent;
    private float statePercent;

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
