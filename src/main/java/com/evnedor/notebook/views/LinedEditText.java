/*
 * Edit text that rules a horizontal line under each text line, then adds a run of further lines
 * below the text, all in the line colour of the stored theme, before drawing the text.
 */
package com.evnedor.notebook.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.preference.PreferenceManager;

import app.reminder.ThemeJson;

public final class LinedEditText extends androidx.appcompat.widget.AppCompatEditText {
    private final Rect bounds;
    private final Paint paint;
    private int extraLines;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.extraLines = 25;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        bounds = new Rect();
        paint = new Paint();

        this.setTag("note");
        paint.setStyle(Paint.Style.STROKE);
        ThemeJson themeJson = new ThemeJson();
        // A missing theme preference is passed on as null to the colour lookup.
        String theme = sp.getString("sp_theme", null);
        paint.setColor(themeJson.getLineColor(theme));
    }

    public final Paint getLinePaint() {
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = this.getLineCount();
        Rect rect = bounds;
        int yCoord = 0;

        if (count > 0) {
            int lineNumber = 0;
            while (true) {
                int nextLine = lineNumber + 1;
                // Each rule sits one pixel below the baseline that getLineBounds returns, and
                // yCoord keeps the last baseline so the extra rules continue from there.
                yCoord = this.getLineBounds(lineNumber, rect);
                canvas.drawLine(0, (float) yCoord + 1, (float) rect.width() * rect.right, (float) yCoord + 1, paint);
                if (nextLine >= count) {
                    break;
                }
                lineNumber = nextLine;
            }
        }
        int limit = this.extraLines;
        if (limit > 0) {
            int index = 0;
            // The first extra rule repeats the last text rule, then each next one steps down by
            // the line height; with 25 extra lines at 50 px, the last lands 1200 px below.
            do {
                index++;
                canvas.drawLine(0, (float) yCoord + 1, (float) rect.width() * rect.right, (float) yCoord + 1, paint);
                yCoord += this.getLineHeight();
                if (yCoord == this.extraLines - 1) {
                    ++this.extraLines;
                }
            } while (index < limit);
        }
        // Rules are drawn before super.onDraw so the text paints over them.
        super.onDraw(canvas);
    }
}
