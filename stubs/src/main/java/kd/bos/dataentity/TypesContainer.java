package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Host platform stand-in: the type container that builds and keeps service objects by class name.
 */
public class TypesContainer {

    private static final Map<String, Object> SINGLETONS = new HashMap<>();

    /**
     * Re-entrant: a constructor may ask for other instances while it runs.
     */
    public static synchronized Object getOrRegisterSingletonInstance(String className) {
        Object instance = SINGLETONS.get(className);
        if (instance == null) {
            instance = createInstance(className);
            SINGLETONS.put(className, instance);
        }
        return instance;
    }

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("can not create " + className, ex);
        }
    }
}
