package com.talsalio.notallyx.presentation.activity.note;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The note editor screen.
 */
public class EditActivity extends AppCompatActivity {
}
