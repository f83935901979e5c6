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
        }
        waitForMainScreen();
        return midlet;
    }

    /** Waits until loading has shown the main screen and no recalculation runs. */
    static void waitForMainScreen() throws Exception {
        for (int i = 0; i < 200; i++) {
            if (midlet.mainMenu != null && current() == midlet.mainMenu && !midlet.mainMenu.recalculating) {
                onEventThread(() -> { });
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
            // Lets the repaint the key asked for run before the next key.
            onEventThread(() -> { });
        }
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

    static byte[][] records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        byte[][] records = new byte[store.getNumRecords()][];
        for (int i = 0; i < records.length; i++) {
            records[i] = store.getRecord(i + 1);
        }
        store.closeRecordStore();
        return records;
    }

    /** A record in the layout FuelScreen writes, dated by its packed date. */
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
