package kd.hdtc.hrdbs.common.util;

import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 服务工厂工具：查找每个服务接口的实现类并用代理包装
 */
public class ServiceFactoryUtils {

    private static final String IMPL_PACKAGE = ".impl";

    /**
     * Maps each interface declared in a scanned package to the concrete class of that package's
     * impl sub-package that implements it. Classes are loaded without being initialised; a package
     * that holds no classes adds nothing.
     *
     * @param scanPackages scanned package names
     * @return interface simple name -> implementing class name
     */
    public static Map<String, String> getServiceInfo(Map<String, String> scanPackages) {
        final ClassPath classPath;
        try {
            classPath = ClassPath.from(ServiceFactoryUtils.class.getClassLoader());
        } catch (IOException ex) {
            throw new IllegalStateException("can not scan the class path", ex);
        }
        Map<String, String> serviceInfo = new HashMap<>();
        for (String packageName : scanPackages.keySet()) {
            List<Class<?>> implClasses = loadClasses(classPath, packageName + IMPL_PACKAGE).stream()
                    .filter(ServiceFactoryUtils::isRegistrable).collect(Collectors.toList());
            for (Class<?> service : loadClasses(classPath, packageName)) {
                if (!service.isInterface()) {
                    continue;
                }
                findImplClass(service, implClasses)
                        .ifPresent(implClass -> serviceInfo.put(service.getSimpleName(), implClass.getName()));
            }
        }
        return serviceInfo;
    }

    private static List<Class<?>> loadClasses(ClassPath classPath, String packageName) {
        return classPath.getTopLevelClasses(packageName).stream()
                .sorted(Comparator.comparing(ClassPath.ClassInfo::getName))
                .<Class<?>>map(ClassPath.ClassInfo::load)
                .collect(Collectors.toList());
    }

    private static boolean isRegistrable(Class<?> clazz) {
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            return false;
        }
        return Arrays.stream(clazz.getConstructors()).anyMatch(ctor -> ctor.getParameterCount() == 0);
    }

    /**
     * A class that names the interface directly wins over one that inherits it.
     */
    private static Optional<Class<?>> findImplClass(Class<?> service, List<Class<?>> implClasses) {
        Optional<Class<?>> direct = implClasses.stream()
                .filter(clazz -> Arrays.asList(clazz.getInterfaces()).contains(service)).findFirst();
        return direct.isPresent() ? direct : implClasses.stream().filter(service::isAssignableFrom).findFirst();
    }

    /**
     * @param target  service object
     * @param service interface type
     * @return an object of the interface type that forwards every call to the target and rethrows
     * the target's own exception
     */
    public static Object createProxyService(Object target, Class<?> service) {
        return Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        });
    }
}
