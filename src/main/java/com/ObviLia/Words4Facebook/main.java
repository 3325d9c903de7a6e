/*
 * Shows a random word and its description from an XML resource, and launches the app in package
 * com.facebook.katana while logging each launch through DataHelper. The word map is parsed on the
 * first loadWordToView call and reused for every refresh. The DataHelper opened in onCreate is
 * shared by the launch button and the statistics dialog and is closed in onDestroy. Tapping either
 * text searches an online dictionary for the word, a long press copies the pressed text, and the
 * options menu offers sharing and the usage statistics.
 */
package com.ObviLia.Words4Facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class main extends Activity {
	/**
	 * Word-to-description map; null until loadWordToView first needs it, then kept for the
	 * activity's lifetime.
	 */
	private HashMap<String, String> dict; 
	private DataHelper sqlData;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Opened before any listener is attached, since the launch button and the stats dialog
        // both read it.
        sqlData = new DataHelper(this);//SQLite database
        
        //Ad request with test devices
        AdRequest ar = new AdRequest();
	ar.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
	ar.addTestDevice("34150D34B359A47F65F7D2AE65A6CEB0"); // Test phone
	((AdView) findViewById(R.id.adView)).loadAd(ar);
        
        //Run Facebook
        ImageButton btn = (ImageButton) findViewById(R.id.btnRun);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		try
		{
            		// This is the only place a use is logged, and it runs before the launch is
            		// attempted.
            		sqlData.insertUseage();

			Intent intent = new Intent("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Naming the class makes the intent explicit, so that package must be installed;
			// otherwise startActivity throws and the catch below shows a toast.
			intent.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");
			startActivity(intent);
			// Finishing after the launch removes this screen, and onDestroy then closes the
			// database.
			finish();
		}
		catch (Exception e)
		{
			Toast.makeText(main.this, "Unable to run facebook, is it installed?", Toast.LENGTH_LONG).show();
		}
            }
        });
        
        //Pick a new random word
        ImageButton btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	loadWordToView();
        		
            	
                // Each refresh also requests a new ad, with the same test devices.
                AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(ar);
            }
        });
        
        //Load the first word
        TextView txtWord = (TextView)findViewById(R.id.txtWordTitle);
        TextView txtDesc = (TextView)findViewById(R.id.txtWordDesc);
        // Runs before the listeners are attached, so a word is shown as soon as the screen
        // appears.
        loadWordToView();
        
        //attach event to word
        txtWord.setOnClickListener(wordClick);
        txtDesc.setOnClickListener(wordClick);
        
        //Long click to copy text
        txtWord.setOnLongClickListener(copyText);
        txtDesc.setOnLongClickListener(copyText);
        
    }
	
	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy so the compiled statements and the connection are released
		// with the activity.
		sqlData.close();
		super.onDestroy();
	}
	
	//Share method
	public void share()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
    	TextView txtWord = (TextView)findViewById(R.id.txtWordTitle);
        TextView txtDesc = (TextView)findViewById(R.id.txtWordDesc);
        // The shared text is the shown word, a colon, its description and the store link.
        String shareStr = txtWord.getText() + ": " + txtDesc.getText() + " - http://market.android.com/details?id=com.ObviLia.Words4Facebook";
        intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing");
        intent.putExtra(Intent.EXTRA_TEXT, shareStr);
        // Wrapping in a chooser lets the user pick the receiving app each time.
        this.startActivity(Intent.createChooser(intent, "Select an action for sharing"));
        
	}
	
	//Open the chosen word in an online dictionary
		View.OnClickListener wordClick = new View.OnClickListener()
		{
			public void onClick(View view) {
				TextView txtWordView = (TextView)findViewById(R.id.txtWordTitle);
        		// Reads the title view rather than the tapped one, so tapping the description also
        		// looks up the word.
        		Uri uri = Uri.parse("http://www.google.com/dictionary?langpair=en|en&q="+txtWordView.getText()+"&hl=en&aq=f");
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);
			}
		};
		
		//Copies text to your clip board
		View.OnLongClickListener copyText = new View.OnLongClickListener()
		{
			public boolean onLongClick(View view) {
				 // Gets a handle to the clipboard service.
            	ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            	// Casting the pressed view means each long press copies only the text of the view
            	// that was pressed.
            	TextView txtView = (TextView)view;
            	// Copy the view's text
            	clipboard.setText(txtView.getText());
            	Toast.makeText(main.this, "Copied Text to Clipboard", Toast.LENGTH_SHORT).show();
				
				// Returning true consumes the long press, so the click listener does not also fire
				// and open the dictionary.
				return true;
			}
		};
	
	private void loadWordToView()
	{
		try {
			
			TextView txtWord = (TextView)findViewById(R.id.txtWordTitle);
			TextView txtDesc = (TextView)findViewById(R.id.txtWordDesc);

			// Parsing happens once; later refreshes reuse the map.
			if(dict == null)
                dict = loadXmlIntoMemory(this);
			
			//Choose a word at random
			Random rnd = new Random();
	    	// nextInt needs a positive bound, so the resource must yield at least one entry.
	    	int rndInt = rnd.nextInt(dict.size());
        	
	    	//Display word
	    	// The index and the array both come from dict.size(), so rndInt is always in range
	    	// even though key order is arbitrary.
	    	String[] keyArray = dict.keySet().toArray(new String[dict.size()]);
	    	SpannableString keyUnder = new SpannableString(keyArray[rndInt]);
			// The underline spans the whole word.
			keyUnder.setSpan(new UnderlineSpan(), 0, keyUnder.length(), 0);
	    	txtWord.setText(keyUnder);
            txtDesc.setText(dict.get(keyArray[rndInt]));//Display description
                
		} catch (XmlPullParserException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        case R.id.itmShare:
	        	share();
	            return true;
	        case R.id.itmStats:
	        	SessionDialog();
	            return true;
	        default:
	            // Unlisted items are also reported as handled.
	            return true;
	        }
	    }
	
	public static HashMap<String,String> loadXmlIntoMemory(Context context) throws XmlPullParserException, IOException {

		HashMap<String,String> allPhrases = new HashMap<String,String>();
		// getXml returns a parser that reads the compiled XML resource as a stream of events.
		XmlResourceParser xpp = context.getResources().getXml(R.xml.dictionary);
		
		try {
			// The first next moves past the start of the document; the loop then checks each
			// current event before advancing.
			xpp.next();
			int eventType = xpp.getEventType();
		
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only entry start tags are read, and other tags, text and end tags are skipped. A
				// repeated word replaces the earlier description, and a missing attribute is
				// stored as null.
				if (xpp.getEventType()==XmlPullParser.START_TAG && xpp.getName().equals("entry")) {
					String word = xpp.getAttributeValue(null, "word");
					String desc = xpp.getAttributeValue(null, "desc");
					allPhrases.put(word,desc);
				}
				xpp.next();
				eventType = xpp.getEventType();
			}
		} finally {
			// Closing in finally frees the parser even when a parse error propagates.
			xpp.close();
		}
		return allPhrases;
	}
	
	private void SessionDialog()
	{
		final Dialog dialog = new Dialog(this);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater l = LayoutInflater.from(this);
		View v = l.inflate(R.layout.useagestats,null);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		//Dim the background
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A value of 0.3 dims the screen behind the dialog only lightly.
		lp.dimAmount = .3f;
		dialog.getWindow().setAttributes(lp);
		
		//Update statusbox
		TextView txtDayAvg = (TextView)dialog.findViewById(R.id.dlTxtDayAvg);
		// The views exist once setContentView has run, so they can be filled after show; each
		// figure is its own query on sqlData.
		txtDayAvg.setText(String.valueOf(sqlData.getDailyAvg()));
		TextView txtWeek = (TextView)dialog.findViewById(R.id.dlTxtWeek);
		txtWeek.setText(String.valueOf(sqlData.getWeekCount()));
		TextView txtMonth = (TextView)dialog.findViewById(R.id.dlTxtMonth);
		txtMonth.setText(String.valueOf(sqlData.getMonthCount()));
		TextView txtPrevMonth = (TextView)dialog.findViewById(R.id.dlTxtPrevMonth);
		txtPrevMonth.setText(String.valueOf(sqlData.getPrevMonthCount()));
		TextView txtTotal = (TextView)dialog.findViewById(R.id.dlTxtTotal);
		txtTotal.setText(String.valueOf(sqlData.getTotalRuns()));
		// Warns that launches not made through the in-app button are missing from these counts.
		Toast.makeText(this, "Does not include useage from running facebook directly", Toast.LENGTH_SHORT).show();
	}
    
}
