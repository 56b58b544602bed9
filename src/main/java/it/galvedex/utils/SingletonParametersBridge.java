package it.galvedex.utils;

import java.util.HashMap;

/**
 * One shared map of values the screens hand to each other without an Intent (e.g. the
 * attachment list of a travel or post being created, under AttachmentsActivity.ATTACHMENTS).
 */
public class SingletonParametersBridge {

    private static SingletonParametersBridge instance;
    private final HashMap<String, Object> parameters = new HashMap<String, Object>();

    private SingletonParametersBridge() {
    }

    public static synchronized SingletonParametersBridge getInstance() {
        if (instance == null) {
            instance = new SingletonParametersBridge();
        }
        return instance;
    }

    /**
     * Stores value under key, replacing any earlier value.
     */
    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /**
     * The value stored under key, or null.
     */
    public Object getParameter(String key) {
        return parameters.get(key);
    }
}
