import java.io.File;
import java.lang.reflect.Method;

import org.microemu.app.classloader.MIDletClassLoader;

// Loads the game's classes as MicroEmulator loads a MIDlet's, so that their resource reads reach the MIDlet's own files.
final class Midp {
    private static MIDletClassLoader loader;

    static synchronized Class<?> load(String name) throws Exception {
        // A single loader per JVM; synchronized so that concurrent callers share it.
        if (loader == null) {
            // The test loader is the parent; the game's own classes come from target/classes.
            loader = new MIDletClassLoader(Midp.class.getClassLoader());
            loader.disableClassPreporcessing(org.microemu.Injected.class);
            loader.addURL(new File("target/classes").toURI().toURL());
            // A static field of the library: resource reads then go through this loader and find
            // the MIDlet's files.
            org.microemu.app.util.MIDletResourceLoader.classLoader = loader;
        }
        return loader.loadClass(name);
    }

    static Object call(String className, String method, Object... args) throws Throwable {
        return callStatic(load(className), method, args);
    }

    // Calls a static method of a game class by name.
    static Object callStatic(Class<?> type, String method, Object... args) throws Throwable {
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Unwraps the exception so the game's own exception reaches the caller, not
                    // the reflection wrapper.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + method);
    }
}
