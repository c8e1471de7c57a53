/*
 * A single hook that asks the launcher to show a web view.
 */
package mobi.melvanex.mafarm;

public interface LauncherCallback {
    void showWebView();
}
