/*
 * Formats IconLabel's value as a time string, caching it and rebuilding it only when the value
 * moves into a different whole second.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import mobi.melvanex.mafarm.util.TimeUtil;

public abstract class TimeLabel extends IconLabel {
    public TimeLabel(TextureRegion region) {
        super(region);
    }

    public TimeLabel() {
        super(null);
    }

    public long lastValue;
    public String lastString;

    @Override
    protected String formatValue(long value) {
        if (lastValue / 1000 != value / 1000) {
            lastValue = value;
            // Values above 60 * 60 * 1000 use the long format, and smaller ones the short format.
            lastString = value > 60 * 60 * 1000 ? TimeUtil.formatTime(value) : TimeUtil.formatTimeShort(value);
        }
        // A first value under 1000 falls in the same second as the initial lastValue of 0, so
        // nothing is cached yet and "0" is shown.
        if (lastString == null) {
            lastString = "0";
        }
        return lastString;
    }
}
