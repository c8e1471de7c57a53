/*
 * Sound and music default to on until explicitly switched off.
 */
package mobi.melvanex.mafarm.model;

public class Settings {

    public boolean soundOn = true;
    public boolean musicOn = true;
    public String email;
    public long emailExpiration;

}
