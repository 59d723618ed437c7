package ir.obranor;

/**
 *
 * this interface defined for ignoring methods for obfuscation
 *
 */
public interface Proguard {
}
