import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static about screen. It keeps no state between paints, and any key leaves it for the main
 * screen.
 */
public final class AboutCanvas extends Canvas {

    Display display;
    private fuelControl midlet;
    private int width;
    private int height;
    private int centerX;
    private Font titleFont;
    private Font boldFont;
    private Font smallFont;
    private int lineHeight;

    public AboutCanvas(final fuelControl midlet) {
        this.midlet = midlet;

        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // Full-screen mode is only tried when fullScreenMode is 2. If the device refuses, the
        // exception is dropped and the normal screen stays.
        try {
            if (this.midlet.fullScreenMode == 2) {
                this.setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        display = Display.getDisplay(this.midlet);
    }

    protected final void paint(final Graphics g) {

        width = this.getWidth();
        height = this.getHeight();
        centerX = width / 2;
        // Seven text rows share the top seven eighths. For example, a 320-pixel height gives
        // 40-pixel rows starting at 0, 42, 82 … 242, which leaves the bottom free for the hint.
        lineHeight = height / 8;

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        g.setColor(0);

        g.setFont(titleFont);
        g.drawString("Fuel Control", centerX, 0, Graphics.TOP | Graphics.HCENTER);

        g.setFont(boldFont);
        g.drawString("v 0.2.4", centerX, lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("© Sample Author", centerX, 2 * lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("ICQ: 12345678", centerX, 3 * lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("e-mail:", centerX, 4 * lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("author@mail.example", centerX, 5 * lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("apps.example", centerX, 6 * lineHeight + 2, Graphics.TOP | Graphics.HCENTER);

        g.setFont(smallFont);
        g.drawString("Press any key", centerX, height - 3, Graphics.BOTTOM | Graphics.HCENTER);
    }

    
    /**
     * Every key, soft keys included, goes back to the main screen.
     */
    public final void keyPressed(final int keyCode) {
        display.setCurrent(midlet.mainMenu);
    }
}
