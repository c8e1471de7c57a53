/*
 * Saves a Settings object as JSON in a local file and loads it back, using the JSON serializer
 * shared on NetworkPacket.
 */
package mobi.melvanex.mafarm.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.model.Settings;

public class FileUtil {
    private static String SETTINGS_FILENAME = "settings.txt";

    public static void saveSettings (Settings settings){
        FileHandle file = Gdx.files.local(SETTINGS_FILENAME);
        // Passing false replaces any earlier file content instead of appending to it.
        file.writeString(NetworkPacket.json.toJson(settings), false);
    }

    public static Settings loadSettings (){
        FileHandle file = Gdx.files.local(SETTINGS_FILENAME);
        if (file.exists()){
            return NetworkPacket.json.fromJson(Settings.class, file.readString());
        }
        // If no file has been saved yet, defaults are returned and nothing is written until
        // saveSettings runs.
        return new Settings();
    }
}
