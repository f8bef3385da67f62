package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Always launches, because b is not overridden. The caller's intent is passed through unchanged,
 * and the result code and intent are wrapped as they come back.
 */
public final class c_2 extends d.a_2<Intent, ActivityResult> {

    @Override
    public Intent a(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return input;
    }

    @Override
    public ActivityResult c(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final a_2 a = new a_2(null);

    public static final class a_2 {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
