/*
 * Builds the app's modal dialogs from static helpers that each take the Context to show them in:
 * rating, help, feedback, a gesture tutorial and go-to-fact. Help and the tutorial open each
 * other, and help leads on to feedback. Feedback posts the typed text from an AsyncTask and
 * chooses its toast from the static flag succes. Go-to fills a spinner with categories, counts the
 * lines of the chosen category's raw resource into the static max, checks the typed number against
 * it, saves the category and a zero-based index to SharedPreferences, then starts FactFlipper in
 * "Continue" mode; Random skips the number. The go-to callbacks share the static factNumber,
 * categorySpinner and max, so each new go-to dialog replaces the previous one's state.
 */
package com.dalvodex.allfacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Every helper here is static and shows its dialog in the Context it is given, not in an instance
 * of this class.
 */
public class Utils extends Activity {

    /**
     * Highest fact number the go-to dialog accepts. It starts at 1 and keeps the last category's
     * count until the line-counting task for the current selection finishes.
     */
    static int max = 1;
	/**
	 * Both views are rebound by each openGoToDialog call and read from its button and key
	 * callbacks.
	 */
	static EditText factNumber;
	static Spinner categorySpinner;
	public static int clickCounter;
    public static String allFactsArray[];
    public static String categoryArray[];
    public static final String LOG_TAG = "AllFacts";
    /**
     * Reset to false each time the feedback dialog opens. It becomes true only once the server's
     * reply arrives.
     */
    static boolean succes;
    
    /**
     * A counter above zero prefixes the title; for example, 25 gives "You flipped trough 25 facts!
     * Rate Us", and 0 or less gives just "Rate Us".
     */
    public static void openRatingDialog (final Context context, final int counter) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	// Not cancelable, so Back does not close it; only Yes or No does.
    	builder.setIcon(android.R.drawable.btn_star)
    	       .setTitle((counter>0?"You flipped trough " + counter +" facts! ":"") + "Rate Us")
        	   .setMessage(R.string.rating_text)
        	   .setCancelable(false)
        	   
        	   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int id) {
        	    	   
        	    	   //Open this application's details page in the Market
        	    	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName())); 
        	           context.startActivity(intent);
        	       }
        	       })
        	       
        	   .setNegativeButton("No", new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int id) {
        	            dialog.cancel();
        	            Toast.makeText(context, "Maybe some other time", Toast.LENGTH_SHORT).show();
        	       }
        	  });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
	/**
	 * Ok closes the dialog. Feedback opens the feedback dialog tagged with the caller's class
	 * simple name, which goes out with the message.
	 */
	public static void openHelpDialog (final Context context) {
		
		new AlertDialog.Builder(context)
			.setTitle("Help")
			.setMessage(R.string.help_text)
	        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        })
	        .setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	openFeedbackDialog(context, context.getClass().getSimpleName());
	            }
	        })
	        .show();
    }
	
	/**
	 * textLocation is appended to the posted data so the receiver can tell where the feedback came
	 * from.
	 */
	static public void openFeedbackDialog (final Context context, final String textLocation) {
	    
		LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.feedback_dialog, null);
        final EditText text = (EditText)textEntryView.findViewById(R.id.feedback_EditText);
        succes = false;
        
		new AlertDialog.Builder(context)
			.setTitle("Feedback")
			.setMessage(R.string.feedback_text)
			.setView(textEntryView)
			.setIcon(android.R.drawable.ic_dialog_email)
	        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
	            
	        	public void onClick(DialogInterface dialog, int which) {
	        		
	        		// The progress dialog opens before the empty check, so both branches below
	        		// must dismiss it.
	        		final ProgressDialog progDialog = ProgressDialog.show(context, "", "Sending feedback. Please wait...", true);
	        		final String message = text.getText().toString();
	        		
	        		// A message of only whitespace counts as empty and is never sent.
	        		if (!message.trim().equals("")){
	        		
	        			// The send runs off the UI thread; the toast follows in onPostExecute.
	        			new AsyncTask<Void, Void, Void>() {
	        				@Override
	        				protected Void doInBackground(Void... params) {
	        					try {
	        						// Only the key and the message are URL-encoded; for the
	        						// message "hi there" sent from FactFlipper the body is
	        						// "feedback-text=hi+there" followed by a newline and "from:
	        						// FactFlipper".
	        						String data = URLEncoder.encode("feedback-text", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8") + "\nfrom: " + textLocation;
	        		
	        						URL url = new URL("http://feedback.example/facts/index.php");
	        						URLConnection conn = url.openConnection();
	        						// Enabling output before getOutputStream is what makes the
	        						// connection send the body as a POST.
	        						conn.setDoOutput(true);
	        						OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        						wr.write(data);
	        						wr.flush();
	        						BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        		
	        						// A reply stream means the server accepted the text: an error status
	        						// throws above, and an empty or slow reply still counts as sent.
	        						succes = true;
	        		
	        						wr.close();
	        						rd.close();
	        					}
	        					catch (Exception e) {
	        						// Any failure leaves succes false, so onPostExecute shows the
	        						// apology toast.
	        						e.printStackTrace();
	        					}
	        					return null;
	        				}
	        		
	        				@Override
	        				protected void onPostExecute(Void result) {
	        					Toast toast = null;
	        					// Runs on the UI thread after doInBackground returns, so it sees
	        					// the value written there.
	        					if (succes) {
	        						toast = Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_SHORT);
	        					}
	        					else {
	        						toast = Toast.makeText(context, "Sorry, could not send the feedback", Toast.LENGTH_SHORT);
	        					}
	        					progDialog.dismiss();
	        					toast.show();
	        				}
	        			}.execute();
	        		}
	        		else {
	        			progDialog.dismiss();
	        			Toast.makeText(context, "Empty message not sent", Toast.LENGTH_SHORT).show();
	        		}
	        		// The input dialog closes at once while the progress dialog stays until the
	        		// send finishes.
	        		dialog.dismiss();
	            }
	        })
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	                Toast.makeText(context, "Maybe some other time", Toast.LENGTH_SHORT).show();
	           }
	        })
	        .show();
	    }
	
	/**
	 * Got it closes the tutorial; More Help replaces it with the help dialog.
	 */
	public static void openGesturesDialog (final Context context) {
		
		LayoutInflater factory = LayoutInflater.from(context);
        final View gesturesView = factory.inflate(R.layout.gestures_dialog, null);
        
        new AlertDialog.Builder(context)
 			.setTitle("Gesture Tutorial")
 			.setView(gesturesView)
 			.setIcon(android.R.drawable.ic_dialog_info)
 	        .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
 	 	        public void onClick(DialogInterface dialog, int id) {
 	 	             dialog.cancel();
 	 	        }
 	 	        })
	        .setNegativeButton("More Help", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	openHelpDialog(context);
	            }
	        })
	        .show();
	}
	
	/**
	 * currentPos is the spinner index to preselect and must fall within the category_items array.
	 */
	public static void openGoToDialog (final Context context, int currentPos) {
		
        LayoutInflater factory = LayoutInflater.from(context);
        final View spinnerLablesAndEditTextView = factory.inflate(R.layout.goto_dialog, null);
        categorySpinner = (Spinner)spinnerLablesAndEditTextView.findViewById(R.id.categories_Spinner);
        factNumber = (EditText)spinnerLablesAndEditTextView.findViewById(R.id.fact_number_EditText);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
		R.array.category_items, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(adapter);
		// A Spinner reports its initial selection once it is laid out, so the listener below also
		// runs for the preselected category and sets the hint and max.
		categorySpinner.setSelection(currentPos);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, View v, int vposition, long id) {
				
				// Turns the visible label into a raw resource name; for example, "Human Body"
				// becomes "human_body", which matches the raw entry of that name.
				String res = ((TextView) v).getText().toString().toLowerCase().trim().replace(' ', '_');
				// A new task starts for each selection, and whichever finishes last sets max and
				// the hint.
				GetNoFactsTaskBlackOps getNoFactsTask = new GetNoFactsTaskBlackOps(context);
				getNoFactsTask.execute(new String[] {res});
			}
			public void onNothingSelected(AdapterView<?> parent) {}
			
			// Counts the lines (facts) of the raw resource named after the selected category
			final class GetNoFactsTaskBlackOps extends AsyncTask<String, Void, Integer> {

				private final Context context;

				GetNoFactsTaskBlackOps(Context context) {
					super();
					this.context = context;
				}
				
				@Override
				protected Integer doInBackground(String... params) {
					BufferedReader br;
					Integer totalFacts = 0;
	        		int resId;

					try {
							// Looks up the resource id by name at run time, so a category label
							// must match a raw resource name.
							resId = context.getResources().getIdentifier(params[0], "raw", context.getPackageName());
		                    br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
		                    // Each line counts as one fact; a file of 40 lines yields 40.
		                    while (br.readLine() != null) {
		                     totalFacts++;
		                    }
		                    br.close();
	                    return totalFacts;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
					// After an I/O error the count read so far is returned, which can be fewer
					// than the file's lines.
					return totalFacts;		
				}

				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// Shows the bound as the field's hint, for example "max 40", and makes it the
					// bound that Go and Enter check against.
					factNumber.setHint("max "+result);
					max = result;		
				}
			}
		});
		
        new AlertDialog.Builder(context)
 			.setTitle("Go to fact")
 			.setView(spinnerLablesAndEditTextView)
 			.setIcon(android.R.drawable.ic_dialog_info)
 	        .setPositiveButton("Go", new DialogInterface.OnClickListener() {
 	        public void onClick(DialogInterface dialog, int which) {
 	        	
 	        	// An empty field means fact 1, so Go with no number opens the first fact of the
 	        	// category.
 	        	int number = 1;
	        	if (factNumber.length()!= 0) {
	        		try {
	        			number = Integer.parseInt(factNumber.getText().toString());
	        		} catch (NumberFormatException e) {
	        			number = 0; // too many digits for an int: out of range below
	        		}
	        	}
	        	
	        	// With max 40, an entry of 12 passes and 41 or 0 fails; a value too long for an
	        	// int became 0 above and fails too.
	        	if (number <= max && number >= 1) {
	        		
	        		try {
	                	// The Go and Enter paths write the same two keys.
	                	SharedPreferences settings = context.getSharedPreferences("FunnyFactsPreferences",Context.MODE_PRIVATE);
		        		SharedPreferences.Editor editor = null;
	        		
	        			if (settings != null) {
	        				editor = settings.edit();
	        			}
		        		if (editor != null) {
		        			// Saves the spinner's displayed label, not the raw resource name
		        			// derived from it.
		        			editor.putString("lastCategoryVisited",((TextView) categorySpinner.getSelectedView()).getText().toString());	
		        			// Typed numbers start at 1 and the stored index at 0, so an entry of
		        			// 12 is saved as 11.
		        			editor.putInt("lastFactViewed", number-1); // number of the last fact viewed on the fact flipper
	        			
	        				editor.commit();
	        			}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        		// The "Continue" extra starts FactFlipper from the two preferences just
	        		// written.
	        		Intent toFactFlipper = new Intent(context, FactFlipper.class).putExtra("contentType", "Continue");
	        		context.startActivity(toFactFlipper);
	        		
	        		// When the dialog was opened from FactFlipper itself, that screen is finished
	        		// so the new one takes its place instead of stacking on it.
	        		if (context.getClass().getSimpleName().equals("FactFlipper")){
	        			((Activity) context).finish();
	        		}
	        	}
	        	else {
	        		Toast.makeText(context, "Not a valid number for current selection", Toast.LENGTH_SHORT).show();
	        	}
 	        }
 	        })
 	    .setNeutralButton("Random", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// Random saves nothing and ignores the number field.
		        	Intent toFactFlipper = new Intent(context, FactFlipper.class).putExtra("contentType", "Random");
	        		context.startActivity(toFactFlipper);
	        		
	        		if (context.getClass().getSimpleName().equals("FactFlipper")){
	        			((Activity) context).finish();
	        		}
		        }
		     })
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
			    }
	        })
	        
	        .show();
        
        // Attached after show(), so pressing Enter in the number field does the same as Go without
        // tapping the button.
        factNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        	// Unlike Go, Enter on an empty field does nothing, because there is no
                        	// default of 1 here.
                        	if (factNumber.length()!= 0) {
    		                	int number;
    		                	try {
    		                		number = Integer.parseInt(factNumber.getText().toString());
    		                	} catch (NumberFormatException e) {
    		                		number = 0; // too many digits for an int: out of range below
    		                	}

    			        		if (number <= max && number >= 1) {
    			        			
    			        			// The keyboard is hidden before leaving, since the dialog
    			        			// stays open on this path.
    			        			hideSoftKeyboard(v);
    			        			
    			        			try {
    			        				SharedPreferences settings = context.getSharedPreferences("FunnyFactsPreferences",Context.MODE_PRIVATE);
    			    		        	SharedPreferences.Editor editor = null;
    			        		
    			        				if (settings != null) {
    			        					editor = settings.edit();
    			        				}				        		
    			        				if (editor != null) {
    			        					editor.putString("lastCategoryVisited",((TextView) categorySpinner.getSelectedView()).getText().toString());	
    			        					editor.putInt("lastFactViewed", number-1); // number of the last fact viewed on the fact flipper
    			        					editor.commit();
    					            	}
    			        			} catch (Exception e) {
    			        				e.printStackTrace();
    			        			}
    			        			Intent toFactFlipper = new Intent(context, FactFlipper.class).putExtra("contentType", "Continue");
    			        			context.startActivity(toFactFlipper);
    			        		
    			        			if (context.getClass().getSimpleName().equals("FactFlipper")){
    			        				((Activity) context).finish();
    			        			}
    			        		}
    			        		else {
    			        			Toast.makeText(context, "Not a valid number for current selection", Toast.LENGTH_SHORT).show();
    			        		}
                        	}
                            break;
                    }
                }
                // Returning false leaves every key, Enter included, to the field's normal handling
                // as well.
                return false;
            }
        });
	}
	
	/**
	 * Uses the window token of the given view, so the view must be attached to a window for this
	 * to hide anything.
	 */
	public static void hideSoftKeyboard(View v) {
     InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
     imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
 }
}
