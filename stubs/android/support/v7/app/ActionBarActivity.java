// Stand-in for support library's ActionBarActivity (removed in support 28): the old name of
// AppCompatActivity.
package android.support.v7.app;

@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
