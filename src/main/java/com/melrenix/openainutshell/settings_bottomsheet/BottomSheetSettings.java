/*
 * Shows a bottom sheet for the stored completions settings: a model spinner, a max-tokens field
 * and seek bars for temperature, top_p, frequency penalty and presence penalty. onCreateView opens
 * a DatabaseManager, starts a banner ad, fills the widgets from getCompletable only in
 * "completions" mode, then wires the spinner, the update button and the hide button; onDestroyView
 * closes the database. Seek bar progress holds values in tenths, and the update button writes
 * every value through updateCompletesTable, dismissing only when that call reports success.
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
import android.widget.ImageButton;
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
import com.melrenix.openainutshell.model.SendModelData;

import java.sql.SQLDataException;
import java.util.Arrays;

public class BottomSheetSettings extends BottomSheetDialogFragment {
    @SuppressLint("StaticFieldLeak")
    private DatabaseManager databaseManager;
    private static final String TAG = "BottomSheetSettings";
    @SuppressLint("StaticFieldLeak")
    private AdView adView;
    Context context;
    String selected;

    /**
     * Holds the model last reported by the spinner listener and stays empty until the spinner
     * reports a selection.
     */
    String spinnerSelection = "";
    /**
     * The order here is the spinner's item order: positions from the listener index this array,
     * and the stored model is mapped to a position with indexOf.
     */
    String[] ai_model= {"text-davinci-003","text-curie-001","text-babbage-001","text-ada-001","text-davinci-002","text-davinci-001" ,
            "davinci","curie-instruct-beta","curie","babbage","ada",
            "code-davinci-002","code-cushman-001"};

    /**
     * Each seek bar holds its value times ten, e.g. progress 5 stands for 0.5.
     */
    SeekBar seekBarTem,seekBarTopP,seekBarFre,seekBarPre;
    TextInputEditText textInputEditText;

    Spinner spinner;

    /** Android calls this when it recreates the sheet; the mode comes back from the arguments. */
    public BottomSheetSettings(){
    }

    /**
     * The mode is also put in the arguments so onCreateView can read it back after a recreation
     * through the no-argument constructor.
     */
    public BottomSheetSettings(Context context,String selected){
        this.context = context;
        this.selected = selected;
        Bundle args = new Bundle();
        args.putString("selected", selected);
        setArguments(args);
    }
    public static BottomSheetSettings newInstance(Context context,String selected) {
        return new BottomSheetSettings(context,selected);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_bottom_sheet, container, false);
        context = getContext();
        // The sheet must be created through the two-argument constructor or newInstance, since the
        // "selected" argument is read here and compared below.
        selected = getArguments().getString("selected");
        databaseManager = new DatabaseManager(context);
        try {
            // An open failure is only logged, and the view setup continues.
            databaseManager.open();
        } catch (SQLDataException e) {
            e.printStackTrace();
            Log.d(TAG, "onCreateView: "+e.getMessage());
        }

        // The listener is empty, so the ad request below does not wait for initialization.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = v.findViewById(R.id.adViewset);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        textInputEditText = v.findViewById(R.id.max_tokenid);
        seekBarTem = v.findViewById(R.id.seekBartem);
        seekBarTopP = v.findViewById(R.id.seekBartop_p);
        seekBarFre = v.findViewById(R.id.seekBarfre);
        seekBarPre = v.findViewById(R.id.seekBarpre);

        spinner = v.findViewById(R.id.spinner2);
        Button button = v.findViewById(R.id.updateid);
        ImageButton hidebtn = v.findViewById(R.id.btn_hide_id);

        ArrayAdapter aa = new ArrayAdapter(getContext(),R.layout.spinner_text,ai_model);
        //Setting the ArrayAdapter data on the Spinner
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(aa);

        // set data from db
        if(selected.equals("completions")){

            SendModelData data = databaseManager.getCompletable();

            Double _top_p = data.getTop_p();
            Double _fre_p = data.getFrequency_penalty();
            Integer _max_tokens = data.getMax_tokens();
            Double _pre_p= data.getPresence_penalty();
            Double _temperature = data.getTemperature();
            String _model = data.getModel();

            if (_top_p != null) {
                // Each stored double is scaled to tenths and truncated, e.g. a top_p of 0.9
                // becomes progress 9.
                seekBarTopP.setProgress((int) (_top_p * 10));
            }
            if (_fre_p != null) {
                seekBarFre.setProgress((int) (_fre_p * 10));
            }
            if (_pre_p != null) {
                seekBarPre.setProgress((int) (_pre_p * 10));
            }
            if (_temperature != null) {
                seekBarTem.setProgress((int) (_temperature * 10));
            }
            // Concatenating with an empty string shows the integer as decimal text, e.g. 256
            // appears as "256".
            if(_max_tokens!=null) textInputEditText.setText(""+_max_tokens);

            // Maps the stored model name to its spinner position within ai_model.
            int pos = Arrays.asList(ai_model).indexOf(_model);
            spinner.setSelection(pos);
        }




        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ai_model directly because the adapter was built from the
                // same array.
                spinnerSelection = ai_model[position];
                Log.d(TAG, "onItemClick: 0000 "+spinnerSelection);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so surrounding spaces make parseInt below fail and the
                // save is skipped.
                String txt = textInputEditText.getText().toString();
                // An empty field, or text that does not parse as an int, is rejected.
                if(txt!=null && !txt.isEmpty()) {
                    int max_tokens;
                    try {
                        // Only whole decimal integers parse, e.g. "256" gives 256 while "256.5" is
                        // rejected.
                        max_tokens = Integer.parseInt(txt);
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "onClick: max tokens is not an int");
                        return;
                    }
                    // Arguments are the model, a fixed "say hello" string, temperature,
                    // max_tokens, top_p, frequency penalty and presence penalty; each seek bar
                    // value goes back from tenths, e.g. progress 5 gives about 0.5.
                    boolean b = databaseManager.updateCompletesTable(spinnerSelection, "say hello", (seekBarTem.getProgress() * 0.1), max_tokens,
                            (seekBarTopP.getProgress() * 0.1), (seekBarFre.getProgress() * 0.1), (seekBarPre.getProgress() * 0.1));

                    // The sheet closes only on a successful update; a failed save leaves it open.
                    if (b) {
                        Log.d(TAG, "onClick: updated");
                        dismiss();
                    } else{
                        Log.d(TAG, "onClick: failed to save");
                    }
                }else
                    Log.d(TAG, "onClick: token is empty");

            }
        });

        hidebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the sheet without saving anything entered.
                dismiss();
            }
        });

        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the manager opened in onCreateView, pairing one open and one close per created
        // view.
        databaseManager.close();
    }

}
