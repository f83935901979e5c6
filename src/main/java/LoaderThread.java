/**
 * Runs start-up away from the UI thread. It opens the settings store, reads stored values and
 * swaps negative ones for defaults, then builds each screen in turn and finally shows the main
 * menu. After each build step it adds one to the splash progress counter and repaints, so the
 * loading canvas can show how far start-up has got. The main menu is built before AboutScreen,
 * whose key handler returns to it.
 */
final class LoaderThread extends Thread {
    private final LoadingCanvas splash;

    LoaderThread(LoadingCanvas loadingCanvas) {
        splash = loadingCanvas;
    }

    public final void run() {
        splash.midlet.settings = new RecordStringStore();
        splash.progress++;
        splash.repaint();

        // Keys 1 to 4 are read in turn. A negative result is replaced by a default: 1, 1, 20 and
        // 0.
        splash.midlet.periodMode = splash.midlet.settings.readInt((byte) 1);
        if (splash.midlet.periodMode < 0)
            splash.midlet.periodMode = 1;

        splash.midlet.periodMonths = splash.midlet.settings.readInt((byte) 2);
        if (splash.midlet.periodMonths < 0)
            splash.midlet.periodMonths = 1;

        splash.midlet.periodRefills = splash.midlet.settings.readInt((byte) 3);
        if (splash.midlet.periodRefills < 0)
            splash.midlet.periodRefills = 20;

        splash.midlet.storeNumber = splash.midlet.settings.readInt((byte) 4);
        if (splash.midlet.storeNumber < 0)
            splash.midlet.storeNumber = 0;

        splash.midlet.mainMenu = new StatsCanvas(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.aboutScreen = new AboutScreen(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.paramsScreen = new FuelScreen(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.refillForm = new RefillForm(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.summaries = new SummaryList();
        splash.progress++;
        splash.repaint();

        // Building the font adds no progress step, so progress stops at six.
        splash.midlet.font = new BitmapFont(splash.midlet);

        // If the stored font size is negative, it defaults to 1.
        splash.midlet.fontSize = splash.midlet.settings.readInt((byte) 0);
        if (splash.midlet.fontSize < 0)
            splash.midlet.fontSize = 1;

        // The main menu takes over the display only after every field above is set.
        splash.midlet.mainMenu.startRecalculation();
        splash.display.setCurrent(splash.midlet.mainMenu);
    }
}
