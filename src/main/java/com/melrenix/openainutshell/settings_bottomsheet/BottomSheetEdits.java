/*
 * Shows a bottom sheet that loads the stored edits settings into a model spinner, an instruction
 * field and two seek bars, and writes them back when the update button is pressed. onCreateView
 * opens a DatabaseManager, starts a banner ad, fills the widgets only when the mode argument is
 * "edits", then wires the listeners; onDestroyView closes the database opened there. Seek bars
 * hold values in tenths, so 0.7 shows as progress 7 and progress 7 saves as about 0.7. The spinner
 * listener keeps spinnerSelection current, and the button handler passes it as the model.
 */
package com.melrenix.openainutshell.settings_bottomsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.melrenix.openainutshell.R;
import com.melrenix.openainutshell.db.DatabaseManager;
import com.melrenix.openainutshell.model.EditsModel;

import java.sql.SQLDataException;
import java.util.Arrays;

/**
 * Bottom sheet for editing the stored "edits" request settings: model, instruction, temperature
 * and top_p. The mode string comes from the constructor and is kept in the arguments.
 */
public class BottomSheetEdits extends BottomSheetDialogFragment {
    @SuppressLint("StaticFieldLeak")
    private DatabaseManager databaseManager;
    @SuppressLint("StaticFieldLeak")
    private Button btn;
    @SuppressLint("StaticFieldLeak")
    private TextInputEditText textInputEditText;
    @SuppressLint("StaticFieldLeak")
    private Spinner spinner;
    private static final String TAG = "BottomSheetEdits";
    @SuppressLint("StaticFieldLeak")
    private AdView adView;
    private String selected;
    @SuppressLint("StaticFieldLeak")
    private SeekBar seekBarTem,seekBarTopP;
    private Context context;
    /**
     * The order here is the spinner's item order: a spinner position indexes this array, and the
     * stored model is mapped back to a position with indexOf.
     */
    String[] ai_model= {"text-davinci-edit-001","code-davinci-edit-001"};
    /**
     * Holds the model last reported by the spinner listener and stays empty until the spinner
     * reports a selection.
     */
    String spinnerSelection = "";

    /** Android calls this when it recreates the sheet; the mode comes back from the arguments. */
    public BottomSheetEdits(){
    }

    /**
     * The mode also goes into the arguments so that onCreateView can read it back after Android
     * recreates the sheet through the no-argument constructor.
     */
    public BottomSheetEdits(Context context,String selected){
        this.context = context;
        this.selected = selected;
        Bundle args = new Bundle();
        args.putString("selected", selected);
        setArguments(args);
    }

    public static BottomSheetEdits newInstance(Context context,String selected) {
        return new BottomSheetEdits(context,selected);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_settings_bottom_sheet, container, false);
        // Replaces the context from the constructor with the fragment's own, which is also set
        // after a no-argument recreation.
        context = getContext();
        // The sheet must be created through the two-argument constructor or newInstance, since the
        // "selected" argument is read here and compared below.
        selected = getArguments().getString("selected");
        databaseManager = new DatabaseManager(context);
        try {
            // An open failure is only logged, and the rest of the view setup still runs.
            databaseManager.open();
        } catch (SQLDataException e) {
            e.printStackTrace();
            Log.d(TAG, "onCreateView: "+e.getMessage());
        }

        // The listener is empty, so the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = v.findViewById(R.id.adViewedit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        spinner = v.findViewById(R.id.spinner21);

        seekBarTem = v.findViewById(R.id.seekBartem);
        seekBarTopP = v.findViewById(R.id.seekBartop_p);
        textInputEditText = v.findViewById(R.id.max_tokenid33);

        btn = v.findViewById(R.id.updateid);

        // The adapter is built from ai_model, so adapter positions match array indices one to one.
        ArrayAdapter aa = new ArrayAdapter(getContext(),R.layout.spinner_text,ai_model);
        //Setting the ArrayAdapter data on the Spinner
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(aa);


        // set data from db
        if(selected.equals("edits")){

            EditsModel data = databaseManager.getEdits();

            String _model = data.getModel();
            Double _temperature = data.getTemperature();
            Double _top_p = data.getTop_p();
            String _instruction = data.getInstruction();

            if (_top_p != null) {
                // Tenths become whole progress steps with truncation, e.g. a stored top_p of 0.7
                // becomes progress 7.
                seekBarTopP.setProgress((int) (_top_p * 10));
            }
            if (_temperature != null) {
                seekBarTem.setProgress((int) (_temperature * 10));
            }
            if(_instruction!=null) textInputEditText.setText(""+_instruction);

            // Maps the stored model name to its position in ai_model so the spinner shows it.
            int pos = Arrays.asList(ai_model).indexOf(_model);
            spinner.setSelection(pos);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ai_model directly because the adapter was built from that
                // same array.
                spinnerSelection = ai_model[position];
                Log.d(TAG, "onItemClick: 0000 "+spinnerSelection);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a field of only spaces count as empty, so nothing is saved in
                // that case.
                String txt = textInputEditText.getText().toString().trim();

                if(txt!=null && !txt.isEmpty()) {
                    // Arguments are the spinner model, a fixed "say hello" string, the instruction
                    // text, then temperature and top_p turned back from tenths, e.g. progress 3
                    // gives about 0.3.
                    boolean b = databaseManager.updateEditsTable(spinnerSelection, "say hello", txt,
                            (seekBarTem.getProgress() * 0.1), (seekBarTopP.getProgress() * 0.1));
                    if (b) {
                        Log.d(TAG, "onClick: updated");
                        // The sheet closes only when the update reports success; a failed save
                        // leaves it open with the entered values.
                        dismiss();
                    } else Log.d(TAG, "onClick: failed to save");
                }else{
                    Log.d(TAG, "onClick: token is empty");

                }

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the manager opened in onCreateView, so each created view opens and closes its own
        // connection.
        databaseManager.close();
    }



}
