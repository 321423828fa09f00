/*
 * Draws ruled-paper lines in the theme colour behind the editable text: first under each laid-out
 * line of text, then a run of further lines below the last one, so the page looks ruled even where
 * it is empty.
 */
package tormemex.ss.lib.notebookshared.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import tormemex.ss.lib.notebookshared.theme.ThemeColorCodec;

/**
 * This {@link android.widget.EditText EditText} draw lines of the ruled paper.
 */
public class LinedEditText extends AppCompatEditText {

    private int lineBaseline;
    /**
     * Allocated once in the constructor and reused by every draw pass, instead of creating a Rect
     * per frame.
     */
    private final Rect lineBounds;
    /**
     * Number of extra rules drawn below the text.
     */
    private int visibleLineCount = 25;
    public final Paint linePaint;


    public LinedEditText(Context context, AttributeSet attrs) {

        super(context, attrs);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.lineBounds = new Rect();
        this.linePaint = new Paint();

        setTag("note");

        this.linePaint.setStyle(Paint.Style.STROKE);

        // The line colour comes from the stored theme string, and a missing preference is passed
        // to the codec as null.
        this.linePaint.setColor(new ThemeColorCodec().parseColor(prefs.getString("sp_theme", null)));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int lineCount = getLineCount();
        final Rect lineBounds = this.lineBounds;
        int i;
        for (i = 0; i < lineCount; i++) {
            this.lineBaseline = getLineBounds(i, lineBounds);
            // Each rule sits one pixel below a text line's baseline. The end x is width times
            // right, so bounds from 0 to 1000 give 1,000,000, far past the view's edge.
            canvas.drawLine(0.0f, (float) (this.lineBaseline + 1), (float) (lineBounds.width() * lineBounds.right), (float) (this.lineBaseline + 1), this.linePaint);
        }
        // Continues from the last text baseline and steps down one line height per rule.
        for (i = 0; i < this.visibleLineCount; i++) {
            canvas.drawLine(0.0f, (float) (this.lineBaseline + 1), (float) (lineBounds.width() * lineBounds.right), (float) (this.lineBaseline + 1), this.linePaint);
            this.lineBaseline += getLineHeight();
            if (this.lineBaseline == this.visibleLineCount - 1) {
                this.visibleLineCount++;
            }
        }
        // Called last so the text is painted over the rules.
        super.onDraw(canvas);
    }

}
