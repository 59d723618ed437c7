/*
 * One-method callback that receives a boolean full-screen ad load result.
 */
package ir.obranor;

public interface OnFullAdLoadResultListener extends Proguard {
    void onResult(boolean result);
}
