// Stand-in for androidx.appcompat's AppCompatActivity: a framework Activity whose toolbar becomes the framework action bar.
package androidx.appcompat.app;

import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Takes a framework Toolbar, unlike the library, which needs its own Toolbar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
