package se.meltenix.insynsappen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import se.meltenix.insynsappen.database.AppDatabase;
import se.meltenix.insynsappen.database.RemoteDB;
import se.meltenix.insynsappen.database.User;

/**
 * The main screen: the latest reports from the backend, one row per company, newest first.
 */
public class ScrollingActivity extends AppCompatActivity {

    private final List<CompanyEntry> companies = new ArrayList<>();
    private RecyclerView companyRV;
    private TextView message;
    private CompanyAdapter adapter;
    private RemoteDB remoteDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        companyRV = findViewById(R.id.companyRV);
        message = findViewById(R.id.message);
        companyRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CompanyAdapter(new ArrayList<>()) {
            @Override
            protected void changedButEmpty() {
                showMessage(getString(R.string.empty_list));
            }
        };
        companyRV.setAdapter(adapter);

        remoteDB = new RemoteDB() {
            @Override
            protected void gotNewEntries(List<FiEntry> entries, boolean notifyUser) {
                showEntries(entries);
            }

            @Override
            protected void couldNotLoadData(String reason) {
                showMessage(getString(R.string.could_not_load));
            }

            @Override
            protected void couldNotUploadData(String reason) {
                Toast.makeText(ScrollingActivity.this, R.string.could_not_upload, Toast.LENGTH_LONG).show();
            }
        };
        new Thread(this::loadUser).start();
        remoteDB.getEntries(this, false);
    }

    /**
     * Room refuses the main thread. On the first start the one User row is stored, with a random
     * token that identifies the app to the backend.
     */
    private void loadUser() {
        AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, getString(R.string.database_name)).build();
        if (db.userDao().get() == null) {
            User user = new User();
            user.setFirstFireBaseToken(UUID.randomUUID().toString());
            db.userDao().insert(user);
        }
        db.close();
    }

    /**
     * FiEntry's order puts one company's reports together, so each run of one issuer becomes one
     * CompanyEntry. The companies are then sorted newest first.
     */
    private void showEntries(List<FiEntry> entries) {
        Collections.sort(entries);
        companies.clear();
        CompanyEntry current = null;
        for (FiEntry entry : entries) {
            if (current == null || !current.getCompany().equals(entry.getUtgivare())) {
                current = new CompanyEntry(entry.getUtgivare(), new ArrayList<>());
                companies.add(current);
            }
            current.getEntries().add(entry);
        }
        Collections.sort(companies);
        message.setVisibility(View.GONE);
        adapter.setData(companies);
        adapter.getFilter().filter("");
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }
}
