/*
 * Shows a splash screen with an optional logo, a title, a label and a segmented progress bar while
 * the MIDlet loads. The constructor loads the logo, picks fonts, tries full-screen mode and
 * records which mode it got in the MIDlet's fullScreenMode field. paint lays everything out from
 * the current canvas size and fills one bar cell per unit of progress, which other code sets
 * before asking for a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas {
    Display display;
    fuelControl midlet;
    private int width;
    private int height;
    int progress;
    private int segmentCount = 7;
    private Font loadingFont;
    private Font titleFont;
    private Image logo;

    public LoadingCanvas(fuelControl fc) {
        this.midlet = fc;
        try {
            this.logo = Image.createImage("/images.jpeg");
            this.logo.getWidth();
            this.logo.getHeight();
        } catch (Exception e) {
            // A missing or unreadable image leaves logo null, and paint then skips drawing it.
            this.logo = null;
        }

        this.loadingFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.progress = 0;
        // Defaults to 1 and is raised to 2 only once setFullScreenMode has been called.
        this.midlet.fullScreenMode = 1;

        // Full screen mode is only available on MIDP 2.0 devices.
        try {
            // If the property is absent the null result throws here, the catch swallows it and the
            // mode stays 1.
            if (System.getProperty("microedition.profiles").indexOf("MIDP-2.0") >= 0) {
                this.setFullScreenMode(true);
                this.midlet.fullScreenMode = 2;
            }
        } catch (Exception e) {
        }

        this.display = Display.getDisplay(this.midlet);
    }

    protected final void paint(Graphics g) {
        // Size is re-read on each paint so the layout follows the canvas after full-screen mode
        // resizes it.
        this.width = this.getWidth();
        this.height = this.getHeight();
        // Example: width 240 gives (240 - 24) / 7 = 30, so seven cells span x = 12 to 222 inside
        // the outline from 10 to 230.
        int cellWidth = (this.width - 24) / this.segmentCount;
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        if (this.logo != null) {
            g.drawImage(this.logo, this.width / 2, 15, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0);
        g.setFont(this.titleFont);
        g.drawString("Fuel Control", this.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.setColor(4590);
        g.setFont(this.loadingFont);
        g.drawString("Загрузка", this.width / 2, this.height - 12, Graphics.BOTTOM | Graphics.HCENTER);
        // The outline is 7 px tall from height - 10; the 4 px cells at height - 8 sit inside it.
        g.drawRect(10, this.height - 10, this.width - 20, 7);
        int cellY = this.height - 8;

        for(int i = 0; i < this.progress; ++i) {
            // Cells start at x = 12, two pixels inside the outline. The cellWidth - 1 width leaves a
            // 1 px gap between them.
            g.fillRect(12 + i * cellWidth, cellY, cellWidth - 1, 4);
        }

    }
}
