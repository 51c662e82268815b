/*
 * Shows one fact at a time from a category, a search or the saved favorites, using two view
 * flippers: one holds the "n / total" counter and one holds the fact text. onCreate picks the
 * source from the contentType extra and starts a background task that fills factsList.
 * setTextViewFlippers then draws entry target, and the swipe, button and menu handlers move
 * target, wrap it and redraw. target, factsList and the favorite-star action are shared by every
 * path, and checkIfFavoriteFact runs after a redraw to set the star and reset the cached audio.
 * Favorites are stored keyed by the hash of the fact text, the last category and position are
 * saved so they can be resumed, and speech comes from downloaded audio when a network exists or
 * from the local engine otherwise.
 */
package com.dalvodex.allfacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

/**
 * Acts as its own gesture listener, animation listener and speech-engine init listener, so the
 * gesture filter, the six slide animations and the engine all report back to this activity.
 */
public class FactFlipper extends CustomActivity implements SimpleGestureFilter.SimpleGestureListener, AnimationListener, OnInitListener {	
	/**
	 * animFlag is true between an animation's start and end, and navigation skips the flip while
	 * it is set. isSameFact says the downloaded audio file belongs to the shown fact. running is
	 * true while a search task is active. zeroFavsFlag keeps the counter at "0 / 0" while a
	 * placeholder entry is shown.
	 */
	private boolean 
		animFlag = false, 
		isSameFact = false,
		isRandomFact = false,
		localTTSCheckboxPreference,
		networkFlag = true,
		zeroFavsFlag = false,
		running = false;
	private Animation
		slideLeftIn,
		slideLeftOut,
		slideRightIn,
		slideRightOut,
		slideDownIn,
		slideDownOut;
	private ActionBar.Action 
		showSearch;
	private String
		category,
		parsedText,
		title;
	private MediaPlayer 
		mMp;
	private SimpleGestureFilter
		detector;
	private TextToSpeech
		mTts;
	SharedPreferences 
		preferences;
	private ToggleFavoriteAction
		togFavAction;
	private ProgressDialog
		dialog;
	/**
	 * target is the index into factsList of the shown fact, and totalNoOfFacts is the length it
	 * wraps at; startOfName and parsedText are scratch values reused by each render.
	 */
	private int
		startOfName,
		target = 0,
		totalNoOfFacts;
	/**
	 * Request code that ties the speech-data check started by TTSAction to its answer in
	 * onActivityResult.
	 */
	private int 
		MY_DATA_CHECK_CODE = 123;
	private ViewFlipper
		viewFlip1,
		viewFlip2; 
	private Display
		display;
	private LoadSoundsTask
		backTask;
	/**
	 * factsList is the list being shown; auxFactsList keeps the last category's list so the menu
	 * can switch back from Favorites without reloading.
	 */
	private String[]
		factsList,
		auxFactsList;
	private DisplayMetrics
		metrics;
	/**
	 * Temp file that the downloaded speech audio is written to, replayed while isSameFact is set.
	 */
	private File
		soundFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fact_flipper_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Bundle bundle = getIntent().getExtras();
		category = bundle.getString("contentType");
		// Favorites live in their own preferences file with one entry per fact, apart from the
		// "FunnyFactsPreferences" file that holds the saved position.
		preferences = getSharedPreferences("FavoritesPreferences", MODE_PRIVATE);
		viewFlip1 = (ViewFlipper) findViewById(R.id.viewFlip_count);
		viewFlip2 = (ViewFlipper) findViewById(R.id.viewFlip_content);
		viewFlip1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendFact();
				return true;
			}
		});
		viewFlip2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendFact();
				return true;
			}
		});
		
		// Created and hidden at once so LoadFactsTask only has to set its message and show it.
		dialog = ProgressDialog.show(FactFlipper.this, "", "Loading facts...", true);
		dialog.hide();

		detector = new SimpleGestureFilter(FactFlipper.this, FactFlipper.this);
		initializeAnimations(FactFlipper.this);
		
		//Display metrics, used for text sizes
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		//If category is set to "Search" then perform special treatment only done in this case
		if(category.equals("Search")){
			// Lowercased here because SearchFactsTask lowercases each fact and does a plain
			// substring match.
			String searchInput = bundle.getString("searchParameter").toLowerCase().trim();
			title = "Search results: " + searchInput;
			initializeActionBar(title);
			SearchFactsTask searchFactsBackTask = new SearchFactsTask();
			searchFactsBackTask.execute(searchInput);
		}else{
			//Process associated with a Random fact, picks a random category (skipping the first one)
			if(category.equals("Random")){
				if(Utils.categoryArray != null){
					// Skips index 0: with 10 categories mRandom(9) gives 0..8, so the pick is
					// index 1..9. The fact itself is chosen once the list has loaded, through
					// isRandomFact.
					int randCat = mRandom(Utils.categoryArray.length - 1) + 1;
					category = Utils.categoryArray[randCat];
					isRandomFact = true;
				}else{
					Toast.makeText(this, "Error. Please use Report menu item to describe how to reproduce bug.", Toast.LENGTH_LONG).show();
				}
			}
			//If category has been set to "Continue" then simply bring back user last item viewed for last category viewed
			if(category.equals("Continue")){
				SharedPreferences settings = getSharedPreferences("FunnyFactsPreferences", MODE_PRIVATE);
				// Restores the category and index saved by onStop or by the Favorites menu toggle;
				// the restored category then goes through the checks below.
				category = settings.getString("lastCategoryVisited", "All");
				target = settings.getInt("lastFactViewed", 0);
			}
			//If category is set to Favorites then go pull data from Android's SharedPreferences Key/Value pairs
			if(category.equals("Favorites")){
				title = category;
				initializeActionBar(title);
				// Favorites are read at once on this thread, while the task below loads the last
				// category into auxFactsList so the menu can switch back.
				factsList = getFavoritesFromSharedPrefs();
				setTextViewFlippers(viewFlip1, viewFlip2);
				LoadFactsTaskBlackOps blackOpsTask = new LoadFactsTaskBlackOps();
				blackOpsTask.execute();
			}else{
				//Else is considered normal case where a fact is loaded from one of the categories
				title = category + " Facts";
				initializeActionBar(title);
				LoadFactsTask factsBackTask = new LoadFactsTask();
				factsBackTask.execute();
				}
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the answer to the speech-data check started by TTSAction: when the data is
		// present the engine is recreated after the old one is shut down, otherwise the user is
		// sent to install the data.
		if(requestCode == MY_DATA_CHECK_CODE){
			if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
				if(mTts != null)
					mTts.shutdown();
				mTts = new TextToSpeech(FactFlipper.this, this);
		        mTts.setLanguage(Locale.US);
			}else{
				Toast.makeText(FactFlipper.this, "Please install missing data", Toast.LENGTH_LONG).show();
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	@Override
	public void onInit(int status) {}

	@Override
	protected void onResume() {
		// A local speech engine is made only when no network is found; with a network, speech
		// comes from downloaded audio. The MediaPlayer is created on each resume because onPause
		// releases it.
		networkFlag = isNetwork();
		if(!networkFlag){
			mTts = new TextToSpeech(FactFlipper.this, this);
	        mTts.setLanguage(Locale.US);
		}
		mMp = new MediaPlayer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(mMp != null){
			if(mMp.isPlaying())
				mMp.stop();
			mMp.release();
			mMp = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// While favorites or search results are shown, the saved category and position are left
		// as they were, so Continue and the menu toggle go back to the last real category.
		if(!category.equals("Favorites") && !category.equals("Search"))
			try{
				SharedPreferences settings = getSharedPreferences("FunnyFactsPreferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = null;
				if(settings != null)
					editor = settings.edit(); //We open its editor
				if(editor != null){
					editor.putInt("lastFactViewed", target);
					editor.putString("lastCategoryVisited", category);
					editor.commit(); //Commit changes
				}
			}catch(Exception e){e.printStackTrace();}
		if(mTts != null){
			mTts.stop();
			mTts.shutdown();
		}
		if(dialog != null)
			dialog.dismiss();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * All six slide animations report to the same listener, which is how animFlag tracks whether
	 * any flip is still animating.
	 */
	private void initializeAnimations(AnimationListener listener){
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		slideDownIn = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		slideDownOut = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
		//Asign OnAnimListener to the above defined animations
		slideLeftIn.setAnimationListener(listener);
		slideLeftOut.setAnimationListener(listener);
		slideRightIn.setAnimationListener(listener);
		slideRightOut.setAnimationListener(listener);
		slideDownIn.setAnimationListener(listener);
		slideDownOut.setAnimationListener(listener);
	}
	
	private void initializeActionBar(String title){
		// Builds the bar with home, favorite star, speech and search actions. It runs again on
		// each configuration change, and checkIfFavoriteFact later swaps the star to match the
		// shown fact.
		showSearch = new CustomActionBar.ShowSearchAction(actionBar);
		togFavAction = new ToggleFavoriteAction(); //We load the uncolored star
		if(actionBar != null){
			actionBar.setTitle(title);
			actionBar.setHomeAction(new GoHomeAction());
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.addAction(togFavAction);
			actionBar.addAction(new TTSAction());
			actionBar.addAction(showSearch);
		}
	}
	
	private class GoHomeAction extends AbstractAction {    
	    public GoHomeAction() {
	        super(R.drawable.ic_title_home_default);
	    }
	    
	    @Override
	    public void performAction(View view) {
	    	//Go back to Dashboard
    		Intent factFlipperToDashboard = new Intent(FactFlipper.this, Dashboard.class);
            startActivity(factFlipperToDashboard);
	    }
	}
	
	private class TTSAction extends AbstractAction {    
	    public TTSAction() {
	        super(R.drawable.ic_title_speak);
	    }
	    
	    @Override
	    public void performAction(View view) {
	    	// Speaks the text shown in the content flipper. Each " /" and " ..." is turned into a
	    	// full stop before the text is spoken.
	    	TextView factContent = (TextView)viewFlip2.getCurrentView();
        	String text = factContent.getText().toString().replace(" /", ".").replace(" ...", ".");
        	if(networkFlag){
        		// The same fact was already downloaded and played, so the temp file is replayed
        		// instead of being fetched again.
        		if(isSameFact){
        			try{
        				FileInputStream fis = new FileInputStream(soundFile);
        				FileDescriptor descriptor = fis.getFD();
        				playSoundFromWeb(descriptor);
        				fis.close();
        			}catch(FileNotFoundException e){e.printStackTrace();}
        			catch(IOException e){e.printStackTrace();}
        		}else{
        			// The download runs off the UI thread, and LoadSoundsTask plays the result
        			// when it is done.
        			String[] parts = formatAndSplitText(text);
	        		backTask = new LoadSoundsTask();
	        		backTask.execute(parts);
        		}
        	}
        	else{
        		// Without a network the local engine is used only if the preference allows it. The
        		// data check answer arrives later in onActivityResult, while the current engine
        		// speaks at once.
        		getPrefs();
        		if(localTTSCheckboxPreference){
        			Intent checkIntent = new Intent();
        			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        			mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        		}else{
        			Toast.makeText(FactFlipper.this, "Enable local TTS from Preferences", Toast.LENGTH_SHORT).show();
        		}
            }
	    }
	}
	
	/**
	 * Downloads the chunks on a background thread and hands the file descriptor to the player back
	 * on the UI thread.
	 */
	protected class LoadSoundsTask extends AsyncTask<String, Void, FileDescriptor> {
		@Override
		protected FileDescriptor doInBackground(String... params) {
			return loadSoundFromWeb(params);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(FileDescriptor result) {
			super.onPostExecute(result);
			//Start update procedure
			playSoundFromWeb(result);
		}
	}
	
	/**
	 * Started only on the Favorites start path. It loads the list of the last saved category in
	 * the background and stores it only in auxFactsList, leaving the shown favorites alone; "Outer
	 * Space" would read the raw resource "outer_space".
	 */
	protected class LoadFactsTaskBlackOps extends AsyncTask<String, Void, String[]>{
		@Override
		protected String[] doInBackground(String... params) {
			SharedPreferences settings = getSharedPreferences("FunnyFactsPreferences", MODE_PRIVATE);
			String cat = settings.getString("lastCategoryVisited", "All");
			String[] list;
			if(cat.equals("All") && Utils.allFactsArray != null){ 
				list = Utils.allFactsArray;
			}else{
				cat = cat.toLowerCase().trim();		
				cat = cat.replace(" ", "_");
				list = loadFactsFromTextRes(cat);
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			auxFactsList = result;
		}
	}
	
	/**
	 * Loads the current category's facts, reusing Utils.allFactsArray for "All" when it is ready,
	 * else reading the raw resource named after the category.
	 */
	protected class LoadFactsTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String[] list;
			if(category.equals("All") && Utils.allFactsArray != null){
				list = Utils.allFactsArray;
			}else{
				String cat = category.toLowerCase().trim();		
				cat = cat.replace(" ", "_");
				list = loadFactsFromTextRes(cat);
			}
			return list;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading facts...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Both fields point at the same array so the Favorites toggle can restore it.
			// refreshViewFlippers must run first, because setTextViewFlippers draws nothing while
			// the counter flipper is empty.
			factsList = result;
			auxFactsList = factsList;
			refreshViewFlippers(viewFlip1, viewFlip2);
			setTextViewFlippers(viewFlip1, viewFlip2);
			dialog.hide(); //We kill our AsyncTask's little buddy
		}
	}
	
	protected class SearchFactsTask extends AsyncTask<String, Integer, String[]> {
		private ProgressDialog dialog;
		private volatile List<String> list;
		
		@Override
		protected String[] doInBackground(String... params) {
			String[] factsArray = new String[1];
			String input = params[0];
			Integer[] progress = new Integer[1];
			//Wait until all facts have been loaded
			while (Utils.allFactsArray == null && running){
				//We lock the AsyncTask until it stops being null
			}
			// The spin above ends when the facts array appears or the search is cancelled; the
			// scan also stops partway once running is cleared.
			if(running){
				int size = Utils.allFactsArray.length;
				for(int i = 0; i < size && running; i++){
					String factLowerCase = Utils.allFactsArray[i].toLowerCase(); 
					// Case-insensitive substring match, since the input was lowercased in
					// onCreate: "cat" matches "Cats sleep". Progress is published for every fact
					// scanned, whether it matched or not.
					if(factLowerCase.indexOf(input) != -1){
						list.add(Utils.allFactsArray[i]);
					}
					progress[0] = i;
					publishProgress(progress);
				}
			}
			// An empty result becomes a one-entry placeholder, which setTextViewFlippers shows
			// with a "0 / 0" counter.
			if(list.isEmpty()){
				factsArray[0] = "No results found";
			}
			else{ 
				factsArray = new String[list.size()];
				factsArray = list.toArray(factsArray);
			}
			return factsArray;
		}
		
		@Override
		protected void onPreExecute() {
			// running stays true until the results are delivered or the task is cancelled, and
			// onConfigurationChanged skips its own refresh while it is set.
			running = true;
			// Synchronized because the background thread adds to it while the UI thread reads its
			// size for the progress message and for partial results.
			list = Collections.synchronizedList(new ArrayList<String>());
			dialog = new ProgressDialog(FactFlipper.this);
			dialog.setTitle("Searching...");
			dialog.setMessage("0 result(s) found");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			// Cancelling the dialog and pressing Stop both deliver the matches found so far by
			// calling onPostExecute directly, because AsyncTask calls onCancelled instead of
			// onPostExecute for a cancelled task.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					String[] factsArray = new String[1];
					if(list.isEmpty()){
						factsArray[0] = "No results found";
					}
					else{
						factsArray = new String[list.size()];
						factsArray = list.toArray(factsArray);
					}
					cancel(true); // Note: interrupts doInBackground()
					onPostExecute(factsArray);
				}
			});
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String[] factsArray = new String[1];
					if(list.isEmpty()){
						factsArray[0] = "No results found";
					}
					else{
						factsArray = new String[list.size()];
						factsArray = list.toArray(factsArray);
					}
					cancel(true); //This single call interrupts doInBackground()
					onPostExecute(factsArray);
				}
			});
			// The maximum is the fact count, or a fixed fallback while the array is not loaded
			// yet.
			dialog.setMax(Utils.allFactsArray == null? 8300 : Utils.allFactsArray.length);
			dialog.setProgress(0);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
			dialog.setMessage(list.size() + " result(s) found");
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			running = false;
			factsList = result;
			auxFactsList = factsList;
			refreshViewFlippers(viewFlip1, viewFlip2);
			setTextViewFlippers(viewFlip1, viewFlip2);
			if(!factsList[0].equals("No results found")){
				Toast.makeText(FactFlipper.this, factsList.length + " results found", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss(); //We kill our AsyncTask's little buddy
		}
		
		@Override
		protected void onCancelled() {
			running = false;
		}
	}
	
	/**
	 * The star's state is carried by the drawable id it was built with, which performAction reads
	 * to decide between adding and removing.
	 */
	private class ToggleFavoriteAction extends AbstractAction {
		public ToggleFavoriteAction(){
			super(R.drawable.ic_title_favorite_false);
		}
		
		public ToggleFavoriteAction(int id){
			super(id);
		}
		
		@Override
	    public void performAction(View view) {
			String text = factsList[target];
			// The key is the String hash of the text, so the same text always maps to the same key
			// and adding it twice overwrites one entry.
			String hash = String.valueOf(text.hashCode());
			if(super.getDrawable() == R.drawable.ic_title_favorites_false){
				// In the Favorites view the star can only remove, never add.
				if(!title.equals("Favorites"))
					editFavorites(hash, text);
				else
					return;
				actionBar.removeAction(togFavAction);
				togFavAction = new ToggleFavoriteAction(R.drawable.ic_title_favorites_true);
				if(actionBar.getChildCount() == 4)
					actionBar.addAction(togFavAction, 1);
				else
					actionBar.addAction(togFavAction, 0);
				Toast.makeText(view.getContext(), "Added to Favorites", Toast.LENGTH_SHORT).show();
			}else{
				editFavorites(hash, "");
				actionBar.removeAction(togFavAction);
				togFavAction = new ToggleFavoriteAction(R.drawable.ic_title_favorites_false); 
				if(actionBar.getChildCount() == 4)
					actionBar.addAction(togFavAction, 1);
				else
					actionBar.addAction(togFavAction, 0);
				//When viewing Favorites, refresh the list after removing the fact
				if(title.equals("Favorites")){
					// The list is reloaded, which also rebuilds the flipper views, and target is
					// wrapped: if you are viewing 3 of 3 (target 2) and remove it, 2 entries
					// remain and target wraps to 0. Removing the last favorite leaves the
					// placeholder and a "0 / 0" counter.
					factsList = getFavoritesFromSharedPrefs();
					totalNoOfFacts = factsList.length;
					if(target == totalNoOfFacts){
						target = 0;
					}			
					if(target < 0){
						target = totalNoOfFacts - 1; 
					}
					if(factsList[target].equals("No favorites yet")){
		        		zeroFavsFlag = true;
		        		TextView factCounter = (TextView)viewFlip1.getCurrentView();
		        		factCounter.setText("0 / 0");
		        	}else{
		        		zeroFavsFlag = false;
		        		TextView factCounter = (TextView)viewFlip1.getCurrentView();
		        		factCounter.setText((target+1) + " / " + totalNoOfFacts);
		        	}
					parsedText = factsList[target];
					startOfName = parsedText.indexOf('~');
					parsedText = parsedText.replace("*", "\n");
					if(startOfName != -1){
						parsedText = parsedText.substring(0, startOfName) + "\n\n" + parsedText.substring(startOfName);
					}
					TextView factContent = (TextView)viewFlip2.getCurrentView();
					factContent.setText(parsedText);
					checkIfFavoriteFact();
				}
				Toast.makeText(view.getContext(), "Removed from Favorites", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Plays the file through the activity's player and does nothing once onPause has released it.
	 * reset lets a player that has already played take a new source.
	 */
	private void playSoundFromWeb(FileDescriptor fd){
		if(mMp != null){
			try {
				mMp.reset();
				mMp.setDataSource(fd);
				mMp.prepare();
				mMp.start();
				// Marks the file as matching the shown fact once it plays; checkIfFavoriteFact
				// clears the mark whenever the fact changes, so the next press downloads new audio.
				isSameFact = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when the system reports any active network.
	 */
	private boolean isNetwork(){
	    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetInfo != null)
	        return true;
	    else
	        return false;
	}

	/**
	 * Fetches spoken audio for each chunk in turn from a web speech service and appends every
	 * response to one temp file in the app's files dir, so the chunks play back as one stream.
	 * Returns a descriptor from a fresh stream on that file, or null on any error.
	 */
	private FileDescriptor loadSoundFromWeb(String[] urls){
		try{
			InputStream is = null;
			soundFile = new File(getFilesDir(), "mediaplayertemp");
			FileOutputStream out = new FileOutputStream(soundFile);
			byte buf[] = new byte[128];  
			for(int i = 0; i < urls.length; i++){
				String link = "http://translate.google.com/translate_tts?tl=en&q=" + URLEncoder.encode(urls[i], "UTF-8");
				URL path = new URL(link);
				HttpURLConnection cn = (HttpURLConnection)path.openConnection();
				cn.setRequestMethod("GET");
				cn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				cn.setRequestProperty("User-Agent", "Mozilla/5.0");
				cn.connect();
				is = cn.getInputStream(); 
				if(is == null){
					throw new RuntimeException("stream is null");
				}		
				// Copies the response 128 bytes at a time until read reports the end of the
				// stream.
				do {
					int numread = is.read(buf);
					if (numread <= 0)
						break;
						out.write(buf, 0, numread);
				} while (true);
				is.close();
			}
			out.close();
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileInputStream fis = new FileInputStream(soundFile);
			return fis.getFD();
		}catch(Exception e){e.printStackTrace();return null;}
	}
	
	/**
	 * Splits the spoken text into chunks for the speech request, each cut at the last space found
	 * in its first 99 characters so no word is broken. The array starts with one slot for up to
	 * 100 characters, else length/100+1 slots, e.g. 250 characters gives 3 slots.
	 */
	private String[] formatAndSplitText(String text){
		String[] parts = new String[text.length() <= 100 ? 1 : text.length()/100+1];
		try{
			if(text.length() <= 100){
				parts[0] = text;
			}else{
				// Each step cuts the remainder at its last space within the first 99 characters
				// and passes what follows, leading space included, to the next slot; the offsets
				// into text are the summed lengths of the earlier slots.
				parts[0] = text.substring(0, text.substring(0, 99).lastIndexOf(' '));
				parts[1] = text.substring(parts[0].length());
				if(parts[1].length() > 100){
					parts[1] = parts[1].substring(0, parts[1].substring(0, 99).lastIndexOf(' '));
					parts[2] = text.substring(parts[1].length() + parts[0].length());
					if(parts[2].length() > 100){
						parts[2] = parts[2].substring(0, parts[2].substring(0, 99).lastIndexOf(' '));
						parts[3] = text.substring(parts[2].length() + parts[1].length() + parts[0].length());
						if(parts[3].length() > 100){
							parts[3] = parts[3].substring(0, parts[3].substring(0, 99).lastIndexOf(' '));
							parts[4] = text.substring(parts[3].length() + parts[2].length() + parts[1].length() + parts[0].length());
							if(parts[4].length() > 100){
								parts[4] = parts[4].substring(0, parts[4].substring(0, 99).lastIndexOf(' '));
								parts[5] = text.substring(parts[4].length() + parts[3].length() + parts[2].length() + parts[1].length() + parts[0].length());
							}
						}
					}
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){
			//The text needs one more part than was allocated, append the remainder
			String[] spareParts = new String[parts.length + 1];
			// Runs when a remainder is still over 100 characters but no slot is left. For example,
			// 199 characters get 2 slots: with parts[0] at 95 characters, parts[1] is 104 and gets
			// cut to, say, 90. Writing parts[2] then throws, and the 14-character tail is appended
			// as a third slot.
			int i = 0;
			int totalLength = 0;
			for(; i < parts.length; i++){
				spareParts[i] = parts[i];
				totalLength += parts[i].length();
			}
			spareParts[i] = text.substring(totalLength);
			parts = spareParts;
		}
		return parts;
	}
	
	private void checkIfFavoriteFact(){
		//We are now checking if our fact is in Favorites,
		//Depending on result, the appropriate drawable should be selected for the star
		String text = factsList[target];
		if(preferences.contains(String.valueOf(text.hashCode()))){
			actionBar.removeAction(togFavAction);
			togFavAction = new ToggleFavoriteAction(R.drawable.ic_title_favorites_true);
			if(actionBar.getChildCount() == 4)
				actionBar.addAction(togFavAction, 1);
			else
				actionBar.addAction(togFavAction, 0);
		}else{
			actionBar.removeAction(togFavAction);
			togFavAction = new ToggleFavoriteAction(R.drawable.ic_title_favorites_false);
			if(actionBar.getChildCount() == 4)
				actionBar.addAction(togFavAction, 1);
			else
				actionBar.addAction(togFavAction, 0);
		}
		isSameFact = false;
	}
	
	private void sendFact(){
		// Shares the stored text of the shown fact with its '*' and '~' markers as they are,
		// followed by blank lines, the app name and a store page address built from the package
		// name.
		String text = factsList[target];
		Intent senderIntent = new Intent(Intent.ACTION_SEND);
        senderIntent.putExtra(Intent.EXTRA_SUBJECT, "Fun Fact from " + getString(R.string.app_name));
        senderIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n\n\n\n\n\n\n\n\n" 
        		+ "- Via the " + getString(R.string.app_name) + " app -" + "\n\n"
        		+ "https://market.android.com/details?id=" + getPackageName());
        senderIntent.setType("text/plain");
        startActivity(Intent.createChooser(senderIntent, "Share"));
	}
	
	private int mRandom(int limit){
		// Returns 0..limit-1; limit must be positive, or nextInt throws.
		Random rand = new Random();
		return rand.nextInt(limit);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
		// Lets the views handle the touch first, then feeds it to the gesture filter; the event is
		// always reported as consumed.
		super.dispatchTouchEvent(me);
		this.detector.onTouchEvent(me);
		return true;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		animFlag = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationStart(Animation animation) {
		animFlag = true;
	}
	
	@Override
	public void onSwipe(int direction) {
		// Direction 3 moves forward, 4 moves back, and 2 jumps to a random fact with a vertical
		// slide on both flippers.
		if(direction == 3)
			loadNextFact();
		if(direction == 4)
			loadPrevFact();
		if(direction == 2){
			target = mRandom(totalNoOfFacts);
			viewFlip1.setInAnimation(slideDownIn);
			viewFlip1.setOutAnimation(slideDownOut);
			viewFlip2.setInAnimation(slideDownIn);
			viewFlip2.setOutAnimation(slideDownOut);
			if(!zeroFavsFlag){
				if(viewFlip1.getCurrentView() != null){
					TextView factCounter = (TextView)viewFlip1.getCurrentView();
					factCounter.setText((target+1) + " / " + totalNoOfFacts);
				}
			}
			parsedText = factsList[target];
			startOfName = parsedText.indexOf('~');
			parsedText = parsedText.replace("*", "\n");
			if(startOfName != -1){
				parsedText = parsedText.substring(0, startOfName) + "\n\n" + parsedText.substring(startOfName);
			}
			if(viewFlip2.getCurrentView() != null){
				TextView factContent = (TextView)viewFlip2.getCurrentView();
				factContent.setText(parsedText);
			}
			
			if(!animFlag){
				viewFlip1.showNext();
				viewFlip2.showNext();	
				checkIfFavoriteFact();
			}
				
			// Only the counter's animations are cleared, because next and previous set animations
			// on the content flipper alone; the counter then flips without a slide.
			viewFlip1.setInAnimation(null);
			viewFlip1.setOutAnimation(null);
		}
		// Ask for a rating after a number of swipes
		Utils.clickCounter++;
		if(Utils.clickCounter == 100 || Utils.clickCounter == 1000){
			Utils.openRatingDialog(FactFlipper.this, Utils.clickCounter);
		}
	}
	
	public void loadNextFact(View v){
		loadNextFact();
	}

	void loadNextFact(){
		// Wraps at the ends: with 50 facts, target 49 goes to 0 and the counter shows "1 / 50".
		// The text is set on the current view before the flip because each flipper holds a single
		// TextView, so the flip lands back on it. While an animation runs, the flip and the star
		// refresh are skipped.
		target++;
		if(target == totalNoOfFacts){
			target = 0; 
		}	
		viewFlip2.setInAnimation(slideLeftIn);
		viewFlip2.setOutAnimation(slideLeftOut);
		if(!zeroFavsFlag){
			if(viewFlip1.getCurrentView() != null){
				TextView factCounter = (TextView)viewFlip1.getCurrentView();
				factCounter.setText((target+1) + " / " + totalNoOfFacts);
			}
		}
		parsedText = factsList[target];
		// The '~' index is taken before each '*' becomes '\n'; that swap keeps the length, so the
		// index still points at the same place. "A*B ~C" becomes "A\nB \n\n~C".
		startOfName = parsedText.indexOf('~');
		parsedText = parsedText.replace("*", "\n");
		if(startOfName != -1){
			parsedText = parsedText.substring(0, startOfName) + "\n\n" + parsedText.substring(startOfName);
		}
		if(viewFlip2.getCurrentView() != null){
			TextView factContent = (TextView)viewFlip2.getCurrentView();
			factContent.setText(parsedText);
		}
		if(!animFlag){
			viewFlip1.showNext();
			viewFlip2.showNext();
			checkIfFavoriteFact();
		}
	}
	
	public void loadPrevFact(View v){
		loadPrevFact();
	}

	void loadPrevFact(){
		// Mirror of loadNextFact: target -1 wraps to the last index.
		target--;
		if(target < 0){
			target = totalNoOfFacts - 1; 
		}	
		viewFlip2.setInAnimation(slideRightIn);
		viewFlip2.setOutAnimation(slideRightOut);
		if(!zeroFavsFlag){
			if(viewFlip1.getCurrentView() != null){
				TextView factCounter = (TextView)viewFlip1.getCurrentView();
				factCounter.setText((target+1) + " / " + totalNoOfFacts);
			}
		}
		parsedText = factsList[target];
		startOfName = parsedText.indexOf('~');
		parsedText = parsedText.replace("*", "\n");
		if(startOfName != -1){
			parsedText = parsedText.substring(0, startOfName) + "\n\n" + parsedText.substring(startOfName);
		}
		TextView factContent = (TextView)viewFlip2.getCurrentView();
		factContent.setText(parsedText);
		if(!animFlag){
			if(viewFlip1 == null)
				viewFlip1 = (ViewFlipper) findViewById(R.id.viewFlip_count);
			if(viewFlip1 != null){
				viewFlip1.showPrevious();
				viewFlip2.showPrevious();
				checkIfFavoriteFact();
			}
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.complex_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Labels the favorites item for the switch it will make: back to facts when in Favorites,
		// otherwise to Favorites.
		MenuItem item = menu.findItem(R.id.menu_favs_item);
		if (category.equals("Favorites")) {
			item.setTitle(R.string.complex_menu_item_one_alt);
			item.setIcon(R.drawable.ic_menu_facts);
		} else {
			item.setTitle(R.string.complex_menu_item_one);
			item.setIcon(R.drawable.ic_menu_favorites);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_favs_item:
				// Toggles between the current category and Favorites. Going in saves the position
				// the same way onStop does; coming back restores that saved category and index and
				// reuses auxFactsList, so a loaded list is needed first.
				SharedPreferences settings = getSharedPreferences("FunnyFactsPreferences", MODE_PRIVATE);
				if (!category.equals("Favorites")) {
					try {
						SharedPreferences.Editor editor = null;
						if (settings != null)
							editor = settings.edit(); // We open its editor
						if (editor != null) {
							editor.putInt("lastFactViewed", target);
							editor.putString("lastCategoryVisited", category);
							editor.commit(); // Commit changes
						}
						category = "Favorites";
						title = category;
						actionBar.setTitle(title);
						factsList = getFavoritesFromSharedPrefs();
						target = 0;
						setTextViewFlippers(viewFlip1, viewFlip2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if(auxFactsList == null){
						Toast.makeText(this, "Facts not ready yet. Please try again!", Toast.LENGTH_SHORT).show();
						return true;
					}
					category = settings.getString("lastCategoryVisited", "All");
					target = settings.getInt("lastFactViewed", 0);
					title = category + " Facts";
					actionBar.setTitle(title);
					factsList = auxFactsList;
					setTextViewFlippers(viewFlip1, viewFlip2);
				}
				return true;
			case R.id.menu_cats_item:
				// A new category list is started only when this activity was not started for a
				// result; in both cases this activity then closes.
				if (getCallingActivity() == null) {
					Intent factFlipperToCategoryList = new Intent(FactFlipper.this, CategoryList.class);
					startActivity(factFlipperToCategoryList);
				}
				finish();
				return true;
			case R.id.menu_share_item:
				sendFact();
				return true;
			case R.id.menu_goto_item:
				if(Utils.categoryArray != null){
					//Open the dialog at the current category, or at the first one if not found
					int i = 0;
					while(i < Utils.categoryArray.length && !Utils.categoryArray[i].equals(category)){
						i++;
					}
					Utils.openGoToDialog(this, i < Utils.categoryArray.length ? i : 0);
				}
				return true;
			case R.id.menu_gestures_item:
				Utils.openGesturesDialog(this);
				return true;
			case R.id.menu_prefs_item:
				Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
				startActivity(settingsActivity);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void setFactTextSize(TextView view){
		int value;
		// Picks a base size from the screen density and adds 14 when the shorter screen side is
		// over 480 px: a high-density 720x1280 screen gets 22 + 14 = 36 sp.
		switch(metrics.densityDpi){
	        case DisplayMetrics.DENSITY_HIGH:
	            value = 22;
	            break;
	        case DisplayMetrics.DENSITY_LOW:
	            value = 18;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	            value = 20;
	            break;
	        default:
	            value = 20;
	            break;
		}
		int lowest = metrics.widthPixels > metrics.heightPixels? metrics.heightPixels : metrics.widthPixels;
		if(lowest > 480)
			view.setTextSize(value + 14);
		else
			view.setTextSize(value);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the layout, its listeners and the action bar in place of a restart. The views
		// are redrawn now unless a search is running, in which case its onPostExecute draws them.
		setContentView(R.layout.fact_flipper_layout);
		viewFlip1 = (ViewFlipper) findViewById(R.id.viewFlip_count);
		viewFlip2 = (ViewFlipper) findViewById(R.id.viewFlip_content);
		viewFlip1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendFact();
				return true;
			}
		});
		viewFlip2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendFact();
				return true;
			}
		});
		initializeActionBar(title);
		//Force recreation of views here
		//If AsyncTask is running, don't do this since refresh will occur when AsyncTask finishes
		if(!running){
			refreshViewFlippers(viewFlip1, viewFlip2);
			setTextViewFlippers(viewFlip1, viewFlip2);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void refreshViewFlippers(ViewFlipper vf1, ViewFlipper vf2){
		// Empties both flippers and puts exactly one TextView in each, so every later render
		// writes to the flipper's current view. The counter style is picked by the shorter screen
		// side, as in setFactTextSize.
		vf1.removeAllViews();
		vf2.removeAllViews();
		TextView factCounter = new TextView(FactFlipper.this);
		factCounter.setGravity(Gravity.CENTER_HORIZONTAL);
		int lowest = metrics.heightPixels > metrics.widthPixels? metrics.widthPixels : metrics.heightPixels;
		if(lowest > 480){
			factCounter.setTextAppearance(this, R.style.custom_font_numbers_large);
		}else{
			factCounter.setTextAppearance(this, R.style.custom_font_numbers);
		}
		vf1.addView(factCounter);
		TextView factContent = new TextView(FactFlipper.this);
		factContent.setScrollContainer(true);
		factContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		factContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		factContent.setGravity(Gravity.CENTER);
		factContent.setTextAppearance(this, R.style.custom_font_facts);
		setFactTextSize(factContent);
		factContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendFact();
				return false;
			}
		});
		vf2.addView(factContent);
	}

	private void setTextViewFlippers(ViewFlipper vf1, ViewFlipper vf2){
		// Draws factsList[target] into the current views and sets totalNoOfFacts. The two
		// placeholder strings give a "0 / 0" counter, and a pending random pick replaces target
		// once, here.
		if(viewFlip1 == null)
			viewFlip1 = (ViewFlipper) findViewById(R.id.viewFlip_count);
		if(viewFlip1 != null){
			if(viewFlip1.getCurrentView() != null){
				totalNoOfFacts = factsList.length;
				if(factsList[target].equals("No favorites yet") || factsList[target].equals("No results found")){
					zeroFavsFlag = true;
					TextView factCounter = (TextView)viewFlip1.getCurrentView();
					factCounter.setText("0 / 0");
				}else{
					zeroFavsFlag = false;
					if(isRandomFact){
						 target = mRandom(totalNoOfFacts);
						 isRandomFact = false;
					}
					TextView factCounter = (TextView)viewFlip1.getCurrentView();
					factCounter.setText((target + 1) + " / " + totalNoOfFacts);
				}
				parsedText = factsList[target];
				startOfName = parsedText.indexOf('~');
				parsedText = parsedText.replace("*", "\n");
				if(startOfName != -1){
					parsedText = parsedText.substring(0, startOfName) + "\n\n" + parsedText.substring(startOfName);
				}
				TextView factContent = (TextView)viewFlip2.getCurrentView();
				factContent.setText(parsedText);
				checkIfFavoriteFact();
			}
		}	
	}
	
	private String[] loadFactsFromTextRes(String category){
		try {
			// Reads the raw resource named by category, one fact per line, such as "outer_space"
			// for "Outer Space". Returns null when no such resource exists or reading fails.
			int resid = getResources().getIdentifier(category, "raw", getPackageName());
			if(resid != 0){
				BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(resid)));
			    String line;
			    //Read the file by placing each line into an array of Strings
			    ArrayList<String> factList = new ArrayList<String>();
			    while((line = br.readLine()) != null){
			   	 	factList.add(line);
			    }
			    br.close();
			    String[] factArray = new String[factList.size()];
			    return factList.toArray(factArray);
			}else{
				//Error: Category does not exist
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String[] getFavoritesFromSharedPrefs(){
		// Returns every stored value as a fact, in the map's iteration order, or a one-entry "No
		// favorites yet" list when the file is empty. It also rebuilds the flipper views, so
		// callers can draw right after. The cast holds because editFavorites writes only strings.
		Map<String,String> map = (Map<String,String>) preferences.getAll();
		int index = 0;
		refreshViewFlippers(viewFlip1, viewFlip2);
		if(!map.isEmpty()){
			String[] favList = new String[map.size()];	
			Iterator<Entry<String,String>> i = map.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String,String> pairs = i.next();
				favList[index] = pairs.getValue();
				index++;
			}
			return favList;
		}else{
			String[] favList = new String[1];	
			favList[index] = "No favorites yet";
			return favList;
		}
	}
	
	private void editFavorites(String key, String value){
		// An empty value removes the key; any other value is stored under the key, replacing an
		// existing entry.
		if(value.equals("")){
			boolean storedPreference = preferences.contains(key);
		    if(storedPreference){
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(key);
				editor.commit();
		    }	
		}else{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();	
		}
	}
	
	//Read the local TTS preference from the default shared preferences
	private void getPrefs() {
		// Defaults to enabled when the preference has never been set.
		localTTSCheckboxPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("localTTSCheckboxPref", true);
	}
}
