/*
 * Lists buyable ruby packages from GameConfig.skuList as buttons, each starting a purchase through
 * remoteClient, and remembers which screen to return to. initHeader adds the title and nickname
 * label to rootTable, and refreshState rebuilds the buttons and writes to that label, so it relies
 * on initHeader having created it. setBackScreen and getBackScreen together provide the back
 * navigation target.
 */
package mobi.melvanex.mafarm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import mobi.melvanex.mafarm.BaseScreen;
import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.ScrollableBaseScreen;
import mobi.melvanex.mafarm.components.PressButton;
import mobi.melvanex.mafarm.config.GameConfig;
import mobi.melvanex.mafarm.translate.TranslateWord;
import mobi.melvanex.mafarm.util.ScreenUtil;

public class ShopScreen extends ScrollableBaseScreen {

	private Label nickLabel;

	private BaseScreen backScreen;

	@Override
	protected void addBackground() {
		addActor(ScreenUtil.createFullscreenImage(GameApplication.get().background2));
	}

	public void setBackScreen(BaseScreen currentScreen) {
			// Ignores the shop itself, so reopening the shop from the shop keeps the earlier
			// target instead of making back lead to the shop.
			if(currentScreen != GameApplication.get().shopScreen) this.backScreen = currentScreen;
	}

	@Override
	protected void initHeader() {
		super.initHeader();

		rootTable
				.add(GameApplication.get().createLabel(TranslateWord.SHOP.translate(), GameApplication.get().boldFont, GameConfig.PANEL_HEADER_COLOR)).padTop(GameApplication.get().pad);
		rootTable.row();

		// nickLabel is created here and later written by refreshState.
		rootTable.add(nickLabel = GameApplication.get().createLabel(GameApplication.get().user.nick, GameApplication.get().smallFont)).padTop(GameApplication.get().pad);

		rootTable.row();

	}

	@Override
	public BaseScreen getBackScreen() {
		return backScreen;
	}

	@Override
	public void refreshState() {
		GameApplication app = GameApplication.get();

		// Clearing first makes each refresh replace the buttons instead of appending.
		scrollTable.clear();
		// Counts buttons so every one after the first gets top padding.
		int skuNum = 0;
		for (final String sku : GameConfig.skuList) {
			scrollTable.add(new PressButton() {

				{
					add(app.createLabel(TranslateWord.BUY.translate())).padRight(app.pad);
					add(new Image(app.ruby)).fillX().size(app.iconSize).padRight(app.pad2);
					add(app.createLabel(GameConfig.getSkuDescription(sku)));

					// The price is read once, when the button is built; if remoteClient returns
					// null, the button shows no price until the next refresh.
					String skuPrice = app.remoteClient.getSkuPrice(sku);
					if (skuPrice != null) {
						add(app.createLabel(TranslateWord.FOR_ZA.translate() + " " + skuPrice)).padLeft(app.pad);
					}
				}

				@Override
				protected void onPress() {
					app.remoteClient.buyRubies(sku);
				}

			}).padTop(skuNum > 0 ? app.pad : 0).minWidth(Gdx.graphics.getWidth() * .75f);

			scrollTable.row();
			skuNum++;
		}

		// Updates the nickname in case it changed since the header was built.
		nickLabel.setText(GameApplication.get().user.nick);
	}

}
