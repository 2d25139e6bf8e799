// Stand-in for androidx's FragmentActivity: an Activity whose getLifecycle() gives an o.getWindowCallback kept at the
// activity's state (the served class gives another Lifecycle type than the one the code calls).
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

import o.getWindowCallback;

public class FragmentActivity extends Activity {
    private final getWindowCallback lifecycle = new getWindowCallback();

    public getWindowCallback getLifecycle() {
        return this.lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycle.setCurrentState(getWindowCallback.asInterface.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.lifecycle.setCurrentState(getWindowCallback.asInterface.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.lifecycle.setCurrentState(getWindowCallback.asInterface.RESUMED);
    }

    @Override
    protected void onPause() {
        this.lifecycle.setCurrentState(getWindowCallback.asInterface.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.lifecycle.setCurrentState(getWindowCallback.asInterface.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.lifecycle.setCurrentState(getWindowCallback.asInterface.DESTROYED);
        super.onDestroy();
    }
}
