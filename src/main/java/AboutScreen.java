/*
 * Draws a fixed information page, white background with centred text, and goes back to the main
 * menu when any key is pressed. The constructor picks three monospace fonts and turns on
 * full-screen mode if the midlet asks for it. paint works out the layout from the canvas size each
 * time, so a change of size shows on the next repaint. The key handler needs midlet.mainMenu to be
 * built already.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Canvas {
    private fuelControl midlet;
    Display display;
    private int width;
    private int height;
    private int centerX;
    private Font titleFont;
    private Font boldFont;
    private Font smallFont;
    private int lineHeight;

    public AboutScreen(fuelControl midlet) {
        this.midlet = midlet;
        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // Full-screen mode is turned on only when fullScreenMode equals 2. Any exception is
        // swallowed, so the screen still builds in normal mode.
        try {
            if (this.midlet.fullScreenMode == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }
        display = Display.getDisplay(this.midlet);
    }

    protected final void paint(Graphics g) {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        // The height is split into eight rows. For example, height 160 gives lineHeight 20, so the
        // text in row 6 starts at y = 122. Rows 1 to 6 hold text, and the bottom prompt sits 3 px
        // above the lower edge.
        lineHeight = height / 8;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0x000000);

        g.setFont(titleFont);
        g.drawString("Fuel Control", centerX, 0, Graphics.HCENTER | Graphics.TOP);

        g.setFont(boldFont);
        g.drawString("v 0.1.12", centerX, 1 * lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("\u00a9 Dev Studio", centerX, 2 * lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("ICQ: 12345678", centerX, 3 * lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("e-mail:", centerX, 4 * lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("support@fuelapp.example", centerX, 5 * lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("www.fuelapp.example", centerX, 6 * lineHeight + 2, Graphics.HCENTER | Graphics.TOP);

        g.setFont(smallFont);
        g.drawString("Press any key", centerX, height - 3, Graphics.HCENTER | Graphics.BOTTOM);

    }

    public final void keyPressed(int i) {
        // Every key code, soft keys included, goes back to the main menu.
        display.setCurrent(midlet.mainMenu);
    }
}
