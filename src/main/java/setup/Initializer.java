package setup;

/**
 * A start-up step that runs before the services are created.
 */
public interface Initializer {

    void init() throws Exception;
}
