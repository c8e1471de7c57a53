/*
 * Keeps a ScrollPane's horizontal offset through its own layout pass.
 */
package mobi.melvanex.mafarm.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Используем свою версию ScrollPane, чтобы фиксировать последнее состояние прокрутки
 */
public class FixedScrollPane extends ScrollPane {

    public FixedScrollPane(Actor widget) {
        super(widget);
    }

    @Override
    public void layout() {
        // The offset is read before super.layout() because the base layout may reset it. A zero
        // offset is not reapplied, and the vertical offset is left to the base class.
        float scrollX = getScrollX();
        super.layout();
        if (scrollX != 0) {
            scrollX(scrollX);
        }
    }
}
