// Stand-in for gomobile's go.Seq runtime: keeps the context and the references that the
// binding's proxies take; there is no Go side to load.
package go;

import java.util.HashMap;
import java.util.Map;

public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    private static Object context;
    private static final Map<Integer, Integer> goRefs = new HashMap<>();

    public static void touch() {
    }

    public static void setContext(Object ctx) {
        context = ctx;
    }

    public static synchronized void trackGoRef(int refnum, Proxy obj) {
        goRefs.put(refnum, 1);
    }

    public static synchronized void incGoRef(int refnum, Proxy obj) {
        goRefs.merge(refnum, 1, Integer::sum);
    }
}
