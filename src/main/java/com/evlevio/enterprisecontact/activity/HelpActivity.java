/*
 * Shows the help screen under the app's shared custom title bar and inflates the help menu into
 * the options menu.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.TitleUtil;

public class HelpActivity extends Activity {

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before setContentView, and setFeatureInt
        // can only supply the title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.help);
        context = this;
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        TitleUtil t = new TitleUtil();
        t.initalTitle(this, getResources().getString(R.string.about_help), true,false);
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }
    
}
