/*
 * Lists neighbours' buildings that need help and lets the user assist one for a coin reward, which
 * leads to the harvest screen. refreshNeighbors asks the remote client to lock buildings, then
 * builds the list from user.foreignFields and calls the onRefresh hook, so subclasses learn when
 * the rows are ready. Subclasses also supply the dialog shown when energy has run out.
 */
package mobi.melvanex.mafarm.screens.footers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.List;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.IconLabel;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.model.NetworkCallback;
import mobi.melvanex.mafarm.model.NetworkPacket;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

public abstract class HelpNeighborsFooter extends AbstractFooter {

    private final float pad = GameApplication.get().pad;

    public void refreshNeighbors() {
        // The response packet is not read; the rows come from user.foreignFields as it stands when
        // the callback runs.
        GameApplication.get().remoteClient.lockBuildings(new NetworkCallback() {
            @Override
            public void response(NetworkPacket packet) {

                // заполняем интерфейс
                init();

                onRefresh();

            }
        });
    }

    private void init() {
        // Removes earlier rows so a refresh after a failed assist shows one list, not two.
        clear();

        add(GameApplication.get().createLabel(TranslateWord.MUTUAL_ASSISTANCE.translate(), GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad);

        row();

        List<Building> foreignFields = GameApplication.get().user.foreignFields;

        // Null and empty lists both lead to the single no-one-needs-help label.
        if (foreignFields != null && foreignFields.size() > 0) {
            Table fields = new Table();
            add(fields);
            // Each building gives one row of five cells: the plant icon, the short owner name, the
            // assist button, the "for" label and the coin reward.
            for (final Building building : foreignFields) {
                fields.add(new Image(GameApplication.get().getPlantTexture(building.plant))).size(GameApplication.get().iconSize);
                fields.add(GameApplication.get().createLabel(ScreenUtil.getShortName(building.owner))).padLeft(GameApplication.get().pad);
                fields.add(new PressButton() {

                    {
                        add(GameApplication.get().createLabel(TranslateWord.ASSIST.translate()));
                    }

                    @Override
                    protected void onPress() {
                        // With zero or negative energy no request is sent; the subclass dialog is
                        // shown instead.
                        if (GameApplication.get().user.energy > 0) {
                            GameApplication.get().remoteClient.lockOneBuilding(building.id, new NetworkCallback() {
                                @Override
                                public void response(NetworkPacket packet) {
                                    if (packet.isSuccess()) {
                                        // The harvest deadline counts from the moment of success;
                                        // for example a delta of 60000 ms ends it one minute
                                        // later.
                                        GameApplication.get().user.harvestEndTime = System.currentTimeMillis()
                                                + GameApplication.get().user.dictionary.harvestLimitDeltaTime;
                                        // The plant, the building id and the plants to collect are
                                        // set on the harvest screen, and then it becomes the
                                        // current screen.
                                        GameApplication.get().harvestScreen.setData(building.plant, building.id, packet.plantsToCollect);
                                        GameApplication.get().setCurrentScreen(GameApplication.get().harvestScreen);
                                    } else {
                                        // A refused lock reloads the whole list through the same
                                        // lock-and-rebuild path.
                                        refreshNeighbors();
                                    }
                                }
                            });
                        } else {
                            HelpNeighborsFooter.this.callNotEnoughEnergyDialog();
                        }
                    }

                }).padLeft(GameApplication.get().pad);
                fields.add(GameApplication.get().createLabel(TranslateWord.FOR_ZA.translate())).padLeft(GameApplication.get().pad);
                fields.add(new IconLabel(GameApplication.get().coin) {
                    @Override
                    protected long getValue() {
                        return building.coinsReward;
                    }
                }).padLeft(GameApplication.get().pad);
                fields.row();
            }
        } else {
            add(GameApplication.get().createLabel(TranslateWord.NO_ONE_NEED_ASSISTANCE.translate()));
        }
    }

    protected abstract void callNotEnoughEnergyDialog();

    protected abstract void onRefresh();
}
