import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts fuelControl in MicroEmulator, headless and with an in-memory record store, once per test
 * JVM, and drives it as a user would: keys go to the current screen on the emulator's event
 * thread.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static fuelControl midlet;

    static fuelControl start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "fuelControl"});
            midlet = (fuelControl) MIDletBridge.getCurrentMIDlet();
            waitForMainScreen();
        }
        return midlet;
    }

    /**
     * Starts the MIDlet anew, as after the phone ran it again, on record stores that hold only
     * these refills in data0.
     */
    static fuelControl restartWith(byte[]... refills) throws Exception {
        start();
        for (String name : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(name);
        }
        addRecords("data0", refills);
        return restart();
    }

    /** Runs startApp as a first start, so loading reads the stores again. */
    static fuelControl restart() throws Exception {
        StatsCanvas old = midlet.mainMenu;
        onEventThread(() -> midlet.startApp());
        for (int i = 0; i < 200 && midlet.mainMenu == old; i++) {
            Thread.sleep(50);
        }
        waitForMainScreen();
        return midlet;
    }

    /** Waits until the main screen is shown and no recalculation runs. */
    static void waitForMainScreen() throws Exception {
        for (int i = 0; i < 200; i++) {
            if (midlet.mainMenu != null && current() == midlet.mainMenu && !midlet.mainMenu.recalculating) {
                // As on the phone, the user sees the screen painted before pressing a key.
                screen();
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the main screen did not come up, showing " + current());
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Sends each key to whatever screen is current when it is pressed. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            Displayable screen = current();
            Method keyPressed = screen.getClass().getMethod("keyPressed", int.class);
            onEventThread(() -> {
                try {
                    keyPressed.invoke(screen, key);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            settle();
        }
    }

    /**
     * Runs the events a key or command left queued, such as the steps of a change of screen and
     * the repaint, until none is left.
     */
    static void settle() throws Exception {
        Field queue = Display.class.getDeclaredField("eventDispatcher");
        queue.setAccessible(true);
        Object dispatcher = queue.get(Display.getDisplay(midlet));
        Field head = dispatcher.getClass().getDeclaredField("head");
        head.setAccessible(true);
        do {
            onEventThread(() -> { });
        } while (head.get(dispatcher) != null);
    }

    static void onEventThread(Runnable task) throws Exception {
        Object done = new Object();
        Throwable[] failure = new Throwable[1];
        boolean[] finished = new boolean[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            synchronized (done) {
                finished[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!finished[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (!finished[0]) throw new AssertionError("the event thread did not run the task");
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    /** Paints the current screen into an image of its size and returns its pixels. */
    static int[] screen() throws Exception {
        Displayable screen = current();
        int w = screen.getWidth(), h = screen.getHeight();
        Image image = Image.createImage(w, h);
        Method paint = screen.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        onEventThread(() -> {
            try {
                paint.invoke(screen, image.getGraphics());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * Whether the line of text at top, in that colour, is exactly what the program's bitmap font
     * draws for text from x = 2.
     */
    static boolean shows(int[] screen, int top, String text, int color) throws Exception {
        return shows(screen, 2, 5, top, text, color);
    }

    /** The same for text placed at x with the font's alignment, 5 from x or 4 centred on it. */
    static boolean shows(int[] screen, int x, int align, int top, String text, int color) throws Exception {
        int w = current().getWidth(), h = current().getHeight();
        Image image = Image.createImage(w, h);
        onEventThread(() -> {
            Graphics g = image.getGraphics();
            g.setColor(color);
            midlet.font.drawString(g, x, top, text, align, 1);
        });
        int[] expected = new int[w * h];
        image.getRGB(expected, 0, w, 0, 0, w, h);
        int inked = 0;
        for (int y = top; y <= top + midlet.font.getFontHeight() && y < h; y++) {
            for (int i = 1; i < w - 6; i++) {
                boolean drawn = (expected[y * w + i] & 0xFFFFFF) == color;
                if (drawn != ((screen[y * w + i] & 0xFFFFFF) == color)) return false;
                if (drawn) inked++;
            }
        }
        return inked > 0;
    }

    /** Whether line N of the main screen's views, which start at y = 2, shows text in black. */
    static boolean lineShows(int line, String text) throws Exception {
        return shows(screen(), 2 + line * midlet.font.getFontHeight(), text, 0);
    }

    static void addRecords(String name, byte[]... records) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (byte[] record : records) {
            store.addRecord(record, 0, record.length);
        }
        store.closeRecordStore();
    }

    static byte[][] records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        byte[][] records = new byte[store.getNumRecords()][];
        for (int i = 0; i < records.length; i++) {
            records[i] = store.getRecord(i + 1);
        }
        store.closeRecordStore();
        return records;
    }

    /** A date packed as the program packs it. */
    static int date(int day, int month, int year) {
        return (year - 2006) * 384 + (month - 1) * 32 + day;
    }

    /** A refill in the layout FuelScreen writes: litres and price in hundredths. */
    static byte[] record(String name, int mileage, int litres, int remaining, int date, int price, int trackKm)
            throws Exception {
        byte[] n = name.getBytes("UTF-8");
        byte[] r = new byte[n.length + 14];
        r[0] = (byte) n.length;
        System.arraycopy(n, 0, r, 1, n.length);
        int[] fields = {mileage >> 24, mileage >> 16, mileage >> 8, mileage, litres >> 8, litres, remaining,
                date >> 8, date, price >> 8, price, trackKm >> 8, trackKm};
        for (int i = 0; i < fields.length; i++) {
            r[n.length + 1 + i] = (byte) fields[i];
        }
        return r;
    }
}
