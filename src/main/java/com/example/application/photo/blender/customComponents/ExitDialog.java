/*
 * Asks for confirmation before leaving without saving, in a borderless dialog with yes and no
 * image buttons. The owning activity supplies the message text, and on yes it is cast to
 * BlendingActivity to show an ad before the dialog closes.
 */
package com.example.application.photo.blender.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.application.photo.blender.BlendingActivity;
import com.example.application.photo.blender.R;

public class ExitDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    public ExitDialog(Activity a){
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        TextView textDialog = findViewById(R.id.txt_dia);
        textDialog.setText(activity.getString(R.string.exit_without_saving));
        ImageView no = findViewById(R.id.btn_no);
        ImageView yes = findViewById(R.id.btn_yes);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            // With no break, the yes case runs on into the no case, so both buttons end in
            // dismiss; the activity must be a BlendingActivity or the cast throws
            // ClassCastException.
            case R.id.btn_yes:
                ((BlendingActivity) activity).showAd();
            case R.id.btn_no:
                dismiss();
        }
        dismiss();
    }
}
