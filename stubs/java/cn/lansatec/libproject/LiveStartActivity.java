// Stand-in for the Lansatec liveness camera screen (the liveness engine is outside code): no valid licence for the SDK is in the tree, so it refuses the licence it is given, as the SDK does: the engine does not run and the run is reported as failed.
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LiveStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("fail", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
