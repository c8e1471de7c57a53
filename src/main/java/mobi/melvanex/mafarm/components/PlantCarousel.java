/*
 * A horizontally scrolling strip with one element per plant, from 1 to GameConfig.PLANTS_COUNT.
 * Plants up to the user's level are tappable; the rest use a disabled frame and draw at half
 * alpha. A tap writes the plant number into the Building returned by getField, moves the highlight
 * and calls onPlantChanged. refresh rebuilds the strip from scratch, and FixedScrollPane keeps the
 * horizontal offset across layouts.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.ArrayList;
import java.util.List;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;

public abstract class PlantCarousel extends Table {
    private Table scrollTable = new Table();
    /**
     * Holds the same elements as scrollTable, in plant order, so the highlight can be refreshed
     * without walking the table's children.
     */
    private List<PlantElement> plantElements = new ArrayList<>();

    public PlantCarousel() {
        ScrollPane scrollPane = new FixedScrollPane(scrollTable);
        // The second argument disables vertical scrolling, leaving only horizontal.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setFadeScrollBars(false);
        add(scrollPane).expandX().fillX();
        // This calls the abstract getField from the constructor, so a subclass must be able to
        // return its building before its own fields are initialised.
        fillScrollTable();
        // With touch enabled, touches that land between elements hit the scroll table instead of
        // falling through.
        scrollTable.setTouchable(Touchable.enabled);
    }

    public void refresh() {
        fillScrollTable();
    }

    private void fillScrollTable()
    {
        // Both collections are cleared together to keep them in step. Tap listeners are attached
        // only here, so a plant unlocked later becomes tappable only after refresh, even though
        // its dimming follows the level at once.
        scrollTable.clear();
        plantElements.clear();
        for (int i = 1; i <= GameConfig.PLANTS_COUNT; i++) {
            PlantElement element;
            if (i <= GameApplication.get().user.level) {
                element = new PlantElement(GameApplication.get().buttonFrame, i);
                // A final copy of the loop index, captured by the listener.
                final int plant = i;
                element.addListener(new ActorGestureListener(){
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        // The building is updated before the highlight and the callback, so
                        // onPlantChanged sees both the new plant and the new highlight.
                        getField().plant = plant;
                        refreshPlantElements(getField().plant);
                        onPlantChanged();
                    }
                });
            } else {
                element = new PlantElement(GameApplication.get().buttonFrameDisabled, i);
            }
            // Every element except the first gets a pad2 gap on its left, so the strip starts
            // flush with its edge.
            scrollTable.add(element).size(GameApplication.get().btnSize).padLeft(i > 1 ? GameApplication.get().pad2 : 0);
            plantElements.add(element);
        }
        // The initial highlight follows the building's current plant; a plant number outside
        // 1..PLANTS_COUNT highlights nothing.
        refreshPlantElements(getField().plant);
    }

    abstract protected Building getField();

    abstract protected void onPlantChanged();

    public void refreshPlantElements(int plant) {
        for (PlantElement element : plantElements) {
            element.refresh(plant);
        }
    }

    private static class PlantElement extends TableWithBackground {
        /**
         * Records whether the yellow frame is currently built, so refresh rebuilds the children
         * only when the selection actually changes.
         */
        private boolean selected;
        private int plant;

        public PlantElement(TextureRegion bg, int plant) {
            super(bg);
            this.plant = plant;
            addDefaultElement();
        }

        private void addDefaultElement() {
            add(new Image(GameApplication.get().getPlantTexture(plant))).expand().fill().pad(GameApplication.get().pad);
        }

        public void refresh(int currentPlant) {
            // Switching from plant 2 to plant 3 rebuilds only elements 2 and 3; every other
            // element is left untouched.
            if (selected) {
                if (currentPlant != plant) {
                    selected = false;
                    clearChildren();
                    addDefaultElement();
                }
            } else {
                if (currentPlant == plant) {
                    selected = true;
                    clearChildren();
                    // The selected look nests a yellow-framed table, holding the same plant image,
                    // inside the element's own frame.
                    add(new TableWithBackground(GameApplication.get().buttonFrameYellow) {{
                        add(new Image(GameApplication.get().getPlantTexture(PlantElement.this.plant))).expand().fill().pad(GameApplication.get().pad);
                    }}).expand().fill();
                }
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float color = batch.getPackedColor();
            // Locked plants draw at half alpha, and the batch colour is restored afterwards so
            // later actors are not dimmed.
            super.draw(batch, !isEnabled() ? 0.5f : parentAlpha);
            batch.setPackedColor(color);
        }

        private boolean isEnabled() {
            // Read live from the user's level, so the dimming changes as soon as the level does.
            return plant <= GameApplication.get().user.level;
        }
    }
}
