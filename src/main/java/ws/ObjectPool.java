/*
 * Generic pool that lends objects out and takes them back, with subclasses supplying create,
 * validate and expire. Idle objects are kept with their check-in time. checkOut drops those idle
 * for more than 30 seconds or failing validation, lends the first usable one, and otherwise
 * creates a new one. Both methods synchronize on the pool.
 */
package ws;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ObjectPool<T> {


    private final long expirationTime = 30000;

    /**
     * Maps each object to the time it was checked out (locked) or checked in (unlocked), in
     * milliseconds.
     */
    private final Hashtable<T, Long> locked, unlocked;

	public ObjectPool() {
		locked = new Hashtable<T, Long>();
		unlocked = new Hashtable<T, Long>();
	}

	protected abstract T create();

	public abstract boolean validate(T o);

	public abstract void expire(T o);

	public synchronized T checkOut() {
		long now = System.currentTimeMillis();
		T t;
		if (unlocked.size() > 0) {
			Enumeration<T> e = unlocked.keys();
			while (e.hasMoreElements()) {
				t = e.nextElement();
				// Example: an object checked in at 1000 ms and requested at 31001 ms has been idle
				// 30001 ms, which exceeds 30000, so it is expired.
				if ((now - unlocked.get(t)) > expirationTime) {
					// object has expired
					unlocked.remove(t);
					expire(t);
					t = null;
				} else {
					if (validate(t)) {
						unlocked.remove(t);
						locked.put(t, now);
						return t;
					} else {
						// object failed validation
						unlocked.remove(t);
						expire(t);
						t = null;
					}
				}
			}
		}
		// no objects available, create a new one
		t = create();
		locked.put(t, now);
		return t;
	}

	public synchronized void checkIn(T t) {
		// Any object is accepted, even one this pool never lent, and becomes available to later
		// checkOut calls.
		locked.remove(t);
		unlocked.put(t, System.currentTimeMillis());
	}
}
