/*
 * Falling back to key order keeps two keys with equal values from comparing as equal; for {c:0,
 * a:1, b:1} the order is c, a, b.
 */
package compare;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their value, earliest first, and equal values by key.
 */
public class ValueComparator implements Comparator<String> {

    private final Map<String, Long> base;

    public ValueComparator(Map<String, Long> base) {
        this.base = base;
    }

    @Override
    public int compare(String a, String b) {
        int result = Long.compare(base.get(a), base.get(b));
        return result != 0 ? result : a.compareTo(b);
    }
}
