/*
 * Shares the loaded video ad between loading and playing through one static field.
 */
package ir.obranor;

/**
 * The video ad that initVideo loads and that VideoActivity plays.
 */
final class VideoAdConfig {
    static VideoAdLoader current;
}
