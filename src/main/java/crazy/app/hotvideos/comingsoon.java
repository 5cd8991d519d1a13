package crazy.app.hotvideos;

import android.app.Activity;
import android.os.Bundle;

/**
 * The upload screen: upload is not offered yet.
 */
public class comingsoon extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comingsoon);
    }
}
