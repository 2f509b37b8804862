package fentemex;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

/**
 * Map sorted by key that keeps every value put under a key, in the order they were put.
 */
class DuplicateMap
{
    TreeMap map = new TreeMap();

    public void put(String key, Object value)
    {
        ArrayList values = (ArrayList) map.get(key);
        if (values == null)
        {
            values = new ArrayList();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * The first value put under the key, or null.
     */
    public Object get(String key)
    {
        return get(key, 0);
    }

    /**
     * The n-th value (from 0) put under the key, or null when there are not that many.
     */
    public Object get(String key, int n)
    {
        ArrayList values = (ArrayList) map.get(key);
        if (values == null || n < 0 || n >= values.size())
            return null;
        return values.get(n);
    }

    public Set keySet()
    {
        return map.keySet();
    }
}
