// Stand-in for the Firestore client (see FirebaseFirestore): a document's fields when it was read.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return fields != null;
    }

    public boolean contains(String field) {
        return exists() && fields.containsKey(field);
    }

    Object get(String field) {
        return exists() ? fields.get(field) : null;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    /** Fills the class's declared fields named like this document's keys. */
    public <T> T toObject(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            // Every declared non-static field is set, private ones included, whereas Firestore's
            // mapper fills public fields and setters.
            for (Field field : valueType.getDeclaredFields()) {
                Object value = fields.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == int.class) {
                    // Any number is narrowed with intValue, whereas Firestore rejects a value
                    // outside the int range.
                    value = ((Number) value).intValue();
                } else if (value instanceof List) {
                    value = new ArrayList<>((List<?>) value);
                } else if (value instanceof Map) {
                    value = new HashMap<>((Map<?, ?>) value);
                }
                field.setAccessible(true);
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map document " + id + " to " + valueType.getName(), e);
        }
    }
}
