/*
 * Full-screen sketch editor whose layout is built in code: a toolbar row of tool buttons sits at
 * the top, above a frame that holds the drawing surface, with the source photo placed beneath it
 * for photo notes. The inner view collects each touch gesture into a path, previews it with the
 * activity's shared paint and, on finger lift, bakes it into the off-screen bitmap. Tool clicks,
 * the colour picker callback and onResume all rewrite that one paint, so whichever ran last
 * decides the colour and width of the next stroke. Saving writes the frame as a PNG and hands the
 * path or row id back to the caller.
 */
package com.evnedor.notebook.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.notes.model.AlertDialogHelper;
import app.notes.model.AppHelper;
import app.notes.model.CustomAlertDialog;
import app.notes.model.ScreenHelper;
import resource.BackgroundRes;
import resource.DrawableRes;
import resource.IdRes;
import resource.LayoutIds;
import resource.StringRes;

/**
 * Sketch editor. Strokes are committed into an off-screen bitmap (mBitmap through mCanvas). The
 * activity's paint sets colour and width for both pencil and rubber. Picker results arrive through
 * ColorPickerDialogListener.
 */
public final class ActivityDrawingView extends AppCompatActivity implements ColorPickerDialogListener {

    private final String logTag = "ActivityDrawingView";
    /**
     * Read in onResume for the pencil and rubber widths.
     */
    private SharedPreferences preferences;
    /**
     * Path of the image being edited; null for a new drawing, which then gets a timestamped file
     * on save.
     */
    private String filePath;
    /**
     * True when filePath names a photo: the photo is shown in its own view underneath, and the
     * drawing bitmap starts empty.
     */
    private boolean isPhotoNote;
    /**
     * Echoed back with result 106 when an existing file is saved; it is 0 if the extra was absent.
     */
    private Long rowId;

    private RelativeLayout rootLayout;
    private FrameLayout frameLayout;
    private DrawingView drawingView;

    private ImageView pencilButton;
    private ImageView rubberButton;

    private CustomAlertDialog customDialog;
    private ImageView photoView;
    private AlertDialog dialog;

    /**
     * Holds every committed stroke as pixels, so strokes cannot be edited or removed one by one
     * once they are drawn.
     */
    private Bitmap mBitmap;
    /**
     * Draws into mBitmap; touchUp commits strokes through it, and the clear dialog fills it with
     * white.
     */
    private Canvas mCanvas;
    /**
     * Shared by pencil and rubber; the rubber is this same paint set to white at rubberSize, so it
     * paints over strokes instead of making them transparent.
     */
    private android.graphics.Paint paint;

    private RelativeLayout.LayoutParams mParams;
    private ScreenHelper sizeHelper;
    /**
     * Both widths come from preferences on every resume and are 0 when never stored.
     */
    private int pencilSize;
    private int rubberSize;
    /**
     * Either "pencil" or "rubber"; it picks the highlighted button and which settings onResume
     * restores.
     */
    private String tool = "pencil";
    /**
     * Last pencil colour; 0 means none has been chosen yet and is read as red everywhere, so a
     * picked colour of 0 (fully transparent) also reads as red.
     */
    private int selectedColor;

    /**
     * Asks before erasing; the positive action fills the whole bitmap with white and redraws, and
     * there is no way back because strokes exist only as pixels.
     */
    private void resetCanvas() {
        customDialog = new CustomAlertDialog(ActivityDrawingView.this, 0, StringRes.positiveLabel, StringRes.negativeLabel) {
            @Override
            public void onPositiveClick() {
                mCanvas.drawColor(Color.WHITE);
                drawingView.invalidate();
            }
        };
        customDialog.showMessageResource(StringRes.clearMessage);
    }

    private void showColorPicker() {
        // Puts the paint back to pencil settings before the picker opens, so the picker starts on
        // the pencil colour even while the rubber is active.
        paint.setColor((selectedColor == 0) ? Color.RED : selectedColor);
        paint.setStrokeWidth(pencilSize);
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
        // The chosen colour arrives later through onColorSelected, not as a return value here.
        builder.setColor(paint.getColor()).show(this);

    }

    /**
     * Keeps only the in-progress gesture as a Path and draws it over mBitmap; finished strokes are
     * baked into the bitmap, so the path never holds more than one gesture.
     */
    public final class DrawingView extends View {
        /**
         * Carries only dithering and is used to blit the bitmap; stroke colour and width come from
         * the activity's paint instead.
         */
        private final Paint paint;
        private final Path path;
        /**
         * Minimum movement in pixels, on either axis, before a move extends the path; smaller
         * jitter is dropped.
         */
        private final float tolerance = 4f;
        /**
         * Last accepted touch point; it becomes the control point of the next curve segment.
         */
        private float mX, mY;

        public DrawingView(Context c) {
            super(c);
            Bitmap bitmap;
            // With a path, a photo note starts on an empty screen-sized bitmap because a separate
            // view shows the photo beneath, while a plain drawing loads the saved file.
            if (filePath != null) {
                if (isPhotoNote) {
                    int sizeX = sizeHelper.getScreenWidth(ActivityDrawingView.this);
                    int sizeY = sizeHelper.getScreenHeight(ActivityDrawingView.this);
                    bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
                // A drawing whose file is gone or cannot be decoded opens on a blank bitmap.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(sizeHelper.getScreenWidth(ActivityDrawingView.this),
                            sizeHelper.getScreenHeight(ActivityDrawingView.this), Bitmap.Config.ARGB_8888);
                }
                // BitmapFactory returns an immutable bitmap, and Canvas needs a mutable one, hence
                // the copy.
                mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // A new drawing starts transparent and screen-sized; the white seen behind it is
                // the root layout background.
                int sizeX = sizeHelper.getScreenWidth(ActivityDrawingView.this);
                int sizeY = sizeHelper.getScreenHeight(ActivityDrawingView.this);
                mBitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
            }
            mCanvas = new Canvas(mBitmap);
            path = new Path();
            paint = new Paint(Paint.DITHER_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            // Committed strokes go first, then the live path on top with the activity's paint, so
            // the preview matches what touchUp will bake in.
            canvas.drawBitmap(mBitmap, 0, 0, paint);
            canvas.drawPath(path, ActivityDrawingView.this.paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Log.i(logTag, "onSizeChanged: call...");
        }

        private void touchStart(float x, float y) {
            path.reset();
            path.moveTo(x, y);
            mX = x;
            mY = y;
        }

        private void touchMove(float x, float y) {
            // Example: from (100,100), a move to (103,102) is ignored because both deltas are
            // under 4, while a move to (106,101) adds a curve with control (100,100) ending at the
            // midpoint (103,100.5); ending on midpoints keeps segment joins smooth.
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= tolerance || dy >= tolerance) {
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }

        private void touchUp() {
            // Finishes at the last accepted point, which can be just under 4 px short of where the
            // finger lifted, then bakes the path into mBitmap and clears it so onDraw stops
            // drawing it separately.
            path.lineTo(mX, mY);
            mCanvas.drawPath(path, ActivityDrawingView.this.paint);
            path.reset();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // The action is not masked, so events of a second finger and ACTION_CANCEL land in
            // default; after a cancel the pending path stays on screen until the next down resets
            // it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStart(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    invalidate();
                    break;
                default:
            }
            // Always consumes the event so that the move and up events of the gesture keep
            // arriving here.
            return true;
        }
    }

    // click handlers

    private void onPencilClick(View v) {
        // Restores the pencil colour and width; the colour survives rubber use because
        // onRubberClick saved it first.
        paint.setColor((selectedColor == 0) ? Color.RED : selectedColor);
        paint.setStrokeWidth(pencilSize);
        tool = "pencil";
        updateToolHighlight();
    }

    private void onRubberClick(View v) {
        // Saves the pencil colour only when switching away from the pencil; a second rubber tap
        // would otherwise store white as the pencil colour.
        if (!"rubber".equals(tool)) selectedColor = paint.getColor();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(rubberSize);
        tool = "rubber";
        updateToolHighlight();
    }

    private void onColorClick(View v) {
        // The paint is already in pencil mode once the picker opens, so marking the tool as pencil
        // here matches it; onColorSelected later changes only the colour.
        showColorPicker();
        tool = "pencil";
        updateToolHighlight();
    }

    private void onSettingClick(View v) {
        // Applies the current pencil width now; onResume rereads both widths from preferences when
        // this activity comes back to the front.
        openSettings();
        tool = "pencil";
        updateToolHighlight();
    }

    private void onMenuClick(View v) {
        showMenuDialog();
    }

    private void onSaveClick(View v) {
        saveDrawing();
    }

    /**
     * Saves the visible frame as a PNG and finishes. An existing file is overwritten; a new
     * drawing gets a timestamped name. The result is 106 with the row id when a path was given,
     * otherwise 104 with the new path. If writing throws, the error is logged and shown, and the
     * activity stays open. If capture fails, the activity finishes with no result set.
     */
    private void saveDrawing() {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogHelper.createDialogWithLayout(this, StringRes.savingTitle, StringRes.savedMessage);
        alertDialog.show();

        AppHelper helper = new AppHelper();

        Bitmap bitmap = helper.captureViewBitmap(frameLayout);
        if (bitmap != null) {
            try {
                String path;
                if (filePath != null) {
                    path = filePath;
                } else {
                    // A new drawing is named by timestamp; an existing one reuses filePath, so for
                    // a photo note the photo file itself is replaced by the saved image.
                    path = helper.getPngDirectory(this) + "/" + helper.getCurrentTimestamp() + ".png";
                }
                File file = new File(path);
                // The stream is closed also when writing fails.
                try (OutputStream stream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                }

                Intent intent = new Intent();
                if (filePath != null) {
                    intent.putExtra("in_row_id", rowId);
                    setResult(106, intent);
                } else {
                    intent.putExtra("in_drawing_title", path);
                    setResult(104, intent);
                }
                alertDialog.dismiss();
                finish();
                // Made after finish(), it still shows, because finish() only schedules the
                // activity to close.
                Toast.makeText(this, getResources().getString(StringRes.savedMessage) + "...", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "error in saving = " + e);
                alertDialog.dismiss();
                Toast.makeText(this, StringRes.saveFailedMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, StringRes.captureFailedMessage, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Exactly one of the two tool buttons carries the highlight background; every tool change sets
     * tool first and then calls this.
     */
    private void updateToolHighlight() {
        if ("rubber".equals(tool)) {
            rubberButton.setBackgroundResource(BackgroundRes.selectedTool);
            pencilButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rubberButton.setBackgroundColor(Color.TRANSPARENT);
            pencilButton.setBackgroundResource(BackgroundRes.selectedTool);
        }
    }

    private void openSettings() {
        paint.setStrokeWidth(pencilSize);
        startActivity(new Intent(this, ActivityDrawingSetting.class));
    }

    private void showMenuDialog() {
        // The shown dialog is kept in the dialog field because menuBarClearPaint dismisses it, so
        // that method relies on the menu having been shown first.
        customDialog = new CustomAlertDialog(this, 0, 0, 0);
        customDialog.inflateCustomView(this, LayoutIds.menuLayout);
        dialog = customDialog.show();
    }

    @Override
    public void onDialogDismissed(int dialogCode) {
    }

    /**
     * Public with a View parameter so it can act as a click handler; it reacts only to the clear
     * button's id.
     */
    public final void menuBarClearPaint(View v) {
        if (v.getId() == IdRes.clearButton) {
            dialog.dismiss();
            resetCanvas();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back always goes through this prompt; the positive action saves,
        // which also finishes, and the neutral one leaves without saving.
        customDialog = new CustomAlertDialog(this, 0, StringRes.exitPositiveLabel, StringRes.exitNegativeLabel, StringRes.negativeLabel) {
            @Override
            public void onNeutralClick() {
                finish();
            }

            @Override
            public void onPositiveClick() {
                saveDrawing();
            }
        };
        customDialog.showMessageResource(StringRes.exitMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Without this extra, filePath stays null and isPhotoNote stays false, which selects the
        // new-drawing branches everywhere.
        if (getIntent().hasExtra("in_drawing_path")) {
            filePath = getIntent().getStringExtra("in_drawing_path");
            isPhotoNote = getIntent().getBooleanExtra("in_is_photo_note", false);
            rowId = getIntent().getLongExtra("in_row_id", 0);
        }
        sizeHelper = new ScreenHelper();

        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.WHITE);

        TableRow menuBar = new TableRow(this);
        // Fixed id so the frame's layout params can place the frame BELOW the toolbar.
        menuBar.setId(11);

        if (isPhotoNote) {
            photoView = new ImageView(this);
            photoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Decoded at full size for display; the drawing bitmap above it stays screen-sized and
            // transparent.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            photoView.setImageBitmap(bitmap);
        }

        // --- pencil ---
        TableRow.LayoutParams iconLayout = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 gives every button an equal share of the row; the same params
        // object is shared by all six buttons.
        iconLayout.weight = 1;

        pencilButton = new ImageView(this);
        pencilButton.setImageResource(DrawableRes.pencilIcon);
        pencilButton.setClickable(true);
        pencilButton.setFocusable(true);
        // The 48 dp minimum height is converted to pixels for the screen density, for example 96
        // px at density 2.0.
        pencilButton.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        pencilButton.setContentDescription("pencil");
        pencilButton.setOnClickListener(v -> onPencilClick(v));

        // --- rubber ---
        rubberButton = new ImageView(this);
        rubberButton.setImageResource(DrawableRes.rubberIcon);
        rubberButton.setClickable(true);
        rubberButton.setFocusable(true);
        rubberButton.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        rubberButton.setContentDescription("rubber");
        rubberButton.setOnClickListener(v -> onRubberClick(v));

        updateToolHighlight();

        // --- color ---
        ImageView colorButton = new ImageView(this);
        colorButton.setImageResource(DrawableRes.colorIcon);
        colorButton.setClickable(true);
        colorButton.setFocusable(true);
        colorButton.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        colorButton.setContentDescription("color");
        colorButton.setOnClickListener(v -> onColorClick(v));

        // --- seprator + setting ---
        ImageView separator1 = new ImageView(this);
        int separatorIcon = DrawableRes.separatorIcon;
        separator1.setImageResource(separatorIcon);

        ImageView settingButton = new ImageView(this);
        settingButton.setImageResource(DrawableRes.settingIcon);
        settingButton.setClickable(true);
        settingButton.setFocusable(true);
        settingButton.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        settingButton.setContentDescription("setting");
        settingButton.setOnClickListener(v -> onSettingClick(v));

        ImageView separator2 = new ImageView(this);
        separator2.setImageResource(separatorIcon);

        // --- menu ---
        ImageView menuButton = new ImageView(this);
        menuButton.setImageResource(DrawableRes.menuIcon);
        menuButton.setClickable(true);
        menuButton.setFocusable(true);
        menuButton.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        menuButton.setContentDescription("menu");
        menuButton.setOnClickListener(v -> onMenuClick(v));

        // --- save ---
        ImageView saveButton = new ImageView(this);
        saveButton.setImageResource(DrawableRes.saveIcon);
        saveButton.setClickable(true);
        saveButton.setFocusable(true);
        saveButton.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        saveButton.setContentDescription("save");
        saveButton.setOnClickListener(v -> onSaveClick(v));

        RelativeLayout.LayoutParams menuBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        menuBar.addView(pencilButton, iconLayout);
        menuBar.addView(rubberButton, iconLayout);
        menuBar.addView(colorButton, iconLayout);
        menuBar.addView(settingButton, iconLayout);
        menuBar.addView(saveButton, iconLayout);
        // Save is added before menu, so the toolbar order differs from the order in which the
        // buttons are built.
        menuBar.addView(menuButton, iconLayout);

        menuBar.setBackgroundResource(BackgroundRes.toolbar);
        menuBar.setPadding(10, 15, 10, 15);
        menuBar.setLayoutParams(menuBarParams);
        int menuHeight = menuBar.getHeight();

        // Built only now because its constructor reads filePath, isPhotoNote and sizeHelper, which
        // are all set above.
        drawingView = new DrawingView(this);
        mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.BELOW, menuBar.getId());
        mParams.setMargins(6, menuHeight + 6, 6, 6);

        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Child index is drawing order: the photo at index 0 sits under the drawing view at index
        // 1.
        if (isPhotoNote) {
            frameLayout.addView(photoView, 0);
            frameLayout.addView(drawingView, 1);
        } else {
            frameLayout.addView(drawingView, 0);
        }

        rootLayout.addView(frameLayout, 0, mParams);
        rootLayout.addView(menuBar, 1, menuBarParams);
        // content view
        setContentView(rootLayout, mParams);

        // paint defaults; saved values applied onResume
        paint = new android.graphics.Paint();
        // Until this point paint is null, so nothing earlier in onCreate may use it; clicks can
        // only reach it after onCreate returns.
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        // Round joins and caps give strokes rounded corners and ends instead of square ones.
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key yields 0, and Android draws a stroke width of 0 as a one-pixel hairline.
        pencilSize = preferences.getInt("sp_drawing_pencil_size", 0);
        rubberSize = preferences.getInt("sp_drawing_rubber_size", 0);
        // Resume puts back the colour and width of the tool in use.
        if ("rubber".equals(tool)) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(rubberSize);
        } else {
            paint.setColor((selectedColor == 0) ? Color.RED : selectedColor);
            paint.setStrokeWidth(pencilSize);
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // onColorClick has already set tool to pencil, so the new colour becomes the pencil colour
        // and the next stroke uses it.
        selectedColor = color;
        paint.setColor(color);
    }
}
