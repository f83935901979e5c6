final class LoaderThread extends Thread {
    private final LoadingCanvas splash;

    LoaderThread(LoadingCanvas loadingCanvas) {
        splash = loadingCanvas;
    }

    /**
     * Loading runs off the UI thread so the splash can repaint. Progress rises once per step, six
     * times in all.
     */
    public final void run() {
        // The store must exist before any readInt call below.
        splash.midlet.settings = new RecordStringStore();
        splash.progress++;
        splash.repaint();

        splash.midlet.minSetting = splash.midlet.settings.readInt((byte) 1);
        // Negative values are replaced by defaults.
        if (splash.midlet.minSetting < 0)
            splash.midlet.minSetting = 1;

        splash.midlet.maxSetting = splash.midlet.settings.readInt((byte) 2);
        if (splash.midlet.maxSetting < 0)
            splash.midlet.maxSetting = 1;

        splash.midlet.defaultSetting = splash.midlet.settings.readInt((byte) 3);
        if (splash.midlet.defaultSetting < 0)
            splash.midlet.defaultSetting = 20;

        splash.midlet.lastSetting = splash.midlet.settings.readInt((byte) 4);
        if (splash.midlet.lastSetting < 0)
            splash.midlet.lastSetting = 0;

        splash.midlet.mainMenu = new StatsCanvas(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.aboutScreen = new AboutScreen(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.paramsScreen = new FuelScreen(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.statsScreen = new RefillForm(splash.midlet);
        splash.progress++;
        splash.repaint();

        splash.midlet.textRenderer = new SummaryList();
        splash.progress++;
        splash.repaint();

        splash.midlet.calcScreen = new BitmapFont(splash.midlet);

        // Read only after every screen exists, just before the first recalculation. The main menu
        // is shown last.
        splash.midlet.startValue = splash.midlet.settings.readInt((byte) 0);
        if (splash.midlet.startValue < 0)
            splash.midlet.startValue = 1;

        splash.midlet.mainMenu.startRecalculation();
        splash.display.setCurrent(splash.midlet.mainMenu);
    }
}
