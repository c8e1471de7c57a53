// The start (not a test): runs the game in its host with the stand-ins and prints each screen that
// it shows with the texts visible on it. Run with: mvn -q test -Dtest=GameStart -Dseconds=20
package mobi.melvanex.mafarm.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void play() {
        GameHost host = GameHost.start();
        System.out.println("game server stand-in at " + System.getProperty("mafarm.baseUrl"));
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
        String last = "";
        while (System.currentTimeMillis() < end) {
            host.frame();
            String now = host.describe();
            if (!now.equals(last)) {
                System.out.println("screen: " + now);
                last = now;
            }
        }
    }
}
