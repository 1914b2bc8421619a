package kd.bos.host;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import kd.hdtc.hrdbs.business.common.ServiceFactory;

/**
 * Host platform stand-in: does the host's part of calling the module from the command line.
 * <pre>
 * call &lt;ServiceInterfaceSimpleName&gt; &lt;method&gt; [arg...]   an argument is JSON text or @file
 * </pre>
 */
public class HostExample {

    public static void main(String[] args) throws Throwable {
        if (args.length >= 3 && "call".equals(args[0])) {
            System.out.println(JSON.toJSONString(call(args[1], args[2], Arrays.copyOfRange(args, 3, args.length))));
            return;
        }
        System.err.println("usage: call <ServiceInterfaceSimpleName> <method> [arg...]");
        System.exit(2);
    }

    private static Object call(String serviceName, String methodName, String[] texts) throws Throwable {
        Object service = ServiceFactory.getService(serviceName);
        Method method = Arrays.stream(service.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == texts.length && !m.isBridge())
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no method " + methodName + " with " + texts.length + " arguments"));
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[texts.length];
        for (int i = 0; i < texts.length; i++) {
            String text = read(texts[i]);
            values[i] = types[i] == String.class ? text : JSON.parseObject(text, types[i]);
        }
        try {
            return method.invoke(service, values);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    private static String read(String text) throws IOException {
        if (text.startsWith("@")) {
            return new String(Files.readAllBytes(Paths.get(text.substring(1))), StandardCharsets.UTF_8);
        }
        return text;
    }
}
