/*
 * Base class for contracts that build an Intent from a typed input and turn the result code and
 * returned Intent into a typed output. A caller asks getSynchronousResult first and launches the
 * Intent from createIntent only when it returns null.
 */
package d;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Turns an input into an {@link Intent} to launch and parses the result that comes back.
 *
 * @param <I> type of the input required to launch
 * @param <O> type of the output produced
 */
public abstract class ActivityResultContract<I, O> {
  /**
   * Holder for a value that is available without launching anything.
   *
   * @param <T> type of the result
   */
  public static final class SynchronousResult<T> {
    /**
     * Set only in the constructor and never checked for null.
     */
    private final T value;

    public SynchronousResult(final T value) {
      this.value = value;
    }

    /**
     * Returns the value exactly as given to the constructor, which may be null.
     */
    public final T getValue() {
      return this.value;
    }
  }

  /**
   * Creates the intent to be launched.
   *
   * @param context context
   * @param input   type-safe input
   * @return intent to be launched
   */
  public abstract Intent createIntent(Context context, I input);

  /**
   * Optionally provides a result without launching anything.
   *
   * @param context context
   * @param input   type-safe input
   * @return null if there is no immediate result
   */
  public SynchronousResult<O> getSynchronousResult(Context context, I input) {
    // The null check runs even though this default never uses the context, so a null context
    // throws at once.
    Intrinsics.checkNotNullParameter(context, "context");
    // Returning null means the intent from createIntent must be launched. Subclasses override this to
    // answer without launching.
    return null;
  }

  /**
   * Converts a result code and the returned intent to the output type.
   *
   * @param resultCode the integer result code
   * @param intent     the returned {@link Intent}
   * @return output from the result parser
   */
  public abstract O parseResult(int resultCode, Intent intent);
}
