// Stand-in for android.support.v7.app.AppCompatActivity (support library, served only as an AAR):
// a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
