/*
 * Contract for asking for several runtime permissions at once. createIntent hands the array to
 * Companion, which puts it in a request Intent. getSynchronousResult returns a result without
 * launching when the array is empty or every permission is already granted. parseResult rebuilds a
 * map from permission name to granted flag out of the two extras of the returned Intent. Companion
 * writes the permissions extra under the same key that parseResult reads.
 */
package d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Requests permissions.
 * <p>
 * Input: array of {@link String}s representing permissions
 * to be requested.
 * <p>
 * Output: a map of permissions to Boolean status values indicating whether each
 * permission has been granted or denied.
 */
public final class RequestMultiplePermissions
    extends ActivityResultContract<String[], Map<String, Boolean>> {

  @Override
  public Intent createIntent(Context context, String[] input) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(input, "input");
    // The context is checked but not used, because the Intent depends only on the permission
    // names.
    return Companion.createIntent(input);
  }

  @Override
  public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(input, "input");

    // With no permissions there is nothing to request, so a result comes back without launching.
    if (input.length == 0) {
      return new ActivityResultContract.SynchronousResult<>(MapsKt.emptyMap());
    }

    // Starts true, so the all-granted map is built unless the loop finds a permission that is not
    // granted.
    boolean allGranted = true;
    // One permission not granted is enough to need the request, so the loop stops and null is
    // returned.
    for (String permission : input) {
      // For input CAMERA and RECORD_AUDIO, with CAMERA granted and RECORD_AUDIO denied, the second
      // check fails, the loop breaks and the method returns null.
      boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? true : false;
      if (!granted) {
        allGranted = false;
        break;
      }
    }
    ActivityResultContract.SynchronousResult<Map<String, Boolean>> synchronousResult = null;
    if (allGranted) {
      // A LinkedHashMap keeps input order. A repeated permission ends up as a single key.
      Map<String, Boolean> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(
          input.length), 16));

      // Every value is true, since this branch runs only after every permission passed the check.
      for (String permission : input) {
        kotlin.Pair<String, Boolean> entry = TuplesKt.to(permission, true);
        map.put(entry.getFirst(), entry.getSecond());
      }

      synchronousResult = new ActivityResultContract.SynchronousResult<>(map);
    }

    return synchronousResult;
  }

  @Override
  public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
    Map<String, Boolean> map;
    // A non-OK result code, a missing intent or missing extras all give the same result as empty
    // input.
    if (resultCode != Activity.RESULT_OK) {
      map = MapsKt.emptyMap();
    } else if (intent == null) {
      map = MapsKt.emptyMap();
    } else {
      String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
      int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
      // If either array is missing, the result is an empty map even when the other array is
      // present.
      if (grantResults == null || permissions == null) {
        map = MapsKt.emptyMap();
      } else {
        // The flags keep the order of grantResults, so they line up with permissions by index.
        Collection<Boolean> grantedFlags = new ArrayList<>(grantResults.length);

        for (int grantResult : grantResults) {
          // Any code other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as false.
          grantedFlags.add(grantResult == PackageManager.PERMISSION_GRANTED);
        }
        // zip stops at the shorter list, so three names with two results give a map of two
        // entries. toMap keeps the last flag for a repeated name.
        map = MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), grantedFlags));
      }
    }
    return map;
  }

  /**
   * Shared instance used by createIntent to build the request intent.
   */
  public static final Companion Companion = new Companion(null);

  /**
   * Holds the Intent builder. The private constructor and the marker constructor mean only the
   * static Companion field creates an instance.
   */
  public static final class Companion {
    private Companion() {
    }

    public Intent createIntent(String[] input) {
      Intrinsics.checkNotNullParameter(input, "input");
      // The permissions extra uses the same key that parseResult reads back.
      Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS"))
          .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
      // Throws if the built Intent is null; otherwise it returns that same Intent.
      Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
      return intent;
    }

    /**
     * The marker parameter only picks this constructor. The static field passes null, and the
     * value is never read.
     */
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
