/*
 * Opens the about screen, then runs pauseApp and startApp on the event thread. The resume must
 * bring back the earlier main screen and keep the same screen objects, so it is not handled as a
 * first start.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A resume after a pause shows the main screen again without loading again. */
public class PauseResumeTest {

    @Test
    public void resumeShowsTheMainScreenWithoutLoading() throws Exception {
        fuelControl midlet = Phone.restartWith();
        StatsCanvas main = midlet.mainMenu;
        FuelScreen editor = midlet.paramsScreen;
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);

        Phone.onEventThread(() -> {
            midlet.pauseApp();
            midlet.startApp();
        });
        Phone.settle();
        assertSame(main, Phone.current());
        assertSame(main, midlet.mainMenu);
        assertSame(editor, midlet.paramsScreen);
    }
}
