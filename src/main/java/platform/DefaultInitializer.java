package platform;

import setup.Initializer;

/**
 * The initializer of the store builds, which have nothing to prepare.
 */
public class DefaultInitializer implements Initializer {

    @Override
    public void init() {
    }
}
