/*
 * Asks a yes/no question: a centred, wrapping bold title sits above YES and NO buttons placed side
 * by side. Both buttons call onClose(), and YES then also calls onAccept(). Subclasses close the
 * dialog in onClose and carry out the action in onAccept.
 */
package mobi.melvanex.mafarm.components.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class ConfirmationDialog extends AbstractDialog {

    public ConfirmationDialog(String text) {
        int space = 3 * GameApplication.get().pad;
        Label title = GameApplication.get().createLabel(text, GameApplication.get().boldFont);
        title.setColor(GameConfig.DIALOG_TEXT_COLOR);
        title.setWrap(true);
        title.setAlignment(Align.center);
        // colspan(2) matches the two button cells in the next row, so the title centres over both.
        rootTable.add(title).fill().expandX().colspan(2).padBottom(space).padLeft(3 * GameApplication.get().pad)
                .padRight(3 * GameApplication.get().pad);
        rootTable.row();
        rootTable.add(new PressButton() {
            {
                add(GameApplication.get().createLabel(TranslateWord.YES.translate(), GameApplication.get().boldFont));
            }

            @Override
            protected void onPress() {
                // onClose is called first, so the accept action runs after whatever closing does.
                onClose();
                onAccept();
            }
        });
        rootTable.add(new PressButton() {
            {
                add(GameApplication.get().createLabel(TranslateWord.NO.translate(), GameApplication.get().boldFont));
            }

            @Override
            protected void onPress() {
                onClose();
            }
        });
        rootTable.row();
    }

    protected abstract void onAccept();

    protected abstract void onClose();
}
