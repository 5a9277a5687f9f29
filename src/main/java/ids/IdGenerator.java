package ids;

import java.util.Random;

/**
 * Draws the value that the entrance screen stores as the default for taking screenshots.
 */
public class IdGenerator {

    private final Random random = new Random();

    public boolean next() {
        return random.nextBoolean();
    }

}
