// Stand-in for comScore's InstrumentedFragmentActivity: a plain support FragmentActivity, nothing measured.
package com.comscore.instrumentation;

import android.support.v4.app.FragmentActivity;

public class InstrumentedFragmentActivity extends FragmentActivity {
}
