package app.notes.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @org.junit.Before
    public void behindTheLicence() {
        com.evnedor.notebook.TestStart.acceptLicence();
    }

    @Test
    public void zippedFolderUnzipsToTheSameFiles() throws Exception {
        File source = folder.newFolder("source");
        new File(source, "photo").mkdir();
        Files.writeString(new File(source, "notebooksDB").toPath(), "books");
        Files.writeString(new File(source, "photo/p1.png").toPath(), "picture");
        String zip = folder.getRoot() + "/backup.zip";

        new ZipUtils().zipDirectory(source.getPath(), zip);
        File out = new File(folder.getRoot(), "out");
        new ZipUtils().unzip(zip, out.getPath());

        assertEquals("books", Files.readString(new File(out, "notebooksDB").toPath()));
        assertEquals("picture", Files.readString(new File(out, "photo/p1.png").toPath()));
    }
}
