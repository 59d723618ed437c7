package ir.obranor;

/**
 * VideoActivity sets its result code from these constants: 1 is OK, -1 is user cancel and -2 is
 * failed.
 */
public interface OnVideoResultListener extends Proguard {
    /**
     *
     * @param result value of this parameter represents that ad video is watched by user or no.
     *
     *  use inner static fields in Obranor for values of result!!!
     *
     *  if result == Obranor.OBRANOR_RESULT_OK then,
     *  that completely watched by user
     *
     */
    void onResult(int result);
}
