// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database SDK, not
// served by any registry here): one in-memory JSON tree per process. Values are kept as Firebase
// keeps them: maps of children, Long for whole numbers, Double, String, Boolean; lists are stored
// as children "0", "1", ... and read back as lists.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<List<String>, ValueEventListener>> listeners = new ArrayList<>();
    /**
     * Listeners and completion callbacks run on this daemon thread, not on the Android main thread
     * as in the Firebase SDK.
     */
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseDatabase-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    void callback(Runnable runnable) {
        callbacks.execute(runnable);
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        listeners.add(new java.util.AbstractMap.SimpleImmutableEntry<>(path, listener));
        report(path, listener);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getKey().equals(path) && entry.getValue() == listener);
    }

    private void report(List<String> path, ValueEventListener listener) {
        final Object value = read(path);
        callback(() -> listener.onDataChange(new DataSnapshot(value)));
    }

    /** Calls the listeners of every location at, above or below the changed one. */
    private void changed(List<String> path) {
        for (Map.Entry<List<String>, ValueEventListener> entry : listeners) {
            List<String> watched = entry.getKey();
            int common = Math.min(watched.size(), path.size());
            if (watched.subList(0, common).equals(path.subList(0, common))) {
                report(watched, entry.getValue());
            }
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return toValue(node);
    }

    synchronized void write(List<String> path, Object value) {
        store(path, toStored(value));
        changed(path);
    }

    @SuppressWarnings("unchecked")
    private void store(List<String> path, Object stored) {
        if (path.isEmpty()) {
            root.clear();
            if (stored instanceof Map) root.putAll((Map<String, Object>) stored);
            return;
        }
        // walk down, creating maps (a leaf on the way is replaced by a map, as Firebase does)
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (stored == null) return;
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (stored == null) {
            node.remove(last);
            // empty parents vanish
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, stored);
        }
    }

    private static Object toStored(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        Map<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (key.isEmpty() || key.matches(".*[/.#$\\[\\]].*")) {
                    throw new DatabaseException("Invalid key: " + key);
                }
                Object child = toStored(entry.getValue());
                if (child != null) children.put(key, child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toStored(list.get(i));
                if (child != null) children.put(String.valueOf(i), child);
            }
        } else {
            // This stub refuses plain objects, while Firebase maps their public fields and getters
            // to children.
            throw new DatabaseException("Cannot store a value of " + value.getClass().getName());
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * A copy of a stored node; a map whose keys are all small non-negative integers becomes a list.
     */
    private static Object toValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> children = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object key : children.keySet()) {
            String k = (String) key;
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                array = false;
                break;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (array && max < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toValue(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            copy.put((String) entry.getKey(), toValue(entry.getValue()));
        }
        return copy;
    }
}
