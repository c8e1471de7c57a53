/*
 * Formats a duration in milliseconds as a short localized string, picking days, hours, minutes or
 * seconds by the largest whole unit reached. The long form adds the next smaller unit rounded to a
 * whole number, and the short form shows only the leading unit. Both carry into the larger unit
 * when rounding reaches a full one. Unit letters are Cyrillic when the remote client's language is
 * "ru" and Latin otherwise.
 */
package mobi.melvanex.mafarm.util;

import mobi.melvanex.mafarm.GameApplication;

public class TimeUtil {

    public static final long SECOND_MILLIS = 1000l;
    public static final long MINUTE_MILLIS = 1000l * 60;
    public static final long HOUR_MILLIS = 1000l * 60 * 60;
    public static final long DAY_MILLIS = 1000l * 60 * 60 * 24;

    /**
     * The millis are widened to double for the helpers; negatives fall through to seconds and
     * print as 0.
     */
    public static String formatTime (long millis){
        if (millis >= DAY_MILLIS){
            return toStringDAYS(millis);
        }
        if (millis >= HOUR_MILLIS){
            return toStringHOURS(millis);
        }
        if (millis >= MINUTE_MILLIS){
            return toStringMINUTES(millis);
        }
        return toStringSECONDS(millis);
    }

    /**
     * The thresholds match formatTime, so both forms always pick the same leading unit.
     */
    public static String formatTimeShort (long millis){
        if (millis >= DAY_MILLIS){
            return toStringDAYSShort(millis);
        }
        if (millis >= HOUR_MILLIS){
            return toStringHOURSShort(millis);
        }
        if (millis >= MINUTE_MILLIS){
            return toStringMINUTESShort(millis);
        }
        return toStringSECONDSShort(millis);
    }

    /**
     * For 1 day 23h 40m, days = 1 and hours = round(23.67) = 24, which carries into "2d".
     */
    private static String toStringDAYS(double millis){
        int days = (int) Math.floor(millis / DAY_MILLIS);
        int hours = (int) Math.round((millis - days * DAY_MILLIS) / HOUR_MILLIS);
        if (hours == 24){
            days++;
            hours = 0;
        }
        return days + getD() + (hours == 0 ? "" : " " + hours + getH());
    }

    /**
     * hours is only checked for the 24 carry, since the short form prints days alone.
     */
    private static String toStringDAYSShort(double millis){
        int days = (int) Math.floor(millis / DAY_MILLIS);
        int hours = (int) Math.round((millis - days * DAY_MILLIS) / HOUR_MILLIS);
        if (hours == 24){
            days++;
        }
        return days + getD();
    }

    /**
     * Rounding can reach 60 minutes and then 24 hours. With 23h 59m 40s, minutes = 60 carries to
     * 24 hours, so the day formatter reworks the original millis and gives "1d".
     */
    private static String toStringHOURS(double millis){
        int hours = (int) Math.floor(millis / HOUR_MILLIS);
        int minutes = (int) Math.round((millis - hours * HOUR_MILLIS) / MINUTE_MILLIS);
        if (minutes == 60){
            hours++;
            minutes = 0;
        }
        if (hours == 24){
            return toStringDAYS(millis);
        }
        return hours + getH()+ (minutes == 0 ? "" : " " + minutes + getM());
    }

    private static String toStringHOURSShort(double millis){
        int hours = (int) Math.floor(millis / HOUR_MILLIS);
        int minutes = (int) Math.round((millis - hours * HOUR_MILLIS) / MINUTE_MILLIS);
        if (minutes == 60){
            hours++;
        }
        if (hours == 24){
            return toStringDAYSShort(millis);
        }
        return hours + getH();
    }

    /**
     * 90,500 ms gives 1 minute and round(30.5) = 31 seconds, so "1m 31s". 59m 59.6s rounds up to
     * 60 minutes and is passed up to read "1h".
     */
    private static String toStringMINUTES(double millis){
        int minutes = (int) Math.floor(millis / MINUTE_MILLIS);
        int seconds = (int) Math.round((millis - minutes * MINUTE_MILLIS) / SECOND_MILLIS);
        if (seconds == 60){
            minutes++;
            seconds = 0;
        }
        if (minutes == 60){
            return toStringHOURS(millis);
        }
        return minutes + getM() + (seconds == 0 ? "" : " " + seconds + getS());
    }

    private static String toStringMINUTESShort(double millis){
        int minutes = (int) Math.floor(millis / MINUTE_MILLIS);
        int seconds = (int) Math.round((millis - minutes * MINUTE_MILLIS) / SECOND_MILLIS);
        if (seconds == 60){
            minutes++;
        }
        if (minutes == 60){
            return toStringHOURSShort(millis);
        }
        return minutes + getM();
    }

    /**
     * Rounding happens before the check, so 59,500 ms becomes 60 seconds and is passed up to read
     * "1m".
     */
    private static String toStringSECONDS(double millis){
        int seconds = Math.max(0, (int) Math.round(millis / SECOND_MILLIS));
        if (seconds == 60){
            return toStringMINUTES(millis);
        }
        return seconds + getS();
    }

    /**
     * Seconds have no smaller unit to drop, so the short form matches the long one.
     */
    private static String toStringSECONDSShort(double millis){
        return toStringSECONDS(millis);
    }

    /**
     * Like the other unit getters, this reads the client language on every call.
     */
    private static String getD() {
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "д" : "d";
    }

    private static String getH() {
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "ч" : "h";
    }

    private static String getM() {
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "м" : "m";
    }

    private static String getS() {
        return "ru".equals(GameApplication.get().remoteClient.getLanguage())? "с" : "s";
    }
    
}
