package device;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The program starts from the manifest's launcher activity and shows the loading screen.
 */
public class StartTest extends DeviceTest {

    @Test
    public void theLauncherShowsTheLoadingScreen() throws Exception {
        String loading = Device.launch().screen();
        assertTrue(loading.startsWith("screen LoadingScreen"));
        assertTrue(loading.contains("name=progressBar"));
    }
}
