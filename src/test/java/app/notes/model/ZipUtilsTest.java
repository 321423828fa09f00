/*
 * Robolectric round-trip tests of ZipUtils. A folder tree is zipped and unzipped and the file
 * contents are compared. Any .zip file found while walking the tree is left out, while later files
 * and nested folders still go in. A separate test checks that unzip creates the parent folders of
 * entries listed without any folder entries.
 */
package app.notes.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    /**
     * TemporaryFolder gives each test a fresh root that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @org.junit.Before
    public void behindTheLicence() {
        // The licence is accepted first, as the other tests here do before touching app code.
        com.evnedor.notebook.TestStart.acceptLicence();
    }

    @Test
    public void zippedFolderUnzipsToTheSameFiles() throws Exception {
        File source = folder.newFolder("source");
        // photo/old is a real folder and photo/old.zip a file beside it, so a skipped archive and
        // a kept folder share a name prefix.
        new File(source, "photo/old").mkdirs();
        new File(source, "png").mkdir();
        Files.writeString(new File(source, "notebooksDB").toPath(), "books");
        Files.writeString(new File(source, "photo/p1.png").toPath(), "picture");
        Files.writeString(new File(source, "photo/old/p0.png").toPath(), "older");
        // archives in the folder are left out, and what follows them still goes in
        Files.writeString(new File(source, "photo/old.zip").toPath(), "zip");
        Files.writeString(new File(source, "png/old.zip").toPath(), "zip");
        String zip = folder.getRoot() + "/backup.zip";

        // Fresh ZipUtils objects are used for zipping and unzipping, so no state carries between
        // the two calls.
        new ZipUtils().zipDirectory(source.getPath(), zip);
        File out = new File(folder.getRoot(), "out");
        new ZipUtils().unzip(zip, out.getPath());

        assertEquals("books", Files.readString(new File(out, "notebooksDB").toPath()));
        assertEquals("picture", Files.readString(new File(out, "photo/p1.png").toPath()));
        assertEquals("older", Files.readString(new File(out, "photo/old/p0.png").toPath()));
        // The archive inside the source tree is not in the backup, yet photo/old/p0.png, next to
        // it in the tree, survives.
        assertFalse(new File(out, "photo/old.zip").exists());
    }

    @Test
    public void unzipMakesTheFoldersOfEntriesListedWithoutThem() throws Exception {
        String zip = folder.getRoot() + "/plain.zip";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry a1/3 has no folder entry for a1, so unzip must create the folder itself
            // before it writes the file.
            out.putNextEntry(new ZipEntry("a1/3"));
            out.write("note".getBytes());
        }
        File dest = new File(folder.getRoot(), "dest");
        new ZipUtils().unzip(zip, dest.getPath());
        assertEquals("note", Files.readString(new File(dest, "a1/3").toPath()));
    }
}
