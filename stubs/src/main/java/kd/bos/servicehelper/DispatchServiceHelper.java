package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host platform stand-in: calls the services apps expose. The host registers a service object
 * under its cloud, app and name; a call finds it by cloud and app, or by the "cloud.app" prefix,
 * and runs the public method of that name taking that many arguments.
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "." + appId + "/" + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return invokeService(cloudId + "." + appId, appId, serviceName, methodName, args);
    }

    public static Object invokeService(String factoryQualifiedPrefix, String appId, String serviceName, String methodName,
            Object... args) {
        Object service = SERVICES.get(factoryQualifiedPrefix + "/" + serviceName);
        if (service == null) {
            throw new IllegalArgumentException("no service " + serviceName + " under " + factoryQualifiedPrefix);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause()
                            : new IllegalStateException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        throw new IllegalArgumentException("service " + serviceName + " has no method " + methodName);
    }
}
