// Stand-in for the aFileDialog folder chooser library (its FileChooserActivity). It lists the folders
// under the "input_start_folder" extra; a tap on a folder enters it ("..", the first row, goes up),
// and the "pick" button returns the folder shown, with RESULT_OK, as the "output_file_object" extra
// (a java.io.File). Back returns RESULT_CANCELED.
package chooser.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String INPUT_START_FOLDER = "input_start_folder";
	public static final String OUTPUT_FILE_OBJECT = "output_file_object";

	private File current;
	private final ArrayList<File> folders = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		root.addView(pathView);
		Button pick = new Button(this);
		pick.setText("Выбрать эту папку");
		pick.setOnClickListener(this);
		root.addView(pick);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		root.addView(list);
		setContentView(root);

		String start = getIntent().getStringExtra(INPUT_START_FOLDER);
		File folder = start != null ? new File(start) : Environment.getExternalStorageDirectory();
		if (folder == null || !folder.isDirectory()) folder = Environment.getExternalStorageDirectory();
		if (folder == null || !folder.isDirectory()) folder = new File("/");
		show(folder);
	}

	/** Shows the folder: its parent as "..", then its subfolders by name. */
	private void show(File folder) {
		current = folder;
		pathView.setText(folder.getAbsolutePath());
		folders.clear();
		adapter.clear();
		if (folder.getParentFile() != null) {
			folders.add(folder.getParentFile());
			adapter.add("..");
		}
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					folders.add(child);
					adapter.add(child.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		show(folders.get(position));
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra(OUTPUT_FILE_OBJECT, current);
		setResult(RESULT_OK, result);
		finish();
	}
}
