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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

import kd.hdtc.hrdbs.business.common.ServiceFactory;

/**
 * Host platform stand-in: does the host's part of calling the module from the command line.
 * <pre>
 * call &lt;ServiceInterfaceSimpleName&gt; &lt;method&gt; [arg...]   an argument is JSON text or @file
 * sql &lt;file&gt;                                          runs the file's statements on the host database
 * show &lt;formNumber&gt;                                    prints the designer metadata of that form
 * </pre>
 * The host database is the setting {@code hrdbs.host.db}, here by default a file under target/.
 */
public class HostExample {

    public static void main(String[] args) throws Throwable {
        Logger.getLogger("").setLevel(Level.WARNING);
        if (System.getProperty(HostDb.URL_PROPERTY) == null) {
            System.setProperty(HostDb.URL_PROPERTY, "jdbc:h2:file:" + Paths.get("target", "hostdb", "host").toAbsolutePath());
        }
        try {
            run(args);
        } finally {
            HostDb.close();
        }
    }

    private static void run(String[] args) throws Throwable {
        if (args.length >= 3 && "call".equals(args[0])) {
            print(call(args[1], args[2], Arrays.copyOfRange(args, 3, args.length)));
        } else if (args.length == 2 && "sql".equals(args[0])) {
            HostDb.runScript(read("@" + args[1])).forEach(HostExample::print);
        } else if (args.length == 2 && "show".equals(args[0])) {
            String id = HostMeta.idByNumber(args[1]);
            print(id == null ? null : HostMeta.load(id));
        } else {
            System.err.println("usage: call <ServiceInterfaceSimpleName> <method> [arg...] | sql <file> | show <formNumber>");
            System.exit(2);
        }
    }

    private static void print(Object result) {
        System.out.println(JSON.toJSONStringWithDateFormat(plain(result), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * @return the value with each entity object turned into a map of its values
     */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            object.getDataEntityType().getProperties().forEach(property -> map.put(property.getName(), plain(object.get(property.getName()))));
            return map;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key, plain(item)));
            return map;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(HostExample::plain).collect(Collectors.toList());
        }
        if (value instanceof Object[]) {
            return Arrays.stream((Object[]) value).map(HostExample::plain).collect(Collectors.toList());
        }
        return value;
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
