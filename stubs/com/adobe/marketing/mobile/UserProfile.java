// Stand-in for the Adobe mobile SDK 1.x (not served): user attributes kept in memory.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserProfile {

    private static final Map<String, Object> attributes = new HashMap<>();

    private UserProfile() {
    }

    public static void registerExtension() {
        MobileCore.log("UserProfile registered");
    }

    /**
     * A null value removes the attribute.
     */
    public static void updateUserAttribute(String attributeName, Object attributeValue) {
        synchronized (attributes) {
            if (attributeValue == null) {
                attributes.remove(attributeName);
            } else {
                attributes.put(attributeName, attributeValue);
            }
        }
    }

    public static void removeUserAttribute(String attributeName) {
        synchronized (attributes) {
            attributes.remove(attributeName);
        }
    }

    /**
     * Calls back at once with those of the keys that are set (an empty map when none is).
     */
    public static void getUserAttributes(List<String> keys, AdobeCallback<Map<String, Object>> callback) {
        Map<String, Object> result = new HashMap<>();
        synchronized (attributes) {
            for (String key : keys) {
                if (attributes.containsKey(key)) {
                    result.put(key, attributes.get(key));
                }
            }
        }
        callback.call(result);
    }
}
