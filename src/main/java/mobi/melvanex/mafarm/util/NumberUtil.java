/*
 * Shortens large counts for display. It scales each value to the largest power of a thousand it
 * reaches and adds a one-letter suffix. The suffix is Cyrillic when the remote client's language
 * is "ru" and Latin otherwise. Values below 1000, negatives included, are printed whole.
 */
package mobi.melvanex.mafarm.util;

import java.text.DecimalFormat;

import mobi.melvanex.mafarm.GameApplication;

public class NumberUtil {

    public static final DecimalFormat FLOAT_FORMAT = new DecimalFormat("#.##");

    private static long KILO = 1000L;
    private static long MEGA = 1000L * 1000L;
    private static long GIGA = 1000L * 1000L * 1000L;
    private static long TERA = 1000L * 1000L * 1000L * 1000L;
    private static long PETA = 1000L * 1000L * 1000L * 1000L * 1000L;
    private static long EXA  = 1000L * 1000L * 1000L * 1000L * 1000L * 1000L;

    /**
     * The long division truncates rather than rounds: 1,234,567 / 10,000 = 123, then 123 / 100.0 =
     * 1.23, giving "1.23m"; 2,000,000 prints as "2.0m".
     */
    public static String toHumanFormat(long number){
        if(number >= KILO){
            if(number >= EXA){
                return (number / (PETA * 10L)) / 100.0 + getE();
            } else if(number >= PETA){
                return (number / (TERA * 10L)) / 100.0 + getP();
            } else if(number >= TERA){
                return (number / (GIGA * 10L)) / 100.0 + getT();
            } else if(number >= GIGA){
                return (number / (MEGA * 10L)) / 100.0 + getG();
            } else if(number >= MEGA){
                return (number / (KILO * 10L)) / 100.0 + getM();
            } else {
                // The thousands range keeps one decimal instead of two: 1,250 / 100 = 12, then 12
                // / 10.0 gives "1.2k".
                return (number / 100L ) / 10.0 + getK();
            }
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Each suffix getter checks the client language on every call, so the output follows a
     * language change at once.
     */
    private static String getK(){
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "к" : "k";
    }

    private static String getM(){
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "м" : "m";
    }

    private static String getG(){
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "г" : "g";
    }

    private static String getT(){
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "т" : "t";
    }

    private static String getP(){
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "п" : "p";
    }

    private static String getE(){
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "э" : "e";
    }
}
