/*
 * Bag of tuning values that a packet can carry and the user stores. The scarecrow and hydroponics
 * groups each pair a percent with a duration, once for the paid use and once for the free one.
 */
package mobi.melvanex.mafarm.model;

import java.util.HashMap;

public class Dictionary {

    public int version;
    public HashMap<String, Integer> coinsPriceMap;

    public int lowEnergyAmount;
    public long harvestLimitDeltaTime;

    public int energyPrice;
    public int speedUpOneHarvestPrice;
    public int decorationPrice;
    public int hydroponicsPriceInRubies;
    public int scarecrowPriceInRubies;
    public int selectionPrice;

    public int scarecrowPaidPercent;
    public long scarecrowPaidDuration;
    public int scarecrowFreePercent;
    public long scarecrowFreeDuration;

    public int hydroponicsPaidPercent;
    public long hydroponicsPaidDuration;
    public int hydroponicsFreePercent;
    public long hydroponicsFreeDuration;

    public int videoRubiesReward;
    public long videoRoosterTimeReward;

    public int donateRubiesBig;
    public int donateRubiesSmall;

}
