/*
 * Builds a modal dialog layer. The constructor loads a named layout at the margin-derived dialog
 * size, fills in the title and body, lets the subclass wire its buttons, then centres the layout
 * and adds it to the stage. Each frame, render paints a tinted backdrop across the screen and its
 * margins before the stage draws the dialog on top. Subclasses supply bindButtons, and dismiss
 * asks the owning screen's timeline to hide the layer.
 */
package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import display.RectPainter;
import display.ScreenSize;
import app.screen.CoreScreen;
import ui.UiElement;
import ui.UiGroup;
import ui.UiLoader;
import ui.UiText;

/**
 * G is the owning screen type; D is the type of the data handed to bindButtons.
 */
public abstract class BaseDialog<G extends CoreScreen, D> extends UiScreen<G> {
    protected String layoutName;
    protected NinePatch backdrop;
    protected Color dialogColor;
    protected D dialogData;
    protected Skin dialogSkin;
    protected UiGroup dialogGroup;
    /**
     * Added to the free vertical space before it is halved when centring, so a value of 20 raises
     * the dialog by 10 units; it is read once, in the constructor.
     */
    protected float bodyOffset = 0f;
    /**
     * Table inside the scroll pane; stays null unless the body text is taller than its marker
     * area.
     */
    private Table bodyScroll;

    public BaseDialog(G screen, String screenName, String layoutName, String title, String message,
                      NinePatch backdrop, Color dialogColor, D dialogData, Skin dialogSkin) {

        // Passes stage = true, modal = true and backgroundCentered = false, so the layer owns a
        // stage, claims unhandled input and places its camera from the margins.
        super(screenName, screen, true, true, false);

        // The title parameter is only written to title_txt.
        this.layoutName = layoutName;
        this.backdrop = backdrop;
        this.dialogColor = dialogColor;
        this.dialogData = dialogData;
        this.dialogSkin = dialogSkin;

        // getDialogWidth and getDialogHeight were already set by the UiScreen constructor, so the
        // layout gets the margin-derived size.
        dialogGroup = UiLoader.load(layoutName, getDialogWidth(), getDialogHeight());

        setTitleAndBody(title, message);

        // Runs before the subclass constructor body assigns its own fields, so listeners must read
        // such fields only when clicked, as the shown subclasses do.
        bindButtons(dialogData);

        // Centres the layout: with an 800-wide screen and a 400-wide layout, x = (800 - 400) / 2 =
        // 200.
        dialogGroup.getActor().setPosition((ScreenSize.width - dialogGroup.getActor().getWidth()) / 2f,
                (ScreenSize.height - dialogGroup.getActor().getHeight() + bodyOffset) / 2f);

        stage.addActor(dialogGroup.getActor());
    }

    /**
     * Setzt Titel und Body-Text. Ist der Body hoeher als der Bereich zwischen
     * "body_lu" und "body_rb", wird er in eine ScrollPane verschoben.
     */
    protected void setTitleAndBody(String title, String message) {
        dialogGroup.findText("title_txt").setText(title);
        UiText bodyText = dialogGroup.findText("body_txt");
        bodyText.setText(message);

        float bodyPrefHeight = ((Label) bodyText.getActor()).getPrefHeight();

        UiElement bodyLu = dialogGroup.find("body_lu");
        UiElement bodyRb = dialogGroup.find("body_rb");

        // Without both marker elements the label stays as loaded and nothing scrolls.
        if (bodyLu == null || bodyRb == null) {
            return;
        }

        bodyLu.setVisible(false);
        bodyRb.setVisible(false);

        // Marker y values bound the body area; for lu.y = 100 and rb.y = 300 the area is 200 high.
        float bodyBoundsHeight = bodyRb.getY() - bodyLu.getY();

        // The negated greater-than also keeps the plain label when the preferred height is NaN.
        if (!(bodyPrefHeight > bodyBoundsHeight)) {
            return;
        }

        bodyText.setVisible(false);

        bodyScroll = new Table();
        bodyScroll.top().left();

        ScrollPane bodyScrollPane;
        if (dialogSkin != null) {
            bodyScrollPane = new ScrollPane(bodyScroll, dialogSkin);
        } else {
            bodyScrollPane = new ScrollPane(bodyScroll);
        }
        bodyScrollPane.setScrollbarsVisible(true);
        bodyScrollPane.setFadeScrollBars(true);
        // Only vertical scrolling is enabled.
        bodyScrollPane.setScrollingDisabled(true, false);
        // The pane covers the marker rectangle, with its width running from lu.x to rb.x.
        bodyScrollPane.setBounds(
            bodyLu.getX(),
            bodyLu.getY(),
            bodyRb.getX() - bodyLu.getX(),
            bodyBoundsHeight);
        ((Group) dialogGroup.getActor()).addActor(bodyScrollPane);

        bodyScroll.clearChildren();
        // A separate container layout holds a copy of the body text inside the scroll table.
        UiGroup bodyContainer = UiLoader
            .loadLayout("dialog_body_container", 0);
        UiText bodyTextChild = bodyContainer.findText("body_txt");
        // Label height as loaded, before the text is set.
        int textHeight = (int) bodyTextChild.getActor().getHeight();
        bodyTextChild.setText(bodyText.getText());
        int textHeightChild = (int) ((Label)
            bodyTextChild.getActor()).getPrefHeight();
        bodyContainer.setSize(bodyContainer.getWidth(), textHeightChild);
        // Shifts the label by half the height change in integer arithmetic: a label loaded 40 high
        // whose text needs 101 moves by (101 - 40) / 2 = 30.
        bodyTextChild.getActor().moveBy(0, (textHeightChild - textHeight) / 2);
        // Padding is 4 on the top, left and bottom and 0 on the right.
        bodyScroll.add(bodyContainer.getActor())
            .pad(4.0f, 4.0f, 4.0f, 0f).center();
        bodyScroll.row();
    }

    protected void dismiss() {
        screen.getTimeline().hide(this);
    }

    /**
     * Called once from the constructor with dialogData.
     */
    protected abstract void bindButtons(D data);

    @Override
    public void render() {

        batch.begin();

        // The rectangle starts half a dialog size plus the left or bottom margin below the origin.
        // It spans the screen plus the dialog size plus both margins, so the tint covers
        // everything behind the dialog.
        RectPainter.draw(batch, backdrop,
                -getDialogWidth() / 2.0f -
                        (margins != null ? margins.getLeft() : 0.0f),
                -getDialogHeight() / 2.0f -
                        (margins != null ? margins.getBottom() : 0.0f),
                (margins != null ? margins.getHorizontal() : 0.0f) +
                        (ScreenSize.width + getDialogWidth()),
                ScreenSize.height + getDialogHeight() +
                        (margins != null ? margins.getVertical() : 0.0f),
                dialogColor, dialogColor, true);

        // The batch is closed before super.render draws the stage, which uses its own batch.
        batch.end();

        super.render();

    }

    @Override
    public boolean onGestureTouchDown(float screenX, float screenY, int pointer, int button) {
        // Reports every gesture touch-down that passes UiScreen's input-state check as handled, so
        // gestures do not fall through the dialog.
        return true;
    }
}
