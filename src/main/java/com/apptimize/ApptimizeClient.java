/*
 * Routes an app's requests for A/B-tested code paths and dynamic variables through an
 * ExperimentStore, and offers static helpers that check and read settings from a Properties
 * object. executeTest looks up the stored experiment for a test name and, when that value is an
 * ExperimentOverride, hands it to runTestMethod. runTestMethod finds a public no-argument method
 * by reflection, falls back to baseline() when it cannot use it, and returns rather than throws
 * the RuntimeException that the chosen method or baseline raises. getVariable returns a stored
 * value only after its type and optional expected string match, and otherwise returns the
 * variable's default. Log texts and property keys come from a static string table built by prepare
 * and decode when the class is initialized.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeClient {
    // masked string table, unmasked when the class is loaded
    private static final String[] strings = {
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    private final ExperimentStore store;
    private static final String logTag = ApptimizeClient.class.getSimpleName();
    private final EventTracker eventTracker;
    private final Context context;
	private final String appKey;
	/**
	 * Both flushers are used only by flushAll.
	 */
	private final Flusher2 primaryFlusher;
	private final Flusher2 backupFlusher;
	private final ApptimizeRuntime runtime;
	private final ApptimizeOptions options;

    /**
     * Public and not final, so any code can replace it after class initialization.
     */
    public static String clientDescription = decode(prepare(""));

    /**
     * References are stored without null checks. Logger.verbose is a global static, so one client
     * built in debug mode turns verbose logging on for every caller, and nothing here turns it
     * off.
     */
    public ApptimizeClient(ExperimentStore store, EventTracker eventTracker, ApptimizeRuntime runtime, Context context,
                           String appKey, Flusher2 primaryFlusher, Flusher2 backupFlusher, ApptimizeOptions options) {
        this.store = store;
        this.eventTracker = eventTracker;
        this.runtime = runtime;
        this.context = context;
        this.appKey = appKey;
		this.primaryFlusher = primaryFlusher;
		this.backupFlusher = backupFlusher;
        this.options = options;

        // in debug mode, turn on verbose logging
        if (ApptimizeRuntime.debugMode) {
            Logger.verbose = true;
        }
    }

    /**
     * Returns the RuntimeException thrown by the test instead of throwing it, and null otherwise.
     * A failure while looking up the experiment skips runTestMethod and runs baseline directly.
     */
    public RuntimeException executeTest(String testName, ApptimizeTest test) {
        ExperimentOverride override = null;
        try {
            // Experiment keys for tests are built with MessageFormatter from the test name, while
            // getVariable takes its key from VariableAccessor.
            String experimentKey = MessageFormatter.format(strings[12], null, testName);
            ExperimentValue experimentValue = store.getExperiment(experimentKey);
            if (experimentValue == null) {
                Logger.verbose(logTag, strings[10] + testName + strings[11]);
            }

            // without a value, the override check only happens in debug mode
            if (experimentValue != null || ApptimizeRuntime.debugMode) {
                if (experimentValue instanceof ExperimentOverride) {
                    override = (ExperimentOverride)experimentValue;
                } else {
                	//If not implemented then always execute baseline
                    Logger.debug(logTag, strings[15] + testName + strings[14]);
                }
            }
        } catch (Exception ex) {
            // Only a RuntimeException from baseline is caught and returned here.
            Logger.critical(logTag, strings[13], ex);
            try {
                test.baseline();
            } catch (RuntimeException rex) {
                return rex;
            }
            return null;
        }

        // With a null override, runTestMethod runs the default method name and records nothing.
        return runTestMethod(test, override, testName, this.store);
    }

    /**
     * Static so runTestByName can pass a freshly built override. The method name comes from the
     * override or defaults to strings[29]. If that name is missing, a rewritten name is tried. The
     * test falls back to baseline when no method is found, when the method declares a checked
     * exception, or when access fails. Exposure is recorded only on the override path.
     */
    public static RuntimeException runTestMethod(ApptimizeTest test, ExperimentOverride override, String testName, ExperimentStore store) {
        String realMethod = strings[29];
        try {

            try {
                if (override != null) {
                    realMethod = override.getName();
                }

                Method method;

                try {
                    // find the method. It may throw an exception if the method is not implemented.
                    method = test.getClass().getMethod(realMethod);
                } catch (NoSuchMethodException ex) {
                    String canonicalMethod = null;
                    String reportedMethod = realMethod;

                    // Two rewrite rules. The first keeps the original name for the warning; the
                    // second reports the rewritten name.
                    if (realMethod.contains(strings[34])) {
                        canonicalMethod = realMethod.replace(strings[28], strings[47]);
                    } else if (realMethod.contains(strings[39])) {
                        canonicalMethod = realMethod.replace(strings[33], strings[50]);
                        reportedMethod = canonicalMethod;
                    }

                    // if there is a canonical method check for it
                    method = null;
                    // If the rewritten name is also missing, method stays null and the warning
                    // below runs.
                    if (canonicalMethod != null) {
                        try {
                            method = test.getClass().getMethod(canonicalMethod);
                            realMethod = canonicalMethod;
                        } catch (NoSuchMethodException ex2) {
                            method = null;
                        }
                    }

                    // if not found then post a warning and default to baseline.
                    if (method == null) {
                        Logger.warn(logTag, strings[51] + reportedMethod + strings[49] + testName + strings[55]);
                        // realMethod is relabelled before baseline runs, so this label is what the
                        // outer catch logs if baseline throws.
                        realMethod = strings[44];
                        test.baseline();
                        return null;
                    }
                }

                if (override != null) {
                    Logger.debug(logTag, strings[46] + testName + strings[36] + realMethod + strings[45]);
                }

                // make sure every exception in the method signature is a runtime exception.
                for (Class<?> exception : method.getExceptionTypes()) {
                    // A method declaring, for example, IOException is refused and baseline runs
                    // instead. One that declares only IllegalStateException is invoked.
                    if (!RuntimeException.class.isAssignableFrom(exception)) {
                        Logger.warn(logTag, strings[59] + realMethod + strings[35] + testName + strings[42]);
                        realMethod = strings[54];
                        test.baseline();
                        return null;
                    }
                }

                // The record happens before invoke, so exposure counts even when the method then
                // throws.
                if (override != null && store != null)
                {
                    store.record(MessageFormatter.format(strings[48], null, testName));
                }

                // invoke the method. WARNING we have to handle RuntimeExceptions from it.
                method.invoke(test);
            }
            catch (IllegalAccessException ex) {
                // Raised when the reflected method cannot be called from here, for example because
                // it is declared in a class that isn't public.
                Logger.error(logTag, strings[53] + realMethod + strings[30] + testName + strings[31], ex);
                realMethod = strings[37];
                test.baseline();
                return null;
            }
            catch (InvocationTargetException ex) {
                // The cause is what the test method itself threw. A RuntimeException is handed
                // back, an Error is rethrown unchanged, and any other cause is logged and dropped.
                if (ex.getCause() instanceof RuntimeException) {
                    Logger.error(logTag, strings[32] + realMethod + strings[41] + testName + strings[56], ex);
                    return (RuntimeException)ex.getCause();
                } else {
                    Logger.error(logTag, strings[40] + realMethod + strings[52] + testName + strings[57], ex);
                    if (ex.getCause() instanceof Error) {
                        throw (Error)ex.getCause();
                    }
                    return null;
                }
            }
        } catch (RuntimeException rex) {
            // Also catches RuntimeExceptions from the baseline calls above and from the reflection
            // lookups themselves.
            Logger.error(logTag, strings[43] + realMethod + strings[38] + testName + strings[58], rex);
            return rex;
        }
		return null;
    }

    public ExperimentStore getStore()
    {
        return store;
    }

    public EventTracker getEventTracker()
    {
        return eventTracker;
    }

    public ApptimizeConfig getConfig()
    {
        // The config is read from the runtime on every call rather than cached here.
        return runtime.getConfig();
    }

    public void setUserId(String userId) {
        store.setUserId(userId);
    }

    public void trackDouble(String metricName, double value)
    {
        store.trackDouble(metricName, value);
    }

    public void setDouble(String metricName, double doubleValue)
    {
        store.setDouble(metricName, doubleValue);
    }

    public void trackEvent(String event, EventData eventData, Map<String, Object> metadata)
    {
        // The metadata is copied, so later changes by the caller do not reach the store. A null
        // map makes the HashMap constructor throw NullPointerException.
        store.trackEvent(event, eventData, new HashMap<String, Object>(metadata));
    }

    public <T> T getVariable(ApptimizeVar<T> variable)
    {
        // The debug flag is read once, so one lookup sees a single consistent mode.
        boolean debug = ApptimizeRuntime.debugMode;
        T orig = VariableAccessor.defaultValue(variable);
        String experimentKey = VariableAccessor.key(variable);
        ExperimentValue experimentValue = store.getExperiment(experimentKey);
        if (experimentValue == null) {
            // The key is formatted only for the log line; this branch returns right away.
            experimentKey = MessageFormatter.format(experimentKey);
            Logger.verbose(logTag, strings[25] + experimentKey + strings[19]);
            return orig;
        }

        // A type mismatch is logged and reported to diagnostics, and the default is returned.
        if (!experimentValue.getType().equals(VariableAccessor.typeOf(variable))) {
            experimentKey = MessageFormatter.format(experimentKey);
            Logger.warn(logTag, strings[27] + experimentKey + strings[24] + experimentValue.getType() + strings[18]);
            runtime.getDiagnostics().report(DiagnosticCode.VALUE_MISMATCH);
            return orig;
        }

        // if expected value is defined then warn about changes
        String expectedValue = VariableAccessor.expectedString(variable);
        if (expectedValue != null) {
            String value;
            // When the variable declares an expected string, the stored value must be a
            // StringExperimentValue with exactly that string; any other value gets the same
            // warning, diagnostics and default as a type mismatch.
            if (!(experimentValue instanceof StringExperimentValue)) {
                experimentKey = MessageFormatter.format(experimentKey);
                Logger.warn(logTag, strings[26] + experimentKey + strings[20]);
                runtime.getDiagnostics().report(DiagnosticCode.VALUE_MISMATCH);
                return orig;
            }

            value = ((StringExperimentValue)experimentValue).getStringValue();
            if (!expectedValue.equals(value)) {
                experimentKey = MessageFormatter.format(experimentKey);
                Logger.warn(logTag, strings[22] + experimentKey + strings[16] + value + strings[23]);
                runtime.getDiagnostics().report(DiagnosticCode.VALUE_MISMATCH);
                return orig;
            }
        }

        // record must receive the raw key, which is why formatting for the log is done after it.
        store.record(experimentKey);

        T value = orig;

        // Trace: if isAvailable is true, the stored value is used only in debug mode, and
        // otherwise the default is kept. If isAvailable is false, the stored value is used.
        if (experimentValue.isAvailable()) {
            if (debug) value = (T)experimentValue.getValue();
        } else {
            value = (T)experimentValue.getValue();
        }

        experimentKey = MessageFormatter.format(experimentKey);
        Logger.debug(logTag, strings[17] + experimentKey + strings[21] + value);
        return value;
    }

    public void setAttribute(String name, Object value)
    {
        store.setAttribute(name, value);
    }

    public void setScopedValue(ScopeKey scopeKey, String name, Object value)
    {
        store.setScopedValue(scopeKey, name, value);
    }

    public void setScopedValues(ScopeKey scopeKey, Map<String, Object> values)
    {
        store.setScopedValues(scopeKey, values);
    }

    public void clearScope(ScopeKey scopeKey) {
        store.clearScope(scopeKey);
    }

    public Map<String, Object> getScopedValues(ScopeKey scopeKey)
    {
        return store.getScopedValues(scopeKey);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos()
    {
        return store.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getEventLog()
    {
        return store.getEventLog();
    }

    public String getSessionId() {
        return store.getSessionId();
    }

    public void addExperimentListener(Apptimize.OnExperimentRunListener listener) {
        store.addExperimentListener(listener);
    }

    // region validate properties

    static final Set<String> validPropertyKeys;
    /**
     * Both maps translate a raw property value into the value that lookupMapped returns.
     */
    static final Map<String, String> firstValueMap;
    static final Map<String, String> secondValueMap;

    static {
        // Built once at class initialization and wrapped unmodifiable. The set holds up to eight
        // keys, since duplicate adds would collapse.
        Set<String> keys = new HashSet<String>();
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));
        keys.add(decode(prepare("")));

        validPropertyKeys = Collections.unmodifiableSet(keys);

        Map<String, String> firstValues = new HashMap<String, String>();
        firstValues.put(decode(prepare("")), decode(prepare("")));
        firstValues.put(decode(prepare("")), decode(prepare("")));
        firstValues.put(decode(prepare("")), decode(prepare("")));
        firstValues.put(decode(prepare("")), decode(prepare("")));

        firstValueMap = Collections.unmodifiableMap(firstValues);

        Map<String, String> secondValues = new HashMap<String, String>();
        secondValues.put(decode(prepare("")), decode(prepare("")));
        secondValues.put(decode(prepare("")), decode(prepare("")));
        secondValues.put(decode(prepare("")), decode(prepare("")));
        secondValues.put(decode(prepare("")), decode(prepare("")));

        secondValueMap = Collections.unmodifiableMap(secondValues);
    }

    /**
     * Validates all property key-value pairs and trims their values. A ConfigException is thrown for an invalid pair.
     */
    public static void validateProperties(Properties properties) {
        // propertyNames includes keys from the defaults, and setProperty writes the trimmed value
        // into the main table, so defaults are copied to the top level.
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements() ; ) {
            String key = (String)e.nextElement();
            String value = properties.getProperty(key);

            // getProperty returns null for a value that isn't a String, so such an entry fails
            // here too. Pairs before the first bad key have already been trimmed when the
            // exception is thrown.
            if (value == null || !validPropertyKeys.contains(key)) {
            	throw new ConfigException(strings[63] + key);
            }

            properties.setProperty(key, value.trim());
        }
    }

    public static String getFirstMappedValue(Properties p) {
        // An explicit entry wins: if the strings[4] key is present, the value at strings[5] is
        // returned without using the map, even if it is null. containsKey ignores defaults, but
        // getProperty reads them.
        if (p.containsKey(strings[4]))
        {
            return p.getProperty(strings[5]);
        }

        return lookupMapped(p, strings[3], firstValueMap);
    }

    public static String getSecondMappedValue(Properties p) {
        if (p.containsKey(strings[2]))
        {
        	return p.getProperty(strings[1]);
        }

        return lookupMapped(p, strings[0], secondValueMap);
    }

    /**
     * Same pattern as above: the presence test uses strings[62] and the value is read from
     * strings[61].
     */
    public static String getOptionalProperty(Properties p) {
        if (p.containsKey(strings[62]))
        {
        	return p.getProperty(strings[61]);
        }

        return null;
    }

    /**
     * Returns null when the key is absent. A present value must match a map key exactly as stored
     * (validateProperties trims values), or a ConfigException naming the key and value is thrown.
     */
    private static String lookupMapped(Properties p, String key, Map<String, String> map) {
        if (p.containsKey(key)) {
            String value = p.getProperty(key);

            if (!map.containsKey(value)) {
                throw new ConfigException(strings[6] + key + strings[7] + value);
            }

            return map.get(value);
        }
        return null;
    }

    /**
     * Long.parseLong accepts an optional sign and digits only. "12" gives 12, while "1.5", " 12",
     * an empty string, or a number beyond the long range all become ConfigException. An absent key
     * gives null.
     */
    public static Long getLongProperty(Properties p) throws ConfigException {
        String value = p.getProperty(strings[64]);

        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[65]);
            }
        } else {
            return null;
        }
    }

    /**
     * Three states: null when absent. Boolean.valueOf gives TRUE only for "true" in any case, so
     * "yes" gives FALSE.
     */
    public static Boolean getOptionalFlag(Properties p) {
        String value = p.getProperty(strings[60]);
        return (value != null) ? Boolean.valueOf(value) : null;
    }

    public static String getStringValue(Properties p) {
        return p.getProperty(strings[9]);
    }

    /**
     * An absent key gives false, so unlike getOptionalFlag, absent and "false" cannot be told
     * apart.
     */
    public static boolean readBooleanFlag(Properties p) {
        String value = p.getProperty(strings[8]);
        return (value != null) ? Boolean.valueOf(value) : false;
    }


	/**
	 * Flushes the primary queue first. If that flush throws, the backup queue is not flushed.
	 */
	public void flushAll ()
	{
		primaryFlusher.getQueue().flush();
		backupFlusher.getQueue().flush();
	}

	public Context getContext ()
	{
		return context;
	}

	public String getAppKey ()
	{
		return appKey;
	}

	public ApptimizeOptions getOptions ()
	{
		return options;
	}

	/**
	 * Wrapping the arguments in a new ExperimentOverride makes runTestMethod take its override
	 * path, with the debug log and the store record. The method run is whatever that override's
	 * getName returns.
	 */
	public RuntimeException runTestByName (ApptimizeTest t, String name, String method)
	{	return runTestMethod(t, new ExperimentOverride(name, method, false, null, null), name,
			this.store);
	}

	// single-character strings get their first character masked
	private static char[] prepare (String s)
	{
		// toCharArray returns a new array, so the masking below does not touch the argument
		// string.
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			// The loop body always returns or falls through on its first pass; only a
			// one-character array reaches the mask.
			if (length >= 2 || length == 0) {
				return chars;
			}
		} while (length == 0);
		// A one-character input is masked twice: here with 0x27, then in decode with 28, since its
		// only index is 0.
		chars[0] ^= 0x27;
		return chars;
	}

	// unmasks the characters with a repeating five-value key
	private static String decode (char[] chars)
	{
		int length = chars.length;
		int index = 0;
		// Without this return, the do-while would read chars[0] of an empty array and throw
		// ArrayIndexOutOfBoundsException.
		if (length == 0) return "";
		do {
			int key;
			// The key depends on the index modulo 5. For example, index 7 gives 7 % 5 = 2, so the
			// key is 66, and index 5 uses 28 again.
			switch (index % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 39;
					break;
			}
			// The array is changed in place. XOR is its own inverse, so applying the same key
			// twice restores a character.
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
