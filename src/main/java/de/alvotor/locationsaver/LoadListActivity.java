package de.alvotor.locationsaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.map.PseudoMap;
import de.alvotor.ui.RecyclerViewEmptySupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Lists the saved lists (the .gpx files in the files dir, not the work file) with their
 * thumbnails. Choosing one copies it over the work file, re-reads the work file and answers
 * RESULT_OK, so MainActivity shows the loaded list. A row's info button opens InfoActivity on it.
 */
public class LoadListActivity extends AppCompatActivity {

    private String[] m_files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_list);

        m_files = getFilesDir().list((dir, name) -> name.endsWith(".gpx") && !name.equals(SecureGPXParserAndroid.WORK_FILE));
        Arrays.sort(m_files);

        RecyclerViewEmptySupport lists = findViewById(R.id.lists);
        lists.setLayoutManager(new LinearLayoutManager(this));
        lists.setEmptyView(findViewById(R.id.empty));
        lists.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.load_list_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String file = m_files[position];
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(file.substring(0, file.length() - 4));
                ((PseudoMap) holder.itemView.findViewById(R.id.icon)).loadThumb(file);
                holder.itemView.findViewById(R.id.layout).setOnClickListener(v -> loadList(file));
                holder.itemView.findViewById(R.id.info).setOnClickListener(v -> {
                    // InfoActivity takes the name relative to the files dir.
                    Intent intent = new Intent(LoadListActivity.this, InfoActivity.class);
                    intent.putExtra(InfoActivity.FIELD_GPX_PATH, file);
                    startActivity(intent);
                });
            }

            @Override
            public int getItemCount() {
                return m_files.length;
            }
        });
    }

    /**
     * Copies the chosen file over the work file and re-reads it into the shared work file parser.
     * The list keeps the name stored in the file, so autosave writes back to it.
     */
    void loadList(String file) {
        try (InputStream in = new FileInputStream(new File(getFilesDir(), file));
             OutputStream out = new FileOutputStream(SecureGPXParserAndroid.getWorkfilePath(this))) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e("LoadListActivity", "unable to load " + file, e);
            return;
        }
        SecureGPXParserAndroid.refreshWorkfile(new SecureGPXParser.GPXOnInitListener() {
            @Override
            public void onInitReady(SecureGPXParser parser) {
                runOnUiThread(() -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                });
            }
        });
    }
}
