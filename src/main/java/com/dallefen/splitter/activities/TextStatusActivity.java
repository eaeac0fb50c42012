package com.dallefen.splitter.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.TextStatus;

/**
 * Writes a text status: a text on a background colour, chosen by tapping the colour button. Send
 * returns RESULT_OK with the TextStatus in extra "extra-text-status".
 */
public class TextStatusActivity extends AppCompatActivity {

    private static final String[] COLORS = {"#8E24AA", "#3949AB", "#00897B", "#F4511E", "#6D4C41", "#546E7A"};

    private View root;
    private EditText textField;
    private int colorIndex = 0;

    private void showColor() {
        root.setBackgroundColor(Color.parseColor(COLORS[colorIndex]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_status);
        root = findViewById(R.id.text_status_root);
        textField = findViewById(R.id.et_text_status);
        Button colorButton = findViewById(R.id.btn_background_color);
        Button sendButton = findViewById(R.id.btn_send_text_status);
        showColor();
        colorButton.setOnClickListener(v -> {
            colorIndex = (colorIndex + 1) % COLORS.length;
            showColor();
        });
        sendButton.setOnClickListener(v -> {
            String text = textField.getText().toString().trim();
            if (text.isEmpty()) return;
            Intent data = new Intent();
            data.putExtra("extra-text-status", new TextStatus(text, COLORS[colorIndex]));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
