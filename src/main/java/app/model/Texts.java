/*
 * Wraps a LocalizedText builder behind chained setters, one per language. build returns the
 * message with only the languages that were set.
 */
package app.model;

import app.data.GameDataProto.LocalizedText;

/**
 * Builds the static texts of {@link app.client.LocalizedStrings} as data-file {@link LocalizedText}s.
 */
public final class Texts {

    /**
     * Only the static builder() is used, so no instance is ever made.
     */
    private Texts() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns this, so calls chain, for example
     * builder().english("Hi").polish("Cześć").build().
     */
    public static final class Builder {
        private final LocalizedText.Builder text = LocalizedText.newBuilder();

        public Builder english(String english) {
            text.setEnglish(english);
            return this;
        }

        public Builder portuguese(String portuguese) {
            text.setPortuguese(portuguese);
            return this;
        }

        public Builder spanish(String spanish) {
            text.setSpanish(spanish);
            return this;
        }

        public Builder polish(String polish) {
            text.setPolish(polish);
            return this;
        }

        public LocalizedText build() {
            return text.build();
        }
    }
}
