package device;

import java.nio.file.Path;

import org.junit.Test;

/**
 * Plays the steps file named by the system property "device.steps"; run by {@link Device#main}.
 */
public class StepsRun extends DeviceTest {

    @Test
    public void play() throws Exception {
        Device device = Device.launch();
        System.out.println(device.screen());
        device.awaitLoading();
        device.play(Path.of(System.getProperty("device.steps")), System.out);
    }
}
