package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Registers listeners and handlers for hooked methods and dispatches hooked calls to them.
 */
public class MethodHooks {
    public static final String LOG_TAG;
    private static boolean initialized;
    private static boolean enabled;
    private static volatile boolean paused;
    private static final AtomicInteger activeCount;
    private static Map<Method, CopyOnWriteArrayList<MethodHook>> listenersByMethod;
    private static Map<Method, MethodAction> handlersByMethod;
    private static Class<?> hookClass;
    private static BridgeHandle handler;
    private static boolean loaded;
    static boolean checked;
    static boolean overrideFlag;
    private static final String[] stringTable;

    static {
        LOG_TAG = MethodHooks.class.getSimpleName();
        activeCount = new AtomicInteger();
        listenersByMethod = new HashMap<Method, CopyOnWriteArrayList<MethodHook>>();
        handlersByMethod = new HashMap<Method, MethodAction>();
        stringTable = new String[53];
        Arrays.fill(stringTable, "");
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Loads the hook module class once and creates the handler from it. A failure is logged and
     * gives false.
     */
    private static boolean tryLoadModule(Context c, ApptimizeRuntime ar) {
        if (handler != null) {
            return true;
        }
        if (hookClass == null) {
            hookClass = loadClassFromJar(c, Payloads.MODULE, stringTable[29]);
        }
        try {
            if (hookClass == null) {
                throw new ClassNotFoundException(stringTable[29]);
            }
            handler = (BridgeHandle) hookClass.getDeclaredConstructor().newInstance();
            return true;
        } catch (ReflectiveOperationException | ClassCastException e) {
            ar.getLog().log(LOG_TAG, stringTable[30], ThrowableFormatter.format(e));
            return false;
        }
    }

    /**
     * Every failing step returns false before initialized is set, so register and
     * registerWithParams ignore calls until the whole sequence has passed.
     */
    public static synchronized boolean initialize(Context c, ApptimizeRuntime ar) {
        if (supportsApi20() && Features.hooksDisabled) {
            return false;
        }
        loadClasses();
        if (!tryLoadModule(c, ar)) {
            return false;
        }
        if (!handler.prepare()) {
            return false;
        }
        // Runs after prepare and before enable, so hooks are switched on only once this test shows
        // they take effect.
        if (!checkCalendarHook()) {
            return false;
        }
        if (!handler.enable()) {
            return false;
        }
        Bootstrap.run();
        initialized = true;
        return true;
    }

    /**
     * Loads the listed classes ahead of use. The first failure ends the list, and the error is
     * ignored.
     */
    private static void loadClasses() {
        try {
            Class.forName(stringTable[8]);
            Class.forName(stringTable[0]);
            Class.forName(stringTable[10]);
            Class.forName(stringTable[4]);
            Class.forName(stringTable[12]);
            Class.forName(stringTable[2]);
            Class.forName(stringTable[3]);
            Class.forName(stringTable[13]);
            Class.forName(stringTable[5]);
            Class.forName(stringTable[6]);
            Class.forName(stringTable[1]);
            Class.forName(stringTable[11]);
            Class.forName(stringTable[9]);
            Class.forName(stringTable[7]);
        } catch (Exception ignored) {
        }
    }

    /**
     * The throw only jumps to the catch block, so the reset runs exactly when initialization has
     * not completed.
     */
    static void verifyOrReset() {
        try {
            if (isInitialized()) {
                return;
            }
            throw new Exception();
        } catch (Exception ignored) {
            if (supportsApi20()) {
                Runtime.getRuntime().gc();
            }
            checked = false;
        }
    }

    /**
     * Registers listeners on two methods and then calls them. It succeeds only if those calls
     * leave both checked and overrideFlag set.
     */
    private static boolean checkCalendarHook() {
        try {
            addListener(ClassHooks.class.getDeclaredMethod("a", String.class), new BoolListener(), 1, false);
            ClassHooks.a(stringTable[15]);
            addListener(GregorianCalendar.class.getDeclaredMethod(stringTable[14]), new CalendarListener(), 0, false);
            new GregorianCalendar().setGregorianChange(new Date());
            return checked && overrideFlag;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * loaded is set before any check, so a second call returns even if the first one gave up on
     * SDK below 9 or a failed module load.
     */
    public static synchronized void start(ApptimizeRuntime ar, Context c) {
        if (loaded) {
            return;
        }
        loaded = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        if (!tryLoadModule(c, ar)) {
            return;
        }
        enabled = invokeCheck(ar, StorageHelper.getCacheFile(c).getAbsolutePath());
    }

    /**
     * Reflection failures are logged and reported as false rather than thrown.
     */
    private static boolean invokeCheck(ApptimizeRuntime runtime, String cacheFilePath) {
        try {
            Method check = hookClass.getMethod(stringTable[17], String.class);
            return (Boolean) check.invoke(null, cacheFilePath);
        } catch (NoSuchMethodException exception) {
            runtime.getLog().log(LOG_TAG, stringTable[20], ThrowableFormatter.format(exception));
            return false;
        } catch (IllegalAccessException exception) {
            runtime.getLog().log(LOG_TAG, stringTable[18], ThrowableFormatter.format(exception));
            return false;
        } catch (InvocationTargetException exception) {
            runtime.getLog().log(LOG_TAG, stringTable[19], ThrowableFormatter.format(exception));
            return false;
        }
    }

    /**
     * The native hook is installed once per method and is skipped when addHandler has already
     * hooked it. When revision is not 0, nothing is registered and Logger.PE_FLAGGED is flipped
     * instead.
     */
    static synchronized void addListener(Method method, MethodHook methodHook, int argCount, boolean debug) {
        int revision = MethodHook.revision;
        boolean registered = listenersByMethod.containsKey(method);
        if (revision == 0) {
            if (!registered) {
                if (!handlersByMethod.containsKey(method)) {
                    handler.hook(method, argCount, debug);
                }
                listenersByMethod.put(method, new CopyOnWriteArrayList<MethodHook>());
            }
            listenersByMethod.get(method).add(methodHook);
            return;
        }
        Logger.PE_FLAGGED = !Logger.PE_FLAGGED;
    }

    public static synchronized void register(Method method, MethodHook methodHook) {
        if (isInitialized()) {
            addListener(method, methodHook, 0, false);
        }
    }

    public static synchronized void registerWithParams(Method method, MethodHook methodHook) {
        if (isInitialized()) {
            int paramCount = method.getParameterTypes().length;
            // Methods with more than five parameters are rejected, and the count is passed on as
            // argCount.
            if (paramCount > 5) {
                throw new IllegalArgumentException(stringTable[52]);
            }
            addListener(method, methodHook, paramCount, false);
        }
    }

    /**
     * Only the listener map is checked, so a method that has only a handler still gets a listener.
     */
    public static synchronized void registerIfAbsent(Method method, MethodHook methodHook) {
        if (!listenersByMethod.containsKey(method)) {
            register(method, methodHook);
        }
    }

    public static synchronized void registerWithParamsIfAbsent(Method method, MethodHook methodHook) {
        if (!listenersByMethod.containsKey(method)) {
            registerWithParams(method, methodHook);
        }
    }

    public static void addListenerFor(MethodHook methodHook, Class<?> clazz, String methodName, Class<?>... paramTypes) {
        try {
            registerWithParams(Methods.find(clazz, methodName, paramTypes), methodHook);
        } catch (NoSuchMethodException ignored) {
        }
    }

    /**
     * Walks up the superclass chain until getSuperclass returns null. With singleShot, each
     * class's loop stops after its first declared method whether or not the name matched.
     */
    public static void registerByName(Class<?> targetClass, String methodName, MethodHook methodHook) {
        boolean singleShot = MethodHook.singleShot;
        if (targetClass == null) {
            return;
        }
        for (Method m : targetClass.getDeclaredMethods()) {
            if (m.getName().equals(methodName)) {
                registerIfAbsent(m, methodHook);
            }
            if (singleShot) {
                break;
            }
        }
        registerByName(targetClass.getSuperclass(), methodName, methodHook);
    }

    /**
     * A second handler for the same method replaces the first without hooking again.
     */
    static synchronized void addHandler(Method method, MethodAction methodAction) {
        int revision = MethodHook.revision;
        if (revision == 0 && !handlersByMethod.containsKey(method)) {
            if (!listenersByMethod.containsKey(method)) {
                handler.hook(method, 0, false);
            }
        }
        handlersByMethod.put(method, methodAction);
        if (Logger.PE_FLAGGED) {
            MethodHook.revision = revision + 1;
        }
    }

    public static Object invoke2(Object target, Method method, Object bridgedReturn, Object... args) {
        // Paused View calls return the bridged value without dispatching and are not counted in
        // activeCount.
        if (paused && target instanceof View) {
            return bridgedReturn;
        }
        try {
            activeCount.incrementAndGet();
            InvocationTask task = new InvocationTask(target, method, bridgedReturn, args);
            return Tracer.trace(LOG_TAG, bridgedReturn, task);
        } finally {
            activeCount.decrementAndGet();
        }
    }

    static Object dispatch(Object target, Method method, Object originalReturn, Object[] args) {
        boolean singleShot = MethodHook.singleShot;
        MethodAction handler;
        CopyOnWriteArrayList<MethodHook> listeners;
        // Only the lookups need the lock. A CopyOnWriteArrayList iterates over a snapshot, so
        // listeners added during dispatch do not disturb the loop.
        synchronized (MethodHooks.class) {
            handler = handlersByMethod.get(method);
            listeners = listenersByMethod.get(method);
        }
        // A handler's result takes the place of the listeners
        if (handler != null) {
            return handler.handle(method, target, originalReturn);
        }
        if (listeners != null) {
            for (MethodHook hook : listeners) {
                hook.onInvoked(method, target, args, originalReturn);
                // With singleShot set, only the first registered listener is notified.
                if (singleShot) {
                    break;
                }
            }
        }
        return originalReturn;
    }

    static boolean supportsApi20() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * API above 23 gives true and API below 23 gives false. On 23 the answer depends on the field,
     * and a missing field counts as true.
     */
    static boolean needsWorkaround() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            return false;
        }
        try {
            Field field = Build.VERSION.class.getField(stringTable[16]);
            return field.getInt(null) != 0;
        } catch (Exception e) {
            return true;
        }
    }

    /** Writes the jar to the cache once, then loads a class from it through a reflectively created class loader. */
    private static Class<?> loadClassFromJar(Context context, String encodedJar, String name) {
        try {
            byte[] jarBytes = Payloads.decode(encodedJar);
            File jarCache = new File(context.getCacheDir(), stringTable[23] + name + stringTable[28]);
            Object loader = jarCache;
            if (MethodHook.revision == 0) {
                if (!jarCache.exists()) {
                    // The jar is written to a temp file and then renamed, so the cache name never
                    // points at a half-written jar. An existing cache file is reused without being
                    // rewritten.
                    File tmpJar = File.createTempFile(stringTable[26], stringTable[22], context.getCacheDir());
                    try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(tmpJar))) {
                        jos.putNextEntry(new JarEntry(stringTable[27]));
                        jos.write(jarBytes);
                        jos.closeEntry();
                    } catch (IOException e) {
                        //noinspection ResultOfMethodCallIgnored
                        tmpJar.delete();
                        throw e;
                    }
                    //noinspection ResultOfMethodCallIgnored
                    tmpJar.renameTo(jarCache);
                }
                Class<?> loaderClass = Class.forName(stringTable[24]);
                Constructor<?> constructor = loaderClass.getConstructor(String.class, String.class, String.class, ClassLoader.class);
                loader = constructor.newInstance(jarCache.getPath(), context.getCacheDir().getAbsolutePath(), null, MethodHooks.class.getClassLoader());
            }
            Method classLookup = loader.getClass().getMethod(stringTable[25], String.class);
            return (Class<?>) classLookup.invoke(loader, stringTable[21]);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
