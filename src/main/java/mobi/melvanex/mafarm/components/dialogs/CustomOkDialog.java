/*
 * Dialog whose body the subclass builds in initComponents(), followed by an OK button that calls
 * onAccept().
 */
package mobi.melvanex.mafarm.components.dialogs;

import mobi.melvanex.mafarm.GameApplication;
import mobi.melvanex.mafarm.components.PressButton;

public abstract class CustomOkDialog extends AbstractDialog {

    public CustomOkDialog() {
        // Runs inside this constructor, before subclass field initialisers. The OK button is then
        // added to whatever row it leaves open.
        initComponents();
        rootTable.add(new PressButton() {
            {
                add(GameApplication.get().createLabel("OK", GameApplication.get().boldFont));
            }

            @Override
            protected void onPress() {
                onAccept();
            }
        }).padTop(GameApplication.get().pad);
    }

    protected abstract void onAccept();

    protected abstract void initComponents();
}
