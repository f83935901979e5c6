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
     * The frame always starts at x = 10 and spans k by l. The upper and left edges are two pixels
     * in one colour and the lower and right edges in another. When flag is set the inside is
     * filled first so the frame draws over it.
     */
    protected final void drawFramedText(Graphics g, int i, int j, int k, int l, boolean flag,
            String s) {
        if (flag) {
            g.setColor(14505301);
            g.fillRect(12, j + 2, k - 3, l - 3);
        }
        g.setColor(11381404);
        g.drawLine(10, j, 10 + k, j);
        g.drawLine(11, j + 1, (k + 10) - 1, j + 1);
        g.drawLine(10, j, 10, j + l);
        g.drawLine(11, j + 1, 11, (j + l) - 1);
        g.setColor(7564643);
        g.drawLine(10, j + l, k + 10, j + l);
        g.drawLine(11, (j + l) - 1, (k + 10) - 1, (j + l) - 1);
        g.drawLine((k + 10) - 1, j + 1, (k + 10) - 1, (j + l) - 1);
        g.drawLine(k + 10, j, k + 10, j + l);
        g.setColor(0);
        // font is created late in loading, so this method must not run before then.
        font.drawString(g, 10 + k / 2, j + 3, s, 4, 1);
    }

    /**
     * Draws a four-shade track k pixels high at x = i. The thumb is drawn only when l exceeds i1.
     * With k=100, l=50, i1=10 and j1=20, the thumb is 20 px long and starts at j+40.
     */
    static void drawBars(Graphics g, int i, int j, int k, int l, int i1, int j1) {
        g.setColor(8364991);
        g.drawLine(i, j, i, j + k);
        g.setColor(9944023);
        g.drawLine(i + 1, j, i + 1, j + k);
        g.setColor(12572655);
        g.drawLine(i + 2, j, i + 2, j + k);
        g.setColor(14676983);
        g.drawLine(i + 3, j, i + 3, j + k);
        if (l > i1) {
            int k1 = (k * i1) / l;
            int l1 = j + (k * j1) / l;
            int i2 = l1 + k1;
            g.setColor(12567543);
            g.drawLine(i, l1, i, i2);
            g.setColor(7303159);
            g.drawLine(i + 1, l1, i + 1, i2);
            g.setColor(3619823);
            g.drawLine(i + 2, l1, i + 2, i2);
            g.setColor(1052887);
            g.drawLine(i + 3, l1, i + 3, i2);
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
