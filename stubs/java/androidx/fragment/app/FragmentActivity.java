/* Stand-in for androidx.fragment's FragmentActivity: the activity base the app and Flutter use. */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {}
