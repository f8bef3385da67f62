package d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jd.g_2;
import jd.k_2;

import nd.d_2;

import wc.o_2;

import app.collections.e0_2;
import app.collections.h_2;
import app.collections.n_2;

/**
 * Requests permissions.
 * <p>
 * Input: array of {@link String}s representing permissions
 * to be requested.
 * <p>
 * Output: a map of permissions to Boolean status values indicating whether each
 * permission has been granted or denied.
 */
public final class b_2
    extends d.a_2<String[], Map<String, Boolean>> {

  @Override
  public Intent a(Context context, String[] input) {
    k_2.e(context, "context");
    k_2.e(input, "input");
    return a.a(input);
  }

  @Override
  public d.a_2.a_3<Map<String, Boolean>> b(Context context, String[] input) {
    k_2.e(context, "context");
    k_2.e(input, "input");

    // With no permissions there is nothing to request, so a result comes back without launching.
    if (input.length == 0) {
      return new d.a_2.a_3<>(e0_2.g());
    }

    boolean allGranted = true;
    // One permission not granted is enough to need the request, so the loop stops and null is
    // returned.
    for (String permission : input) {
      boolean granted = androidx.core.content.a_2.a(context, permission) == PackageManager.PERMISSION_GRANTED ? true : false;
      if (!granted) {
        allGranted = false;
        break;
      }
    }
    d.a_2.a_3<Map<String, Boolean>> synchronousResult = null;
    if (allGranted) {
      // A LinkedHashMap keeps input order. A repeated permission ends up as a single key.
      Map<String, Boolean> map = new LinkedHashMap<>(d_2.b(e0_2.d(
          input.length), 16));

      for (String permission : input) {
        wc.k_2<String, Boolean> entry = o_2.a(permission, true);
        map.put(entry.c(), entry.d());
      }

      synchronousResult = new d.a_2.a_3<>(map);
    }

    return synchronousResult;
  }

  @Override
  public Map<String, Boolean> c(int resultCode, Intent intent) {
    Map<String, Boolean> map;
    // A non-OK result code, a missing intent or missing extras all give the same result as empty
    // input.
    if (resultCode != Activity.RESULT_OK) {
      map = e0_2.g();
    } else if (intent == null) {
      map = e0_2.g();
    } else {
      String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
      int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
      if (grantResults == null || permissions == null) {
        map = e0_2.g();
      } else {
        // The flags keep the order of grantResults, so they line up with permissions by index.
        Collection<Boolean> grantedFlags = new ArrayList<>(grantResults.length);

        for (int grantResult : grantResults) {
          grantedFlags.add(grantResult == PackageManager.PERMISSION_GRANTED);
        }
        map = e0_2.l(n_2.O(h_2.n(permissions), grantedFlags));
      }
    }
    return map;
  }

  /**
   * Shared instance used by a to build the request intent.
   */
  public static final a_2 a = new a_2(null);

  public static final class a_2 {
    private a_2() {
    }

    public Intent a(String[] input) {
      k_2.e(input, "input");
      // The permissions extra uses the same key that c reads back.
      Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS"))
          .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
      k_2.d(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
      return intent;
    }

    public a_2(g_2 $constructor_marker) {
      this();
    }
  }
}
