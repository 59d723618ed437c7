package ir.obranor;

/**
 * Compare result with the Obranor constants: 1 is OK, -1 is user cancel and -2 is failed.
 */
public interface OnAudioResultListener  extends Proguard {
    /**
     *
     * @param result value of this parameter represents whether the audio ad was completed by user or not.
     *
     *  use inner static fields in Obranor for values of result!!!
     *
     *  if result == Obranor.OBRANOR_RESULT_OK then,
     *  the ad was completed by user
     *
     */
    void onResult(int result);
}
