/*
 * Protocol buffer support for a Hero message whose accessor table lists no fields, plus a nested
 * HeroClass enum, built from an embedded serialized file descriptor. The file descriptor, message
 * descriptor and field accessor table are created at class load and shared by Hero and
 * HeroBuilder. Parsing goes through PARSER into the stream constructor, which keeps every tag it
 * reads as an unknown field. Builders merge those unknown fields back, so size, equality, hashing
 * and writing depend only on the unknown field set. HeroClass maps the wire numbers 0 to 5 to
 * constants.
 */
package game.hero;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class HeroProto {
    /**
     * Built once at class load from the embedded descriptor text with an empty dependency array;
     * the rest of the file reaches it through getDescriptor().
     */
    private static Descriptors.FileDescriptor fileDescriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\nhero.proto\022\tgame.hero\"a\n\004Hero\"Y\n\tHeroClass\022\013\n\007UNKNOWN\020\000\022\013\n\007WARRIOR\020\001\022\010\n\004MAGE\020\002\022\n\n\006HUNTER\020\003\022\r\n\tBERSERKER\020\004\022\r\n\tALCHEMIST\020\005B\026\n\tgame.heroB\tHeroProto"}, new Descriptors.FileDescriptor[0]);
    /**
     * First message type in the file descriptor; Hero and HeroBuilder both report it as their
     * type.
     */
    private static final Descriptors.Descriptor characterDescriptor = getDescriptor().getMessageTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable fieldAccessorTable;

    static {
        // An empty field-name array, so the accessor table covers no fields.
        String[] ss = new String[0];
        fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(characterDescriptor, ss);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    /**
     * Immutable message whose only data is the inherited unknownFields set, so two Hero instances
     * compare equal exactly when those sets match.
     */
    public static final class Hero extends GeneratedMessageV3 implements MessageOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Shared empty instance; toBuilder and mergeFromCharacter compare against it by identity
         * to skip work.
         */
        private static final Hero defaultInstance = new Hero();

        @Deprecated
        public static final Parser<Hero> PARSER = new AbstractParser<Hero>() {
            @Override
            public Hero parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Hero(input, extensionRegistry);
            }
        };
        /**
         * Cache for isInitialized: -1 means not yet computed, 1 means initialized.
         */
        private byte memoizedIsInitialized;

        private Hero(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            memoizedIsInitialized = -1;
        }

        private Hero() {
            memoizedIsInitialized = -1;
        }

        /**
         * Reads tags until readTag returns 0 at end of input or parseUnknownField returns false on
         * an end-group tag; every other tag and its value go into the unknown field set.
         */
        private Hero(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // Fails with NullPointerException when the registry is null.
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0 && parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            continue;
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly read message so callers such as
                        // HeroBuilder.mergeFrom can recover it; plain IOExceptions are wrapped
                        // first.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    // keep what was read so far before rethrowing
                    this.unknownFields = unknownFields.build();
                    // makeExtensionsImmutable also runs here, so the message attached to the
                    // exception ends in the same state as a fully parsed one.
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            // Normal end of input: the collected unknown fields are frozen into this message.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static Hero getDefaultInstance() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return characterDescriptor;
        }

        public static HeroBuilder newBuilder() {
            // Starts from the default instance, which toBuilder turns into an empty HeroBuilder.
            return defaultInstance.toBuilder();
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // ensureFieldAccessorsInitialized binds the shared table to Hero and HeroBuilder on
            // first use; later calls return the same table.
            return fieldAccessorTable.ensureFieldAccessorsInitialized(Hero.class, HeroBuilder.class);
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new Hero();
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Hero)) {
                // Objects that are not Hero fall back to the superclass comparison.
                return super.equals(o);
            }
            Hero other = (Hero) o;
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        public Parser<Hero> getParserForType() {
            return PARSER;
        }

        public int getSerializedSize() {
            // memoizedSize is -1 until computed; the size equals the unknown fields' serialized
            // size, since writeTo writes nothing else.
            int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            memoizedSize = unknownFields.getSerializedSize();
            this.memoizedSize = memoizedSize;
            return memoizedSize;
        }

        public Hero getDefaultInstanceForType() {
            return defaultInstance;
        }

        public int hashCode() {
            int memoizedHashCode = this.memoizedHashCode;
            // 0 means not yet computed. The result is (779 + descriptorHash) * 29 +
            // unknownFieldsHash; if that sum happens to be 0 it is recomputed on every call.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 779 + getDescriptor().hashCode();
            hash = hash * 29 + unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public final boolean isInitialized() {
            // No required fields are checked, so a first call stores 1 and returns true.
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                memoizedIsInitialized = 1;
                return true;
            }
        }

        public HeroBuilder newBuilderForType() {
            return newBuilder();
        }

        protected HeroBuilder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            // Builder tied to a parent builder, which the runtime notifies through onChanged.
            return new HeroBuilder(parent);
        }

        public HeroBuilder toBuilder() {
            // The default instance needs no merge; any other instance is copied by merging its
            // unknown fields into a new builder.
            return this == defaultInstance ? new HeroBuilder() : new HeroBuilder().mergeFromCharacter(this);
        }

        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Writes only the unknown fields, matching what getSerializedSize counts.
            unknownFields.writeTo(output);
        }

        public enum HeroClass implements ProtocolMessageEnum {
            UNKNOWN(0),
            WARRIOR(1),
            MAGE(2),
            HUNTER(3),
            BERSERKER(4),
            ALCHEMIST(5);

            /**
             * Lookup handed to the protobuf runtime to turn wire numbers into constants through
             * forNumber.
             */
            private static final Internal.EnumLiteMap<HeroClass> internalValueMap = new Internal.EnumLiteMap<HeroClass>() {
                public HeroClass findValueByNumber(int number) {
                    return HeroClass.forNumber(number);
                }
            };
            private static final HeroClass[] VALUES = values();
            private final int value;

            private HeroClass(int value) {
                this.value = value;
            }

            /**
             * Numbers outside 0 to 5 yield null rather than an exception, e.g. forNumber(7)
             * returns null.
             */
            public static HeroClass forNumber(int value) {
                switch (value) {
                    case 0:
                        return UNKNOWN;
                    case 1:
                        return WARRIOR;
                    case 2:
                        return MAGE;
                    case 3:
                        return HUNTER;
                    case 4:
                        return BERSERKER;
                    case 5:
                        return ALCHEMIST;
                    default:
                        return null;
                }
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                // The first enum type declared inside Hero's message descriptor.
                return Hero.getDescriptor().getEnumTypes().get(0);
            }

            @Deprecated
            public static HeroClass valueOf(int value) {
                return forNumber(value);
            }

            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                // Indexes the descriptor's values by ordinal(), which assumes the descriptor lists
                // them in declaration order; e.g. MAGE has ordinal 2 and number 2.
                return getDescriptor().getValues().get(ordinal());
            }

            public final int getNumber() {
                return value;
            }

            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

        }

        /**
         * Mutable builder for Hero; it holds only the unknown fields inherited from
         * GeneratedMessageV3.Builder, which buildPartial hands to a new Hero.
         */
        public static final class HeroBuilder extends GeneratedMessageV3.Builder<HeroBuilder> implements MessageOrBuilder {
            private HeroBuilder() {
                maybeForceBuilderInitialization();
            }

            private HeroBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            /**
             * Parses a whole Hero, then merges it in; on a parse error the finally block still
             * merges the partly read message before the underlying IOException is rethrown.
             */
            public HeroBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Hero parsedHero = null;
                try {
                    parsedHero = Hero.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedHero = (Hero) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedHero != null) {
                        mergeFromCharacter(parsedHero);
                    }
                }
                return this;
            }

            public HeroBuilder mergeFrom(Message other) {
                // Hero instances merge directly; other messages go through the reflective
                // superclass merge.
                if (other instanceof Hero) {
                    return mergeFromCharacter((Hero) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public final HeroBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public HeroBuilder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public final HeroBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return characterDescriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return fieldAccessorTable.ensureFieldAccessorsInitialized(Hero.class, HeroBuilder.class);
            }

            public HeroBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public Hero build() {
                // build differs from buildPartial only by the isInitialized check, which throws
                // when the result reports itself uninitialized.
                Hero result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public Hero buildPartial() {
                // The new Hero takes the builder's unknown fields through the Hero(Builder)
                // constructor; onBuilt then lets the runtime record that this builder was built.
                Hero result = new Hero(this);
                onBuilt();
                return result;
            }

            public HeroBuilder cloneBuilder() {
                return super.clone();
            }

            public Hero getDefaultInstanceForType() {
                return HeroProto.Hero.getDefaultInstance();
            }

            public HeroBuilder mergeFromCharacter(Hero other) {
                // Merging the default instance changes nothing, so it returns early without
                // calling onChanged.
                if (other == HeroProto.Hero.getDefaultInstance()) {
                    return this;
                }
                // Unknown fields from other are merged into those already held rather than
                // replacing them.
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public HeroBuilder clone() {
                // Delegates to cloneBuilder, which returns the superclass clone typed as
                // HeroBuilder.
                return cloneBuilder();
            }

        }

    }

}
