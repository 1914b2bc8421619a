/*
 * Dispatches service calls through DispatchServiceHelper. invokeIscbService fixes the cloud to
 * "isc" and the app to "iscb" and uses the inherited invokeBizService. invokeCommonService checks
 * the app's ISV: for "kingdee" it calls invokeBizService directly, and for any other app it calls
 * by the prefix "cloudId.appId". Results are cast to the caller's type without checking.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class MSServiceHelper extends HRMServiceHelper {

    private static final Log LOG = LogFactory.getLog(MSServiceHelper.class);

    /**
     * 调用 isc 云 iscb 应用的服务
     *
     * @param serviceName
     * @param methodName
     * @param paras
     */
    public static <T> T invokeIscbService(String serviceName, String methodName, Object... paras) {
        // The unchecked cast means a wrong T fails with ClassCastException only where the caller
        // uses the result.
        return (T) invokeBizService("isc", "iscb", serviceName, methodName, paras);
    }

    /**
     * 调用服务方法：isv 为 kingdee 的应用直接调用，其它应用以 cloudId.appId 为前缀调用
     */
    public static <T> T invokeCommonService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {

        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        // Example: a non-kingdee app "demo" in cloud "hr" is called with the prefix "hr.demo".
        if (StringUtils.equals(appInfo.getIsv(), "kingdee")) {
            return (T) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, paras);
        }else{
            String factoryQualifiedPrefix = String.join(".", cloudId, appId);
            return invokeServiceByPrefix(factoryQualifiedPrefix, appId, serviceName, methodName, paras);
        }
    }

    public static <T> T invokeServiceByPrefix(String factoryQualifiedPrefix, String appId, String serviceName, String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeService(factoryQualifiedPrefix, appId, serviceName, methodName, paras);
    }


}
