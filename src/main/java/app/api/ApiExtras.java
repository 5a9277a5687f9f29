/*
 * Immutable value holding an optional api string; it converts to a Bundle through toBundle and is
 * compared by that string alone. Instances come from Builder.build, and DEFAULT is one such build.
 */
package app.api;

import android.os.Bundle;

import app.services.ServiceApi.Bundleable;

public class ApiExtras implements Bundleable {
    public static final ApiExtras DEFAULT = builder().build();
    private final String api;

    ApiExtras(String api, ApiExtrasMarker marker) {
        this.api = api;
    }

    public static Builder builder() {
        return new Builder(null);
    }

    /**
     * The "api" key is written only when api is non-null, so an instance without it, such as
     * DEFAULT as built here, yields an empty Bundle.
     */
    public final Bundle toBundle() {
        Bundle toReturn = new Bundle();
        if (api != null) {
            toReturn.putString("api", api);
        }

        return toReturn;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ApiExtras)) {
            return false;
        } else {
            ApiExtras other = (ApiExtras)obj;
            return ObjectUtils.equal(this.api, other.api);
        }
    }

    @Override
    public final int hashCode() {
        return ObjectUtils.hash(this.api);
    }

    public static class Builder {
        private String api;

        Builder(BuilderMarker marker) {
        }

        public ApiExtras build() {
            return new ApiExtras(this.api, null);
        }
    }
}
