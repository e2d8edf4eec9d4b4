/*
 * Defines an immutable message type whose behaviour all runs through one dispatch method. Callers
 * pass an operation code, which DispatchCases.MAP turns into one of seven cases: a new instance, a
 * new Builder, message metadata, the shared default instance, or a lazily created parser. The
 * default instance is built once when the class loads. The static block then registers it with
 * GeneratedMessageBase, so it can be looked up by class before any dispatch call.
 */
package unnamed;

public final class AppSettingsMessage extends GeneratedMessageBase<AppSettingsMessage, AppSettingsMessage.Builder> implements MessageOrBuilder {
    private static final AppSettingsMessage DEFAULT_INSTANCE = new AppSettingsMessage();
    /**
     * Volatile so that the unlocked read in case 5 sees a parser fully built inside the
     * synchronized block.
     */
    private static volatile Parser<AppSettingsMessage> PARSER = null;
    private int bitField0;
    private int version;
    private String stringValue = "";
    private SubMessage subMessage;

    public static final class Builder extends GeneratedMessageBase.BuilderBase<AppSettingsMessage, Builder> implements MessageOrBuilder {
        public Builder() {
            // Every Builder starts from the shared default instance rather than an empty message.
            super(AppSettingsMessage.getDefaultInstance());
        }
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The requested operation is translated to its case through the dispatch table
        switch (DispatchCases.MAP[i - 1]) {
            case 1:
                return new AppSettingsMessage();
            case 2:
                return new Builder();
            case 3:
                // The metadata pairs the default instance with a five-entry object array.
                Object[] objArr = new Object[]{"", "", "", DefaultValues.getDefaultValue(), ""};
                return newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser parser;
                // Fast path returns an existing parser without locking; otherwise the field is
                // read again under the class lock, so two racing threads still create only one
                // parser.
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (AppSettingsMessage.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageBase.ParserImpl<>(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
                return parser;
            case 6:
                return Byte.valueOf((byte) 1);
            case 7:
                return null;
            // Any code that maps outside cases 1 to 7 throws.
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already set when it is
        // registered here.
        GeneratedMessageBase.registerDefaultInstance(AppSettingsMessage.class, DEFAULT_INSTANCE);
    }

    public static AppSettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
