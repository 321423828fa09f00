/*
 * One Robolectric test follows a drawing from the book through the drawing screen and back. It
 * covers the settings seek bars, the colour picker, pencil and rubber strokes, clearing, saving,
 * the book's new page, editing that page, and a save that fails. BookSteps opens the book, finds
 * tools by their content description and reads the page counter and the shown image. The helpers
 * here gather views by type, render the drawing view onto a shadow canvas and draw one finger
 * stroke, whose paint shows the current tool's colour and width.
 */
package com.evnedor.notebook.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.R;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawingNoteTest {
    /**
     * Opaque colour of the picker swatch that gets clicked, and the colour the pencil should then
     * draw with.
     */
    private static final int BLUE = 0xFF2196F3;

    @Test
    public void drawingIsDrawnClearedSavedAndShownInTheBook() throws Exception {
        ActivityBookView book = BookSteps.openBook();
        shadowOf(book).clickMenuItem(R.id.menu_add_drawing);
        Intent newDrawing = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(ActivityDrawingView.class.getName(), newDrawing.getComponent().getClassName());
        ActivityController<ActivityDrawingView> controller =
                Robolectric.buildActivity(ActivityDrawingView.class, newDrawing).setup();
        ActivityDrawingView drawing = controller.get();

        // settings: the two seek bars show and store the sizes the drawing screen then uses
        BookSteps.tool(drawing, "setting").performClick();
        Intent settings = shadowOf(drawing).getNextStartedActivity();
        assertEquals(ActivityDrawingSetting.class.getName(), settings.getComponent().getClassName());
        ActivityDrawingSetting setting = Robolectric.buildActivity(ActivityDrawingSetting.class, settings).setup().get();
        // The pencil size starts at 5; each seek bar writes its value into its text at once.
        assertEquals("5", ((TextView) setting.findViewById(R.id.pencil_size_text)).getText().toString());
        ((SeekBar) setting.findViewById(R.id.pencil_seekbar)).setProgress(12);
        ((SeekBar) setting.findViewById(R.id.rubber_seekbar)).setProgress(30);
        assertEquals("12", ((TextView) setting.findViewById(R.id.pencil_size_text)).getText().toString());
        assertEquals("30", ((TextView) setting.findViewById(R.id.rubber_size_text)).getText().toString());
        // Pausing and resuming the drawing screen lets it pick up the stored sizes, which the
        // stroke widths of 12 and 30 below confirm.
        controller.pause().resume();

        // colour: pick a swatch in the picker and press its positive button
        BookSteps.tool(drawing, "color").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> panels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), ColorPanelView.class, panels);
        // Every panel showing the chosen blue is clicked before the picker's positive button
        // confirms it.
        for (View panel : panels) {
            if (((ColorPanelView) panel).getColor() == BLUE) panel.performClick();
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Paint pencil = stroke(drawing);
        assertEquals(BLUE, pencil.getColor());
        assertEquals(12f, pencil.getStrokeWidth(), 0f);
        BookSteps.tool(drawing, "rubber").performClick();
        BookSteps.tool(drawing, "rubber").performClick();
        Paint rubber = stroke(drawing);
        assertEquals(Color.WHITE, rubber.getColor());
        assertEquals(30f, rubber.getStrokeWidth(), 0f);
        controller.pause().resume(); // the rubber is still the rubber when the screen comes back
        assertEquals(Color.WHITE, stroke(drawing).getColor());
        BookSteps.tool(drawing, "pencil").performClick();
        assertEquals(BLUE, stroke(drawing).getColor());

        // clear: the menu's button asks, then the page is painted white over the strokes
        BookSteps.tool(drawing, "menu").performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.clearButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drawing.getString(R.string.clearMessage), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = render(drawingView(drawing)).getDescription();
        // In the canvas log, the last white fill comes after the last line segment, so the strokes
        // were painted over.
        assertTrue(shown.lastIndexOf("draw color " + Color.WHITE) > shown.lastIndexOf("LINE_TO"));

        // save: a PNG in the png folder, result 104 with its path
        BookSteps.tool(drawing, "save").performClick();
        // Saving a new drawing returns result 104, with the PNG's path in the extra
        // "in_drawing_title"; the file sits in the app's png folder and is not empty.
        assertEquals(104, shadowOf(drawing).getResultCode());
        File png = new File(shadowOf(drawing).getResultIntent().getStringExtra("in_drawing_title"));
        assertEquals(drawing.getExternalFilesDir("/png"), png.getParentFile());
        assertTrue(png.length() > 0);

        // the book gets a drawing page that shows it
        shadowOf(book).receiveResult(newDrawing, 104, shadowOf(drawing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The book now has its first page plus the drawing page, and that page shows an image.
        assertEquals("2/2", BookSteps.pageCounter(book));
        assertNotNull(BookSteps.shownImage(book).getDrawable());

        // edit on that page opens the drawing, even when its file is gone, and saves over it
        book.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_edit).performClick();
        Intent edit = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(png.getPath(), edit.getStringExtra("in_drawing_path"));
        // The file is deleted before the editing screen opens, to show that editing still works
        // without it.
        png.delete();
        ActivityDrawingView editing = Robolectric.buildActivity(ActivityDrawingView.class, edit).setup().get();
        BookSteps.tool(editing, "save").performClick();
        // Saving an edited drawing returns 106 and writes the file to the same path again.
        assertEquals(106, shadowOf(editing).getResultCode());
        assertTrue(png.exists());
        shadowOf(book).receiveResult(edit, 106, shadowOf(editing).getResultIntent());
        assertEquals("2/2", BookSteps.pageCounter(book));

        // a drawing whose folder is gone is not saved; the screen says so and stays open
        ActivityDrawingView again = Robolectric.buildActivity(ActivityDrawingView.class, edit).setup().get();
        // With both the file and the png folder gone, saving fails with a toast and the screen
        // does not finish.
        assertTrue(png.delete() && png.getParentFile().delete());
        BookSteps.tool(again, "save").performClick();
        assertEquals(again.getString(R.string.saveFailedMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    /**
     * Depth-first walk that adds view, and every view below it, of the given type to out, in child
     * order.
     */
    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static View drawingView(ActivityDrawingView drawing) {
        ArrayList<View> found = new ArrayList<>();
        collect(drawing.getWindow().getDecorView(), ActivityDrawingView.DrawingView.class, found);
        return found.get(0);
    }

    private static ShadowCanvas render(View view) {
        // The bitmap takes the view's size, so the view must be laid out with a non-zero width and
        // height, which createBitmap requires.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** Draws a stroke with a finger and returns the paint the stroke shows with while drawn. */
    private static Paint stroke(ActivityDrawingView drawing) {
        View view = drawingView(drawing);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (20, 20) and moves to (80, 90); the view is rendered before the
        // finger lifts, so the stroke is still drawn with the current tool's paint.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 90, 0));
        ShadowCanvas canvas = render(view);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 90, 0));
        // The last path paint the canvas recorded is the paint of that stroke.
        return canvas.getDrawnPathPaint(canvas.getPathPaintHistoryCount() - 1);
    }
}
