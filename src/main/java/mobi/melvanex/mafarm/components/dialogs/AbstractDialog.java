/*
 * Base for dialogs: a touchable table filling its parent, holding rootTable, a padded
 * dialog-background panel stretched to full width. Subclasses add their content to rootTable in
 * their own constructors.
 */
package mobi.melvanex.mafarm.components.dialogs;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.TableWithBackground;

public abstract class AbstractDialog extends Table {

    protected Table rootTable;

    public AbstractDialog() {
        setFillParent(true);
        pad(GameApplication.get().pad);
        setTouchable(Touchable.enabled);
        float pad = GameApplication.get().pad;
        add(this.rootTable = new TableWithBackground(GameApplication.get().dialogBg)).expandX().fillX();
        rootTable.padTop(3 * pad).padBottom(3 * pad).padLeft(pad * 5).padRight(pad * 5);
    }
}
