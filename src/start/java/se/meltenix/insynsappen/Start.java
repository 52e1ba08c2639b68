package se.meltenix.insynsappen;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The app's start, as its users run it with Robolectric as the host: the backend stand-in on
 * 127.0.0.1 with the sample data, then SplashActivity and the main screen it opens. Prints what
 * the main screen shows and writes a screenshot of it to target/start.png. Run it with the
 * README's start command; the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        backend.setData(Paths.get(System.getProperty("data", "stubs/backend/sample-data.json")));
        ScrollingActivity main = startApp();
        RecyclerView companies = main.findViewById(R.id.companyRV);
        View message = main.findViewById(R.id.message);
        waitUntil(() -> companies.getChildCount() > 0 || message.getVisibility() == View.VISIBLE);
        if (message.getVisibility() == View.VISIBLE)
            System.out.println(text(message, R.id.message));
        // The first start's hint, tapped through as a user would.
        HoleView hint = main.findViewById(R.id.hint);
        waitUntil(() -> hint.getStep() > 0);
        while (hint.getVisibility() == View.VISIBLE) {
            System.out.println("Hint " + hint.getStep() + ": " + text(hint, R.id.hintText));
            hint.performClick();
        }
        RecyclerView.Adapter<?> adapter = companies.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = bound(companies, i);
            if (row.findViewById(R.id.when).getVisibility() == View.VISIBLE)
                System.out.println("\n" + text(row, R.id.when));
            String total = row.findViewById(R.id.total).getVisibility() == View.VISIBLE ? text(row, R.id.total) : "";
            String sign = row.findViewById(R.id.direction).getVisibility() == View.VISIBLE ? text(row, R.id.direction) : "";
            System.out.println("  " + text(row, R.id.company) + "  " + sign + total);
            RecyclerView reports = row.findViewById(R.id.childRv);
            for (int j = 0; j < reports.getAdapter().getItemCount(); j++) {
                View report = bound(reports, j);
                String person = report.findViewById(R.id.person).getVisibility() == View.VISIBLE ? text(report, R.id.person) : "";
                String revised = report.findViewById(R.id.reviderad).getVisibility() == View.VISIBLE ? " [rättelse]" : "";
                System.out.printf("    %-24s %s%s  %s%s%n", person, text(report, R.id.price), text(report, R.id.karaktar),
                        text(report, R.id.total), revised);
            }
        }

        View root = main.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("\nScreenshot: target/start.png");
    }

}
