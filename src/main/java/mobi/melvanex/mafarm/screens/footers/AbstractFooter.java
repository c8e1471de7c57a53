/*
 * Base table for the footer panels, drawn on the shared footer background and padded from the
 * app-wide pad unit.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.TableWithBackground;

public class AbstractFooter extends TableWithBackground {
  public AbstractFooter() {
    super(GameApplication.get().footerBg, true);
    float pad = GameApplication.get().pad;
    pad(1.5f * pad, 2 * pad, 1.5f * pad, 2 * pad);
    // Starts hidden, so it draws nothing until made visible.
    this.setVisible(false);
    setTouchable(Touchable.enabled);
  }
}
