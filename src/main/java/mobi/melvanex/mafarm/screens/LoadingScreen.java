/*
 * Abstract splash screen that shows the start logo between expanding spacers, with a translated
 * loading label below, and counts its draws. Once it has been drawn at least twice, act runs the
 * subclass's loadResources synchronously and then switches to the game screen.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

public abstract class LoadingScreen extends BaseScreen {
    /**
     * Incremented after each draw; act reads it.
     */
    private int drawCount;

    public LoadingScreen() {
        rootTable.add().expand().row();
        rootTable.add(new Image(GameApplication.get().startLogo)).size(Gdx.graphics.getWidth() / 2f).row();
        rootTable.add().expand().row();
        rootTable.add(GameApplication.get().createLabel(TranslateWord.LOADING.translate(), GameApplication.get().boldFont, GameConfig.PANEL_HEADER_COLOR)).padBottom(GameApplication.get().pad).row();
    }

    @Override
    public void draw() {
        super.draw();
        drawCount++;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Load only after the loading screen has been drawn at least twice
        if (drawCount > 1) {
            loadResources();
            GameApplication.get().setCurrentScreen(GameApplication.get().gameScreen);
        }
    }

    /**
     * Supplied by the subclass; called within act, before the game screen is set.
     */
    protected abstract void loadResources();

    @Override
    protected void addBackground() {
        addActor(ScreenUtil.createFullscreenImage(GameApplication.get().startBg));
    }
}
