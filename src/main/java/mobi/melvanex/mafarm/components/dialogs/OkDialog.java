/*
 * Message dialog: a centred, wrapping bold title with one button under it that calls onAccept().
 * The single-argument constructor passes null button text, which labels the button "OK"; any other
 * text is shown as given.
 */
package mobi.melvanex.mafarm.components.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;

public abstract class OkDialog extends AbstractDialog {

    public OkDialog(String text) {
        this(text, null);
    }

    public OkDialog(final String text, final String buttonText) {
        Label title = GameApplication.get().createLabel(text, GameApplication.get().boldFont);
        title.setColor(GameConfig.DIALOG_TEXT_COLOR);
        title.setWrap(true);
        title.setAlignment(Align.center);
        rootTable.add(title).fill().expandX().padBottom(GameApplication.get().pad);
        rootTable.row();
        // The row() above puts the button under the title rather than beside it.
        rootTable.add(new PressButton() {
            {
                add(GameApplication.get().createLabel(buttonText == null ? "OK" : buttonText, GameApplication.get().boldFont));
            }

            @Override
            protected void onPress() {
                onAccept();
            }
        });
    }

    protected abstract void onAccept();
}
