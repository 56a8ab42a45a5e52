/*
 * The start: runs FastDialer under Robolectric as a phone would start it (see Phone), then prints
 * what the screen shows and writes a screenshot to target/fastdialer.png. The providers are seeded
 * from stubs/sample.sql, or from the file named by -Dsql=PATH. Not one of the tests; the README
 * names the command that runs it.
 */
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import eir.dialer.FastDialer;
import eir.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartFastDialer {

    @Test
    public void start() throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get(System.getProperty("sql", "stubs/sample.sql"))), StandardCharsets.UTF_8);
        Activity dialer = Phone.start(sql).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
        for (int id : new int[] {R.id.loglist, R.id.contactlist}) {
            AbsListView list = dialer.findViewById(id);
            if (list.getVisibility() == View.VISIBLE) {
                System.out.println(id == R.id.loglist ? "Call log:" : "Contacts:");
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + texts(list.getChildAt(i)));
                }
            }
        }
        StringBuilder keys = new StringBuilder("Keypad:");
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.buttonstar, R.id.button0, R.id.buttonpound}) {
            View key = dialer.findViewById(id);
            keys.append(" [").append(key instanceof ImageButton ? "1" : ((TextView) key).getText().toString().replace('\n', ' ')).append(']');
        }
        System.out.println(keys);
        View window = dialer.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/fastdialer.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/fastdialer.png");
    }

    /** The texts of a row's visible text views, joined by " | ". */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder row = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) row.append(row.length() > 0 ? " | " : "").append(text);
            }
        }
        return row.toString();
    }
}
