/*
 * Both hooks do nothing, so subclasses override only what they need.
 */
package mobi.melvanex.mafarm.model;

public class NetworkCallback {

    public void response(NetworkPacket packet) {
    }

    public void error() {
    }
}
