import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet. Screens and settings are filled in by LoaderThread, so they stay null until loading
 * finishes.
 */
public final class fuelControl extends MIDlet {
    StatsCanvas mainMenu;
    private LoadingCanvas splash;
    BitmapFont font;
    AboutScreen aboutScreen;
    FuelScreen paramsScreen;
    RefillForm refillForm;
    SummaryList summaries;
    RecordStringStore settings;
    int fullScreenMode;
    int fontSize;
    int periodMode;
    int periodMonths;
    int periodRefills;
    int storeNumber;
    int consumptionRate = 100;
    int lastRemaining = 10;
    int lastPrice = 0;
    int lastMileage = 0;
    int lastLitres = 0;
    private boolean paused = false;

    // Maps a Windows-1251 character code to its Unicode character.
    static char toCyrillic(char c) {
        return (c >= 192) && (c <= 255) ? cyrillicTable.charAt(c - 192) : (c == 184) ? 1105
                : (c == 168) ? 1025 : (c == 185) ? 8470 : c;
    }

    private static String cyrillicTable = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ" +
            "абвгдежзийклмнопрстуфхцчшщъыьэюя";

    /**
     * The paused flag tells a resume from a first start, so a resume goes straight back to the
     * main menu without loading again.
     */
    protected final void startApp() {
        if (paused) {
            Display display = Display.getDisplay(this);
            display.setCurrent(this.mainMenu);
            this.paused = false;
        } else {
            this.splash = new LoadingCanvas(this);
            this.splash.display.setCurrent(this.splash);
            LoaderThread loader = new LoaderThread(this.splash);
            loader.start();
        }
    }

    protected final void pauseApp() {
        this.paused = true;
    }

    /**
     * Ends the MIDlet whatever conditional says, after dropping the references to the screens and
     * settings.
     */
    protected final void destroyApp(boolean conditional) {
        this.font = null;
        this.mainMenu = null;
        this.aboutScreen = null;
        this.paramsScreen = null;
        this.refillForm = null;
        this.summaries = null;
        this.settings = null;
        notifyDestroyed();
    }

    /**
     * The frame always starts at x = 10, whatever x is, and spans width by height. The upper and
     * left edges are two pixels in one colour and the lower and right edges in another. When filled
     * is set the inside is filled first so the frame draws over it.
     */
    protected final void drawFramedText(Graphics g, int x, int y, int width, int height,
            boolean filled, String text) {
        if (filled) {
            g.setColor(14505301);
            g.fillRect(12, y + 2, width - 3, height - 3);
        }
        g.setColor(11381404);
        g.drawLine(10, y, 10 + width, y);
        g.drawLine(11, y + 1, (width + 10) - 1, y + 1);
        g.drawLine(10, y, 10, y + height);
        g.drawLine(11, y + 1, 11, (y + height) - 1);
        g.setColor(7564643);
        g.drawLine(10, y + height, width + 10, y + height);
        g.drawLine(11, (y + height) - 1, (width + 10) - 1, (y + height) - 1);
        g.drawLine((width + 10) - 1, y + 1, (width + 10) - 1, (y + height) - 1);
        g.drawLine(width + 10, y, width + 10, y + height);
        g.setColor(0);
        // font is created late in loading, so this method must not run before then.
        font.drawString(g, 10 + width / 2, y + 3, text, 4, 1);
    }

    /**
     * Draws a four-shade track length pixels high at x. The thumb is drawn only when total exceeds
     * visible. With length=100, total=50, visible=10 and first=20, the thumb is 20 px long and
     * starts at y+40.
     */
    static void drawBars(Graphics g, int x, int y, int length, int total, int visible, int first) {
        g.setColor(8364991);
        g.drawLine(x, y, x, y + length);
        g.setColor(9944023);
        g.drawLine(x + 1, y, x + 1, y + length);
        g.setColor(12572655);
        g.drawLine(x + 2, y, x + 2, y + length);
        g.setColor(14676983);
        g.drawLine(x + 3, y, x + 3, y + length);
        if (total > visible) {
            int thumbLength = (length * visible) / total;
            int thumbTop = y + (length * first) / total;
            int thumbBottom = thumbTop + thumbLength;
            g.setColor(12567543);
            g.drawLine(x, thumbTop, x, thumbBottom);
            g.setColor(7303159);
            g.drawLine(x + 1, thumbTop, x + 1, thumbBottom);
            g.setColor(3619823);
            g.drawLine(x + 2, thumbTop, x + 2, thumbBottom);
            g.setColor(1052887);
            g.drawLine(x + 3, thumbTop, x + 3, thumbBottom);
        }
    }

    /**
     * Integer part, a dot, then the remainder. d must not be zero. For example, formatFixed(1234,
     * 100) gives "12.34" and formatFixed(57, 10) gives "5.7".
     */
    static String formatFixed(int n, int d) {
        String s = "" + n / d + ".";

        n %= d;

        if (d == 100) {
            s += (n / 10);
            n = n % 10;
        }
        s = s + n;

        return s;
    }

    /**
     * Pads 0..9 with a leading zero, so 7 becomes "07".
     */
    static String twoDigits(int i) {
        return i > 9 ? "" + i : "0" + i;
    }
}
