/*
 * Shows the help layout; its close handler either just finishes or, when opened with extras,
 * returns to IndexActivity.
 */
package com.obberio.miningman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void CloseHelp(View view) {
        // Extras mark the first-level launch from the menu; tempScore 1 makes the new menu add a
        // point and go on to start the round.
        if(getIntent().getExtras()!=null){
            Intent intent = new Intent(this, IndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tempScore",1);
            intent.putExtra("nextlevel",false);
            startActivity(intent);
            finish();
        }
        else{
            finish();
        }
    }
}
