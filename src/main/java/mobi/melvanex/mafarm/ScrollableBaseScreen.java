/*
 * Lays out a screen on BaseScreen's rootTable: a header row first, then a row with a pane that
 * scrolls scrollTable vertically and takes all remaining space.
 */
package mobi.melvanex.mafarm;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mobi.melvanex.mafarm.components.Header;

public class ScrollableBaseScreen extends BaseScreen {
    // ---------------------
    // header
    // ---------------------
    protected Header header;
    
    // ---------------------
    // scrollable content
    // ---------------------
    protected Table scrollTable;
    protected ScrollPane scrollPane;
            
    public ScrollableBaseScreen() {
        // Runs before the pane is added, so the header row sits above it. An override of
        // initHeader runs before any subclass field initializers.
        initHeader();
        
        scrollTable = new Table();
        rootTable.add(scrollPane = new ScrollPane(scrollTable)).expand().fill();    
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        rootTable.row();
    }
            
    protected void initHeader() {
        rootTable.add(header = new Header()).expandX().fill();
        rootTable.row();        
    }
}
