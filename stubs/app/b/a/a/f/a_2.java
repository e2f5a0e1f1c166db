// Stand-in for the intro-hint library's hint view and builder (shrunk names b.a.a.f.a_2, a_3): shows the info text once per usage id; a tap dismisses it.
package b.a.a.f;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.a.a.c.b_2;
import b.a.a.c.c_2;

public class a_2 extends FrameLayout {

    static final String PREFS = "intro_hints";

    a_2(Context context, String infoText, View target) {
        super(context);
        setBackgroundColor(0xB3000000);
        setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
        TextView info = new TextView(context);
        info.setText(infoText);
        info.setTextColor(Color.WHITE);
        info.setPadding(32, 32, 32, 32);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = at[1] + target.getHeight() / 2;
        addView(info, params);
    }

    public static class a_3 {

        private final Activity activity;
        private int delayMillis;
        private String infoText;
        private View target;
        private String usageId;

        public a_3(Activity activity) {
            this.activity = activity;
        }

        public a_3 a(boolean enabled) {
            return this;
        }

        public a_3 a() {
            return this;
        }

        public a_3 b() {
            return this;
        }

        public a_3 b(boolean enabled) {
            return this;
        }

        public a_3 c(c_2 gravity) {
            return this;
        }

        public a_3 b(b_2 focus) {
            return this;
        }

        public a_3 a(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public a_3 a(String infoText) {
            this.infoText = infoText;
            return this;
        }

        public a_3 a(View target) {
            this.target = target;
            return this;
        }

        public a_3 b(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public void c() {
            if (target == null) {
                return;
            }
            SharedPreferences shown = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (activity.isFinishing() || activity.isDestroyed() || shown.getBoolean(usageId, false)) {
                    return;
                }
                shown.edit().putBoolean(usageId, true).apply();
                ((ViewGroup) activity.getWindow().getDecorView()).addView(new a_2(activity, infoText, target),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }, delayMillis);
        }
    }
}
