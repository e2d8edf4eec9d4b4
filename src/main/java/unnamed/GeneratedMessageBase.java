/*
 * Abstract base with type parameters for a message and its builder; subclasses answer numbered
 * requests through dynamicMethod. One static map, shared by every subclass, stores one default
 * instance per class. The nested MessageInfo, BuilderBase and ParserImpl each keep the default
 * instance handed to them, and MessageInfo also keeps a string and an object array.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GeneratedMessageBase<M, B> {
    /**
     * Registering a class again replaces its entry; as a ConcurrentHashMap it accepts puts from
     * several threads and rejects null keys or values.
     */
    static final Map<Class<?>, Object> defaultInstanceMap = new ConcurrentHashMap<>();

    public abstract Object dynamicMethod(int i, Object obj, Object obj2);

    protected static <T> void registerDefaultInstance(Class<T> clazz, T defaultInstance) {
        defaultInstanceMap.put(clazz, defaultInstance);
    }

    protected static MessageInfo newMessageInfo(Object defaultInstance, String info, Object[] objects) {
        return new MessageInfo(defaultInstance, info, objects);
    }

    public static final class MessageInfo {
        public final Object defaultInstance;
        public final String info;
        public final Object[] objects;

        public MessageInfo(Object defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }

    public abstract static class BuilderBase<M, B> {
        public final M defaultInstance;

        protected BuilderBase(M defaultInstance) {
            this.defaultInstance = defaultInstance;
        }
    }

    public static final class ParserImpl<M> implements Parser<M> {
        public final M defaultInstance;

        public ParserImpl(M defaultInstance) {
            this.defaultInstance = defaultInstance;
        }
    }
}
