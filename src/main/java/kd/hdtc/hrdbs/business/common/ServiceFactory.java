/*
 * Looks up service implementations by the simple name of their interface and returns them wrapped
 * in a proxy built by ServiceFactoryUtils. The name-to-type map is filled once, lazily, from the
 * scanned packages on the first lookup, and all callers share it afterwards. getService reuses a
 * singleton held by TypesContainer, while createInstance builds a fresh object on each call. Both
 * resolve the type name through getServiceName, which throws when the name is unknown.
 */
package kd.hdtc.hrdbs.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.ServiceFactoryUtils;

/**
 * 服务工厂
 */
public class ServiceFactory {

    private static final Log LOG = LogFactory.getLog(ServiceFactory.class);
    /**
     * Keys are interface simple names and values are the type names handed to TypesContainer.
     * Because the package is dropped, two interfaces with the same simple name share one entry.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();
    /**
     * Volatile, so a thread that reads true also sees the map contents written before the flag was
     * set.
     */
    private static volatile boolean inited = false;
    /**
     * Packages handed to ServiceFactoryUtils.getServiceInfo for scanning; the lookup map is filled
     * from these packages alone.
     */
    private static final Map<String, String> SCAN_PACKAGE_MAP = ImmutableMap.of(
            // external
            "kd.hdtc.hrdbs.business.application.external", "",
            "kd.hdtc.hrdbs.business.application.external.entity", "",
            // application
            "kd.hdtc.hrdbs.business.application.service.metadata", "",
            "kd.hdtc.hrdbs.business.application.service.rule", "",
            // domain
            "kd.hdtc.hrdbs.business.domain.metadata", "",
            "kd.hdtc.hrdbs.business.domain.rule", "",
            // entity
            "kd.hdtc.hrdbs.business.domain.metadata.entity", "",
            "kd.hdtc.hrdbs.business.domain.ext", "",
            // domain entity
            "kd.hdtc.hrdbs.business.entity", "");

    private static void initServiceMap() {
        // Double-checked locking: the outer test skips the lock once loading is done, and the
        // inner test stops a thread that waited on the lock from scanning a second time.
        if (!inited) {
            synchronized (ServiceFactory.class) {
                if (!inited) {
                    SERVICE_MAP.putAll(ServiceFactoryUtils.getServiceInfo(SCAN_PACKAGE_MAP));
                    // Set only after putAll completes, so no reader on the unlocked path sees a
                    // half-filled map.
                    inited = true;
                    LOG.info("ServiceFactory inited, {} service inited", SERVICE_MAP.size());
                }
            }
        }
    }

    /**
     * 从TypesContainer中获取Service单例对象，生成AOP代理对象
     *
     * @param clazz 接口类型
     * @return 服务对象
     */
    public static <T> T getService(final Class<T> clazz) {
        // Example: getService(IRuleParseDomainService.class) looks up the key
        // "IRuleParseDomainService", takes the registered singleton and proxies it as that
        // interface.
        return (T) ServiceFactoryUtils.createProxyService(getService(clazz.getSimpleName()), clazz);
    }

    /**
     * 创建新的Service对象，生成AOP代理对象
     *
     * @param clazz 接口类型
     * @return 服务对象
     */
    public static <T> T createInstance(final Class<T> clazz) {
        Object obj = TypesContainer.createInstance(getServiceName(clazz.getSimpleName()));
        return (T) ServiceFactoryUtils.createProxyService(obj, clazz);
    }

    /**
     * 从TypesContainer中获取Service单例对象
     *
     * @param serviceName 接口简单类名
     * @return 服务对象
     */
    public static Object getService(final String serviceName) {
        return TypesContainer.getOrRegisterSingletonInstance(getServiceName(serviceName));
    }

    /**
     * Triggers the lazy load first, so every public lookup works without any prior setup call.
     */
    private static String getServiceName(final String clazzName) {
        initServiceMap();
		String className = SERVICE_MAP.get(clazzName);
        // An unknown name is an error, not a null result; the localized message embeds the
        // requested simple name.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT,
                    ResManager.loadKDString("%s对应的服务实现未找到",
                            "ServiceFactory_0", "hrmp-hric-common", new Object[0]),
                    clazzName));
        }
        return className;
    }

}
