/*
 * Shows the remote score board for the saved nickname and lets the player save a new one. onCreate
 * reads the "Name" and "mask" preferences and loads the board page in the WebView with both as
 * query parameters. The save handler writes the name, passes the stored total to
 * SendGet.SendGetStat, then closes, reloads this screen or hands control back to IndexActivity.
 */
package com.obberio.miningman;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

public class BoardActivity extends AppCompatActivity {

    private EditText mNameEditText;
    private SharedPreferences mMemory;
    private String mName,mUsermask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board);
        mNameEditText= (EditText)findViewById(R.id.editTextName);

        mMemory = getSharedPreferences("mem",MODE_PRIVATE);
        mName = mMemory.getString("Name","");
        mUsermask= mMemory.getString("mask","null");
        WebView BoardView = (WebView)findViewById(R.id.webviewboard);
        // With no saved name a fixed nickname is sent instead; a saved one is URL-encoded first.
        if(!mName.equals("")){
            mNameEditText.setText(mName);
            BoardView.loadUrl("http://leaderboard.example/api/puncher_leaderboard.php?user_mask="+mUsermask+"&nickname="+Uri.encode(mName));
        }
        else{
            BoardView.loadUrl("http://leaderboard.example/api/puncher_leaderboard.php?user_mask="+mUsermask+"&nickname=list55511");

        }
    }


    public void SaveNameOnClick(View view) {
        SharedPreferences.Editor editor = mMemory.edit();
        editor.putString("Name",mNameEditText.getText().toString());
        editor.apply();
        SendGet mSendGet=new SendGet(getApplicationContext());
        mSendGet.SendGetStat(mMemory.getInt("MainScore",0));
        // mName still holds the value read in onCreate, so this compares the typed text with the
        // name the board was loaded with.
        if(mName.equals(mNameEditText.getText().toString())){
            // Extras are present when IndexActivity opened this screen after a round; tempScore 1
            // is nonzero, so the new menu adds one point and goes on toward another round.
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
        else{
            // A changed name relaunches this screen with the same intent and extras, so the board
            // reloads and the next save takes the unchanged-name path.
            finish();
            startActivity(getIntent());
        }
    }
}
