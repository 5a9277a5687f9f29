package app.filters;

import app.platform.ApiClient;

/**
 * The address source of an e-mail field that the player fills in alone: it offers no address.
 */
public class EmailInputFilter extends ApiClient {

    public EmailInputFilter() {
        super(null);
    }

    @Override
    public void setTextListener(TextListener listener) {
    }
}
