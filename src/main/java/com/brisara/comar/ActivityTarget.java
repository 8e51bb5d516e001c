/*
 * Shows an agent's sales against targets as text totals and five two-slice pie charts, with
 * optional month and product family filters. A JSON object with a TARGET array of rows (family
 * code, MESE, ANNO, TOTALE) and a WORKER_DAY object is summed by generateDataTarget or
 * reGenerateCharts into shared double fields, and the generateChart methods then read those fields
 * to draw each pie, so totals must be computed before charts are drawn. The reporting month lives
 * in thisMonth, which is zero-based like Calendar.MONTH, while MESE in the rows is 1-based. Data
 * requests go through async tasks that are given the agent code and this activity, and they start
 * only when Utility reports a connection.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTarget extends AppCompatActivity {

    /**
     * Family code chosen in the spinner by applyClick. It stays null until the first apply;
     * reGenerateCharts reaches it only when filterEnabled is true, which happens after it has been
     * set.
     */
    String famFilter;
    /**
     * Zero-based reporting month (January is 0). applyClick and resetClick overwrite it, while
     * thisYear keeps the year read at creation.
     */
    Integer thisMonth = Calendar.getInstance().get(Calendar.MONTH);
    Integer thisYear = Calendar.getInstance().get(Calendar.YEAR);
    TextView title;
    /**
     * Growth rate applied to last year's totals to get this period's expected figure. With 0.30,
     * 10,000 sold last year gives 13,000 expected.
     */
    public double incrementale = 0.30;
    TextView version;
    JSONObject targets;
    String FROM = "ActivityTarget";
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    static ActivityTarget instanceTarget;
    /**
     * Totals shared by the two data methods and the chart builders. Each data pass resets them to
     * zero first, so charts drawn before any pass show the default 0 values.
     */
    double totMonth, predictedMonth, totLastMonth, totYear, predictedYear, totTarget, totVenduto, monthEarned, dayEarned, totMonthExpected, totYearExpected;
    PieChart pieChart, pieChartPreview, pieChartYear, pieChartYearPredicted, pieChartLast;
    TextView actualMonth, actualYearText, expectedYearText, predictedYearText, titlePage, actualMonthToPredictText, predictedMonthText, actualMonthToPredictLast, predictedMonthLast, soldToday, actualYearToPredict, expectedMonth;
    /**
     * Distinct family codes taken from the target rows, used to fill both family spinners.
     */
    ArrayList<String> famiglie = new ArrayList<String>();
    AppCompatSpinner famiglia, mese;
    Toolbar toolbar;
    BluetoothAdapter bluetoothAdapter;
    public double incrementaleGenerico = 0.30;
    String codeAgent;
    AdapterDayMonth adapterDayMonth;
    LinearLayout actualPrevisionLast, actualPrevision;
    ArrayList<ModelGiornalieroFamily> daily;
    ListView listCardTarget;
    DecimalFormat euroFormat;
    /**
     * Set true by applyClick and false by resetClick. While it is false, reGenerateCharts counts
     * every row, whatever famFilter holds.
     */
    boolean filterEnabled = false;
    ArrayList<Map<String, String>> totDay;
    String month, monthFilter, year;
    int dayToday, positionToday;
    boolean haveFamily = false;
    ArrayList<Integer> days;
    TextView incrementalText;
    ImageView gomma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_target);
        instanceTarget = this;

        // Returns null on a device without Bluetooth support.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The built-in title is hidden because the titlePage TextView in the toolbar shows the
        // page title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titlePage = (TextView) findViewById(R.id.titlePage);
        titlePage.setText(getResources().getString(R.string.TARGET_AGENT));

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // Agent code passed by the starting activity; every request and the back navigation reuse
        // it. It is null if the intent lacks the extra.
        codeAgent = getIntent().getStringExtra("codeAgent");

        dayToday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        pieChart = (PieChart) findViewById(R.id.chart);
        pieChartPreview = (PieChart) findViewById(R.id.chartPreview);
        pieChartYear = (PieChart) findViewById(R.id.chartYear);
        pieChartYearPredicted = (PieChart) findViewById(R.id.chartPredictedYear);
        pieChartLast = (PieChart) findViewById(R.id.chartPreviewLast);
        title = (TextView) findViewById(R.id.title);
        gomma = (ImageView) findViewById(R.id.gomma);
        listCardTarget = (ListView) findViewById(R.id.listCardTarget);

        actualMonthToPredictLast = (TextView) findViewById(R.id.actualMonthToPredictLast);

        predictedMonthLast = (TextView) findViewById(R.id.predictedMonthLast);

        famiglia = (AppCompatSpinner) findViewById(R.id.famiglia);

        mese = (AppCompatSpinner) findViewById(R.id.mese);

        // The pattern groups thousands and always shows two decimals, so 1234.5 becomes 1,234.50,
        // using the separator symbols of the default locale.
        euroFormat = new DecimalFormat("###,###,##0.00");

        incrementalText = (TextView) findViewById(R.id.incrementale);

        actualPrevision = (LinearLayout) findViewById(R.id.prevmeseattuale);
        actualPrevisionLast = (LinearLayout) findViewById(R.id.prevmesescorso);

        actualMonth = (TextView) findViewById(R.id.actualMonth);
        expectedMonth = (TextView) findViewById(R.id.expectedMonth);
        actualYearText = (TextView) findViewById(R.id.actualYear);
        expectedYearText = (TextView) findViewById(R.id.expectedYear);
        actualMonthToPredictText = (TextView) findViewById(R.id.actualMonthToPredict);
        predictedMonthText = (TextView) findViewById(R.id.predictedMonth);
        predictedYearText = (TextView) findViewById(R.id.totYearPredicted);
        actualYearToPredict = (TextView) findViewById(R.id.totYearToPredict);
        soldToday = (TextView) findViewById(R.id.vendutoToday);

        // Both the target request and the daily-sales request start only with a connection.
        // Otherwise a toast is shown and the views keep their layout defaults.
        if (Utility.isConnectingToInternet(this)) {
            new AsyncGetTargetForAgent(codeAgent, this).execute();

            new AsyncGetDailySold(codeAgent, null, this).execute();

        } else {
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
        // No code path sets filterEnabled before this point, so the request for the general "GENE"
        // figures of the current month, marked as initial, always runs here.
        if(!filterEnabled){
            getIncremental("GENE", thisYear, thisMonth, true);
        }

    }

    /**
     * Converts the zero-based month to the 1-based number the request is given, so 4 (May) is sent
     * as "5". Integer is immutable, so month++ rebinds only this parameter and the caller's
     * thisMonth is unchanged. Month and year are both sent as strings.
     */
    public void getIncremental(String famiglia, Integer year, Integer month, Boolean initial){

        if(Utility.isConnectingToInternet(this)){
            month++;
            new AsyncGetTargetWithFilters(codeAgent, famiglia, month.toString(), year.toString(), this, initial).execute();
        }else{
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Reloads the targets for every family and undoes what the filter dialog set: it hides gomma
     * and restores the title. With no connection only a toast appears and the title stays as it
     * was.
     */
    public void allTarget() {
        if (Utility.isConnectingToInternet(this)) {
            new AsyncGetTargetForAgent(codeAgent, this).execute();
            gomma.setVisibility(View.GONE);
            title.setText("Tutte le famiglie");
        } else {
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Recomputes every total from the TARGET rows, keeping only the chosen family's rows when a
     * family filter is on. It then rebuilds the family list, the text views and all five charts,
     * but leaves the spinner adapters alone. Month tests use thisMonth, but year tests use the
     * current calendar year. Each row needs "Codice Famiglia", "MESE", "ANNO" and "TOTALE"; a
     * missing key makes the JSON getters throw JSONException to the caller.
     */
    public void reGenerateCharts(JSONObject target) throws JSONException {
        //SVUOTO I TOT PER RIFARE I CALCOLI PER LE REGOLE(RIPROPORZIONARE SU DURATA MESE E ANNO)
        totMonth = 0;
        totMonthExpected = 0;
        totLastMonth = 0;
        totYear = 0;
        totYearExpected = 0;
        // A fresh list drops codes from the previous pass. With a family filter on, only that
        // family's code is collected.
        famiglie = new ArrayList<String>();
        targets = target;

        for (int x = 0; x < target.getJSONArray("TARGET").length(); x++) {
            JSONObject jsonObject = target.getJSONArray("TARGET").getJSONObject(x);

                // A row is kept if its trimmed code equals famFilter, if no filter has been
                // applied, or if "Nessun filtro" is chosen. While filterEnabled is false, the
                // second test short-circuits before famFilter is read.
                if((jsonObject.getString("Codice Famiglia").trim().equals(famFilter) || !filterEnabled || famFilter.equals("Nessun filtro"))){

                    if(jsonObject.getString("Codice Famiglia").trim()!= null)
                        famiglie.add(jsonObject.getString("Codice Famiglia").trim());
                    // MESE is 1-based and thisMonth is zero-based, hence the +1. This month of the
                    // current year adds to totMonth; the same month of last year, in the next
                    // block, adds to totMonthExpected.
                    if (thisMonth + 1 == jsonObject.getDouble("MESE")) {
                        if (Calendar.getInstance().get(Calendar.YEAR) == (jsonObject.getDouble("ANNO"))) {
                            totMonth = totMonth + jsonObject.getDouble("TOTALE");
                        }
                    }
                    if (thisMonth + 1 == jsonObject.getDouble("MESE")) {
                        if (Calendar.getInstance().get(Calendar.YEAR) - 1 == (jsonObject.getDouble("ANNO"))) {
                            totMonthExpected = totMonthExpected + jsonObject.getDouble("TOTALE");
                        }
                    }
                    // Previous month: in January (thisMonth 0) it is December (MESE 12) of last
                    // year. Otherwise it is the row whose MESE equals thisMonth in the current
                    // year, so thisMonth 4 (May) picks MESE 4 (April).
                    if (thisMonth == 0) {
                        if (jsonObject.getDouble("MESE") == 12) {
                            if (Calendar.getInstance().get(Calendar.YEAR) - 1 == (jsonObject.getDouble("ANNO"))) {
                                totLastMonth = totLastMonth + jsonObject.getDouble("TOTALE");
                            }
                        }
                    }
                    if (thisMonth == jsonObject.getDouble("MESE")) {
                        if (Calendar.getInstance().get(Calendar.YEAR) == jsonObject.getDouble("ANNO")) {
                            totLastMonth = totLastMonth + jsonObject.getDouble("TOTALE");
                        }
                    }
                    // Year totals ignore the month: every row of this calendar year goes to
                    // totYear, and every row of last year goes to totYearExpected.
                    if (Calendar.getInstance().get(Calendar.YEAR) == jsonObject.getDouble("ANNO"))
                        totYear = totYear + jsonObject.getDouble("TOTALE");

                    if (Calendar.getInstance().get(Calendar.YEAR) - 1 == jsonObject.getDouble("ANNO"))
                        totYearExpected = totYearExpected + jsonObject.getDouble("TOTALE");
                }
        }

        // Passing through a HashSet removes duplicate codes, but it leaves the list in the set's
        // iteration order rather than row order.
        HashSet hs = new HashSet();
        hs.addAll(famiglie);
        famiglie.clear();
        famiglie.addAll(hs);

        // Raises both last-year totals by incrementale to get this year's expected figures, so
        // 10,000 becomes 13,000 with 0.30.
        totMonthExpected = totMonthExpected + totMonthExpected * incrementale;
        totYearExpected = totYearExpected + totYearExpected * incrementale;

        // WORKER_DAY holds "day", an array of day-of-month numbers, and "month", a numeric string
        // used as the divisor for the year average.
        JSONObject workerDay = target.getJSONObject("WORKER_DAY");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        workerDay.getJSONArray("day");
        int pastDay = 0;
        // Counts listed days strictly before today; today itself is not counted. Each entry must
        // be stored as an Integer for the (int) cast to succeed.
        for (int t = 0; t < workerDay.getJSONArray("day").length(); t++) {
            if ((int) workerDay.getJSONArray("day").get(t) < today)
                pastDay++;
        }
        // parseInt throws NumberFormatException if "month" is not an integer string.
        int babbo = Integer.parseInt(workerDay.getString("month"));
        // Daily average over the elapsed working days. Example: 20 working days listed, today is
        // the 11th and 8 of them fall before it, totMonth 4,000 gives 500 per day and
        // predictedMonth 10,000. With pastDay 0 the daily average is taken as 0.
        dayEarned = pastDay > 0 ? totMonth / pastDay : 0;

        // Averages the year's sales over babbo months and scales the result to twelve. totYear
        // 60,000 with babbo 5 gives 12,000 per month and predictedYear 144,000.
        monthEarned = totYear / babbo;
        predictedYear = monthEarned * 12;
        // The month projection is the daily average times all listed days, not just the elapsed
        // ones.
        predictedMonth = dayEarned * workerDay.getJSONArray("day").length();

        // The labels here are formatted by Utility.formattingValue from the string form of each
        // double, whereas generateDataTarget uses euroFormat.
        predictedMonthLast.setText(Utility.formattingValue((String.valueOf(totLastMonth))) + "€");
        actualMonthToPredictLast.setText(Utility.formattingValue(String.valueOf(totMonth)) + "€");
        actualYearToPredict.setText(Utility.formattingValue(String.valueOf(totYear)) + "€");
        predictedYearText.setText(Utility.formattingValue(String.valueOf(predictedYear)) + "€");
        actualYearText.setText(Utility.formattingValue(String.valueOf(totYear)) + "€");
        expectedYearText.setText(Utility.formattingValue(String.valueOf(totYearExpected)) + "€");
        actualMonth.setText(Utility.formattingValue(String.valueOf(totMonth)) + "€");
        expectedMonth.setText(Utility.formattingValue(String.valueOf(totMonthExpected)) + "€");
        actualMonthToPredictText.setText(Utility.formattingValue(String.valueOf(totMonth)) + "€");
        predictedMonthText.setText(Utility.formattingValue(String.valueOf(predictedMonth)) + "€");

        // The charts are drawn last because each one reads the totals just computed above.
        generateChartYear();
        generateChartYearPredicted();
        generateChartReal();
        generateChartPredicted();
        generateChartLast();
    }

    /**
     * Computes the same totals as reGenerateCharts but over every row, with no family filter, and
     * also fills the month and family spinners. famiglie is not cleared first, so codes from
     * earlier calls join the new ones before deduplication.
     */
    public void generateDataTarget(JSONObject target) throws JSONException {
        //SVUOTO I TOT PER RIFARE I CALCOLI PER LE REGOLE(RIPROPORZIONARE SU DURATA MESE E ANNO)
        totMonth = 0;
        totMonthExpected = 0;
        totLastMonth = 0;
        totYear = 0;
        totYearExpected = 0;
        targets = target;
        for (int x = 0; x < target.getJSONArray("TARGET").length(); x++) {
            JSONObject jsonObject = target.getJSONArray("TARGET").getJSONObject(x);

            if(jsonObject.getString("Codice Famiglia").trim()!= null)
                famiglie.add(jsonObject.getString("Codice Famiglia").trim());
            if (thisMonth + 1 == jsonObject.getDouble("MESE")) {
                if (Calendar.getInstance().get(Calendar.YEAR) == (jsonObject.getDouble("ANNO"))) {
                    totMonth = totMonth + jsonObject.getDouble("TOTALE");
                }
            }
            if (thisMonth + 1 == jsonObject.getDouble("MESE")) {
                if (Calendar.getInstance().get(Calendar.YEAR) - 1 == (jsonObject.getDouble("ANNO"))) {
                    totMonthExpected = totMonthExpected + jsonObject.getDouble("TOTALE");
                }
            }
            if (thisMonth == 0) {
                if (jsonObject.getDouble("MESE") == 12) {
                    if (Calendar.getInstance().get(Calendar.YEAR) - 1 == (jsonObject.getDouble("ANNO"))) {
                        totLastMonth = totLastMonth + jsonObject.getDouble("TOTALE");
                    }
                }
            }
            if (thisMonth == jsonObject.getDouble("MESE")) {
                if (Calendar.getInstance().get(Calendar.YEAR) == jsonObject.getDouble("ANNO")) {
                    totLastMonth = totLastMonth + jsonObject.getDouble("TOTALE");
                }
            }
            if (Calendar.getInstance().get(Calendar.YEAR) == jsonObject.getDouble("ANNO"))
                totYear = totYear + jsonObject.getDouble("TOTALE");

            if (Calendar.getInstance().get(Calendar.YEAR) - 1 == jsonObject.getDouble("ANNO"))
                totYearExpected = totYearExpected + jsonObject.getDouble("TOTALE");
        }

        HashSet hs = new HashSet();
        hs.addAll(famiglie);
        famiglie.clear();
        famiglie.addAll(hs);

        totMonthExpected = totMonthExpected + totMonthExpected * incrementale;
        totYearExpected = totYearExpected + totYearExpected * incrementale;

        JSONObject workerDay = target.getJSONObject("WORKER_DAY");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        workerDay.getJSONArray("day");
        int pastDay = 0;
        for (int x = 0; x < workerDay.getJSONArray("day").length(); x++) {
            if ((int) workerDay.getJSONArray("day").get(x) < today)
                pastDay++;
        }
        int babbo = Integer.parseInt(workerDay.getString("month"));
        dayEarned = pastDay > 0 ? totMonth / pastDay : 0;
        monthEarned = totYear / babbo;
        predictedYear = monthEarned * 12;
        predictedMonth = dayEarned * workerDay.getJSONArray("day").length();

        // Figures in this method are formatted with euroFormat, giving two fixed decimals.
        predictedMonthLast.setText(euroFormat.format(totLastMonth) + "€");
        actualMonthToPredictLast.setText(euroFormat.format(totMonth) + "€");
        actualYearToPredict.setText(euroFormat.format(totYear) + "€");
        predictedYearText.setText(euroFormat.format(predictedYear) + "€");
        actualYearText.setText(euroFormat.format(totYear) + "€");
        expectedYearText.setText(euroFormat.format(totYearExpected) + "€");
        actualMonth.setText(euroFormat.format(totMonth) + "€");
        expectedMonth.setText(euroFormat.format(totMonthExpected) + "€");
        actualMonthToPredictText.setText(euroFormat.format(totMonth) + "€");
        predictedMonthText.setText(euroFormat.format(predictedMonth) + "€");

        /*----------------------------------------------------------------------------------------*/
        /*------------------------------------------------FILTRI--------------------------------*/
        /*----------------------------------------------------------------------------------------*/

        ArrayList<String> mesi = new ArrayList<>();
        // The list position is only for display. applyClick maps the selected name, not its
        // position, to thisMonth, and "Mese attuale" at position 0 means the current calendar
        // month.
        mesi.add("Mese attuale");
        mesi.add("Gennaio");
        mesi.add("Febbraio");
        mesi.add("Marzo");
        mesi.add("Aprile");
        mesi.add("Maggio");
        mesi.add("Giugno");
        mesi.add("Luglio");
        mesi.add("Agosto");
        mesi.add("Settembre");
        mesi.add("Ottobre");
        mesi.add("Novembre");
        mesi.add("Dicembre");
        // "Nessun filtro" is inserted after deduplication at position 0, so it is the spinner's
        // first entry. applyClick treats it as no family filter, and resetClick selects position
        // 0.
        famiglie.add(0, "Nessun filtro");
        ArrayAdapter<String> adapterFamiglia = Utility.generateSpinnerAdapter(famiglie, this);
        famiglia.setAdapter(adapterFamiglia);

        ArrayAdapter<String> adapterMesi = Utility.generateSpinnerAdapter(mesi, this);
        mese.setAdapter(adapterMesi);


        generateChartYear();
        generateChartYearPredicted();
        generateChartReal();
        generateChartPredicted();
        generateChartLast();
    }


    /**
     * Builds a two-slice pie: this year's sales and the gap to predictedYear. The gap is floored
     * at 0, so a year already above its projection shows only the sold slice. Each label's index
     * matches the x index, 0 or 1, of its Entry.
     */
    public void generateChartYearPredicted() {
        int[] mMaterialColors = (getResources().getIntArray(R.array.colors));
        ArrayList<Entry> entries = new ArrayList<>();
        double da_realizzare = predictedYear - totYear;
        if (da_realizzare < 0)
            da_realizzare = 0;
        // Casting to float keeps about seven significant digits, which is enough for slice sizes;
        // the exact figures are in the text views.
        entries.add(new Entry((float) totYear, 0));
        entries.add(new Entry((float) da_realizzare, 1));
        PieDataSet dataset = new PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Venduto dell'anno");
        labels.add("Venduto stimato mancante");
        PieData data = new PieData(labels, dataset); // initialize Piedata
        dataset.setColors(mMaterialColors);
        data.setValueTextSize(12f);
        pieChartYearPredicted.setCenterTextColor(0xff3a3a3a);
        pieChartYearPredicted.setUsePercentValues(false);
        pieChartYearPredicted.setDescriptionTextSize(20);
        pieChartYearPredicted.setData(data); //set the data and list of lables into chart

        pieChartYearPredicted.setDescription("");  //set the description
        pieChartYearPredicted.getLegend().setEnabled(false);

        pieChartYearPredicted.animateY(2500);

        dataset.setValueFormatter(new ChartValueFormatter());

    }

    /**
     * Compares this month's sales with the previous month's total. totLastMonth 9,000 and totMonth
     * 4,000 give slices of 4,000 and 5,000; once this month passes the previous one, the second
     * slice is 0.
     */
    public void generateChartLast() {
        int[] mMaterialColors = (getResources().getIntArray(R.array.colors));
        ArrayList<Entry> entries = new ArrayList<>();
        double da_realizzare = totLastMonth - totMonth;
        if (da_realizzare < 0)
            da_realizzare = 0;
        entries.add(new Entry((float) totMonth, 0));
        entries.add(new Entry((float) da_realizzare, 1));
        PieDataSet dataset = new PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Venduto del mese");
        labels.add("Venduto stimato mancante");
        PieData data = new PieData(labels, dataset); // initialize Piedata
        dataset.setColors(mMaterialColors);
        data.setValueTextSize(12f);
        pieChartLast.setCenterTextColor(0xff3a3a3a);
        pieChartLast.setUsePercentValues(false);
        pieChartLast.setDescriptionTextSize(20);
        pieChartLast.setData(data); //set the data and list of lables into chart

        pieChartLast.setDescription("");  //set the description
        pieChartLast.getLegend().setEnabled(false);

        pieChartLast.animateY(2500);

        dataset.setValueFormatter(new ChartValueFormatter());
    }

    /**
     * Shows sales so far against the month projection. predictedMonth 10,000 and totMonth 4,000
     * give slices of 4,000 and 6,000.
     */
    public void generateChartPredicted() {
        int[] mMaterialColors = (getResources().getIntArray(R.array.colors));
        ArrayList<Entry> entries = new ArrayList<>();
        double da_realizzare = predictedMonth - totMonth;
        if (da_realizzare < 0)
            da_realizzare = 0;
        entries.add(new Entry((float) totMonth, 0));
        entries.add(new Entry((float) da_realizzare, 1));
        PieDataSet dataset = new PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Venduto del mese");
        labels.add("Venduto stimato mancante");
        PieData data = new PieData(labels, dataset); // initialize Piedata
        dataset.setColors(mMaterialColors);
        data.setValueTextSize(12f);
        pieChartPreview.setCenterTextColor(0xff3a3a3a);
        pieChartPreview.setUsePercentValues(false);
        pieChartPreview.setDescriptionTextSize(20);
        pieChartPreview.setData(data); //set the data and list of lables into chart

        pieChartPreview.setDescription("");  //set the description
        pieChartPreview.getLegend().setEnabled(false);

        pieChartPreview.animateY(2500);

        dataset.setValueFormatter(new ChartValueFormatter());
    }

    /**
     * Shows this year's sales against the expected year target, which is last year raised by
     * incrementale. totYearExpected 130,000 and totYear 60,000 leave 70,000 missing.
     */
    public void generateChartYear() {
        int[] mMaterialColors = (getResources().getIntArray(R.array.colors));
        ArrayList<Entry> entries = new ArrayList<>();
        double da_realizzare = totYearExpected - totYear;
        if (da_realizzare < 0)
            da_realizzare = 0;
        entries.add(new Entry((float) totYear, 0));
        entries.add(new Entry((float) da_realizzare, 1));
        PieDataSet dataset = new PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Venduto dell' anno");
        labels.add("Obiettivo guadagno mancante");
        PieData data = new PieData(labels, dataset); // initialize Piedata
        dataset.setColors(mMaterialColors);
        data.setValueTextSize(12f);
        pieChartYear.setCenterTextColor(0xff3a3a3a);
        pieChartYear.setUsePercentValues(false);
        pieChartYear.setDescriptionTextSize(20);
        pieChartYear.setData(data); //set the data and list of lables into chart

        pieChartYear.setDescription("");  //set the description
        pieChartYear.getLegend().setEnabled(false);

        pieChartYear.animateY(2500);

        dataset.setValueFormatter(new ChartValueFormatter());
    }

    /**
     * Shows this month's sales against the month target derived from the same month last year.
     * totMonthExpected 13,000 and totMonth 4,000 leave 9,000 missing.
     */
    public void generateChartReal() {
        int[] mMaterialColors = (getResources().getIntArray(R.array.colors));
        ArrayList<Entry> entries = new ArrayList<>();
        double da_realizzare = totMonthExpected - totMonth;
        if (da_realizzare < 0)
            da_realizzare = 0;
        entries.add(new Entry((float) totMonth, 0));
        entries.add(new Entry((float) da_realizzare, 1));
        PieDataSet dataset = new PieDataSet(entries, "");
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Venduto del mese");
        labels.add("Obiettivo del mese mancante");
        PieData data = new PieData(labels, dataset); // initialize Piedata
        dataset.setColors(mMaterialColors);
        data.setValueTextSize(12f);
        pieChart.setCenterTextColor(0xff3a3a3a);
        pieChart.setUsePercentValues(false);
        pieChart.setDescriptionTextSize(20);
        pieChart.setData(data); //set the data and list of lables into chart

        pieChart.setDescription("");  //set the description
        pieChart.getLegend().setEnabled(false);

        pieChart.animateY(2500);

        dataset.setValueFormatter(new ChartValueFormatter());
    }


    /**
     * Keeps exactly one of the two forecast panels visible: checked shows the previous-month
     * comparison, unchecked shows the current-month projection.
     */
    public void onToggleClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            actualPrevisionLast.setVisibility(View.VISIBLE);
            actualPrevision.setVisibility(View.GONE);
        } else {
            actualPrevisionLast.setVisibility(View.GONE);
            actualPrevision.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads both spinners, sets thisMonth, then requests daily sales and target figures for that
     * family and month, always for thisYear. "Nessun filtro" becomes null for the daily-sales
     * request and "GENE" for the target request, whatever month is chosen. filterEnabled is set
     * first so later passes of reGenerateCharts apply famFilter.
     */
    public void applyClick(View view) throws JSONException {
        filterEnabled = true;
        monthFilter = mese.getSelectedItem().toString();
        famFilter = famiglia.getSelectedItem().toString();
        if (monthFilter != "Mese attuale") {
            // Month names map to zero-based Calendar indices, so "Maggio" gives 4. A name not
            // listed leaves thisMonth unchanged.
            switch (monthFilter) {
                case "Gennaio":
                    thisMonth = 0;
                    break;
                case "Febbraio":
                    thisMonth = 1;
                    break;
                case "Marzo":
                    thisMonth = 2;
                    break;
                case "Aprile":
                    thisMonth = 3;
                    break;
                case "Maggio":
                    thisMonth = 4;
                    break;
                case "Giugno":
                    thisMonth = 5;
                    break;
                case "Luglio":
                    thisMonth = 6;
                    break;
                case "Agosto":
                    thisMonth = 7;
                    break;
                case "Settembre":
                    thisMonth = 8;
                    break;
                case "Ottobre":
                    thisMonth = 9;
                    break;
                case "Novembre":
                    thisMonth = 10;
                    break;
                case "Dicembre":
                    thisMonth = 11;
                    break;
            }
        }else{
            thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        }
        if (famFilter.equals("Nessun filtro")) {
            new AsyncGetDailySold(codeAgent, null, this).execute();
        } else {
            new AsyncGetDailySold(codeAgent, famFilter, this).execute();
        }
        if (famFilter.equals("Nessun filtro") && monthFilter.equals("Mese attuale")) {
           getIncremental("GENE", thisYear, thisMonth, false);
        } else if (famFilter.equals("Nessun filtro")){
            getIncremental("GENE", thisYear, thisMonth, false);
        }else{
            getIncremental(famFilter, thisYear, thisMonth, false);
        }
    }

    /**
     * Clears the filter and returns to the current month, requests unfiltered daily sales and the
     * general target, then moves both spinners back to position 0. The requests are started before
     * the spinners are reset.
     */
    public void resetClick(View view) throws JSONException {
        new AsyncGetDailySold(codeAgent, null, this).execute();
        filterEnabled = false;
        thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        getIncremental("GENE", thisYear, thisMonth, false);
        famiglia.setSelection(0);
        mese.setSelection(0);
    }

    /**
     * Shows a confirmation dialog. On confirm it opens the database through DBManager and deletes
     * it by name; if the deletion succeeds, it starts ActivityLogin in a new task with the old
     * task cleared, so Back cannot return here. If it fails, an error toast is shown and the
     * activity stays. The close button only dismisses the dialog.
     */
    public void logout() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 5);//crea un builder
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_layout, null);
        alertDialog.setView(view);//setta il layout da usare
        TextView alert_poweroff = (TextView) view.findViewById(R.id.alert_poweroff);
        alert_poweroff.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog dialog = alertDialog.create();//crea il dialog da usare
        dialog.show();

        ImageView check = (ImageView) view.findViewById(R.id.check);

        ImageView close = (ImageView) view.findViewById(R.id.close);

        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DBManager databasetCorriere = new DBManager(ActivityTarget.this);
                databasetCorriere.openDB();
                // deleteDatabase returns false when no database of that name exists or it cannot
                // be removed.
                if (deleteDatabase("comar_sqlite_database")) {
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Utility.smallToastDanger(ActivityTarget.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                databasetCorriere.closeDB();

                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Opens a dialog with its own family spinner, filled from famiglie; the local famiglia hides
     * the field of the same name. The dialog cannot be cancelled, so only accept or decline closes
     * it. Accept requests targets for this agent and family, shows gomma and puts the family in
     * the title; allTarget reverses these two changes.
     */
    public void filter(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 5);//crea un builder
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.alert_famiglia, null);
        alertDialog.setView(v);//setta il layout da usare
        final AppCompatSpinner famiglia = (AppCompatSpinner) v.findViewById(R.id.famiglia);
        ArrayAdapter<String> adapterFamiglia = Utility.generateSpinnerAdapter(famiglie, this);
        famiglia.setAdapter(adapterFamiglia);
        final AlertDialog dialog = alertDialog.create();//crea il dialog da usare
        dialog.setCancelable(false);
        dialog.show();

        ImageButton apply = (ImageButton) v.findViewById(R.id.accept);

        ImageButton annulla = (ImageButton) v.findViewById(R.id.decline);

        apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String famigliaselected = famiglia.getSelectedItem().toString();
                // Without a connection only a toast is shown; the dialog closes either way.
                if (Utility.isConnectingToInternet(ActivityTarget.this)) {
                    new AsyncGetTargetForAgentAndFam(codeAgent, famigliaselected, ActivityTarget.this).execute();
                    gomma.setVisibility(View.VISIBLE);
                    title.setText("Famiglia: " + famigliaselected);
                } else {
                    Utility.smallToastDanger(ActivityTarget.this, getString(R.string.NO_COPERTURA));
                }

                dialog.dismiss();
            }
        });

        annulla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

            }
        });

    }

    /**
     * Opens ActivityMain with the agent code. This activity does not call finish, so it is not
     * closed here.
     */
    public void back() {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_target, menu);

        // Returning true makes the inflated menu appear.
        return true;
    }

    /**
     * Only the logout item is handled. Returning false for any other item lets the default menu
     * handling continue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.logout:
                logout();
                return true;
            default:
                return false;
        }
    }
}
