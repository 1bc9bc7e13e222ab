// Stand-in for the form platform (kd.bos): calls a service of another app. The app's service
// is a stand-in class <app>.<service without its leading I> (e.g. pmm.PmmGoodsSameRuleService),
// whose static method of that name is invoked with the arguments.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        try {
            Class<?> service = Class.forName(appId + "." + serviceName.substring(1));
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new IllegalArgumentException("no method " + methodName + " in " + serviceName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service " + serviceName + " of " + appId + " failed", e);
        }
    }
}
