/*
 * Lazily creates one stateless shared instance; getInstance is synchronized, so concurrent first
 * calls cannot create two.
 */
package ir.obranor;

final class InstanceHolder {

    private static InstanceHolder instance = null;

    private InstanceHolder() {
    }

    static synchronized InstanceHolder getInstance() {
        if (instance == null) instance = new InstanceHolder();
        return instance;
    }
}
