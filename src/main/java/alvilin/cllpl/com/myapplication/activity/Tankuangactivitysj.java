/*
 * Lists the current month and the eleven before it, newest first, as single-choice rows. It checks
 * the first row whose month number equals the caller's "yue". A tap on a row, the cancel button
 * and the back key all end through back, which always returns RESULT_OK, so only the "cll" extra
 * tells a pick from a cancel.
 */
package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import alvilin.cllpl.com.myapplication.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month picker of MyAccountActivityls: the last twelve months, the one given as "yue" checked. It
 * returns "cll": "<year>年<month>月" for a pick, "1" when closed without one.
 */
public class Tankuangactivitysj extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tankuangsj_layout);
        List<String> months = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            // Calendar months start at 0, hence the +1. Stepping back from January rolls the year,
            // so the next label is December of the year before.
            months.add(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
            c.add(Calendar.MONTH, -1);
        }
        ListView listview = findViewById(R.id.listview);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, months));
        String yue = getIntent().getStringExtra("yue");
        for (int i = 0; i < months.size(); i++) {
            // For yue "3" this matches the first label ending in 年3月. A null yue builds 年null月 and
            // checks nothing.
            if (months.get(i).endsWith("年" + yue + "月")) {
                listview.setItemChecked(i, true);
                break;
            }
        }
        listview.setOnItemClickListener((parent, view, position, id) -> back(months.get(position)));
        findViewById(R.id.quxiao).setOnClickListener(v -> back("1"));
    }

    @Override
    public void onBackPressed() {
        back("1");
    }

    private void back(String cll) {
        setResult(RESULT_OK, new Intent().putExtra("cll", cll));
        finish();
    }
}
