// Stand-in for the lock pattern library (fork with login()): a plain screen of 9 cell buttons.
// ACTION_CREATE_PATTERN: draw (tap cells in order), continue, draw again to confirm; RESULT_OK
// carries the pattern in EXTRA_PATTERN. ACTION_COMPARE_PATTERN: draw, confirm; a match with the
// EXTRA_PATTERN given calls login() (the app's older ResponseHandler also calls it to log in again):
// it signs in with the last saved account through the app's LoginDataManager, opens the main screen
// and returns RESULT_OK with the pattern; a failed sign-in opens the login screen. Cancel returns
// RESULT_CANCELED. A pattern is the chars '0'..'8' (row * 3 + column) of the cells in order.
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;

import java.util.Arrays;

public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = "com.haibison.android.lockpattern.ACTION_CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "com.haibison.android.lockpattern.ACTION_COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.haibison.android.lockpattern.EXTRA_PATTERN";
    public static final String EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN =
            "com.haibison.android.lockpattern.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN";
    public static final int MIN_CELLS = 4;

    private final StringBuilder drawn = new StringBuilder();
    private final Button[] cells = new Button[9];
    private String firstPattern;
    private TextView message;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        message = new TextView(this);
        root.addView(message);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < 9; i++) {
            final int index = i;
            Button cell = new Button(this);
            cell.setText(String.valueOf(i + 1));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellTapped(index);
                }
            });
            cells[i] = cell;
            grid.addView(cell);
        }
        root.addView(grid);

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        confirmButton = new Button(this);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        buttons.addView(confirmButton);
        final Intent forgot = getIntent().getParcelableExtra(EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN);
        if (forgot != null) {
            Button forgotButton = new Button(this);
            forgotButton.setText("?");
            forgotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(forgot);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            buttons.addView(forgotButton);
        }
        root.addView(buttons);
        setContentView(root);
        clearPattern(isCompare() ? "Draw your unlock pattern" : "Draw an unlock pattern");
    }

    private boolean isCompare() {
        return ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
    }

    /** Adds a cell to the pattern being drawn; each cell can be used once. */
    public void onCellTapped(int index) {
        char c = (char) ('0' + index);
        if (drawn.indexOf(String.valueOf(c)) >= 0) {
            return;
        }
        drawn.append(c);
        cells[index].setEnabled(false);
    }

    /** The pattern drawn so far. */
    public String getDrawnPattern() {
        return drawn.toString();
    }

    /** The confirm/continue button. */
    public void onConfirm() {
        String pattern = drawn.toString();
        if (isCompare()) {
            char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            if (expected != null && Arrays.equals(expected, pattern.toCharArray())) {
                login();
            } else {
                clearPattern("Wrong pattern, try again");
            }
            return;
        }
        if (pattern.length() < MIN_CELLS) {
            clearPattern("Connect at least " + MIN_CELLS + " cells");
        } else if (firstPattern == null) {
            firstPattern = pattern;
            clearPattern("Draw the pattern again to confirm");
        } else if (firstPattern.equals(pattern)) {
            finishWithPattern(pattern);
        } else {
            firstPattern = null;
            clearPattern("Patterns differ, draw a new pattern");
        }
    }

    /** Continues after the pattern was confirmed: signs in with the saved account, then the main screen. */
    public void login() {
        final Bundle param = getIntent().getBundleExtra("param");
        new LoginDataManager(this, new LoginDataManager.LoginDataManagerListener() {
            @Override
            public void onSucceed() {
                Intent main = new Intent(LockPatternActivity.this, MainActivity.class);
                if (param != null) {
                    main.putExtra("param", param);
                }
                startActivity(main);
                finishWithPattern(drawn.toString());
            }

            @Override
            public void onFailed() {
                LoginController.startLoginActivity(LockPatternActivity.this, param);
                finish();
            }
        }).startLogin();
    }

    private void finishWithPattern(String pattern) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PATTERN, pattern.toCharArray());
        setResult(RESULT_OK, data);
        finish();
    }

    private void clearPattern(String text) {
        drawn.setLength(0);
        for (Button cell : cells) {
            cell.setEnabled(true);
        }
        message.setText(text);
    }
}
