/*
 * Builds a dialog listing plant levels 1 to getMaxPlantCount(). Each row shows the level caption,
 * a tappable plant picture and three percentage lines (clock, leaf, leafGos) from the
 * SelectionPlant for that level. The rows sit in a vertically scrolling pane half the screen tall,
 * between a title from getLabelText() and a close button. Tapping a picture reports its level
 * through onAccept, while the close button reports 0, so subclasses tell closing from choosing by
 * that argument.
 */
package mobi.melvanex.mafarm.components.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.components.TableWithBackground;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.SelectionPlant;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.NumberUtil;

public abstract class CatalogDialog extends AbstractDialog {

    public CatalogDialog(List<SelectionPlant> validatedPlants) {
        // Indexes the plants by getPlant() so each level row can look up its data; if two entries
        // share a level, the later one wins.
        final Map<Integer, SelectionPlant> plantMap = new HashMap<Integer, SelectionPlant>();
        for (SelectionPlant selectionPlant : validatedPlants) {
            plantMap.put(selectionPlant.getPlant(), selectionPlant);
        }
        Label title = GameApplication.get().createLabel(getLabelText());
        title.setColor(GameConfig.DIALOG_TEXT_COLOR);
        title.setWrap(true);
        title.setAlignment(Align.center);
        rootTable.add(title).fill().expandX().padTop(GameApplication.get().pad * 2).padBottom(GameApplication.get().pad);
        rootTable.row();
        final Table scrollContainer = new Table();
        final ScrollPane scrollPane = new ScrollPane(scrollContainer);
        // Horizontal scrolling is off and vertical scrolling on, so long lists move only up and
        // down.
        scrollPane.setScrollingDisabled(true, false);
        rootTable.add(scrollPane).height(Gdx.graphics.getHeight() / 2f).growX();
        rootTable.row();
        rootTable.add(new PressButton() {
            {
                add(GameApplication.get().createLabel(TranslateWord.CLOSE.translate()));
            }

            @Override
            protected void onPress() {
                onAccept(0);
            }
        }).pad(GameApplication.get().pad);
        // getMaxPlantCount() is re-evaluated on each pass. Like getLabelText(), it runs inside
        // this constructor, before any subclass field initialisers.
        for (int i = 1; i <= getMaxPlantCount(); i++) {
            // Null when no SelectionPlant covers this level; such rows show 0% on all three lines.
            final SelectionPlant selectionPlant = plantMap.get(i);
            PlantElement plantElement = new PlantElement(GameApplication.get().buttonFrame, i);
            // Copied into a final local because the anonymous listener can only capture
            // effectively final values.
            final int plant = i;
            plantElement.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    onAccept(plant);
                }
            });
            scrollContainer.add(GameApplication.get().createLabel(TranslateWord.LEVEL.translate(String.valueOf(i)),
                    GameConfig.DIALOG_TEXT_COLOR));
            scrollContainer.add(plantElement).size(GameApplication.get().btnSize)
                    .padTop(i == 1 ? 0 : GameApplication.get().pad).padLeft(GameApplication.get().pad);
            scrollContainer.add(new Table() {
                {
                    // Shows the distance from 100%: a factor of 0.8 gives |80 - 100| = 20, and
                    // 1.25 gives 25, so lower and higher factors both read as positive.
                    float timePercent = selectionPlant == null ? 0 : Math.abs(selectionPlant.getTimePercent() * 100 - 100);
                    float harvestPercent = selectionPlant == null ? 0 : Math.abs(selectionPlant.getHarvestPercent() * 100 - 100);
                    float statePercent = selectionPlant == null ? 0 : Math.abs(selectionPlant.getStatePercent() * 100 - 100);

                    add(new Image(GameApplication.get().clock)).size(GameApplication.get().smallIconSize)
                            .padLeft(GameApplication.get().pad).padRight(GameApplication.get().pad2).left();
                    add(GameApplication.get().createLabel(NumberUtil.FLOAT_FORMAT.format(timePercent) + "%", GameApplication.get()
                            .smallFont, GameConfig.DIALOG_TEXT_COLOR)).left();

                    row();

                    add(new Image(GameApplication.get().leaf)).size(GameApplication.get().smallIconSize)
                            .padLeft(GameApplication.get().pad).padRight(GameApplication.get().pad2).left();
                    add(GameApplication.get().createLabel(NumberUtil.FLOAT_FORMAT.format(harvestPercent) + "%", GameApplication.get()
                            .smallFont, GameConfig.DIALOG_TEXT_COLOR)).left();

                    row();

                    add(new Image(GameApplication.get().leafGos)).size(GameApplication.get().smallIconSize)
                            .padLeft(GameApplication.get().pad).padRight(GameApplication.get().pad2).left();
                    add(GameApplication.get().createLabel(NumberUtil.FLOAT_FORMAT.format(statePercent) + "%", GameApplication.get()
                            .smallFont, GameConfig.DIALOG_TEXT_COLOR)).left();

                    row();
                }
            }).left().padTop(GameApplication.get().pad2);
            scrollContainer.row();
        }
    }

    /**
     * Square button frame holding a plant's texture; setTouchable() lets it receive the tap
     * gesture.
     */
    private static class PlantElement extends TableWithBackground {
        public PlantElement(TextureRegion region, int plant) {
            super(region);
            setTouchable();
            add(new Image(GameApplication.get().getPlantTexture(plant))).expand().fill().pad(GameApplication.get().pad);
        }
    }

    protected abstract String getLabelText();

    /**
     * Receives the tapped level, from 1 up, or 0 when the close button is pressed.
     */
    protected abstract void onAccept(int plantLevel);

    protected abstract int getMaxPlantCount();
}
