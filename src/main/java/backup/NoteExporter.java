/*
 * Writes a note to a .txt file named after its title inside a given directory, creating that
 * directory first, and reports the outcome in a toast. A blank note writes nothing and shows an
 * error. An empty title is replaced by the title string resource.
 */
package backup;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import res.StringRes;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class NoteExporter {

    public final void exportNote(Context context, String saveNotesTxtDir, String title, String note) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(note, "note");

        // saveNotesTxtDir must not be null; checkNotNull throws if it is.
        Intrinsics.checkNotNull(saveNotesTxtDir);

        File file = new File(saveNotesTxtDir);
        if (!file.exists()){
            // A failed mkdirs only shows a toast; the write is still attempted, and any exception
            // it raises lands in the catch block below.
            if (!file.mkdirs()){
                Toast.makeText(context, context.getString(StringRes.export_error), Toast.LENGTH_LONG).show();
            }
        }

        try {
            Toast toast;
            if (StringsKt.isBlank(note)){
                toast = Toast.makeText(context, context.getString(StringRes.empty_note)
                        + "\n" + context.getString(StringRes.export_error), Toast.LENGTH_SHORT);
            }else {
                if (Intrinsics.areEqual(title,"")){
                    title = context.getString(StringRes.title);
                }

                // The title goes into the path unchanged; for example, directory notes and title
                // Shopping give notes/Shopping.txt.
                String fileName = saveNotesTxtDir + "/" + title + ".txt";
                File sdCard = new File(fileName);
                // FileWriter opens without append, so a note with the same title replaces the
                // existing file.
                // The writer is closed also when the write fails.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(sdCard))) {
                    bw.write(note);
                }
                toast = Toast.makeText(context, context.getString(StringRes.saved_to)
                        + "\n" + saveNotesTxtDir + "/" + title + ".txt", Toast.LENGTH_LONG);
            }
            toast.show();
        }catch (Exception e){
            Toast.makeText(context, context.getString(StringRes.export_error),
                    Toast.LENGTH_LONG).show();
            Log.w(NoteExporter.class.getSimpleName(), "Error in export note as .txt");
            e.printStackTrace();
        }
    }
}
