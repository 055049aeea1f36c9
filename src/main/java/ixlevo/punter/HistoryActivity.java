/*
 * Shows the user's history in a list whose adapter depends on a list mode and a history type. It
 * rebuilds that adapter whenever HistoryManager reports deletions through onValue. onCreate wires
 * the buttons, mode icon, type spinner and list to listener objects held in fields; each is built
 * with this activity so it can call back into it, for example through reloadAdapter. The activity
 * registers with HistoryManager in onCreate and unregisters in both finish and onDestroy. While
 * finishOnStop is true, a pause or stop finishes the screen, and onStart sets the flag back to
 * true each time.
 */
package ixlevo.punter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.b.HistoryManager;
import com.listener.ValueListener;
import com.ui.CustomButton;
import com.ui.HistoryAdapter;
import com.ui.MusicAdapter;

public class HistoryActivity extends Activity implements ValueListener 
{
	 /**
	  * When true, onPause and onStop finish the activity; setFinishOnStop(false) suspends this
	  * only until the next onStart resets it.
	  */
	 private boolean finishOnStop = true;
	 private CustomButton leftButton;
	private CustomButton rightButton;
	android.widget.ImageView icon;
	 private android.widget.ListView listView;
	 /**
	  * Value 1 selects a MusicAdapter and 2 a HistoryAdapter in reloadAdapter; onCreate derives it
	  * from the response getter's retry type.
	  */
	 int listType=1;
	 /**
	  * History type passed to both adapter kinds; it starts at 11, which is what the first
	  * MusicAdapter in onCreate is built with.
	  */
	 int historyType=11;
	android.widget.BaseAdapter adapter;
	private android.widget.Spinner typeSpinner;
	private  CustomButton actionButton;
     @SuppressLint("NewApi")	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
     this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
     this.setContentView(R.layout.full_history_layout);
     HistoryManager.getInstance().addListener(this);
     // A retry type equal to 10001 gives list mode 1, and any other value gives mode 2. The mode
     // also picks the icon drawable below.
     listType=ICA.getResponseGetter().getRetryType()==10001 ? 1 : 2;
     listView = (ListView)findViewById(R.id.listview);
		this.leftButton=(CustomButton)this.findViewById(R.id.left);
		this.leftButton.setBackgrounds(R.drawable.btn_edge_middle_bg, R.drawable.btn_middle_bg);
		this.leftButton.setLabel(this.getResources().getString(R.string.restore));
		this.leftButton.refresh();
		this.leftButton.setOnClickListener(downloadsClickListener);

		this.rightButton=(CustomButton)this.findViewById(R.id.right);
		this.rightButton.setBackgrounds(R.drawable.btn_edge_middle_bg, R.drawable.btn_middle_bg);
		this.rightButton.setLabel(this.getResources().getString(R.string.order_hot));
		this.rightButton.refresh();
		this.rightButton.setOnClickListener(searchesClickListener);
		icon = (ImageView)findViewById(R.id.order_icon);
		// The getDrawable overload that takes a theme exists only from API 21, so older devices
		// use the one-argument form.
		if(Build.VERSION.SDK_INT>=21){
			icon.setImageDrawable(listType==1?getResources().getDrawable(R.drawable.ic_play_list,null):getResources().getDrawable(R.drawable.ic_order,null));
		}else{
			icon.setImageDrawable(listType==1?getResources().getDrawable(R.drawable.ic_play_list):getResources().getDrawable(R.drawable.ic_order));
		}
		icon.setOnClickListener(iconClickListener);
		actionButton=(CustomButton)findViewById(R.id.action_button);
		actionButton.setOnClickListener(actionClickListener);
		actionButton.setBackgrounds(R.drawable.btn_edge_middle_bg, R.drawable.btn_middle_bg);
		actionButton.setLabel(this.getResources().getString(R.string.play_selected));
		 typeSpinner = (Spinner) findViewById(R.id.spinner);
		 // Spinner entries come from the history items array
		 android.widget.ArrayAdapter<CharSequence> spinnerAdapter = android.widget.ArrayAdapter.createFromResource(this,
		         R.array.history_items, R.layout.history_spinner_layout);
		 typeSpinner.setAdapter(spinnerAdapter);
		 // Index 1 preselects the second entry of the history items array.
		 typeSpinner.setSelection(1);
		 typeSpinner.setOnItemSelectedListener(spinnerListener);
		 // The first adapter is a MusicAdapter whatever listType is; only reloadAdapter chooses
		 // between the two adapter kinds.
		 this.adapter=new MusicAdapter(this,101,historyType);
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(itemClickListener);
    }
   
     public final void setFinishOnStop(boolean finishOnStop){
    	 this.finishOnStop=finishOnStop;
    }
    @Override
	protected void onStop(){
    	super.onStop();
    	if(finishOnStop){
    		this.finish();
    	}
}    
    @Override
    protected void onPause(){
    	super.onPause();
    	if(finishOnStop){
    		this.finish();
    	}
    }
    
    @Override
	protected void onStart() {
    	// Reset before super so that every return to the screen re-enables finishing on pause or
    	// stop.
    	finishOnStop=true;
		super.onStart();
	}
    @Override
   	protected void onDestroy(){
       	HistoryManager.getInstance().removeListener(this);
       	super.onDestroy();
         }
    @Override
	public void finish(){
		// Unregistering here as well as in onDestroy drops the listener as soon as finishing
		// starts, not only once the activity is destroyed.
		HistoryManager.getInstance().removeListener(this);
		super.finish();
	}
    
    /**
     * Builds a new adapter instead of refreshing the old one, so the list is read again for the
     * current history type.
     */
    final void reloadAdapter(){
    	if(listType==1){
    		this.adapter=new MusicAdapter(this,101,historyType);
    	}else{
    		this.adapter=new HistoryAdapter(this,historyType);
    	}
    	listView.setAdapter(adapter);
    	// postInvalidate only requests a redraw, and it may be called from any thread.
    	listView.postInvalidate();
    } 

	@Override
	public final void onValue(int countOfDeleted) 
	{
		// Rebuilding the adapter rereads the list after the deletion. For 3 deleted items the
		// toast then reads "3 " followed by the history_deleted string.
		reloadAdapter();
		Toast.makeText(this, String.valueOf(countOfDeleted)+" "+this.getResources().getString(R.string.history_deleted), Toast.LENGTH_SHORT).show();
	}
    
	/**
	 * These listener fields are initialised when the object is constructed, before onCreate runs,
	 * so onCreate can already attach them.
	 */
	private ListView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);
	
	 private CustomButton.OnClickListener downloadsClickListener = new DownloadHistoryListener(this);
	
	 private CustomButton.OnClickListener searchesClickListener = new SearchHistoryListener(this);
	
	 private ImageView.OnClickListener iconClickListener = new HistoryViewModeListener(this);
	
	 private View.OnClickListener actionClickListener = new HistoryPlayClickListener(this);
	
	 private Spinner.OnItemSelectedListener spinnerListener = new HistorySpinnerListener(this);
}
