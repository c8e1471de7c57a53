/*
 * Lets the player pick one improvement variant and confirm it. Each variant becomes a row with an
 * empty radio image and a three-line summary of its time, harvest and state percentages. Tapping
 * either part marks that variant by placing a gem image in its radio and recording its index in
 * chosenVariant. The SELECT button stays disabled until an index is chosen, then calls the
 * subclass's onAccept(), which can read the choice through getChosenVariant().
 */
package mobi.melvanex.mafarm.components.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.SelectionVariant;
import mobi.melvanex.mafarm.translate.TranslateWord;

public abstract class VariantsDialog extends AbstractDialog {

    /**
     * Index into both the variants list and radioButtons; -1 means nothing is chosen yet, which
     * keeps the select button disabled.
     */
    private int chosenVariant = -1;
    /**
     * Up to two decimals with no trailing zeros: a factor of 0.125 shows as 12.5 and 0.1 as 10.
     */
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Holds one radio per variant in list order, so a variant's index also indexes its radio.
     */
    protected List<TableWithBackground> radioButtons = new ArrayList<TableWithBackground>();

    protected void setChosenVariant(int chosen) {
        this.chosenVariant = chosen;
    }

    protected int getChosenVariant() {
        return chosenVariant;
    }

    public VariantsDialog(List<SelectionVariant> variants) {
        int pad = GameApplication.get().pad;
        Label title = GameApplication.get().createLabel(TranslateWord.SELECT_IMPROVEMENT.translate());
        title.setColor(GameConfig.DIALOG_TEXT_COLOR);
        title.setWrap(true);
        title.setAlignment(Align.center);
        rootTable.add(title).fill().expandX().padTop(GameApplication.get().pad * 2).padBottom(GameApplication.get().pad);
        rootTable.row();
        // variantsTable fills radioButtons while this constructor runs; field initialisers run
        // before the constructor body, so the list already exists.
        rootTable.add(variantsTable(variants).padTop(pad).padBottom(pad)).grow();
        rootTable.row();
        rootTable.add(new PressButton() {
            {
                add(GameApplication.get().createLabel(TranslateWord.SELECT.translate()));
            }

            @Override
            protected boolean isEnabled() {
                // Enabled once any variant has been tapped, since chosenVariant only ever moves
                // from -1 to a valid index.
                return chosenVariant >= 0;
            }

            @Override
            protected void onPress() {
                onAccept();
            }
        }).pad(GameApplication.get().pad);
    }

    private Table variantsTable(final List<SelectionVariant> variants) {
        return new Table() {
            {
                for (int i = 0; i < variants.size(); i++) {
                    final int num = i;
                    final SelectionVariant variant = variants.get(i);
                    final float size = 1.5f * GameApplication.get().iconSize;
                    final TableWithBackground emptyRadio = new TableWithBackground(GameApplication.get().radioEmpty);
                    add(emptyRadio).size(size).colspan(6);
                    emptyRadio.setTouchable(Touchable.enabled);
                    // One listener serves both the radio and the summary table, so tapping
                    // anywhere on the row selects it.
                    ActorGestureListener listener = new ActorGestureListener() {
                        @Override
                        public void tap(InputEvent event, float x, float y, int count, int button) {
                            // Removes the gem from the previously chosen radio before marking the
                            // new one, so only one radio shows a gem; tapping the same row again
                            // removes and re-adds its gem.
                            if (getChosenVariant() >= 0) {
                                radioButtons.get(getChosenVariant()).clearChildren();
                            }
                            setChosenVariant(num);

                            // The gem is added as a child of the radio table at the same size as
                            // the radio.
                            radioButtons.get(getChosenVariant()).add(new Image(GameApplication.get().radioGem)).size(size);
                        }
                    };
                    emptyRadio.addListener(listener);
                    radioButtons.add(emptyRadio);

                    add(new Table() {
                        {
                            setTouchable(Touchable.enabled);
                            addListener(listener);
                            add(new Image(GameApplication.get().clock)).size(GameApplication.get().smallIconSize)
                                    .padLeft(GameApplication.get().pad);
                            add(GameApplication.get().createLabel(DECIMAL_FORMAT.format(variant.getTimePercent() * 100) + "%",
                                            GameApplication.get().smallFont, GameConfig.DIALOG_TEXT_COLOR)).left()
                                    .padLeft(GameApplication.get().pad2);
                            row();
                            add(new Image(GameApplication.get().leaf)).size(GameApplication.get().smallIconSize)
                                    .padLeft(GameApplication.get().pad);
                            add(GameApplication.get()
                                            .createLabel(DECIMAL_FORMAT.format(variant.getHarvestPercent() * 100) + "%",
                                                    GameApplication.get().smallFont, GameConfig.DIALOG_TEXT_COLOR)).left()
                                    .padLeft(GameApplication.get().pad2);
                            row();
                            add(new Image(GameApplication.get().leafGos)).size(GameApplication.get().smallIconSize)
                                    .padLeft(GameApplication.get().pad);
                            add(GameApplication.get()
                                            .createLabel(DECIMAL_FORMAT.format(variant.getStatePercent() * 100) + "%",
                                                    GameApplication.get().smallFont, GameConfig.DIALOG_TEXT_COLOR)).left()
                                    .padLeft(GameApplication.get().pad2);
                            row();
                        }
                    }).padTop(GameApplication.get().pad);
                    row();
                }

            }
        };
    }

    /**
     * Called when SELECT is pressed with a variant chosen; the index is available from
     * getChosenVariant().
     */
    protected abstract void onAccept();
}
